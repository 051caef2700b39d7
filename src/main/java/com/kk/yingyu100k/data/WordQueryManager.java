package com.kk.yingyu100k.data;

import android.os.Looper;

import com.kk.yingyu100k.data.dict.detail.WordDetailData;
import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.worker.BackgroundWorker;
import com.kk.yingyu100k.worker.db.BookDatabase;
import com.kk.yingyu100k.worker.db.word.WordRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Looks a word up on the worker threads: the book database's entry, then each dictionary package
 * that is downloaded (its words.txt, one "word TAB text" line a word). Posts a WordDetailData, or
 * null when the word is found nowhere.
 */
public class WordQueryManager extends BackgroundWorker {
    public static final String DICT_EC = "dictionary";
    public static final String DICT_SYNONYM = "dictionary_synonym";
    public static final String DICT_SENTENCE = "dictionary_sentence";

    private static final int TYPE_WORD = 1;

    private static WordQueryManager instance;

    /** One lookup; it carries its own arguments, the task's fields being the worker package's. */
    private class WordTask implements TaskHandler {
        final int requestType;
        final String word;
        final ResultCallback callback;

        WordTask(int requestType, String word, ResultCallback callback) {
            this.requestType = requestType;
            this.word = word;
            this.callback = callback;
        }

        @Override
        public void dispatch(Task t) {
            postResult(requestType, callback, lookUp(word));
        }
    }

    /** Must run on the UI thread, where the results are delivered. */
    public static WordQueryManager getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DebugUtils.assertNotDebuggable("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new WordQueryManager();
        }
        return instance;
    }

    private WordQueryManager() {
        super();
    }

    /** flags choose nothing here: every part of the detail is looked up. */
    public void queryWord(int requestType, String word, long flags, ResultCallback cb) {
        if (cb != null) {
            enqueue(TYPE_WORD, new WordTask(requestType, word, cb), null, cb);
        }
    }

    private static WordDetailData lookUp(String word) {
        word = word.trim();
        WordDetailData data = new WordDetailData();
        data.word = word;
        WordRecord record = BookDatabase.getInstance("bookyingyu_primary").queryWord(word);
        if (record != null) {
            data.word = record.word;
            data.phonetic = record.phonetic;
            data.meaning = record.meaning;
        }
        data.ec = readDictionary(DICT_EC, word);
        data.synonyms = readDictionary(DICT_SYNONYM, word);
        data.sentences = readDictionary(DICT_SENTENCE, word);
        boolean found = record != null || (data.ec != null && data.ec.length() > 0)
                || (data.synonyms != null && data.synonyms.length() > 0)
                || (data.sentences != null && data.sentences.length() > 0);
        return found ? data : null;
    }

    /** The word's text in a dictionary package; null when it is not downloaded, "" when the word is not in it. */
    private static String readDictionary(String resName, String word) {
        File file = new File(PictureBookDownloader.getPackagePath(resName), "words.txt");
        if (!file.isFile()) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    int tab = line.indexOf('\t');
                    if (tab > 0 && line.substring(0, tab).equalsIgnoreCase(word)) {
                        return line.substring(tab + 1).replace("\\n", "\n");
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
        return "";
    }
}
