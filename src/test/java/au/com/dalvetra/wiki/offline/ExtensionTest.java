/*
 * Robolectric tests of articles whose ids fall in ranges served by an installed extension. With
 * ExtensionProviderStandIn installed, such articles are read from it. Without it they give
 * placeholders until an activity started with CHECK_EXTENSION true finds the provider. An id
 * beyond every range is a miss either way. Each test starts from a fresh app, and stopEngine shuts
 * the renvavo engine afterwards.
 */
package au.com.dalvetra.wiki.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiArticle;
import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavo.swig.renvavo_apis;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {

    @After
    public void stopEngine() {
        renvavo_apis.exit_renvavo();
    }

    /**
     * The extra chooses whether the launched activity checks for an extension.
     */
    private static Intent checkExtension(boolean check) {
        return new Intent(AppStart.app(), WikieTalkieOfflineActivity.class)
                .putExtra("au.com.dalvetra.wiki.offline.extra.CHECK_EXTENSION", check);
    }

    /**
     * Records the WebView's last load before running the action, then waits until a different load
     * record appears, so the returned HTML is the action's own.
     */
    private static String shown(WikieTalkieOfflineActivity main, Runnable action) throws Exception {
        WebView view = (WebView) main.findViewById(R.id.article_view);
        Object before = shadowOf(view).getLastLoadDataWithBaseURL();
        action.run();
        AppStart.idleUntil(() -> shadowOf(view).getLastLoadDataWithBaseURL() != before, 10000);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private static String open(WikieTalkieOfflineActivity main, String query) throws Exception {
        return shown(main, () -> AppStart.app().search(new Request(query, "en")));
    }

    @Test
    public void anArticleOfTheRangeIsReadFromTheInstalledExtension() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        SampleData.buildDataFiles(new File(app.getSettings().getAppDataDataPath()));
        ExtensionProviderStandIn.install(app);
        // Data files are built directly in the data path here, while the other tests build an
        // expansion file.
        WikieTalkieOfflineActivity main = AppStart.launch(checkExtension(true)).get();

        ListView results = (ListView) main.findViewById(R.id.results);
        // The random list fills first. Its rows are WikiPage, so the WikiSearch check below tells
        // the search results apart from it.
        AppStart.idleUntil(() -> results.getCount() > 0, 10000);
        ((EditText) main.findViewById(R.id.query)).setText("zebra");
        main.findViewById(R.id.search_button).performClick();
        AppStart.idleUntil(() -> results.getCount() > 0 && results.getItemAtPosition(0) instanceof WikiSearch, 10000);
        assertTrue(((WikiSearch) results.getItemAtPosition(0)).getSnippetHtml().contains("savanna"));

        // Clicking row 0 opens the hit, and the whole article HTML is compared exactly.
        String html = shown(main, () -> results.performItemClick(null, 0, 0));
        assertEquals("<h1>Zebra</h1><p>The zebra is a striped horse of the African savanna. Zebras live in herds.</p>", html);
    }

    @Test
    public void withoutTheExtensionItsRangeGivesPlaceholdersUntilARescanFindsIt() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        SampleData.buildMainExpansion(AppStart.expansionFile());
        WikieTalkieOfflineActivity main = AppStart.launch(null).get();

        // Without the extension, the page shown for id 1500 contains "(702)".
        assertTrue(open(main, "id:1500").contains("(702)"));
        // Id 1000 still yields a WikiArticle, with status 602, type 3 and an abstract.
        WikiArticle okapi = app.getArticleFromDataSource(1000);
        assertEquals(602, okapi.getStatus());
        assertEquals(3, okapi.getType());
        assertEquals("The okapi is a forest animal of central Africa.", okapi.getAbstract());

        ExtensionProviderStandIn.install(app);
        // An activity started with CHECK_EXTENSION false leaves the earlier state, so 1500 keeps
        // status 702.
        Robolectric.buildActivity(WikieTalkieOfflineActivity.class, checkExtension(false)).setup();
        assertEquals(702, app.getArticleFromDataSource(1500).getStatus());
        // With the flag true the installed provider is found and id 1500 opens the zebra article.
        main = Robolectric.buildActivity(WikieTalkieOfflineActivity.class, checkExtension(true)).setup().get();
        assertTrue(open(main, "id:1500").startsWith("<h1>Zebra</h1><p>The zebra"));
        // Within the extension's range, 1501 is a redirect and 1500 is not.
        assertTrue(app.checkRedirectArticle(1501));
        assertFalse(app.checkRedirectArticle(1500));
    }

    @Test
    public void anIdBeyondTheMainDatabaseAndEveryRangeIsAMissWithOrWithoutExtensions() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        SampleData.buildMainExpansion(AppStart.expansionFile());
        AppStart.launch(null);
        // 2500 lies beyond the main database and every range, so both lookups miss.
        assertNull(app.getArticleFromDataSource(2500));
        assertNull(app.getArticleFromExt(2500));

        // Re-initialises the app with resources in which ext_required is false and every other
        // boolean is unchanged.
        app.init(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                Resources r = super.getResources();
                return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id != R.bool.ext_required && super.getBoolean(id);
                    }
                };
            }
        });
        // With no extension required there is no range list, and 2500 is still a miss.
        assertNull(app.getExtRangeList());
        assertNull(app.getArticleFromDataSource(2500));
        assertFalse(app.hasThisArticle(2500));
    }
}
