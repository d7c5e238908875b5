/*
 * Sample data for runs and tests under Robolectric (not part of the app): builds the data files that
 * the app's expansion file carries - doc.lst and index.db (through the engine stand-in's indexer)
 * and wikipedia.db - and extension databases, from the sample articles in stubs/sample.
 */
package au.com.dalvetra.wiki.offline;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;

import au.com.dalvetra.wiki.db.WikiSQLiteHelperAndroid;

import org.renvavo.swig.RENVAVO_indexer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SampleData {

    public static final File SAMPLE_DIR = new File("stubs/sample");
    public static final String[] DATA_FILES = {"doc.lst", "index.db", "wikipedia.db"};

    /**
     * The rows of a sample file: id, title, redirect, text.
     */
    public static List<String[]> read(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(SAMPLE_DIR, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty())
                rows.add(line.split("\t", 4));
        }
        return rows;
    }

    /**
     * An article database of the app's schema; withMath adds the sample math image.
     */
    public static void buildDatabase(File file, List<String[]> rows, boolean withMath) throws IOException {
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : WikiSQLiteHelperAndroid.SCHEMA)
            db.execSQL(sql);
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("id", Long.parseLong(row[0]));
            values.put("title", row[1]);
            values.put("redirect", Integer.parseInt(row[2]));
            values.put("abstract", "1".equals(row[2]) ? null : Html.fromHtml(row[3]).toString().trim());
            values.put("article", row[3]);
            db.insert("article", null, values);
        }
        if (withMath) {
            ContentValues values = new ContentValues();
            values.put("id", "eid");
            values.put("image", Files.readAllBytes(new File(SAMPLE_DIR, "eid.png").toPath()));
            db.insert("math", null, values);
        }
        db.close();
    }

    /**
     * doc.lst, index.db and wikipedia.db in dir: the index and doc list cover the main and the
     * extension articles.
     */
    public static void buildDataFiles(File dir) throws IOException {
        dir.mkdirs();
        List<String[]> main = read("articles.txt");
        buildDatabase(new File(dir, "wikipedia.db"), main, true);
        Map<String, String[]> all = new LinkedHashMap<>();
        for (String[] row : read("ext-en2.txt"))
            all.put(row[0], row);
        for (String[] row : main)
            all.put(row[0], row);
        RENVAVO_indexer indexer = new RENVAVO_indexer();
        indexer.init("sample -findex " + new File(dir, "index.db") + " -fdoclist " + new File(dir, "doc.lst"));
        for (String[] row : all.values())
            indexer.index_document(row[0] + "\t" + row[1], "1".equals(row[2]) ? row[1] : row[3]);
        indexer.finish();
        indexer.delete();
    }

    /**
     * The main expansion file: a zip of the three data files, or of those named in entries.
     */
    public static void buildMainExpansion(File obbFile, String... entries) throws IOException {
        File dir = Files.createTempDirectory("sample").toFile();
        buildDataFiles(dir);
        obbFile.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obbFile))) {
            for (String name : entries.length > 0 ? entries : DATA_FILES) {
                zip.putNextEntry(new ZipEntry(name));
                Files.copy(new File(dir, name).toPath(), zip);
                zip.closeEntry();
            }
        }
    }
}
