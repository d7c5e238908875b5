/*
 * Hub through which activities, data sources and views reach shared app state and actions:
 * settings, contexts, the network and remote search clients, data readiness flags, activity
 * switching and lifecycle forwarding. In the base WikieTalkieApp, a request goes through
 * beforeSearchCheck and then search. The loaded page comes back through onPostAbstractLoaded, and
 * through onFullArticleReady when needsFullpage holds.
 */
package au.com.dalvetra.wt;

import android.content.Context;

import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wiki.wiki.WikiSearch;

import java.util.List;

/**
 * What the screens, data sources and page processors ask of the app.
 */
public interface Controller {

    public WikieTalkieSettings getSettings();

    public Context getContext();

    public void setContext(Context context);

    public void setActivityContext(Context context);

    public RemoteClient getRemoteClient();

    public NetworkMonitor getNetworkMonitor();

    public Request buildEmptyRequest(String targetDomain);

    public void processMathUrl(String url, int prefixLength);

    public boolean isDataReady();

    public void setDataReady(boolean ready);

    public boolean isDataDownloaded();

    public void setAppName(String appName);

    public Class<?> getMainActivityClass();

    public void setMainActivityClass(Class<?> mainActivityClass);

    public Class<?> getPreferenceActivityClass();

    public void startMainActivity();

    public void sendMessage(int what, WikieTalkieApp.MessagePackage pkg);

    public void startDataPreparationActivity(Context context);

    public void initializeOnBackground(Context context);

    public void onResume();

    public void onPause();

    public void onDestroy();

    public void onNetworkStateChanged(boolean isConnected);

    /**
     * Called with the page after the full-text fetch. The base implementation shows it on the
     * article page, just as it does on the first load.
     */
    public void onFullArticleReady(WikiPage page);

    public boolean needsFullpage();

    public void onPostAbstractLoaded(WikiPage page);

    public List<WikiSearch> openSearch(String query, String domain, boolean isPrecise);

    public boolean beforeSearchCheck(Request request);

    public void search(Request request);

    public String getSearchResultSnippet(WikiSearch wikiSearch, String queryString);

    public DataSource getDataSource();

    public boolean isOfflineApp();

    public void quitOrRestart(boolean restart);
}
