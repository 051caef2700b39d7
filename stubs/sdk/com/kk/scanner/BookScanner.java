/*
 * Stand-in for the camera device and the book recognition behind it (not rebuilt here): a shot gives the name
 * of the book in front of the lens, or null when none is recognised. The host (a test, or whoever plays the
 * user holding a book up) says which book that is.
 */
package com.kk.scanner;

public class BookScanner {
    private static String bookInView;

    /** Host side: the name of the book held in front of the camera, null for none. */
    public static void setBookInView(String bookName) {
        bookInView = bookName;
    }

    /** Takes a shot and returns the recognised book name, null when nothing is recognised. */
    public static String shoot() {
        return bookInView;
    }
}
