package com.kk.yingyu100k.worker.db.resource;

/**
 * A book row of the book database, with its series and its grade.
 */
public class BookResource extends com.kk.yingyu100k.data.book.resource.BookResource {
    public int seriesId;
    public int category;
}
