/*
 * Robolectric tests of offline search. They cover the search page, the app's openSearch under each
 * search method, the snippet maker, and a LocalSearchService that reads an index stored at an
 * offset inside its file. Launches run with no active network over a freshly built sample
 * expansion file, and the engine is stopped through renvavo_apis after every test.
 */
package au.com.dalvetra.wiki.offline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.R;
import au.com.dalvetra.wt.WikieTalkieApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavo.swig.renvavo_apis;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void stopEngine() {
        renvavo_apis.exit_renvavo();
    }

    static WikieTalkieOfflineActivity launchOffline(WikieTalkieOffline app) throws Exception {
        // Clearing the active network makes the launch run as on a device with no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SampleData.buildMainExpansion(AppStart.expansionFile());
        return AppStart.launch(null).get();
    }

    @Test
    public void searchPageListsBothArticlesBestFirstWithMarkedSnippetsAndQuitStopsTheService() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        WikieTalkieOfflineActivity main = launchOffline(app);
        ListView results = (ListView) main.findViewById(R.id.results);
        ((EditText) main.findViewById(R.id.query)).setText("trees");
        main.findViewById(R.id.search_button).performClick();
        // The type check matters because the list already holds items before any search, so a
        // count of two alone could pass too early.
        AppStart.idleUntil(() -> results.getCount() == 2 && results.getItemAtPosition(0) instanceof WikiSearch, 10000);

        WikiSearch best = (WikiSearch) results.getItemAtPosition(0), next = (WikiSearch) results.getItemAtPosition(1);
        // WikiSearch prints as its title, so this one assertion checks both hits and their order.
        assertEquals("Orchard Apple", best + " " + next);
        assertTrue(best.getSnippetHtml(), best.getSnippetHtml().startsWith("An orchard is land planted with fruit <b>trees</b>."));
        assertTrue(next.getSnippetHtml().contains("Apple <b>trees</b>"));

        LocalSearchService service = app.getLocalSearchService();
        assertTrue(service.isAlive());
        // After quitting, the service thread must end within the five-second join.
        app.quitOrRestart(false);
        service.join(5000);
        assertFalse(service.isAlive());
    }

    @Test
    public void openSearchListsTitlesOrRankedHitsByMethodAndNullUntilResumeWhenTheServiceIsDown() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        launchOffline(app);
        // Method 1 lists titles that start with the query in any case, so "App" gives Apple and
        // Apples. With precise set, it asks for the exact title, so "apple" gives only Apple.
        assertEquals("[Apple, Apples]", search(app, 1, "App", false));
        assertEquals("[Apple]", search(app, 1, "apple", true));
        // Method 2 gives ranked hits, Apple then Pear, and an empty list when nothing matches.
        // Method 3 finds nothing even for Apple.
        assertEquals("[Apple, Pear]", search(app, 2, "Apple", false));
        assertEquals("[]", search(app, 2, "quasar", false));
        assertEquals("[]", search(app, 3, "Apple", false));

        renvavo_apis.exit_renvavo();
        // With the engine gone, openSearch returns null until the service thread has ended and
        // onResume brings it back.
        assertEquals("null", search(app, 2, "apple", false));
        app.getLocalSearchService().join(5000);
        app.onResume();
        AppStart.idleUntil(() -> app.openSearch("apple", "en", false) != null, 10000);
    }

    @Test
    public void aSnippetStartsWhereTheQueryTermsStandTogether() {
        String text = "Our apple pie won a prize. The long wall of the old farm runs beside the river for a mile. An apple fell.";
        // Both sentences hold apple, but only the first has apple and pie side by side, so the
        // snippet is that sentence up to its full stop.
        assertEquals("Our apple pie won a prize.", WikiPageOfflineProcessor.getSnippet("apple pie", text));
    }

    static String search(WikieTalkieOffline app, int method, String query, boolean precise) throws Exception {
        java.lang.reflect.Field f = WikieTalkieApp.class.getDeclaredField("searchMethod");
        f.setAccessible(true);
        f.setInt(app, method);
        // String.valueOf turns a null result into "null" and a list into its bracketed form.
        return String.valueOf(app.openSearch(query, "en", precise));
    }

    @Test
    public void theServiceReadsTheIndexFromItsOffsetIntoTheFile() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        File dir = Files.createTempDirectory("data").toFile();
        SampleData.buildDataFiles(dir);
        File index = new File(dir, "index.db");
        byte[] data = Files.readAllBytes(index.toPath());
        // Seven zero bytes go ahead of the index, matching the offset 7 given to
        // LocalSearchService below.
        byte[] packed = new byte[data.length + 7];
        System.arraycopy(data, 0, packed, 7, data.length);
        Files.write(index.toPath(), packed);
        app.checkDataFiles(dir.getPath(), dir.getPath(), false);
        int port;
        // Binding port 0 borrows a free port number, which is released before the service takes
        // it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }

        new LocalSearchService(app, port, 7).start();
        RenvavoRemoteClient client = new RenvavoRemoteClient(app, port);
        // Connecting is retried because the service runs as a thread that may not be listening
        // yet.
        AppStart.idleUntil(client::initializeSocket, 10000);
        List<WikiSearch> hits = client.search("volcanoes");
        assertEquals("[Volcano]", hits.toString());
    }
}
