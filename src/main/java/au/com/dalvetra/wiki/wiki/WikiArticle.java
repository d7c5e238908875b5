/*
 * Holds one article row plus display details, and copies it onto a WikiPage with articleToPage.
 * Rows come from WikiSQLiteHelperAndroid.cursorToArticle. articleToPage sets the page's title and
 * redirect source, then its text, either parsed from JSON or as one section, then whether the full
 * text is there.
 */
package au.com.dalvetra.wiki.wiki;

import org.json.JSONException;

/**
 * An article as the database holds it. A redirect's article text is its target title.
 */
public class WikiArticle {

    private long id;
    private String title;
    private int status;
    /**
     * Starts at -1 rather than 0 until setType.
     */
    private int type = -1;
    private int mode;
    private boolean redirect;
    private boolean fromRedirect;
    private String redirectFrom;
    private String article;
    private String abstractText;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }

    public void setFromRedirect(boolean fromRedirect) {
        this.fromRedirect = fromRedirect;
    }

    public String getRedirectFrom() {
        return redirectFrom;
    }

    public void setRedirectFrom(String redirectFrom) {
        this.redirectFrom = redirectFrom;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getAbstract() {
        return abstractText;
    }

    public void setAbstract(String abstractText) {
        this.abstractText = abstractText;
    }

    /**
     * True when there is text to show.
     */
    public boolean usable() {
        // An empty string still counts; only two null fields give false.
        return article != null || abstractText != null;
    }

    public String articleToString() {
        // Null becomes "", so callers can concatenate or measure the result without a null check.
        return article == null ? "" : article;
    }

    public String abstractToString() {
        return abstractText == null ? "" : abstractText;
    }

    /**
     * Fills the page with the article: its title and, as JSON of the web API's mobile view or as
     * one HTML section, its text. Type 3 (the full text is in a missing extension) leaves the page
     * without full text.
     */
    public static void articleToPage(WikiArticle article, WikiPage page, String text, int level, int type, boolean json) throws JSONException {
        // Without its own title the page keeps the title it had, such as the request's raw query.
        if (article.getTitle() != null)
            page.setTitle(article.getTitle());
        if (article.getRedirectFrom() != null)
            page.setRedirectFrom(article.getRedirectFrom());
        // The JSON path hands the text and level to WikiParser; a JSONException from it leaves the
        // title and redirect source already set.
        if (json)
            WikiParser.parseJsonArticleText4MobileView(text, page, level);
        else
            page.addSection(text);
        // Example: type 3 gives false; -1, 0 or any other type gives true.
        page.setHasFullText(type != 3);
    }
}
