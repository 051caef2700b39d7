package com.kk.yingyu100k.data.picture.sentence;

/** One sentence of a picture book, as its package lists it. */
public class SentenceData {
    /** where the sentence begins in the book's audio, ms */
    public int startTime;
    /** the page it is on, from 1 */
    public int page;
    public String text;
    public String translation;
}
