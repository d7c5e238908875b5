/*
 * Offline variant of the application object: it loads the native search library, works out where
 * the index, database and doc list files live (probing other storage directories when needed), and
 * once all data is present creates a local search service thread plus a SQLite-backed wiki data
 * source. Searches and article lookups go to the local service and database unless online mode is
 * preferred with internet available or another domain is asked for. Article ids map to the main
 * database or to installed extension packages, read through content providers, by inclusive id
 * ranges. Lifecycle hooks start the service and open the database on resume, close it on pause,
 * and stop the service on destroy or quit. The static instance, the port, the search service, the
 * client and the database source are shared by all of these paths.
 */
package au.com.dalvetra.wiki.offline;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import au.com.dalvetra.android.AndroidUtils;
import au.com.dalvetra.io.FileUtils;
import au.com.dalvetra.wiki.db.WikiDataSource;
import au.com.dalvetra.wiki.db.WikiSQLiteHelperAndroid;
import au.com.dalvetra.wiki.offline.data.APKExtension;
import au.com.dalvetra.wiki.offline.data.WikiContentProvider;
import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiArticle;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.DataSource;
import au.com.dalvetra.wt.RemoteClient;
import au.com.dalvetra.wt.WikieTalkieApp;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.renvavo.swig.renvavo_apis;

public class WikieTalkieOffline extends WikieTalkieApp implements WikieTalkieOfflineController {


    /**
     * Static, so within this class's lifetime the native library is loaded only on the first
     * init() call, even if init() runs on several objects.
     */
    private static boolean renvavoLibLoaded = false;

    /**
     * Returns the same object as getInstance(), typed as the controller interface.
     */
    public static WikieTalkieOfflineController getApp() {
        return getInstance();
    }

    @Override
    protected void init() {
        if (!renvavoLibLoaded) {
            // The JNI library has to be loaded before any renvavo_apis call, such as exit_renvavo
            // in quitOrRestart.
            System.loadLibrary("search4m_android_jni");
            renvavoLibLoaded = true;
        }
        // The first instance is kept, so getInstance() already returns this object while
        // super.init() runs.
        if (instance == null) {
            instance = this;
        }
        super.init();

        // Resets the start counter used by startSearchService; both data flags stay false until
        // checkDataFiles runs in initializeOnBackground.
        searchServiceCount = 0;
        setDataReady(false);
        setDataDownloaded(false);

        // Only supplies a default preference screen when none is set; onCreate sets it
        // unconditionally.
        if (getPreferenceActivityClass() == null) {
            setPreferenceActivityClass(WikieTalkieOfflinePreferencesActivity.class);
        }

    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // extPackageName is the prefix of every extension package name, and checkExtList needs it,
        // so it is read before that call.
        extPackageName = context.getResources().getString(R.string.package_name_part);
        hasMathImageInMainDB = context.getResources().getBoolean(R.bool.has_math_image_in_main_db);
        checkExtList();
        // These are static fields on WikiDataSource, so they apply to every data source in the
        // process.
        WikiDataSource.version = context.getResources().getInteger(R.integer.database_version);
        WikiDataSource.dataType = context.getResources().getInteger(R.integer.app_data_type);
        WikiDataSource.DEBUG = AndroidUtils.isAppDebuggable(context);
    }

