package com.kk.yingyu100k.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.kk.yingyu100k.core.model.book.BookChapter;
import com.kk.yingyu100k.worker.BackgroundWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the pages of a downloaded textbook package (the folder PictureBookDownloader unpacks it into):
 * pages.json lists the pages in reading order, each with its page number, its image and its items (the
 * sentences: text, translation, audio file name and the area on the page as fractions 0..1). A chapter
 * (BookChapter) is the run of pages firstPage to lastPage. Work runs on
 * the background threads; results come back on the thread that made the loader.
 */
public class PageLoader extends BackgroundWorker {
    private static final int TYPE_LOAD = 1;
    private static final int TYPE_ITEMS = 2;

    public interface LoadListener {
        /** The pages asked for are loaded. */
        void onLoaded();

        void onLoaded(String dirPath);
    }

    /** One page of the package; page is its 1-based number in the book. */
    public static class Page {
        public int page;
        public String image;
        public List<Item> items;
    }

    /** One sentence on a page. */
    public static class Item {
        public String text;
        public String translation;
        public String audio;
        public float left;
        public float top;
        public float right;
        public float bottom;
    }

    private final String dirPath;
    private List<Page> pages;
    private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

    public PageLoader(String dirPath) {
        super();
        this.dirPath = dirPath;
    }

    public String getDirPath() {
        return dirPath;
    }

    /** Loads the images of the chapter's pages, then tells the listener. */
    public void load(final BookChapter chapter, final LoadListener listener) {
        enqueue(TYPE_LOAD, new TaskHandler() {
            @Override
            public void dispatch(Task task) {
                for (Page page : getPages(chapter)) {
                    getImage(page);
                }
                postResult(TYPE_LOAD, new ResultCallback() {
                    @Override
                    public void onResult(int requestType, Object result) {
                        listener.onLoaded();
                    }
                }, null);
            }
        }, null, null);
    }

    /** The chapter's items in reading order as a SparseArray keyed by their index in the chapter. */
    public void queryItems(final int requestType, final BookChapter chapter, final ResultCallback cb) {
        enqueue(TYPE_ITEMS, new TaskHandler() {
            @Override
            public void dispatch(Task task) {
                SparseArray<Item> items = new SparseArray<Item>();
                for (Page page : getPages(chapter)) {
                    if (page.items != null) {
                        for (Item item : page.items) {
                            items.put(items.size(), item);
                        }
                    }
                }
                postResult(requestType, cb, items);
            }
        }, null, null);
    }

    /** The pages of the chapter (its firstPage to lastPage), in reading order. */
    public synchronized List<Page> getPages(BookChapter chapter) {
        if (pages == null) {
            pages = readPages();
        }
        List<Page> result = new ArrayList<Page>();
        for (Page page : pages) {
            if (page.page >= chapter.firstPage && page.page <= chapter.lastPage) {
                result.add(page);
            }
        }
        return result;
    }

    /** The page's image, decoded once; null when the package lacks it. */
    public synchronized Bitmap getImage(Page page) {
        Bitmap bitmap = images.get(page.image);
        if (bitmap == null && page.image != null) {
            bitmap = BitmapFactory.decodeFile(new File(dirPath, page.image).getPath());
            if (bitmap != null) {
                images.put(page.image, bitmap);
            }
        }
        return bitmap;
    }

    /** Where the item's audio lies (in the package folder), whether or not it is there yet. */
    public String getAudioPath(Item item) {
        return new File(dirPath, item.audio).getPath();
    }

    private List<Page> readPages() {
        try {
            Reader reader = new InputStreamReader(new FileInputStream(new File(dirPath, "pages.json")), "UTF-8");
            try {
                Page[] list = new Gson().fromJson(reader, Page[].class);
                return list != null ? Arrays.asList(list) : new ArrayList<Page>();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return new ArrayList<Page>();
        }
    }
}
