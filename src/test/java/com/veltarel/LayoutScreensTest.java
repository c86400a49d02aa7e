/*
 * Opens app screens under Robolectric against the backend that JobTestBase starts, and checks what
 * their views show, report or start. open builds an activity and runs it through setup(), and
 * shows searches the window's view tree for a visible TextView with a given text; assertShows
 * joins the two. The other tests drive pickers, a spinner, a custom view and a list directly. The
 * event list test logs in, fetches a vehicle and today's stoppage report through ApiService, and
 * hands the report to the screen through a static field before opening it.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.ktrackingandroid.R;
import com.veltarel.activities.EventViewerListActivity;
import com.veltarel.activities.MobileLoginActivity;
import com.veltarel.activities.OtpVerificationActivity;
import com.veltarel.activities.OverdueReportActivity;
import com.veltarel.activities.ServiceActivity;
import com.veltarel.activities.SetDestinationActivity;
import com.veltarel.activities.StoppageReportActivity;
import com.veltarel.activities.TripSummaryReportActivity;
import com.veltarel.model.Vehicle;
import com.veltarel.util.DateDialogActivity;
import com.veltarel.widget.ViewLoadingDotsBounce;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

public class LayoutScreensTest extends JobTestBase {

    /**
     * setup() takes the activity through create, start, resume and visible, so its layout is
     * inflated and attached before the caller reads views.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Depth-first search. A TextView whose characters match answers with isShown(), which is true
     * only when it and all its ancestors are visible. Any other view recurses into its children,
     * and the loop stops at the first child that returns true.
     */
    private static boolean shows(View view, String text) {
        // contentEquals compares characters, so a styled or spanned text still matches a plain
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // ViewGroup, which then falls through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private void assertShows(Class<? extends Activity> screen, String text) {
        Activity activity = open(screen, new Intent(app, screen));
        // The screen's simple name is the failure message, so a failure in the list below names
        // the screen that did not show its text.
        assertTrue(screen.getSimpleName(), shows(activity.getWindow().getDecorView(), text));
    }

    @Test
    public void layoutOnlyScreensOpenAndShowTheirLayout() {
        assertShows(StoppageReportActivity.class, app.getString(R.string.stoppage));
        assertShows(TripSummaryReportActivity.class, app.getString(R.string.trip_summary));
        // This screen's title is matched as a literal, while the others are matched through their
        // string resources.
        assertShows(OverdueReportActivity.class, "Overdue report");
        assertShows(OtpVerificationActivity.class, app.getString(R.string.verify));
        assertShows(ServiceActivity.class, app.getString(R.string.services));
        assertShows(SetDestinationActivity.class, app.getString(R.string.set_destination));
    }

    @Test
    public void mobileLoginPreselectsTheLocalesCountry() {
        Spinner countries = open(MobileLoginActivity.class, new Intent(app, MobileLoginActivity.class)).findViewById(R.id.credentailsDeviceSpinner);
        assertEquals("India", countries.getSelectedItem()); // the locale's country is not listed: the first stays

        // The new qualifiers change the locale for activities opened after this call, so the
        // second open sees Canada as the locale's country.
        RuntimeEnvironment.setQualifiers("en-rCA");
        countries = open(MobileLoginActivity.class, new Intent(app, MobileLoginActivity.class)).findViewById(R.id.credentailsDeviceSpinner);
        assertEquals("Canada", countries.getSelectedItem());

        // the chosen country's dialing code is shown
        Spinner codes = countries;
        // Position 5 is expected to hold Zimbabwe. The wait lets the spinner settle on the new
        // item and rebuild its selected view before the dialing code is read from it.
        codes.setSelection(5);
        waitFor(() -> "Zimbabwe".equals(codes.getSelectedItem()) && codes.getSelectedView() != null);
        assertEquals("+263", ((TextView) codes.getSelectedView().findViewById(R.id.tv_tinted_spinner)).getText().toString());
    }

    @Test
    public void dateDialogPicksADayOfTheLast180AndATime() {
        // A one-element array lets the listener lambda store the timestamp it receives.
        long[] picked = {0};
        // The listener is set statically before the dialog opens, so the dialog's done button has
        // somewhere to report.
        DateDialogActivity.setDateListener(timestamp -> picked[0] = timestamp);
        DateDialogActivity dialog = open(DateDialogActivity.class, new Intent(app, DateDialogActivity.class).putExtra("title", "From"));
        NumberPicker days = dialog.findViewById(R.id.day_picker);
        NumberPicker hours = dialog.findViewById(R.id.hour_picker);
        assertEquals(View.VISIBLE, days.getVisibility());
        // The day picker's values run from 0 to 179, one per day, and it opens on the last one.
        // The expected display string joins Calendar fields directly, so month and day have no
        // zero padding, and the month adds 1 because Calendar.MONTH starts at 0.
        assertEquals(179, days.getValue());
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE), days.getDisplayedValues()[179]);
        assertEquals(23, hours.getMaxValue());
        assertEquals("From", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        dialog.findViewById(R.id.tv_done).performClick();
        assertTrue(dialog.isFinishing());
        // Done must report the shown day, hour and minute with seconds at 00, parsed by
        // AppHelper.parseTimestamp from the same unpadded "day hour:minute:00" text.
        assertEquals(AppHelper.parseTimestamp(days.getDisplayedValues()[179] + " " + hours.getValue() + ":"
                + ((NumberPicker) dialog.findViewById(R.id.minute_picker)).getValue() + ":00"), picked[0]);

        // With isHM set, only the time pickers are used and the day picker is GONE. The cancel
        // button also finishes the dialog.
        DateDialogActivity time = open(DateDialogActivity.class, new Intent(app, DateDialogActivity.class).putExtra("isHM", true));
        assertEquals(View.GONE, time.findViewById(R.id.day_picker).getVisibility());
        time.findViewById(R.id.tv_undone).performClick();
        assertTrue(time.isFinishing());
    }

    @Test
    public void loadingDotsMadeInCodeStartOverEachTimeTheyAreShown() {
        Activity screen = open(ServiceActivity.class, new Intent(app, ServiceActivity.class));
        // ServiceActivity only serves as a host. Its content is replaced by a bare FrameLayout, so
        // the dots' size comes only from the layout params given below.
        FrameLayout host = new FrameLayout(screen);
        screen.setContentView(host);
        ViewLoadingDotsBounce dots = new ViewLoadingDotsBounce(screen);
        // The first dot is kept across both attachments to check that the same view is resized.
        View dot = ((ViewGroup) dots.getChildAt(0)).getChildAt(0);
        // A width of 300 makes each dot 60 wide after the looper runs; 500 later makes it 100.
        host.addView(dots, new FrameLayout.LayoutParams(300, 120));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, dot.getLayoutParams().width); // a fifth of the width
        host.removeView(dots);
        // shown again, wider: the dots start over, sized for it
        host.addView(dots, new FrameLayout.LayoutParams(500, 120));
        shadowOf(Looper.getMainLooper()).idle();
        // The new width is applied on re-attaching, not kept from the first time the dots were
        // shown.
        assertEquals(100, dot.getLayoutParams().width);
    }

    @Test
    public void eventListShowsTheEventsItIsHandedAndATapMarksOneOnTheMap() throws Exception {
        // Logging in stores the session, so AppHelper.getApiToken has a token for the direct API
        // calls below.
        logIn("demo@fleet.test", "demo123");
        ApiService api = ApiClient.create(ApiService.class);
        String token = "Bearer " + AppHelper.getApiToken(app);
        JsonObject devices = api.getDevices(token, "1", 0).execute().body();
        // A JSON round trip turns the first device into a Vehicle, which goes into the intent as a
        // parcelable extra.
        Vehicle vehicle = AppHelper.fromJson(AppHelper.toJson(devices.get("devices").getAsJsonArray().get(0)), Vehicle.class);
        // Locale.ENGLISH keeps the date digits ASCII whatever the default locale is.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        // Asks for today's whole-day stoppage report, from 00:00:00 to 23:59:59.
        JsonObject stops = api.getReport(token, "stoppage", vehicle.getId(), today, "00:00:00", today, "23:59:59", "0", "1", "0").execute().body();
        // The screen reads its events from this static field, so it must be set before the screen
        // opens.
        EventViewerListActivity.eventData = stops.get("stoppages").getAsJsonArray();

        // CALLS_REAL_METHODS keeps every other static method of the class real, so only the
        // availability check answers SUCCESS. The try block closes the static mock at the end.
        try (MockedStatic<GooglePlayServicesUtil> play = mockStatic(GooglePlayServicesUtil.class, CALLS_REAL_METHODS)) {
            play.when(() -> GooglePlayServicesUtil.isGooglePlayServicesAvailable(any(Context.class))).thenReturn(ConnectionResult.SUCCESS);
            EventViewerListActivity screen = open(EventViewerListActivity.class, new Intent(app, EventViewerListActivity.class)
                    .putExtra("device", vehicle).putExtra("type", "stoppage"));
            GoogleMap map = mapStandIn();
            // onMapReady is called by hand with the mock map because no real map ever becomes
            // ready here.
            screen.onMapReady(map);
            ListView list = screen.findViewById(R.id.list);
            assertEquals(5, list.getAdapter().getCount());
            View row = list.getAdapter().getView(2, null, list);
            assertTrue(((TextView) row.findViewById(R.id.txt_address)).getText().toString().contains("Hosur Road"));
            // Tapping the third row must add exactly one marker, since verify defaults to
            // times(1). The marker must sit at the stop's latitude within 1e-4.
            list.performItemClick(row, 2, 2);
            ArgumentCaptor<MarkerOptions> marker = ArgumentCaptor.forClass(MarkerOptions.class);
            verify(map).addMarker(marker.capture());
            assertEquals(12.9, marker.getValue().getPosition().latitude, 1e-4);
        }
    }
}
