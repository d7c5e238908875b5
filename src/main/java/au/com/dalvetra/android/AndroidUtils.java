/*
 * Answers small questions about the running app and device from Android's own records: whether
 * this app is a debug build, whether a package is installed, and which storage roots exist. Each
 * method is static and keeps no state, so they can be called in any order.
 */
package au.com.dalvetra.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidUtils {

    public static boolean isAppDebuggable(Context context) {
        // FLAG_DEBUGGABLE is one bit of the flags word, so masking isolates it; it is set only
        // when the app was built as debuggable.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True when a package of that name is installed.
     */
    public static boolean doesPackageExist(String packageName, Context context) {
        try {
            // Flags 0 asks for no extra package details, because only whether the lookup succeeds
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The primary external storage, then the secondary storages that the SECONDARY_STORAGE
     * environment variable lists and that exist.
     */
    public static String[] getStorageDirectories() {
        List<String> storages = new ArrayList<>();
        // The primary storage is added first and without checking that it exists, so the list
        // always has at least one entry.
        storages.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondary)) {
            // The variable holds paths joined by File.pathSeparator; a path that is already
            // listed, or is not an existing directory, is skipped.
            for (String path : secondary.split(File.pathSeparator)) {
                if (new File(path).isDirectory() && !storages.contains(path))
                    storages.add(path);
            }
        }
        return storages.toArray(new String[0]);
    }
}
