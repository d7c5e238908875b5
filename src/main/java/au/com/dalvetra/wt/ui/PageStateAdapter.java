/*
 * Supplies the pager with exactly two pages, each created on demand by WikieTalkieFragment.create
 * from the shared controller and its index, 0 or 1.
 */
package au.com.dalvetra.wt.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import au.com.dalvetra.wt.Controller;

public class PageStateAdapter extends FragmentStatePagerAdapter {


    private Controller controller;

    public PageStateAdapter(FragmentManager fm, Controller controller) {
        super(fm);
        this.controller = controller;
    }

    @Override
    public Fragment getItem(int i) {
        return WikieTalkieFragment.create(controller, i);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
