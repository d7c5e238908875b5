/*
 * Serves wiki pages from the local offline database for the settings' default domain. Other
 * domains go to the inherited WikiPageDataSource behaviour, and so do local misses when the device
 * is online. Titles are looked up through the remote client's search results, whose ids the
 * controller resolves to stored articles. Redirects are followed by searching again for the target
 * title. redirectsFollowed is shared across the recursive title lookups of one instance, and lock
 * and unlock guard the database while random pages are drawn.
 */
package au.com.dalvetra.wiki.offline;

import android.util.Log;

import au.com.dalvetra.wiki.db.WikiDataSource;
import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiArticle;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wiki.wiki.WikiParser;
import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.RemoteClient;
import au.com.dalvetra.wt.web.WikiPageDataSource;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Real database access instance
 */
public class WikiOfflineDataSource extends WikiPageDataSource {
    private static final String LOG_TAG = "WikiOfflineDataSource";

    private WikieTalkieOfflineController controller;
    private WikiDataSource dbSource;
    private RemoteClient client;
    /** Titles whose redirect is being followed, so that a cycle of redirects ends. */
    private final Set<String> redirectsFollowed = new HashSet<>();
    
    public WikiOfflineDataSource(WikieTalkieOfflineController controller) {
        this.controller = controller;
        this.client = controller.getRemoteClient();
        this.dbSource = controller.getWikiDataSource();
    }

    @Override
    public String getRandomArticleTitle(String targetDomain) {
        if (targetDomain.equalsIgnoreCase(controller.getSettings().getDefaultDomain())) {
            return dbSource.getRandomArticleTitle();
        } else {
            return super.getRandomArticleTitle(targetDomain);
        }
    }

    /**
     * getRandomPageListPlanB connects the data source first when this is false.
     */
    public boolean isAvailable(){
        return dbSource != null && dbSource.isReady();
    }

    public void lock() {
        dbSource.lock();
    }

    public void unlock() {
        dbSource.unlock();
    }

    /**
     * Returns the article behind searchTitle, or null. Each hit with a positive id is loaded and
     * renamed to the hit's title, and a non-redirect whose title equals the raw query is returned
     * at once. At the last hit, a redirect yields the last non-redirect seen, or the followed
     * redirect when there is none. Otherwise the result is the article loaded for the last hit
     * with a positive id, which can be null. For example, hits [A, B], where A is plain and B is a
     * redirect and neither equals the query, return A.
     */
    public WikiArticle retrieveArticleByTitle(Request request, String searchTitle, boolean hasToBeExact) {
        WikiArticle targetArticle = null;
        
        ArrayList<WikiSearch> wsList = client.getDocument(searchTitle, hasToBeExact);
        WikiArticle lastFound = null;

        if (wsList != null) {
            WikiArticle article = null;
            WikiSearch ws;
            
            for (int i=0; i<wsList.size(); i++) {
                ws = wsList.get(i);
                
                long articleId = ws.getId();        // the original id
                if(articleId > 0) {
                    article = controller.getArticleFromDataSource(articleId);
                    
                    if (article != null) {
                        article.setTitle(ws.getTitle());
                        
                        if (!article.isRedirect()) {
                            lastFound = article;
                            
                            if (ws.getTitle().equals(request.getRawQuery())) {
                                // exact match
                                article.setTitle(ws.getTitle());
                                return article;
                            }
                        }

                        // handle redirection
                        if (wsList.size() == 1 || i == wsList.size()-1) {
                            if (article.isRedirect()) {
                                // using the lastFound
                                if (lastFound == null) {
                                    // A redirect article's text is its target title, lowercased in
                                    // the target language's locale to form the next search.
                                    String newSearchTitle = article.articleToString().toLowerCase(controller.getSettings().getLocaleByTargetLanguage());
                                    
                                    // A redirect to the title just searched, or back into the
                                    // redirects being followed, is not followed, and
                                    // targetArticle then stays null.
                                    if (!searchTitle.equalsIgnoreCase(newSearchTitle) && redirectsFollowed.add(searchTitle)) {
                                        // Clearing first means the nested call, including its
                                        // top-result fallback, cannot read this search's leftover
                                        // results.
                                        client.clearResults();
                                        
                                        // The target is tried as an exact title first. Only that
                                        // hit is marked as reached by redirect, and a loose
                                        // fallback match is returned unmarked.
                                        article = retrieveArticleByTitle(request, newSearchTitle, true);
                                        if (article != null) {
                                            article.setFromRedirect(true);
                                            article.setRedirectFrom(searchTitle);
                                        } else {
                                            article = retrieveArticleByTitle(request, newSearchTitle, false);
                                        }
                                        // Removing the title afterwards limits the cycle guard to
                                        // the current chain, so a later lookup can follow the same
                                        // title again.
                                        redirectsFollowed.remove(searchTitle);
                                        
                                        targetArticle = article;
                                    }
                                   
                                } else {
                                    targetArticle = lastFound;
                                }
                                
                                return targetArticle;
                            }
                        }
                    }
                } 
            }

            // the last article retrieved from the data source
            targetArticle = article;
        } else {
            // With no hit list, a loose lookup takes the client's top result when one exists, and
            // a non-positive id gives null.
            if (!hasToBeExact) {
                WikiSearch ws = client.getTopItemFromResultList();
                if (ws != null) {
                    targetArticle = ws.getId() > 0 ? controller.getArticleFromDataSource(ws.getId()) : null;
                    return targetArticle;
                }
            } 
            
            // A non-zero client error becomes an otherwise empty article whose status is that
            // code, and retrievePage copies it into the response code.
            if (client.getErrorCode() != 0) {
                targetArticle = new WikiArticle();
                targetArticle.setStatus(client.getErrorCode());
            }
        }
        
        return targetArticle;
    }

