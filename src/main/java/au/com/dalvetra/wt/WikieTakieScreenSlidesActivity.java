/*
 * Hosts the main screen: a view pager of fragments, whose article page shows WikiPages, plus the
 * drawers, with the action bar title following the visible page. The controller must be set before
 * onCreate, because run wires the adapter, the drawers and the start-up data check with it.
 * Lifecycle events are forwarded to the controller. The controller shows articles by calling
 * showPage when this activity is its context. Subclasses hook in through run, checkExtras,
 * processExtras and startDataHandlingActivity.
 */
package au.com.dalvetra.wt;

import android.content.res.Configuration;
import android.os.Bundle;

import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.ui.Drawers;
import au.com.dalvetra.wt.ui.PageStateAdapter;
import au.com.dalvetra.wt.ui.ScreenViewPager;
import au.com.dalvetra.wt.ui.UI;
import au.com.dalvetra.wt.ui.WikieTalkieFragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The main screen: the search and article pages in a pager, between the two drawers.
 */
public class WikieTakieScreenSlidesActivity extends SherlockFragmentActivity implements UI {

    private Controller controller;
    private ScreenViewPager pager;
    private PageStateAdapter adapter;
    private Drawers drawers;

    public void setController(Controller controller) {
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup sits in run rather than in onCreate, so subclasses can change it while keeping the
        // base onCreate.
        run(savedInstanceState);
    }

    protected void run(Bundle savedInstanceState) {
        setContentView(R.layout.screen_slides);
        pager = (ScreenViewPager) findViewById(R.id.pager);
        pager.setUI(this);
        pager.setEnabled(true);
        adapter = new PageStateAdapter(getSupportFragmentManager(), controller);
        pager.setAdapter(adapter);
        drawers = new Drawers(controller, getWindow().getDecorView());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The resource manager is built before the data check. When data is not ready, the
        // preparation screen starts and extras are not processed. Otherwise extras are handled
        // only if checkExtras accepts them.
        controller.initializeOnBackground(this);
        if (!controller.isDataReady())
            startDataHandlingActivity();
        else if (checkExtras())
            processExtras();
    }

    /**
     * The base screen takes no extras of its own.
     */
    protected boolean checkExtras() {
        return false;
    }

    protected void processExtras() {
    }

    protected void startDataHandlingActivity() {
        controller.startDataPreparationActivity(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawers may have no toggle, so both toggle calls are null-guarded. syncState after
        // restore lines up the toggle's indicator with the drawer state.
        if (drawers.getActionBarDrawerToggle() != null)
            drawers.getActionBarDrawerToggle().syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawers.getActionBarDrawerToggle() != null)
            drawers.getActionBarDrawerToggle().onConfigurationChanged(newConfig);
    }

    /**
     * The action bar's home icon toggles the left drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the drawers are locked, a home press falls through to the default handling.
        if (item.getItemId() == android.R.id.home && !drawers.areLocked()) {
            if (drawers.isAnyDrawerOpen())
                drawers.closeDrawers();
            else
                drawers.openLeftDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onPause() {
        // The controller is paused before the superclass call, the reverse of the order in
        // onResume.
        controller.onPause();
        super.onPause();
    }

    /**
     * A restarted main screen takes the controller over before this one is destroyed, and a
     * recreated one comes next: neither has the controller shut down.
     */
    @Override
    protected void onDestroy() {
        if (controller.getContext() == this && !isChangingConfigurations())
            controller.onDestroy();
        super.onDestroy();
    }

    /**
     * The action bar shows the app's name over the search page and the article's title over the
     * article page.
     */
    @Override
    public void onScreenViewShowing(int index) {
        // The article fragment is looked up even for the search page, but its page is read only
        // for the article page. A missing page or title falls back to the activity's title.
        WikiPage page = getArticleFragment().getShownPage();
        if (index == WikieTalkieFragment.PAGE_ARTICLE && page != null && page.getTitle() != null)
            getSupportActionBar().setTitle(page.getTitle());
        else
            getSupportActionBar().setTitle(getTitle());
    }

    /**
     * Shows the page on the article page and moves there; the action bar takes its title even when
     * the article page was already showing, since the pager then reports no page change.
     */
    public void showPage(WikiPage page) {
        getArticleFragment().showPage(page);
        pager.setCurrentItem(WikieTalkieFragment.PAGE_ARTICLE);
        onScreenViewShowing(pager.getCurrentItem());
    }

    /**
     * instantiateItem returns the adapter's existing fragment for that position or creates one, so
     * the article fragment can be reached before it is on screen. The startUpdate and finishUpdate
     * pair brackets the call as the pager adapter protocol requires.
     */
    private WikieTalkieFragment getArticleFragment() {
        adapter.startUpdate(pager);
        WikieTalkieFragment fragment = (WikieTalkieFragment) adapter.instantiateItem(pager, WikieTalkieFragment.PAGE_ARTICLE);
        adapter.finishUpdate(pager);
        return fragment;
    }

    public ScreenViewPager getPager() {
        return pager;
    }
}
