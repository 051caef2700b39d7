/*
 * Keeps a capped, newest-first history of searched words and sentences in the search_history
 * table, reached through the content resolver at DictProvider.SEARCH_HISTORY_URI. addHistory calls
 * trimHistory before it inserts a row stamped with the current time. Duplicates and rows past the
 * cap are therefore removed first, and trimming never touches the new row. loadHistory reads rows
 * back by descending time into HistoryItem objects, while removeHistory and clearHistory delete by
 * word or empty the table. Failures in the load, count, add and trim paths are reported through
 * AnalyticsHelper rather than thrown.
 */
package com.kk.yingyu100k.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.kk.yingyu100k.analytics.AnalyticsHelper;

import java.util.ArrayList;

public class SearchHistory {
    public static final String TABLE_NAME = "search_history";

    public static final String COLUMN_STRING = "string";

    public static final String COLUMN_DETAIL = "detail";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_TIME = "time";

    /**
     * time holds the millisecond stamp written by addHistory and is the sort key for every ordered
     * query here; type holds TYPE_WORD or TYPE_SENTENCE.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME + "\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_STRING + " TEXT, " + COLUMN_DETAIL + " TEXT, " + COLUMN_TYPE + " INTEGER, " + COLUMN_TIME + " INTEGER)";

    private static final String COLUMN_ID = "_id";

    /**
     * trimHistory keeps at most one fewer than this of the older rows, so the insert that follows
     * brings the table to this size at most.
     */
    private static final int MAX_HISTORY_SIZE = 15;

    /**
     * The type column lets the same text be kept once as a word and once as a sentence when
     * duplicates are matched.
     */
    public static final int TYPE_WORD = 1;

    public static final int TYPE_SENTENCE = 2;

    /**
     * Returns an empty list on a null or empty cursor. If reading fails part way, the items
     * already read are still returned after the error is reported.
     */
    public static ArrayList<HistoryItem> loadHistory(Context context) {
        ArrayList<HistoryItem> history = new ArrayList<HistoryItem>(0);
        Cursor cursor = null;
        try {
            String[] projection = new String[] { COLUMN_STRING, COLUMN_TYPE, COLUMN_DETAIL };
            cursor = context.getContentResolver().query(DictProvider.SEARCH_HISTORY_URI, projection, null, null, COLUMN_TIME + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                boolean end = false;
                history = new ArrayList<HistoryItem>(cursor.getCount());
                int wordColumn = cursor.getColumnIndex(COLUMN_STRING);
                int typeColumn = cursor.getColumnIndex(COLUMN_TYPE);
                int detailColumn = cursor.getColumnIndex(COLUMN_DETAIL);
                while (!end) {
                    HistoryItem item = new HistoryItem();
                    item.word = cursor.getString(wordColumn);
                    item.type = cursor.getInt(typeColumn);
                    item.detail = cursor.getString(detailColumn);
                    history.add(item);
                    end = !cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Frame 0 of a new Throwable is this method at this line, so the report names the
            // place where the failure was caught.
            StackTraceElement traceElement = new Throwable().getStackTrace()[0];
            AnalyticsHelper.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(),
                    "error_report_provider", "error_provider_key");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return history;
    }

    /**
     * Counts all rows with an unfiltered query and returns 0 on a null cursor or a failure. The
     * finally block still closes the cursor after the early return.
     */
    public static int getHistoryCount(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DictProvider.SEARCH_HISTORY_URI, null, null, null, null);
            if (cursor != null) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            StackTraceElement traceElement = new Throwable().getStackTrace()[0];
            AnalyticsHelper.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(),
                    "error_report_provider", "error_provider_key");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * A null or empty word returns false without touching the provider. Trimming runs first, so
     * the new row is neither counted nor deleted by it. Because trimHistory catches its own
     * failures, the insert still runs if trimming fails. True means the provider returned a Uri.
     */
    public static boolean addHistory(Context context, String word, String detail, int type) {
        boolean result = false;
        if (!TextUtils.isEmpty(word)) {
            try {
                ContentResolver resolver = context.getContentResolver();

                trimHistory(resolver, word, type);

                ContentValues values = new ContentValues();
                values.put(SearchHistory.COLUMN_STRING, word);
                values.put(SearchHistory.COLUMN_TYPE, type);
                values.put(SearchHistory.COLUMN_DETAIL, detail);
                values.put(SearchHistory.COLUMN_TIME, System.currentTimeMillis());

                result = resolver.insert(DictProvider.SEARCH_HISTORY_URI, values) != null;
            } catch (Exception e) {
                StackTraceElement traceElement = new Throwable().getStackTrace()[0];
                AnalyticsHelper.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(),
                        "error_report_provider", "error_provider_key");
            }
        }
        return result;
    }