    @Override
    public void retrievePage(Request request, WikiPage page, String domain, String targetDomain, String areaCode) {
        // Requests whose from-type is 9 always go to the superclass, even for the default domain.
        if (controller.getSettings().getDefaultDomain().equalsIgnoreCase(targetDomain)
                && request.getFromType() != 9
                ){
            WikiArticle article = null;
            String query = request.getQuery();
            
            // Process ids
            if (query == null || query.length()==0) {
                article = getRandomWikiArticle();
                 
            } else if (query.startsWith("id:")) {
                // An id: prefix loads by numeric id, so id:42 loads article 42. A bad number
                // leaves article null and falls through to the not-found branch.
                try {
                    long id = Long.valueOf(query.substring("id:".length()));
                    article = controller.getArticleFromDataSource(id);
                } catch (Exception e) {
                    // ignore it
                }
                
            } else {
                // The raw query is tried as an exact title first, and the processed query is then
                // tried loosely.
                article = retrieveArticleByTitle(request, request.getRawQuery(), true);
                if (article == null) {
                    article = retrieveArticleByTitle(request, query, false);
                }
            }

            if (article != null){
                page.getRequest().setResponseCode(article.getStatus());

                // An article that is not usable only sets the response code.
                if (article.usable()) {

                    article.setMode(controller.getContext().getResources().getInteger(R.integer.database_article_mode));

                    String text;
                    if (WikiDataSource.version == Constants.database_version_1) {
                        text = article.abstractToString();
                    } else  {
                        // full text
                        text = article.articleToString();
                    }
                    
                    // For a redirect, text is the target title. The page keeps its old title as
                    // redirectFrom, the request is re-aimed at the lowercased target, and the
                    // whole lookup runs again.
                    if (article.isRedirect()) {
                        page.setRedirectFrom(page.getTitle());
                        
                        page.setTitle(text);
                        request.setQuery(text.toLowerCase(controller.getSettings().getLocaleByTargetLanguage()));
                        client.clearResults();
                        
                        this.retrievePage(request, page, domain, targetDomain, areaCode);
                    } else {
                        articleToPage(article, page, text, true);
                    }
                }
            } else {
                // no article found
                if (controller.getNetworkMonitor().hasInternet()) {
                    super.retrievePage(request, page, domain, targetDomain, areaCode);
                } 
                
                if (page.countParsedSections() == 0) {
                    page.getRequest().setResponseCode(404);
                    
                    if (request.getQuery() != null && controller.getNetworkMonitor().hasInternet()) {
                        searchPage(request, page, domain);
                    }
                }
            }
        } else {
            super.retrievePage(request, page, domain, targetDomain, areaCode);
        }
    }
    
