package com.kk.yingyu100k.worker;

import android.os.Looper;

import com.google.gson.Gson;
import com.kk.yingyu100k.activity.PictureBookActivity;
import com.kk.yingyu100k.data.picture.page.SentenceItem;
import com.kk.yingyu100k.data.picture.sentence.SentenceData;
import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.utils.UrlBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads a downloaded picture book from its package (sentences.json and the page pictures N.png, see
 * PictureBookDownloader) and fetches the book's audio, on the worker threads; results come back on
 * the UI thread through the callback, with the caller's request type. The flags arguments choose no
 * fields here: every field is read.
 */
public class DataRequester extends BackgroundWorker {
    /** The audio of a whole book: AUDIO_URL + RESNAME + ".wav" */
    public static final String AUDIO_URL = "https://pictures.example/picture/audio/";

    private static final int TYPE_PAGE_ENTRIES = 1;
    private static final int TYPE_SENTENCE_ITEMS = 2;
    private static final int TYPE_DOWNLOAD = 3;

    private static DataRequester instance = null;

    private final Dispatcher dispatcher = new Dispatcher();
    /** audio files being fetched, so that one file is fetched once at a time */
    private final Set<String> fetching = new HashSet<String>();

    /** Must run on the UI thread first: results are delivered on the creating thread's looper. */
    public static DataRequester getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DebugUtils.assertNotDebuggable("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new DataRequester();
        }
        return instance;
    }

    private DataRequester() {
        super();
    }

    /** List of PictureBookActivity.PageEntry: every sentence of the book in reading order. */
    public void queryPageEntries(int requestType, String resName, long flags, ResultCallback callback) {
        enqueue(TYPE_PAGE_ENTRIES, dispatcher, new Object[] { requestType, resName, flags }, callback);
    }

    /** List of SentenceItem: one per page of the book, in reading order. */
    public void querySentenceItems(int requestType, String resName, long flags, ResultCallback callback) {
        enqueue(TYPE_SENTENCE_ITEMS, dispatcher, new Object[] { requestType, resName, flags }, callback);
    }

    /** Fetches the book's audio into filePath; the result is a Boolean (true: the file is there). */
    public void download(int requestType, String resName, String filePath, ResultCallback callback) {
        enqueue(TYPE_DOWNLOAD, dispatcher, new Object[] { requestType, resName, filePath }, callback);
    }

    private class Dispatcher implements TaskHandler {
        @Override
        public void dispatch(Task t) {
            Object[] args = (Object[]) t.arg;
            int requestType = (Integer) args[0];
            String resName = (String) args[1];
            switch (t.type) {
            case TYPE_PAGE_ENTRIES:
                postResult(requestType, t.resultCallback, readPageEntries(resName));
                break;
            case TYPE_SENTENCE_ITEMS:
                postResult(requestType, t.resultCallback, readSentenceItems(resName));
                break;
            case TYPE_DOWNLOAD:
                postResult(requestType, t.resultCallback, fetch(AUDIO_URL + resName + ".wav", (String) args[2]));
                break;
            default:
                DebugUtils.assertNotDebuggable(t.type);
                break;
            }
        }
    }

    /** The sentences of the package, an empty list when it cannot be read. */
    private static List<SentenceData> readSentences(String resName) {
        List<SentenceData> result = new ArrayList<SentenceData>();
        File file = new File(PictureBookDownloader.getPackagePath(resName), "sentences.json");
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                SentenceData[] sentences = new Gson().fromJson(reader, SentenceData[].class);
                if (sentences != null) {
                    for (SentenceData sentence : sentences) {
                        result.add(sentence);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            DebugUtils.log("cannot read " + file + ": " + e);
        } catch (RuntimeException e) {
            DebugUtils.log("bad " + file + ": " + e);
            result.clear();
        }
        return result;
    }

    /**
     * pageNumber is the pager position of the entry's page (a new position on every change of page,
     * as the reader counts them), sentenceIndex its place on that page.
     */
    private static List<PictureBookActivity.PageEntry> readPageEntries(String resName) {
        List<PictureBookActivity.PageEntry> entries = new ArrayList<PictureBookActivity.PageEntry>();
        int position = -1;
        int lastPage = 0;
        int column = 0;
        for (SentenceData sentence : readSentences(resName)) {
            if (sentence.page != lastPage) {
                lastPage = sentence.page;
                position++;
                column = 0;
            }
            entries.add(new PictureBookActivity.PageEntry(sentence, position, column++));
        }
        return entries;
    }

    private static List<SentenceItem> readSentenceItems(String resName) {
        List<SentenceItem> items = new ArrayList<SentenceItem>();
        String dir = PictureBookDownloader.getPackagePath(resName);
        int lastPage = 0;
        for (SentenceData sentence : readSentences(resName)) {
            if (sentence.page != lastPage) {
                lastPage = sentence.page;
                SentenceItem item = new SentenceItem();
                item.page = sentence.page;
                item.image = new File(dir, sentence.page + ".png").getPath();
                item.text = sentence.text;
                item.translation = sentence.translation;
                items.add(item);
            }
        }
        return items;
    }

    /** GET url into filePath (through filePath.tmp, so a cut-off fetch leaves no file). */
    private Boolean fetch(String url, String filePath) {
        synchronized (fetching) {
            if (!fetching.add(filePath)) {
                return Boolean.FALSE;
            }
        }
        File target = new File(filePath);
        File tmp = new File(filePath + ".tmp");
        boolean ok = false;
        try {
            target.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(UrlBuilder.build(url)).openConnection();
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    ok = tmp.renameTo(target);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            DebugUtils.log("cannot fetch " + url + ": " + e);
        } finally {
            tmp.delete();
            synchronized (fetching) {
                fetching.remove(filePath);
            }
        }
        return ok;
    }
}
