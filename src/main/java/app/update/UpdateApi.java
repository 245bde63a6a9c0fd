/*
 * Retrofit interface that fetches the update list, with its HTTP client and a default api instance
 * built once as interface constants. The base URL is read from the Hawk key urlUpdateConfig, which
 * has a built-in default.
 */
package app.update;

import com.orhanobut.hawk.Hawk;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public interface UpdateApi {

    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.BODY);
    /**
     * Interface constants initialize in textual order, so loggingInterceptor already exists when
     * createClient reads it.
     */
    OkHttpClient client = createClient();

    /**
     * Connect and read each time out after 5000 ms, and every request and response body is logged.
     */
    static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .build();

    }

    static UpdateApi createApi() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(Hawk.get("urlUpdateConfig", "https://updates.example/config/master/"));
        builder.client(client);
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder.build().create(UpdateApi.class);
    }

    /**
     * Built once when the interface initializes, so it keeps the Hawk base URL of that moment;
     * createApi builds a fresh instance that reads the current value.
     */
    UpdateApi api = createApi();

    /**
     * GET relative to the base URL, parsed by Gson as a JSON array of UpdateInfo.
     */
    @retrofit2.http.GET("updateAppApi")
    Call<List<UpdateInfo>> fetchUpdateApps();
}
