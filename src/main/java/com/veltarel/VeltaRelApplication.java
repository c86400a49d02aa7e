/*
 * Sets up the application process. onCreate starts crash reporting, initializes Firebase once and
 * requests the latest Maps renderer. It then stores static handles to the application context and
 * instance, deletes a cached Maps zoom file on first run and creates the default notification
 * channel. The locale from LanguageSettings is applied when the base context is attached and again
 * on each configuration change. The static channel helpers read appContext, so they depend on
 * onCreate having assigned it.
 */
package com.veltarel;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.bugsnag.android.Bugsnag;
import com.google.firebase.FirebaseApp;
import com.ktrackingandroid.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import locale.LanguageSettings;

import app.util.AppHelper;
import androidx.multidex.MultiDex;

public class VeltaRelApplication extends Application implements OnMapsSdkInitializedCallback {

    static {
        // Runs in a static initializer, so vector resources are enabled as soon as the class
        // loads, before the application or any activity inflates views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * With defaultOnly true only a "default" channel using the system notification sound is made; otherwise
     * one channel per alert type, each with its own raw sound.
     */
    public static void createNotificationChannels(boolean defaultOnly) {
        // Notification channels exist only from API 26; on older devices the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Map<String, Integer> channelIds = new HashMap<>();
            if(defaultOnly) {
                // A null sound id makes the loop below keep the system notification sound for this
                // channel.
                channelIds.put("default", null);
            } else {
                channelIds.put("drive", R.raw.drive);
                channelIds.put("ignition_off", R.raw.ignition_off);
                channelIds.put("ignition_on", R.raw.ignition_on);
                channelIds.put("power_cut", R.raw.power_cut);
                channelIds.put("theft", R.raw.theft);
                channelIds.put("tow", R.raw.tow);
            }
            for(String idStr: channelIds.keySet()) {
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if( channelIds.get(idStr) != null) {
                    defaultSoundUri = Uri.parse("android.resource://com.ktrackingandroid/" + channelIds.get(idStr));
                }

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

                // The visible name is the id with underscores turned into spaces and passed
                // through AppHelper.capitalize, e.g. "power_cut" becomes "power cut" first.
                NotificationChannel notificationChannel = new NotificationChannel(idStr, AppHelper.capitalize(idStr.replace("_", " ")), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                // The sound must be set before createNotificationChannel, because an app cannot
                // change an existing channel's sound afterwards.
                notificationChannel.setSound(defaultSoundUri, audioAttributes);

                // Reads appContext, which is null until onCreate assigns it, so calling this
                // earlier throws NullPointerException.
                NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Removes the six alert-type channels and leaves "default" in place; only the map's keys are
     * used, not its sound ids.
     */
    public static void deleteNotificationChannels() {
        Map<String, Integer> channelIds = new HashMap<>();
        channelIds.put("drive", R.raw.drive);
        channelIds.put("ignition_off", R.raw.ignition_off);
        channelIds.put("ignition_on", R.raw.ignition_on);
        channelIds.put("power_cut", R.raw.power_cut);
        channelIds.put("theft", R.raw.theft);
        channelIds.put("tow", R.raw.tow);

        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String id : channelIds.keySet()) {
            // deleteNotificationChannel exists only from API 26, so each call is guarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.deleteNotificationChannel(id);
            }
        }
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Only logs which renderer the Maps SDK picked; any other value is ignored.
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the stored locale before the framework uses it, and
        // MultiDex is installed afterwards on this application.
        super.attachBaseContext(LanguageSettings.setLocale(base));
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the chosen language after the system configuration changes.
        LanguageSettings.setLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Bugsnag.start(this);
        // Initializes Firebase only when no FirebaseApp exists yet, so a repeated initialization
        // is skipped.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        // Passing this makes onMapsSdkInitialized receive the renderer that was actually chosen.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
        // Must be assigned before createNotificationChannels below, which reads it.
        appContext = getApplicationContext();

        instance = this;

        // Delete the cached Google Maps zoom table once (google_bug_154855417).
        SharedPreferences p = getSharedPreferences("google_bug_154855417", MODE_PRIVATE);
        // The "fixed" flag limits the deletion to the first launch after install or after data is
        // cleared; a missing file or a failed delete is ignored.
        if (!p.contains("fixed")) {
            File corruptedZoomTables = new File(getFilesDir(), "ZoomTables.data");
            corruptedZoomTables.delete();
            p.edit().putBoolean("fixed", true).apply();
        }

        // Only the default channel is made at startup; the per-alert channels need a separate call
        // with false.
        createNotificationChannels(true);
    }

    private static Context appContext;

    public static Context getAppContext() {
        return VeltaRelApplication.appContext;
    }

    private static VeltaRelApplication instance;

    public static VeltaRelApplication getInstance() {
        return instance;
    }


}
