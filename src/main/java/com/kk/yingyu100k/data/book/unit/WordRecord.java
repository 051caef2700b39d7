package com.kk.yingyu100k.data.book.unit;

/**
 * A unit of a book.
 */
public class WordRecord {
    public int id;
    public String name;
}
