/*
 * Reads configuration from two places: build resources (language, app mode, whether an extension
 * is required, default URLs) and the default SharedPreferences, where each user value falls back
 * to a resource or a fixed default. The path helpers build folders under the chosen storage root,
 * the primary external storage or the cache folder. The extension availability map and the offline
 * data type are held only in memory and are not saved.
 */
package au.com.dalvetra.wt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's settings: build resources, and the user's preferences with their resource defaults.
 */
public class WikieTalkieSettings {

    public static final String KEY_ONLINE_MODE = "online_mode";
    public static final String KEY_AUTO_LOAD_FULL_PAGE = "auto_load_full_page";
    public static final String KEY_TARGET_DOMAIN = "target_domain";
    public static final String KEY_DATA_STORAGE_PATH = "data_storage_path";
    public static final String KEY_WEB_API_URL = "web_api_url";
    public static final String KEY_DATA_DOWNLOAD_URL = "data_download_url";

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Maps an extension name to its availability. There is one entry per name, and a later
     * addExtName overwrites it.
     */
    private final Map<String, Boolean> extNames = new HashMap<>();
    private int offlineDataType;

    public WikieTalkieSettings(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Context getContext() {
        return context;
    }

    public boolean isExtRequired() {
        return context.getResources().getBoolean(R.bool.ext_required);
    }

    public String getDefaultDomain() {
        return context.getString(R.string.app_lang);
    }

    public String getTargetDomain() {
        // Falls back to the build language app_lang when the user never chose one.
        return preferences.getString(KEY_TARGET_DOMAIN, getDefaultDomain());
    }

    public int getAppMode() {
        return context.getResources().getInteger(R.integer.app_mode);
    }

    public void addExtName(String dbName, boolean available) {
        extNames.put(dbName, available);
    }

    public void setOfflineDataType(int offlineDataType) {
        this.offlineDataType = offlineDataType;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    public Locale getLocaleByTargetLanguage() {
        // The target code is used directly as a Locale language, e.g. "de" gives the German
        // locale.
        return new Locale(getTargetDomain());
    }

    public boolean isOnlineModePrefered() {
        return preferences.getBoolean(KEY_ONLINE_MODE, false);
    }

    public boolean isAutoLoadFullPageOn() {
        return preferences.getBoolean(KEY_AUTO_LOAD_FULL_PAGE, false);
    }

    public String getDataStoragePath() {
        // Defaults to the primary external storage root when no path was saved.
        return preferences.getString(KEY_DATA_STORAGE_PATH, Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public void updateDataStoragePath(String path) {
        // commit writes synchronously, so the new path is stored before this returns.
        preferences.edit().putString(KEY_DATA_STORAGE_PATH, path).commit();
    }

    public String getAppDataDataPath() {
        // E.g. root /sdcard and package a.b give /sdcard/Android/data/a.b under whichever storage
        // root is chosen.
        return getDataStoragePath() + File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName();
    }

    /**
     * The OBB folder is where the expansion files are delivered, on the primary storage, whichever
     * storage holds the data.
     */
    public String getAppObbPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "obb" + File.separator + context.getPackageName();
    }

    /**
     * In the app's cache folder, so the math links rewritten at start stay right when the data
     * storage changes.
     */
    public String getAppMathCachePath() {
        return context.getCacheDir() + File.separator + "math";
    }

    /**
     * The web API address of a language: the pattern's %s is the language code.
     */
    public String getWebApiUrl(String domain) {
        // A saved user pattern overrides the resource. E.g. a pattern "%s-api" with domain "fr"
        // gives "fr-api".
        return String.format(preferences.getString(KEY_WEB_API_URL, context.getString(R.string.web_api_url)), domain);
    }

    public String getDataDownloadUrl() {
        return preferences.getString(KEY_DATA_DOWNLOAD_URL, context.getString(R.string.data_download_url));
    }
}
