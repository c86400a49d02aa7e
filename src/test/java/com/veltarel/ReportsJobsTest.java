/*
 * Runs each report screen against the server. report() logs in, fetches the device list through
 * the app's own ApiService and builds the intent the screens expect, with the vehicles as a
 * Vehicle array and the report type as a string. Map reports go through EventViewerActivity, with
 * a mock GoogleMap passed to onMapReady and GooglePlayServicesUtil mocked statically inside
 * try-with-resources. The other screens are read through their TextViews, or through a
 * RecyclerView that laidOut() lays out so its rows exist. Ranges are entered in the real picker
 * dialogs, settle() waits for each request's progress dialog to close, and chooseVehicle switches
 * vehicle through the toolbar popup.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.highsoft.highcharts.core.HIChartView;
import com.ktrackingandroid.R;
import com.veltarel.activities.AcReportActivity;
import com.veltarel.activities.EventViewerActivity;
import com.veltarel.activities.FuelFillingActivity;
import com.veltarel.activities.FuelGraphActivity;
import com.veltarel.activities.GeneralReportActivity;
import com.veltarel.activities.IdleVehiclesActivity;
import com.veltarel.model.Vehicle;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

public class ReportsJobsTest extends JobTestBase {

    /** The intent the reports menu builds: the device list and the report's type (its title string). */
    private Intent report(Class<?> screen, int title) throws Exception {
        // EventViewerActivity takes its type title-cased and then lower-cased, while the other
        // screens take the title string unchanged.
        String type = screen == EventViewerActivity.class ? AppHelper.toTitleCase(app.getString(title)).toLowerCase() : app.getString(title);
        // Logging in inside report() gives each test a session and a token before the device
        // request below.
        logIn("demo@fleet.test", "demo123");
        ApiService api = ApiClient.create(ApiService.class);
        // The request runs synchronously with execute() on the test thread, with the saved API
        // token sent as a Bearer header.
        JsonObject reply = api.getDevices("Bearer " + AppHelper.getApiToken(app), "1", 0).execute().body();
        // The devices array goes through JSON again to become the Vehicle[] that the screens read
        // from the devices extra.
        Vehicle[] vehicles = AppHelper.fromJson(AppHelper.toJson(reply.get("devices").getAsJsonArray()), Vehicle[].class);
        return new Intent(app, screen).putExtra("devices", vehicles).putExtra("type", type);
    }

    /** Play services as the screens' own check finds it on a phone (the maps library still finds none). */
    private static MockedStatic<GooglePlayServicesUtil> playServices() {
        // CALLS_REAL_METHODS keeps every other static of the class real. The returned MockedStatic
        // must be closed, which each test does by opening it in try-with-resources.
        MockedStatic<GooglePlayServicesUtil> play = mockStatic(GooglePlayServicesUtil.class, CALLS_REAL_METHODS);
        // Only the availability check is forced to return SUCCESS.
        play.when(() -> GooglePlayServicesUtil.isGooglePlayServicesAvailable(any(Context.class))).thenReturn(ConnectionResult.SUCCESS);
        return play;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** EventViewerActivity opened from the menu with its map handed the stand-in. */
    private EventViewerActivity viewer(int type, GoogleMap map) throws Exception {
        // onMapReady is called directly with the given map, so markers and routes can be verified
        // on it.
        EventViewerActivity screen = Robolectric.buildActivity(EventViewerActivity.class, report(EventViewerActivity.class, type)).setup().get();
        screen.onMapReady(map);
        ListView list = screen.findViewById(R.id.list);
        // The list has no adapter until the report reply arrives.
        waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    private static View row(ListView list, int position) {
        // Asking the adapter for a view binds the row without any layout, and a null convertView
        // means nothing is reused.
        return list.getAdapter().getView(position, null, list);
    }

    /** Sets the date in the date picker that is showing and confirms it. */
    private static void pickDay(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar's 0-based month is what updateDate expects, so the fields pass straight
        // through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        confirm(picker);
    }

    /** Sets the time in the time picker that is showing and confirms it. */
    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        confirm(picker);
    }

    private static Calendar daysAgo(int days) {
        // The time of day is kept; only the date moves back.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        return day;
    }

    /** Picks a vehicle in the toolbar's dropdown. */
    private static void chooseVehicle(Activity screen, int position) {
        screen.findViewById(R.id.linearLayoutForDropdown).performClick();
        // The dropdown opens a PopupWindow whose content is the vehicle ListView, read back as the
        // latest popup on the application's shadow.
        ListView vehicles = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // position is passed as both the position and the id.
        vehicles.performItemClick(row(vehicles, position), position, position);
    }

    /** The report's list, laid out so that its rows are bound. */
    private static RecyclerView laidOut(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // A MeasureSpec of 0 is UNSPECIFIED, and the layout at 1000x3000 that follows is what
        // makes the list create children for its rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** Waits until the reply closes the progress dialog. */
    private void settle() {
        // A dialog must already have been shown, since getLatestDialog returns null when none has.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** An alert dialog's OK: its listener runs from the main looper. */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs that listener now, so the picked value is applied before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overspeedRowsATapShowsTheEventOnTheMapAndTheDropdownSwitchesVehicle() throws Exception {
        // Closing the static mock at the end of the block keeps it from reaching other tests.
        try (MockedStatic<GooglePlayServicesUtil> play = playServices()) {
            GoogleMap map = mapStandIn();
            EventViewerActivity screen = viewer(R.string.overspeed, map);
            ListView list = screen.findViewById(R.id.list);
            // The first vehicle has one overspeed event.
            assertEquals(1, list.getAdapter().getCount());
            View row = row(list, 0);
            // The row text doubles as the assertion's message, so a failure shows what the row
            // read.
            assertTrue(text(row, R.id.txt_speed), text(row, R.id.txt_speed).contains(": 105 "));
            list.performItemClick(row, 0, 0);
            ArgumentCaptor<MarkerOptions> marker = ArgumentCaptor.forClass(MarkerOptions.class);
            // Plain verify means exactly one marker was added for the tapped event.
            verify(map).addMarker(marker.capture());
            // The latitude is compared within 1e-4.
            assertEquals(12.75, marker.getValue().getPosition().latitude, 1e-4);
            // The main looper is advanced one second so pending work runs before the sheet's state
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(screen.findViewById(R.id.mapSheet)).getState());

            // the toolbar's vehicle dropdown: the second vehicle has its own limit (60 km/h)
            chooseVehicle(screen, 1);
            // The wait also requires the row to have left 105, so it cannot pass on the first
            // vehicle's list before the second vehicle's reply is applied.
            waitFor(() -> list.getAdapter().getCount() == 1 && !text(row(list, 0), R.id.txt_speed).contains(": 105 "));
            assertEquals("KA02 CD 5678", text(screen.getWindow().getDecorView(), R.id.txt_vehicle_name));
            // The second vehicle's one event is at 70.
            assertTrue(text(row(list, 0), R.id.txt_speed).contains(": 70 "));
        }
    }

    @Test
    public void stoppagesOfTheChosenTimeRange() throws Exception {
        try (MockedStatic<GooglePlayServicesUtil> play = playServices()) {
            EventViewerActivity screen = viewer(R.string.stoppage, mapStandIn());
            ListView list = screen.findViewById(R.id.list);
            // Five stoppages on the first load.
            assertEquals(5, list.getAdapter().getCount());

            screen.findViewById(R.id.linearDateSelect).performClick();
            Dialog range = ShadowDialog.getLatestDialog();
            // The minimum-stop field is hidden for stoppages, unlike the trip summary below.
            assertEquals(View.GONE, range.findViewById(R.id.cl_min_stop_duration).getVisibility());
            // The default locale is saved and restored in finally, so the change covers only the
            // picks and the search.
            Locale locale = Locale.getDefault();
            Locale.setDefault(new Locale("ar")); // a phone whose locale writes its own digits
            try {
                range.findViewById(R.id.startTimeTextView).performClick();
                // 12:00 to 14:00 on the dialog's current dates.
                pickTime(12, 0);
                range.findViewById(R.id.endTimeTextView).performClick();
                pickTime(14, 0);
                // The search starts while the locale is changed. Getting three stoppages back
                // shows the chosen times still reached the server in a form it could read.
                range.findViewById(R.id.startSearch).performClick();
            } finally {
                Locale.setDefault(locale);
            }
            waitFor(() -> list.getAdapter().getCount() == 3);
            // Index 1 is the second stoppage of the narrowed list.
            assertTrue(text(row(list, 1), R.id.txt_duration).contains("16m"));
            assertTrue(text(row(list, 1), R.id.txt_address).contains("Hosur Road"));

            // an end before the start: the list gives way to the server's message
            screen.findViewById(R.id.linearDateSelect).performClick();
            range = ShadowDialog.getLatestDialog();
            range.findViewById(R.id.endDateTextView).performClick();
            // Only the end date moves to yesterday, leaving it before the start.
            pickDay(daysAgo(1));
            range.findViewById(R.id.startSearch).performClick();
            // The list is hidden and the server's message shown instead.
            waitFor(() -> list.getVisibility() == View.GONE);
            assertEquals("Please choose a valid date range", text(screen.getWindow().getDecorView(), R.id.txt_message));
        }
    }

    @Test
    public void tripSummaryWithItsMinimumStopAndPlayback() throws Exception {
        try (MockedStatic<GooglePlayServicesUtil> play = playServices()) {
            GoogleMap map = mapStandIn();
            EventViewerActivity screen = viewer(R.string.trip_summary, map);
            ListView list = screen.findViewById(R.id.list);
            // Four trips with the default minimum stop.
            assertEquals(4, list.getAdapter().getCount());

            // a longer minimum stop joins the two trips around the short stop at the fuel station
            screen.findViewById(R.id.linearDateSelect).performClick();
            Dialog range = ShadowDialog.getLatestDialog();
            assertEquals(View.VISIBLE, range.findViewById(R.id.cl_min_stop_duration).getVisibility());
            ((EditText) range.findViewById(R.id.edt_min_stop_duration)).setText("20");
            // At 20 minutes a shorter stop no longer splits a trip, so two trips join and four
            // become three.
            range.findViewById(R.id.startSearch).performClick();
            waitFor(() -> list.getAdapter().getCount() == 3);
            // a cleared field falls back to the 10 minutes of the first load
            screen.findViewById(R.id.linearDateSelect).performClick();
            range = ShadowDialog.getLatestDialog();
            ((EditText) range.findViewById(R.id.edt_min_stop_duration)).setText("");
            range.findViewById(R.id.startSearch).performClick();
            waitFor(() -> list.getAdapter().getCount() == 4);

            // A divider height of 2 is expected on the trip list.
            assertEquals(2, list.getDividerHeight());
            list.performItemClick(row(list, 0), 0, 0);
            // Plain verify means the tapped trip's route is drawn as exactly one polyline.
            verify(map).addPolyline(any(PolylineOptions.class));
            InOrder drawn = inOrder(map);
            // The map is cleared before the end marker is added, so the clear does not remove it.
            drawn.verify(map).clear();
            drawn.verify(map).addMarker(argThat(m -> "Route End".equals(m.getTitle())));
            SeekBar progress = screen.findViewById(R.id.seekBarRouteMapperSpeed);
            // The bar's max is taken as the number of route points.
            int points = progress.getMax();
            assertTrue(points > 10);
            screen.findViewById(R.id.img_play).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            // 3.5 s of looper time at one step per second gives at least three steps.
            assertTrue(progress.getProgress() >= 3);
            assertTrue(text(screen.getWindow().getDecorView(), R.id.txt_time).length() > 0);
            // a pause and resume within one step still plays one step a second
            screen.findViewById(R.id.img_play).performClick();
            screen.findViewById(R.id.img_play).performClick();
            // The progress is read after the pause and the resume.
            int resumed = progress.getProgress();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            // Exactly two more steps in 2 s shows resuming left a single timer stepping once a
            // second.
            assertEquals(resumed + 2, progress.getProgress());
            screen.findViewById(R.id.img_play).performClick(); // pause
            int paused = progress.getProgress();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            // While paused, 3 s of looper time moves nothing.
            assertEquals(paused, progress.getProgress());
            // from the last but one point the last segment plays, and reaching the end resets the controls
            progress.setProgress(points - 2);
            // points - 2 lies within the bar's range, so setProgress keeps it unchanged.
            assertEquals(points - 2, progress.getProgress());
            screen.findViewById(R.id.img_play).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            // From points - 2 the end is two steps away, within 3 s. At the end the bar returns to
            // 0 and the button's tag reads Resume.
            assertEquals(0, progress.getProgress());
            assertEquals("Resume", screen.findViewById(R.id.img_play).getTag());
        }
    }

    @Test
    public void fuelGraphOfTheChosenDaysVehicleAndOrientation() throws Exception {
        FuelGraphActivity screen = Robolectric.buildActivity(FuelGraphActivity.class, report(FuelGraphActivity.class, R.string.fuel_report)).setup().get();
        HIChartView chart = screen.findViewById(R.id.hc);
        // The chart has no series until the report reply has been applied.
        waitFor(() -> chart.getOptions().getSeries() != null);
        // The data list is kept by reference, so the later wait detects a new list by identity.
        List<?> today = chart.getOptions().getSeries().get(0).getData();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Each point is a Number array of epoch milliseconds, then the level.
        Number[] first = (Number[]) today.get(0);
        // The first point is at local midnight today, with a level of 20.0.
        assertEquals(midnight.getTimeInMillis(), first[0].longValue());
        assertEquals(20.0, first[1].doubleValue(), 0);

        // the range dialog: from yesterday to today gives both days' levels
        screen.findViewById(R.id.linearDateSelect).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.txt_from_date).performClick();
        // midnight now holds yesterday's midnight, which is both the picked from-date and the
        // expected first timestamp.
        midnight.add(Calendar.DATE, -1);
        pickDay(midnight);
        range.findViewById(R.id.btn_apply).performClick();
        // The != compares list objects, so any newly applied data list ends the wait, even one
        // with equal contents.
        waitFor(() -> chart.getOptions().getSeries().get(0).getData() != today);
        List<?> twoDays = chart.getOptions().getSeries().get(0).getData();
        // Two days give twice today's point count.
        assertEquals(2 * today.size(), twoDays.size());
        assertEquals(midnight.getTimeInMillis(), ((Number[]) twoDays.get(0))[0].longValue());

        // a vehicle without a fuel sensor shows the not-found view
        chooseVehicle(screen, 3);
        // The fourth vehicle has no fuel sensor, so the not-found view is shown.
        waitFor(() -> screen.findViewById(R.id.linearNotFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.fuelLayout).getVisibility());

        // the landscape toggle flips between the two orientations
        View rotate = screen.findViewById(R.id.imgScreenRotation);
        rotate.performClick();
        // The first tap requests portrait and the second landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
    }

    @Test
    public void generalReportOfTheChosenRangeAndVehicle() throws Exception {
        Activity screen = Robolectric.buildActivity(GeneralReportActivity.class, report(GeneralReportActivity.class, R.string.general_report)).setup().get();
        View root = screen.getWindow().getDecorView();
        // The first load's progress dialog is waited out before the range dialog is opened.
        settle();
        // The range is entered as a chain: start date, start time, end date and end time, each
        // picker read as the latest dialog after the previous one is confirmed.
        screen.findViewById(R.id.linearDateSelect).performClick();
        pickDay(daysAgo(1));
        pickTime(0, 0);
        pickDay(daysAgo(1));
        // Yesterday from 00:00 to 23:59.
        pickTime(23, 59);
        settle();
        assertEquals("70.82 KM", text(root, R.id.txt_route_length));
        assertEquals("105.0 kmh", text(root, R.id.txt_top_speed));
        assertEquals("2h 18m", text(root, R.id.txt_move_duration));
        // Move and stop time add up to the range: 2h 18m + 21h 41m = 23h 59m.
        assertEquals("21h 41m", text(root, R.id.txt_stop_duration));

        chooseVehicle(screen, 2); // stood all day
        settle();
        assertEquals("0.0 KM", text(root, R.id.txt_route_length));
        // With no movement the whole 23h 59m counts as stop time.
        assertEquals("23h 59m", text(root, R.id.txt_stop_duration));
    }

    @Test
    public void acHoursOfTheChosenRange() throws Exception {
        Activity screen = Robolectric.buildActivity(AcReportActivity.class, report(AcReportActivity.class, R.string.ac_report)).setup().get();
        settle();
        screen.findViewById(R.id.linearDateSelect).performClick();
        pickDay(daysAgo(1));
        pickTime(0, 0);
        pickDay(daysAgo(1));
        pickTime(23, 59);
        settle();
        // Laid out so that row 0 exists for getChildAt.
        RecyclerView list = laidOut(screen);
        assertEquals(3, list.getAdapter().getItemCount());
        // The total covers all three rows, the first of which is 1 h, and is compared after
        // trim().
        assertEquals("Total duration : 2 h 26 m", text(screen.getWindow().getDecorView(), R.id.txt_total_duration).trim());
        View row = list.getChildAt(0);
        // The times are matched by suffix, leaving out the date part, which changes with the day
        // the test runs.
        assertTrue(text(row, R.id.txt_start_at).endsWith(" 07:30:00"));
        assertTrue(text(row, R.id.txt_end_at).endsWith(" 08:30:00"));
        assertEquals("1 h", text(row, R.id.txt_duration).trim());

        chooseVehicle(screen, 1); // no AC
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
        // With no rows the total reads just 0.
        assertEquals("Total duration : 0", text(screen.getWindow().getDecorView(), R.id.txt_total_duration));
    }

    @Test
    public void fuelFillingsOfTheChosenDays() throws Exception {
        Activity screen = Robolectric.buildActivity(FuelFillingActivity.class, report(FuelFillingActivity.class, R.string.fuel_filling)).setup().get();
        settle();
        screen.findViewById(R.id.linearDateSelect).performClick();
        // This screen's range takes two dates and no times.
        pickDay(daysAgo(1));
        pickDay(daysAgo(0));
        settle();
        RecyclerView list = laidOut(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertTrue(text(row, R.id.txt_filling_date).endsWith(" 12:57:00"));
        assertEquals("Petrol", text(row, R.id.txt_fuel_type));
        assertEquals("35.0 L", text(row, R.id.txt_quantity));
        // The amount is quantity times rate: 35.0 L × 102.5 = 3587.5.
        assertEquals("3587.5", text(row, R.id.txt_amount_paid));
        assertEquals("102.5 / L", text(row, R.id.txt_rate_per_unit));
        assertEquals("45210", text(row, R.id.txt_odometer));

        chooseVehicle(screen, 1); // filled once, overnight
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        // The list is laid out again, because its rows were rebound for the second vehicle.
        assertEquals("22.5 L", text(laidOut(screen).getChildAt(0), R.id.txt_quantity));
    }

    @Test
    public void idlePeriodsOfTheChosenDays() throws Exception {
        Activity screen = Robolectric.buildActivity(IdleVehiclesActivity.class, report(IdleVehiclesActivity.class, R.string.idle_report)).setup().get();
        settle();
        screen.findViewById(R.id.linearDateSelect).performClick();
        pickDay(daysAgo(1));
        pickDay(daysAgo(0));
        settle();
        RecyclerView list = laidOut(screen);
        assertEquals(4, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        // The expected date uses Locale.ENGLISH in yyyy-MM-dd, the format the row shows.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(daysAgo(1).getTime());
        assertEquals(yesterday + " 07:30:00 - " + yesterday + " 07:46:00", text(row, R.id.txt_time));
        // 07:30 to 07:46 is 16 minutes, shown as 16m 0s.
        assertEquals("16m 0s", text(row, R.id.txt_duration));
        assertTrue(text(row, R.id.txt_address).startsWith("Jayanagar"));

        chooseVehicle(screen, 1);
        settle();
        // The second vehicle's first idle period lasts 21 minutes.
        assertEquals("21m 0s", text(laidOut(screen).getChildAt(0), R.id.txt_duration));
    }

    @Test
    public void reportsOpenedWithAnEmptyVehicleListSendNothing() throws Exception {
        logIn("demo@fleet.test", "demo123");
        for (Class<? extends Activity> type : List.of(AcReportActivity.class, GeneralReportActivity.class, FuelGraphActivity.class,
                FuelFillingActivity.class, IdleVehiclesActivity.class)) {
            // An empty devices array: the screen must send no request, so no progress dialog may
            // be showing.
            Activity screen = Robolectric.buildActivity(type, new Intent(app, type).putExtra("devices", new Vehicle[0])).setup().get();
            // These two screens also get a date range picked, so the check covers a search started
            // by the user as well.
            if (type == FuelFillingActivity.class || type == IdleVehiclesActivity.class) {
                screen.findViewById(R.id.linearDateSelect).performClick();
                pickDay(daysAgo(1));
                pickDay(daysAgo(0));
            }
            Dialog shown = ShadowDialog.getLatestDialog();
            // The class name is the failure message, and a null dialog passes because none was
            // ever shown.
            assertTrue(type.getSimpleName(), shown == null || !shown.isShowing());
        }
    }
}
