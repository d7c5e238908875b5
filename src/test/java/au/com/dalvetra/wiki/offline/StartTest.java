/*
 * Robolectric tests of the first launch. With the sample expansion file in place, the launch ends
 * on a main screen whose data source is ready and whose list fills. With no file, the main screen
 * finishes at once and starts OfflineDataDownloaderActivity, leaving the chosen data storage path
 * as it was.
 */
package au.com.dalvetra.wiki.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavo.swig.renvavo_apis;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void stopEngine() {
        renvavo_apis.exit_renvavo();
    }

    @Test
    public void launcherUnpacksTheDeliveredFileAndComesBackReady() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        SampleData.buildMainExpansion(AppStart.expansionFile());

        WikieTalkieOfflineActivity main = AppStart.launch(null).get();

        assertTrue(app.isDataReady());
        assertTrue(app.getWikiDataSource().isReady());
        ListView results = (ListView) main.findViewById(au.com.dalvetra.wt.R.id.results);
        // The list fills on the main looper some time after the launch, so it is polled rather
        // than checked once.
        AppStart.idleUntil(() -> results.getCount() > 0, 10000);
    }

    @Test
    public void withNothingDeliveredTheLauncherHandsOverToTheDownloader() throws Exception {
        String chosen = java.nio.file.Files.createTempDirectory("sd").toString();
        AppStart.freshApp().getSettings().updateDataStoragePath(chosen);
        // Built directly, not through AppStart.launch, which would follow on into the downloader
        // screen.
        WikieTalkieOfflineActivity main = Robolectric.buildActivity(WikieTalkieOfflineActivity.class).setup().get();

        assertFalse(AppStart.app().isDataReady());
        assertEquals(chosen, AppStart.app().getSettings().getDataStoragePath());
        assertTrue(main.isFinishing());
        assertEquals(au.com.dalvetra.wiki.offline.data.OfflineDataDownloaderActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
