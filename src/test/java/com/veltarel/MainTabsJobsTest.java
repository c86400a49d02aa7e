/*
 * Runs the main tabs' jobs from MainActivity after login, through the fragments' and adapters' own
 * views. openMain logs in, builds MainActivity, keeps its controller so tests can pause, resume,
 * stop and restart it, and waits until the geocoder providers are stored under the "gs"
 * preference. shown runs the main looper so pending fragment transactions commit, then returns the
 * fragment in frameLayout. rows forces a measure and layout so a RecyclerView binds rows without a
 * window, row finds a laid-out row by its name prefix, and pull fires a SwipeRefreshLayout's
 * refresh listener directly. network switches Robolectric's active network between connected and
 * disconnected.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.ktrackingandroid.R;
import com.veltarel.activities.AcReportActivity;
import com.veltarel.activities.EventViewerActivity;
import com.veltarel.activities.ExpiryVehicleListActivity;
import com.veltarel.activities.FuelFillingActivity;
import com.veltarel.activities.FuelGraphActivity;
import com.veltarel.activities.GeneralReportActivity;
import com.veltarel.activities.IdleVehiclesActivity;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.MapActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.model.Message;
import com.veltarel.model.Vehicle;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapters.MessageAdapter;
import adapters.VehicleListAdapter;
import app.dashboard.AlertFragment;
import app.dashboard.DashboardFragment;
import app.dashboard.VehicleListFragment;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

/** The main tabs' jobs, run from MainActivity after login through the screens' own views. */
public class MainTabsJobsTest extends JobTestBase {

