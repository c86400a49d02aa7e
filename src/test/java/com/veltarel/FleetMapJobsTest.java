/*
 * The tests log in the demo account, open the dashboard of MainActivity or EagleViewActivity, and
 * pass each screen the map from mapStandIn() through onMapReady. Mockito records every call made
 * on that map. markers() reads back the addMarker calls, and tapMarker() fires the click listener
 * the screen registered. Marker numbers therefore follow the order in which the screen added them.
 * Expected figures are fetched from the server through the same ApiService the app uses, and the
 * views they land in are checked through waitFor conditions.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.ktrackingandroid.R;
import com.veltarel.activities.EagleViewActivity;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.model.Vehicle;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import app.dashboard.DashboardFragment;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.TokenAuthenticator;
import app.util.AppHelper;

/** The live fleet map of the dashboard and of the eagle view: markers, the vehicle sheet, controls. */
public class FleetMapJobsTest extends JobTestBase {

    private static String text(Activity a, int id) {
        // Fails with ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The positions of the markers the screen added to the map. */
    private static List<LatLng> markers(GoogleMap map) {
        // Reads Mockito's record of calls on the map rather than any list the screen keeps.
        // Positions come in call order, including markers from earlier refreshes, and
        // clearInvocations empties the result.
        return mockingDetails(map).getInvocations().stream().filter(i -> i.getMethod().getName().equals("addMarker"))
                .map(i -> ((MarkerOptions) i.getArgument(0)).getPosition()).collect(Collectors.toList());
    }

    /** A tap on the marker the stand-in numbered n (markers are numbered as the screen adds them). */
    private static void tapMarker(GoogleMap map, int n) {
        ArgumentCaptor<GoogleMap.OnMarkerClickListener> tap = ArgumentCaptor.forClass(GoogleMap.OnMarkerClickListener.class);
        // verify also checks that the screen registered exactly one marker click listener.
        verify(map).setOnMarkerClickListener(tap.capture());
        Marker marker = mock(Marker.class);
        // The marker reports both the id "m" + n and the nth added position, so a screen that
        // matches by either finds the same vehicle.
        when(marker.getId()).thenReturn("m" + n);
        // n is 1-based: tapMarker(map, 1) uses index 0 of markers().
        when(marker.getPosition()).thenReturn(markers(map).get(n - 1));
        tap.getValue().onMarkerClick(marker);
    }

    /** Today's distance of a vehicle as the server computes it, shown in the user's unit. */
    private String todaysDistance(int id) throws Exception {
        // The day runs from 00:00:00 to 23:59:59 of the current date in the JVM's default time
        // zone.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonObject stats = ApiClient.<ApiService>create(ApiService.class).getDeviceStats("Bearer " + AppHelper.getApiToken(app), id,
                today + " 00:00:00", today + " 23:59:59").execute().body();
        // Returned as the server's raw string; callers compare it either parsed as a number or as
        // the exact text on screen.
        return stats.get("distance_travelled").getAsString();
    }

