/*
 * Abstract Application that acts as the controller for every flavour. Construction builds the
 * network monitor and the web data source. onCreate, or initializeInstance when no Application did
 * it, then binds the context, settings, connectivity receiver and the reflectively created
 * initializer, and calls appSpecificInit last. A search request is checked for network, fetched in
 * a background AsyncTask, shown on the main screen, and optionally fetched again in full. The
 * context field is shared state that decides where toasts, activity starts and article display go.
 */
package au.com.dalvetra.wt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.web.WikiPageDataSource;

import java.util.List;

/**
 * Shared base of the app: settings, network state, the web data source, messages to the user and
 * the article flow from a request to the article page of the main screen.
 */
public abstract class WikieTalkieApp extends Application implements Controller {

    private static final String LOG_TAG = "WikieTalkieApp";

    /**
     * initializeInstance creates and initializes a new app only while this is null.
     */
    protected static Controller instance;

    protected WikieTalkieSettings settings;
    protected Context context;
    protected RemoteClient client;
    protected String extPackageName;
    protected int searchMethod;

    /**
     * Fallback for getActivity when the main context is not an activity.
     */
    private Context activityContext;
    private String appName;
    private NetworkMonitor networkMonitor;
    private WikiPageDataSource webDataSource;
    private ResourceManager resourceManager;
    private Initializer initializer;
    private Class<?> mainActivityClass;
    private Class<?> preferenceActivityClass;
    private boolean dataReady;
    private boolean dataDownloaded;

    public static class MessagePackage {
        public final int code;
        public final Object data;

        public MessagePackage(int code, Object data) {
            this.code = code;
            this.data = data;
        }
    }

    public WikieTalkieApp() {
        // Runs while the Application is constructed, before any context exists, so only
        // context-free objects are built here.
        init();
    }

    /**
     * Builds what needs no context.
     */
    protected void init() {
        networkMonitor = new NetworkMonitor(this);
        webDataSource = new WikiPageDataSource();
        // The data source gets its controller through a static setter, so it calls back the most
        // recently constructed app.
        WikiPageDataSource.setController(this);
    }

    protected void init(Context context) {
        this.context = context;
        settings = new WikieTalkieSettings(context);
        searchMethod = context.getResources().getInteger(R.integer.search_method);
        // Once registered here, the monitor calls onNetworkStateChanged on each connectivity
        // broadcast for the rest of the app's life.
        context.registerReceiver(networkMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        try {
            // The class named by initializer_class needs a public constructor that takes a
            // Controller. Any failure, such as a missing class, a wrong type or a constructor that
            // throws, is logged and leaves initializer null, and start-up continues.
            initializer = (Initializer) Class.forName(context.getString(R.string.initializer_class))
                    .getConstructor(Controller.class).newInstance(this);
        } catch (Exception e) {
            Log.e(LOG_TAG, "cannot create the initializer", e);
        }
        // Flavour setup runs last, once settings, searchMethod and the receiver are ready.
        appSpecificInit();
    }

    protected abstract void appSpecificInit();

    @Override
    public void onCreate() {
        super.onCreate();
        init(getApplicationContext());
    }

    /**
     * Creates the singleton when no Application object did, as in a process started by another
     * component.
     */
    public static void initializeInstance(Context context, Class<? extends WikieTalkieApp> appClass) {
        if (instance == null) {
            try {
                // newInstance runs the constructor's init() first, then init(Context) with the
                // application context. Failures are logged and swallowed.
                appClass.newInstance().init(context.getApplicationContext());
            } catch (Exception e) {
                Log.e(LOG_TAG, "cannot create the app", e);
            }
        }
    }

    @Override
    public void initializeOnBackground(Context context) {
        // Built on the first call and reused, so later calls from recreated activities keep the
        // first instance.
        if (resourceManager == null)
            resourceManager = new ResourceManager(context);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    @Override
    public WikieTalkieSettings getSettings() {
        return settings;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setActivityContext(Context context) {
        this.activityContext = context;
    }

    private Activity getActivity() {
        // Prefers the main context when it is an activity, otherwise the activity context, and
        // gives null when neither is one.
        Context c = context instanceof Activity ? context : activityContext;
        return c instanceof Activity ? (Activity) c : null;
    }

    @Override
    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    @Override
    public Request buildEmptyRequest(String targetDomain) {
        // The request has no title, only the language domain, and callers fill in the query.
        return new Request(null, targetDomain);
    }

    @Override
    public boolean isDataReady() {
        return dataReady;
    }

    @Override
    public void setDataReady(boolean ready) {
        dataReady = ready;
    }

    @Override
    public boolean isDataDownloaded() {
        return dataDownloaded;
    }

    public void setDataDownloaded(boolean downloaded) {
        dataDownloaded = downloaded;
    }

    @Override
    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public Class<?> getMainActivityClass() {
        return mainActivityClass;
    }

    @Override
    public void setMainActivityClass(Class<?> mainActivityClass) {
        this.mainActivityClass = mainActivityClass;
    }

    @Override
    public Class<?> getPreferenceActivityClass() {
        return preferenceActivityClass;
    }

    public void setPreferenceActivityClass(Class<?> preferenceActivityClass) {
        this.preferenceActivityClass = preferenceActivityClass;
    }

    @Override
    public void startMainActivity() {
        Intent intent = new Intent(context, mainActivityClass);
        // Starting an activity from a non-activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void startDataPreparationActivity(Context context) {
    }

    /**
     * Message 444 shows the complaint of the package's code on the UI thread.
     */
    @Override
    public void sendMessage(int what, final MessagePackage pkg) {
        // Any other message code is ignored.
        if (what == 444) {
            // Posting to the main looper lets background threads call this, since the toast must
            // be shown on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    complainsWithToast(pkg.code);
                }
            });
        }
    }

