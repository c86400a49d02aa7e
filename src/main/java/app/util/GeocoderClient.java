/*
 * Reverse-geocodes a latitude and longitude into one address string by trying, in order, the
 * provider configs stored as JSON under "gs" in the default shared preferences. Entry is geocode,
 * which sorts the configs by numeric sort order and starts geocodeWithProviders, which calls one
 * provider at a time and moves to the next only when that provider reports null. Each provider
 * request is enqueued on OkHttp, so results reach the GeocodeCallback on an OkHttp callback
 * thread. OSM configs of type "backup" go through a second client with a bearer token and a retry
 * budget, and the callback receives null once every provider has failed.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.network.OkHttpClientProvider;
import com.veltarel.model.GeocoderModels;
import com.google.gson.reflect.TypeToken;
import okhttp3.logging.HttpLoggingInterceptor;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GeocoderClient {
    private final SharedPreferences prefs;
    /**
     * Built in the constructor with full body logging and 20 second timeouts; used for Google,
     * LocationIQ and non-backup OSM requests.
     */
    private final OkHttpClient client;
    /**
     * Comes from OkHttpClientProvider and serves only backup OSM requests, including their
     * retries.
     */
    private final OkHttpClient backupClient;

    public GeocoderClient(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        backupClient=OkHttpClientProvider.getClient(context);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(logging);
        client = clientBuilder.connectTimeout(20, TimeUnit.SECONDS) // connect timeout
                .readTimeout(20, TimeUnit.SECONDS)    // socket timeout
                .writeTimeout(20, TimeUnit.SECONDS)   // write timeout
                .build();
    }

    /**
     * Walks the sorted list by index, each provider's callback either passing a non-null address
     * straight to the caller or recursing with index + 1. Example: for [osm, google], a null from
     * osm starts google at index 1, and a null from google reaches index 2, which equals the size,
     * so the caller gets null.
     */
    private void geocodeWithProviders(Context context, List<GeocoderModels.GS> list, int index, double lat, double lon,
                                      GeocodeCallback callback) {
        if (index >= list.size()) {
            // All providers failed, callback with null
            callback.onAddress(null);
            return;
        }

        GeocoderModels.GS gs = list.get(index);
        if (gs.getProvider().equalsIgnoreCase("osm")) {
            // The value 2 is a retry budget that matters only for backup configs: one first
            // attempt plus up to two repeats, three requests in all. Normal OSM configs ignore it
            // and get one attempt.
            geocodeOsm(context,gs, lat, lon,2, new GeocodeCallback() {
                @Override
                public void onAddress(String address) {
                    if (address == null) {
                        // Try the next provider
                        Log.d("Address","osmAPI - null address");
                        geocodeWithProviders(context,list, index + 1, lat, lon, callback);
                    } else {
                        // Valid address found, return
                        Log.d("Address","osmAPI - valid address");
                        callback.onAddress(address);
                    }
                }
            });
        }
        else if (gs.getProvider().equalsIgnoreCase("google")) {
            geocodeGoogle(gs,lat,lon, new GeocodeCallback() {
                @Override
                public void onAddress(String address) {
                    if (address == null) {
                        // Try the next provider
                        Log.d("Address","googleApi - null address");
                        geocodeWithProviders(context,list, index + 1, lat, lon, callback);
                    } else {
                        // Valid address found, return
                        Log.d("Address","googleApi - valid address");
                        callback.onAddress(address);
                    }
                }
            });
        }else if (gs.getProvider().equalsIgnoreCase("locationiq")) {
            geocodeLocationIq(gs,lat,lon, new GeocodeCallback() {
                @Override
                public void onAddress(String address) {
                    if (address == null) {
                        // Try the next provider
                        Log.d("Address","locationIqApi - null address");
                        geocodeWithProviders(context,list, index + 1, lat, lon, callback);
                    } else {
                        // Valid address found, return
                        Log.d("Address","locationIqApi - valid address");
                        callback.onAddress(address);
                    }
                }
            });
        }
        else {
            // Unknown provider, skip and move to the next
            geocodeWithProviders(context, list, index + 1, lat, lon, callback);
        }
    }

    /**
     * The client argument is the one used for the failed call, so retries of backup requests stay
     * on the backup client.
     */
    private void retryBackup(OkHttpClient client, Request request, int maxRetries, GeocoderModels.GS item, double lat, double lon, GeocodeCallback callback) {
        // Ends with null when the budget is used up or the config is not of type "backup"; this is
        // how normal OSM requests, sent with a budget of 0, fail after one try.
        if (maxRetries <= 0 || !"backup".equalsIgnoreCase(item.getParams().getType())) {
            callback.onAddress(null);
            return;
        }
        final Request retryRequest = request.newBuilder().build();
        // Each pass lowers the budget by one, so with a budget of 2 the calls run with 2, 1 and 0,
        // and the third failure ends with null.
        enqueueWithRetry(client, retryRequest, maxRetries - 1, item, lat, lon, callback);
    }

    /**
     * Lowercasing makes the match case-insensitive, and any body containing "error" anywhere
     * counts as failed, for example {"error":"Unable to geocode"}.
     */
    private boolean isErrorResponse(String response) {
        String lowerCaseResponse = response.toLowerCase();
        return lowerCaseResponse.contains("the remote name could not be resolved") ||
                lowerCaseResponse.contains("unable to geocode") ||
                lowerCaseResponse.contains("error");
    }


    private void geocodeLocationIq(GeocoderModels.GS item, double lat, double lon, GeocodeCallback callback) {
        String baseUrl = item.getParams().getUrl();
        String mapKey = item.getParams().getKey();

        // With no URL in the config, the public LocationIQ reverse endpoint is used.
        if (baseUrl == null) {
            baseUrl = "https://us1.locationiq.com/v1/reverse.php";
        }

        // HttpUrl encodes each parameter; zoom 18 and limit 1 ask for a single detailed result in
        // JSON.
        HttpUrl httpUrl = HttpUrl.parse(baseUrl).newBuilder()
                .addQueryParameter("key", mapKey)
                .addQueryParameter("lat", String.valueOf(lat))
                .addQueryParameter("lon", String.valueOf(lon))
                .addQueryParameter("format", "json")
                .addQueryParameter("zoom", String.valueOf(18))
                .addQueryParameter("limit", String.valueOf(1))
                .build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onAddress(null); // Handle failure
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Needs both a 2xx status and a body; reading the body as a string also closes it.
                if (response.isSuccessful() && response.body() != null) {
                    String responseString = response.body().string();

                    // The text check runs before parsing, so an error body never reaches Gson.
                    if (isErrorResponse(responseString)) {
                        callback.onAddress(null);
                        return;
                    }

                    // Parse the response.
                    GeocoderModels.LocationIqInfo info = new Gson().fromJson(responseString, GeocoderModels.LocationIqInfo.class);
                    if (info != null) {
                        // A parsed object whose display name is null still yields null, which
                        // sends the search on to the next provider.
                        callback.onAddress(info.getDisplayName()); // Return the address.
                    } else {
                        callback.onAddress(null);
                    }
                } else {
                    // Closed here because the body is never read on this path.
                    response.close();
                    callback.onAddress(null); // Handle unsuccessful response
                }
            }
        });
    }

    private GeocoderModels.GoogleGeocoderResponse parseGoogleResponse(String response) {
        Type responseType = new TypeToken<GeocoderModels.GoogleGeocoderResponse>() {}.getType();
        return new Gson().fromJson(response, responseType);
    }

    private GeocoderModels.LocationInfo parseLocationInfo(String response) {
        return new Gson().fromJson(response, GeocoderModels.LocationInfo.class);
    }

    public void geocodeGoogle(GeocoderModels.GS item, double lat, double lon, GeocodeCallback callback) {
        String mapKey = item.getParams().getKey();
        // Double concatenation always uses a dot as the decimal mark, for example 12.5 and 77.25
        // give "12.5,77.25".
        String latlng = lat + "," + lon;
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latlng + "&key=" + mapKey;

        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("LocationService", "HTTP request failed: " + e.getMessage());
                callback.onAddress(null); // Handle failure
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    GeocoderModels.GoogleGeocoderResponse geocoderResponse = parseGoogleResponse(responseString);
                    // Succeeds only with status "OK" (case ignored) and at least one result,
                    // taking the first result's formatted address.
                    if ("OK".equalsIgnoreCase(geocoderResponse.getStatus()) && !geocoderResponse.getResults().isEmpty()) {
                        String address = geocoderResponse.getResults().get(0).getFormatted_address();
                        callback.onAddress(address); // Return the address.
                    } else {
                        callback.onAddress(null); // No address found or status not OK.
                    }
                } else {
                    response.close();
                    callback.onAddress(null); // Handle unsuccessful response
                }
            }
        });
    }

    public void geocodeOsm(Context context, GeocoderModels.GS item, double lat, double lon, int maxRetry, GeocodeCallback callback) {
        String baseUrl = item.getParams().getUrl();
        // Read again on every call, so a token saved later is used by the next backup request.
        String jwtToken = prefs.getString("jwtToken", null);
        // Locale.US keeps a dot as the decimal mark, and %f prints six decimals: lat 12.5, lon
        // 77.25 give "<url>?lat=12.500000&lon=77.250000&format=json&zoom=18".
        String url = String.format(Locale.US, "%s?lat=%f&lon=%f&format=%s&zoom=%d", baseUrl, lat, lon, "json",18);
        // The config type decides the client, whether the bearer header is sent, and whether the
        // retry budget applies.
        if ("backup".equalsIgnoreCase(item.getParams().getType())) {
            Log.d("Address", "Backup osmApi geocoder called");
            // Add Authorization header for backup geocoder
            Request backupRequest = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "Bearer " + jwtToken) // Add JWT token
                    .header("Retry-Count", "0")
                    .build();
            enqueueWithRetry(backupClient, backupRequest, maxRetry, item,lat,lon, callback);

        } else {
            Log.d("Address", "Normal osmApi geocoder called");

            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // A budget of 0 means any failure goes straight to null for this provider.
            enqueueWithRetry(client, request, 0, item, lat, lon, callback);
        }
    }

    public void geocode(Context context,double lat, double lon,final GeocodeCallback callback) {
        String gsListJson = prefs.getString("gs", null);
        // Missing preferences or a NaN coordinate end with null at once, on the caller's thread,
        // without any request.
        if (gsListJson == null || gsListJson.isEmpty() || Double.isNaN(lat) || Double.isNaN(lon)) {
            callback.onAddress(null);
            return;
        }

        Type type = new TypeToken<List<GeocoderModels.GS>>(){}.getType();
        List<GeocoderModels.GS> gsList = new Gson().fromJson(gsListJson, type);
        if (gsList == null || gsList.isEmpty()) {
            callback.onAddress(null);
            return;
        }

        // Sorts ascending by the integer value of sort_order, so "2" comes before "10"; the sort
        // is stable, so equal orders keep their JSON order. A sort order that is not an integer
        // makes parseInt throw NumberFormatException.
        Collections.sort(gsList, (g1, g2) -> compareSortOrder(g1, g2));
        geocodeWithProviders(context,gsList, 0, lat, lon,callback);
    }

    /**
     * Only a 2xx response whose body passes the error text check and parses to a non-null object
     * delivers an address; a network failure, a non-2xx status, an error body or a null parse all
     * go through retryBackup.
     */
    private void enqueueWithRetry(OkHttpClient client, Request request, int maxRetries, GeocoderModels.GS item, double lat, double lon, GeocodeCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("LocationService", "HTTP request failed: " + e.getMessage());
                retryBackup(client, request, maxRetries, item, lat, lon, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    if (isErrorResponse(responseString)) {
                        retryBackup(client, request, maxRetries, item, lat, lon, callback);
                        return;
                    }
                    // OSM-style responses, normal or backup, are read into LocationInfo rather
                    // than the LocationIQ model.
                    GeocoderModels.LocationInfo info = parseLocationInfo(responseString);
                    if (info != null) {
                        callback.onAddress(info.getDisplayName());
                    } else {
                        retryBackup(client, request, maxRetries, item, lat, lon, callback);
                    }
                } else {
                    response.close();
                    retryBackup(client, request, maxRetries, item, lat, lon, callback);
                }
            }
        });
    }


    // Callback interface for async geocoding
    public interface GeocodeCallback {
        /**
         * Gets the address, or null when the provider, or every provider in turn, produced none.
         */
        void onAddress(String address);
    }


    /**
     * Compares the parsed integers, not the strings, so the order is numeric.
     */
    private static int compareSortOrder(GeocoderModels.GS g1, GeocoderModels.GS g2) {
        int order1 = Integer.parseInt(g1.getSort_order());
        int order2 = Integer.parseInt(g2.getSort_order());
        return Integer.compare(order1, order2);
    }
}
