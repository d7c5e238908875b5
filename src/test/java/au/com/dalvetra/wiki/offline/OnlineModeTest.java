/*
 * Robolectric tests of when the app reads from the web rather than the local data. They cover
 * online mode, a non-default target language, filling local misses or parts, and falling back when
 * the network is gone. Each test calls start first, which builds the expansion, starts the web
 * server that stop() later stops, writes the preferences and waits for the random list. stop()
 * would throw if start had not run.
 */
package au.com.dalvetra.wiki.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.R;
import au.com.dalvetra.wt.WikieTalkieSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavo.swig.renvavo_apis;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineModeTest {

    private WebStandIn web;
    private WikieTalkieOfflineActivity main;

    @After
    public void stop() {
        renvavo_apis.exit_renvavo();
        web.stop();
    }

    private ListView start(WikieTalkieOffline app, boolean online, String target) throws Exception {
        SampleData.buildMainExpansion(AppStart.expansionFile());
        web = AppStart.webStandIn(null);
        // commit writes synchronously, so the activity launched next reads these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(WikieTalkieSettings.KEY_ONLINE_MODE, online)
                .putString(WikieTalkieSettings.KEY_TARGET_DOMAIN, target).commit();
        main = AppStart.launch(null).get();
        ListView results = (ListView) main.findViewById(R.id.results);
        AppStart.idleUntil(() -> results.getCount() > 0, 10000);
        return results;
    }

    /**
     * Waits until row 0 is a WikiSearch, meaning the hits have replaced the random WikiPage rows,
     * and returns the row it clicks.
     */
    private Object searchAndOpenFirst(ListView results, String query) throws Exception {
        ((EditText) main.findViewById(R.id.query)).setText(query);
        main.findViewById(R.id.search_button).performClick();
        AppStart.idleUntil(() -> results.getItemAtPosition(0) instanceof WikiSearch, 10000);
        Object first = results.getItemAtPosition(0);
        results.performItemClick(null, 0, 0);
        return first;
    }

    private String shown() {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) main.findViewById(R.id.article_view)).getLastLoadDataWithBaseURL();
        // Gives an empty string until the WebView receives HTML, so contains() can be polled
        // before anything loads.
        return data == null ? "" : data.data;
    }

    private void showsSoon(String text) throws Exception {
        AppStart.idleUntil(() -> shown().contains(text), 10000);
    }

    private void disconnect(WikieTalkieOffline app) {
        // Clears the active network so the connectivity service reports none.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void onlineModeSearchesAndReadsTheWeb() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        ListView results = start(app, true, "en");

        WikiSearch hit = (WikiSearch) searchAndOpenFirst(results, "apple");

        // Online mode gives a single hit with id 101, and the article carries "(web edition)".
        assertEquals(1, results.getCount());
        assertEquals(101, hit.getId());
        showsSoon("(web edition)");
        assertEquals(1, main.getPager().getCurrentItem());
        // Volcano, which ArticleTest reads locally, gets the not-found note with 404 here while
        // online mode is on.
        app.search(new Request("Volcano", "en"));
        showsSoon("No article found (404)");
    }

    @Test
    public void anotherLanguageGoesToTheWebWhileTheDefaultStaysLocal() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        ListView results = start(app, false, "fr");

        // Target fr sends the search to the web even with online mode off.
        assertEquals("Pomme", searchAndOpenFirst(results, "pomme").toString());
        showsSoon("fruit du pommier");
        // The default language still searches locally: two hits, the first with id 1 rather than
        // the 101 of the online search.
        List<WikiSearch> local = app.openSearch("apple", "en", false);
        assertEquals(2, local.size());
        assertEquals(1, local.get(0).getId());
    }

    @Test
    public void aLocalMissOrPartIsFilledFromTheWebOnlyWhenOnline() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        ListView results = start(app, false, "en");
        // Comet must not appear in the local random list.
        for (int i = 0; i < results.getCount(); i++)
            assertFalse("local random list", results.getItemAtPosition(i).toString().equals("Comet"));

        // A title missing locally is read from the web while connected.
        app.search(new Request("Comet", "en"));
        showsSoon("icy body");
        // With auto-load of the full page on, id 1000, which has local data, is completed from the
        // web.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(WikieTalkieSettings.KEY_AUTO_LOAD_FULL_PAGE, true).commit();
        app.search(new Request("id:1000", "en"));
        showsSoon("forest giraffe");

        disconnect(app);
        Request offline = new Request("Comet", "en");
        app.search(offline);
        // Once disconnected, the same title ends as 404 with no parsed sections.
        AppStart.idleUntil(() -> offline.getResponseCode() == 404, 10000);
        assertEquals(0, offline.getPage().countParsedSections());
    }

    @Test
    public void withNoNetworkOnlineModeComplainsAndServesLocalData() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        start(app, true, "en");
        disconnect(app);

        app.search(new Request("Pear", "en"));

        // Online mode without a network still shows the local Pear article and toasts complaint_5.
        showsSoon("narrow top");
        assertEquals(app.getString(R.string.complaint_5), ShadowToast.getTextOfLatestToast());
    }
}
