/*
 * Stores picture-book download rows in the table picture_download of download_records.db, keyed by
 * resource. Every public method goes through db(), which builds a new helper when called with a
 * different application context than before. Reads go through select(), which maps each row by
 * column name into a DownloadRecord and orders rows by priority, then by insertion order; writes
 * go through toValues(), which writes every field. insert is a plain insert, so a resource that
 * already has a row is not replaced, and update is the way to change an existing row.
 */
package com.kk.yingyu100k.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture-book download rows (SQLite), one per resource: what the card saved when the download
 * began, plus the status and paused flag PictureBookDownloader keeps up to date.
 */
public class DownloadRecords {
    private static final String TABLE = "picture_download";
    private static DbHelper helper;
    /**
     * The application context the current helper was built with; db() compares against it to
     * decide whether to rebuild.
     */
    private static Context helperContext;

    /** One row; an empty resource means "no row". status: -1 new, 2 downloading, 3 paused, 4 downloaded. */
    public static class DownloadRecord {
        /**
         * query() returns a record with this empty value when no row matches, so callers test for
         * an empty resource to mean "no row".
         */
        public String resource = "";
        public int status = -1;
        public boolean isPaused;
        public int pictureId;
        public String title;
        public String name;
        public String cover;
        public int size;
        /**
         * The priority a new record gets; select() sorts higher values first.
         */
        public int priority = 10;
    }

    private static synchronized SQLiteDatabase db(Context context) {
        // The first call builds a DbHelper, and so does any later call whose application context
        // is a different object from the saved one; otherwise the existing helper is reused.
        if (helper == null || helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            helper = new DbHelper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    /** Never null: a resource with no row gives a record whose resource is empty. */
    public static DownloadRecord query(Context context, String resource) {
        List<DownloadRecord> list = select(context, "resource=?", new String[] { resource });
        // resource is the primary key, so at most one row matches and list.get(0) is that row.
        return list.isEmpty() ? new DownloadRecord() : list.get(0);
    }

    /** All rows, highest priority first. */
    public static List<DownloadRecord> queryAll(Context context) {
        // A null filter and null arguments select every row.
        return select(context, null, null);
    }

    public static void insert(Context context, DownloadRecord record) {
        db(context).insert(TABLE, null, toValues(record));
    }

    public static void update(Context context, String resource, DownloadRecord record) {
        // The row is found by the resource argument, but toValues also writes record.resource, so
        // a record holding a different resource changes that row's key.
        db(context).update(TABLE, toValues(record), "resource=?", new String[] { resource });
    }

    public static void delete(Context context, String resource) {
        db(context).delete(TABLE, "resource=?", new String[] { resource });
    }

    private static List<DownloadRecord> select(Context context, String where, String[] args) {
        List<DownloadRecord> list = new ArrayList<DownloadRecord>();
        // Null columns fetch every column; priority DESC puts e.g. priority 20 ahead of the
        // default 10, and rowid breaks ties by insertion order.
        Cursor cursor = db(context).query(TABLE, null, where, args, null, null, "priority DESC, rowid");
        try {
            while (cursor.moveToNext()) {
                DownloadRecord record = new DownloadRecord();
                // Columns are looked up by name, so this mapping does not depend on the column
                // order in the table.
                record.resource = cursor.getString(cursor.getColumnIndex("resource"));
                record.status = cursor.getInt(cursor.getColumnIndex("status"));
                record.isPaused = cursor.getInt(cursor.getColumnIndex("is_paused")) != 0;
                record.pictureId = cursor.getInt(cursor.getColumnIndex("picture_id"));
                record.title = cursor.getString(cursor.getColumnIndex("title"));
                record.name = cursor.getString(cursor.getColumnIndex("name"));
                record.cover = cursor.getString(cursor.getColumnIndex("cover"));
                record.size = cursor.getInt(cursor.getColumnIndex("size"));
                record.priority = cursor.getInt(cursor.getColumnIndex("priority"));
                list.add(record);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ContentValues toValues(DownloadRecord record) {
        ContentValues values = new ContentValues();
        values.put("resource", record.resource);
        values.put("status", record.status);
        // Stored as 1 or 0; select() reads any non-zero value as paused.
        values.put("is_paused", record.isPaused ? 1 : 0);
        values.put("picture_id", record.pictureId);
        values.put("title", record.title);
        values.put("name", record.name);
        values.put("cover", record.cover);
        values.put("size", record.size);
        values.put("priority", record.priority);
        return values;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "download_records.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // resource is the PRIMARY KEY, so it is unique, and query, update and delete each
            // match at most one row.
            db.execSQL("CREATE TABLE " + TABLE + " (resource TEXT PRIMARY KEY, status INTEGER, is_paused INTEGER,"
                    + " picture_id INTEGER, title TEXT, name TEXT, cover TEXT, size INTEGER, priority INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
