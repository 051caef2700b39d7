package com.kk.yingyu100k.data.picture.page;

/** One page of a picture book: its picture and the line shown under it (its first sentence). */
public class SentenceItem {
    /** the page, from 1 */
    public int page;
    /** path of the page's picture file */
    public String image;
    public String text;
    public String translation;
}
