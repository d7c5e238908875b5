/*
 * Fetches articles, search hits and random titles over HTTP from the MediaWiki web API and parses
 * the JSON replies into WikiPage and WikiSearch objects. Every request goes through get(), which
 * takes the API address for a domain from the settings of the static Controller, so setController
 * must run before any other method. Failures are logged and never thrown. Page retrieval records a
 * response code on the Request, while searches and random lists return whatever was gathered,
 * possibly nothing. getRandomPageList chooses between the web and getRandomPageListPlanB, which
 * subclasses may override.
 */
package au.com.dalvetra.wt.web;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wiki.wiki.WikiParser;
import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.DataSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages, searches and random titles from the encyclopedia's web API, whose address the settings
 * give for each language.
 */
public class WikiPageDataSource implements DataSource {

    private static final String LOG_TAG = "WikiPageDataSource";

    public static final int SEARCH_FULL_TEXT = 0;
    public static final int SEARCH_TITLES = 1;

    /**
     * Shared by all instances and set through setController; it is null until then.
     */
    private static Controller app;

    public static void setController(Controller controller) {
        app = controller;
    }

    /**
     * Returns the whole reply body as one string. An HTTP error status or a timeout surfaces as an
     * IOException from getInputStream or read.
     */
    private String get(String domain, String query) throws IOException {
        // Every query carries format=json. For example, "action=opensearch&limit=20&search=pear"
        // is appended after "?format=json&".
        URL url = new URL(app.getSettings().getWebApiUrl(domain) + "?format=json&" + query);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Timeouts are in milliseconds: 10 s to connect and 20 s waiting on each read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            // Decoding only after all bytes are read keeps intact any multi-byte UTF-8 character
            // that straddles two buffer reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs after the stream closes, on success and failure alike.
            connection.disconnect();
        }
    }

    /**
     * The page titled as the page (or, untitled, the query) in the target language, in sections;
     * a missing page answers 404, an unreachable API 503.
     */
    @Override
    public void retrievePage(Request request, WikiPage page, String domain, String targetDomain, String areaCode) {
        // A page that already has a title is fetched by that title; otherwise the raw query is
        // used.
        String title = page.getTitle() != null ? page.getTitle() : request.getRawQuery();
        try {
            // sections=all asks for every section and redirect=yes follows redirects. Uri.encode
            // turns spaces into %20, so "Euler's identity" is sent as one parameter.
            String json = get(targetDomain, "action=mobileview&sections=all&redirect=yes&page=" + Uri.encode(title));
            WikiParser.parseJsonArticleText4MobileView(json, page, 2);
            // The page is marked as full text only after parsing succeeded; on failure the flag is
            // left as it was.
            page.setHasFullText(true);
        } catch (IOException | JSONException e) {
            Log.e(LOG_TAG, "cannot retrieve " + title + ": " + e.getMessage());
            request.setResponseCode(e instanceof JSONException ? 404 : 503);
        }
    }

    @Override
    public void searchPage(Request request, WikiPage page, String domain) {
        // Full-text search returns the first 20 hits from offset 0, and the list is stored even
        // when it is empty.
        page.setSearchResults(searchPage(request, page, domain, SEARCH_FULL_TEXT, 0, 20));
    }

    /**
     * Titles that begin with the query (SEARCH_TITLES), or full-text hits with snippets.
     */
    public List<WikiSearch> searchPage(Request request, WikiPage page, String domain, int searchType, int offset, int limit) {
        // Never null. A failure part way through keeps the hits already added and returns them.
        List<WikiSearch> list = new ArrayList<>();
        String query = request.getQuery();
        try {
            if (searchType == SEARCH_TITLES) {
                // An opensearch reply is an array whose element 1 holds the matching titles. These
                // hits carry id 0 and no snippet.
                JSONArray titles = new JSONArray(get(domain, "action=opensearch&limit=" + limit + "&search=" + Uri.encode(query))).getJSONArray(1);
                for (int i = 0; i < titles.length(); i++)
                    list.add(new WikiSearch(0, titles.getString(i)));
            } else {
                JSONArray hits = new JSONObject(get(domain, "action=query&list=search&sroffset=" + offset + "&srlimit=" + limit
                        + "&srsearch=" + Uri.encode(query))).getJSONObject("query").getJSONArray("search");
                for (int i = 0; i < hits.length(); i++) {
                    JSONObject hit = hits.getJSONObject(i);
                    // optLong gives 0 when pageid is absent, while a missing title throws and ends
                    // the loop.
                    WikiSearch ws = new WikiSearch(hit.optLong("pageid"), hit.getString("title"));
                    // The API snippet is HTML, and fromHtml then toString strips it to plain text;
                    // for example, "a <span class="searchmatch">pear</span> tree" becomes "a pear
                    // tree". That text is stored before buildSnippetHtml is called with the query.
                    ws.setSnippet(Html.fromHtml(hit.optString("snippet")).toString());
                    ws.buildSnippetHtml(query);
                    list.add(ws);
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(LOG_TAG, "cannot search " + query + ": " + e.getMessage());
        }
        return list;
    }

    private List<String> getRandomTitles(String domain, int count) {
        List<String> titles = new ArrayList<>();
        try {
            // The reply nests the list as query.random[], and only each entry's title is kept.
            JSONArray random = new JSONObject(get(domain, "action=query&list=random&rnnamespace=0&rnlimit=" + count))
                    .getJSONObject("query").getJSONArray("random");
            for (int i = 0; i < random.length(); i++)
                titles.add(random.getJSONObject(i).getString("title"));
        } catch (IOException | JSONException e) {
            Log.e(LOG_TAG, "cannot get random titles: " + e.getMessage());
        }
        // Empty or partial on failure, never null.
        return titles;
    }

    @Override
    public String getRandomArticleTitle(String targetDomain) {
        List<String> titles = getRandomTitles(targetDomain, 1);
        // Null when the web gave no title.
        return titles.isEmpty() ? null : titles.get(0);
    }

    @Override
    public WikiPage getRandomPage(Controller controller, String targetDomain) {
        // With no random title the Request has a null query, so retrieval is skipped and the bare
        // page is returned.
        Request request = new Request(getRandomArticleTitle(targetDomain), targetDomain);
        if (request.getRawQuery() != null)
            retrievePage(request, request.getPage(), targetDomain, targetDomain, "");
        return request.getPage();
    }

    /**
     * Random titles from the web when the network is up and online mode is preferred or the
     * language is not the default one (plan A), else, or when that gives none, plan B.
     */
    @Override
    public List<WikiPage> getRandomPageList(String domain) {
        List<WikiPage> list = null;
        // Plan A needs internet and either online mode or a target other than the default domain,
        // compared ignoring case. For example, default "en" with target "EN" and online mode off
        // goes to plan B. Plan A asks for eleven titles.
        if (app.getNetworkMonitor().hasInternet() && (app.getSettings().isOnlineModePrefered()
                || !domain.equalsIgnoreCase(app.getSettings().getDefaultDomain())))
            list = WikiPage.namesToList(new ArrayList<>(getRandomTitles(domain, 11)), domain);
        // An empty web result, for example after a failed request, also falls back to plan B.
        if (list == null || list.isEmpty())
            list = getRandomPageListPlanB(domain);
        return list;
    }

    /**
     * No random pages without the web.
     */
    protected List<WikiPage> getRandomPageListPlanB(String domain) {
        // Returns a new empty list, so getRandomPageList never returns null here. Subclasses may
        // override this method.
        return new ArrayList<>();
    }
}
