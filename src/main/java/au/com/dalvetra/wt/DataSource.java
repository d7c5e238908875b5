/*
 * Where article content comes from. The controller asks it to fill a WikiPage for a request or a
 * search, or to pick a random page, page list or title for a language domain.
 */
package au.com.dalvetra.wt;

import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiPage;

import java.util.List;

/**
 * Where pages, search results and random pages come from.
 */
public interface DataSource {

    public void retrievePage(Request request, WikiPage page, String domain, String targetDomain, String areaCode);

    public void searchPage(Request request, WikiPage page, String domain);

    public WikiPage getRandomPage(Controller controller, String targetDomain);

    public List<WikiPage> getRandomPageList(String domain);

    public String getRandomArticleTitle(String targetDomain);
}
