/*
 * Carries one article look-up: the query before and after processing, the page built for the
 * answer, and a response code set later. The page is created here and points back to this request,
 * so the two always come together.
 */
package au.com.dalvetra.wiki.wiki;

import java.util.Locale;

/**
 * One look-up of an article: the query as typed (raw), the query as processed (trimmed and
 * lowercased in the target language) and the page that receives the answer.
 */
public class Request {

    private final String rawQuery;
    private String query;
    private final WikiPage page;
    /**
     * Never set here, so it stays 0.
     */
    private int fromType;
    /**
     * 0 until setResponseCode.
     */
    private int responseCode;

    public Request(String rawQuery, String targetDomain) {
        this.rawQuery = rawQuery;
        // Example: "  Paris " with target "en" gives "paris"; the target domain serves as the
        // locale's language code.
        this.query = rawQuery == null ? null : rawQuery.trim().toLowerCase(new Locale(targetDomain));
        this.page = new WikiPage(this, targetDomain);
        // The page starts with the untrimmed query as its title until an article sets its own.
        page.setTitle(rawQuery);
    }

    public WikiPage getPage() {
        return page;
    }

    public String getRawQuery() {
        return rawQuery;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getFromType() {
        return fromType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
