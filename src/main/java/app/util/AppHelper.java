/*
 * Keeps the session, settings and account list in one private SharedPreferences file, with static
 * helpers around it for JSON, dates, numbers, map icons and network checks. Accounts are stored as
 * a Gson JsonObject keyed by API token. saveUserSession adds an account and makes it active, and
 * removeUser drops one. refreshSession then activates the first remaining account, or logs out
 * when none remain. The active token and base URL feed the FCM registration and logout calls,
 * whose replies update stored flags. A separate preferences file holds the generated unique id, so
 * clearSession leaves that id in place.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import app.dialog.UpdateDialog;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import locale.LanguageSettings;

import com.veltarel.VeltaRelApplication;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.model.User;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ktrackingandroid.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import retrofit2.Response;

public class AppHelper {
	
	static private SharedPreferences preferences;
	/**
	 * The single dialog shared by showProgress and hideProgress across all callers; a second
	 * showProgress replaces the first rather than stacking.
	 */
	private static ProgressDialog progressDialog;
	
	public static int getMapType(Context context) {
		return getPreferences(context).getInt("map_type", GoogleMap.MAP_TYPE_NORMAL);
	}
	
	/**
	 * Creates a random UUID on the first call and stores it in the separate userUniqueID file.
	 * Later calls return the same value, and clearSession does not reset it.
	 */
	public static String getUserUniqueId(Context context) {
		SharedPreferences prefs = preferences = context.getSharedPreferences("userUniqueID", Context.MODE_PRIVATE);
        String uniqueID = prefs.getString("userID", "");
        if (uniqueID.equals("")) {
            uniqueID = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("userID", uniqueID);
            editor.commit();
        }
		return uniqueID;
	}
	/**
	 * Reads and writes the same userID key in the same file as getUserUniqueId, so both methods
	 * return the same id; whichever runs first creates it.
	 */
	public static String getDeviceUuid(Context context) {
		SharedPreferences prefs = preferences = context.getSharedPreferences("userUniqueID", Context.MODE_PRIVATE);
		String androidId = prefs.getString("userID", "");
		if(androidId.equals("")){
			androidId = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("userID", androidId);
			editor.commit();
		}
		Log.e("android id",androidId);
		return androidId;
	}


	/**
	 * Only base_url and base_url_canada map to string resources; any other key returns null.
	 */
	public static String getConfigValue(Context context, String key) {
		Map<String, String> config = new HashMap<>();
		config.put("base_url", context.getResources().getString(R.string.base_url));
		config.put("base_url_canada", context.getResources().getString(R.string.base_url_canada));

		return config.get(key);
	}

	/**
	 * Returns the tenant_id string resource; the map only ever holds that one entry.
	 */
	public static String getTenantId(Context context) {
		Map<String, String> config = new HashMap<>();
		config.put("tenant_id", context.getResources().getString(R.string.tenant_id));

		return config.get("tenant_id");
	}

	/**
	 * Reads the "users" map, or "accounts" when "users" is absent, and turns each value into a
	 * User in stored order. A session must have been saved first: with neither key present the map
	 * is null and the loop cannot run.
	 */
	public static List<User> getUsers(Context context) {
		JsonObject usersJson = loadObject(JsonObject.class, context, "users", null);
		if(usersJson == null) {
			usersJson = loadObject(JsonObject.class, context, "accounts", null);
		}

		List<User> users = new ArrayList<>();
		for (Map.Entry<String, JsonElement> userElement : usersJson.entrySet()) {
			JsonObject userJson = userElement.getValue().getAsJsonObject();
			// Each value is written back to JSON text and parsed again, so Gson maps it onto
			// User's fields.
			users.add(fromJson(toJson(userJson), User.class));
		}
		return users;
	}

	public static User getUserById(Context context, String userId) {
		JsonObject usersJson = loadObject(JsonObject.class, context, "users", null);
		if(usersJson == null) {
			usersJson = loadObject(JsonObject.class, context, "accounts", null);
		}

		// userId must be a stored API token, since get returns null for an unknown key.
		JsonObject userJson = usersJson.get(userId).getAsJsonObject();
		return fromJson(toJson(userJson), User.class);
	}

	public static String getGreeting(Context context) {
		int timeOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		// Hours 5 to 11 give morning, 12 to 17 afternoon and 18 to 23 evening. Hours 0 to 4 match
		// no branch and fall through to morning at the end.
		if (timeOfDay >= 5 && timeOfDay < 12) {
			return context.getResources().getString(R.string.good_morning);
		} else if (timeOfDay >= 12 && timeOfDay < 18) {
			return context.getResources().getString(R.string.good_afternoon);
		} else if (timeOfDay >= 18) {
			return context.getResources().getString(R.string.good_evening);
		}

		return context.getResources().getString(R.string.good_morning);
	}

	public static void navigateToStartScreen(Context context, JsonObject res) {
		// A reply without start_screen is treated as "main".
		String startScreen = hasField(res, "start_screen") ? res.get("start_screen").getAsString() : "main";
		navigateToScreen(context, startScreen);
	}

	/**
	 * Every branch opens MainActivity with CLEAR_TOP and NEW_TASK. For a non-null key the context
	 * is cast to Activity and finished, so it must be an Activity there. A null key only starts
	 * the activity, from any context.
	 */
	public static void navigateToScreen(Context context, String screenKey) {
		if(screenKey == null) {
			final Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		 	context.startActivity(intent);
		} else {
			if (screenKey.equals("main")) {
				final Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				Activity activity = (Activity) context;
				activity.startActivity(intent);
				activity.finish();
			} else {
				final Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				Activity activity = (Activity) context;
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}

	public static void sendDeviceToken(final Context context, final String api, String fcmToken) {
		ApiService apiService = ApiClient.create(ApiService.class);
		// -1 is sent when no mute setting has been stored yet.
		int muteNotifications =  getIntPref(context,"mute_notifications",-1);
		boolean notificationEnabled =  NotificationManagerCompat.from(context).areNotificationsEnabled();
		int notifyInt;
		// The system's notification permission state is sent as 1 when enabled and 0 otherwise.
		if(notificationEnabled){
			notifyInt = 1;
		}else{
			notifyInt = 0;
		}

		String deviceUuid = getDeviceUuid(context);
		// The request carries the FCM token, the device info map, the shared device uuid, both
		// notification flags and the package name.
		apiService.registerFcmToken("Bearer " + api, fcmToken,103,getDeviceInfo(context), deviceUuid,notifyInt,muteNotifications, context.getPackageName(), "android").enqueue(new ApiCallback<JsonObject>(context, false) {
			@Override
			protected void onResponse(Response<JsonObject> response) {
		    	JsonObject obj = response.body();
				Log.e("fcm res", obj.toString());
				// The server's mute value replaces the stored one only when status is 1.
				if(isStatusOk(obj, context) && hasField(obj, "mute")) {
					int muteNotifications = obj.get("mute").getAsInt();
					AppHelper.saveIntPref(context, "mute_notifications", muteNotifications);
				}
				// The update dialog needs both app_update and app_link, and its title and message
				// default to empty text. It is shown only when isNewDay finds no stored previous
				// date, or one before today.
				if(hasField(obj,"app_update") && hasField(obj,"app_link")) {
					String appMessage = hasField(obj, "app_message") ? obj.get("app_message").getAsString() : "";
					String appTitle = hasField(obj, "app_title") ? obj.get("app_title").getAsString() : "";
					UpdateDialog updateDialog = new UpdateDialog(context, obj.get("app_update").getAsInt(),appTitle, appMessage, obj.get("app_link").getAsString());
					if(isNewDay(context)) {
						updateDialog.show();
					}
				}

			}
			@Override
			protected void onErrorResponse(Response<JsonObject> errorResponse) {
			}
			@Override
			protected void onError(Throwable t) {
			}});
	}

	/**
	 * True only when an active network exists and is connected, not merely connecting; isOnline
	 * also accepts a network that is still connecting.
	 */
	public static boolean isConnected(Context context) {
		NetworkInfo netInfo = getActiveNetworkInfo(context);
		return netInfo != null && netInfo.isConnected();
	}

	public static void scheduleFcmTokenFetch(final Context context) {
		// The task runs 4000 ms later on the Timer's own background thread, and the token request
		// then completes asynchronously in its listener.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				final String[] fcm = {""};
				FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							Log.e("fcm err", "Fetching FCM registration token failed", task.getException());
							return;
						}

						// Get new FCM registration token
						fcm[0] = task.getResult();
						Log.e("fcm", fcm[0]);
						// The token is stored even when nobody is logged in. It is sent to the
						// server only when an API token and a base URL are both stored.
						AppHelper.saveFcmToken(context, fcm[0]);
						String api = getApiToken(context);
						String baseUrl = getBaseUrl(context);
						if (fcm[0] != null && api != null && baseUrl != null) {
							Log.e("ref tok", fcm[0]);

							sendDeviceToken(context, api, fcm[0]);
						}
					}
				});
			}
		}, 4000);
	}

	public static Map<String, Object> getDeviceInfo(Context context) {
		Map<String, Object> deviceInfo = new HashMap<>();
		deviceInfo.put("device[name]", Build.DEVICE);
		deviceInfo.put("device[model]", Build.MODEL);
		deviceInfo.put("device[company]", Build.MANUFACTURER);
		deviceInfo.put("device[brand]", Build.BRAND);
		deviceInfo.put("device[version]", Build.VERSION.RELEASE);
		deviceInfo.put("device[platform]", "ANDROID");

		return deviceInfo;
	}

	/**
	 * Any stored unit other than "km" converts to miles, rounded half up to two decimals: 10 km
	 * gives 6.213711922, returned as 6.21. Kilometres come back unrounded.
	 */
	public static double convertDistance(Context context, double km) {
		double converted = km;

		String distanceUnit = getPreferences(context).getString("distance_unit", "km");
		if(!distanceUnit.equals("km")) {
			BigDecimal bd = new BigDecimal(km*0.6213711922);
			bd = bd.setScale(2, RoundingMode.HALF_UP);
			converted = bd.doubleValue();
		}
		return converted;
	}

	/**
	 * Always two decimals, so 3.456 becomes "3.46"; the default locale decides the decimal
	 * separator.
	 */
	public static String formatTwoDecimals(double value) {
        return new DecimalFormat("0.00").format(value);
	}

	public static String resolveUrl(final Context context, final String path) {
		if(path.startsWith("https://")) {
			return path;
		} else {
			return getBaseUrl(context) + path;
		}
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and the result is then null. Otherwise the
	 * drawable is drawn at its intrinsic size into an ARGB_8888 bitmap and fitted by scaleBitmap.
	 */
	public static Bitmap loadDrawableBitmap(final Context context, String drawable, int width, int height) {
		Bitmap bitmap = null;
		int resId = context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
		if(resId > 0) {
			Drawable image = context.getResources().getDrawable(resId);
			Canvas canvas = new Canvas();
			bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
			image.draw(canvas);
			bitmap = scaleBitmap(bitmap, width, height);
		}
		return bitmap;
	}

	/**
	 * Uses the same drawing steps as loadDrawableBitmap, wrapped as a map marker icon; an unknown
	 * name gives a null icon.
	 */
	public static BitmapDescriptor loadMarkerIcon(final Context context, String drawable, int width, int height) {
		Bitmap bitmap = null;
		BitmapDescriptor icon = null;
		int resId = context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
		if(resId > 0) {
			Drawable image = context.getResources().getDrawable(resId);
			Canvas canvas = new Canvas();
			bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
			image.draw(canvas);
			bitmap = scaleBitmap(bitmap, width, height);
			icon = BitmapDescriptorFactory.fromBitmap(bitmap);
		}
		return icon;
	}

	/**
	 * Fits the bitmap inside maxWidth by maxHeight while keeping its aspect ratio, and may enlarge
	 * it as well as shrink it. A zero or negative limit returns the bitmap unchanged.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		if(maxHeight > 0 && maxWidth > 0) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float ratioBitmap = (float) width / (float) height;
			float ratioMax = (float) maxWidth / (float) maxHeight;

			int finalWidth = maxWidth;
			int finalHeight = maxHeight;
			// A 100x50 bitmap (ratio 2) in a 40x40 box takes the else branch: height = 40 / 2 =
			// 20, so the result is 40x20. A 50x100 bitmap (ratio 0.5) takes this branch: width =
			// 40 * 0.5 = 20, so the result is 20x40.
			if (ratioMax > ratioBitmap) {
				finalWidth = (int) ((float) maxHeight * ratioBitmap);
			} else {
				finalHeight = (int) ((float) maxWidth / ratioBitmap);
			}
			bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
		}

		return bitmap;
	}

	/**
	 * "moving" maps to green, "stopped" to yellow, "idle" to orange and any other status to red;
	 * the blue id set first is replaced in every branch. status must not be null.
	 */
	public static int getCarIconResource(Context context, String status) {
		int carIcon = AppHelper.getDrawableId(context, "car_1_blue");
		if(status.equals("moving")) {
			carIcon = AppHelper.getDrawableId(context, "car_1_green");
		} else if(status.equals("stopped")) {
			carIcon = AppHelper.getDrawableId(context, "car_1_yellow");
		} else if(status.equals("idle")) {
			carIcon = AppHelper.getDrawableId(context, "car_1_orange");
		} else {
			carIcon = AppHelper.getDrawableId(context, "car_1_red");
		}
		return carIcon;
	}

	/**
	 * Applies the same colour mapping as getCarIconResource to an existing marker.
	 */
	public static void setCarMarkerIcon(final Context context, final Marker marker, String status, int maxWidth, int maxHeight) {
		if(status.equals("moving")) {
			marker.setIcon(AppHelper.loadMarkerIcon(context, "car_1_green", maxWidth, maxHeight));
		} else if(status.equals("stopped")) {
			marker.setIcon(AppHelper.loadMarkerIcon(context, "car_1_yellow", maxWidth, maxHeight));
		} else if(status.equals("idle")) {
			marker.setIcon(AppHelper.loadMarkerIcon(context, "car_1_orange", maxWidth, maxHeight));
		} else {
			marker.setIcon(AppHelper.loadMarkerIcon(context, "car_1_red", maxWidth, maxHeight));
		}
	}
	/**
	 * Uses the same colour mapping again, but returns a scaled bitmap instead of an icon.
	 */
	public static Bitmap loadCarBitmap(final Context context, String status, int maxWidth, int maxHeight) {
		if(status.equals("moving")) {
			return AppHelper.loadDrawableBitmapScaled(context, "car_1_green", maxWidth, maxHeight);
		} else if(status.equals("stopped")) {
			return AppHelper.loadDrawableBitmapScaled(context, "car_1_yellow", maxWidth, maxHeight);
		} else if(status.equals("idle")) {
			return AppHelper.loadDrawableBitmapScaled(context, "car_1_orange", maxWidth, maxHeight);
		} else {
			return AppHelper.loadDrawableBitmapScaled(context, "car_1_red", maxWidth, maxHeight);
		}
	}

	/**
	 * Takes the same steps as loadDrawableBitmap, and also returns null for an unknown name.
	 */
	public static Bitmap loadDrawableBitmapScaled(Context context, String drawable, int maxWidth, int maxHeight) {
		Bitmap bitmap = null;
		int resId = context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
		if(resId > 0) {
			Drawable image = context.getResources().getDrawable(resId);
			Canvas canvas = new Canvas();
			bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			canvas.setBitmap(bitmap);
			image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
			image.draw(canvas);
			bitmap = scaleBitmap(bitmap, maxWidth, maxHeight);
		}
		return bitmap;
	}

	/**
	 * Returns null when no network is active.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * Returns 0 when no drawable of that name exists.
	 */
	public static int getDrawableId(final Context context, String drawable) {
		return context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
	}

	public static boolean validateNotEmpty(TextView textview, final Context context, String message) {
		// Text made only of spaces counts as empty, so it shows the message and returns false.
		if (TextUtils.isEmpty(textview.getText().toString().trim()))
		{
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public static void showNoInternetSnackbar(Context context, View rootView) {
		Snackbar snack = Snackbar.make(rootView, context.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
		View view = snack.getView();
		// Only the snackbar's background is recoloured; it stays up for LENGTH_LONG.
		view.setBackgroundResource(R.color.material_red_700);
		snack.show();
	}

	/**
	 * Stores the account, makes it the active session and points ApiClient at its server. The user
	 * JSON must carry a preferences object with distance_unit, because both gets are dereferenced
	 * without checks.
	 */
	public static void saveUserSession(Context context, JsonObject user, String baseUrl, boolean addSubAccount) {
		JsonObject users = loadObject(JsonObject.class, context, "users", null);

		// A plain login (addSubAccount false) starts a new map; an added account joins the stored ones.
		if(users == null || !addSubAccount) {
			users = new JsonObject();
		}

		//distance unit
		String distanceUnit = "km";
		JsonObject preferences = user.get("preferences").getAsJsonObject();
		if(preferences.get("distance_unit").getAsString() != null) {
			distanceUnit = preferences.get("distance_unit").getAsString();
		}
		// The distance unit is one global setting, so the last account saved decides km or miles
		// for every account.
		getPreferencesEditor(context).putString("distance_unit", distanceUnit).commit();

		String apiToken = user.get("api_token").getAsString();

		// Removing before adding moves a re-saved account to the end of the insertion-ordered
		// JsonObject. This matters because refreshSession activates the first entry.
		if(users.has(apiToken)) {
			users.remove(apiToken);
		}
		// The account's server URL is kept inside its JSON so that refreshSession can switch back
		// to it later.
		user.addProperty("url", baseUrl);
		users.add(apiToken, user);

		saveObject(context, "users", users);
		// These writes make this account the active one, and ApiClient.setBaseUrl sends later
		// requests to its server.
		setLoggedIn(context);
		saveApiToken(context, apiToken);
		saveBaseUrl(context, baseUrl);
		ApiClient.setBaseUrl(baseUrl);
	}

	// Drops a stored account and switches the session to the remaining ones
	public static void removeUser(Context context, String apiToken) {
		// The map falls back to "accounts" when "users" is absent, but it is always written back
		// under "users". An unknown token changes nothing.
		JsonObject users = loadObject(JsonObject.class, context, "users", null);
		if(users == null) {
			users = loadObject(JsonObject.class, context, "accounts", null);
		}

		if(users.has(apiToken)) {
			users.remove(apiToken);
			saveObject(context, "users", users);
			refreshSession(context);
		}
	}

	/**
	 * Serializes with Gson and writes synchronously with commit, so a load that follows sees the
	 * new value.
	 */
	public static void saveObject(Context context, String key, Object value) {
		Gson jsonMapper = new Gson();
		String json = jsonMapper.toJson(value);
		getPreferencesEditor(context).putString(key, json).commit();
	}
	
	/**
	 * Returns null when the key is missing and the default is null, or when the stored text is
	 * "null". Otherwise Gson parses the stored text into cls.
	 */
	public static <T> T loadObject(Class<T> cls, Context context, String key, String defaultValue) {
		String json = getPreferences(context).getString(key, defaultValue);
		Gson jsonMapper = new Gson();
		if(json == null || json.equals("null")) {
			return null;
		} else {
			return jsonMapper.fromJson(json, cls);
		}
	}

	/**
	 * Today is formatted and reparsed as yyyy-MM-dd to drop the time of day. A stored date from
	 * earlier today, say 10:00, is after that midnight and gives false; a stored date from any
	 * earlier day gives true.
	 */
	private static boolean isNewDay(Context context) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date previousDate = null;
		int compare = 0;
		try {
			previousDate = loadObject(Date.class, context,"previous_date", null);
			String todayDate = dateFormat.format(new Date());
			Date today = dateFormat.parse(todayDate);

			if(previousDate != null) {
				compare = previousDate.compareTo(today);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		return previousDate == null || compare < 0;
	}

	/**
	 * With an empty account map it logs out on the server, using the token that is still stored
	 * and the shared device uuid.
	 */
	public static void refreshSession(Context context) {
		List<User> users = getUsers(context);

		if(users == null || users.size() <= 0) {
			String apiToken = getApiToken(context);
			String deviceUuid = getDeviceUuid(context);
			logoutUser(context, apiToken, deviceUuid);
		} else if(users != null && users.size() > 0) {
			// The first entry in stored order becomes active, with its token and its server.
			User currentUser = users.get(0);
			saveApiToken(context, currentUser.getApi_token());
			// An account saved without a url keeps the current base URL.
			if (currentUser.getUrl() != null) {
				saveBaseUrl(context, currentUser.getUrl());
				ApiClient.setBaseUrl(currentUser.getUrl());
			}
			setLoggedIn(context);
		}
	}
	/**
	 * Local cleanup happens only after a reply with status 1. On an error response, a failure or
	 * any other status, the user stays logged in locally.
	 */
	public static void logoutUser(final Context context, String api, String deviceUuid) {
		Toast.makeText(context, context.getResources().getString(R.string.please_wait_you_are_being_logged_out), Toast.LENGTH_SHORT).show();
		ApiService apiService = ApiClient.create(ApiService.class);
		apiService.logout("Bearer " + api, 103,deviceUuid).enqueue(new ApiCallback<JsonObject>(context, false) {
			@Override
			protected void onResponse(Response<JsonObject> response) {
				JsonObject obj = response.body();
				if (AppHelper.isStatusOk(obj, context)) {

					// Clear the Firebase installation and the device token
					try {
						// Auto-init is disabled before the deletions so Firebase does not create a
						// new token on its own. Any exception here is printed and the local logout
						// continues.
						FirebaseMessaging.getInstance().setAutoInitEnabled(false);
						FirebaseInstallations.getInstance().delete();

						FirebaseMessaging.getInstance().deleteToken();
					} catch (Exception e) {
						e.printStackTrace();
					}
					AppHelper.getPreferencesEditor(context).putInt("mute_notifications", 1).commit();

					SharedPreferences prefs = AppHelper.getPreferences(context);
					prefs.edit().putBoolean("isLoggedIn", false).apply();
					AppHelper.getPreferencesEditor(context).putBoolean("isNotificationAlertShown", false).apply();
					// clearSession wipes every key in the main preferences file, including the
					// token, base URL and account map, before LoginActivity opens.
					AppHelper.clearSession(context);
					Intent intent = new Intent(context, LoginActivity.class);
					// CLEAR_TASK with NEW_TASK removes the existing back stack, so Back cannot
					// return to a logged-in screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
			}

			@Override
			protected void onErrorResponse(Response<JsonObject> errorResponse) {
			}

			@Override
			protected void onError(Throwable t) {
			}
		});
	}

	/**
	 * The language is read before the clear and written back after it, so the chosen language
	 * survives. The unique id lives in its own file and is untouched.
	 */
	public static void clearSession(Context context) {
		String language = LanguageSettings.getLanguage(context);

		getPreferencesEditor(context).clear().commit();

		LanguageSettings.setLanguage(context, language);
	}

	/**
	 * Both dates are parsed at midnight as yyyy-MM-dd, so the difference counts calendar days: a
	 * start date three days ahead gives 3, and a past date gives a negative count. Unparsable text
	 * throws ParseException to the caller.
	 */
	public static long daysUntil(String startDateString) throws ParseException {
		DateFormat formatter;
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = formatter.parse(startDateString);
		String nowString = formatter.format(new Date());
		Date now = formatter.parse(nowString);

		//milliseconds
		long startTime = startDate.getTime();
		long nowTime = now.getTime();
		long diffTime = startTime - nowTime;
		System.out.println("startDate : " + startDate);
		System.out.println("endDate : " + new Date());
		System.out.println("different : " + diffTime);

		long secondInMillis = 1000;
		long minuteInMillis = secondInMillis * 60;
		long hourInMillis = minuteInMillis * 60;
		long dayInMillis = hourInMillis * 24;

		return diffTime / dayInMillis;
	}

	/**
	 * Any failure, including null or a different format, returns the current time instead of
	 * throwing.
	 */
	public static long parseTimestamp(String timestamp) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = format.parse(timestamp);
			return date.getTime();
		} catch(Exception e) {
			return System.currentTimeMillis();
		}
	}

	/**
	 * Empty or blank input gives "", and a parse failure gives null. With the 12-hour setting,
	 * read from the application context, "dd MMM HH:mm" becomes "dd MMM hh:mm a". The am and pm
	 * markers are then uppercased.
	 */
	public static String formatDateTime(String timestamp, String currentFormat, String newFormat) {
		try {
			String dateTimeString = "";

			if (timestamp != null && timestamp.trim().length() > 0) {
				DateFormat currentDateFormat = new SimpleDateFormat(currentFormat, Locale.ENGLISH);
				Date date = currentDateFormat.parse(timestamp);
				String format = newFormat;
				if (!is24HourFormat(VeltaRelApplication.getAppContext()) && newFormat.contains("HH")) {
					format = format.replace("HH", "hh") + " a";
				}
				DateFormat newDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
				dateTimeString = newDateFormat.format(date);
				if (dateTimeString != null && dateTimeString.trim().length() > 0) {
					dateTimeString = dateTimeString.replace("am", "AM");
					dateTimeString = dateTimeString.replace("pm", "PM");
				}
			}

			return dateTimeString;
		} catch(ParseException e) {
			System.out.println("Exception :" + e);
			return null;
		}
	}

	/**
	 * Only the first character is uppercased and the rest is kept as is; null or blank input
	 * returns null, not "".
	 */
	public static String capitalize(String source) {
		String output = null;
		if (source != null && source.trim().length() > 0) {
			output = source.substring(0, 1).toUpperCase() + source.substring(1);
		}
		return output;
	}

	/**
	 * Lowercases everything, then uppercases the first letter at the start and after each space,
	 * so "hELLO wORLD" gives "Hello World". A non-letter before a word keeps the flag set, so
	 * "1st" gives "1St". Null input gives "".
	 */
	public static String toTitleCase(String str) {
		String titleCase = "";
		if (str != null) {
			boolean nextTitleCase = true;
			str = str.toLowerCase();
			if (str.trim().length() > 0) {
				for (char c : str.toCharArray()) {
					if (Character.isLetter(c) && nextTitleCase) {
						titleCase = titleCase + (Character.toUpperCase(c));
						nextTitleCase = false;
					} else {
						if (c == ' ')
							nextTitleCase = true;
						titleCase = titleCase + c;
					}
				}
			}
		}
		return titleCase;
	}

	/**
	 * Defaults to the 24-hour format when the setting has never been stored.
	 */
	public static boolean is24HourFormat(Context context) {
		return getPreferences(context).getBoolean("twenty_four_hour_format", true);
	}

	/**
	 * A dialog that is already showing is dismissed first; the new one is indeterminate and the
	 * user can cancel it.
	 */
	public static void showProgress(Context context, String message) {
		if (progressDialog != null && progressDialog.isShowing()) {
			hideProgress();
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * The reference is cleared only while the dialog is showing, so a dialog the user cancelled
	 * stays referenced until the next showProgress.
	 */
	public static void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Uses the application instance instead of a passed context, and counts a connecting network
	 * as online.
	 */
	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager)  VeltaRelApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Any unit other than "km" is labelled "Mile", matching convertDistance.
	 */
	public static String getDistanceUnitLabel(Context context) {
		String distanceUnit = getPreferences(context).getString("distance_unit", "km");

		String distanceUnitLabel = "KM";
		if(!distanceUnit.equals("km")) {
			distanceUnitLabel = "Mile";
		}
		return distanceUnitLabel;
	}
	
	public static void save24HourFormat(Context context, boolean format) {
		getPreferencesEditor(context).putBoolean("twenty_four_hour_format", format).commit();
	}
	
	/**
	 * Defaults to "Phone" when no type has been stored.
	 */
	public static String getNotificationType(Context context) {
		return getPreferences(context).getString("notification_type", "Phone");
	}
	
	public static void saveNotificationType(Context context, String notificationType) {
		getPreferencesEditor(context).putString("notification_type", notificationType).commit();
	}
	
	public static int getIntPref(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}
	
	public static void saveString(Context context, String key, String value) {
		getPreferencesEditor(context).putString(key, value).commit();
	}
	
	public static void saveIntPref(Context context, String key, int value) {
		getPreferencesEditor(context).putInt(key, value).commit();
	}
	
	public static boolean isNotificationAlertShown(Context context) {
		return getPreferences(context).getBoolean("isNotificationAlertShown", false);
	}

	/**
	 * Uses apply, so the write finishes in the background, unlike most setters here, which commit.
	 */
	public static void setNotificationAlertShown(Context context) {
		getPreferencesEditor(context).putBoolean("isNotificationAlertShown", true).apply();
	}
	
	public static boolean isLoggedIn(Context context) {
		return getPreferences(context).getBoolean("isLoggedIn", false);
	}
	
	public static void setLoggedIn(Context context) {
		getPreferencesEditor(context).putBoolean("isLoggedIn", true).commit();
	}
	
	public static void saveBaseUrl(Context context, String baseUrl) {
		getPreferencesEditor(context).putString("base_url", baseUrl).commit();
	}
	
	/**
	 * Returns null when never saved or after clearSession; scheduleFcmTokenFetch skips sending the
	 * token when this is null.
	 */
	public static String getBaseUrl(Context context) {
		return getPreferences(context).getString("base_url", null);
	}
	
	public static void saveApiToken(Context context, String apiToken) {
		getPreferencesEditor(context).putString("api_token", apiToken).commit();
	}
	
	public static void saveFcmToken(Context context, String fcmToken) {
		getPreferencesEditor(context).putString("fcm", fcmToken).commit();
	}
	
	public static String getApiToken(Context context) {
		return getPreferences(context).getString("api_token", null);
	}

	/**
	 * True when an FCM token is stored (saveFcmToken). Reads the preferences of the application
	 * context, so it needs no context argument.
	 */
	public static boolean hasFcmToken() {
		Context context = VeltaRelApplication.getAppContext();
		// Returns false while the application context is not yet available.
		if (context == null) {
			return false;
		}
		return !isEmpty(getPreferences(context).getString("fcm", null));
	}

	/**
	 * The JSON text of the array without its JSON null and non-object entries, so that each entry
	 * maps to a model object.
	 */
	public static String filterJsonArray(JsonArray array) {
		JsonArray filtered = new JsonArray();
		if (array != null) {
			for (JsonElement element : array) {
				if (element != null && element.isJsonObject()) {
					filtered.add(element);
				}
			}
		}
		return toJson(filtered);
	}

	/**
	 * One coordinate of a "lat,lng" vertex as a number. Everything but digits, the sign and the
	 * decimal point is dropped first, so surrounding spaces, quotes or brackets do not matter.
	 * Example: " 77.5946)" gives 77.5946. Text with no number throws NumberFormatException.
	 */
	public static double parseCoordinate(String value) {
		return Double.parseDouble(value.replaceAll("[^0-9.\\-]", ""));
	}
	
	/**
	 * Only null or zero length counts as empty; a string of spaces does not.
	 */
	public static boolean isEmpty(String string) {
		return string == null || string.length() == 0;
	}
	
	/**
	 * Null becomes "" and any other value is converted and trimmed.
	 */
	public static String toString(Object value) {
		if(value == null) {
			return "";
		} else {
			return value.toString().trim();
		}
	}

	/**
	 * Null, blank or unparsable values all give 0.0, and a parse failure also prints its stack
	 * trace.
	 */
	public static Double toDouble(Object value) {
		Double dValue = 0.0;
		String sValue = toString(value);

		if ("".equals(sValue)) {
			return dValue;
		} else {
			try {
				dValue = Double.valueOf(sValue);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return dValue;
		}
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}

	public static String toJson(Object data) {
		return new Gson().toJson(data);
	}

	/**
	 * Requires a numeric status equal to 1. A null body, a missing status or a JSON null status
	 * all give false.
	 */
	public static boolean isStatusOk(JsonObject res, Context context) {
		if(res != null && !res.isJsonNull() && hasField(res, "status") && res.get("status").getAsInt() == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when the field is present and its value is not JSON null.
	 */
	public static boolean hasField(JsonObject res, String field) {
		if(res != null && !res.isJsonNull() && res.has(field) && res.get(field) != null && !res.get(field).isJsonNull()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Every setting and the account map share this one file, which clearSession empties.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("ENUMERATOR_PREFERENCES", Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences.Editor getPreferencesEditor(Context context) {
		return getPreferences(context).edit();
	}
	
}
