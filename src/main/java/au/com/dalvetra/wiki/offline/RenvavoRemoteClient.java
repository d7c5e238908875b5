/*
 * Answers title look-ups and full-text searches for the offline app. Full-text queries go to a
 * search engine on a local port through a native handle, which is opened on first need and
 * reopened after close; the hits are parsed out of its XML reply. Title look-ups scan the doc
 * list, which is read once from the controller's file and then cached. Hits from either source
 * become WikiSearch objects through the same "<id>\t<title>" parser, and the last search's hits
 * stay available to getTopItemFromResultList until they are cleared.
 */
package au.com.dalvetra.wiki.offline;

import android.util.Log;

import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.RemoteClient;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client of the local search service: full-text searches go to the engine through
 * RENVAVO_API_remote; titles are looked up in the doc list ("<id>\t<title>" a line).
 */
public class RenvavoRemoteClient extends RemoteClient {

    private static final String LOG_TAG = "RenvavoRemoteClient";
    private static final int PAGE_LENGTH = 20;
    /**
     * The lazy .*? takes the first name after each hit, and DOTALL lets a match cross line breaks.
     */
    private static final Pattern HIT_NAME = Pattern.compile("<hit>.*?<name>(.*?)</name>", Pattern.DOTALL);

    private final WikieTalkieOfflineController controller;
    private final int port;
    /**
     * Native handle; null before the first connect and after destroy.
     */
    private org.renvavo.swig.RENVAVO_API_remote remote;
    private boolean connected;
    private List<WikiSearch> titles;
    /**
     * The hits of the last search; the list is always replaced as a whole.
     */
    private ArrayList<WikiSearch> results = new ArrayList<>();
    /**
     * 0 after a reply, 503 after a failed search.
     */
    private int errorCode;

    public RenvavoRemoteClient(WikieTalkieOfflineController controller, int port) {
        this.controller = controller;
        this.port = port;
    }

    @Override
    public synchronized boolean initializeSocket() {
        // connected caches success; a failed open leaves it false, so the next call tries again.
        if (!connected) {
            if (remote == null)
                remote = new org.renvavo.swig.RENVAVO_API_remote();
            // A nonzero result from the engine's open is taken as connected.
            connected = remote.open("127.0.0.1:" + port) != 0;
        }
        return connected;
    }

    @Override
    public synchronized boolean canConnect() {
        return connected;
    }

    @Override
    public synchronized void sendCommand(String command) {
        // When no connection can be made, the command is dropped without notice.
        if (initializeSocket())
            remote.send_command(command);
    }

    @Override
    public synchronized void close() {
        if (connected)
            remote.close();
        // Reset even when no connection was held, so the next initializeSocket opens again.
        connected = false;
    }

    @Override
    public synchronized void destroy() {
        close();
        // Frees the native object; with remote null, the next initializeSocket builds a new one.
        if (remote != null)
            remote.delete();
        remote = null;
    }

    @Override
    public List<WikiSearch> listTitle(String query, boolean isPrecise) {
        // At most 20 titles.
        return findTitles(query, isPrecise, PAGE_LENGTH);
    }

    /**
     * Ranked hits of the engine; the list is kept for getTopItemFromResultList.
     */
    @Override
    public synchronized List<WikiSearch> search(String query) throws ConnectException {
        String xml = initializeSocket() ? remote.search(query, 1, PAGE_LENGTH) : null;
        // A failed connection and a null reply are handled alike: the handle is closed so the next
        // call reconnects, and the old hits are dropped.
        if (xml == null) {
            close();
            results = new ArrayList<>();
            errorCode = 503;
            throw new ConnectException("local search service not reachable on port " + port);
        }
        errorCode = 0;
        ArrayList<WikiSearch> hits = new ArrayList<>();
        Matcher m = HIT_NAME.matcher(xml);
        while (m.find()) {
            // &lt; and &gt; are unescaped before &amp;, because the other order would turn a
            // literal "&amp;lt;" into "<" instead of "&lt;". Names that do not parse as a doc-list
            // line are skipped.
            WikiSearch ws = toWikiSearch(m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
            if (ws != null)
                hits.add(ws);
        }
        results = hits;
        // A copy is returned, so a caller that changes it does not change the list that
        // getTopItemFromResultList reads.
        return new ArrayList<>(hits);
    }

    /**
     * The titles equal to (exact) or beginning with (loose) the title; null when none does. A
     * loose miss runs a full-text search, whose hits stay in the result list.
     */
    @Override
    public ArrayList<WikiSearch> getDocument(String title, boolean exact) {
        // Not synchronized, because search takes the lock itself.
        errorCode = 0;
        // No cap here, unlike listTitle.
        ArrayList<WikiSearch> found = findTitles(title, exact, Integer.MAX_VALUE);
        if (!found.isEmpty())
            return found;
        if (!exact) {
            try {
                // Only the side effect is wanted: the hits fill the result list. If the search
                // fails, errorCode stays at the 503 that search set.
                search(title);
            } catch (ConnectException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
        // Null for every miss, exact or loose, whatever the search found.
        return null;
    }

    @Override
    public synchronized void clearResults() {
        results = new ArrayList<>();
    }

    @Override
    public synchronized WikiSearch getTopItemFromResultList() {
        return results.isEmpty() ? null : results.get(0);
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    private ArrayList<WikiSearch> findTitles(String query, boolean whole, int max) {
        // Both sides are lowercased with the target-language locale, so matching ignores case by
        // that language's rules. Example: query "Par" matches "Paris" and "Park" loosely, and only
        // "par" exactly.
        Locale locale = controller.getSettings().getLocaleByTargetLanguage();
        String q = query.toLowerCase(locale);
        ArrayList<WikiSearch> found = new ArrayList<>();
        // Doc-list order is kept, and the scan goes through every title even after max is reached.
        for (WikiSearch ws : getTitles()) {
            String t = ws.getTitle().toLowerCase(locale);
            if ((whole ? t.equals(q) : t.startsWith(q)) && found.size() < max)
                found.add(ws);
        }
        return found;
    }

    /**
     * Synchronized so the file is read only once, even when several threads ask at the same time.
     */
    private synchronized List<WikiSearch> getTitles() {
        if (titles == null) {
            List<WikiSearch> list = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(controller.getDoclistFile()), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    WikiSearch ws = toWikiSearch(line);
                    if (ws != null)
                        list.add(ws);
                }
                // Cached only after the whole file is read without error.
                titles = list;
            } catch (IOException e) {
                Log.e(LOG_TAG, "cannot read the doc list", e);
                // On a read error the titles read so far are returned without caching, so the next
                // call reads the file again.
                return list;
            }
        }
        return titles;
    }

    private static WikiSearch toWikiSearch(String docListLine) {
        int tab = docListLine.indexOf('\t');
        try {
            // Example: "42\tParis" gives id 42 and title "Paris"; any later tabs stay in the
            // title.
            return new WikiSearch(Long.parseLong(docListLine.substring(0, tab)), docListLine.substring(tab + 1));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
