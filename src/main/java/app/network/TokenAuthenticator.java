package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.veltarel.VeltaRelApplication;
import com.veltarel.model.GeocoderModels;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import app.util.AppHelper;

/**
 * OkHttp Authenticator that fetches a new JWT on a 401 challenge and retries the request at most
 * twice, counted in a Retry-Count header.
 */
public class TokenAuthenticator implements okhttp3.Authenticator {

    private Context context;

    /**
     * Separate plain client, so the refresh call does not go back through this authenticator.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    private final AtomicBoolean refreshing = new AtomicBoolean(false);

    private String token = null;


    public TokenAuthenticator(Context context) {
        this.context = context;
    }

    private String refreshToken() {
        Log.d("TokenAuthenticator", "Refreshing Token");

        Request request = new Request.Builder()
                .url(AppHelper.getBaseUrl(VeltaRelApplication.getAppContext()) + "api/user/token")
                .header("Authorization", "Bearer " + AppHelper.getApiToken(context))
                .get()
                .build();

        try (Response refreshResponse = httpClient.newCall(request).execute()) {
            if (refreshResponse.isSuccessful()) {
                String refreshResponseStr = refreshResponse.body().string();
                GeocoderModels.GetJwtTokenResponse getJwtTokenResponse = new Gson().fromJson(refreshResponseStr, GeocoderModels.GetJwtTokenResponse.class);
                // The token and the serialized gs value are stored only when status is 1; any
                // other reply returns null.
                if(getJwtTokenResponse !=null && getJwtTokenResponse.getStatus()==1){
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("jwtToken", getJwtTokenResponse.getToken());
                    editor.putString("gs", new Gson().toJson(getJwtTokenResponse.getGs()));
                    // commit writes to preferences synchronously on the calling OkHttp thread.
                    editor.commit();
                    Log.d("TokenAuthenticator", "Token Refreshed successfully");
                    return getJwtTokenResponse.getToken();
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public synchronized Request authenticate(Route route, Response response) {
        String retryHeader = response.request().header("Retry-Count");
        // A non-numeric Retry-Count header throws NumberFormatException.
        int retryCount = retryHeader != null ? Integer.parseInt(retryHeader) : 0;

        Log.d("TokenAuthenticator", "Retry count: " + retryCount);

        if (retryCount >= 2) {
            Log.d("TokenAuthenticator", "Max retries reached");

            return null; // Max retries reached, stop trying
        }

        // Wait for any other thread to refresh the token
        if (refreshing.get()) {
            synchronized (refreshing) {
                while (refreshing.get()) {
                    try {
                        refreshing.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt(); // Restore interrupted status
                    }
                }
            }
        }

        // A new token is fetched when the refused request carried the current one (or there is
        // none yet); a request refused with an older token is retried with the current one.
        if (token == null || ("Bearer " + token).equals(response.request().header("Authorization"))) {
            // authenticate is synchronized, so a request refused at the same time waits and then
            // is retried with the token fetched here.
            refreshing.set(true); // Set the refreshing flag
            try {
                  String refreshedToken = refreshToken();
                  if(refreshedToken!=null){
                      token=refreshedToken;
                  }
            } finally {
                refreshing.set(false); // Reset the flag
                synchronized (refreshing) {
                    refreshing.notifyAll(); // Notify all waiting threads
                }
            }
        }

        if (token != null) {
            Log.d("TokenAuthenticator", "Retrying request with new token");
            return response.request().newBuilder()
                    .removeHeader("Authorization")
                    .removeHeader("Retry-Count")
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Retry-Count", String.valueOf(retryCount + 1))
                    .build(); // Add the new token and retry count to the header
        } else {
            Log.e("TokenAuthenticator", "Failed to refresh token");
            return null; // If the refresh failed, abort the request
        }
    }


}
