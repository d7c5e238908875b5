/*
 * Declares what an offline controller adds to Controller. It covers locating the database,
 * doclist, index and data pack files, and connecting or disconnecting a WikiDataSource. It also
 * covers starting a LocalSearchService and fetching articles by id. Articles come either from the
 * main data source or from the ext databases, whose id ranges getExtRangeList returns and whose
 * names getDBNameById looks up.
 */
package au.com.dalvetra.wiki.offline;

import au.com.dalvetra.wiki.db.WikiDataSource;
import au.com.dalvetra.wiki.wiki.WikiArticle;
import au.com.dalvetra.wt.Controller;

import java.util.ArrayList;

public interface WikieTalkieOfflineController extends Controller {

    public boolean checkIfRedirectFromExt(String dbName, long id);

    public boolean checkRedirectArticle(long id);

    public String getDatabaseFile();

    public String getDoclistFile();

    public String getIndexFile();

    public String getDataPackFile();

    public void initializeServices();

    public void connectDataSource();

    public boolean doclistExists();

    public boolean databaseExists();

    public boolean indexExists();

    public void startSearchService();

    public void checkExtList();

    public boolean hasThisArticle(long id);

    public ArrayList<WikiDataSource.DatabaseRange> getExtRangeList();

    public WikiArticle getArticleFromExt(long id);

    public WikiArticle getArticleFromExt(long id, String dbName);

    public String getDBNameById(long id);

    public boolean hasMathImageStored();

    public WikiArticle getArticleFromDataSource(long id);

    public void disconnectDataSource();

    public void setWikiDataSource(WikiDataSource dataSource);

    public WikiDataSource getWikiDataSource();

    public LocalSearchService getLocalSearchService();
}
