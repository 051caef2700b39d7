package com.kk.yingyu100k.core.model.book;

/**
 * A chapter of a textbook: the pages firstPage to lastPage of the book's package.
 */
public class BookChapter {
    public int id;
    public String name;
    public int firstPage;
    public int lastPage;
}
