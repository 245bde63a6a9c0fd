/*
 * Immutable pair of a display name and a drawable resource id, read through two getters; nothing
 * is computed.
 */
package app.translation;

/**
 * One translator choice of TranslatorSpinner: its label and its icon.
 */
public class TranslationOption {
    private final String name;
    private final int iconRes;

    public TranslationOption(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
