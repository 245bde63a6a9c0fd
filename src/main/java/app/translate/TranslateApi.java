/*
 * Declares the Retrofit HTTP calls for the Google, MyMemory and backend translation services, and
 * builds the Retrofit instances that carry them. Every create method returns a proxy exposing all
 * four calls, so callers pair each call with the instance whose base URL serves it. Interface
 * fields are implicitly static and final and are initialized in declaration order when the
 * interface is first initialized. That first initialization builds the shared OkHttpClient and
 * then the four ready-made instances, reading Hawk as it does so. The create methods can also be
 * called directly, and each call yields a new instance that reads the stored URL again.
 */
package app.translate;

import app.translate.model.BackendTranslation;
import app.translate.model.TranslateRequest;
import app.translate.model.TranslateResponse;
import app.translate.model.TranslationResult;

import com.google.gson.JsonArray;
import com.orhanobut.hawk.Hawk;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TranslateApi {

    // ===== Google =====
    @GET("single?client=gtx")
    Call<JsonArray> translateGoogle(
            @Query("sl") String source,
            @Query("tl") String target,
            @Query("dt") String dt,
            @Query("q") String text,
            @Query("ie") String encodingInput,
            @Query("oe") String encodingOutput
    );

    // ===== MyMemory =====
    @GET("get?")
    Call<TranslateResponse> translateMyMemory(
            @Query("q") String text,
            @Query("langpair") String pair,
            @Query("de") String email
    );

    // ===== Backend =====
    @POST("api/v1/translator/text")
    Call<TranslationResult> translateToMeanings(
            @Header("x-aibit-key") String key,
            @Body TranslateRequest body
    );

    /**
     * Uses the same path, header and body as translateToMeanings. Only the response type differs:
     * BackendTranslation for the plain translated text, TranslationResult for the dictionary
     * entries.
     */
    @POST("api/v1/translator/text")
    Call<BackendTranslation> translateText(
            @Header("x-aibit-key") String key,
            @Body TranslateRequest body
    );

    /* ================= CLIENT FACTORY ================= */

    HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

    /**
     * BASIC level logs request and response lines only, so the key header and the bodies stay out
     * of the log. Both the read and connect timeouts are 5 seconds.
     */
    static OkHttpClient createHttpClient() {
        // The same shared client backs all four ready-made instances and every instance made by
        // the create methods.
        return new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
    }

    // Must be initialized before the API instances below, which use it
    OkHttpClient httpClient = createHttpClient();

    /**
     * These fields read Hawk only once, at interface initialization, so later changes to the
     * stored URLs do not reach them.
     */
    TranslateApi googleApi = createGoogleApi();
    TranslateApi defaultBackendApi  = createDefaultBackendApi();
    TranslateApi memoryApi = createMemoryApi();
    /**
     * Unlike the other three, this base URL is fixed and is not read from Hawk.
     */
    TranslateApi rapidApi  = createRapidApi();

    // ===== Google =====
    static TranslateApi createGoogleApi() {
        // With the default base URL ending in "translate_a/", the relative path
        // "single?client=gtx" resolves under it, and Retrofit appends the @Query values such as
        // sl, tl and q to the existing query.
        return new Retrofit.Builder()
                .baseUrl(Hawk.get("urlGoogle", "https://translate.googleapis.com/translate_a/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TranslateApi.class);
    }

    /**
     * Reads the same Hawk key that ApiFactory falls back to. ApiFactory, however, prefers
     * "urlTranslate" when that key is set.
     */
    static TranslateApi createDefaultBackendApi() {
        return new Retrofit.Builder()
                .baseUrl(Hawk.get("urlBackendDefault", "https://api2.lingoserve.example/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TranslateApi.class);
    }

    /**
     * The MyMemory path "get?" resolves under this base, and the q, langpair and de parameters are
     * appended.
     */
    static TranslateApi createMemoryApi() {
        return new Retrofit.Builder()
                .baseUrl(Hawk.get("urlMyMemory", "https://api.mymemory.translated.net/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TranslateApi.class);
    }

    static TranslateApi createRapidApi() {
        return new Retrofit.Builder()
                .baseUrl("https://nlp-translation.p.rapidapi.com/v1/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TranslateApi.class);
    }
}
