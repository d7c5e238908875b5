/*
 * Builds the storage picker that lets the user choose where the data goes, from a path list and
 * the saved choice in the settings; the dialog is already showing when it is returned.
 */
package au.com.dalvetra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import au.com.dalvetra.wt.R;
import au.com.dalvetra.wt.WikieTalkieSettings;

import java.util.Arrays;

public class DialogFactory {

    /**
     * A single-choice list of the storages, the current data storage checked; OK runs the
     * listener.
     */
    public static AlertDialog createExternalDirectoryChooser(Activity activity, String[] storages, WikieTalkieSettings settings,
                                                             DialogInterface.OnClickListener listener) {
        // indexOf gives -1 when the saved path is not among the storages, so the first storage is
        // checked instead.
        int checked = Math.max(0, Arrays.asList(storages).indexOf(settings.getDataStoragePath()));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_storage)
                .setSingleChoiceItems(storages, checked, null)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }
}
