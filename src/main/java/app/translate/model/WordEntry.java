/*
 * Gson model holding a single word read from the key word.
 */
package app.translate.model;

import com.google.gson.annotations.SerializedName;

public class WordEntry {
    @SerializedName("word")
    private String word;

    public String getWord() {
        return word;
    }
}
