package com.kk.yingyu100k.worker.db.series;

/**
 * A series row of the book database. It is also the press entry and the series record of the
 * screens, so one object serves every cast.
 */
public class BookSeries extends com.kk.yingyu100k.data.book.series.BookSeries {
}