    /**
     * Set by openMain. Tests that cycle the activity's lifecycle depend on it, so they must call
     * openMain first.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity openMain() throws Exception {
        logIn("demo@fleet.test", "demo123");
        // setup() runs MainActivity through resume, so the dashboard starts its requests straight
        // away.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the home screen has loaded the geocoder providers (getJwtToken) before the user moves on
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("gs"));
        return controller.get();
    }

    private Fragment shown(Activity a) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Idling first runs posted fragment transactions, so the fragment returned is the one a
        // tap just asked for.
        return ((MainActivity) a).getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static String text(View root, int id) {
        // The view must exist and be a TextView; otherwise a NullPointerException or
        // ClassCastException ends the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of one view id in every laid-out row of a list. */
    private static List<String> rows(RecyclerView list, int id) {
        // An exact measure of 480 by 4000 and a layout make the RecyclerView bind as many rows as
        // fit in 4000 pixels, with no window attached. Every call lays out again, so it picks up
        // adapter changes made since the last call; rows below that height are not seen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without the id are skipped instead of failing in text.
            if (list.getChildAt(i).findViewById(id) != null) {
                texts.add(text(list.getChildAt(i), id));
            }
        }
        return texts;
    }

    /**
     * Searches the children from the last layout, so rows must have run after the latest data
     * change. startsWith lets a name followed by a suffix such as "(Expiring Soon)" match.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.txt_device).startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void pull(View swipe) throws Exception {
        // Reads the private mListener field by reflection and calls onRefresh directly, so a
        // refresh runs without a touch gesture or a spinner animation.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void fleetCountsAndACountTapOpenTheFilteredList() throws Exception {
        MainActivity home = openMain();
        // The moving count stays "0" until the dashboard's reply arrives, so a change means the
        // counts have loaded.
        waitFor(() -> !text(home.getWindow().getDecorView(), R.id.txt_moving_device).equals("0"));
        View v = home.getWindow().getDecorView();
        // The backend's fleet has one vehicle in each of the four states.
        assertEquals("1 1 1 1", text(v, R.id.txt_moving_device) + " " + text(v, R.id.txt_stopped_device) + " "
                + text(v, R.id.txt_inyard_device) + " " + text(v, R.id.txt_offline_device));

        // Tapping the offline count must switch to the vehicle list filtered to the one offline
        // vehicle, and select the vehicles tab.
        home.findViewById(R.id.reltvOffline).performClick();
        VehicleListFragment list = (VehicleListFragment) shown(home);
        RecyclerView rv = list.getView().findViewById(R.id.vehicleRecyclerView);
        // The fragment's public adapter is set only once its list has loaded.
        waitFor(() -> list.adapter != null && rows(rv, R.id.txt_device).size() == 1);
        assertEquals(List.of("KA03 EF 9012"), rows(rv, R.id.txt_device));
        assertEquals(R.id.navigation_vehicles, ((BottomNavigationView) home.findViewById(R.id.navigation)).getSelectedItemId());

        list.getView().findViewById(R.id.backArrow).performClick();
        assertTrue(shown(home) instanceof DashboardFragment);

        // opened for the in-yard status, the list keeps the vehicles in the yard
        Bundle inYard = new Bundle();
        // The "status" argument picks the list's filter. commitNow attaches the fragment
        // synchronously, so its view exists on the next line.
        inYard.putString("status", "in_yard");
        VehicleListFragment yard = new VehicleListFragment();
        yard.setArguments(inYard);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, yard).commitNow();
        RecyclerView yardList = yard.getView().findViewById(R.id.vehicleRecyclerView);
        waitFor(() -> rows(yardList, R.id.txt_device).size() == 1);
        assertEquals(List.of("KA04 GH 3456"), rows(yardList, R.id.txt_device));
    }

    /**
     * Sets the shadow ConnectivityManager's active network to Wi-Fi, with the detailed state and
     * the state both connected or both disconnected.
     */
    private static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void anOfflineVehicleListWaitsForTheNetworkOnceHoweverOftenItResumes() throws Exception {
        MainActivity m = openMain();
        // The network is off before the vehicles tab opens, so the list's first load finds no
        // connection.
        network(false);
        ((BottomNavigationView) m.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_vehicles);
        RecyclerView rv = shown(m).getView().findViewById(R.id.vehicleRecyclerView);
        // Three pause and resume cycles while offline. Once the network is back, the list must
        // load its four vehicles, and the latest toast must not be the please-wait message.
        for (int i = 0; i < 3; i++) {
            controller.pause().resume();
        }
        network(true);
        // Advances the main looper's clock by five seconds, so work the list posted with a delay
        // runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> rows(rv, R.id.txt_device).size() == 4);
        assertNotEquals(m.getString(R.string.please_wait_while_retrieving_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSessionTheServerHasEndedReturnsToLoginFromTheVehicleList() throws Exception {
        MainActivity m = openMain();
        // Ending the session on the server makes the token the app still holds be refused on its
        // next requests.
        ApiClient.<ApiService>create(ApiService.class).logout("Bearer " + AppHelper.getApiToken(app), 103, AppHelper.getDeviceUuid(app)).execute();
        ((BottomNavigationView) m.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_vehicles);
        // the vehicles and the geocoder token are both refused (HTTP 401): back to login, no crash
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each started intent it returns, so the loop checks them
        // in order until one opens LoginActivity. Assigning next[0] inside the lambda keeps the
        // intent for the component checks.
        waitFor(() -> (next[0] = shadowOf(m).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
        // Keeps running the main looper for one more second, so replies that arrive after the
        // switch to login are still delivered. Any exception they raise on the main looper
        // surfaces in this test.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void vehicleListTabsSearchRefreshAndTapToTracking() throws Exception {
        MainActivity m = openMain();
        ((BottomNavigationView) m.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_vehicles);
        View list = shown(m).getView();
        RecyclerView rv = list.findViewById(R.id.vehicleRecyclerView);
        // Addresses arrive after the vehicles, so the wait needs both the four rows and a resolved
        // address.
        waitFor(() -> rows(rv, R.id.txt_device).size() == 4 && rows(rv, R.id.txt_device_address).contains("Koramangala 5th Block, Bengaluru, Karnataka 560095, India"));
        // Each tab label carries its count, such as "All 4". The offline tab is labelled IDLE.
        assertEquals("All 4 Moving 1 Stopped 1 IDLE 1", text(list, R.id.txt_all) + " " + text(list, R.id.txt_moving) + " "
                + text(list, R.id.txt_stopped) + " " + text(list, R.id.txt_offline));

        list.findViewById(R.id.txt_offline).performClick();
        // The offline tab shows only KA02, together with its expiry suffix.
        assertEquals(List.of("KA02 CD 5678 (Expiring Soon)"), rows(rv, R.id.txt_device));
        list.findViewById(R.id.txt_all).performClick();

        list.findViewById(R.id.img_topbar_search).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.linearToolbarSearch).getVisibility());
        TextView search = list.findViewById(R.id.txt_topbar_search_field);
        // The search matches the vehicle name regardless of case ("ka01") and also the address
        // ("koramangala" finds KA04). Closing the search brings back all four rows.
        search.setText("ka01");
        assertEquals(List.of("KA01 AB 1234"), rows(rv, R.id.txt_device));
        search.setText("koramangala");
        assertEquals(List.of("KA04 GH 3456"), rows(rv, R.id.txt_device));
        list.findViewById(R.id.img_topbar_close).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.linearToolbarSearch).getVisibility());
        assertEquals(4, rows(rv, R.id.txt_device).size());

        // Renames device 4 to "Van 9" on the server, so only a real reload after the pull can show
        // the new name.
        ApiClient.<ApiService>create(ApiService.class).updateDevice("Bearer " + AppHelper.getApiToken(app), 4, "Van 9", "12050", 4).execute();
        pull(list.findViewById(R.id.SwipeContainer));
        waitFor(() -> rows(rv, R.id.txt_device).contains("Van 9"));

        // Tapping the card must start TrackingActivity with vehicle 1 as the "device" parcelable.
        row(rv, "KA01").findViewById(R.id.vehicleinfoCard).performClick();
        Intent tracking = shadowOf(m).getNextStartedActivity();
        assertEquals(TrackingActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals(1, ((Vehicle) tracking.getParcelableExtra("device")).getId());
    }

    @Test
    public void expiringAndExpiredVehiclesShowTheRenewLink() throws Exception {
        MainActivity m = openMain();
        ((BottomNavigationView) m.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_vehicles);
        RecyclerView rv = shown(m).getView().findViewById(R.id.vehicleRecyclerView);
        waitFor(() -> rows(rv, R.id.txt_device).size() == 4);

        // KA01 shows no renew link. KA02 is expiring and shows both the renew link and its stats.
        // KA03 has expired, so its stats are hidden, and its renew link opens
        // ExpiryVehicleListActivity with vehicle 3.
        assertEquals(View.GONE, row(rv, "KA01").findViewById(R.id.txt_renew).getVisibility());
        View soon = row(rv, "KA02");
        assertEquals(View.VISIBLE, soon.findViewById(R.id.txt_renew).getVisibility());
        assertEquals(View.VISIBLE, soon.findViewById(R.id.layoutStats).getVisibility());
        View expired = row(rv, "KA03");
        assertEquals(View.GONE, expired.findViewById(R.id.layoutStats).getVisibility());
        expired.findViewById(R.id.txt_renew).performClick();
        Intent renew = shadowOf(m).getNextStartedActivity();
        assertEquals(ExpiryVehicleListActivity.class.getName(), renew.getComponent().getClassName());
        assertEquals(3, ((Vehicle) renew.getParcelableExtra("vehicle")).getId());
    }

    @Test
    public void aRecycledVehicleRowKeepsItsOwnIcon() throws Exception {
        MainActivity m = openMain();
        ((BottomNavigationView) m.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_vehicles);
        VehicleListFragment list = (VehicleListFragment) shown(m);
        RecyclerView rv = list.getView().findViewById(R.id.vehicleRecyclerView);
        waitFor(() -> rows(rv, R.id.txt_device).size() == 4);
        // Fetches the same devices directly to build a separate adapter whose first vehicle can be
        // changed.
        JsonObject reply = ApiClient.<ApiService>create(ApiService.class)
                .getDevices("Bearer " + AppHelper.getApiToken(app), AppHelper.getDeviceUuid(app), 0).execute().body();
        Vehicle[] vehicles = AppHelper.fromJson(AppHelper.toJson(reply.get("devices")), Vehicle[].class);
        vehicles[0].setIcon_file("van"); // no extension and not bundled: loaded from the server

        // a row scrolled on to the next vehicle before the first one's icon arrives
        VehicleListAdapter cards = new VehicleListAdapter(m, list, Arrays.asList(vehicles));
        // Two holders of view type 1, made by the separate adapter outside the fragment's own
        // list.
        VehicleListAdapter.VehicleViewHolder recycled = cards.createViewHolder(rv, 1), first = cards.createViewHolder(rv, 1);
        ImageView image = recycled.itemView.findViewById(R.id.image), firstImage = first.itemView.findViewById(R.id.image);
        Drawable before = firstImage.getDrawable();
        // recycled is bound to vehicle 0, which starts its server icon load, then first also loads
        // vehicle 0, and recycled is rebound to vehicle 1. When first's image changes, vehicle 0's
        // icon has arrived, and recycled must still hold the drawable from vehicle 1.
        cards.bindViewHolder(recycled, 0);
        cards.bindViewHolder(first, 0);
        cards.bindViewHolder(recycled, 1);
        Drawable own = image.getDrawable();
        waitFor(() -> firstImage.getDrawable() != before);
        assertSame(own, image.getDrawable());
    }

    @Test
    public void reportsMenuOpensEachReportWithTheVehiclesAndItsType() throws Exception {
        MainActivity m = openMain();
        ((BottomNavigationView) m.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_reports);
        ListView reports = shown(m).getView().findViewById(R.id.list);
        // Waits until the latest dialog is no longer showing, meaning the reports screen has
        // finished loading.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Class<?>[] screens = {EventViewerActivity.class, EventViewerActivity.class, EventViewerActivity.class, FuelGraphActivity.class,
                GeneralReportActivity.class, AcReportActivity.class, FuelFillingActivity.class, IdleVehiclesActivity.class};
        String[] types = {"overspeed", "stoppage", "trip summary", "Fuel Report", "General report", "AC Report", "Fuel filling", "Idle report"};
        // The eight entries match the screens and types arrays by position. Each tap must start
        // that screen with its type and all four devices.
        assertEquals(8, reports.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            // A null view is passed, so the click handler may use only the position.
            reports.performItemClick(null, i, i);
            Intent open = shadowOf(m).getNextStartedActivity();
            assertEquals(screens[i].getName(), open.getComponent().getClassName());
            assertEquals(types[i], open.getStringExtra("type"));
            assertEquals(4, open.getParcelableArrayExtra("devices").length);
        }
    }

    @Test
    public void alertsFeedPagesRefreshesAndOpensTheAlertOnAMap() throws Exception {
        MainActivity m = openMain();
        m.findViewById(R.id.img_notification).performClick();
        AlertFragment alerts = (AlertFragment) shown(m);
        RecyclerView rv = alerts.recyclerView;
        // The first page holds 11 alerts; the first row shows the type with the vehicle name, then
        // the description.
        waitFor(() -> alerts.adapter.getItemCount() == 11);
        assertEquals("Overspeed | KA01 AB 1234", text(rv.getChildAt(0), R.id.txt_notification_description));
        assertEquals("Overspeed 105 km/h on Hosur Road", text(rv.getChildAt(0), R.id.txt_notification_address));
        // a page that fails to load is asked for again on the next scroll
        SwipeRefreshLayout swipe = alerts.getView().findViewById(R.id.swprefresh);
        // Pointing ApiClient at port 1 on localhost makes the next page request fail to connect.
        // Once the refresh indicator stops, the failed page must be asked for again.
        ApiClient.setBaseUrl("http://localhost:1/");
        rv.scrollBy(0, 100000);
        waitFor(() -> !swipe.isRefreshing());
        ApiClient.setBaseUrl(server.baseUrl());
        // Scrolling up and down again asks for the page again, which now succeeds with 5 more
        // alerts: 16 in all.
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 100000);
        waitFor(() -> alerts.adapter.getItemCount() == 16);
        // A pull reloads from the first page, so the count goes back to 11 instead of growing.
        pull(alerts.getView().findViewById(R.id.swprefresh));
        waitFor(() -> alerts.adapter.getItemCount() == 11);

        rv.getChildAt(0).findViewById(R.id.main_view).performClick();
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), open.getComponent().getClassName());
        // back from the map screen: the feed is loaded again, not appended
        controller.pause().stop();
        controller.restart().start().resume();
        waitFor(() -> !((SwipeRefreshLayout) alerts.getView().findViewById(R.id.swprefresh)).isRefreshing());
        assertEquals(11, alerts.adapter.getItemCount());

        Message message = (Message) open.getSerializableExtra("message");
        // The map screen is built from the intent the alert row started, so it gets the same
        // message extra.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, open).setup().get();
        GoogleMap google = mapStandIn();
        map.onMapReady(google);
        ArgumentCaptor<MarkerOptions> marker = ArgumentCaptor.forClass(MarkerOptions.class);
        verify(google).addMarker(marker.capture());
        // The marker must sit at the message's latitude and longitude, which the message holds as
        // strings.
        assertEquals(Double.parseDouble(message.getLat()), marker.getValue().getPosition().latitude, 1e-9);
        assertEquals(Double.parseDouble(message.getLng()), marker.getValue().getPosition().longitude, 1e-9);
        String address = "MG Road, Bengaluru, Karnataka 560001, India";
        waitFor(() -> text(map.getWindow().getDecorView(), R.id.txt_address).equals(address));

        // Sharing sends text that includes "Location - " and the resolved address. Navigation
        // opens a URI whose daddr is "lat,lng", each part printed as a parsed double.
        map.findViewById(R.id.shareIV).performClick();
        Intent share = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Location - " + address));
        map.findViewById(R.id.navigationIV).performClick();
        Intent navigate = shadowOf(map).getNextStartedActivity();
        assertTrue(navigate.getDataString().contains("daddr=" + Double.parseDouble(message.getLat()) + "," + Double.parseDouble(message.getLng())));
        map.findViewById(R.id.backArrow).performClick();
        assertTrue(map.isFinishing());

        // an alert without a position opens all the same, and navigation has nowhere to go
        message.setLat(null);
        message.setLng(null);
        MapActivity noFix = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class).putExtra("message", message)).setup().get();
        assertEquals(message.getDevice_name(), text(noFix.getWindow().getDecorView(), R.id.txt_device_name));
        // Clears the intents started while opening, so a null after the navigation tap means the
        // tap started nothing.
        shadowOf(noFix).clearNextStartedActivities();
        noFix.findViewById(R.id.navigationIV).performClick();
        assertNull(shadowOf(noFix).getNextStartedActivity());
    }

    @Test
    public void anAlertWithoutATypeShowsItsOwnTextAndIconOnARecycledRow() throws Exception {
        MainActivity m = openMain();
        m.findViewById(R.id.img_notification).performClick();
        AlertFragment alerts = (AlertFragment) shown(m);
        // typeless has only a description: no type and no device name.
        Message overspeed = new Message(), typeless = new Message();
        overspeed.setType("overspeed");
        overspeed.setDevice_name("KA01 AB 1234");
        overspeed.setDescription("Overspeed 105 km/h on Hosur Road");
        typeless.setDescription("Device reconnected");
        MessageAdapter feed = new MessageAdapter(m);
        feed.addMessages(List.of(overspeed, typeless));
        // One holder is bound to the overspeed alert and then to typeless. The description must
        // become "" and the icon must reset to the default, instead of keeping the overspeed row's
        // values.
        MessageAdapter.ListItemHolder row = feed.createViewHolder(alerts.recyclerView, 1);
        feed.bindViewHolder(row, 0);
        feed.bindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.txt_notification_description));
        assertEquals("Device reconnected", text(row.itemView, R.id.txt_notification_address));
        ImageView icon = row.itemView.findViewById(R.id.image);
        assertEquals(R.drawable.notifications_default, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyAlertsFeedSaysSo() throws Exception {
        // Another account, whose alert feed is empty. MainActivity is built directly, without
        // waiting for the geocoder preference.
        logIn("second@fleet.test", "second123");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.img_notification).performClick();
        AlertFragment alerts = (AlertFragment) shown(m);
        // An empty feed must show this toast and leave the adapter with no items.
        waitFor(() -> "Notifications not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, alerts.adapter.getItemCount());
    }
}