    @Test
    public void dashboardMapShowsTheFleetAndTheVehicleSheet() throws Exception {
        logIn("demo@fleet.test", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DashboardFragment dashboard = (DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        GoogleMap map = mapStandIn();
        // The test calls onMapReady itself, with the map whose calls it records.
        dashboard.onMapReady(map);
        // vehicles that have sent no position yet get no marker and leave the camera alone
        dashboard.updateVehicles(AppHelper.fromJson("[{\"id\":9,\"latitude\":\"\",\"longitude\":\"\"}]", Vehicle[].class));
        // the map opened full and a step through the fleet before its vehicles have come
        ArgumentCaptor<GoogleMap.OnMapClickListener> click = ArgumentCaptor.forClass(GoogleMap.OnMapClickListener.class);
        verify(map).setOnMapClickListener(click.capture());
        // The callback captured in loaded is fired only after this click and the device_right
        // step, so all three have run while the screen knows no vehicle with a position.
        click.getValue().onMapClick(new LatLng(12.9, 77.6));
        main.findViewById(R.id.device_right).performClick();
        ArgumentCaptor<GoogleMap.OnMapLoadedCallback> loaded = ArgumentCaptor.forClass(GoogleMap.OnMapLoadedCallback.class);
        verify(map).setOnMapLoadedCallback(loaded.capture());
        loaded.getValue().onMapLoaded();
        // Vehicle 9 has empty coordinates, so the four markers come only from vehicles that have a
        // position.
        waitFor(() -> markers(map).size() == 4);
        // The first marker added is KA01 AB 1234 at MG Road, the same vehicle the tap below
        // selects.
        assertEquals(new LatLng(12.9602, 77.6121), markers(map).get(0));
        // The map click has opened the map full: the close button shows and the stats row is
        // hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgCloseMap).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearToStat).getVisibility());

        // The test waits for the "gs" preference key to exist before pressing target, instead of
        // waiting on a view.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("gs"));
        main.findViewById(R.id.img_dashboard_target).performClick();
        assertEquals("KA01 AB 1234", text(main, R.id.txt_device));
        tapMarker(map, 1);
        // Address and distance arrive through separate replies, so both must be non-empty before
        // either is compared.
        waitFor(() -> !text(main, R.id.txt_device_address).isEmpty() && !text(main, R.id.txt_distance_travelled).isEmpty());
        assertEquals("KA01 AB 1234", text(main, R.id.txt_device));
        assertEquals("MG Road, Bengaluru, Karnataka 560001, India", text(main, R.id.txt_device_address));
        // Compared as numbers within 0.01, so "12.5" and "12.50" both pass.
        assertEquals(Double.parseDouble(todaysDistance(1)), Double.parseDouble(text(main, R.id.txt_distance_travelled)), 0.01);
        // The duration must have been filled in from a reply, not left as NA.
        assertNotEquals("NA", text(main, R.id.txt_drives_duration));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(main.findViewById(R.id.vehicleinfoCard)).getState());

        // device_right and then device_left step to the second vehicle and back.
        main.findViewById(R.id.device_right).performClick();
        assertEquals("KA02 CD 5678", text(main, R.id.txt_device));
        main.findViewById(R.id.device_left).performClick();
        assertEquals("KA01 AB 1234", text(main, R.id.txt_device));

        // Clearing the record makes the verify calls below see only what the traffic and map-type
        // buttons do. It also empties what markers() returns from here on.
        clearInvocations(map);
        main.findViewById(R.id.image_traffic).performClick();
        // One tap each turns traffic on and switches to hybrid, so both buttons start from off and
        // normal.
        verify(map).setTrafficEnabled(true);
        main.findViewById(R.id.img_map_switch).performClick();
        verify(map).setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // Closing the full map brings the stats row back and hides the close button.
        main.findViewById(R.id.imgCloseMap).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearToStat).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.imgCloseMap).getVisibility());
    }

    @Test
    public void aSessionTheServerHasEndedReturnsToLoginFromTheDashboard() throws Exception {
        String token = logIn("demo@fleet.test", "demo123").get("api_token").getAsString();
        // Logging this token out on the server makes the requests MainActivity sends next carry a
        // token the server refuses.
        ApiClient.<ApiService>create(ApiService.class).logout("Bearer " + token, 103, AppHelper.getDeviceUuid(app)).execute();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home counts and the geocoder token are both refused (HTTP 401): back to login, no crash
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent. Each check takes one started intent off the
        // queue, so intents to other screens are skipped until the one for LoginActivity appears.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
        // One more second keeps the test running, so replies still in flight are handled after the
        // redirect.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void eagleViewFromTheToolbarStepsThroughTheFleet() throws Exception {
        logIn("demo@fleet.test", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_eagle).performClick();
        // The toolbar tap only records the intent, and the test builds EagleViewActivity from it.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(EagleViewActivity.class.getName(), open.getComponent().getClassName());
        // the map gets ready while the screen starts, before the first device list arrives
        ActivityController<EagleViewActivity> screen = Robolectric.buildActivity(EagleViewActivity.class, open).create();
        EagleViewActivity eagle = screen.get();
        GoogleMap map = mapStandIn();
        eagle.onMapReady(map);
        screen.start().postCreate(null).resume().visible();
        waitFor(() -> markers(map).size() == 4);
        // Expected distances are fetched once the markers exist, and are then compared as exact
        // strings.
        String distance = todaysDistance(1), second = todaysDistance(2), third = todaysDistance(3);
        eagle.findViewById(R.id.img_target).performClick();
        assertEquals("KA01 AB 1234", text(eagle, R.id.txt_device));
        // Exact equality: the screen must show the server's string unchanged.
        waitFor(() -> text(eagle, R.id.txt_distance_travelled).equals(distance));

        // Marker 3 is the third vehicle added, expected to be KA03 EF 9012 on ITPL Main Road.
        tapMarker(map, 3);
        // Both the distance and the address prefix are awaited, because a late answer for the
        // vehicle shown before would otherwise still be on screen.
        waitFor(() -> text(eagle, R.id.txt_distance_travelled).equals(third) && text(eagle, R.id.txt_device_address).startsWith("ITPL"));
        assertEquals("KA03 EF 9012", text(eagle, R.id.txt_device));
        assertEquals("ITPL Main Road, Whitefield, Bengaluru, Karnataka 560066, India", text(eagle, R.id.txt_device_address));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(eagle.findViewById(R.id.vehicleinfoCard)).getState());

        eagle.findViewById(R.id.device_right).performClick();
        assertEquals("KA02 CD 5678", text(eagle, R.id.txt_device));
        // each step asks for that vehicle's figures: let this answer land before the next step
        waitFor(() -> text(eagle, R.id.txt_distance_travelled).equals(second));
        eagle.findViewById(R.id.device_left).performClick();
        assertEquals("KA01 AB 1234", text(eagle, R.id.txt_device));
        waitFor(() -> text(eagle, R.id.txt_distance_travelled).equals(distance));
        eagle.findViewById(R.id.backArrow).performClick();
        // backArrow finishes the screen instead of starting another one.
        assertTrue(eagle.isFinishing());
    }

    @Test
    public void anExpiredGeocoderTokenIsReplacedByANewOne() throws Exception {
        logIn("demo@fleet.test", "demo123");
        // The authenticator is called directly with a built 401 response, so no network route to
        // it is involved.
        TokenAuthenticator authenticator = new TokenAuthenticator(app);
        Request refused = new Request.Builder().url(server.baseUrl() + "geocode/backup/reverse?lat=12.97&lon=77.59")
                .header("Authorization", "Bearer none").build();
        Response unauthorized = new Response.Builder().request(refused).protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized").build();
        // authenticate returns the request to retry, and its Authorization header holds the newly
        // fetched token.
        String first = authenticator.authenticate(null, unauthorized).header("Authorization");
        // that token expires in turn: its 401 fetches another one instead of sending it again
        Request expired = refused.newBuilder().header("Authorization", first).build();
        // This 401 is for a request that already carried the first token, so the authenticator has
        // to fetch another token instead of returning the same header.
        String second = authenticator.authenticate(null, unauthorized.newBuilder().request(expired).build()).header("Authorization");
        assertNotEquals(first, second);
        // The token in the retry must be the one now stored under jwtToken in the default shared
        // preferences.
        assertEquals("Bearer " + PreferenceManager.getDefaultSharedPreferences(app).getString("jwtToken", null), second);
    }

    @Test
    public void eagleViewStepsAndFixlessVehiclesBeforeTheFleetLoadsHoldNothingBack() throws Exception {
        logIn("demo@fleet.test", "demo123");
        // Built from a plain intent with no extras, not from the one MainActivity sends.
        ActivityController<EagleViewActivity> screen = Robolectric.buildActivity(EagleViewActivity.class,
                new Intent(app, EagleViewActivity.class)).create();
        EagleViewActivity eagle = screen.get();
        GoogleMap map = mapStandIn();
        eagle.onMapReady(map);
        // vehicles without a fix and a step while none is known: later refreshes still draw the fleet
        eagle.updateVehicles(AppHelper.fromJson("[{\"id\":9,\"name\":\"KA09 NO 0000\"}]", Vehicle[].class));
        // This step happens while only the vehicle without a fix is known.
        eagle.findViewById(R.id.device_left).performClick();
        screen.start().postCreate(null).resume().visible();
        // All four markers still appear after the screen starts, so the earlier step and the
        // update without a fix have not stopped drawing.
        waitFor(() -> markers(map).size() == 4);
        // a refresh while the step's camera move runs sends nothing and leaves no progress showing
        eagle.findViewById(R.id.img_target).performClick();
        // Target and refresh are pressed back to back, so the refresh falls inside the camera move
        // that target started.
        eagle.findViewById(R.id.img_refresh).performClick();
        // A progress dialog left showing by the refresh would fail here.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
