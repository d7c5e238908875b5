/*
 * Sets up offline page rendering. After the base initializer runs, it installs a
 * WikiPageOfflineProcessor as the page processor. It then fills that processor's static snippet
 * size and math image patterns from app resources and the settings' math cache path.
 */
package au.com.dalvetra.wiki.offline.full;

import android.content.Context;

import au.com.dalvetra.wiki.offline.WikiPageOfflineProcessor;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.WikieTalkieSettings;

/**
 * Initialize Wiki Page processor for offline version
 */
public class Initializer extends au.com.dalvetra.wt.Initializer {
    public Initializer(Controller controller) {
        super(controller);
        WikiPage.setPageProcessor(new WikiPageOfflineProcessor(controller));
        WikieTalkieSettings settings = controller.getSettings();
        Context context = settings.getContext();
        String ptnFrm = context.getResources().getString(R.string.math_image_pattern_from);
        String ptnTo = context.getResources().getString(R.string.math_image_pattern_to);
        String mathImageStorage = settings.getAppMathCachePath();

        // A blank or whitespace-only resource falls back to the processor's built-in source
        // pattern; the target pattern has no such fallback.
        if (ptnFrm.trim().length() == 0) ptnFrm = WikiPageOfflineProcessor.MATH_IMAGE_PATTERN_FROM;

        // These static values are shared by every WikiPageOfflineProcessor, not just the instance
        // installed above.
        WikiPageOfflineProcessor.snippetSize = context.getResources().getInteger(R.integer.snippet_size);
        WikiPageOfflineProcessor.setMathImagePatternFrom(ptnFrm);
        // The target pattern is built as the built-in prefix, then the math cache path, then the
        // resource suffix when it is not empty.
        WikiPageOfflineProcessor.setMathImagePatternTo(WikiPageOfflineProcessor.MATH_IMAGE_PATTERN_TO
                + mathImageStorage  + (ptnTo.length() > 0?ptnTo:""));
    }
}
