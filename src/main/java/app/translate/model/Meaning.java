/*
 * Holds one part-of-speech group of a dictionary result, read by Gson from the keys pos and entry,
 * and joins its words.
 */
package app.translate.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Meaning {
    @SerializedName("pos")
    private String pos;
    @SerializedName("entry")
    private List<WordEntry> entry;

    public String getPos() {
        return pos;
    }

    /**
     * Prefixes each word with "; " and then strips the first prefix, so the words a and b give "a;
     * b", and an empty list gives "".
     */
    public String join() {
        String words = "";
        for (int i = 0; i < entry.size(); i++) {
            words += "; "+ entry.get(i).getWord() ;
        }
        return words.replaceFirst("; ", "");
    }
}
