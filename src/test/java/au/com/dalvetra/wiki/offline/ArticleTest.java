/*
 * Robolectric tests of article reading in the offline app. A searched title must reach the article
 * WebView and move the pager to page 1, and the search page must list random local articles.
 * retrievePage must resolve titles, prefixes, plurals, ids and redirects, while misses end as 404.
 * Each test starts from AppStart.freshApp and launches the offline activity. stop() shuts the
 * renvavo engine after every test and stops the web server only in the test that started one.
 */
package au.com.dalvetra.wiki.offline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavo.swig.renvavo_apis;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    private WebStandIn web;

    @After
    public void stop() {
        renvavo_apis.exit_renvavo();
        if (web != null)
            web.stop();
    }

    @Test
    public void aTitleSearchedShowsItsArticleOnTheArticlePage() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        WikieTalkieOfflineActivity main = SearchTest.launchOffline(app);
        WebView view = (WebView) main.findViewById(R.id.article_view);

        app.search(new Request("Pear", "en"));
        // Polls until the article WebView has received its first HTML.
        AppStart.idleUntil(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null, 10000);

        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.startsWith("<h1>Pear</h1><p>The pear is a sweet fruit"));
        // Page index 1 is the fragment's PAGE_ARTICLE.
        assertEquals(1, main.getPager().getCurrentItem());

        app.search(new Request("Orchard", "en"));
        // The second search must replace the first article and retitle the action bar.
        AppStart.idleUntil(() -> shadowOf(view).getLastLoadDataWithBaseURL().data.startsWith("<h1>Orchard"), 10000);
        assertEquals("Orchard", main.getSupportActionBar().getTitle());
    }

    @Test
    public void theSearchPageListsRandomArticlesOffline() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        ListView list = (ListView) SearchTest.launchOffline(app).findViewById(R.id.results);
        AppStart.idleUntil(() -> list.getCount() > 0, 10000);

        Set<String> titles = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++)
            titles.add(list.getItemAtPosition(i).toString());
        // Requires at least 11 rows and more than two distinct titles, so a list repeating one or
        // two titles fails.
        assertTrue(titles.toString(), list.getCount() >= 11 && titles.size() > 2);
    }

    @Test
    public void titlesIdsAndRedirectsFindTheirArticleAndAMissIs404WithoutTheWeb() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        web = AppStart.webStandIn(null);
        SearchTest.launchOffline(app);

        assertEquals("Pear", read(app, "Pear").getTitle());
        // The prefix "Orch", the plural "volcanoes" and "id:2" each resolve to an existing
        // article.
        assertEquals("Orchard", read(app, "Orch").getTitle());
        assertEquals("Volcano", read(app, "volcanoes").getTitle());
        assertEquals("Pear", read(app, "id:2").getTitle());
        WikiPage redirected = read(app, "Apples");
        // A redirect keeps its source title in getRedirectFrom, while the title and text are the
        // target's.
        assertEquals("Apple from Apples", redirected.getTitle() + " from " + redirected.getRedirectFrom());
        assertTrue(redirected.getText().startsWith("<p>The apple is"));
        assertEquals("Apple", read(app, "id:4").getTitle());

        // A malformed id and titles that do not resolve each give response code 404 with no parsed
        // sections.
        for (String miss : new String[] {"id:x2", "Comet", "Mirror"}) {
            WikiPage page = read(app, miss);
            assertEquals(404, page.getRequest().getResponseCode());
            assertEquals(0, page.countParsedSections());
        }
    }

    @Test
    public void aMathImageIsLinkedToAndWrittenInTheMathCacheAfterAStorageChange() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        // The storage path changes before launch, so the math cache path read afterwards lies
        // under the new location.
        app.getSettings().updateDataStoragePath(Files.createTempDirectory("sd").toString());
        SearchTest.launchOffline(app);
        File cached = new File(app.getSettings().getAppMathCachePath(), "e/eid.png");

        String html = read(app, "Euler's identity").getHtml();

        assertTrue(html, html.contains("<img src=\"file://" + cached.getPath() + "\""));
        assertArrayEquals(Files.readAllBytes(new File(SampleData.SAMPLE_DIR, "eid.png").toPath()), Files.readAllBytes(cached.toPath()));
    }

    /**
     * Calls the data source directly, bypassing the UI and its AsyncTasks, with "en" as both
     * domains and an empty area code.
     */
    static WikiPage read(WikieTalkieOffline app, String query) {
        Request request = new Request(query, "en");
        app.getDataSource().retrievePage(request, request.getPage(), "en", "en", "");
        return request.getPage();
    }
}
