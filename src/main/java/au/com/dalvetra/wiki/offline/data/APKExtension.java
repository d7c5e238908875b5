/*
 * Names the app's expansion files from the package name and the version code, both read once at
 * construction, and opens the main file as a zip.
 */
package au.com.dalvetra.wiki.offline.data;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.IOException;

/**
 * The app's expansion files: "main.<versionCode>.<package>.obb" and "patch.<versionCode>.<package>.obb"
 * in the OBB folder.
 */
public class APKExtension {

    private final String packageName;
    private final int versionCode;

    public APKExtension(Context context) {
        packageName = context.getPackageName();
        // Stays 0 if the package manager cannot find this app's own package.
        int code = 0;
        try {
            code = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        versionCode = code;
    }

    public String getMainExpansionFileName() {
        // Example: version code 12 and package "p.q" give "main.12.p.q.obb".
        return "main." + versionCode + "." + packageName + ".obb";
    }

    public String getPatchExpansionFileName() {
        return "patch." + versionCode + "." + packageName + ".obb";
    }

    public boolean expansionFilesDelivered(String obbDir) {
        // Only the main file is checked, and it must be a regular file.
        return new File(obbDir, getMainExpansionFileName()).isFile();
    }

    public ZipResourceFile getAPKExpansionZipFile(String obbDir) throws IOException {
        // Opens only the main file; the patch file is not read here.
        return new ZipResourceFile(obbDir + File.separator + getMainExpansionFileName());
    }
}
