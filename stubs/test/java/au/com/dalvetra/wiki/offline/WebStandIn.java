/*
 * Stand-in of the encyclopedia's web API and of the data download server, for runs and tests: an
 * HTTP server on 127.0.0.1 that answers the requests of WikiPageDataSource (/<lang>/api.php with
 * action=mobileview, opensearch, query&list=search, query&list=random) from the sample articles in
 * stubs/sample/web-<lang>.txt, and serves the files of a folder under /obb/.
 */
package au.com.dalvetra.wiki.offline;

import android.net.Uri;
import android.text.Html;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WebStandIn {

    private final HttpServer server;
    private final File obbDir;

    public WebStandIn(File obbDir) throws IOException {
        this.obbDir = obbDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String apiUrlPattern() {
        return base() + "/%s/api.php";
    }

    public String downloadUrl() {
        return base() + "/obb";
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Uri uri = Uri.parse(exchange.getRequestURI().toString());
        byte[] body = null;
        try {
            List<String> path = uri.getPathSegments();
            if (path.size() == 2 && path.get(0).equals("obb")) {
                File file = new File(obbDir, path.get(1));
                if (obbDir != null && file.isFile())
                    body = Files.readAllBytes(file.toPath());
            } else if (path.size() == 2 && path.get(1).equals("api.php")) {
                body = api(path.get(0), uri).getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        exchange.close();
    }

    private static List<String[]> articles(String lang) {
        try {
            return SampleData.read("web-" + lang + ".txt");
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    private static String[] find(List<String[]> articles, String title) {
        for (String[] a : articles) {
            if (a[1].equalsIgnoreCase(title.trim()))
                return a;
        }
        return null;
    }

    private static String api(String lang, Uri uri) throws JSONException {
        List<String[]> articles = articles(lang);
        String action = uri.getQueryParameter("action");
        if ("mobileview".equals(action)) {
            String[] a = find(articles, uri.getQueryParameter("page"));
            if (a == null)
                return new JSONObject().put("error", new JSONObject().put("code", "missingtitle").put("info", "The page does not exist.")).toString();
            JSONObject view = new JSONObject().put("normalizedtitle", a[1]);
            if (a[2].equals("1")) {
                a = find(articles, a[3]);
                view.put("redirected", a[1]);
            }
            view.put("sections", new JSONArray().put(new JSONObject().put("id", 0).put("text", a[3])));
            return new JSONObject().put("mobileview", view).toString();
        }
        if ("opensearch".equals(action)) {
            String q = uri.getQueryParameter("search").toLowerCase(Locale.ROOT);
            JSONArray titles = new JSONArray();
            for (String[] a : articles) {
                if (a[1].toLowerCase(Locale.ROOT).startsWith(q))
                    titles.put(a[1]);
            }
            // The web API echoes the search term as sent and fills the links array, but here the
            // term comes back lowercased and the links array is always empty.
            return new JSONArray().put(q).put(titles).put(new JSONArray()).put(new JSONArray()).toString();
        }
        // Every other request falls through to a random list, whatever its action, where the web
        // API would answer other actions or lists with their own results or an error.
        JSONArray list = new JSONArray();
        if ("search".equals(uri.getQueryParameter("list"))) {
            // hits: articles whose text holds every word of the query, the most mentions first
            String[] words = uri.getQueryParameter("srsearch").toLowerCase(Locale.ROOT).split("\\s+");
            List<Object[]> hits = new ArrayList<>();
            for (String[] a : articles) {
                String text = Html.fromHtml(a[2].equals("1") ? a[1] : a[3]).toString();
                int mentions = 0;
                for (String w : words) {
                    int n = text.toLowerCase(Locale.ROOT).split(java.util.regex.Pattern.quote(w), -1).length - 1;
                    mentions = n == 0 || mentions < 0 ? -1 : mentions + n;
                }
                if (mentions > 0)
                    hits.add(new Object[]{mentions, a, text});
            }
            Collections.sort(hits, (x, y) -> (Integer) y[0] - (Integer) x[0]);
            for (Object[] hit : hits) {
                String[] a = (String[]) hit[1];
                // The snippet is the whole article as plain text, where the web API sends a short
                // extract with the matched words marked.
                list.put(new JSONObject().put("pageid", Long.parseLong(a[0])).put("title", a[1]).put("snippet", hit[2]));
            }
            return new JSONObject().put("query", new JSONObject().put("search", list)).toString();
        }
        // list=random
        List<String[]> shuffled = new ArrayList<>(articles);
        Collections.shuffle(shuffled);
        int limit = Integer.parseInt(uri.getQueryParameter("rnlimit"));
        for (String[] a : shuffled) {
            if (a[2].equals("0") && list.length() < limit)
                list.put(new JSONObject().put("id", Long.parseLong(a[0])).put("title", a[1]));
        }
        return new JSONObject().put("query", new JSONObject().put("random", list)).toString();
    }
}
