/*
 * Drives push messages through the app under Robolectric. push() feeds data-only messages to
 * MyFirebaseMessagingService. The tests then read the shadow NotificationManager, the intent saved
 * behind each notification's tap, the screens those taps start and what the server recorded.
 * started() links a tap to its result: it opens MainActivity with the tap intent and polls the
 * started activities until the wanted screen appears. Each test logs in first, and the first test
 * clears the session at its end to show that later pushes are ignored. The other tests cover the
 * emergency popup and its sound, token refresh with its update prompt, and the notification
 * permission request.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.ktrackingandroid.R;
import com.veltarel.activities.EmergencyActivityPopup;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.fcm.MyFirebaseMessagingService;
import com.veltarel.model.Vehicle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.AppHelper;

/**
 * logIn, waitFor, app and server are inherited from JobTestBase and shared by every test here.
 */
public class PushJobsTest extends JobTestBase {

    /** The service as FCM runs it, handed a data message. */
    private static void push(Map<String, String> data) {
        // Each call sets up a new service instance and delivers a message that carries only a data
        // map, so every notification asserted later is one the service built from these keys
        // itself.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
    }

    private MainActivity openMain(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so work begun in
        // those callbacks, such as the permission request, has started when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The next {@code screen} started from {@code from}, waiting for the replies that start it. */
    private Intent started(Context from, Class<?> screen) {
        // A one-element array lets the lambda keep the intent it last popped, since a captured
        // local must be effectively final.
        Intent[] next = new Intent[1];
        // others started meanwhile (the notification permission prompt) are passed over
        waitFor(() -> (next[0] = shadowOf((ContextWrapper) from).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        // getNextStartedActivity removes each intent it returns, so the non-matching ones skipped
        // during the wait are gone from the queue afterwards.
        return next[0];
    }

    private NotificationManager notifications() {
        // Shadowing this manager exposes the notifications the service posted, looked up by the id
        // given as notification_id.
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void vehiclePushIsAcknowledgedShownOnItsChannelAndItsTapOpensTracking() throws Exception {
        // Pushes are acted on only while logged in, so the session exists before anything is sent.
        logIn("demo@fleet.test", "demo123");
        // voice alerts (settings tab) give each alert type its own channel and sound
        MainActivity main = openMain(null);
        main.findViewById(R.id.navigation_settings).performClick();
        // The switch is looked up again after the tab click, and the wait covers the case where
        // the tab's views are not yet attached.
        waitFor(() -> main.findViewById(R.id.switch_voice_alerts) != null);
        main.findViewById(R.id.switch_voice_alerts).performClick();

        // channel_id selects the notification's channel, and notification_id is the id read back
        // through getNotification below.
        push(Map.of("notification_id", "1", "device_id", "1", "channel_id", "ignition_on",
                "title", "Ignition on", "body", "Ignition switched on at Jayanagar"));
        // Polling the server's ack record first means the notification assertions below run only
        // after the service has acknowledged this message.
        waitFor(() -> server.recorded("ack").contains("1"));
        Notification shown = shadowOf(notifications()).getNotification(1);
        // The expected sound is the raw resource with the channel's name, addressed by the
        // android.resource scheme and its numeric resource id.
        Uri sound = Uri.parse("android.resource://com.ktrackingandroid/" + R.raw.ignition_on);
        assertEquals("ignition_on", shown.getChannelId());
        // The sound belongs to the channel, not the notification, so it is read from
        // getNotificationChannel.
        assertEquals(sound, notifications().getNotificationChannel("ignition_on").getSound());
        // The body value becomes the notification's EXTRA_TEXT.
        assertEquals("Ignition switched on at Jayanagar", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent recovers the Intent inside the PendingIntent, so the tap can be replayed
        // by hand.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("1", tap.getStringExtra("device_id"));
        // Opening MainActivity with the tap's intent must start TrackingActivity. The Vehicle it
        // carries has id 1, which matches the string device_id "1" from the push.
        Intent tracking = started(openMain(tap), TrackingActivity.class);
        assertEquals(1, ((Vehicle) tracking.getParcelableExtra("device")).getId());

        // a second vehicle's push is shown beside the first, and its tap opens its own vehicle
        push(Map.of("notification_id", "4", "device_id", "2", "title", "Ignition off"));
        // The same Notification object is still posted under id 1, so the second push, with
        // notification_id 4, did not replace it.
        assertEquals(shown, shadowOf(notifications()).getNotification(1));
        tap = shadowOf(shadowOf(notifications()).getNotification(4).contentIntent).getSavedIntent();
        assertEquals(2, ((Vehicle) started(openMain(tap), TrackingActivity.class).getParcelableExtra("device")).getId());

        // without a device id the tap opens the login screen (which goes on to main while logged in)
        push(Map.of("notification_id", "2", "title", "Battery"));
        Notification plain = shadowOf(notifications()).getNotification(2);
        // With no device_id the tap intent names LoginActivity as its component.
        assertEquals(LoginActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
        // logged out, pushes are ignored
        AppHelper.clearSession(app);
        push(Map.of("notification_id", "3", "device_id", "1", "title", "Late"));
        // Same device as the first push but no session, so nothing is posted under id 3.
        assertNull(shadowOf(notifications()).getNotification(3));
    }

    @Test
    public void emergencyPushOpensThePopupWithSoundAndOkAcknowledges() throws Exception {
        logIn("demo@fleet.test", "demo123");
        // ShadowMediaPlayer prepares only data sources it has media info for. The drive sound's
        // URI is registered with a 1000 ms duration and no preparation delay, so the popup can
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.drive),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected in creation order, so the newest one
        // is the last element.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // command=emergency makes the service start EmergencyActivityPopup itself, which is found
        // below among the app context's started activities. event_id 77 reappears in the
        // acknowledgement.
        push(Map.of("command", "emergency", "event_id", "77", "device_id", "3", "title", "SOS", "body", "SOS button pressed"));
        // Robolectric records the start without creating the activity, so the recorded intent is
        // replayed into a built popup.
        EmergencyActivityPopup popup = Robolectric.buildActivity(EmergencyActivityPopup.class,
                started(app, EmergencyActivityPopup.class)).setup().get();
        assertEquals("SOS button pressed", ((TextView) popup.findViewById(R.id.txt_description)).getText().toString());
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        // getSourceResId shows the player was created from the raw drive resource.
        assertEquals(R.raw.drive, shadowOf(player).getSourceResId());

        popup.findViewById(R.id.tv_ok).performClick();
        assertTrue(popup.isFinishing());
        // The server must record exactly one entry, "emergency:" plus the event id, for the single
        // OK tap.
        waitFor(() -> server.recorded("sos").equals(List.of("emergency:77")));

        // a second SOS plays anew and the first sound's player is released
        push(Map.of("command", "emergency", "event_id", "78", "device_id", "3", "title", "SOS", "body", "SOS again"));
        Robolectric.buildActivity(EmergencyActivityPopup.class, started(app, EmergencyActivityPopup.class)).setup();
        assertTrue(players.get(players.size() - 1).isPlaying());
        // END is the state a MediaPlayer enters after release(), so showing the second popup
        // released the first player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void newTokenIsSavedAndRegisteredAndTheReplyAsksForAnUpdateOnceADay() throws Exception {
        logIn("demo@fleet.test", "demo123");
        openMain(null);
        // The instance is kept so that both onNewToken calls go to the same service.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-1");
        // The token is checked without waiting, so it must be saved to the "fcm" preference before
        // onNewToken returns.
        assertEquals("token-1", AppHelper.getPreferences(app).getString("fcm", null));
        // The dialog is waited for before checking the server's record and the mute preference,
        // which both depend on the registration reply.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(List.of("token-1"), server.recorded("fcm"));
        // The default of -1 tells an unset preference apart from the 0 that the reply stores.
        assertEquals(0, AppHelper.getIntPref(app, "mute_notifications", -1));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("A newer version of the app is available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The number of dialogs shown so far is kept, so the second reply can be shown to add
        // none.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // Resetting the preference to -1 lets the wait below detect when the second reply has been
        // handled.
        AppHelper.saveIntPref(app, "mute_notifications", -1);
        service.onNewToken("token-2");
        waitFor(() -> AppHelper.getIntPref(app, "mute_notifications", -1) == 0);
        // A second reply on the same day stores the preference again but shows no further update
        // dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void notificationPermissionIsAskedOnceAndDenialOffersTheAppSettings() throws Exception {
        logIn("demo@fleet.test", "demo123");
        MainActivity main = openMain(null);
        // The request is made while MainActivity starts, so it is already recorded once setup
        // returns.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        // Robolectric records permission requests without answering them, so the denial is
        // delivered by hand with the same request code.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling the main looper runs whatever the denial posted, which makes the dialog read next
        // appear.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Earlier started activities are cleared, so the next one read is the one the dialog's
        // button starts.
        shadowOf(main).clearNextStartedActivities();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this app's package, so the settings screen opens on this app's
        // details.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // A second launch requests nothing, so the permission is asked only once.
        assertNull(shadowOf(openMain(null)).getLastRequestedPermission());
    }
}
