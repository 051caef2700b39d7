package com.kk.yingyu100k.worker.db.lesson;

/**
 * A record of the book database for the unit list and for the words of a unit. The unit list
 * fills id and name, the word list id and word.
 */
public class LessonRecord extends com.kk.yingyu100k.data.book.lesson.LessonRecord {
}
