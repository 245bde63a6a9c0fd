package app.update;

import h.b_2;
import h.m;
import h.p.a.a_2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public interface UpdateApi {

    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.BODY);
    /**
     * Must stay below loggingInterceptor. Interface fields initialize in order, so createClient
     * would otherwise see it unset.
     */
    OkHttpClient client = createClient();

    /**
     * Logs full bodies and gives up after 5 s on connect or read.
     */
    static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .build();

    }

    static UpdateApi createApi() {
        m.b_2 builder = new m.b_2();
        builder.b("https://updates.example/config/master/");
        builder.f(client);
        builder.a(a_2.d());
        return builder.d().d(UpdateApi.class);
    }

    /**
     * Declared after client for the same reason: createApi reads client.
     */
    UpdateApi api = createApi();

    @h.q.f_2("updateAppApi")
    b_2<List<UpdateInfo>> fetchUpdateApps();
}
