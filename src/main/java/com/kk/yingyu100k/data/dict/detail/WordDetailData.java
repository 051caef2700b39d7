package com.kk.yingyu100k.data.dict.detail;

/**
 * What is known about one word: the book database's phonetic and meaning, and the text of each
 * dictionary package (null while that package is not downloaded, "" when it has no entry).
 */
public class WordDetailData {
    public String word;
    public String phonetic;
    public String meaning;
    /** English-Chinese dictionary ("dictionary"). */
    public String ec;
    /** Synonyms and antonyms ("dictionary_synonym"). */
    public String synonyms;
    /** Bilingual example sentences ("dictionary_sentence"). */
    public String sentences;
}
