/*
 * Runs book database lookups on BackgroundWorker's threads and returns each result to the caller's
 * ResultCallback through the ResultHandler. Each public query method packs the caller's
 * requestType and its parameters into an Object array and enqueues it under an internal task type.
 * QueryDispatcher switches on that type on a worker thread, unpacks the array with casts, queries
 * the BookDatabase instance named bookyingyu_primary and calls postResult. The manager never reads
 * requestType; it comes back unchanged in onResult, so one callback can tell several requests
 * apart. Query methods given a null callback do nothing.
 */
package com.kk.yingyu100k.worker;

import android.os.Looper;
import android.util.SparseArray;

import com.kk.yingyu100k.worker.db.BookDatabase;
import com.kk.yingyu100k.worker.db.ChapterInfo;
import com.kk.yingyu100k.worker.db.resource.BookResource;
import com.kk.yingyu100k.worker.db.lesson.LessonRecord;
import com.kk.yingyu100k.worker.db.word.WordRecord;
import com.kk.yingyu100k.worker.db.series.BookSeries;
import com.kk.yingyu100k.activity.CameraActivity;
import com.kk.yingyu100k.activity.OfflinePackageActivity;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.view.ChooseBookView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An util class to query database, querys are executed in background threads and its results are
 * returned in UI thread via a callback
 */
public class DbQueryManager extends BackgroundWorker {
    /**
     * One dispatcher serves every task this manager enqueues. As an inner class it reaches the
     * inherited postResult.
     */
    private final QueryDispatcher dispatcher = new QueryDispatcher();

    /**
     * Internal task types: each selects one handler in QueryDispatcher.dispatch and is unrelated
     * to the caller's requestType carried in args[0].
     */
    private static final int TYPE_BOOK_LIST = 1;
    private static final int TYPE_BOOK_GROUPS = 2;
    private static final int TYPE_WORDS = 3;
    private static final int TYPE_SERIES = 4;
    private static final int TYPE_BOOK = 5;
    private static final int TYPE_BOOK_BY_NAME = 6;
    private static final int TYPE_CHAPTERS = 7;
    private static final int TYPE_SERIES_OF_BOOK = 8;
    private static final int TYPE_OFFLINE_PACKAGES = 9;
    private static final int TYPE_WORD_MAP = 10;
    private static final int TYPE_WORD_RECORD = 11;
    private static final int TYPE_LESSON = 12;
    private static final int TYPE_LESSONS = 13;
    private static final int TYPE_UNIT_IDS = 14;

    /**
     * Created lazily; getInstance checks for null without a lock and relies on being called from
     * the main thread.
     */
    private static DbQueryManager instance = null;

    /**
     * The first call also decides where results are delivered: it constructs the manager, and
     * BackgroundWorker's constructor binds its ResultHandler to the calling thread's looper. That
     * call must come from the main thread for callbacks to run there. A call from another thread
     * is reported through DebugUtils.assertNotDebuggable.
     */
    public static DbQueryManager getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DebugUtils.assertNotDebuggable("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new DbQueryManager();
        }

