package com.recognition.model;

/** One recognised text block of a page. */
public class WordsResultBean {
    private String words;

    public WordsResultBean(String words) { this.words = words; }

    public String getWords() { return words; }
    public void setWords(String words) { this.words = words; }
}
