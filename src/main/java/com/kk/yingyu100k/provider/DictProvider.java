/*
 * Serves one SQLite table, SearchHistory, through the ContentProvider interface. onCreate builds
 * an OpenHelper for the database "dict_provider", and query, insert, delete and update each open
 * the database through it and pass their selection, arguments and values straight to that table.
 * The uri argument is never parsed, so every uri sent to this provider reaches SearchHistory; only
 * insert uses it, to build the uri it returns.
 */
package com.kk.yingyu100k.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's own content provider: the search history table (SearchHistory) in the database
 * "dict_provider", the one table it serves.
 */
public class DictProvider extends ContentProvider {
    public static final String AUTHORITY = "com.kk.yingyu100k.provider";

    public static final Uri SEARCH_HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/" + SearchHistory.TABLE_NAME);

    private SQLiteOpenHelper helper;

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            // Database version 1; SQLiteOpenHelper runs onCreate below only when the database file
            // does not exist yet.
            super(context, "dict_provider", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SearchHistory.CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database is opened lazily on the first
        // getReadableDatabase or getWritableDatabase call in the methods below.
        helper = new OpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // groupBy and having are null, so the columns, filter and order come only from the caller.
        return helper.getReadableDatabase().query(SearchHistory.TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // A directory MIME type, since every uri is treated as the whole table.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + SearchHistory.TABLE_NAME;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(SearchHistory.TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which gives null here; otherwise the new
        // row id is appended, e.g. id 7 turns the given uri into that uri followed by /7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(SearchHistory.TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(SearchHistory.TABLE_NAME, values, selection, selectionArgs);
    }
}
