/*
 * Drives the live tracking screen, its lock screen and the location helper under Robolectric
 * against the test server the base class provides. Every java.util.Timer the code under test
 * builds is intercepted through Mockito's construction hook, so tick() finds the still-running
 * timer of a given period and runs its captured task by hand, and each poll happens only when a
 * test asks for it. track() logs in, fetches one vehicle, opens TrackingActivity with it, hands
 * the fragment a map and runs the first 10 s poll. Most tests must call track() or lockScreen()
 * before they touch screen, root, fragment or map.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ktrackingandroid.R;
import com.veltarel.activities.LockActivity;
import com.veltarel.activities.ReachabilityActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.model.GeocoderModels;
import com.veltarel.model.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import app.dashboard.VehicleTrackingFragment;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

public class TrackingJobsTest extends JobTestBase {
    /**
     * Collects every Timer built during a test; tick() searches its constructed() list in creation
     * order.
     */
    private MockedConstruction<Timer> timers;
    /**
     * screen, fragment, root and map are filled by track() or by a test that opens the screen
     * itself, and are null until then.
     */
    private ActivityController<TrackingActivity> screen;
    private VehicleTrackingFragment fragment;
    private GoogleMap map;
    private View root;
    /**
     * The vehicle put in the intent, kept so a test can open another screen with the same object.
     */
    private Vehicle tracked;

    @Before
    public void holdTheTimers() {
        timers = mockConstruction(Timer.class); // the test runs the timers' tasks: it is their clock
    }

    @After
    public void releaseTheTimers() {
        // Closing ends the construction hook; left open, the next test's mockConstruction on the
        // same thread would be refused by Mockito.
        timers.close();
    }

    /** The vehicle as the vehicle list hands it on, after storing the geocoders as the list does. */
    private Vehicle vehicle(int id) throws Exception {
        // The API calls below need the token that logging in stores.
        logIn("demo@fleet.test", "demo123");
        ApiService api = ApiClient.create(ApiService.class);
        // Fetches a JWT and stores it with its geocoder list under jwtToken and gs in default
        // preferences, where the tracking screen can read them.
        GeocoderModels.GetJwtTokenResponse jwt = api.getJwtToken("Bearer " + AppHelper.getApiToken(app)).execute().body();
        // commit() writes synchronously, so both values are in place before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("jwtToken", jwt.getToken())
                .putString("gs", new Gson().toJson(jwt.getGs())).commit();
        JsonObject reply = api.getDevices("Bearer " + AppHelper.getApiToken(app), AppHelper.getDeviceUuid(app), 0).execute().body();
        // Round-trips the devices array through AppHelper's JSON helpers, so each Vehicle is
        // parsed the way the app parses it.
        for (Vehicle v : AppHelper.fromJson(AppHelper.toJson(reply.get("devices")), Vehicle[].class)) {
            if (v.getId() == id) return v;
        }
        // An id missing from device page 0 fails here, so a null vehicle never reaches the intent.
        throw new AssertionError("no vehicle " + id);
    }

    /** Opens tracking for the vehicle as the vehicle list does, hands it the map and lets the first poll land. */
    private void track(int id) throws Exception {
        // The assignment inside the argument also records the vehicle in tracked.
        screen = Robolectric.buildActivity(TrackingActivity.class,
                new Intent(app, TrackingActivity.class).putExtra("device", tracked = vehicle(id))).setup();
        fragment = (VehicleTrackingFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        root = fragment.getView();
        map = mapStandIn();
        // The map is handed to the fragment directly; every later map call in these tests is
        // checked on this object.
        fragment.onMapReady(map);
        // 10000 ms is the live poll period, and running that task once makes the first fetch.
        tick(10000);
        // A filled address marks that the poll's reply has been drawn.
        waitFor(() -> text(R.id.txt_device_address).length() > 0);
    }

    /** One tick of the running (not cancelled) timer of this period. */
    private void tick(long period) {
        // Several timers can exist at once, such as the 10 s poll, the 120 s figures and those
        // built again on resume. The first one scheduled at this period and never cancelled is the
        // one that runs.
        for (Timer timer : timers.constructed()) {
            ArgumentCaptor<TimerTask> task = ArgumentCaptor.forClass(TimerTask.class);
            try {
                // verify fails with AssertionError unless this timer was scheduled exactly once
                // with this period and never cancelled; the catch skips such timers.
                verify(timer).schedule(task.capture(), anyLong(), eq(period));
                verify(timer, never()).cancel();
            } catch (AssertionError notThisOne) {
                continue;
            }
            // Runs the captured task on the test thread, exactly as the timer would at its next
            // period.
            task.getValue().run();
            return;
        }
        // For example, tick(60000) fails here when only 10 s and 120 s timers were ever scheduled.
        throw new AssertionError("no running timer of period " + period);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
    }

    private Intent started() {
        // Each call takes the next started intent off the queue, so calls must follow the order in
        // which the screen started activities.
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    @Test
    public void liveTrackingDrawsTheVehicleAndRefreshesOnItsTimers() throws Exception {
        track(1);
        assertEquals("KA01 AB 1234", text(R.id.txt_device));
        assertEquals("Moving", text(R.id.txt_device_status));
        assertEquals("42.0", text(R.id.txt_device_speed));
        assertEquals("MG Road, Bengaluru, Karnataka 560001, India", text(R.id.txt_device_address));
        ArgumentCaptor<MarkerOptions> marker = ArgumentCaptor.forClass(MarkerOptions.class);
        verify(map).addMarker(marker.capture());
        assertEquals(new LatLng(12.9602, 77.6121), marker.getValue().getPosition());
        ArgumentCaptor<PolylineOptions> trail = ArgumentCaptor.forClass(PolylineOptions.class);
        verify(map).addPolyline(trail.capture());
        // After one poll the trail holds only the first fix.
        assertEquals(Arrays.asList(new LatLng(12.9602, 77.6121)), trail.getValue().getPoints());

        // 120000 ms is the period of the timer that loads today's figures; its one run brings the
        // top speed of 105.0.
        tick(120000);
        waitFor(() -> !text(R.id.txt_top_speed).equals("0"));
        assertEquals("105.0", text(R.id.txt_top_speed));

        // the anti-theft toggle saves the alert; the next poll shows the server's defence
        assertEquals(View.GONE, root.findViewById(R.id.img_defence).getVisibility());
        click(R.id.fab_antitheft);
        // The toast marks that the server answered the save; until then a poll could still show
        // the old state.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Only a later live poll reports the defence; the toggle alone leaves the icon hidden.
        tick(10000);
        waitFor(() -> root.findViewById(R.id.img_defence).getVisibility() == View.VISIBLE);

        // back on the screen, today's figures refresh again
        screen.pause().resume();
        ((TextView) root.findViewById(R.id.txt_top_speed)).setText("0");
        // The text is set back to 0 first, so the wait below proves a fresh refresh. tick skips
        // cancelled timers, so if pause cancelled the first 120 s timer, the one scheduled on
        // resume runs here.
        tick(120000);
        waitFor(() -> !text(R.id.txt_top_speed).equals("0"));
    }

    @Test
    public void theControlsAskTheServerAndOpenTheirApps() throws Exception {
        track(1);
        // The more button opens the panel whose rows appear or hide by the vehicle's flags.
        click(R.id.fab_more);
        for (int id : new int[]{R.id.lyt_fine_address, R.id.lyt_locate, R.id.lyt_lock}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility()); // the server's flags
        }

        click(R.id.fab_fine_address);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The fine address dialog shows the address the poll brought.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_address)).getText().toString().contains("MG Road"));

        click(R.id.fab_locate);
        waitFor(() -> !server.recorded("command").isEmpty());
        // The server records each command as id:type, so locate on vehicle 1 reads 1:locate.
        assertEquals(Arrays.asList("1:locate"), server.recorded("command"));

        click(R.id.fab_share_location);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing sends the vehicle's position as a q=loc: link in the plain text extra.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("q=loc:12.9602,77.6121"));
        click(R.id.fab_direction);
        assertTrue(started().getData().toString().contains("daddr=12.9602,77.6121"));

        click(R.id.fab_near_by);
        // The nearby dialog's list of place kinds; item 0 opens a geo: search centred on the
        // vehicle.
        ListView places = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        shadowOf(places).performItemClick(0);
        assertEquals("geo:12.9602,77.6121?q=gas%20station", started().getData().toString());

        click(R.id.img_map_switch);
        // One tap moves the map type on to hybrid, and the traffic button turns traffic on.
        verify(map).setMapType(GoogleMap.MAP_TYPE_HYBRID);
        click(R.id.image_traffic);
        verify(map).setTrafficEnabled(true);

        click(R.id.fab_destination);
        Intent destination = started();
        // The destination intent is opened as ReachabilityActivity to check that it carries the
        // vehicle and the set-destination title.
        Activity reach = Robolectric.buildActivity(ReachabilityActivity.class, destination).setup().get();
        assertEquals(app.getString(R.string.set_destination), ((TextView) reach.findViewById(R.id.title)).getText().toString());
        assertEquals("KA01 AB 1234", ((TextView) reach.findViewById(R.id.subtitle)).getText().toString());
    }

    @Test
    public void followModeAsksForTheLocationPermission() throws Exception {
        track(1);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(12.95);
        phone.setLongitude(77.60);
        LocationManager locations = (LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE);
        // Seeds a last-known fix, so follow mode has a phone position once it is allowed.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        click(R.id.fab_follow);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Without the permission, follow asks for it and stays unselected.
        assertFalse(root.findViewById(R.id.fab_follow).isSelected());

        // Granting in the shadow application and then replaying the result callback stands for the
        // user allowing it. The int array is all zeros, which is
        // PackageManager.PERMISSION_GRANTED.
        shadowOf((android.app.Application) app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        waitFor(() -> root.findViewById(R.id.fab_follow).isSelected());
        // Once allowed, the fragment itself registers as the GPS listener.
        assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(fragment));
        tick(10000);
        // Runs work the poll posted to the main thread before the map call is checked.
        shadowOf(Looper.getMainLooper()).idle();
        verify(map).setMyLocationEnabled(true); // each poll keeps the phone's position on the map

        // leaving the screen ends the GPS updates
        screen.pause().stop().destroy();
        // Destroying the screen must remove the fragment as a listener, or GPS updates would go on
        // after the screen is gone.
        assertFalse(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(fragment));
    }

    @Test
    public void followBeforeTheFirstPollFramesTheVehicleWhenItComes() throws Exception {
        // Permissions are granted before the screen opens, so follow turns on at once, before any
        // vehicle position exists. The first poll must still place the marker on the vehicle.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        screen = Robolectric.buildActivity(TrackingActivity.class,
                new Intent(app, TrackingActivity.class).putExtra("device", tracked = vehicle(1))).setup();
        fragment = (VehicleTrackingFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        root = fragment.getView();
        map = mapStandIn();
        fragment.onMapReady(map);
        click(R.id.fab_follow);
        assertTrue(root.findViewById(R.id.fab_follow).isSelected());
        tick(10000);
        waitFor(() -> text(R.id.txt_device_address).length() > 0);
        ArgumentCaptor<MarkerOptions> marker = ArgumentCaptor.forClass(MarkerOptions.class);
        verify(map).addMarker(marker.capture());
        assertEquals(new LatLng(12.9602, 77.6121), marker.getValue().getPosition());
    }

    @Test
    public void aLastLocationRequestEndsWithTheFirstUpdate() {
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // AppLocationService is checked alone, with GPS enabled and permission granted.
        AppLocationService service = new AppLocationService(app);
        // A last-location request registers the service itself as a GPS listener.
        service.requestLastLocation(LocationManager.GPS_PROVIDER);
        assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(service));
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(12.95);
        phone.setLongitude(77.60);
        shadowOf(locations).simulateLocation(phone);
        // Delivers the simulated fix; after that first callback the service has removed itself, so
        // a one-off request does not keep GPS running.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(service));
    }

    /** The lock screen as the tracking screen's lock button opens it. */
    private LockActivity lockScreen(int id) throws Exception {
        track(id);
        click(R.id.fab_lock);
        // The intent the lock button started is built straight into a LockActivity.
        return Robolectric.buildActivity(LockActivity.class, started()).setup().get();
    }

    /** Moves the switch and answers the password it asks for. */
    private AlertDialog flip(LockActivity lock, boolean on, String password) {
        ((Switch) lock.findViewById(R.id.engine_access_switch)).setChecked(on);
        // Moving the switch raises the password dialog, the latest alert dialog at this point.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.txt_password)).setText(password);
        // OK submits the typed password; the dialog is returned so a caller can check whether it
        // stayed open.
        dialog.findViewById(R.id.txt_ok).performClick();
        return dialog;
    }

    @Test
    public void engineLockAndUnlockAfterThePassword() throws Exception {
        LockActivity lock = lockScreen(1);
        flip(lock, true, "demo123");
        // Each wait holds the next flip back until the first command is recorded, so the recorded
        // order is fixed.
        waitFor(() -> server.recorded("command").size() == 1);
        flip(lock, false, "demo123");
        waitFor(() -> server.recorded("command").size() == 2);
        // Switching on sends fuel_off and switching off sends fuel_on.
        assertEquals(Arrays.asList("1:fuel_off", "1:fuel_on"), server.recorded("command"));
    }

    @Test
    public void aMissingOrWrongPasswordSendsNothing() throws Exception {
        LockActivity lock = lockScreen(1);
        // A blank password is refused on the phone: the dialog stays open with a toast.
        assertTrue(flip(lock, true, " ").isShowing());
        assertEquals(app.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.txt_password)).setText("wrong");
        // A wrong password goes to the server, which rejects it, and the switch springs back.
        dialog.findViewById(R.id.txt_ok).performClick();
        Switch engine = lock.findViewById(R.id.engine_access_switch);
        waitFor(() -> !engine.isChecked());
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        // Neither case sends a command.
        assertTrue(server.recorded("command").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSensorWithoutAKnownValueShowsNoneOnARecycledCard() throws Exception {
        track(4); // stopped: ignition off, no AC reading
        RecyclerView sensors = root.findViewById(R.id.sensor_recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> cards = (RecyclerView.Adapter<RecyclerView.ViewHolder>) sensors.getAdapter();
        // One holder is created and bound twice by hand, as a recycled card would be. Position 1
        // writes Off; position 3 has no known value and must clear the text, not keep Off.
        RecyclerView.ViewHolder card = cards.createViewHolder(sensors, 0);
        cards.bindViewHolder(card, 1);
        assertEquals("Off", ((TextView) card.itemView.findViewById(R.id.txt_sensor_value)).getText().toString());
        cards.bindViewHolder(card, 3);
        assertEquals("", ((TextView) card.itemView.findViewById(R.id.txt_sensor_value)).getText().toString());
    }

    @Test
    public void aDismissedOrFailedLockPutsTheSwitchBack() throws Exception {
        LockActivity lock = lockScreen(1);
        Switch engine = lock.findViewById(R.id.engine_access_switch);
        engine.setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // the back key
        // Cancelling the password dialog puts the switch back without any request.
        waitFor(() -> !engine.isChecked());

        // a vehicle the server no longer knows: the command is refused
        Vehicle gone = AppHelper.fromJson("{\"id\":99,\"name\":\"KA09 ZZ 0099\",\"sim_number\":\"9880000099\"}", Vehicle.class);
        LockActivity other = Robolectric.buildActivity(LockActivity.class,
                new Intent(app, LockActivity.class).putExtra("device", gone)).setup().get();
        // Vehicle 99 exists only in this JSON, so the server refuses its command with the generic
        // error.
        flip(other, true, "demo123");
        waitFor(() -> !((Switch) other.findViewById(R.id.engine_access_switch)).isChecked());
        assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());

        // the server out of reach: the password cannot be checked
        server.stop();
        flip(lock, true, "demo123");
        waitFor(() -> !engine.isChecked());
    }

    @Test
    public void aVehicleWithoutSimOffersNoLockOrLocateAndGetsNoCommand() throws Exception {
        track(4);
        click(R.id.fab_more);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lyt_fine_address).getVisibility());
        // Vehicle 4 is the one without a SIM number, so locate and lock stay hidden while the fine
        // address row stays visible.
        assertEquals(View.GONE, root.findViewById(R.id.lyt_locate).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.lyt_lock).getVisibility());

        // A lock screen opened directly for the same vehicle still refuses on the phone: a toast,
        // and no command reaches the server.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class,
                new Intent(app, LockActivity.class).putExtra("device", tracked)).setup().get();
        flip(lock, true, "demo123");
        waitFor(() -> "Command not sent".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.recorded("command").isEmpty());
    }
}
