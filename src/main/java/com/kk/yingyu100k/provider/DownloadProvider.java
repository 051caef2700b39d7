/*
 * Keeps one row per video url in the table vedio_download of vedio_download.db, read and written
 * through static methods that each reach the database through db(). insert replaces any row with
 * the same url, while updateState and updateSize change only their own columns of a row that
 * already exists, so a record has to be inserted before those updates have any effect. Reads turn
 * each row into a DownloadInfo through read(), which depends on the column order in COLUMNS.
 */
package com.kk.yingyu100k.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The video download records, one per video url, in an SQLite table.
 */
public class DownloadProvider {

    private static final String DB_NAME = "vedio_download.db";
    private static final String TABLE = "vedio_download";
    /**
     * read() indexes these columns by position (0 url through 6 paused), so this order and read()
     * must change together.
     */
    private static final String[] COLUMNS = {"url", "name", "downloaded_size", "total_size", "thumb",
            "waiting", "paused"};

    /**
     * Shared by every caller; db() creates it once, lazily, under the class lock.
     */
    private static Helper helper;

    /** A video's download record. */
    public static class DownloadInfo {
        public String url;
        public String name;
        public int downloadedSize;
        public int totalSize;
        public byte[] thumb;
        public boolean waiting;
        public boolean paused;
    }

    /** A row's download state as a list shows it. */
    public static class DownloadState {
        public boolean waiting;
        public int pauseFlag;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, name TEXT, downloaded_size INTEGER,"
                    + " total_size INTEGER, thumb BLOB, waiting INTEGER, paused INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * synchronized so that two threads making the first call cannot both create a Helper; the
     * helper keeps the application context rather than the caller's context.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new Helper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    /** All records, keyed by url. */
    public static Map<String, DownloadInfo> queryAll(Context context) {
        Map<String, DownloadInfo> result = new HashMap<String, DownloadInfo>();
        // url is the primary key, so each url appears once and no map entry below is overwritten.
        Cursor cursor = db(context).query(TABLE, COLUMNS, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                DownloadInfo info = read(cursor);
                result.put(info.url, info);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The record of the url; an empty record (url null, sizes 0) when there is none. */
    public static DownloadInfo query(Context context, String url) {
        Cursor cursor = db(context).query(TABLE, COLUMNS, "url = ?", new String[] {url}, null, null, null);
        try {
            // moveToFirst is false when no row matches; the blank DownloadInfo then has url, name
            // and thumb null, both sizes 0 and both flags false.
            return cursor.moveToFirst() ? read(cursor) : new DownloadInfo();
        } finally {
            cursor.close();
        }
    }

    public static void insert(Context context, DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.url);
        values.put("name", info.name);
        values.put("downloaded_size", info.downloadedSize);
        values.put("total_size", info.totalSize);
        values.put("thumb", info.thumb);
        // SQLite has no boolean type, so flags are stored as 1 or 0; read() turns any non-zero
        // value back into true.
        values.put("waiting", info.waiting ? 1 : 0);
        values.put("paused", info.paused ? 1 : 0);
        // With CONFLICT_REPLACE, inserting a url that already exists replaces the whole row, so
        // any field left at its default in info overwrites the stored value.
        db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void updateState(Context context, String url, boolean paused, boolean waiting) {
        ContentValues values = new ContentValues();
        values.put("paused", paused ? 1 : 0);
        values.put("waiting", waiting ? 1 : 0);
        // A url that was never inserted matches no row, and nothing changes.
        db(context).update(TABLE, values, "url = ?", new String[] {url});
    }

    /** Stores the bytes downloaded so far and, when known (above 0), the file's full size. */
    public static void updateSize(Context context, String url, int downloadedSize, int totalSize) {
        ContentValues values = new ContentValues();
        values.put("downloaded_size", downloadedSize);
        // A totalSize of 0 or less keeps the stored total, e.g. updateSize(url, 500, 0) changes
        // only downloaded_size, to 500.
        if (totalSize > 0) {
            values.put("total_size", totalSize);
        }
        db(context).update(TABLE, values, "url = ?", new String[] {url});
    }

    public static void delete(Context context, String url) {
        db(context).delete(TABLE, "url = ?", new String[] {url});
    }

    private static DownloadInfo read(Cursor cursor) {
        DownloadInfo info = new DownloadInfo();
        info.url = cursor.getString(0);
        info.name = cursor.getString(1);
        info.downloadedSize = cursor.getInt(2);
        info.totalSize = cursor.getInt(3);
        info.thumb = cursor.getBlob(4);
        info.waiting = cursor.getInt(5) != 0;
        info.paused = cursor.getInt(6) != 0;
        return info;
    }
}
