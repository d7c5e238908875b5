/*
 * Value holder for one search hit, with a helper that turns its plain snippet into escaped HTML
 * with the query's words highlighted. toString returns the title, so a list of results shows
 * titles directly.
 */
package au.com.dalvetra.wiki.wiki;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One search result: the article's id and title, and a snippet of its text.
 */
public class WikiSearch {

    private long id;
    private String title;
    private String snippet;
    private String snippetHtml;

    public WikiSearch(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     * The snippet as HTML, with each term of the query marked bold.
     */
    public void buildSnippetHtml(String query) {
        // The snippet is escaped first and each term is escaped the same way, so a term like "a&b"
        // matches the encoded "a&amp;b" in the snippet. A null snippet gives empty HTML.
        String html = TextUtils.htmlEncode(snippet == null ? "" : snippet);
        for (String term : query.trim().split("\\s+")) {
            if (term.length() > 0) {
                Matcher m = Pattern.compile(Pattern.quote(TextUtils.htmlEncode(term)), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(html);
                html = m.replaceAll("<b>$0</b>");
            }
        }
        snippetHtml = html;
    }

    public String getSnippetHtml() {
        return snippetHtml;
    }

    @Override
    public String toString() {
        return title;
    }
}