    /**
     * Each ext_part_range_array entry is "from,to,suffix". For example "1000,1999,2" with default
     * domain "en" gives range 1000..1999 named "en2" with id 2, marked available when package
     * extPackageName + ".en2" is installed. The list is rebuilt from scratch on each call, so
     * calling again after an install refreshes availability. Malformed entries are logged and
     * skipped. When extensions are not required the list is null, which the lookup methods treat
     * as having no extension ranges.
     */
    @Override
    public void checkExtList() {
        if (settings.isExtRequired()) {
            extRangeList = new ArrayList<>();

            String[] partArray = context.getResources().getStringArray(R.array.ext_part_range_array);

            String lang = settings.getDefaultDomain();

            for (int i = 0; i < partArray.length; i++) {
                String[] tokens = partArray[i].split(",");

                try {
                    int from = Integer.valueOf(tokens[0]);
                    int to = Integer.valueOf(tokens[1]);

                    // The third token serves both as the suffix of the database name and, parsed,
                    // as the range id.
                    String dbName = lang + tokens[2];
                    WikiDataSource.DatabaseRange dbr = new WikiDataSource.DatabaseRange(from, to, dbName, Integer.parseInt(tokens[2]));
                    dbr.setAvailable(AndroidUtils.doesPackageExist(extPackageName + "." + dbName, context));
                    extRangeList.add(dbr);
                    // Each extension name is recorded in settings together with its availability.
                    settings.addExtName(dbName, dbr.isAvailable());
                } catch (Exception e) {
                    Log.e("WikieTalkieApp", "reading extension information error.");
                }
            }
            // A math image extension package is only looked up when the main database does not
            // carry math images itself.
            if (!hasMathImageInMainDB) {
                mathImageExtName = context.getResources().getString(R.string.ext_part_math_image);
                hasMathImageExt = AndroidUtils.doesPackageExist(extPackageName + "." + mathImageExtName, context);
            }

        } else {
            this.extRangeList = null;
        }
    }

    @Override
    public void startDataPreparationActivity(Context context) {
        OfflineDataUnpackActivity.startDataUnpackingActivity(context);
    }

    @Override
    protected void appSpecificInit() {
    }

