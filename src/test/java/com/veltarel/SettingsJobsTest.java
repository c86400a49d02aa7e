/*
 * Exercises the settings screens for share links, points of interest, geofence switches and alert
 * configuration, with a demo session logged in before every test. Tests start real activities and
 * lay out their windows at 1080×1920 so list rows exist as child views. They then click rows,
 * dialogs and popups, waiting for server replies before checking what the lists show or the server
 * recorded. Map screens receive a Mockito GoogleMap from mapStandIn. That lets the tests verify
 * drawing and camera calls and replay map taps through a captured click listener.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.ktrackingandroid.R;
import com.veltarel.activities.ConfigAlertsActivity;
import com.veltarel.activities.DeviceGeofenceListActivity;
import com.veltarel.activities.POISaveAndUpdate;
import com.veltarel.activities.PointOfInterestActivity;
import com.veltarel.activities.ShareLinkActivity;
import com.veltarel.activities.ShareLinkListActivity;
import com.veltarel.model.Vehicle;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

public class SettingsJobsTest extends JobTestBase {

    /**
     * Runs before each test, so every screen starts with a stored session.
     */
    @Before
    public void logInDemo() throws Exception {
        logIn("demo@fleet.test", "demo123");
    }

    /** The row views of a list after the screen is laid out. */
    private static View row(Activity a, View list, int i) {
        layout(a.getWindow().getDecorView());
        return list instanceof RecyclerView ? ((RecyclerView) list).getChildAt(i) : ((ListView) list).getChildAt(i);
    }

    /**
     * Measures exactly 1080 by 1920 and lays the tree out at the origin. The root is returned so
     * the call can be chained, as with popup contents.
     */
    private static View layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /**
     * Returns 0 until an adapter is set, so count-based waits can begin before the first reply
     * arrives.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * DatePickerDialog and TimePickerDialog both extend android.app.AlertDialog, so this also
     * presses their buttons.
     */
    private static void click(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
    }

    /**
     * Takes the next started intent without waiting and checks its target class, then starts that
     * activity from the intent. If nothing was started, the intent is null and this throws.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void shareLinksAreListedCreatedEditedSharedAndDeleted() {
        ActivityController<ShareLinkListActivity> list = Robolectric.buildActivity(ShareLinkListActivity.class).setup();
        RecyclerView rv = list.get().findViewById(R.id.recyclerView);
        waitFor(() -> count(rv) == 2);
        assertEquals("KA01 AB 1234", text(row(list.get(), rv, 0), R.id.txt_device));

        // new link for the second vehicle, expiring tomorrow at 18:30
        list.get().findViewById(R.id.fab_new_share).performClick();
        ShareLinkActivity create = next(list.get(), ShareLinkActivity.class);
        TextView name = create.findViewById(R.id.txt_name);
        // Submitting before a name is entered only sets an error on the name field.
        create.findViewById(R.id.btn_submit).performClick();
        assertEquals(create.getString(R.string.enter_name), name.getError().toString());
        // The default vehicle is filled in from a reply, and the test waits for it before choosing
        // another.
        waitFor(() -> text(create.getWindow().getDecorView(), R.id.txt_device_name).length() > 0);
        create.findViewById(R.id.layoutSelectVehicle).performClick();
        // Item 1 of the selection dialog is the second vehicle.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_selection)).performItemClick(1);
        name.setText("Trip");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        create.findViewById(R.id.layoutExpiryAt).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens the time picker, so the test waits until the time picker is
        // the latest dialog.
        click(date, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        click(time, DialogInterface.BUTTON_POSITIVE);
        create.findViewById(R.id.btn_submit).performClick();
        waitFor(create::isFinishing);
        // The list screen goes through pause and resume so it fetches again and shows the new
        // link.
        list.pause().resume();
        waitFor(() -> count(rv) == 3);
        View made = row(list.get(), rv, 2);
        assertEquals("KA02 CD 5678", text(made, R.id.txt_device));
        // The date part depends on today and on formatting, so only the chosen time is checked.
        assertTrue(text(made, R.id.txt_expiry_at).endsWith(", 18:30"));

        // edit the first link's name
        row(list.get(), rv, 0).findViewById(R.id.mainView).performClick();
        ShareLinkActivity edit = next(list.get(), ShareLinkActivity.class);
        waitFor(() -> "KA01 AB 1234".equals(text(edit.getWindow().getDecorView(), R.id.txt_device_name)));
        ((TextView) edit.findViewById(R.id.txt_name)).setText("Family trip");
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "Share link updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        list.pause().resume();
        // Names are shown with a leading space inside parentheses.
        waitFor(() -> " (Family trip)".equals(text(row(list.get(), rv, 0), R.id.txt_name)));

        // share its URL
        row(list.get(), rv, 0).findViewById(R.id.img_share).performClick();
        Intent share = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // (?s) lets .* cross newlines. The text must contain the device name, a line break, then "
        // - " and a link on the test server's port ending in /share/ and 16 word characters.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*KA01 AB 1234\n.* - http://[^/]+:" + server.port() + "/share/\\w{16}"));

        // delete the second after confirming
        row(list.get(), rv, 1).findViewById(R.id.linear_delete).performClick();
        // After the middle link is deleted, the link made above moves up to index 1.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> count(rv) == 2);
        assertEquals(" (Trip)", text(row(list.get(), rv, 1), R.id.txt_name));
    }

    @Test
    public void aCancelledTimeLeavesTheShareLinkExpiryWithItsTime() {
        ShareLinkActivity create = Robolectric.buildActivity(ShareLinkActivity.class).setup().get();
        TextView expiry = create.findViewById(R.id.txt_expiry_at);
        String shown = expiry.getText().toString();
        create.findViewById(R.id.layoutExpiryAt).performClick();
        // Confirms the date dialog unchanged, then cancels the time picker that follows it.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Cancelling the time leaves the expiry text exactly as it was first shown.
        assertEquals(shown, expiry.getText().toString());
    }

    @Test
    public void pointsOfInterestAreDrawnListedAddedEditedAndDeleted() {
        ActivityController<PointOfInterestActivity> list = Robolectric.buildActivity(PointOfInterestActivity.class).setup();
        GoogleMap map = mapStandIn();
        // The map callback is invoked by hand with the mock.
        list.get().onMapReady(map);
        RecyclerView rv = list.get().findViewById(R.id.poiRecycler);
        waitFor(() -> count(rv) == 2);
        // Each verify expects exactly one call, so the two stored points must draw one circle and
        // one polygon.
        verify(map).addCircle(any());
        verify(map).addPolygon(any());
        assertEquals("Electronic City Yard", text(row(list.get(), rv, 1), R.id.txt_name));
        row(list.get(), rv, 1).findViewById(R.id.reltvPoi).performClick();
        verify(map, times(2)).animateCamera(any()); // the fit to all, then the tapped yard

        // a new polygon of three corners tapped on the map
        list.get().findViewById(R.id.fab_poi).performClick();
        POISaveAndUpdate add = next(list.get(), POISaveAndUpdate.class);
        GoogleMap addMap = mapStandIn();
        add.onMapReady(addMap);
        ((RadioButton) add.findViewById(R.id.radio_polygon)).setChecked(true);
        // The add screen registers one map click listener, and capturing it lets the test replay
        // taps as coordinates.
        ArgumentCaptor<GoogleMap.OnMapClickListener> taps = ArgumentCaptor.forClass(GoogleMap.OnMapClickListener.class);
        verify(addMap).setOnMapClickListener(taps.capture());
        taps.getValue().onMapClick(new LatLng(12.90, 77.60));
        taps.getValue().onMapClick(new LatLng(12.90, 77.62));
        taps.getValue().onMapClick(new LatLng(12.92, 77.61));
        // Across the three corner taps, addPolygon must be called exactly once.
        verify(addMap).addPolygon(any());
        ((EditText) add.findViewById(R.id.edit_poi_name)).setText("Depot");
        add.findViewById(R.id.btn_poi_save).performClick();
        waitFor(add::isFinishing);
        list.pause().resume();
        waitFor(() -> count(rv) == 3);
        assertEquals("Depot", text(row(list.get(), rv, 2), R.id.txt_name));

        // rename the circle
        row(list.get(), rv, 0).findViewById(R.id.img_edit_poi).performClick();
        POISaveAndUpdate edit = next(list.get(), POISaveAndUpdate.class);
        GoogleMap editMap = mapStandIn();
        edit.onMapReady(editMap);
        // The edit screen must redraw the stored circle on its own map.
        verify(editMap).addCircle(any());
        ((EditText) edit.findViewById(R.id.edit_poi_name)).setText("Main Office");
        edit.findViewById(R.id.btn_poi_save).performClick();
        waitFor(edit::isFinishing);
        list.pause().resume();
        waitFor(() -> "Main Office".equals(text(row(list.get(), rv, 0), R.id.txt_name)));

        // delete the yard after confirming
        row(list.get(), rv, 1).findViewById(R.id.img_delete_poi).performClick();
        // Deleting row 1 removes the yard, and "Depot" moves up to index 1.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> count(rv) == 2);
        assertEquals("Depot", text(row(list.get(), rv, 1), R.id.txt_name));
    }

    @Test
    public void geofenceSwitchesOfAChosenVehicleAreSaved() throws Exception {
        DeviceGeofenceListActivity screen = Robolectric.buildActivity(DeviceGeofenceListActivity.class).setup().get();
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        waitFor(() -> count(rv) == 2);
        View office = row(screen, rv, 0);
        assertEquals("Head Office", text(office, R.id.txt_name));
        assertTrue(((CompoundButton) office.findViewById(R.id.switch_in)).isChecked());
        assertFalse(((CompoundButton) office.findViewById(R.id.switch_out)).isChecked());
        // Turning the out switch on saves both directions, which the toast then confirms.
        office.findViewById(R.id.switch_out).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("KA01 AB 1234: in on, out on"));

        // the second vehicle has no geofence yet
        screen.findViewById(R.id.linearLayoutForDropdown).performClick();
        View vehicles = shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView();
        // The popup's ListView is laid out so it has children to click. Item 1 is the second
        // vehicle.
        shadowOf((ListView) layout(vehicles)).performItemClick(1);
        // The second vehicle has no geofence settings, so the first row's in switch must show as
        // off.
        waitFor(() -> !((CompoundButton) row(screen, rv, 0).findViewById(R.id.switch_in)).isChecked());
        row(screen, rv, 1).findViewById(R.id.switch_in).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals("Geofence alerts for Electronic City Yard on KA02 CD 5678: in on, out off"));

        // with the points of interest deleted meanwhile, the next vehicle chosen has an empty list
        ApiService api = ApiClient.create(ApiService.class);
        for (int id = 1; id <= 2; id++) {
            // Deletes the points with ids 1 and 2 through the API, outside the screen.
            api.deletePoi("Bearer " + AppHelper.getApiToken(app), id, "DELETE").execute();
        }
        screen.findViewById(R.id.linearLayoutForDropdown).performClick();
        shadowOf((ListView) layout(shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView())).performItemClick(2);
        // Choosing vehicle 2 after the deletions must give an empty list.
        waitFor(() -> count(rv) == 0);
    }

    @Test
    public void alertSwitchesAreSavedAndThresholdsAsked() {
        ConfigAlertsActivity screen = Robolectric.buildActivity(ConfigAlertsActivity.class).setup().get();
        ListView lv = screen.findViewById(R.id.list);
        waitFor(() -> lv.getAdapter() != null);
        View overspeed = row(screen, lv, 1);
        // Row 1 is overspeed, with its 80 km/h threshold shown.
        assertEquals("80 km/h", text(overspeed, R.id.txt_value));
        CompoundButton box = overspeed.findViewById(R.id.chck_alert_type);
        assertTrue(box.isChecked());
        box.performClick();
        waitFor(() -> "OVERSPEED Alert Off".equals(ShadowToast.getTextOfLatestToast()));
        // Turning the alert off still sends its current threshold, recorded as "overspeed:80".
        assertEquals(java.util.List.of("overspeed:80"), server.recorded("alert"));

        // switching it on asks the limit; an empty value keeps the dialog open
        box.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        EditText value = ask.findViewById(R.id.edit_value);
        // An empty value leaves the dialog open and saves nothing.
        click(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(ask.isShowing());
        value.setText("90");
        click(ask, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "90 km/h".equals(text(row(screen, lv, 1), R.id.txt_value)));
        assertTrue(((CompoundButton) row(screen, lv, 1).findViewById(R.id.chck_alert_type)).isChecked());

        // cancelling the idle threshold leaves the switch off
        CompoundButton idle = row(screen, lv, 2).findViewById(R.id.chck_alert_type);
        // The idle alert is switched off first, so the next click asks for its threshold.
        idle.performClick();
        waitFor(() -> "IDLE Alert Off".equals(ShadowToast.getTextOfLatestToast()));
        idle.performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the threshold dialog unchecks the switch again.
        waitFor(() -> !idle.isChecked());
    }

    @Test
    public void aLateAlertsReplyForTheVehicleLeftIsNotShownForTheChosenOne() {
        ConfigAlertsActivity screen = Robolectric.buildActivity(ConfigAlertsActivity.class).setup().get();
        ListView lv = screen.findViewById(R.id.list);
        waitFor(() -> lv.getAdapter() != null);
        screen.findViewById(R.id.linearLayoutForDropdown).performClick();
        shadowOf((ListView) layout(shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView())).performItemClick(1);
        // The second vehicle's overspeed threshold is 60 km/h, which tells its alerts apart from
        // the first vehicle's.
        waitFor(() -> "60 km/h".equals(text(row(screen, lv, 1), R.id.txt_value)));

        // the first vehicle's request, still pending when the second was chosen, answers last
        screen.loadAlerts(AppHelper.fromJson("{\"id\":1,\"name\":\"KA01 AB 1234\"}", Vehicle.class));
        // The expected result is that nothing changes, so the test waits a fixed 1.5 seconds
        // instead of on a condition.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("60 km/h", text(row(screen, lv, 1), R.id.txt_value));
    }
}
