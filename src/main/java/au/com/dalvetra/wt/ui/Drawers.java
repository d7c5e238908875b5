/*
 * Wraps the main screen's DrawerLayout and its left and right drawers. Construction finds the
 * layout, inflates each drawer's content into its holder view and hands the controller to the left
 * drawer. When the context is a SherlockFragmentActivity, it also attaches an
 * ActionBarDrawerToggle. Callers then open, close, lock and unlock each side by absolute gravity,
 * and the locked flags record lock calls made through this class for areLocked.
 */
package au.com.dalvetra.wt.ui;

import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class Drawers {

    private View                        mainUiView;
    private DrawerLayout                drawerLayout;
    private DrawerLeft                  leftDrawer;
    private DrawerRight                 rightDrawer;
    /**
     * Changed only by the lock and unlock methods here, so they do not reflect lock modes set on
     * drawerLayout elsewhere.
     */
    private boolean                     lockedRightDrawer, lockedLeftDrawer;
    /**
     * Null until setupActionBarDrawerToggle runs.
     */
    private ActionBarDrawerToggle drawerToggle;

    public Drawers(Controller controller, View mainUiView) {
        this.mainUiView = mainUiView;
        // lockedRightDrawer keeps its default false, so both sides start unlocked.
        lockedLeftDrawer = false;
        init(controller);
    }

    private void init(Controller controller) {
        // mainUiView must contain drawer_layout, left_drawer_view and right_drawer_view; a missing
        // id leaves a null that fails on its first use below.
        drawerLayout = (DrawerLayout) mainUiView.findViewById(R.id.drawer_layout);
        // set a custom shadow that overlays the main content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        ViewGroup leftHolder = (ViewGroup) mainUiView.findViewById(R.id.left_drawer_view);
        ViewGroup rightHolder = (ViewGroup) mainUiView.findViewById(R.id.right_drawer_view);
        LayoutInflater inflater = LayoutInflater.from(controller.getContext());
        // Inflating with a parent attaches each drawer layout to its holder, which is why
        // drawer_left and drawer_right can be found inside the holders next.
        inflater.inflate(R.layout.drawer_left, leftHolder);
        inflater.inflate(R.layout.drawer_right, rightHolder);

        leftDrawer = (DrawerLeft) leftHolder.findViewById(R.id.drawer_left);
        rightDrawer = (DrawerRight) rightHolder.findViewById(R.id.drawer_right);
        // Only the left drawer receives the controller here.
        leftDrawer.setupComponents(controller);

        if (controller.getContext() instanceof SherlockFragmentActivity) {
            setupActionBarDrawerToggle((SherlockFragmentActivity) controller.getContext());
        }
    }

    /**
     * Each open or close invalidates the activity's options menu so it is rebuilt for the new
     * drawer state.
     */
    public void setupActionBarDrawerToggle (final SherlockFragmentActivity activity) {

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(
                activity,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.empty_string,  /* "open drawer" description for accessibility */
                R.string.empty_string  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                activity.supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                activity.supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        // setDrawerListener replaces any earlier listener, so calling this method again swaps in
        // the new toggle.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return drawerToggle;
    }

    /**
     * Checks both sides; either one open gives true.
     */
    public boolean isAnyDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT) || drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    public void closeDrawers() {
        closeLeftDrawer();
        closeRightDrawer();
    }

    /**
     * Closes only when open, so calling it on a closed drawer does nothing.
     */
    public void closeRightDrawer () {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    public void closeLeftDrawer () {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    public void openLeftDrawer () {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    public void openRightDrawer () {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * Closing before locking hides the drawer, and LOCK_MODE_LOCKED_CLOSED then stops the user
     * from swiping it open.
     */
    public void lockRightDrawer() {
        closeRightDrawer();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT); // Gravity.RIGHT is the right drawer
        lockedRightDrawer = true;
    }

    public void lockLeftDrawer() {
        closeLeftDrawer();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        lockedLeftDrawer = true;
    }

    /**
     * Unlocking only allows the drawer to be opened again; it does not open it.
     */
    public void unlockLeftDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        lockedLeftDrawer = false;
    }

    public void unlockRightDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        lockedRightDrawer = false;
    }

    public DrawerRight getRightDrawer() {
        return rightDrawer;
    }

    public DrawerLeft getLeftDrawer() {
        return leftDrawer;
    }

    /**
     * Needs the toggle, so setupActionBarDrawerToggle must have run first.
     */
    public void showNavigationDrawerIcon (boolean show) {
        drawerToggle.setDrawerIndicatorEnabled(show);
    }

    public void lockDrawers() {
        lockLeftDrawer();
        lockRightDrawer();
    }

    /**
     * True only when both sides were locked through this class and not unlocked since; one locked
     * side gives false.
     */
    public boolean areLocked() {
        return lockedRightDrawer && lockedLeftDrawer;
    }
}
