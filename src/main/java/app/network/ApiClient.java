/*
 * Holds one process-wide Retrofit instance, built at class load. It uses 20-second timeouts and
 * Gson conversion, and logs full bodies only when the app is debuggable. Services are created from
 * whatever instance is current when create is called.
 */
package app.network;

import android.content.pm.ApplicationInfo;

import com.veltarel.VeltaRelApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.util.AppHelper;

public class ApiClient {
    private static Retrofit retrofit;
    private static OkHttpClient.Builder clientBuilder;

    static {
        ApiClient.clientBuilder = new OkHttpClient.Builder();
        ApiClient.clientBuilder.addInterceptor(new HttpLoggingInterceptor().setLevel(logLevel()));
        ApiClient.clientBuilder.connectTimeout(20L, TimeUnit.SECONDS);
        ApiClient.clientBuilder.readTimeout(20L, TimeUnit.SECONDS);
        ApiClient.clientBuilder.writeTimeout(20L, TimeUnit.SECONDS);
        // The base URL comes from AppHelper; Retrofit rejects one that does not end in a slash.
        ApiClient.retrofit = new Retrofit.Builder().baseUrl(AppHelper.getBaseUrl(VeltaRelApplication.getAppContext())).client(ApiClient.clientBuilder.build()).addConverterFactory(GsonConverterFactory.create()).build();
    }

    private static HttpLoggingInterceptor.Level logLevel() {
        int flags = VeltaRelApplication.getAppContext().getApplicationInfo().flags;
        return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE;
    }

    public static void cancelAllRequests() {
        if (ApiClient.clientBuilder != null) {
            // Cancels queued and running calls on the dispatcher of the client built here.
            ApiClient.clientBuilder.build().dispatcher().cancelAll();
        }
    }

    public static void setBaseUrl(String baseUrl) {
        // Services created before this call keep the previous base URL; only later create calls
        // use the new one.
        ApiClient.retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(ApiClient.clientBuilder.build()).addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * The cast is unchecked, so a caller that assigns the result to the wrong type fails with a
     * ClassCastException at the assignment.
     */
    public static <X> X create(final Class serviceClass) {
        return (X) ApiClient.retrofit.create(serviceClass);
    }
}
