/*
 * Declares an empty class with no fields or methods.
 */
package app.ocr.model;

public class TextLayout {
}
