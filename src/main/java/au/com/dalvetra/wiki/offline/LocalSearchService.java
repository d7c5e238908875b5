/*
 * Runs the Renvavo search engine on a dedicated thread named Search4M. The constructor builds one
 * option string from the port, the block number and the controller's index and doclist paths, and
 * run hands that string to the native call. The serviceStarted flag is read and written through
 * synchronized accessors so other threads see a consistent value.
 */
package au.com.dalvetra.wiki.offline;

import android.util.Log;

import org.renvavo.swig.renvavo_apis;

public class LocalSearchService extends Thread implements Runnable {
	public static final String THREAD_NAME = "Search4M";
	public static final String OPTION_SERVER = "-q:";
	public static final String OPTION_INDEX_FILE = "-findex";
	public static final String OPTION_DOCLIST_FILE = "-fdoclist";
	public static final String OPTION_SEPARATOR = "+";

	public static final String ANDROID_DATA_SDCARD_PATH = "/mnt/sdcard";

	public static final String INDEX_FILE_PATH = ANDROID_DATA_SDCARD_PATH
			+ "/Android/data/au.com.dalvetra.wiki.offline/" + Constants.INDEX_FILE_NAME;

	public static final String DOCLIST_FILE_PATH = ANDROID_DATA_SDCARD_PATH
			+ "/Android/data/au.com.dalvetra.wiki.offline/" + Constants.DOCLIST_FILE_NAME;

	private String options;

	/**
	 * Nothing in this class sets the flag to true; callers do so through setServiceStarted.
	 */
	private boolean serviceStarted;

	private static final String LOG_TAG = "LocalSearchService";

	public LocalSearchService(WikieTalkieOfflineController controller,
			int port, int blockNumber) {
		// set thread name
		setName(THREAD_NAME);

		serviceStarted = false;

		// For example, port 8080 and block 3 give "-q:8080+-findex:3+<index>+-fdoclist+<doclist>".
		// A block of zero or less drops the ":n" suffix.
		options = new StringBuilder().append(OPTION_SERVER).append(port)
				.append(OPTION_SEPARATOR).append(OPTION_INDEX_FILE)
				.append((blockNumber > 0 ? (":" + blockNumber) : ""))
				.append(OPTION_SEPARATOR)
				.append(controller.getIndexFile())
				.append(OPTION_SEPARATOR).append(OPTION_DOCLIST_FILE)
				.append(OPTION_SEPARATOR).append(controller.getDoclistFile())
				.toString();

	}

	public synchronized boolean isServiceStarted() {
		return serviceStarted;
	}

	public synchronized void setServiceStarted(boolean serviceStarted) {
		this.serviceStarted = serviceStarted;
	}

	@Override
	public void run() {
		Log.d(LOG_TAG, "starting the local search service");
		// The thread finishes when this call returns.
		renvavo_apis.run_renvavo(options);
	}
}
