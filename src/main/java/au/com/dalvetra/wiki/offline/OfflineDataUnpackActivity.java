/*
 * Unpacks the offline wiki data before the main screen opens, then hands over to the controller's
 * main activity. onCreate checks the controller and may first ask the user to choose a storage
 * directory. It then runs a background task that copies or decompresses the data files. The task's
 * progress callbacks map each file stage's 0 to 100 onto a slice of one progress bar. When the
 * task ends, onPostExecute starts the main activity with the outcome as extras and closes this
 * screen.
 */
package au.com.dalvetra.wiki.offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.dalvetra.android.AndroidUtils;
import au.com.dalvetra.android.DialogFactory;
import au.com.dalvetra.io.FileUtils;
import au.com.dalvetra.io.GZIP;
import au.com.dalvetra.wiki.offline.data.APKExtension;
import au.com.dalvetra.wt.WikieTalkieApp;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class OfflineDataUnpackActivity extends Activity {

    protected WikieTalkieOfflineController controller;
    
    private ProgressBar progressBar;
    private TextView tvPercent;
    
    private int progress;
    
    /**
     * These are the stage boundaries on the overall bar. PERCENTS_V1 gives the three
     * expansion-file copies 0-10, 10-60 and 60-100, and PERCENTS_V2 gives the pack copy 0-30 and
     * its decompression 30-100. Each array needs one more entry than the stages that use it,
     * because infoProgress reads percents[stage+1].
     */
    private static final int[] PERCENTS_V1 = {0, 10, 60, 100};
    private static final int[] PERCENTS_V2 = {0, 30, 100};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unpack_data_screen);

        progressBar = (ProgressBar) findViewById(R.id.progress_data_unpack);
        tvPercent = (TextView) findViewById(R.id.tv_data_unpack_percentage);
        
        controller = WikieTalkieOffline.getApp();

        // onPostExecute launches whatever class is set here, so WikieTalkieOfflineActivity is only
        // the fallback.
        if (controller.getMainActivityClass() == null) {
            controller.setMainActivityClass(WikieTalkieOfflineActivity.class);
        }

        // When the controller has no context or index file, nothing is unpacked: this screen
        // registers itself as context, hands over to the main activity and finishes. The return is
        // needed because finish() does not stop onCreate.
        if (controller.getContext() == null || controller.getIndexFile() == null) {
            controller.setContext(this);
            controller.setActivityContext(this);

            controller.startMainActivity();
            finish();
            return;
        }

        final String[] storages = AndroidUtils.getStorageDirectories();
        // && binds tighter than ||, so the task starts at once when both the index and the
        // database exist, or when there is at most one storage directory. Otherwise the user picks
        // a directory first.
        if (controller.indexExists() && controller.databaseExists() || storages.length <= 1) {
            startDataUnpackingTask();
        } else {
            DialogFactory.createExternalDirectoryChooser(this, storages, controller.getSettings(), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The checked row position indexes straight into storages. The path is saved
                    // in settings before the task starts, because the expansion-file copy builds
                    // its target paths from settings.
                    int i = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                    // data storage path might be changed.
                    controller.getSettings().updateDataStoragePath(storages[i]);
                    startDataUnpackingTask();
                    dialog.dismiss();
                } 
            });
        }
    }
    
    public void startDataUnpackingTask() {
        (new DataUnpackor()).execute();
    }
    
    /**
     * This task is its own FileUtils.Progress, so the copy and decompression helpers call
     * infoProgress back with per-file progress. stage tells infoProgress which slice of percents
     * the current file owns, and unpacked records whether every step succeeded.
     */
    private class DataUnpackor extends AsyncTask<Void, Integer, Void> implements FileUtils.Progress {

        private static final String LOG_TAG = "DataUnpackor";
        
        private static final int STAGE_UNPACK_DOCLIST = 0;
        private static final int STAGE_UNPACK_INDEX = 1;
        private static final int STAGE_UNPACK_DATABASE = 2;
        
        private String[] fileNames;
        private int[] fileSizes;
        
        private int progress = 0;
        private int[] percents;
        private int stage = -1;
        /** Turns false when a copy or the decompression fails. */
        private boolean unpacked = true;
        
        public DataUnpackor() {
            fileNames = new String[]{"doc.lst", "index.db", "wikipedia.db"};
            
            fileSizes = new int[]{
                    getResources().getInteger(R.integer.file_size_doclist),
                    getResources().getInteger(R.integer.file_size_index),
                    getResources().getInteger(R.integer.file_size_database)
            };
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setName(LOG_TAG);
            progressBar.setProgress(0);
            
            String targetFile = null;
            // The flag picks one of two layouts. The first is three separate files inside the
            // expansion zip. The second is a pack of zipSize bytes copied out of the index file
            // and then gzip-decompressed into the doc list.
            boolean isDataObbStored = getResources().getBoolean(R.bool.is_data_obb_stored);
            
            if (!isDataObbStored) {
                percents = PERCENTS_V1;
                
                try {
                    ZipResourceFile apkExtFile = new APKExtension(OfflineDataUnpackActivity.this).getAPKExpansionZipFile(controller.getSettings().getAppObbPath());
                    InputStream is;
                    
                    for (int i=0; i<3; i++) {
                        // stage must be set before each copy, so that file's progress lands in its
                        // own slice.
                        stage = i;
                        is = apkExtFile.getInputStream(fileNames[i]);
                        targetFile = controller.getSettings().getAppDataDataPath() + File.separator + fileNames[i];
                        FileUtils.copyFile(is, new File(targetFile), this, fileSizes[i]);
                    }
                } catch (IOException e) {
                    // targetFile holds the last path built in the loop, and that file is deleted
                    // if present before the failure is reported.
                    if (targetFile != null) {
                        File file = new File(targetFile);
                        if (file.exists()) {
                            file.delete();
                         }
                    }
                    unpacked = false;
                    controller.sendMessage(444, new WikieTalkieApp.MessagePackage(6, null));
                }
            } else {
                percents = PERCENTS_V2;
                int zipSize = getResources().getInteger(R.integer.search4m_index_offset);
                
                // A non-positive offset skips both steps and leaves unpacked true.
                if (zipSize > 0) {
                    stage = 0;

                    File packFile = new File(controller.getDataPackFile());
                    long packFileLen = 0;
                    if (packFile.exists()) {
                        packFileLen = packFile.length();
                    }
                    
                    // The copy is redone unless the pack already has exactly zipSize bytes. A
                    // complete pack just reports stage 0 as finished, which moves the bar to 30.
                    if (packFileLen != zipSize) {
                        FileUtils.copyPiece(controller.getIndexFile(), controller.getDataPackFile(), zipSize, this);
                        
                        packFile = new File(controller.getDataPackFile());
                    } else {
                        // already copied
                        infoProgress(100);
                    }

                    // unzip
                    stage = 1;
                    long doclistSize = getResources().getInteger(R.integer.file_size_doclist);

                    File docListFile = new File(controller.getDoclistFile());
                    
                    // An existing doc list whose length equals the size resource is kept, and only
                    // a missing or wrongly sized one is decompressed again.
                    if (!docListFile.exists() || docListFile.length()!=doclistSize) {
                        try {
                            GZIP.decompressToFile(packFile, docListFile, this, doclistSize);
                        } catch (FileNotFoundException e) {
                            unpacked = false;
                            Log.e(LOG_TAG, "cannot find the main obb file.");
                        } catch (IOException e) {
                            unpacked = false;
                            Log.e(LOG_TAG, "something wrong when creating data pack file.");
                        }
                    }

                }
            }
            
            // Also reached after failures: errors are logged or messaged, and the data is then
            // marked not ready.
            progressBar.setProgress(100);
            controller.setDataReady(unpacked);
            
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            
            int progress = values[0];
            progressBar.setProgress(progress);
            tvPercent.setText(String.valueOf(progress) + "%");
        }

        @Override
        public void infoProgress(Integer prg) {
            // The first callback must come after stage is set to at least 0, since both bounds are
            // read from percents by stage. In V2 stage 0 (0 to 30), a prg of 50 gives 15.
            int low = percents[stage];
            int high = percents[stage+1];
            
            int distance = high - low;
            // Worked example: in V1 stage 1 (10 to 60) with prg 50, distance is 50, sofar is 25
            // and progress is 35. The clamp stops a prg above 100 from passing the stage's upper
            // bound.
            int sofar = (int) (prg * (distance/100.0));
            if (sofar > distance) {
                sofar = distance;
            }
            
            progress = low + sofar;
            
            // publishProgress hands the value to onProgressUpdate on the UI thread, which sets the
            // bar and the percentage label.
            publishProgress(progress);
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the main activity and
            // removes the screens above it. All three extras carry the single unpacked flag, so
            // they are either all true or all false.
            Intent intent = new Intent(OfflineDataUnpackActivity.this, controller.getMainActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            intent.putExtra("doclist_ready", unpacked);
            intent.putExtra("index_ready", unpacked);
            intent.putExtra("database_ready", unpacked);
            
            OfflineDataUnpackActivity.this.startActivity(intent);
            OfflineDataUnpackActivity.this.finish();
        }
    }
    
    /**
     * SINGLE_TOP keeps a second copy of this screen from being created when one is already on top.
     */
    public static void startDataUnpackingActivity(Context context) {
        Intent intent = new Intent(context, OfflineDataUnpackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
