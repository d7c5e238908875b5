/*
 * Shortens text for display.
 */
package au.com.dalvetra.utils;

public class TextUtils {

    /**
     * The text cut to max characters, ending in an ellipsis when cut.
     */
    public static String ellipsize(String text, int max) {
        if (text == null || text.length() <= max)
            return text;
        // Example: "Hello world" with max 5 gives "Hell…", five characters; trim can make the
        // result shorter.
        return text.substring(0, Math.max(0, max - 1)).trim() + "\u2026";
    }
}
