// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognizerOptionsInterface (ML Kit is not
// served): the common type of the script options handed to TextRecognition.getClient.
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
}
