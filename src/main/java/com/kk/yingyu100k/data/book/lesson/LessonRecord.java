package com.kk.yingyu100k.data.book.lesson;

/**
 * A word of a unit.
 */
public class LessonRecord extends com.kk.yingyu100k.data.book.unit.WordRecord {
    public String word;
}
