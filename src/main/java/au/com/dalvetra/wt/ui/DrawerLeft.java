/*
 * Left navigation drawer whose buttons are wired by setupComponents. That call must come after the
 * layout is inflated, since it looks up child views by id. The random button fetches a page for
 * the target language off the UI thread and passes it to the controller's usual abstract-loaded
 * path. Settings opens the controller's preference activity, and quit finishes without a restart.
 */
package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

/**
 * The left drawer: random article, settings and quit.
 */
public class DrawerLeft extends LinearLayout {

    public DrawerLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupComponents(final Controller controller) {
        findViewById(R.id.drawer_random).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawers();
                new AsyncTask<Void, Void, WikiPage>() {
                    @Override
                    protected WikiPage doInBackground(Void... params) {
                        return controller.getDataSource().getRandomPage(controller, controller.getSettings().getTargetDomain());
                    }

                    @Override
                    protected void onPostExecute(WikiPage page) {
                        // Routed like a search result, so display and any full-page fetch behave
                        // the same way.
                        controller.onPostAbstractLoaded(page);
                    }
                }.execute();
            }
        });
        findViewById(R.id.drawer_settings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawers();
                getContext().startActivity(new Intent(getContext(), controller.getPreferenceActivityClass()));
            }
        });
        findViewById(R.id.drawer_quit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.quitOrRestart(false);
            }
        });
    }

    /**
     * Finds the enclosing DrawerLayout through the root view, so this view must sit in a hierarchy
     * that has a drawer_layout view.
     */
    private void closeDrawers() {
        ((DrawerLayout) getRootView().findViewById(R.id.drawer_layout)).closeDrawers();
    }
}
