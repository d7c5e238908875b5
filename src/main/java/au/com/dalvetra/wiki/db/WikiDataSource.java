/*
 * Reads articles, titles and math images from one local SQLite article database opened through
 * WikiSQLiteHelperAndroid. open must succeed before any query, since the queries use the database
 * handle directly; close releases the handle and a later open reopens it. The open mode is read
 * only when open runs, and a separate lock lets callers keep others out across several calls. Each
 * query closes its own cursor except the math query, which hands its cursor to the caller.
 */
package au.com.dalvetra.wiki.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.dalvetra.wiki.wiki.WikiArticle;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Article reads from the local database.
 */
public class WikiDataSource {

    private static final String LOG_TAG = "WikiDataSource";

    public static int version = 2;
    public static int dataType;
    public static boolean DEBUG;

    /**
     * Article ids from..to (inclusive) that the extension database dbName, number id, serves.
     */
    public static class DatabaseRange {
        private final int from;
        private final int to;
        private final String dbName;
        private final int id;
        /**
         * The only range field that changes after construction; it is false until setAvailable.
         */
        private boolean available;

        public DatabaseRange(int from, int to, String dbName, int id) {
            this.from = from;
            this.to = to;
            this.dbName = dbName;
            this.id = id;
        }

        public int getFrom() {
            return from;
        }

        public int getTo() {
            return to;
        }

        public String getDbName() {
            return dbName;
        }

        public int getId() {
            return id;
        }

        public boolean isAvailable() {
            return available;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }
    }

    private final WikiSQLiteHelperAndroid helper;
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Null until open succeeds, and null again after close.
     */
    private SQLiteDatabase db;
    /**
     * Mode 1 opens read-only in the helper.
     */
    private int openMode = 1;

    public WikiDataSource(WikiSQLiteHelperAndroid helper) {
        this.helper = helper;
    }

    /**
     * Takes effect at the next open; a database that is already open keeps its mode until it is
     * closed.
     */
    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    /**
     * Synchronized with close so two threads cannot open at once; a failed open is only logged and
     * leaves isReady false.
     */
    public synchronized void open() {
        if (!isReady()) {
            try {
                db = helper.open(openMode);
            } catch (Exception e) {
                Log.e(LOG_TAG, "cannot open the database", e);
            }
        }
    }

    public synchronized void close() {
        if (db != null) {
            db.close();
            // Clearing the handle lets the next open reopen the file.
            db = null;
        }
    }

    public boolean isReady() {
        // A handle that was closed elsewhere also counts as not ready, so open replaces it.
        return db != null && db.isOpen();
    }

    /**
     * This lock is separate from the synchronized open and close, and the queries here do not take
     * it; each lock needs a matching unlock on the same thread.
     */
    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    private Cursor query(String sql, String... args) {
        // The args bind, in order, to the ? placeholders.
        return db.rawQuery(sql, args);
    }

    /**
     * The highest article id.
     */
    public long getArticleCount() {
        try (Cursor c = query("SELECT MAX(id) FROM article")) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    public WikiArticle getWikiArticle(long id) {
        try (Cursor c = query("SELECT id, title, redirect, abstract, article FROM article WHERE id = ?", String.valueOf(id))) {
            // A missing id gives null.
            return c.moveToFirst() ? WikiSQLiteHelperAndroid.cursorToArticle(c) : null;
        }
    }

    public String getWikiArticleTitleById(long id) {
        try (Cursor c = query("SELECT title FROM article WHERE id = ?", String.valueOf(id))) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public boolean checkRedirectArticle(String dbName, long id) {
        try (Cursor c = query("SELECT redirect FROM article WHERE id = ?", String.valueOf(id))) {
            // A missing row counts as not a redirect.
            return c.moveToFirst() && c.getInt(0) != 0;
        }
    }

    /**
     * An article (not a redirect) picked at random, each equally likely.
     */
    public WikiArticle getRandomArticle() {
        // ORDER BY RANDOM() gives every matching row a random key and sorts them all, so the query
        // reads every non-redirect row.
        try (Cursor c = query("SELECT id, title, redirect, abstract, article FROM article WHERE redirect = 0 ORDER BY RANDOM() LIMIT 1")) {
            return c.moveToFirst() ? WikiSQLiteHelperAndroid.cursorToArticle(c) : null;
        }
    }

    public String getRandomArticleTitle() {
        // Null when there is no non-redirect article.
        WikiArticle article = getRandomArticle();
        return article == null ? null : article.getTitle();
    }

    /**
     * Column 0 of the row is the image.
     */
    public Cursor getMathEquationCursor(String id) {
        // The caller must close the returned cursor; an unknown id gives an empty cursor.
        return query("SELECT image FROM math WHERE id = ?", id);
    }
}
