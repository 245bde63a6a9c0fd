// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognition (ML Kit is not served): hands
// out a TextRecognizer that reads text with Tess4J for the script of the given options.
package com.google.mlkit.vision.text;

public class TextRecognition {

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new TextRecognizer(options);
    }
}
