/*
 * Callback through which a pager reports which page index is now showing.
 */
package au.com.dalvetra.wt.ui;

/**
 * The screen that the pager tells which page is showing.
 */
public interface UI {

    public void onScreenViewShowing(int index);
}
