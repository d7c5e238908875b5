/*
 * Static helpers that pull data out of wiki responses. Link titles are taken from raw article HTML
 * with a regex. Article sections are read from the web API's mobile view JSON and written straight
 * into a WikiPage, each as its own HTML chunk with a heading in front.
 */
package au.com.dalvetra.wiki.wiki;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads links out of article HTML and sections out of the web API's mobile view JSON.
 */
public class WikiParser {

    /**
     * The titles of the links under rootPath, e.g. href="/wiki/Red_apple" gives "Red apple".
     */
    public static ArrayList<String> extractAnchors(String rootPath, String text) {
        ArrayList<String> anchors = new ArrayList<>();
        if (text == null)
            return anchors;
        // The root path is quoted, so its characters match literally. The capture stops at a quote
        // or a '#', so href="/wiki/Pear#Taste" gives "Pear". Links outside rootPath are skipped.
        Matcher m = Pattern.compile("href=\"" + Pattern.quote(rootPath) + "([^\"#]+)").matcher(text);
        while (m.find())
            anchors.add(Uri.decode(m.group(1)).replace('_', ' '));
        return anchors;
    }

    /**
     * Adds the sections of {"mobileview": {"normalizedtitle", "redirected", "sections": [{"toclevel",
     * "line", "text"}]}} to the page,
     * each headed by its line at heading level toclevel + level - 1. A JSON error object throws.
     */
    public static void parseJsonArticleText4MobileView(String json, WikiPage page, int level) throws JSONException {
        JSONObject root = new JSONObject(json);
        if (root.has("error"))
            throw new JSONException(root.getJSONObject("error").optString("info"));
        JSONObject view = root.getJSONObject("mobileview");
        if (view.has("normalizedtitle"))
            page.setTitle(view.getString("normalizedtitle"));
        if (view.has("redirected")) {
            // Order matters: the redirect source is taken from the title set just above, the
            // normalized one, before the title is replaced by the redirect target.
            page.setRedirectFrom(page.getTitle());
            page.setTitle(view.getString("redirected"));
        }
        JSONArray sections = view.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            String html = section.optString("text");
            if (section.has("line")) {
                // E.g. toclevel 2 at level 2 gives <h3>, and the cap keeps deeper sections at h6.
                // A missing toclevel counts as 1. A section without a line keeps its text with no
                // heading.
                int h = Math.min(6, section.optInt("toclevel", 1) + level - 1);
                html = "<h" + h + ">" + section.getString("line") + "</h" + h + ">" + html;
            }
            page.addSection(html);
        }
    }
}
