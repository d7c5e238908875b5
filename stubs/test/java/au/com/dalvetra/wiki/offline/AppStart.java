/*
 * The start (not a test): runs the app under Robolectric as a phone would. It points the web API
 * and download addresses at the local stand-in (WebStandIn), delivers the sample main expansion
 * file into the app's OBB folder (with -Dstart.download=true it leaves it on the download stand-in
 * instead), launches WikieTalkieOfflineActivity, lets the screens that it starts run (unpack, or
 * download then unpack; a storage chooser is answered with OK) and prints what the main screen
 * shows, saving a picture of it as target/main-screen.png. Run: see README.md. Its helpers serve
 * the tests too.
 */
package au.com.dalvetra.wiki.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.dalvetra.wiki.offline.data.APKExtension;
import au.com.dalvetra.wt.WikieTalkieApp;
import au.com.dalvetra.wt.WikieTalkieSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static WikieTalkieOffline app() {
        return (WikieTalkieOffline) RuntimeEnvironment.getApplication();
    }

    /**
     * For tests: the app keeps its first instance as the singleton, and statics outlive a test
     * under Robolectric, so each test makes its own application the singleton.
     */
    public static WikieTalkieOffline freshApp() throws ReflectiveOperationException {
        Field instance = WikieTalkieApp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, app());
        return app();
    }

    /**
     * Runs the main looper until the condition holds; fails after timeoutMs.
     */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The main expansion file in the app's OBB folder.
     */
    public static File expansionFile() {
        return new File(app().getSettings().getAppObbPath(), new APKExtension(app()).getMainExpansionFileName());
    }

    /**
     * Launches the app as the launcher does and follows each screen that it starts, ending the
     * finished ones, until the main screen stays; then waits for the local search service.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<WikieTalkieOfflineActivity> launch(Intent intent) throws Exception {
        ActivityController<? extends Activity> current = Robolectric.buildActivity(WikieTalkieOfflineActivity.class, intent).setup();
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        while (current.get().isFinishing() || !(current.get() instanceof WikieTalkieOfflineActivity)) {
            idleUntil(() -> {
                AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
                if (chooser != null && chooser.isShowing()) {
                    ListView storages = chooser.getListView();
                    System.out.println("Storage chooser: " + storages.getItemAtPosition(0) + " ... ("
                            + storages.getCount() + " storages), OK on " + storages.getItemAtPosition(storages.getCheckedItemPosition()));
                    chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                return shadowApp.peekNextStartedActivity() != null;
            }, 60000);
            Intent next = shadowApp.getNextStartedActivity();
            if (current.get().isFinishing())
                current.pause().stop().destroy();
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        }
        idleUntil(() -> app().getRemoteClient().canConnect(), 30000);
        return (ActivityController<WikieTalkieOfflineActivity>) current;
    }

    /**
     * The web stand-in, with the app's web API and download addresses pointed at it.
     */
    public static WebStandIn webStandIn(File obbDir) throws IOException {
        WebStandIn web = new WebStandIn(obbDir);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(WikieTalkieSettings.KEY_WEB_API_URL, web.apiUrlPattern())
                .putString(WikieTalkieSettings.KEY_DATA_DOWNLOAD_URL, web.downloadUrl()).commit();
        return web;
    }

    @Test
    public void start() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        WebStandIn web = webStandIn(served);
        if (Boolean.getBoolean("start.download"))
            SampleData.buildMainExpansion(new File(served, expansionFile().getName()));
        else
            SampleData.buildMainExpansion(expansionFile());
        WikieTalkieOfflineActivity activity = launch(null).get();
        ListView results = (ListView) activity.findViewById(au.com.dalvetra.wt.R.id.results);
        idleUntil(() -> results.getCount() > 0, 10000);

        System.out.println("== Main screen: " + activity.getSupportActionBar().getTitle() + " (data ready: " + app().isDataReady()
                + ", data in " + app().getSettings().getAppDataDataPath() + ")");
        System.out.println("Search page, query field: \"" + ((TextView) activity.findViewById(au.com.dalvetra.wt.R.id.query)).getHint() + "\"");
        System.out.println("Random articles listed before any search:");
        for (int i = 0; i < results.getCount(); i++)
            System.out.println("  - " + results.getItemAtPosition(i));
        System.out.println("Left drawer: " + text(activity, au.com.dalvetra.wt.R.id.drawer_random) + " | "
                + text(activity, au.com.dalvetra.wt.R.id.drawer_settings) + " | " + text(activity, au.com.dalvetra.wt.R.id.drawer_quit));

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Picture: target/main-screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        app().quitOrRestart(false);
        web.stop();
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