    /**
     * The port is the search4m_port resource plus the target language's index, plus 10000 in app
     * mode 3; for example base 8000, index 5 and mode 3 give 18005. If the language lookup throws,
     * the port stays at the base resource value.
     */
    @Override
    public void initializeOnBackground(Context context) {
        super.initializeOnBackground(context);

        port = context.getResources().getInteger(R.integer.search4m_port);
        try {
            port += getResourceManager().getWikiLang(settings.getTargetDomain()).getIndex();
            if (settings.getAppMode() == 3)
                port += 10000;
            Log.d("WikieTalkieApp", "Local search service listen on port: " + port);
        } catch (Exception ignored) {
        }

        // This resource flag decides whether index and database are OBB expansion files or plain
        // files under the app data path.
        boolean dataStoredInObbFiles = context.getResources().getBoolean(R.bool.is_data_obb_stored);
        String appDataDataPath = getSettings().getAppDataDataPath();
        String appObbPath = getSettings().getAppObbPath();

        checkDataFiles(appDataDataPath, appObbPath, dataStoredInObbFiles);
        if (!dataStoredInObbFiles && !isDataReady())
            checkDataFiles(appDataDataPath, appObbPath, false);

        // If the data is neither ready nor downloaded at the configured storage, every other
        // storage directory is probed. Switching the stored path changes the paths that the
        // settings return. The probing stops at the first storage that holds ready or downloaded
        // data; when none does, the configured storage is set back.
        if (!isDataReady() && !isDataDownloaded()) {
            String currPath = getSettings().getDataStoragePath();
            String[] storages = AndroidUtils.getStorageDirectories();
            for (String s : storages) {
                if (!s.equals(currPath)) {
                    settings.updateDataStoragePath(s);
                    appDataDataPath = getSettings().getAppDataDataPath();
                    appObbPath = getSettings().getAppObbPath();
                    checkDataFiles(appDataDataPath, appObbPath, dataStoredInObbFiles);
                    if (!dataStoredInObbFiles && !isDataReady())
                        checkDataFiles(appDataDataPath, appObbPath, false);
                    if (isDataReady() || isDataDownloaded()) {
                        if (isDataDownloaded())
                            settings.updateDataStoragePath(s);
                        break;
                    }
                }
            }
            if (!isDataReady() && !isDataDownloaded()) {
                settings.updateDataStoragePath(currPath);
                // Re-running the check makes the file path fields point at the configured storage
                // again.
                checkDataFiles(getSettings().getAppDataDataPath(), getSettings().getAppObbPath(), dataStoredInObbFiles);
            }
        }

        // Services are only created when every data file is present; otherwise a later
        // initializeServices call, such as the one in the activity, creates them.
        if (isDataReady()) {
            initializeServices();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The search service is shut down before the client reference is cleared, since
        // shutdownRenvavo sends its quit command through that client.
        shutdownRenvavo();
        client = null;
    }

    public static WikieTalkieOffline getInstance() {
        return (WikieTalkieOffline) instance;
    }

    @Override
    public LocalSearchService getLocalSearchService() {
        return searchService;
    }

    /**
     * The work runs on a new thread. Each pass: if a live service already exists, it waits 40 s
     * and tries the socket, stopping on success; on failure it drops the service when fewer than 2
     * starts have happened, otherwise it gives up. Then initializeServices creates any missing
     * service, it is started if not yet running, and the thread waits 800 ms. Passes repeat until
     * the socket opens, at most 101 times (runCount 0 through 100). Nothing happens when data is
     * not ready.
     */
    @Override
    public void startSearchService() {
        if (isDataReady()) {
            Thread startSearchServiceThread = new Thread() {
                @Override
                public void run() {
                    int runCount = 0;
                    if (client == null || !client.canConnect())
                        getRemoteClient();
                    do {
                        try {
                            if (searchService != null && searchService.isAlive()) {
                                // The long wait gives an already running service time to open its
                                // port before the connection is tested.
                                Thread.sleep(40000);
                                if (client.initializeSocket()) {
                                    break;
                                } else {
                                    if (searchServiceCount < 2) {
                                        // Dropping the reference makes initializeServices below
                                        // create a fresh LocalSearchService on this same pass.
                                        searchService = null;
                                    } else
                                        break;
                                }
                            }
                            initializeServices();
                            // A Thread can be started only once, so start is called only when the
                            // thread is neither alive nor marked started.
                            if (!searchService.isAlive() && !searchService.isServiceStarted()) {
                                searchService.start();
                                searchServiceCount++;
                            }

                            // give the service time before checking the connection
                            Thread.sleep(800);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (++runCount <= 100 && !client.initializeSocket());
                    if (client.canConnect())
                        searchService.setServiceStarted(true);
                }
            };

            startSearchServiceThread.start();
        }
    }


    @Override
    public RemoteClient getRemoteClient() {
        // The client is created lazily with the current port, so a client made before
        // initializeOnBackground sets the port keeps the default 8088.
        if (client == null) {
            client = new RenvavoRemoteClient(this, port);
        }
        return client;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        if (context == null) {
            context = getApplicationContext();
        }
        // Unlike init(), onCreate sets both activity classes unconditionally.
        setMainActivityClass(WikieTalkieOfflineActivity.class);
        setPreferenceActivityClass(WikieTalkieOfflinePreferencesActivity.class);
    }

    /**
     * With OBB storage the index is the main expansion file and the database the patch expansion
     * file, both in the OBB path; otherwise they are index.db and wikipedia.db in the app data
     * path. doc.lst and data.pac are always in the app data path. Downloaded means the expansion
     * files were delivered to the OBB path; ready means index, database and doc list all exist.
     * This must run before the exists checks and file getters, which read these fields.
     */
    public void checkDataFiles(String appDataDataPath, String appObbPath, boolean dataStoredInObbFiles) {
        APKExtension expFiles = new APKExtension(context);

        indexFile = (dataStoredInObbFiles ? appObbPath : appDataDataPath) + File.separator
                + (dataStoredInObbFiles ? expFiles.getMainExpansionFileName() : "index.db");
        dbFile = (dataStoredInObbFiles ? appObbPath : appDataDataPath) + File.separator
                + (dataStoredInObbFiles ? expFiles.getPatchExpansionFileName() : "wikipedia.db");
        doclistFile = appDataDataPath + File.separator + "doc.lst";
        dataPackFile = appDataDataPath + File.separator + "data.pac";
        setDataDownloaded(expFiles.expansionFilesDelivered(appObbPath));
        setDataReady(indexExists() && databaseExists() && doclistExists());
    }

    /**
     * Only missing pieces (or a search service whose thread has ended) are created, so repeated
     * calls are harmless.
     */
    @Override
    public void initializeServices() {
        String appDataDataPath = settings.getAppDataDataPath();
        // A terminated thread cannot be restarted, so a new LocalSearchService replaces it.
        if (searchService == null || searchService.getState() == Thread.State.TERMINATED) {
            int offset = context.getResources().getInteger(R.integer.search4m_index_offset);
            searchService = new LocalSearchService(this, port, offset);
        }

        if (wikiDBSource == null) {
            APKExtension expFiles = new APKExtension(context);
            boolean dataStoredInObbFiles = context.getResources().getBoolean(R.bool.is_data_obb_stored);
            if (dataStoredInObbFiles)
                wikiDBSource = new WikiDataSource(new WikiSQLiteHelperAndroid(context, settings.getAppObbPath(), expFiles.getPatchExpansionFileName()));
            else
                wikiDBSource = new WikiDataSource(new WikiSQLiteHelperAndroid(context, appDataDataPath));
            wikiDBSource.setOpenMode(3);
            // The offline data source is created together with the database source, so after the
            // first call both exist; getDataSource hands it out when working offline.
            offlineDataSource = new WikiOfflineDataSource(this);
        }
    }

    public static void initializeInstance(Context context) {
        WikieTalkieApp.initializeInstance(context, WikieTalkieOffline.class);
    }


    public void shutdownRenvavo() {
        // Only a started, still running service with an existing client is stopped: it is sent
        // ".quit", its thread interrupted, and the client closed and destroyed.
        if (searchService != null && searchService.isServiceStarted() && searchService.isAlive()) {
            if (client != null) {
                client.sendCommand(".quit");
                searchService.interrupt();
                this.client.close();
                this.client.destroy();
            }
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // Disconnections are not passed to the superclass, so losing the network does not
        // interrupt offline use.
        if (isConnected)
            super.onNetworkStateChanged(isConnected);
    }

    @Override
    public void onResume() {
        // Both calls do nothing when data is not ready or the database source is missing.
        startSearchService();
        connectDataSource();
        super.onResume();
    }

    @Override
    public void onPause() {
        disconnectDataSource();
        super.onPause();
    }

    @Override
    public void connectDataSource() {
        if (wikiDBSource != null) {
            wikiDBSource.open();
        }
    }

    @Override
    public void disconnectDataSource() {
        if (wikiDBSource != null) {
            wikiDBSource.close();
        }
    }

    @Override
    public void onFullArticleReady(WikiPage page) {
        displayFullArticle(page);
    }

    @Override
    public boolean needsFullpage() {
        // The full page is only fetched when auto-loading is switched on and internet is
        // available.
        return (settings.isAutoLoadFullPageOn() && getNetworkMonitor().hasInternet());
    }

    @Override
    public void onPostAbstractLoaded(WikiPage page) {
        // The superclass handler runs only if the page already holds full text or internet is
        // available to fetch more.
        if (page.hasFullText() || getNetworkMonitor().hasInternet()) {
            super.onPostAbstractLoaded(page);
        }
    }

    private ArrayList<WikiDataSource.DatabaseRange> extRangeList;
    private WikiDataSource wikiDBSource;
    private LocalSearchService searchService;
    private int port = 8088;
    private DataSource offlineDataSource;

    private String doclistFile;
    private String indexFile;
    private String dbFile;
    private String dataPackFile;

    /**
     * Counts starts of the search service across startSearchService runs; reset in init().
     */
    private int searchServiceCount;

    private boolean hasMathImageInMainDB;
    private boolean hasMathImageExt;
    private String mathImageExtName;

    @Override
    public String getDoclistFile() {
        return doclistFile;
    }

    @Override
    public String getIndexFile() {
        return indexFile;
    }

    @Override
    public String getDatabaseFile() {
        return dbFile;
    }

    @Override
    public String getDataPackFile() {
        return dataPackFile;
    }


    @Override
    public boolean doclistExists() {
        // A zero file_size_doclist resource makes this true without looking at the file.
        return context.getResources().getInteger(R.integer.file_size_doclist) == 0 || new File(doclistFile).exists();
    }

    @Override
    public boolean indexExists() {
        return new File(indexFile).exists();
    }

    @Override
    public boolean databaseExists() {
        return new File(dbFile).exists();
    }

    @Override
    public void setWikiDataSource(WikiDataSource dataSource) {
        this.wikiDBSource = dataSource;
    }

    @Override
    public WikiDataSource getWikiDataSource() {
        return this.wikiDBSource;
    }

    /**
     * The superclass (online) search is used when online mode is preferred and internet is
     * available, or when the domain differs from the default domain ignoring case. Otherwise the
     * query is lowercased with the target language's locale and sent to the local service:
     * searchMethod 1 lists titles, 2 runs a full search, any other value gives an empty list. A
     * connection failure in method 2 is logged and the result is null.
     */
    @Override
    public List<WikiSearch> openSearch(String queryString, String domain, boolean isPrecise) {
        List<WikiSearch> searchList = null;
        if ((settings.isOnlineModePrefered() && getNetworkMonitor().hasInternet()) || !domain.equalsIgnoreCase(settings.getDefaultDomain()))
            searchList = super.openSearch(queryString, domain, isPrecise);
        else {
            queryString = queryString.toLowerCase(settings.getLocaleByTargetLanguage());
            switch (searchMethod) {
                case 1:
                    searchList = getRemoteClient().listTitle(queryString, isPrecise);
                    break;
                case 2:
                    try {
                        searchList = getRemoteClient().search(queryString);
                    } catch (ConnectException ce) {
                        Log.e("WikieTalkieApp", "Cannot connect to local search service.", ce);
                    }
                    break;
                default:
                    searchList = new ArrayList<>();
            }
        }

        return searchList;
    }

    @Override
    public boolean beforeSearchCheck(Request request) {
        // Requests with an empty language code or the default domain skip the superclass check and
        // are allowed.
        if (request.getPage().getLangCode().length() > 0 && !settings.getDefaultDomain().equalsIgnoreCase(request.getPage().getLangCode()))
            return super.beforeSearchCheck(request);
        else
            return true;
    }


    @Override
    public ArrayList<WikiDataSource.DatabaseRange> getExtRangeList() {
        return extRangeList;
    }

    /**
     * Math images are served from a file cache filled on demand. For example, url
     * "/media/math/a/123.png" with prefixLength 6 caches to math cache path + "/math/a/123.png",
     * keyed by "123". Column 0 of the first row is the image. Any failure is only logged.
     */
    @Override
    public void processMathUrl(String url, int prefixLength) {
        String mathImageFileName = null;
        if (hasMathImageExt || hasMathImageInMainDB) {
            try {
                // The file name is the text after the last separator, e.g. "123.png".
                mathImageFileName = url.substring(url.lastIndexOf(File.separatorChar) + 1);
                File f = new File(settings.getAppMathCachePath() + url.substring(prefixLength));
                File parent = f.getParentFile();
                if (parent != null)
                    parent.mkdirs();
                if (!f.exists()) {
                    Cursor c = null;
                    // The id is the name up to its first dot; a name without a dot throws, which
                    // the catch below logs.
                    String fromId = mathImageFileName.substring(0, mathImageFileName.indexOf('.'));
                    // When both sources exist, the extension's content provider is used rather
                    // than the main database.
                    if (hasMathImageExt) {
                        String mathImageUri = WikiContentProvider.getMathImageUrl(WikiContentProvider.getAuthorityName(mathImageExtName), fromId);
                        Uri uri = Uri.parse(mathImageUri);
                        c = context.getContentResolver().query(uri, null, null, null, null);
                    } else
                        c = wikiDBSource.getMathEquationCursor(fromId);
                    if (c != null && c.moveToFirst()) {
                        byte[] data = c.getBlob(0);
                        c.moveToNext();
                        c.close();

                        // The blob is written to the cache file, so later requests for the same
                        // url find it and skip the query.
                        FileUtils.copyFile(data, f);
                    } else if (c != null)
                        c.close();
                }
            } catch (Exception ex) {
                Log.e("WikieTalkieApp", "can't access " + extPackageName + "." + mathImageExtName + " for " + mathImageFileName);
            }
        }
    }

    /**
     * A restart leaves the search service and native engine running. A quit stops the search
     * service first, lets the superclass quit, and exits the native engine last.
     */
    @Override
    public void quitOrRestart(boolean restart) {
        if (restart)
            super.quitOrRestart(restart);
        else {
            shutdownRenvavo();
            super.quitOrRestart(false);
            renvavo_apis.exit_renvavo();
        }
    }

    @Override
    public boolean hasThisArticle(long id) {
        // Ids up to the main article count are taken to be in the main database. Otherwise the
        // answer is the availability of the first extension range containing the id; an id in no
        // range, or with no extension list, gives false.
        boolean abLoadMainPage = hasThisArticleInMainDB(id);
        if (!abLoadMainPage && getExtRangeList() != null) {
            for (WikiDataSource.DatabaseRange dbr : getExtRangeList()) {
                if (id >= dbr.getFrom() && id <= dbr.getTo()) {
                    abLoadMainPage = dbr.isAvailable();
                    break;
                }
            }
        }
        return abLoadMainPage;
    }

    /**
     * Any id at or below the main article count counts as in the main database; with a count of
     * 5000, id 5000 gives true and 5001 false.
     */
    private boolean hasThisArticleInMainDB(long id) {
        return id <= wikiDBSource.getArticleCount();
    }

    @Override
    public String getSearchResultSnippet(WikiSearch wikiSearch, String queryString) {
        long id = wikiSearch.getId();
        String snippetHtml = "";

        WikiArticle wa = getArticleFromDataSource(id);
        // Only non-redirect articles with status 0 or below get a snippet, so placeholders with
        // 600 or 700 statuses give an empty string.
        if (wa != null && !wa.isRedirect() && wa.getStatus() <= 0) {
            String content = "";
            // With dataType 1 the abstract is used; otherwise the article text when present,
            // falling back to the abstract.
            if (WikiDataSource.dataType != 1 && wa.getArticle() != null)
                content = wa.articleToString();
            else if (wa.getAbstract() != null)
                content = wa.abstractToString();

            String snippet = WikiPageOfflineProcessor.getAbstractAsSnippet(queryString, content);
            wikiSearch.setSnippet(snippet);
            wikiSearch.buildSnippetHtml(queryString);
            snippetHtml = wikiSearch.getSnippetHtml();
        }

        return snippetHtml;
    }

    /**
     * Status 600 + range id means the article was read from the main database but its range
     * belongs to an extension that is not installed; its type is set to 3. Status 700 + range id
     * means a placeholder with no content. For example, range id 2 gives 602 or 702. An id beyond
     * the main database and every range gives null.
     */
    @Override
    public WikiArticle getArticleFromDataSource(long id) {
        WikiArticle wikiArticle = null;
        // With no extension list, ids in the main database are read directly; other ids reach the
        // else branch, find no range, and give null.
        if (getExtRangeList() == null && hasThisArticleInMainDB(id))
            wikiArticle = wikiDBSource.getWikiArticle(id);
        else {
            WikiDataSource.DatabaseRange dbr = getArticleRangeById(id);
            if (dbr != null && dbr.isAvailable())
                wikiArticle = getArticleFromExt(id, dbr);
            else {
                if (hasThisArticleInMainDB(id)) {
                    // Range id 0 is treated as the main database's own part, so its articles are
                    // returned unmarked.
                    if (dbr != null && dbr.getId() != 0) {
                        wikiArticle = wikiDBSource.getWikiArticle(id);
                        wikiArticle.setType(3);
                        wikiArticle.setStatus(dbr.getId() + 600);
                    } else
                        wikiArticle = wikiDBSource.getWikiArticle(id);
                } else if (dbr != null) {
                    wikiArticle = new WikiArticle();
                    wikiArticle.setStatus(dbr.getId() + 700);
                }
            }
        }

        return wikiArticle;
    }

    /**
     * The extension's content provider is queried for the id and its first row converted to an
     * article. No rows, or a failing query (which is logged), gives null; the cursor is closed by
     * try-with-resources.
     */
    @Override
    public WikiArticle getArticleFromExt(long id, String dbName) {
        WikiArticle wa = null;
        String aName = WikiContentProvider.getAuthorityName(dbName);
        String uriString = WikiContentProvider.getArticleUrl(aName, id);
        Uri uri = Uri.parse(uriString);
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                wa = WikiSQLiteHelperAndroid.cursorToArticle(c);
                c.moveToNext();
            }
        } catch (Exception ex) {
            Log.e("WikieTalkieApp", "can't access " + dbName);
        }
        return wa;
    }

    /**
     * Returns the first range whose inclusive bounds contain the id, or null if none does or
     * there is no extension list.
     */
    public WikiDataSource.DatabaseRange getArticleRangeById(long id) {
        WikiDataSource.DatabaseRange dbr = null;
        if (getExtRangeList() != null) {
            for (WikiDataSource.DatabaseRange d : getExtRangeList()) {
                if (id >= d.getFrom() && id <= d.getTo()) {
                    dbr = d;
                    break;
                }
            }
        }
        return dbr;
    }

    @Override
    public WikiArticle getArticleFromExt(long id) {
        WikiDataSource.DatabaseRange dbr = getArticleRangeById(id);
        return getArticleFromExt(id, dbr);
    }

    /**
     * When the range is unavailable, a placeholder article with status 700 + range id is returned;
     * with no range, null.
     */
    public WikiArticle getArticleFromExt(long id, WikiDataSource.DatabaseRange dbr) {
        WikiArticle wa = null;
        if (dbr != null && dbr.isAvailable()) {
            wa = getArticleFromExt(id, dbr.getDbName());
        } else if (dbr != null) {
            wa = new WikiArticle();
            wa.setStatus(dbr.getId() + 700);
        }
        return wa;
    }

    @Override
    public boolean checkIfRedirectFromExt(String dbName, long id) {
        String aName = WikiContentProvider.getAuthorityName(dbName);
        String uriString = WikiContentProvider.getIfRedirectUrl(aName, id);
        boolean ret = false;
        Uri uri = Uri.parse(uriString);
        try {
            Cursor c = context.getContentResolver().query(uri, null, null, null, null);
            if (c != null) {
                ret = c.getCount() > 0;
                c.close();
            }
        } catch (Exception ex) {
            Log.e("WikieTalkieApp", "can't access " + dbName);
        }
        return ret;
    }

    @Override
    public String getDBNameById(long id) {
        String dbName = "main";
        if (getExtRangeList() != null) {
            for (WikiDataSource.DatabaseRange r : getExtRangeList()) {
                if (id >= r.getFrom() && id <= r.getTo()) {
                    dbName = r.getDbName();
                    break;
                }
            }
        } else
            dbName = "main";
        return dbName;
    }

    @Override
    public boolean hasMathImageStored() {
        return hasMathImageExt || hasMathImageInMainDB;
    }

    @Override
    public synchronized DataSource getDataSource() {
        // Online data is used only when online mode is preferred and internet is available; in
        // every other case the local data source is returned.
        return (settings.isOnlineModePrefered() && getNetworkMonitor().hasInternet()) ? super.getDataSource() :
                offlineDataSource;
    }

    @Override
    public boolean checkRedirectArticle(long id) {
        String dbName = getDBNameById(id);
        if (!dbName.equals("main")) {
            return checkIfRedirectFromExt(dbName, id);
        } else {
            // Main-database ids are checked in the local database under the name "main".
            return this.wikiDBSource.checkRedirectArticle(dbName, id);
        }
    }

    @Override
    public boolean isOfflineApp() {
        return true;
    }

    @Override
    public void search(Request request) {
        // The toast warns that online mode is unavailable, but the search still runs and
        // openSearch falls back to local data.
        if (settings.isOnlineModePrefered() && !getNetworkMonitor().hasInternet()) {
            complainsWithToast(5);
        }
        super.search(request);
    }

}
