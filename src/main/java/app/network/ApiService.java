/*
 * Declares the backend endpoints as a Retrofit interface; ApiClient.create turns it into an
 * implementation whose methods each return an unexecuted Call. Relative paths resolve against the
 * current base URL. Most methods take the Authorization header as a per-call argument and fix
 * Accept: application/json. The Gson converter decodes responses, mostly into a raw JsonObject
 * that ApiCallback inspects for an error field; a few methods map to model classes instead.
 */
package app.network;

import com.veltarel.model.GeocoderModels;
import com.veltarel.model.InitPayment;
import com.veltarel.model.SuccessPayment;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    @Headers({"Accept: application/json"})
    @GET("api/home/stats")
    Call<JsonObject> getHomeStats(@Header("Authorization") String authorization, @Query("mobile_id") String mobileId);

    /**
     * with_address is an int flag, so passing 1 appends with_address=1 to the query string.
     */
    @Headers({"Accept: application/json"})
    @GET("api/devices")
    Call<JsonObject> getDevices(@Header("Authorization") String authorization, @Query("mobile_id") String mobileId, @Query("with_address") int withAddress);

    @Headers({"Accept: application/json"})
    @GET("api/track")
    Call<JsonObject> getTrack(@Header("Authorization") String authorization, @Query("device_id") int deviceId, @Query("mobile_id") String mobileId);

    /**
     * Mixes encodings: mobile_id goes into the URL, while the token, version and flags go in the
     * form body. The fields map adds extra form pairs, each value sent as its toString(); Retrofit
     * rejects a null map or a null key.
     */
    @FormUrlEncoded
    @POST("api/fcm")
    @Headers({"Accept: application/json"})
    Call<JsonObject> registerFcmToken(@Header("Authorization") String authorization, @Field("fcm_token") String fcmToken, @Field("version_code") int versionCode, @FieldMap Map<String, Object> fields, @Query("mobile_id") String mobileId, @Field("notification_permission") int notificationPermission, @Field("mute") int mute, @Field("package") String packageName, @Field("os") String os);

    /**
     * notification_id is a String, so a null value drops it from the form.
     */
    @FormUrlEncoded
    @POST("api/fcm/ack")
    @Headers({"Accept: application/json"})
    Call<JsonObject> acknowledgeNotification(@Header("Authorization") String authorization, @Field("notification_id") String notificationId, @Field("version_code") int versionCode, @Field("mobile_id") String mobileId);

    @FormUrlEncoded
    @POST("api/logout")
    @Headers({"Accept: application/json"})
    Call<JsonObject> logout(@Header("Authorization") String authorization, @Field("version_code") int versionCode, @Field("mobile_id") String mobileId);

    /**
     * in and out are int flags and are always part of the body.
     */
    @FormUrlEncoded
    @POST("api/geofence")
    @Headers({"Accept: application/json"})
    Call<JsonObject> createGeofence(@Header("Authorization") String authorization, @Field("device_id") int deviceId, @Field("point_of_interest_id") int pointOfInterestId, @Field("in") int in, @Field("out") int out);

    /**
     * Takes no Authorization header; every credential travels as a form field. Unused ones, such
     * as token or phone, can be null so they are left out.
     */
    @FormUrlEncoded
    @POST("api/authenticate")
    @Headers({"Accept: application/json"})
    Call<JsonObject> authenticate(@Field("email") String email, @Field("password") String password, @Field("tenant_id") String tenantId, @Field("token") String token, @Field("uid") String uid, @Field("phone") String phone, @Field("provider") String provider, @Field("version_code") int versionCode, @Field("mobile_id") String mobileId, @Field("app_flavor") String appFlavor, @Field("package") String packageName, @Field("os") String os);

    @GET("api/icons")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getIcons(@Header("Authorization") String authorization);

    @GET("api/pois")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getPois(@Header("Authorization") String authorization);

    /**
     * Same path as getPois, narrowed by a device_id query parameter.
     */
    @GET("api/pois")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getDevicePois(@Header("Authorization") String authorization, @Query("device_id") int deviceId);

    /**
     * Coordinates, radius and vertices are Strings formatted by the caller, and any null one is
     * omitted from the form.
     */
    @FormUrlEncoded
    @POST("api/pois")
    @Headers({"Accept: application/json"})
    Call<JsonObject> createPoi(@Header("Authorization") String authorization, @Field("name") String name, @Field("shape") String shape, @Field("type") String type, @Field("latitude") String latitude, @Field("longitude") String longitude, @Field("radius") String radius, @Field("verticies") String vertices, @Field("address") String address, @Field("mobile_id") String mobileId);

    /**
     * Sent as a POST; the verb the caller wants travels in the _method form field, and id replaces
     * {id} in the path.
     */
    @FormUrlEncoded
    @POST("api/pois/{id}")
    @Headers({"Accept: application/json"})
    Call<JsonObject> deletePoi(@Header("Authorization") String authorization, @Path("id") int id, @Field("_method") String method);

    /**
     * Shares its path with deletePoi but sends no _method field, so the request goes out as a
     * plain POST with the full POI fields.
     */
    @FormUrlEncoded
    @POST("api/pois/{id}")
    @Headers({"Accept: application/json"})
    Call<JsonObject> updatePoi(@Header("Authorization") String authorization, @Path("id") int id, @Field("name") String name, @Field("shape") String shape, @Field("type") String type, @Field("latitude") String latitude, @Field("longitude") String longitude, @Field("radius") String radius, @Field("verticies") String vertices, @Field("address") String address, @Field("mobile_id") String mobileId);

    /**
     * start_at and expiry_at are passed as caller-formatted Strings.
     */
    @FormUrlEncoded
    @POST("api/share")
    @Headers({"Accept: application/json"})
    Call<JsonObject> createShare(@Header("Authorization") String authorization, @Field("device_id") int deviceId, @Field("name") String name, @Field("start_at") String startAt, @Field("expiry_at") String expiryAt);

    /**
     * Like deletePoi, the verb to apply is given through the _method form field.
     */
    @FormUrlEncoded
    @POST("api/share/{id}")
    @Headers({"Accept: application/json"})
    Call<JsonObject> updateShare(@Header("Authorization") String authorization, @Path("id") int id, @Field("_method") String method, @Field("device_id") int deviceId, @Field("name") String name, @Field("start_at") String startAt, @Field("expiry_at") String expiryAt);

    /**
     * Takes _method before the id, unlike updateShare. The empty field is sent as given and is
     * left out when null.
     */
    @FormUrlEncoded
    @POST("api/share/{id}")
    @Headers({"Accept: application/json"})
    Call<JsonObject> deleteShare(@Header("Authorization") String authorization, @Field("_method") String method, @Path("id") int id, @Field("empty") String empty);

    @GET("api/share")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getShares(@Header("Authorization") String authorization);

    @GET("api/support")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getSupport(@Header("Authorization") String authorization);

    /**
     * Decoded into InitPayment instead of JsonObject. amount is written with Double.toString, so
     * 499 goes out as amount=499.0. The fields map adds extra form pairs.
     */
    @FormUrlEncoded
    @POST("api/recharge/initiate")
    @Headers({"Accept: application/json"})
    Call<InitPayment> initiateRecharge(@Header("Authorization") String authorization, @Field("pg_id") int pgId, @Field("subscription_plan_id") int subscriptionPlanId, @Field("amount") double amount, @Field("currency") String currency, @Field("currency_code") String currencyCode, @FieldMap Map<String, Object> fields);

    @GET("api/recharge/plans")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getRechargePlans(@Header("Authorization") String authorization);

    /**
     * Decoded into SuccessPayment; ApiCallback converts that object back to JSON to look for an
     * error field.
     */
    @FormUrlEncoded
    @POST("api/recharge/devices")
    @Headers({"Accept: application/json"})
    Call<SuccessPayment> confirmRecharge(@Header("Authorization") String authorization, @Field("order_reference_no") String orderReferenceNo);

    /**
     * Dates and min_stop_duration are Strings in whatever format the caller builds.
     */
    @GET("api/history")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getHistory(@Header("Authorization") String authorization, @Query("device_id") int deviceId, @Query("from_date") String fromDate, @Query("to_date") String toDate, @Query("min_stop_duration") String minStopDuration, @Query("mobile_id") String mobileId);

    /**
     * Has no Accept header, unlike getSpeedLimitReport on the same path template. type is
     * URL-encoded into {type}, so "stops" yields api/reports/stops.
     */
    @GET("api/reports/{type}")
    Call<JsonObject> getReport(@Header("Authorization") String authorization, @Path("type") String type, @Query("device_id") int deviceId, @Query("start_date") String startDate, @Query("start_time") String startTime, @Query("end_date") String endDate, @Query("end_time") String endTime, @Query("min_stop_duration") String minStopDuration, @Query("mobile_id") String mobileId, @Query("with_routes") String withRoutes);

    @GET("api/device/stats")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getDeviceStats(@Header("Authorization") String authorization, @Query("device_id") int deviceId, @Query("from_date") String fromDate, @Query("to_date") String toDate);

    /**
     * A fixed path, so it does not go through the {type} template.
     */
    @GET("api/reports/fuel/graph")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getFuelGraph(@Header("Authorization") String authorization, @Query("device_id") int deviceId, @Query("start_date") String startDate, @Query("end_date") String endDate);

    /**
     * Authenticates with an api_token query parameter instead of the Authorization header.
     */
    @GET("api/fms/fuel_fillings")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getFuelFillings(@Query("api_token") String apiToken, @Query("device_id") int deviceId, @Query("start_date") String startDate, @Query("end_date") String endDate);

    @FormUrlEncoded
    @POST("api/password/forgot")
    @Headers({"Accept: application/json"})
    Call<JsonObject> forgotPassword(@Header("Authorization") String authorization, @Field("email") String email);

    /**
     * All three passwords are sent as separate form fields.
     */
    @FormUrlEncoded
    @POST("api/password/change")
    @Headers({"Accept: application/json"})
    Call<JsonObject> changePassword(@Header("Authorization") String authorization, @Field("current_password") String currentPassword, @Field("password") String password, @Field("match_password") String matchPassword);

    /**
     * command and event_id are both Strings; either is omitted when null.
     */
    @FormUrlEncoded
    @POST("api/sos/ack")
    @Headers({"Accept: application/json"})
    Call<JsonObject> acknowledgeSos(@Header("Authorization") String authorization, @Field("command") String command, @Field("event_id") String eventId);

    @GET("api/reports/ac")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getAcReport(@Header("Authorization") String authorization, @Query("device_id") int deviceId, @Query("start_date") String startDate, @Query("end_date") String endDate, @Query("start_time") String startTime, @Query("end_time") String endTime, @Query("min_stop_duration") String minStopDuration);

    /**
     * Uses min_idle_duration instead of the min_stop_duration taken by the other report calls.
     */
    @GET("api/reports/idle")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getIdleReports(@Header("Authorization") String authorization, @Query("device_id") int deviceId, @Query("start_date") String startDate, @Query("end_date") String endDate, @Query("min_idle_duration") String minIdleDuration);

    /**
     * Same template as getReport, with duration and speed_limit in place of min_stop_duration and
     * with_routes.
     */
    @GET("api/reports/{type}")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getSpeedLimitReport(@Header("Authorization") String authorization, @Path("type") String type, @Query("device_id") int deviceId, @Query("start_date") String startDate, @Query("start_time") String startTime, @Query("end_date") String endDate, @Query("end_time") String endTime, @Query("duration") String duration, @Query("speed_limit") String speedLimit, @Query("mobile_id") String mobileId);

    /**
     * page is always sent, while last_id is dropped when null.
     */
    @GET("api/notifications")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getNotifications(@Header("Authorization") String authorization, @Query("last_id") String lastId, @Query("page") int page);

    @GET("api/settings/alerts")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getAlerts(@Header("Authorization") String authorization, @Query("device_id") int deviceId, @Query("mobile_id") String mobileId);

    /**
     * Same path as getAlerts, but as a form POST. is_active is an int flag.
     */
    @FormUrlEncoded
    @POST("api/settings/alerts")
    @Headers({"Accept: application/json"})
    Call<JsonObject> saveAlert(@Header("Authorization") String authorization, @Field("device_id") int deviceId, @Field("type") String type, @Field("value") String value, @Field("is_active") int isActive, @Field("mobile_id") String mobileId);

    @GET("api/device/analytics")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getDeviceAnalytics(@Header("Authorization") String authorization, @Query("device_id") int deviceId, @Query("date") String date);

    /**
     * Has no Accept header, unlike addDeviceService on the same path.
     */
    @GET("api/device/services")
    Call<JsonObject> getDeviceServices(@Header("Authorization") String authorization, @Query("device_id") int deviceId, @Query("mobile_id") String mobileId);

    @FormUrlEncoded
    @POST("api/device/services")
    @Headers({"Accept: application/json"})
    Call<JsonObject> addDeviceService(@Header("Authorization") String authorization, @Field("name") String name, @Field("device_id") int deviceId, @Field("interval") String interval, @Field("interval_type") String intervalType, @Field("interval_unit") String intervalUnit, @Field("last_service_at") String lastServiceAt, @Field("trigger_margin") String triggerMargin, @Field("is_active") int isActive, @Field("is_due") int isDue, @Field("mobile_id") String mobileId);

    /**
     * id goes into the path and no _method field is sent, so this is a plain POST.
     */
    @FormUrlEncoded
    @POST("api/device/services/{id}")
    @Headers({"Accept: application/json"})
    Call<JsonObject> updateDeviceService(@Header("Authorization") String authorization, @Path("id") int id, @Field("name") String name, @Field("device_id") int deviceId, @Field("interval") String interval, @Field("interval_type") String intervalType, @Field("interval_unit") String intervalUnit, @Field("last_service_at") String lastServiceAt, @Field("trigger_margin") String triggerMargin, @Field("is_active") int isActive, @Field("is_due") int isDue, @Field("mobile_id") String mobileId);

    @FormUrlEncoded
    @POST("api/command")
    @Headers({"Accept: application/json"})
    Call<JsonObject> sendCommand(@Header("Authorization") String authorization, @Field("device_id") int deviceId, @Field("command") String command, @Field("mobile_id") String mobileId);

    /**
     * odometer is a String, while device_icon_id is an int that is always sent.
     */
    @FormUrlEncoded
    @POST("api/devices/{id}")
    @Headers({"Accept: application/json"})
    Call<JsonObject> updateDevice(@Header("Authorization") String authorization, @Path("id") int id, @Field("name") String name, @Field("odometer") String odometer, @Field("device_icon_id") int deviceIconId);

    /**
     * Has no Accept header; mmi is an int flag that is always included.
     */
    @GET("api/geocode/reverse")
    Call<JsonObject> reverseGeocode(@Header("Authorization") String authorization, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("mmi") int mmi);

    /**
     * Decoded into GetJwtTokenResponse. TokenAuthenticator fetches this same path with its own
     * OkHttpClient rather than through this interface.
     */
    @GET("api/user/token")
    @Headers({"Accept: application/json"})
    Call<GeocoderModels.GetJwtTokenResponse> getJwtToken(@Header("Authorization") String authorization);

}