    private void articleToPage(WikiArticle article, WikiPage page, String text, boolean needsParsing) {
        try {
            // The article's own type is used unless it is -1, in which case the database-wide
            // dataType applies.
            WikiArticle.articleToPage(article, page, text, 2, article.getType() != -1? article.getType() : WikiDataSource.dataType, WikiDataSource.dataType == 2);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "error in parsing the full article text.\n" + (e.getLocalizedMessage()==null? "" : e.getLocalizedMessage()));
        }
    }
    
    @Override
    public List<WikiSearch> searchPage(Request request, WikiPage page, String domain, int searchType, int offset, int limit) {
        String query = request.getQuery();

        // A redirect hit is dropped only when its title differs from the query ignoring case and
        // the controller holds its article. For query paris, a redirect titled Paris stays and one
        // titled Paris, France is removed. A ConnectException from the search returns an empty
        // list.
        List<WikiSearch> list = Collections.synchronizedList(new ArrayList<WikiSearch>());
        
        try {
            list.addAll(client.search(query));
            
            // drop redirect articles, except the one matching the query
            Iterator<WikiSearch> iter = list.iterator();
            WikiSearch ws;
            while (iter.hasNext()) {
                ws = iter.next();
                
                if (!request.getQuery().equalsIgnoreCase(ws.getTitle()) && controller.hasThisArticle(ws.getId())) {
                    if (controller.checkRedirectArticle(ws.getId())) {
                        iter.remove();
                    }
                }
            }
            
        } catch (ConnectException e) {
            // no internet - blocked
        }

        return list;
    }

    public WikiArticle getRandomWikiArticle() {
        WikiArticle article = null;
        
        try {
            // A null from the database makes the isRedirect call throw, and the catch then returns
            // null. A null title lookup keeps the article's existing title.
            article = dbSource.getRandomArticle();

            String title;
            if (article.isRedirect()) {
                // the text of a redirect article is its target title
                title = article.articleToString();

            } else {
                title = dbSource.getWikiArticleTitleById(article.getId());
            }

            if (title != null) {
                article.setTitle(title);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "error in getting randome article.");
        }
        
        return article;
    }

    @Override
    public WikiPage getRandomPage(Controller controller, String targetDomain) {
        // The controller parameter shadows the field and only builds the request. The page stays
        // empty when no random article with content is found.
        Request request = controller.buildEmptyRequest(targetDomain);
        WikiPage page = request.getPage();
        
        WikiArticle article = getRandomWikiArticle();

        if (article != null && article.getArticle() != null) {
            articleToPage(article, page, article.articleToString(), true);
        }

        return page;
    }

    @Override
    protected List<WikiPage> getRandomPageListPlanB(String domain) {
         List<WikiPage> list = new ArrayList<WikiPage>();
         
         boolean disconnectedOriginaly = false;

        // The data source is connected only for this call and is disconnected at the end if it was
        // not connected on entry.
        if (!this.isAvailable()) {
             disconnectedOriginaly = true;
             controller.connectDataSource();
         }
         
         if (isAvailable()){
             lock();

             WikiPage page;
             
             int count = 0;
             while (true) {
                 page = getRandomPage(controller, domain);

                 // An untitled random page contributes the anchors in its text, read against the
                 // root path pattern, as pages of their own.
                 if (page.getTitle() == null) {
                     String rootPath = controller.getContext().getResources().getString(R.string.wiki_root_path_pattern);
                     ArrayList<String> anchors = WikiParser.extractAnchors(rootPath, page.getText());
                     list.addAll(WikiPage.namesToList(anchors, domain));

                 } else {
                     list.add(page);
                 }
                 
                 // The check comes before the increment, so at most 23 draws happen. The list can
                 // pass 11 entries because one untitled page may add several anchors.
                 if (count > 21 || list.size() >= 11) {
                     break;
                 }
                 ++count;
             }
             
             unlock();
         }
         
         if (disconnectedOriginaly) {
             controller.disconnectDataSource();
         }
         
         return list;
    }
}
