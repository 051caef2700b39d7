package com.kk.yingyu100k.worker.db.word;

/**
 * A word row of the book database: the word with its phonetic, its meaning and its picture.
 */
public class WordRecord {
    public int id;
    public String word;
    public String phonetic;
    public String meaning;
    public String image;
}
