/*
 * Connectivity broadcast receiver. Once the app registers it, it checks connectivity again on each
 * broadcast and passes the result to the controller. The same check is also called directly before
 * web searches.
 */
package au.com.dalvetra.wt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the network is up, and reports its changes to the controller.
 */
public class NetworkMonitor extends BroadcastReceiver {

    private final Controller controller;

    public NetworkMonitor(Controller controller) {
        this.controller = controller;
    }

    public boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) controller.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network (null info) counts as offline.
        return info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        controller.onNetworkStateChanged(hasInternet());
    }
}