    public void complainsWithToast(int code) {
        // Looks up a string resource named complaint_<code>. E.g. code 5 looks up complaint_5, and
        // when that resource is absent (id 0) the number itself, "5", is shown.
        int id = context.getResources().getIdentifier("complaint_" + code, "string", context.getPackageName());
        Toast.makeText(context, id != 0 ? context.getString(id) : String.valueOf(code), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        Log.d(LOG_TAG, "network connected: " + isConnected);
    }

    @Override
    public List<WikiSearch> openSearch(String query, String domain, boolean isPrecise) {
        Request request = buildEmptyRequest(domain);
        request.setQuery(query);
        // A precise query searches titles only, otherwise full text.
        return webDataSource.searchPage(request, request.getPage(), domain, isPrecise ? WikiPageDataSource.SEARCH_TITLES : WikiPageDataSource.SEARCH_FULL_TEXT, 0, 20);
    }

    /**
     * A request for the web is refused, with a complaint, when there is no network.
     */
    @Override
    public boolean beforeSearchCheck(Request request) {
        if (!networkMonitor.hasInternet()) {
            // Shows the complaint_5 message when the network is down, and the search does not
            // start.
            complainsWithToast(5);
            return false;
        }
        return true;
    }

    /**
     * Retrieves the request's page off the UI thread and shows it on the UI thread.
     */
    @Override
    public void search(final Request request) {
        if (!beforeSearchCheck(request))
            return;
        new AsyncTask<Void, Void, WikiPage>() {
            @Override
            protected WikiPage doInBackground(Void... params) {
                // Runs on a worker thread. The request's page is passed to the data source with
                // the default domain, the page's own language and the app_area resource, then
                // returned to the UI thread.
                WikiPage page = request.getPage();
                getDataSource().retrievePage(request, page, settings.getDefaultDomain(), page.getLangCode(),
                        context.getString(R.string.app_area));
                return page;
            }

            @Override
            protected void onPostExecute(WikiPage page) {
                // onPostExecute runs on the UI thread, so the display step can touch views.
                onPostAbstractLoaded(page);
            }
        }.execute();
    }

    /**
     * Shows the page; a page without full text is fetched whole from the web when needsFullpage().
     */
    @Override
    public void onPostAbstractLoaded(final WikiPage page) {
        // The abstract is shown at once; a full fetch, if one runs, shows its page later.
        displayFullArticle(page);
        // needsFullpage is false in this class, so only subclasses that override it start the
        // second fetch.
        if (!page.hasFullText() && needsFullpage()) {
            new AsyncTask<Void, Void, WikiPage>() {
                @Override
                protected WikiPage doInBackground(Void... params) {
                    // A new request by title leaves the shown page untouched. This fetch always
                    // goes to the web data source, whatever getDataSource returns in a subclass.
                    Request full = new Request(page.getTitle(), page.getLangCode());
                    webDataSource.retrievePage(full, full.getPage(), settings.getDefaultDomain(), page.getLangCode(),
                            context.getString(R.string.app_area));
                    return full.getPage();
                }

                @Override
                protected void onPostExecute(WikiPage page) {
                    onFullArticleReady(page);
                }
            }.execute();
        }
    }

    @Override
    public void onFullArticleReady(WikiPage page) {
        displayFullArticle(page);
    }

    @Override
    public boolean needsFullpage() {
        return false;
    }

    /**
     * Shows the page on the article page of the main screen.
     */
    public void displayFullArticle(WikiPage page) {
        // The page is dropped silently unless the current context is the main screen activity,
        // e.g. when the context is the application itself.
        if (context instanceof WikieTakieScreenSlidesActivity)
            ((WikieTakieScreenSlidesActivity) context).showPage(page);
    }

    @Override
    public DataSource getDataSource() {
        return webDataSource;
    }

    @Override
    public boolean isOfflineApp() {
        return false;
    }

    /**
     * Finishes the current activity; a restart starts the main activity again.
     */
    @Override
    public void quitOrRestart(boolean restart) {
        // The activity is resolved first. On restart, the main activity is started before the
        // current one finishes.
        Activity activity = getActivity();
        if (restart)
            startMainActivity();
        if (activity != null)
            activity.finish();
    }
}
