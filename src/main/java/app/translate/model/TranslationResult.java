/*
 * Gson model for a result with trans text and a dict list of Meaning groups; only dict has a
 * getter.
 */
package app.translate.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TranslationResult {
    @SerializedName("trans")
    private String translation;
    @SerializedName("dict")
    private List<Meaning> dict;

    public List<Meaning> getDict() {
        return dict;
    }
}
