package com.kk.yingyu100k.data.book.resource;

/**
 * A textbook: its id, its display name and the name of its package.
 */
public class BookResource {
    public int id;
    public String name;
    public String resName;
}
