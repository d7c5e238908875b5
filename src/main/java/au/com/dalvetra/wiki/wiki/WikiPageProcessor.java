/*
 * Contract for turning article HTML into its shown form and for handling a URL.
 */
package au.com.dalvetra.wiki.wiki;

/**
 * Turns an article's HTML into what the article page shows.
 */
public interface WikiPageProcessor {

    public String process(String html);

    public void processUrl(String url);
}
