/*
 * Request body that Gson serializes with the keys text, from and to. The constructor takes from,
 * to, text, which is not the field order.
 */
package app.translate.model;

import com.google.gson.annotations.SerializedName;

public class TranslateRequest {
    @SerializedName("text")
    private String text;
    @SerializedName("from")
    private String from;
    @SerializedName("to")
    private String to;

    public TranslateRequest(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }
}
