// Stand-in for tess-two's com.googlecode.tesseract.android.TessBaseAPI (its JNI loads only on
// Android): the same init/setImage/getUTF8Text/end calls, done with Tess4J. init reads
// dataPath/tessdata/<language>.traineddata and, like tess-two, throws IllegalArgumentException when
// the folder or the file is missing (libtesseract would abort the JVM on a missing file). After a
// failed init, getUTF8Text gives back no text (null) and nothing throws.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import net.sourceforge.tess4j.Tesseract;

import java.awt.image.BufferedImage;
import java.io.File;

public class TessBaseAPI {

    private Tesseract tesseract;
    private BufferedImage image;

    public TessBaseAPI() {
    }

    public boolean init(String dataPath, String language) {
        if (dataPath == null) throw new IllegalArgumentException("Data path must not be null!");
        File tessdata = new File(dataPath, "tessdata");
        if (!tessdata.isDirectory()) throw new IllegalArgumentException("Data path must contain subfolder tessdata!");
        if (language == null || language.isEmpty()) throw new IllegalArgumentException("Language must not be empty!");
        for (String code : language.split("\\+")) {
            File dataFile = new File(tessdata, code + ".traineddata");
            if (!dataFile.isFile()) throw new IllegalArgumentException("Data file not found at " + dataFile);
        }
        Tesseract t = new Tesseract();
        t.setDatapath(tessdata.getPath());
        t.setLanguage(language);
        tesseract = t;
        // Always true once the files exist: Tess4J loads the data only when getUTF8Text runs OCR,
        // so a damaged file surfaces there as a RuntimeException, where tess-two's init would
        // return false.
        return true;
    }

    public void setImage(Bitmap bmp) {
        // composited over white, so transparent screenshots read as dark text on white
        image = com.google.mlkit.vision.text.TextRecognizer.toImage(bmp);
    }

    public String getUTF8Text() {
        if (tesseract == null || image == null) return null;
        try {
            return tesseract.doOCR(image);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void end() {
        tesseract = null;
        image = null;
    }
}
