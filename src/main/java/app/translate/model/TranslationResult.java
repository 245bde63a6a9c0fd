package app.translate.model;

import c.e.e.s.c_2;

import java.util.List;

/**
 * Only dict is readable; translation has no getter. dict may be null.
 */
public class TranslationResult {
    @c_2("trans")
    private String translation;
    @c_2("dict")
    private List<Meaning> dict;

    public List<Meaning> getDict() {
        return dict;
    }
}
