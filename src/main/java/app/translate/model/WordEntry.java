package app.translate.model;

import c.e.e.s.c_2;

/**
 * One word of a Meaning's entry list, read by Meaning.join.
 */
public class WordEntry {
    @c_2("word")
    private String word;

    public String getWord() {
        return word;
    }
}
