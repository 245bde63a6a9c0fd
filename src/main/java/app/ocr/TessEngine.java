package app.ocr;

import android.graphics.Bitmap;
import android.util.Log;

import com.orhanobut.hawk.Hawk;
import app.util.AppUtils;

import com.googlecode.tesseract.android.TessBaseAPI;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TessEngine {
    public TessBaseAPI tessApi;
    public String language = "";

    public TessEngine(String language) {
        this.language = language;
        initTess();
    }

    public final void initTess() {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Log.e("testThread", "createTessBaseApi " + Thread.currentThread().getName());
                // Builds the engine only if none exists yet. The engine is kept only when its setup
                // succeeds, so after a failure tessApi stays null and getOrCreateApi tries again.
                if (tessApi == null) {
                    try {
                        TessBaseAPI api = new TessBaseAPI();
                        if (api.init(getDataPath(), AppUtils.getTessLanguageCode(language))) tessApi = api;
                        Log.e("testOcr", "createTessBaseApi  ..ok  : ");
                    } catch (Exception ignored) {
                    }

                }
                return true;

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * A lazily created engine uses the current source language, not this.language. When its setup
     * fails, this returns null.
     */
    public TessBaseAPI getOrCreateApi() {
        if (tessApi == null) {
            try {
                TessBaseAPI api = new TessBaseAPI();
                if (api.init(getDataPath(), AppUtils.getTessLanguageCode(AppUtils.getSourceLanguage()))) tessApi = api;
            } catch (Exception ignored) {
            }

        }
        return tessApi;
    }

    public interface OcrResultListener {
        void onOcrResult(String text);
    }

    public final String getDataPath() {
        return Hawk.get("filePath", "");
    }

    public void recognize(String language, Bitmap bitmap, OcrResultListener listener) {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Log.e("testThread", "startRecognize " + Thread.currentThread().getName());
                // The language field is updated before setup. A setup that fails leaves tessApi
                // null, so getOrCreateApi tries again with the source language.
                if (!language.equals(TessEngine.this.language)) {
                    TessEngine.this.language = language;
                    // recreate tess api to init new language; the old engine is ended first
                    try {
                        if (tessApi != null) tessApi.end();
                        tessApi = null;
                        TessBaseAPI api = new TessBaseAPI();
                        if (api.init(getDataPath(), AppUtils.getTessLanguageCode(TessEngine.this.language))) tessApi = api;
                        Log.e("testOcr", "createTessBaseApi  ..new  : ");
                    } catch (Exception ignored) {
                    }

                }
                getOrCreateApi().setImage(bitmap);
                // run OCR here
                String result = TextFilter.filterText(getOrCreateApi().getUTF8Text());
                Log.e("testOcr", "run: " + result);
                // Thai output has its spaces removed after trimming.
                if (AppUtils.getSourceLanguage().equals("Thai")) {
                    result = result.trim().replace(" ", "");
                }
                return result != null ? result : "";

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                // after done running ocr, callback with result
                if (listener != null) {
                    listener.onOcrResult(s);
                    Log.e("testOcr", "..onOcrSuccess new : " + s);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                // No engine could be set up (e.g. its data file is missing): reported as no text.
                if (listener != null) {
                    listener.onOcrResult("");
                }
            }
        });
    }
}
