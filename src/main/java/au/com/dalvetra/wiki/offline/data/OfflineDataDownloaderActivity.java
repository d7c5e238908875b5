/*
 * Shows a progress screen and, when created, downloads the main expansion file on a background
 * task. The task writes to a ".part" file next to the target and renames it only after a complete
 * copy, so any file under the final name, which APKExtension.expansionFilesDelivered looks for, is
 * complete. Copy progress flows from FileUtils.copy through infoProgress and publishProgress to
 * the progress bar on the UI thread. On success the unpack screen starts, and in either case this
 * screen then finishes.
 */
package au.com.dalvetra.wiki.offline.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.dalvetra.io.FileUtils;
import au.com.dalvetra.wiki.offline.OfflineDataUnpackActivity;
import au.com.dalvetra.wiki.offline.R;
import au.com.dalvetra.wiki.offline.WikieTalkieOffline;
import au.com.dalvetra.wiki.offline.WikieTalkieOfflineController;
import au.com.dalvetra.wt.WikieTalkieApp;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the main expansion file from the data download address into the OBB folder, then hands
 * over to the unpack screen. A failed download is told to the user and leaves no file behind.
 */
public class OfflineDataDownloaderActivity extends Activity {

    private static final String LOG_TAG = "OfflineDataDownloader";

    private ProgressBar progressBar;
    private TextView tvPercent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unpack_data_screen);
        progressBar = (ProgressBar) findViewById(R.id.progress_data_unpack);
        tvPercent = (TextView) findViewById(R.id.tv_data_unpack_percentage);
        // The views are found before the task starts, because its progress updates write to them.
        new Downloader().execute();
    }

    private class Downloader extends AsyncTask<Void, Integer, Boolean> implements FileUtils.Progress {

        @Override
        protected Boolean doInBackground(Void... params) {
            WikieTalkieOfflineController controller = WikieTalkieOffline.getInstance();
            String fileName = new APKExtension(OfflineDataDownloaderActivity.this).getMainExpansionFileName();
            File target = new File(controller.getSettings().getAppObbPath(), fileName);
            File part = new File(target.getPath() + ".part");
            try {
                // The file name is appended to the configured download address.
                HttpURLConnection connection = (HttpURLConnection) new URL(controller.getSettings().getDataDownloadUrl() + "/" + fileName).openConnection();
                // Any status other than 200 counts as a failure and goes through the same cleanup.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + connection.getResponseCode());
                // getContentLength is -1 when the server sends no length; the copy then shows 100
                // from the first block.
                FileUtils.copyFile(connection.getInputStream(), part, this, connection.getContentLength());
                // The part file sits in the same folder, so only the name changes.
                if (!part.renameTo(target))
                    throw new IOException("cannot move " + part);
                return true;
            } catch (IOException e) {
                Log.e(LOG_TAG, "cannot download the data", e);
                part.delete();
                // The failure is reported through the controller from the worker thread.
                controller.sendMessage(444, new WikieTalkieApp.MessagePackage(7, null));
                return false;
            }
        }

        @Override
        public void infoProgress(Integer percent) {
            // The copy loop calls this on the worker thread; publishProgress passes the value to
            // onProgressUpdate on the UI thread.
            publishProgress(percent);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
            tvPercent.setText(values[0] + "%");
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            if (downloaded)
                OfflineDataUnpackActivity.startDataUnpackingActivity(OfflineDataDownloaderActivity.this);
            finish();
        }
    }

    public static void startOfflineDataDownloaderActivity(Context context) {
        Intent intent = new Intent(context, OfflineDataDownloaderActivity.class);
        // setFlags replaces all flags, so the context should be an Activity, because Android
        // requires FLAG_ACTIVITY_NEW_TASK when starting from any other context. Single top stops a
        // second start from stacking another copy on top of a running one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
