/*
 * Builds the content URIs of extension apps' providers from one shared authority prefix, which
 * setAuthority must set before any name is built.
 */
package au.com.dalvetra.wiki.offline.data;

import android.content.Context;

import au.com.dalvetra.wiki.offline.R;

/**
 * Addresses of the content providers of extension apps: the extension of database dbName (e.g.
 * "en2") serves content://<package_name_part>.<dbName>.provider/article/<id>, .../redirect/<id>
 * (a row only for a redirect) and .../math/<id> (column 0 the image).
 */
public class WikiContentProvider {

    /**
     * Null until setAuthority runs; string concatenation then puts the text "null" in names.
     */
    private static String authority;

    public static String getAuthority() {
        return authority;
    }

    public static void setAuthority(Context context) {
        authority = context.getString(R.string.package_name_part);
    }

    public static String getAuthorityName(String dbName) {
        return authority + "." + dbName + ".provider";
    }

    public static String getArticleUrl(String authorityName, long id) {
        return "content://" + authorityName + "/article/" + id;
    }

    public static String getIfRedirectUrl(String authorityName, long id) {
        return "content://" + authorityName + "/redirect/" + id;
    }

    public static String getMathImageUrl(String authorityName, String id) {
        return "content://" + authorityName + "/math/" + id;
    }
}
