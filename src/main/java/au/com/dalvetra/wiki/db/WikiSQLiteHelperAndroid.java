/*
 * Locates the article database file under a folder and opens it with flags chosen from an open
 * mode. WikiDataSource calls open and turns rows into WikiArticle objects with cursorToArticle.
 */
package au.com.dalvetra.wiki.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.dalvetra.wiki.wiki.WikiArticle;

import java.io.File;

/**
 * Opens an article database file. Schema: article(id, title, redirect, abstract, article), where
 * a redirect's article text is its target title, and math(id, image).
 */
public class WikiSQLiteHelperAndroid {

    /**
     * The table statements for this layout; nothing here runs them.
     */
    public static final String[] SCHEMA = {
            "CREATE TABLE article (id INTEGER PRIMARY KEY, title TEXT, redirect INTEGER, abstract TEXT, article TEXT)",
            "CREATE TABLE math (id TEXT PRIMARY KEY, image BLOB)"
    };

    private final Context context;
    private final String path;

    public WikiSQLiteHelperAndroid(Context context, String dir, String fileName) {
        this.context = context;
        // The full file path, fixed at construction.
        this.path = dir + File.separator + fileName;
    }

    public WikiSQLiteHelperAndroid(Context context, String dir) {
        // Example: dir "/data" gives "/data/wikipedia.db".
        this(context, dir, "wikipedia.db");
    }

    /**
     * Mode 2 opens for writing, 3 for reading without localized collators, any other for reading.
     */
    public SQLiteDatabase open(int openMode) {
        // Example: mode 3 gives read-only plus no localized collators, and mode 1 gives read-only
        // alone. openDatabase throws when the file cannot be opened; WikiDataSource.open catches
        // that.
        int flags = openMode == 2 ? SQLiteDatabase.OPEN_READWRITE : SQLiteDatabase.OPEN_READONLY;
        if (openMode == 3)
            flags |= SQLiteDatabase.NO_LOCALIZED_COLLATORS;
        return SQLiteDatabase.openDatabase(path, null, flags);
    }

    /**
     * Reads the row of an article table, from this schema's database or an extension's provider.
     */
    public static WikiArticle cursorToArticle(Cursor c) {
        WikiArticle wa = new WikiArticle();
        // Columns are found by name, so any column order works; a missing column makes
        // getColumnIndexOrThrow throw IllegalArgumentException.
        wa.setId(c.getLong(c.getColumnIndexOrThrow("id")));
        wa.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        // Any nonzero value means a redirect.
        wa.setRedirect(c.getInt(c.getColumnIndexOrThrow("redirect")) != 0);
        wa.setAbstract(c.getString(c.getColumnIndexOrThrow("abstract")));
        wa.setArticle(c.getString(c.getColumnIndexOrThrow("article")));
        return wa;
    }
}
