/*
 * Lazily builds one shared OkHttpClient with 10-second timeouts. Its TokenAuthenticator answers
 * authentication challenges by retrying with a refreshed token. Logging is set to full bodies only
 * for debuggable builds.
 */
package app.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientProvider {

    private static OkHttpClient client = null;

    public static OkHttpClient getClient(Context ctx) {


        // Only the first call builds the client, so later calls reuse it and their ctx argument is
        // ignored.
        if (client == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                    ? HttpLoggingInterceptor.Level.BODY
                    : HttpLoggingInterceptor.Level.NONE);
            client = new OkHttpClient.Builder()
                    .authenticator(new TokenAuthenticator(ctx))
                    .addInterceptor(interceptor)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }

        return client;

    }

}
