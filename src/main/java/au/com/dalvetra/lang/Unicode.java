/*
 * Finds the start and end of the sentence around a position by scanning for full stops: '.', '!',
 * '?', their full-width forms, and line breaks.
 */
package au.com.dalvetra.lang;

/**
 * Sentence bounds in text.
 */
public class Unicode {

    private static boolean isFullStop(char c) {
        return c == '.' || c == '!' || c == '?' || c == '\u3002' || c == '\uff01' || c == '\uff1f' || c == '\n';
    }

    /**
     * The start of the sentence that holds pos.
     */
    public static int backToBeginning(String text, int pos) {
        int i = Math.min(pos, text.length());
        // Scans back to just after the previous full stop, or to the start of the text.
        while (i > 0 && !isFullStop(text.charAt(i - 1)))
            i--;
        while (i < text.length() && Character.isWhitespace(text.charAt(i)))
            i++;
        // Skipping whitespace may pass pos, and the min keeps the result at or before pos. Example
        // with "Hi. Yo": from 4 it returns 4; from 3, the space, skipping reaches 4 and 3 is
        // returned.
        return Math.min(i, Math.max(pos, 0));
    }

    /**
     * The end of the sentence that holds pos, its full stop included.
     */
    public static int toFullStop(String text, int pos) {
        int i = Math.max(pos, 0);
        while (i < text.length() && !isFullStop(text.charAt(i)))
            i++;
        // Example with "Hi. Yo": from 0 it stops at '.' (index 2) and returns 3; from 4 no stop is
        // found and the length 6 is returned.
        return Math.min(i + 1, text.length());
    }
}
