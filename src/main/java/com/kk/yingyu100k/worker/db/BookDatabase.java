package com.kk.yingyu100k.worker.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.worker.db.lesson.LessonRecord;
import com.kk.yingyu100k.worker.db.resource.BookResource;
import com.kk.yingyu100k.worker.db.series.BookSeries;
import com.kk.yingyu100k.worker.db.word.WordRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The book database the app ships (presses, series, books, units, words, chapters). Its schema and
 * rows are the SQL text in assets/&lt;name&gt;.sql, run once when the database is first opened. Queries
 * run on the worker threads of DbQueryManager; the flags arguments choose no columns here, every
 * record is filled whole.
 */
public class BookDatabase {
    private static final Map<String, BookDatabase> instances = new HashMap<String, BookDatabase>();

    private static final String SERIES_COLUMNS = "series.id, series.name, press.name";
    private static final String SERIES_FROM = " FROM series JOIN press ON press.id = series.press_id";
    private static final String BOOK_COLUMNS = "id, name, res_name, series_id, grade";
    private static final String WORD_COLUMNS = "id, word, phonetic, meaning, image";

    private final OpenHelper helper;

    private BookDatabase(Context context, String dbName) {
        helper = new OpenHelper(context, dbName);
    }

    public static synchronized BookDatabase getInstance(String dbName) {
        BookDatabase db = instances.get(dbName);
        if (db == null) {
            db = new BookDatabase(AppContext.application, dbName);
            instances.put(dbName, db);
        }
        return db;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        private final Context context;
        private final String name;

        OpenHelper(Context context, String name) {
            super(context, name, null, 1);
            this.context = context;
            this.name = name;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String statement : readScript(context, name + ".sql").split(";\\s*\n")) {
                StringBuilder sql = new StringBuilder();
                for (String line : statement.split("\n")) {
                    if (!line.trim().startsWith("--")) {
                        sql.append(line).append('\n');
                    }
                }
                if (sql.toString().trim().length() > 0) {
                    db.execSQL(sql.toString());
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static String readScript(Context context, String asset) {
        try {
            InputStream in = context.getAssets().open(asset);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + asset, e);
        }
    }

    private Cursor query(String sql, Object... args) {
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = String.valueOf(args[i]);
        }
        return helper.getReadableDatabase().rawQuery(sql, params);
    }

    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private static BookSeries readSeries(Cursor c) {
        BookSeries series = new BookSeries();
        series.id = c.getInt(0);
        series.name = c.getString(1);
        series.pressName = c.getString(2);
        return series;
    }

    private static BookResource readBook(Cursor c) {
        BookResource book = new BookResource();
        book.id = c.getInt(0);
        book.name = c.getString(1);
        book.resName = c.getString(2);
        book.seriesId = c.getInt(3);
        book.category = c.getInt(4);
        return book;
    }

    private static WordRecord readWord(Cursor c) {
        WordRecord word = new WordRecord();
        word.id = c.getInt(0);
        word.word = c.getString(1);
        word.phonetic = c.getString(2);
        word.meaning = c.getString(3);
        word.image = c.getString(4);
        return word;
    }

    private ArrayList<BookResource> queryBooks(String where, Object... args) {
        ArrayList<BookResource> books = new ArrayList<BookResource>();
        Cursor c = query("SELECT " + BOOK_COLUMNS + " FROM book WHERE " + where + " ORDER BY series_id, grade, seq", args);
        try {
            while (c.moveToNext()) {
                books.add(readBook(c));
            }
        } finally {
            c.close();
        }
        return books;
    }

    private ArrayList<WordRecord> queryWords(String where, Object... args) {
        ArrayList<WordRecord> words = new ArrayList<WordRecord>();
        Cursor c = query("SELECT " + WORD_COLUMNS + " FROM word WHERE " + where + " ORDER BY unit_id, seq", args);
        try {
            while (c.moveToNext()) {
                words.add(readWord(c));
            }
        } finally {
            c.close();
        }
        return words;
    }

    /** The unit ids of a book, in book order; empty when the book has no word table. */
    public List<Integer> queryIdList(int bookId) {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor c = query("SELECT id FROM unit WHERE book_id = ? ORDER BY seq", bookId);
        try {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /** The units with these ids (id and name), in book order. */
    public List<LessonRecord> queryLessonsByIds(List<Integer> ids, long flags) {
        List<LessonRecord> units = new ArrayList<LessonRecord>();
        if (ids.isEmpty()) {
            return units;
        }
        Cursor c = query("SELECT id, name FROM unit WHERE id IN (" + placeholders(ids.size()) + ") ORDER BY book_id, seq",
                ids.toArray());
        try {
            while (c.moveToNext()) {
                LessonRecord unit = new LessonRecord();
                unit.id = c.getInt(0);
                unit.name = c.getString(1);
                units.add(unit);
            }
        } finally {
            c.close();
        }
        return units;
    }

    /** The words of a unit (id and word), in unit order. */
    public List<LessonRecord> queryLessonList(int unitId, long flags) {
        List<LessonRecord> words = new ArrayList<LessonRecord>();
        for (WordRecord w : queryWords("unit_id = ?", unitId)) {
            LessonRecord record = new LessonRecord();
            record.id = w.id;
            record.word = w.word;
            words.add(record);
        }
        return words;
    }

    /** The books of a series. */
    public List<BookResource> queryResourceList(int seriesId, long flags) {
        return queryBooks("series_id = ?", seriesId);
    }

    /** The book with this id, or null. */
    public BookResource queryResource(int bookId, long flags) {
        List<BookResource> books = queryBooks("id = ?", bookId);
        return books.isEmpty() ? null : books.get(0);
    }

    /** The book with this name, or null. */
    public BookResource queryResourceByName(String name, long flags) {
        List<BookResource> books = queryBooks("name = ?", name);
        return books.isEmpty() ? null : books.get(0);
    }

    /** The books of a series for one grade. */
    public ArrayList<BookResource> queryResourcesOfSeries(int category, int seriesId) {
        return queryBooks("grade = ? AND series_id = ?", category, seriesId);
    }

    /** The books of one grade. */
    public List<BookResource> queryResourcesByCategory(int category, long flags) {
        return queryBooks("grade = ?", category);
    }

    /** The series with this id, or null. */
    public BookSeries querySeries(int seriesId) {
        List<BookSeries> series = querySeriesByIds(java.util.Collections.singletonList(seriesId), -1L);
        return series.isEmpty() ? null : series.get(0);
    }

    /** The series with these ids, each once, in series order. */
    public List<BookSeries> querySeriesByIds(List<Integer> ids, long flags) {
        ArrayList<BookSeries> series = new ArrayList<BookSeries>();
        if (ids.isEmpty()) {
            return series;
        }
        Cursor c = query("SELECT " + SERIES_COLUMNS + SERIES_FROM + " WHERE series.id IN (" + placeholders(ids.size())
                + ") ORDER BY series.seq", ids.toArray());
        try {
            while (c.moveToNext()) {
                series.add(readSeries(c));
            }
        } finally {
            c.close();
        }
        return series;
    }

    /**
     * The series named by seriesOrder, a comma-separated list of series ids, in that order. Never
     * null; ids with no series are skipped.
     */
    public ArrayList<BookSeries> querySeriesList(String seriesOrder, long flags) {
        ArrayList<BookSeries> ordered = new ArrayList<BookSeries>();
        List<Integer> ids = new ArrayList<Integer>();
        for (String id : seriesOrder.split(",")) {
            if (id.trim().length() > 0) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        List<BookSeries> found = querySeriesByIds(ids, flags);
        for (int id : ids) {
            for (BookSeries series : found) {
                if (series.id == id) {
                    ordered.add(series);
                }
            }
        }
        return ordered;
    }

    /** The word with this id, or null. */
    public WordRecord queryWordRecord(int id, long flags) {
        List<WordRecord> words = queryWords("id = ?", id);
        return words.isEmpty() ? null : words.get(0);
    }

    /** Every row of the word with this id, in each unit it appears in. */
    public List<WordRecord> queryWordEntries(int id, long flags) {
        return queryWords("word = (SELECT word FROM word WHERE id = ?)", id);
    }

    /** The words of a unit with their phonetic, meaning and picture. */
    public List<WordRecord> queryLessonWords(int unitId, long flags) {
        return queryWords("unit_id = ?", unitId);
    }

    /** The first row of a word (any case), or null. */
    public WordRecord queryWord(String word) {
        List<WordRecord> words = queryWords("word = ? COLLATE NOCASE", word);
        return words.isEmpty() ? null : words.get(0);
    }

    /** The chapters of a book, in book order. */
    public List<ChapterInfo.BookChapter> queryChapters(int bookId) {
        List<ChapterInfo.BookChapter> chapters = new ArrayList<ChapterInfo.BookChapter>();
        Cursor c = query("SELECT id, name, first_page, last_page FROM chapter WHERE book_id = ? ORDER BY seq", bookId);
        try {
            while (c.moveToNext()) {
                ChapterInfo.BookChapter chapter = new ChapterInfo.BookChapter();
                chapter.id = c.getInt(0);
                chapter.name = c.getString(1);
                chapter.firstPage = c.getInt(2);
                chapter.lastPage = c.getInt(3);
                chapters.add(chapter);
            }
        } finally {
            c.close();
        }
        return chapters;
    }

    /** The level the press of this book needs, or -1 when the book is unknown. */
    public int queryPressLevel(int bookId) {
        Cursor c = query("SELECT press.level FROM book JOIN series ON series.id = book.series_id"
                + " JOIN press ON press.id = series.press_id WHERE book.id = ?", bookId);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /** The level this app has reached. */
    public int queryReachedLevel() {
        Cursor c = query("SELECT level FROM app_level");
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
