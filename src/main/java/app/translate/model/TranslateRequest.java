package app.translate.model;

import c.e.e.s.c_2;

public class TranslateRequest {
    @c_2("text")
    private String text;
    @c_2("from")
    private String from;
    @c_2("to")
    private String to;

    /**
     * Arguments are in the order from, to, text. There are no getters.
     */
    public TranslateRequest(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }
}
