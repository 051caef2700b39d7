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
    private static Context helperContext;

    /** One row; an empty resource means "no row". status: -1 new, 2 downloading, 3 paused, 4 downloaded. */
    public static class DownloadRecord {
        public String resource = "";
        public int status = -1;
        public boolean isPaused;
        public int pictureId;
        public String title;
        public String name;
        public String cover;
        public int size;
        public int priority = 10;
    }

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null || helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            helper = new DbHelper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    /** Never null: a resource with no row gives a record whose resource is empty. */
    public static DownloadRecord query(Context context, String resource) {
        List<DownloadRecord> list = select(context, "resource=?", new String[] { resource });
        return list.isEmpty() ? new DownloadRecord() : list.get(0);
    }

    /** All rows, highest priority first. */
    public static List<DownloadRecord> queryAll(Context context) {
        return select(context, null, null);
    }

    public static void insert(Context context, DownloadRecord record) {
        db(context).insert(TABLE, null, toValues(record));
    }

    public static void update(Context context, String resource, DownloadRecord record) {
        db(context).update(TABLE, toValues(record), "resource=?", new String[] { resource });
    }

    public static void delete(Context context, String resource) {
        db(context).delete(TABLE, "resource=?", new String[] { resource });
    }

    private static List<DownloadRecord> select(Context context, String where, String[] args) {
        List<DownloadRecord> list = new ArrayList<DownloadRecord>();
        Cursor c = db(context).query(TABLE, null, where, args, null, null, "priority DESC, rowid");
        try {
            while (c.moveToNext()) {
                DownloadRecord r = new DownloadRecord();
                r.resource = c.getString(c.getColumnIndex("resource"));
                r.status = c.getInt(c.getColumnIndex("status"));
                r.isPaused = c.getInt(c.getColumnIndex("is_paused")) != 0;
                r.pictureId = c.getInt(c.getColumnIndex("picture_id"));
                r.title = c.getString(c.getColumnIndex("title"));
                r.name = c.getString(c.getColumnIndex("name"));
                r.cover = c.getString(c.getColumnIndex("cover"));
                r.size = c.getInt(c.getColumnIndex("size"));
                r.priority = c.getInt(c.getColumnIndex("priority"));
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static ContentValues toValues(DownloadRecord r) {
        ContentValues v = new ContentValues();
        v.put("resource", r.resource);
        v.put("status", r.status);
        v.put("is_paused", r.isPaused ? 1 : 0);
        v.put("picture_id", r.pictureId);
        v.put("title", r.title);
        v.put("name", r.name);
        v.put("cover", r.cover);
        v.put("size", r.size);
        v.put("priority", r.priority);
        return v;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "download_records.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (resource TEXT PRIMARY KEY, status INTEGER, is_paused INTEGER,"
                    + " picture_id INTEGER, title TEXT, name TEXT, cover TEXT, size INTEGER, priority INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
