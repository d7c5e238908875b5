/*
 * Rewrites math image URLs in offline page HTML from one prefix to another, first passing each URL
 * to the controller when math images are stored. It also builds short search snippets around query
 * terms. Both prefixes are static and shared by all instances, so their setters must run before
 * process. snippetSize serves as both the allowed term distance and the snippet length.
 */
package au.com.dalvetra.wiki.offline;

import au.com.dalvetra.lang.Unicode;
import au.com.dalvetra.utils.TextUtils;
import au.com.dalvetra.wiki.db.WikiDataSource;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wiki.wiki.WikiPageProcessor;
import au.com.dalvetra.wiki.wiki.WikiParser;
import au.com.dalvetra.wt.Controller;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class WikiPageOfflineProcessor implements WikiPageProcessor {

    private static String mathImagePatternFrom;
    private static String mathImagePatternTo;
    
    public static String MATH_IMAGE_PATTERN_FROM = "http://localhost/math-all";
    public static String MATH_IMAGE_PATTERN_TO = "file://";
    
    public static int snippetSize = 70;

    private Controller controller;
    
    public WikiPageOfflineProcessor(Controller controller) {
        this.controller = controller;
    }
    
    public static void setMathImagePatternFrom(String math_image_pattern_from) {
        mathImagePatternFrom = math_image_pattern_from;
    }
    
    public static void setMathImagePatternTo(String math_image_pattern_to) {
        mathImagePatternTo = math_image_pattern_to;
    }
    
    public static String getMathImagePatternFrom() {
        return mathImagePatternFrom;
    }
    
    public static String getMathImagePatternTo() {
        return mathImagePatternTo;
    }


    @Override
    public String process(String html) {
        // Each match runs from the prefix plus a slash to the next double quote, and the URL
        // passed on excludes that quote. The prefix is compiled as a regular expression, so any
        // metacharacters in it keep their regex meaning.
        if (((WikieTalkieOfflineController)controller).hasMathImageStored()) {
            Pattern mathUrlPattern = Pattern.compile(mathImagePatternFrom + "/.*?\"" );
            Matcher mathUrlMatcher = mathUrlPattern.matcher(html);
            String url;
            
            while (mathUrlMatcher.find()) {
                url = html.substring(mathUrlMatcher.start(), mathUrlMatcher.end()-1);
                controller.processMathUrl(url, mathImagePatternFrom.length());
            }
        }
        
        Pattern pattern = Pattern.compile(mathImagePatternFrom);
        Matcher matcher = pattern.matcher(html);
        return matcher.replaceAll(mathImagePatternTo);
    }
    
    @Override
    public void processUrl(String url) {
        return; // keep empty
    }

    /**
     * Returns {start, first occurrence of term two, first occurrence of term three}, with -1 for a
     * missing term, and terms past the third are ignored. The start is the last first-term
     * occurrence with a close enough later term, else the first one. For example, with the first
     * term at 5 and 200, the second at 210 and allowedSize 70, position 5 fails at distance 205
     * and 200 passes, giving {200, 210, -1}.
     */
    public static int[] getSnippetPosition(String text, String[] terms, int allowedSize) {
        String first = terms[0];
        int pos = 0;
        int size = Math.min(terms.length, 3);
        
        int[] found = new int[3];
        found[1] = -1;
        found[2] = -1;
        
        pos = text.indexOf(first, pos);

        if (pos > -1) {
            found[0] = pos;
        } else {
            found[0] = 0;
        }

        int secondPos;
        String term;

        // A first term that is absent or at index 0 skips the loop, leaving the start at 0.
        while (pos > 0) {
            for (int i=1; i<size; i++) {
                term = terms[i];
                secondPos = text.indexOf(term);
                
                while (secondPos > -1) {
                    if (found[i] == -1) {
                        found[i] = secondPos;
                    }
                    
                    // Term two must lie within allowedSize of the current first-term position pos.
                    // Term three must lie within allowedSize of both pos and found[1], and found[1]
                    // is that term's first occurrence.
                    if ((i == 1 && Math.abs(secondPos - pos) <= allowedSize) || (i > 1 && Math.abs(secondPos - pos) <= allowedSize && Math.abs(secondPos - found[1]) <= allowedSize)) {
                        if (pos != found[0]) {
                            found[0] = pos;
                        }
                        break;
                        
                    } else {
                        secondPos = text.indexOf(term, secondPos + 1);
                    }
                }
            }
            
            pos = text.indexOf(first, pos + 1);
        }

        return found;
    }
    
    public static String getSnippet(String query, String text) {
        // The snippet is the text between the positions that Unicode.backToBeginning and
        // Unicode.toFullStop give around the start, ellipsized to snippetSize.
        int pos = getSnippetPosition(text, query.split(" "), WikiPageOfflineProcessor.snippetSize)[0];
        int start = Unicode.backToBeginning(text, pos);
        int end = Unicode.toFullStop(text, pos);
        
        return TextUtils.ellipsize(text.substring(start, end), WikiPageOfflineProcessor.snippetSize);
    }
    
    public static String getAbstractAsSnippet(String query, String text) {
        WikiPage page = new WikiPage();
        page.setText(text);
        String snippet;
        
        // For dataType 2, the abstract is still loaded after a JSON parse error, from whatever was
        // parsed.
        if (WikiDataSource.dataType == 2) {
            page.setHasFullText(true);
            
            try {
                WikiParser.parseJsonArticleText4MobileView(text, page, 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
             
            page.loadAbstract();
            snippet = page.getAbstract();
        } else {
            snippet = text;
        }
        
        return TextUtils.ellipsize(snippet, WikiPageOfflineProcessor.snippetSize);
    }
}
