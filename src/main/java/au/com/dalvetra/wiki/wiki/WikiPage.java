/*
 * Holds what the app shows for one article and turns it into HTML. Text grows section by section
 * through addSection, the abstract is then taken from its first paragraph, and getHtml puts an
 * escaped title heading above the text after it passes through the page processor. The processor
 * is static, so setting it changes the output of every page.
 */
package au.com.dalvetra.wiki.wiki;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

/**
 * An article as the app shows it: title, HTML text made of parsed sections, and the search
 * results that stand in for a missing article.
 */
public class WikiPage {

    /**
     * Null until setPageProcessor; getHtml then uses the text unchanged.
     */
    private static WikiPageProcessor pageProcessor;

    /**
     * Null for pages made by namesToList or by the no-argument constructor.
     */
    private final Request request;
    private final String langCode;
    private String title;
    private String text;
    private String redirectFrom;
    private String abstractText;
    private boolean hasFullText;
    private int parsedSections;
    private List<WikiSearch> searchResults;

    public WikiPage() {
        this(null, "");
    }

    public WikiPage(Request request, String langCode) {
        this.request = request;
        // Null becomes "", so later use needs no null check.
        this.langCode = langCode == null ? "" : langCode;
    }

    public static void setPageProcessor(WikiPageProcessor processor) {
        pageProcessor = processor;
    }

    /**
     * Each name becomes a page with only a title and no request, in list order.
     */
    public static List<WikiPage> namesToList(ArrayList<String> names, String domain) {
        List<WikiPage> list = new ArrayList<>();
        for (String name : names) {
            WikiPage page = new WikiPage(null, domain);
            page.setTitle(name);
            list.add(page);
        }
        return list;
    }

    public Request getRequest() {
        return request;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Does not reset the section count, so a later addSection appends to this text unless no
        // section has been added yet.
        this.text = text;
    }

    /**
     * Appends one parsed section's HTML to the text.
     */
    public void addSection(String html) {
        // The first call discards any earlier text, even text from setText. Example: after
        // setText("x"), adding "<p>a</p>" and then "<p>b</p>" gives "<p>a</p><p>b</p>" and a count
        // of 2.
        text = (parsedSections == 0 || text == null ? "" : text) + html;
        parsedSections++;
    }

    public int countParsedSections() {
        return parsedSections;
    }

    public String getRedirectFrom() {
        return redirectFrom;
    }

    public void setRedirectFrom(String redirectFrom) {
        this.redirectFrom = redirectFrom;
    }

    public boolean hasFullText() {
        return hasFullText;
    }

    public void setHasFullText(boolean hasFullText) {
        this.hasFullText = hasFullText;
    }

    /**
     * The abstract is the plain text of the first paragraph.
     */
    public void loadAbstract() {
        // Until this runs, getAbstract returns null; with no text the abstract becomes empty.
        String html = text == null ? "" : text;
        int end = html.indexOf("</p>");
        // Only the first "</p>" counts, and without one the whole text is used. Example: "<p>A
        // <b>b</b></p><p>C</p>" gives "A b".
        abstractText = Html.fromHtml(end < 0 ? html : html.substring(0, end)).toString().trim();
    }

    public String getAbstract() {
        return abstractText;
    }

    public List<WikiSearch> getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(List<WikiSearch> searchResults) {
        this.searchResults = searchResults;
    }

    /**
     * The HTML that the article page shows, through the page processor.
     */
    public String getHtml() {
        String body = text == null ? "" : text;
        // The title is escaped so that characters such as < show as text: "A<B" becomes "A&lt;B".
        // The processor sees only the body, not the heading.
        return "<h1>" + Html.escapeHtml(title == null ? "" : title) + "</h1>"
                + (pageProcessor != null ? pageProcessor.process(body) : body);
    }

    @Override
    public String toString() {
        return title;
    }
}
