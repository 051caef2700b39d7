package com.kk.yingyu100k.worker.db;

/**
 * Chapter records of the book database.
 */
public class ChapterInfo {
    /**
     * A chapter row; it is the reader's chapter record too.
     */
    public static class BookChapter extends com.kk.yingyu100k.core.model.book.BookChapter {
    }
}
