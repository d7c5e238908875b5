/*
 * Robolectric tests of the app's screens. One test walks the main screen's pager, drawers, random
 * article, settings, restart and quit over the sample data. The others check ScreenViewPager touch
 * handling on a bare two-page adapter and the lock state of Drawers. Gestures are fed as synthetic
 * MotionEvents, and the main looper is stepped in 16 ms frames so that scrolls and drawer
 * animations finish before each check.
 */
package au.com.dalvetra.wt.ui;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.webkit.WebView;

import au.com.dalvetra.wiki.offline.*;
import au.com.dalvetra.wt.R;

import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.renvavo.swig.renvavo_apis;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private WikieTalkieOffline app;

    @Before
    public void freshApp() throws Exception {
        app = AppStart.freshApp();
    }

    @After
    public void stopEngine() {
        renvavo_apis.exit_renvavo();
    }

    @Test
    public void mainScreenPagesDrawersAndLeftDrawerEntries() throws Exception {
        SampleData.buildMainExpansion(AppStart.expansionFile());
        var screen = AppStart.launch(null);
        var main = screen.get();
        var pager = main.getPager();
        DrawerLayout drawers = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(main.findViewById(R.id.results));
        assertNotNull(main.findViewById(R.id.drawer_right));

        // A right-to-left swipe moves the pager from the first page to the second.
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
        var article = (WebView) main.findViewById(R.id.article_view);
        pager.setCurrentItem(0);

        View toggle = (View) main.findViewById(android.R.id.home).getParent().getParent();
        toggle.performClick();
        settle(drawers);
        assertTrue(drawers.isDrawerOpen(Gravity.LEFT));
        toggle.performClick();
        settle(drawers);
        assertFalse(drawers.isDrawerOpen(Gravity.LEFT));

        main.findViewById(R.id.drawer_random).performClick();
        AppStart.idleUntil(() -> pager.getCurrentItem() == 1, 10000);
        // The random article loads into the article WebView as HTML that starts with a heading,
        // and the action bar title then differs from the activity title.
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.startsWith("<h1>"));
        assertNotEquals(main.getTitle(), main.getSupportActionBar().getTitle());
        RuntimeEnvironment.setQualifiers("+land");
        // The same activity instance must survive the switch to landscape, so the screen handles
        // this configuration change itself instead of being recreated.
        screen.configurationChange();
        assertSame(main, screen.get());

        main.findViewById(R.id.drawer_settings).performClick();
        var settings = Robolectric.buildActivity(
                WikieTalkieOfflinePreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(2, settings.getPreferenceScreen().getPreferenceCount());

        var engine = app.getLocalSearchService();
        // Restarting starts a new main screen. Once the old screen is torn down and the new one
        // recreated, the remote client must be able to connect again.
        app.quitOrRestart(true);
        var again = Robolectric.buildActivity(
                WikieTalkieOfflineActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        screen.pause().stop().destroy();
        again.recreate();
        assertTrue(app.getRemoteClient().canConnect());

        again.get().findViewById(R.id.drawer_quit).performClick();
        // The service taken before the restart must have ended within five seconds of the quit.
        engine.join(5000);
        assertFalse(engine.isAlive());
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void pagerTakesTouchesOnlyWhenEnabledAndNotStrayingVertically() {
        var screen = Robolectric.setupActivity(android.app.Activity.class);
        var pager = new ScreenViewPager(screen);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
            public Object instantiateItem(ViewGroup c, int i) { View v = new View(app); c.addView(v); return v; }
        });
        screen.setContentView(pager);
        settle(pager);
        // One ACTION_DOWN at (10, 100) is reused. For each enabled state the pager sees it, then a
        // move 80 px to the right on the same row, and it intercepts and handles the touch only
        // when enabled.
        MotionEvent down = obtain(0, 0, ACTION_DOWN, 10, 100, 0);
        for (boolean enabled : new boolean[] {false, true}) {
            pager.setEnabled(enabled);
            pager.onInterceptTouchEvent(down);
            assertEquals(enabled, pager.onInterceptTouchEvent(obtain(0, 9, ACTION_MOVE, 90, 100, 0)));
            assertEquals(enabled, pager.onTouchEvent(down));
        }
        // Still enabled: a move to y 300 is handled, one to y 400 is refused, yet the ACTION_UP
        // there is handled.
        assertTrue(pager.onTouchEvent(obtain(0, 9, ACTION_MOVE, 60, 300, 0)));
        assertFalse(pager.onTouchEvent(obtain(0, 9, ACTION_MOVE, 60, 400, 0)));
        assertTrue(pager.onTouchEvent(obtain(0, 9, ACTION_UP, 60, 400, 0)));
    }

    @Test
    public void drawersAreLockedOnlyWithBothSidesLocked() {
        Drawers drawers = new Drawers(app, LayoutInflater.from(app).inflate(R.layout.screen_slides, null));
        drawers.lockLeftDrawer();
        // areLocked holds only while both drawers are locked, so locking one side is not enough
        // and unlocking either ends it.
        assertFalse(drawers.areLocked());
        drawers.lockRightDrawer();
        assertTrue(drawers.areLocked());
        drawers.unlockLeftDrawer();
        assertFalse(drawers.areLocked());
    }

    private static void swipe(View view) {
        // Eleven events move the finger from x 200 to x 20 in 18 px steps, 10 ms apart, then lift
        // at x 20, giving a leftward fling.
        for (int i = 0; i <= 10; i++)
            view.dispatchTouchEvent(obtain(0, i * 10, i == 0 ? ACTION_DOWN : ACTION_MOVE, 200 - i * 18, 100, 0));
        view.dispatchTouchEvent(obtain(0, 110, ACTION_UP, 20, 100, 0));
        settle(view);
    }

    private static void settle(View view) {
        // Sixty 16 ms frames, about one second: each runs the main looper's due tasks and lets the
        // view advance its scroller.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }
}
