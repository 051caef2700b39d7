package com.kk.yingyu100k.data.book.series;

/**
 * A textbook series with the name of the press that publishes it.
 */
public class BookSeries extends com.kk.yingyu100k.data.book.press.BookSeries {
    public String pressName;
}
