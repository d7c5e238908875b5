/*
 * Main screen activity of the offline app: at construction it binds itself to the application
 * controller, creates missing services once data is ready, forces a Chinese locale variant in
 * Chinese builds, reloads the extension list when asked by an intent extra, and hands off to
 * unpacking or downloading when data still needs handling.
 */
package au.com.dalvetra.wiki.offline;

import android.content.res.Configuration;
import android.os.Bundle;

import au.com.dalvetra.wiki.offline.data.OfflineDataDownloaderActivity;
import au.com.dalvetra.wiki.offline.data.WikiContentProvider;
import au.com.dalvetra.wt.WikieTakieScreenSlidesActivity;

import java.util.Locale;

public class WikieTalkieOfflineActivity extends WikieTakieScreenSlidesActivity {

    private WikieTalkieOfflineController controller;

    protected Configuration config;

    public WikieTalkieOfflineActivity() {
        // The application instance must already be initialized when this activity is constructed,
        // since the controller is used right away.
        this.controller = WikieTalkieOffline.getInstance();
        controller.setContext(this);
        setController(controller);
    }

    @Override
    protected void run(Bundle savedInstanceState) {
        super.run(savedInstanceState);

        // The content provider authority is set only once, from the first activity that runs.
        if (WikiContentProvider.getAuthority() == null)
            WikiContentProvider.setAuthority(this);
        // Covers data that became ready after startup, where services were not yet created.
        if (controller.isDataReady() && (controller.getLocalSearchService() == null || controller.getWikiDataSource() == null)) {
            controller.initializeServices();
        }

        controller.setAppName(getResources().getString(R.string.app_name));
        controller.getSettings().setOfflineDataType(1);
        // For "zh" builds, a Chinese user locale is kept; otherwise area "cn" gets simplified and
        // any other area traditional Chinese.
        if (getResources().getString(R.string.app_lang).substring(0, 2).equalsIgnoreCase("zh")) {
            config = new Configuration(getResources().getConfiguration());
            Locale locale = controller.getSettings().getLocale();
            if (locale.getLanguage().equalsIgnoreCase(Locale.CHINESE.getLanguage())) {
                config.locale = locale;
            } else {
                if (getResources().getString(R.string.app_area).equalsIgnoreCase("cn"))
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                else
                    config.locale = Locale.TRADITIONAL_CHINESE;
            }
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    @Override
    protected boolean checkExtras() {
        Bundle extras = getIntent().getExtras();
        return (extras != null && extras.containsKey("au.com.dalvetra.wiki.offline.extra.CHECK_EXTENSION")) || super.checkExtras();
    }

    @Override
    protected void processExtras() {
        Bundle extras = getIntent().getExtras();

        // A true value rebuilds the extension ranges, picking up packages installed meanwhile.
        if (extras != null && extras.containsKey("au.com.dalvetra.wiki.offline.extra.CHECK_EXTENSION")) {
            boolean reload = extras.getBoolean("au.com.dalvetra.wiki.offline.extra.CHECK_EXTENSION");
            if (reload) {
                controller.checkExtList();
            }
        }
        super.processExtras();
    }

    @Override
    protected void startDataHandlingActivity() {
        // Data that was downloaded but is not ready goes to unpacking, otherwise to downloading;
        // this activity finishes in both cases.
        if (controller.isDataDownloaded())
            OfflineDataUnpackActivity.startDataUnpackingActivity(this);
        else {
            OfflineDataDownloaderActivity.startOfflineDataDownloaderActivity(this);
        }
        finish();
    }


}
