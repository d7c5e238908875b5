package au.com.dalvetra.wiki.offline.full.en;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
