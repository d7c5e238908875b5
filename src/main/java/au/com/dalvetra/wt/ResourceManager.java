/*
 * Maps a language domain code to its position in the wiki_lang_codes resource array, which is read
 * once when the object is constructed.
 */
package au.com.dalvetra.wt;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * The languages that the app knows, in the order of the wiki_lang_codes array.
 */
public class ResourceManager {

    private final List<String> langCodes;

    /**
     * A language code paired with its index in that array.
     */
    public static class WikiLang {
        private final String code;
        private final int index;

        public WikiLang(String code, int index) {
            this.code = code;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public ResourceManager(Context context) {
        langCodes = Arrays.asList(context.getResources().getStringArray(R.array.wiki_lang_codes));
    }

    public WikiLang getWikiLang(String domain) {
        // An unknown code throws instead of returning -1, so callers always get a valid index. A
        // code listed twice gets its first position.
        int index = langCodes.indexOf(domain);
        if (index < 0)
            throw new IllegalArgumentException("unknown language: " + domain);
        return new WikiLang(domain, index);
    }
}
