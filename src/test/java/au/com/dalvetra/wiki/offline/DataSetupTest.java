/*
 * Robolectric tests of preparing the offline data. They cover unpacking an expansion file into the
 * chosen storage, cleaning up after a zip lacking an entry, and the OBB-stored layout where a gzip
 * pack and an index share one file. They also cover downloading the expansion before handing over
 * to unpacking. run() holds back each screen's AsyncTasks until the percentage TextView is
 * watched, so every progress update is captured. findDataFiles is called before a screen runs and
 * again before isDataReady is asserted.
 */
package au.com.dalvetra.wiki.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import au.com.dalvetra.wiki.offline.data.OfflineDataDownloaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DataSetupTest {

    /**
     * An unpack screen whose resources report is_data_obb_stored as true and search4m_index_offset
     * as packSize. In the OBB test packSize is the byte length of the gzip pack that starts the
     * expansion file, which is exactly where index.db begins.
     */
    public static class ObbStoredUnpack extends OfflineDataUnpackActivity {
        /**
         * Set by the test before run. It is static because Robolectric creates the activity from
         * its class.
         */
        static int packSize;

        @Override
        public Resources getResources() {
            Resources r = super.getResources();
            return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    // Every other boolean and integer id falls through to the real resources.
                    return id == R.bool.is_data_obb_stored || super.getBoolean(id);
                }

                @Override
                public int getInteger(int id) {
                    return id == R.integer.search4m_index_offset ? packSize : super.getInteger(id);
                }
            };
        }
    }

    /** Runs the screen's task once its percentage text is watched; returns the percentages shown. */
    private static List<Integer> run(Class<? extends Activity> screen) throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // Collected tasks do not run until the watcher below is attached, so no early update goes
        // unrecorded.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        List<Integer> percents = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.tv_data_unpack_percentage)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) {
                // Each shown text such as "42%" is recorded as 42. Text that is not a number once
                // % is removed would throw.
                percents.add(Integer.valueOf(s.toString().replace("%", "")));
            }
        });
        // Runs the held tasks on the test thread, in the order they were submitted.
        tasks.forEach(Runnable::run);
        // Both the success and the failure tests continue only once the screen is finishing.
        AppStart.idleUntil(activity::isFinishing, 20000);
        return percents;
    }

    private static File data(String name) {
        return new File(AppStart.app().getSettings().getAppDataDataPath(), name);
    }

    private static void findDataFiles(boolean obbStored) {
        WikieTalkieOffline app = AppStart.app();
        app.checkDataFiles(app.getSettings().getAppDataDataPath(), app.getSettings().getAppObbPath(), obbStored);
    }

    @Test
    public void unpacksIntoTheChosenStorageWithRisingProgress() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        SampleData.buildMainExpansion(AppStart.expansionFile());
        File chosen = Files.createTempDirectory("sd").toFile();
        app.getSettings().updateDataStoragePath(chosen.getPath());
        findDataFiles(false);

        List<Integer> percents = run(OfflineDataUnpackActivity.class);

        List<Integer> sorted = new ArrayList<>(percents);
        sorted.sort(null);
        // Equality with its sorted copy means the percentages never fall: [10, 40, 40, 100] passes
        // and [10, 5, 100] fails.
        assertEquals(sorted, percents);
        assertTrue(percents.toString(), percents.size() >= 3 && percents.get(percents.size() - 1) == 100);
        // Each data file must lie under the chosen directory and must not be empty.
        for (String name : SampleData.DATA_FILES)
            assertTrue(name, data(name).getPath().startsWith(chosen.getPath()) && data(name).length() > 0);
        findDataFiles(false);
        assertTrue(app.isDataReady());
    }

    @Test
    public void aZipLackingAnEntryComplainsAndLeavesNoHalfFile() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        // The zip is built from doc.lst and index.db only. The 100-byte wikipedia.db written next
        // is a leftover that the failed unpack must remove.
        SampleData.buildMainExpansion(AppStart.expansionFile(), "doc.lst", "index.db");
        data("wikipedia.db").getParentFile().mkdirs();
        Files.write(data("wikipedia.db").toPath(), new byte[100]);
        findDataFiles(false);

        run(OfflineDataUnpackActivity.class);

        assertEquals(app.getString(R.string.complaint_6), ShadowToast.getTextOfLatestToast());
        assertFalse(data("wikipedia.db").exists());
    }

    @Test
    public void obbStoredBuildCopiesTheDataPackAndDecompressesTheDocList() throws Exception {
        AppStart.freshApp();
        File dir = Files.createTempDirectory("built").toFile();
        SampleData.buildDataFiles(dir);
        byte[] docList = Files.readAllBytes(new File(dir, "doc.lst").toPath());
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        // The pack is doc.lst gzip-compressed, and the expansion file is that pack followed by the
        // uncompressed index.db.
        try (GZIPOutputStream gz = new GZIPOutputStream(pack)) {
            gz.write(docList);
        }
        ObbStoredUnpack.packSize = pack.size();
        AppStart.expansionFile().getParentFile().mkdirs();
        try (FileOutputStream obb = new FileOutputStream(AppStart.expansionFile())) {
            pack.writeTo(obb);
            obb.write(Files.readAllBytes(new File(dir, "index.db").toPath()));
        }
        findDataFiles(true);

        run(ObbStoredUnpack.class);

        // data.pac keeps the compressed pack byte for byte, while doc.lst holds its decompressed
        // content.
        assertArrayEquals(pack.toByteArray(), Files.readAllBytes(data("data.pac").toPath()));
        assertArrayEquals(docList, Files.readAllBytes(data("doc.lst").toPath()));

        // Zero bytes do not form a gzip stream, so the second run cannot decompress doc.lst. The
        // data must then be reported not ready and no doc.lst written.
        Files.write(data("data.pac").toPath(), new byte[pack.size()]);
        data("doc.lst").delete();
        run(ObbStoredUnpack.class);
        assertFalse(AppStart.app().isDataReady() || data("doc.lst").exists());
    }

    @Test
    public void aDownloadHandsOverToUnpackingAndAFailedOneLeavesNoFile() throws Exception {
        WikieTalkieOffline app = AppStart.freshApp();
        File served = Files.createTempDirectory("served").toFile();
        WebStandIn web = AppStart.webStandIn(served);
        File obb = AppStart.expansionFile();
        // The served directory starts empty, so the first download has nothing to fetch.
        try {
            run(OfflineDataDownloaderActivity.class);
            assertEquals(app.getString(R.string.complaint_7), ShadowToast.getTextOfLatestToast());
            // Neither the target file nor its .part file may be left behind.
            assertFalse(obb.exists() || new File(obb + ".part").exists());
            assertNull(shadowOf(app).getNextStartedActivity());

            File zip = new File(served, obb.getName());
            // Placed under the expansion file's name so the second download finds it.
            SampleData.buildMainExpansion(zip);
            List<Integer> percents = run(OfflineDataDownloaderActivity.class);
            assertEquals(100, (int) percents.get(percents.size() - 1));
            assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(obb.toPath()));
            // A finished download starts the unpack screen.
            assertEquals(OfflineDataUnpackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            web.stop();
        }
    }
}
