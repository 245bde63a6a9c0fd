/*
 * Builds a Retrofit TranslateApi for the backend each time create is called. The base URL is the
 * stored "urlTranslate" value, or the stored "urlBackendDefault" value (itself defaulting to a
 * fixed URL) when the first is missing. TranslationManager calls create the first time backendApi
 * is needed, and again when an update check stores a new urlTranslate.
 */
package app.translate;

import com.orhanobut.hawk.Hawk;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {
    public static TranslateApi create() {
        String defaultUrl = Hawk.get("urlBackendDefault", "https://api2.lingoserve.example/");
        // The default URL is the default for this lookup, so a missing "urlTranslate" key already
        // resolves to it.
        String baseUrl = Hawk.get("urlTranslate", defaultUrl);
        // A stored null or empty string is treated like a missing key and also falls back to the
        // default URL.
        if (baseUrl == null || baseUrl.isEmpty()) {
            baseUrl = defaultUrl;
        }

        HttpLoggingInterceptor logger = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Each call builds a new client, separate from TranslateApi.httpClient, with the same
        // 5-second timeouts and line-only logging.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .build();

        // Gson turns the JSON bodies into the model classes named in TranslateApi. Retrofit
        // rejects a base URL that does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TranslateApi.class);
    }
}
