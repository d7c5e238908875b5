/*
 * Stands in for an extension app's content provider (extension "en2", ids 1000-1999), for runs and
 * tests: serves article/<id>, redirect/<id> (a row only for a redirect) and math/<id> (column 0 the
 * image) from an extension database of the app's schema built from stubs/sample/ext-en2.txt.
 */
package au.com.dalvetra.wiki.offline;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;

public class ExtensionProviderStandIn extends ContentProvider {

    private SQLiteDatabase db;

    /**
     * Installs the extension: its package and its provider under the authority of extension apps.
     */
    public static void install(Context app) {
        String name = app.getString(R.string.package_name_part) + ".en2";
        Robolectric.setupContentProvider(ExtensionProviderStandIn.class, name + ".provider");
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Override
    public boolean onCreate() {
        File file = getContext().getDatabasePath("ext-en2.db");
        try {
            SampleData.buildDatabase(file, SampleData.read("ext-en2.txt"), false);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String sql;
        switch (uri.getPathSegments().get(0)) {
            case "article":
                sql = "SELECT id, title, redirect, abstract, article FROM article WHERE id = ?";
                break;
            case "redirect":
                sql = "SELECT id FROM article WHERE id = ? AND redirect != 0";
                break;
            case "math":
                sql = "SELECT image FROM math WHERE id = ?";
                break;
            default:
                return null;
        }
        return db.rawQuery(sql, new String[]{uri.getLastPathSegment()});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
