package com.kk.yingyu100k.data.book.press;

/**
 * A press entry of the choose-book screen: one series of textbooks, shown by its name.
 */
public class BookSeries {
    public int id;
    public String name;
}
