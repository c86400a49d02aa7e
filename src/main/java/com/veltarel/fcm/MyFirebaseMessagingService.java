/*
 * Turns Firebase Cloud Messaging pushes into system notifications and keeps the device's push
 * token registered. onMessageReceived acts only while the user is logged in. A data push goes to
 * showNotification, which first acknowledges the push to the server; an "emergency" command also
 * opens EmergencyActivityPopup. A push without data goes to showFallbackNotification. Both
 * builders call getSoundResId, and a known type selects a matching channel and bundled sound only
 * when the stored notification type is "voice". onNewToken saves each new token and sends it to
 * the server when an API token and base URL are stored.
 */
package com.veltarel.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.veltarel.activities.EmergencyActivityPopup;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ktrackingandroid.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import app.util.AppHelper;

import com.google.gson.JsonObject;

import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Sends a fire-and-forget report that a notification arrived. The request carries the stored
     * API token as a Bearer header, the notification id, the fixed value 103 and the user's unique
     * id. All three callbacks are empty, so the outcome is ignored.
     */
    public static void acknowledgeNotification(Context context, String notificationId) {
        ApiService apiService = ApiClient.create(ApiService.class);
        String apiToken = "Bearer " + AppHelper.getApiToken(context);
        String uniqueId = AppHelper.getUserUniqueId(context);
        apiService.acknowledgeNotification(apiToken, notificationId, 103, uniqueId)
                .enqueue(new ApiCallback<JsonObject>(context, false) {
                    @Override
                    protected void onErrorResponse(Response<JsonObject> response) {

                    }

                    @Override
                    protected void onResponse(Response<JsonObject> response) {

                    }

                    @Override
                    protected void onError(Throwable th) {

                    }
                });
    }

    private void showNotification(Map<String, String> data) {
        // The acknowledgement is sent only when the payload has an id and an API token is stored,
        // and it runs before the notification is built.
        if (data.get("notification_id") != null) {
            String notificationId = data.get("notification_id");
            if (AppHelper.getApiToken(getBaseContext()) != null) {
                acknowledgeNotification(getBaseContext(), notificationId);
            }
        }


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = "default";
        // Voice mode uses the payload's channel id as both the notification channel and the name
        // of a raw sound resource; a type with no sound of its own keeps the default.
        if (AppHelper.getNotificationType(this).equalsIgnoreCase("voice") && data.containsKey("channel_id") && data.get("channel_id") != null && getSoundResId(data.get("channel_id")) != 0) {
            channelId = data.get("channel_id");
            // voice alerts use a raw sound resource matching the channel id
            int soundResId = getSoundResId(channelId);
            // An android.resource URI of the form package/resourceId plays the raw sound straight
            // from the app package.
            defaultSoundUri = Uri.parse("android.resource://com.ktrackingandroid/" + soundResId);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.small_icon))
                .setSmallIcon(R.drawable.small_icon)
                .setContentTitle(data.get("title") != null ? data.get("title") : "Vehicle")
                .setContentText(data.get("body") != null ? data.get("body") : "Vehicle Message")
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setSound(defaultSoundUri);
        // This priority decides heads-up display only before Android 8.0; from then on the
        // channel's importance governs.
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = null;
        // Each push has its own notification id and request code: the payload's notification id,
        // else the time it arrived.
        int notificationId = data.get("notification_id") != null ? Integer.parseInt(data.get("notification_id")) : (int) System.currentTimeMillis();

        // A tap opens LoginActivity unless the payload names a device and the user is logged in;
        // in that case MainActivity opens with that device_id.
        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
        if (data.containsKey("device_id") && data.get("device_id") != null && AppHelper.isLoggedIn(getBaseContext())) {
            intent = new Intent(getBaseContext(), MainActivity.class);
            intent.putExtra("device_id", data.get("device_id"));
        }
        // Android 12 and later require an explicit mutability flag. Below that,
        // FLAG_UPDATE_CURRENT replaces the extras of a pending intent already held under the same
        // request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(getBaseContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (pendingIntent != null)
            mBuilder.setContentIntent(pendingIntent);

        // Posting with an id that is already shown replaces that notification, so a repeated
        // notification_id updates one entry instead of adding another.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    private void showFallbackNotification(String title, String message, String type) {
        Intent notificationIntent = new Intent(this, LoginActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The request code is a random value from 0 to 99, so two fallback notifications can
            // share one.
            pendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 100), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = "default";
        // The notification type acts as the channel id unless it is null, "default" or has no
        // sound of its own.
        if (type != null && AppHelper.getNotificationType(this).equalsIgnoreCase("voice") && !type.equals("default") && getSoundResId(type) != 0) {
            channelId = type;
            int soundResId = getSoundResId(channelId);
            defaultSoundUri = Uri.parse("android.resource://com.ktrackingandroid/" + soundResId);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.small_icon))
                .setSmallIcon(R.drawable.small_icon)
                .setContentTitle(title != null ? title : "Notification")
                .setContentText(message)
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The arrival time cast to int serves as the notification id, so each fallback push adds a
        // new entry instead of replacing one.
        mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Pushes received while logged out are dropped and nothing is shown.
        if (AppHelper.isLoggedIn(this)) {
            if (!remoteMessage.getData().isEmpty()) {
                Map<String, String> data = remoteMessage.getData();
                if (data.size() > 0) {
                    showNotification(data);
                    // The emergency popup opens in addition to, and after, the ordinary
                    // notification for the same payload.
                    if (data.containsKey("command") && data.get("command") != null && AppHelper.isLoggedIn(getBaseContext())) {
                        if (Objects.equals(data.get("command"), "emergency")) {
                            openEmergencyPopup(data);
                        }
                    }
                }
            } else {
                // A push with no data is read as a notification message, and its channel id is
                // passed on as the type that may pick a sound.
                showFallbackNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getChannelId());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.e("fir fc", "token received");

        // The token is stored and sent only for a logged-in user; otherwise this method keeps
        // nothing.
        if (AppHelper.isLoggedIn(getApplicationContext())) {
            AppHelper.saveFcmToken(getApplicationContext(), token);
            Log.e("fcm key", "token saved");

            String savedToken = AppHelper.getApiToken(getApplicationContext());
            String savedBaseUrl = AppHelper.getBaseUrl(getApplicationContext());

            // Sending needs both a stored API token and a stored base URL; without them the new
            // token stays only in local storage.
            if (savedToken != null && savedBaseUrl != null) {
                AppHelper.sendDeviceToken(getApplicationContext(), savedToken, token);
            }
        }
    }

    /**
     * Maps a type name to its bundled raw sound and returns 0 for any other type, including null,
     * which callers read as no custom sound. The map is rebuilt on every call.
     */
    public int getSoundResId(String type) {
        Map<String, Integer> soundMap = new HashMap<>();
        soundMap.put("drive", R.raw.drive);
        soundMap.put("ignition_off", R.raw.ignition_off);
        soundMap.put("ignition_on", R.raw.ignition_on);
        soundMap.put("power_cut", R.raw.power_cut);
        soundMap.put("theft", R.raw.theft);
        soundMap.put("tow", R.raw.tow);

        return soundMap.containsKey(type) && soundMap.get(type) != null ? soundMap.get(type) : 0;
    }

    public void openEmergencyPopup(Map<String, String> data) {
        Intent fcmIntent = new Intent(getApplicationContext(), EmergencyActivityPopup.class);
        // Keys missing from the payload are stored as null extras.
        fcmIntent.putExtra("device_id", data.get("device_id"));
        fcmIntent.putExtra("event_id", data.get("event_id"));
        fcmIntent.putExtra("title", data.get("title"));
        fcmIntent.putExtra("body", data.get("body"));
        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK because there is no
        // calling task to join.
        fcmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(fcmIntent);
    }
}