        return instance;
    }

    private DbQueryManager() {
        super();
    }

    /**
     * Runs on a worker thread. Every handler reads args[0] as the requestType and reads the
     * remaining slots in the exact order and boxed types the matching query method stored them.
     */
    private class QueryDispatcher implements TaskHandler {
        @Override
        public void dispatch(Task t) {
            switch (t.type) {
                case TYPE_BOOK_LIST:
                    handleBookList(t);
                    break;

                case TYPE_BOOK_GROUPS:
                    handleBookGroups(t);
                    break;

                case TYPE_WORDS:
                    handleWords(t);
                    break;

                case TYPE_SERIES:
                    handleSeries(t);
                    break;

                case TYPE_BOOK:
                    handleBook(t);
                    break;

                case TYPE_BOOK_BY_NAME:
                    handleBookByName(t);
                    break;

                case TYPE_CHAPTERS:
                    handleChapters(t);
                    break;

                case TYPE_SERIES_OF_BOOK:
                    handleSeriesOfBook(t);
                    break;

                case TYPE_OFFLINE_PACKAGES:
                    handleOfflinePackages(t);
                    break;

                case TYPE_WORD_MAP:
                    handleWordMap(t);
                    break;
                case TYPE_WORD_RECORD:
                    handleWordRecord(t);
                    break;

                case TYPE_LESSON:
                    handleLessonById(t);
                    break;
                case TYPE_LESSONS:
                    handleLessons(t);
                    break;

                case TYPE_UNIT_IDS:
                    handleUnitIds(t);
                    break;

                // An unknown type posts no result, so its callback is never called.
                default:
                    DebugUtils.assertNotDebuggable(t.type);
                    break;
            }
        }

        /**
         * Posts the unit ids of bookId exactly as queryIdList returns them, including null.
         */
        private void handleUnitIds(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            int bookId = (Integer) args[1];

            // handleLessons starts with this same queryIdList call.
            List<Integer> ids = BookDatabase.getInstance("bookyingyu_primary").queryIdList(bookId);

            postResult(requestType, t.resultCallback, ids);
        }

        /**
         * Two-step lookup: first the id list for bookId, then the LessonRecords for those ids with
         * flag value 21. A null id list skips the second query and posts null.
         */
        private void handleLessons(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            int bookId = (Integer) args[1];

            List<Integer> ids = BookDatabase.getInstance("bookyingyu_primary").queryIdList(bookId);

            List<LessonRecord> lessons = null;
            if (ids != null) {
                lessons = BookDatabase.getInstance("bookyingyu_primary")
                        .queryLessonsByIds(ids, 21L);
            }

            postResult(requestType, t.resultCallback, lessons);
        }

        /**
         * flags arrives boxed as a Long. An Integer in args[2] would fail the cast.
         */
        private void handleLessonById(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            int unitId = (Integer) args[1];
            long flags = (Long) args[2];

            List<LessonRecord> words = BookDatabase.getInstance("bookyingyu_primary").queryLessonList(unitId, flags);

            postResult(requestType, t.resultCallback, words);
        }

        /**
         * Wraps each BookResource of the category in a DownloadItem. The posted list is never
         * null: a null resource list yields an empty one.
         */
        private void handleOfflinePackages(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            int category = (Integer) args[1];

            List<BookResource> resources = BookDatabase.getInstance("bookyingyu_primary")
                    .queryResourceList(category, 455L);

            List<OfflinePackageActivity.DownloadItem> results = new LinkedList<OfflinePackageActivity.DownloadItem>();
            if (resources != null) {
                for (BookResource resource : resources) {
                    results.add(new OfflinePackageActivity.DownloadItem(resource));
                }
            }

            postResult(requestType, t.resultCallback, results);
        }

        /**
         * Loads the book's BookResource only to read its seriesId, then loads that series. If no
         * resource is found, null is posted.
         */
        private void handleSeriesOfBook(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            int bookId = (Integer) args[1];

            BookResource resource = BookDatabase.getInstance("bookyingyu_primary").queryResource(bookId,
                    4L);

            BookSeries series = null;
            if (resource != null) {
                series = BookDatabase.getInstance("bookyingyu_primary").querySeries(resource.seriesId);
            }

            postResult(requestType, t.resultCallback, series);
        }

        /**
         * Posts a single WordRecord for wordId, or null, rather than a list.
         */
        private void handleWordRecord(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            int wordId = (Integer) args[1];

            WordRecord record = BookDatabase.getInstance("bookyingyu_primary").queryWordRecord(wordId,
                    831L);

            postResult(requestType, t.resultCallback, record);
        }

        /**
         * Maps each requested word id to its entry list. For each id it runs two queries with
         * different flag values: queryWordEntries for the entries, and queryWordRecord for a
         * record whose image is copied onto every entry. The words list must be non-null. It is
         * read here on the worker thread, after queryWordMap has returned.
         */
        private void handleWordMap(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            List<Integer> words = (List<Integer>) args[1];

            SparseArray<List<WordRecord>> results = new SparseArray<List<WordRecord>>();

            for (Integer id : words) {
                List<WordRecord> records = BookDatabase.getInstance("bookyingyu_primary").queryWordEntries(id,
                        1663L);

                WordRecord word = BookDatabase.getInstance("bookyingyu_primary").queryWordRecord(id,
                        320L);

                // Entries keep their own image when either query returns null.
                if (records != null && word != null) {
                    for (WordRecord r : records) {
                        r.image = word.image;
                    }
                }

                // The id is stored even when records is null, so the map can hold null values. A
                // duplicate id is queried again and overwrites its entry. Example: ids [5, 9] with
                // no entries for 9 give a map of size 2 whose value at 9 is null.
                results.put(id, records);
            }

            postResult(requestType, t.resultCallback, results);
        }

        /**
         * A single lookup; the posted value is exactly what querySeries returns for seriesId.
         */
        public void handleSeries(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            int seriesId = (Integer) args[1];

            BookSeries series = BookDatabase.getInstance("bookyingyu_primary").querySeries(seriesId);
            postResult(requestType, t.resultCallback, series);
        }

        /**
         * Posts the BookResource for bookId, queried with flag value 967, exactly as queryResource
         * returns it.
         */
        private void handleBook(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            int bookId = (Integer) args[1];

            BookResource resource = BookDatabase.getInstance("bookyingyu_primary").queryResource(bookId,
                    967L);

            postResult(requestType, t.resultCallback, resource);
        }

        /**
         * Posts the word list of one lesson exactly as queryLessonWords returns it.
         */
        private void handleWords(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            int lessonId = (Integer) args[1];

            List<WordRecord> words = BookDatabase.getInstance("bookyingyu_primary").queryLessonWords(lessonId,
                    1343L);

            postResult(requestType, t.resultCallback, words);
        }

        /**
         * Groups the category's books by series. Series are visited in the order querySeriesList
         * returns them for seriesOrder. Only series with at least one resource in the category
         * become a SeriesGroup. The posted list is never null but may be empty.
         */
        private void handleBookGroups(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            int category = (Integer) args[1];
            String seriesOrder = (String) args[2];

            ArrayList<ChooseBookView.SeriesGroup> results = new ArrayList<ChooseBookView.SeriesGroup>();
            ArrayList<BookSeries> series = BookDatabase.getInstance("bookyingyu_primary").querySeriesList(seriesOrder,
                    -1L);
            // series is used without a null check, so querySeriesList must return a list.
            // Otherwise this throws out of WorkerThread.run and no result is posted.
            for (int i = 0; i < series.size(); i++) {
                BookSeries serie = series.get(i);

                ArrayList<BookResource> resources = BookDatabase.getInstance("bookyingyu_primary").queryResourcesOfSeries(
                        category, serie.id);

                // Series with no books in this category are left out. Example: of three series
                // where only the second has books, one group is posted.
                if (resources != null && resources.size() > 0) {
                    ArrayList<ChooseBookView.BookItem> books = new ArrayList<ChooseBookView.BookItem>();
                    for (BookResource book : resources) {
                        books.add(new ChooseBookView.BookItem(book));
                    }

                    results.add(new ChooseBookView.SeriesGroup(serie, books));
                }
            }

            postResult(requestType, t.resultCallback, results);
        }

        /**
         * Posts the series that own the category's books, not the books themselves. The resources
         * are loaded, their seriesIds are gathered, and querySeriesByIds loads the matching
         * series.
         */
        private void handleBookList(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            int category = (Integer) args[1];

            List<BookResource> resources = BookDatabase.getInstance("bookyingyu_primary").queryResourcesByCategory(category,
                    -1L);

            // A null or empty first result triggers one more identical query before the error
            // path.
            if (resources == null || resources.size() == 0) {
                resources = BookDatabase.getInstance("bookyingyu_primary").queryResourcesByCategory(category,
                        -1L);
            }

            if (resources != null && resources.size() > 0) {
                // seriesIds holds one entry per book, so two books of series 3 add 3 twice. How
                // duplicates are handled is up to querySeriesByIds.
                List<Integer> seriesIds = new ArrayList<Integer>();
                for (BookResource resource : resources) {
                    seriesIds.add(resource.seriesId);
                }

                List<BookSeries> series = BookDatabase.getInstance("bookyingyu_primary").querySeriesByIds(seriesIds,
                        -1L);

                postResult(requestType, t.resultCallback, series);
            } else {
                // Null is posted before the error report, so the callback runs even if reporting
                // fails.
                postResult(requestType, t.resultCallback, null);
                // An empty book list is unexpected, report it
                StackTraceElement[] elements = new Throwable().getStackTrace();
                // elements[0] is the frame that created the Throwable, which is this method. The
                // cause therefore reads as this file's name and the line of that statement.
                StackTraceElement element = elements[0];
                String reportCause = element.getFileName() + ":" + element.getLineNumber();
                AnalyticsHelper.reportError(reportCause, "query result null; ",
                        "error_report_db", "error_db_key_null");
            }
        }

        /**
         * Posts a list of at most one ResultItem: empty when no resource matches name, otherwise
         * the resource paired with its series. flags must arrive boxed as a Long, which the long
         * parameter of queryBookByName guarantees.
         */
        private void handleBookByName(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            String name = (String) args[1];
            long flags = (Long) args[2];

            BookResource resource = BookDatabase.getInstance("bookyingyu_primary").queryResourceByName(name, flags);
            List<CameraActivity.ResultItem> results = new ArrayList<CameraActivity.ResultItem>();

            if (resource != null) {
                BookSeries series = BookDatabase.getInstance("bookyingyu_primary").querySeries(resource.seriesId);
                results.add(new CameraActivity.ResultItem(1, resource, series));
            }

            postResult(requestType, t.resultCallback, results);
        }

        /**
         * When queryChapters returns null nothing is posted, so the callback is not called at all
         * for that request.
         */
        private void handleChapters(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            int bookId = (Integer) args[1];

            List<ChapterInfo.BookChapter> chapters = BookDatabase.getInstance("bookyingyu_primary").queryChapters(bookId);

            if (chapters != null) {
                postResult(requestType, t.resultCallback, chapters);
            }
        }
    }

    /**
     * Every query method below follows this pattern. With a null callback it returns without
     * queueing anything. Otherwise it boxes requestType and its arguments into slots that the
     * matching handler reads back in the same order and with the same types.
     */
    public void queryBookList(int requestType, int category, ResultCallback cb) {
        if (cb != null) {
            Object[] args = new Object[2];
            args[0] = requestType;
            args[1] = category;

            enqueue(TYPE_BOOK_LIST, dispatcher, args, cb);
        }
    }

    /**
     * The third argument reaches querySeriesList as seriesOrder in handleBookGroups.
     */
    public void queryBookGroups(int requestType, int category, String seriesIds, ResultCallback cb) {
        if (cb != null) {
            Object[] args = new Object[3];
            args[0] = requestType;
            args[1] = category;
            args[2] = seriesIds;

            enqueue(TYPE_BOOK_GROUPS, dispatcher, args, cb);
        }
    }

    public void queryWords(int requestType, int lessonId, ResultCallback cb) {
        if (cb != null) {
            Object[] args = new Object[2];
            args[0] = requestType;
            args[1] = lessonId;

            enqueue(TYPE_WORDS, dispatcher, args, cb);
        }
    }

    public void queryLessons(int requestType, int bookId, ResultCallback cb) {
        if (cb != null) {
            Object[] args = new Object[2];
            args[0] = requestType;
            args[1] = bookId;

            enqueue(TYPE_LESSONS, dispatcher, args, cb);
        }
    }

    /**
     * Delivers the raw id list; queryLessons uses the same ids to load LessonRecords.
     */
    public void queryUnitIds(int requestType, int bookId, ResultCallback cb) {
        if (cb != null) {
            Object[] args = new Object[2];
            args[0] = requestType;
            args[1] = bookId;

            enqueue(TYPE_UNIT_IDS, dispatcher, args, cb);
        }
    }

    public void querySeries(int requestType, int seriesId, ResultCallback cb) {
        if (cb != null) {
            Object[] args = new Object[2];
            args[0] = requestType;
            args[1] = seriesId;

            enqueue(TYPE_SERIES, dispatcher, args, cb);
        }
    }

    public void queryBook(int requestType, int bookId, ResultCallback cb) {
        if (cb != null) {
            Object[] args = new Object[2];
            args[0] = requestType;
            args[1] = bookId;

            enqueue(TYPE_BOOK, dispatcher, args, cb);
        }
    }

    /**
     * resFlag is a long, so autoboxing stores a Long in args[2]. Changing the parameter to int
     * would store an Integer and make the cast in handleBookByName throw on the worker thread.
     */
    public void queryBookByName(int requestType, String name, long resFlag, ResultCallback cb) {
        if (cb != null) {
            Object[] args = new Object[3];
            args[0] = requestType;
            args[1] = name;
            args[2] = resFlag;

            enqueue(TYPE_BOOK_BY_NAME, dispatcher, args, cb);
        }
    }

    public void queryChapters(int requestType, int bookId, ResultCallback cb) {
        if (cb != null) {
            Object[] args = new Object[2];
            args[0] = requestType;
            args[1] = bookId;

            enqueue(TYPE_CHAPTERS, dispatcher, args, cb);
        }
    }

    /**
     * The callback receives the BookSeries that owns the book, not the book itself.
     */
    public void querySeriesOfBook(int requestType, int bookId, ResultCallback cb) {
        if (cb != null) {
            Object[] args = new Object[2];
            args[0] = requestType;
            args[1] = bookId;

            enqueue(TYPE_SERIES_OF_BOOK, dispatcher, args, cb);
        }
    }

    public void queryOfflinePackages(int requestType, int category, ResultCallback cb) {
        if (cb != null) {
            Object[] args = new Object[2];
            args[0] = requestType;
            args[1] = category;

            enqueue(TYPE_OFFLINE_PACKAGES, dispatcher, args, cb);
        }
    }

    public void queryWordMap(int requestType, List<Integer> words, ResultCallback cb) {
        if (cb != null) {
            Object[] args = new Object[2];
            args[0] = requestType;
            // The caller's list is stored, not copied, so it should stay unchanged until the
            // callback fires.
            args[1] = words;

            enqueue(TYPE_WORD_MAP, dispatcher, args, cb);
        }
    }

    public void queryWordRecord(int requestType, int wordId, ResultCallback cb) {
        if (cb != null) {
            Object[] args = new Object[2];
            args[0] = requestType;
            args[1] = wordId;

            enqueue(TYPE_WORD_RECORD, dispatcher, args, cb);
        }
    }

    /**
     * flags is packed as a Long to match the cast in handleLessonById.
     */
    public void queryLessonById(int requestType, int unitId, long flags, ResultCallback cb) {
        if (cb != null) {
            Object[] args = new Object[3];
            args[0] = requestType;
            args[1] = unitId;
            args[2] = flags;

            enqueue(TYPE_LESSON, dispatcher, args, cb);
        }
    }
}