    /**
     * Removes every row with this text, whatever its type, using a selection built as literal SQL
     * text.
     */
    public static void removeHistory(Context context, String word) {
        ContentResolver resolver = context.getContentResolver();
        // single quotes are doubled so the word stays inside the SQL string literal
        if (word.contains("'"))
            word = word.replace("'", "''");
        String selection = SearchHistory.COLUMN_STRING + "='" + word + "'";
        resolver.delete(DictProvider.SEARCH_HISTORY_URI, selection, null);
    }

    /**
     * A null selection applies to all rows, which empties the history.
     */
    public static void clearHistory(Context context) {
        context.getContentResolver().delete(DictProvider.SEARCH_HISTORY_URI, null, null);
    }

    // drops any existing entry with the same word and type, and the other entries beyond the newest MAX_HISTORY_SIZE - 1, leaving room for the new one
    private static void trimHistory(ContentResolver resolver, String word, int type) {
        Cursor cursor = null;
        try {
            String[] projection = new String[] { COLUMN_STRING, COLUMN_TYPE };
            cursor = resolver.query(DictProvider.SEARCH_HISTORY_URI, projection, null, null, COLUMN_TIME + " DESC");
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            ArrayList<String> outOfDateWords = new ArrayList<String>();
            ArrayList<String> existWord = new ArrayList<String>();
            int count = 0;
            boolean end = false;
            cursor.moveToFirst();
            int wordColumn = cursor.getColumnIndex(COLUMN_STRING);
            int typeColumn = cursor.getColumnIndex(COLUMN_TYPE);
            while (!end) {
                // Example without a duplicate: rows 1 to 14 get count 1 to 14 and stay, and rows
                // 15 onward reach 15 and are marked out of date, leaving 14 rows plus the new one.
                // A duplicate inside the limit has its count undone, so one more older row stays.
                count++;
                String rowWord = cursor.getString(wordColumn);
                int rowType = 0;
                if (count >= MAX_HISTORY_SIZE) {
                    outOfDateWords.add(rowWord);
                } else {
                    // Type is read only within the limit, so a duplicate found past it is handled
                    // as out of date.
                    rowType = cursor.getInt(typeColumn);
                    if (rowWord.equals(word) && rowType == type) {
                        existWord.add(rowWord);
                        count--;
                    }
                }
                end = !cursor.moveToNext();
            }

            // Out-of-date rows are deleted by text alone, so every row with that text goes,
            // whichever type it has.
            for (String base : outOfDateWords) {
                if (base.contains("'"))
                    base = base.replace("'", "''");
                String selection = SearchHistory.COLUMN_STRING + "='" + base + "'";
                resolver.delete(DictProvider.SEARCH_HISTORY_URI, selection, null);
            }
            // Duplicates are deleted by text and type, which leaves the same text stored under the
            // other type.
            for (String base : existWord) {
                if (base.contains("'"))
                    base = base.replace("'", "''");
                String selection = SearchHistory.COLUMN_STRING + "='" + base + "' AND " + COLUMN_TYPE + " = " + type;
                resolver.delete(DictProvider.SEARCH_HISTORY_URI, selection, null);
            }
        } catch (Exception e) {
            StackTraceElement traceElement = new Throwable().getStackTrace()[0];
            AnalyticsHelper.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(),
                    "error_report_provider", "error_provider_key");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Filled by loadHistory; the time column is not carried.
     */
    public static class HistoryItem {
        public String word;
        public int type;
        public String detail;
    }
}
