/*
 * Exercises the tracking screen's tabs for services, analytics, route history and vehicle editing
 * under Robolectric against the test server the base class provides. open() logs in, picks one
 * device by id and starts TrackingActivity with it; tab() taps a bottom navigation item and
 * returns the fragment then in frameLayout. The history tests go through openHistory() and
 * pages(), which lay out the pager so its page fragments exist, collect the route and event pages
 * and hand the route page a map. Many expected values are read back from the same server through
 * ApiService, so those checks follow whatever data the server holds.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import com.google.gson.JsonObject;
import com.ktrackingandroid.R;
import com.veltarel.activities.ServiceSaveAndUpdateActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.model.Analytics;
import com.veltarel.model.Report;
import com.veltarel.model.Service;
import com.veltarel.model.Vehicle;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import adapters.ReportChartAdapter;
import app.dashboard.DeviceEditFragment;
import app.dashboard.EventSummaryFragment;
import app.dashboard.HistoryTabFragment;
import app.dashboard.RouteHistoryFragment;
import app.dashboard.ServiceListFragment;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

public class VehicleJobsTest extends JobTestBase {

    /**
     * tracking is set by open(); history, route, events and map are reset by each pages() call, so
     * after a recreate they point at the new fragments and map.
     */
    private ActivityController<TrackingActivity> tracking;
    private GoogleMap map;
    private HistoryTabFragment history;
    private RouteHistoryFragment route;
    private EventSummaryFragment events;

    /** Logs in and opens the tracking screen for one device as the vehicle list does. */
    private TrackingActivity open(int deviceId) throws Exception {
        logIn("demo@fleet.test", "demo123");
        ApiService api = ApiClient.create(ApiService.class);
        JsonObject reply = api.getDevices("Bearer " + AppHelper.getApiToken(app), AppHelper.getDeviceUuid(app), 0).execute().body();
        Vehicle device = null;
        for (Vehicle v : AppHelper.fromJson(AppHelper.toJson(reply.get("devices")), Vehicle[].class)) {
            // Keeps the last device whose id matches; if none matches, null goes into the intent.
            device = v.getId() == deviceId ? v : device;
        }
        tracking = Robolectric.buildActivity(TrackingActivity.class, new Intent(app, TrackingActivity.class).putExtra("device", device)).setup();
        return tracking.get();
    }

    /** Taps a bottom navigation item and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T tab(TrackingActivity activity, int item) {
        activity.findViewById(item).performClick();
        // Runs the fragment replacement before the lookup; without it findFragmentById could still
        // return the previous tab's fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static String rowText(ListView list, int position, int id) {
        // ListView makes row views only when laid out. Children are counted from the first visible
        // row, hence the subtraction: with row 3 first on screen, position 5 is child 2.
        layOut(list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void layOut(View v) {
        // An exact 480x800 measure and layout gives views without a real window a size, so lists
        // and pagers create their children.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static String today(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        // The date shifted from now by amount units of field, as yyyy-MM-dd; today(Calendar.DATE,
        // -1) is yesterday and today(Calendar.MONTH, 6) is six months on.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private ServiceSaveAndUpdateActivity startEditor(TrackingActivity activity) {
        // The editor is built from the intent the activity started last, so this must come right
        // after the tap that opens it.
        ServiceSaveAndUpdateActivity editor = Robolectric.buildActivity(ServiceSaveAndUpdateActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> true);
        return editor;
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the history tab; the route page's map becomes ready before the day's history arrives. */
    private void openHistory() throws Exception {
        history = tab(open(1), R.id.navigation_history);
        pages();
    }

    /** The history tab's pages as the pager shows them, the route page's map ready. */
    private void pages() {
        // Laying out the pager is what creates its page fragments; before this the loop below
        // finds neither page.
        layOut(history.getView().findViewById(R.id.viewpager));
        for (Fragment f : history.getChildFragmentManager().getFragments()) {
            route = f instanceof RouteHistoryFragment ? (RouteHistoryFragment) f : route;
            events = f instanceof EventSummaryFragment ? (EventSummaryFragment) f : events;
        }
        map = mapStandIn();
        when(map.getCameraPosition()).thenReturn(new CameraPosition(new LatLng(12.9, 77.6), 15, 0, 0));
        // The map is handed over after the pages exist, so it is ready before the day's history
        // reply is drawn.
        route.onMapReady(map);
    }

    private JsonObject history(String from, String to) throws Exception {
        ApiService api = ApiClient.create(ApiService.class);
        // Device 1's history over whole days, from the start of from to the end of to, asked the
        // same way the page asks, so its reply is what the page shows.
        return api.getHistory("Bearer " + AppHelper.getApiToken(app), 1, from + " 00:00:00", to + " 23:59:59", "0",
                AppHelper.getDeviceUuid(app)).execute().body();
    }

    private static LatLng at(JsonElement point) {
        return new LatLng(point.getAsJsonObject().get("latitude").getAsDouble(), point.getAsJsonObject().get("longitude").getAsDouble());
    }

    @Test
    public void servicesListShowsTheDueOneAndASwipeMarksItDone() throws Exception {
        TrackingActivity activity = open(1);
        ServiceListFragment services = tab(activity, R.id.navigation_services);
        // adapter is set once the services reply is bound.
        waitFor(() -> services.adapter != null);
        ListView list = services.serviceList;
        assertEquals(2, list.getCount());
        assertEquals("Engine oil", rowText(list, 0, R.id.txt_service_name));
        assertEquals("Due", rowText(list, 0, R.id.txt_left));

        // swipe the due row to the right (the list's set direction) and tap its menu item
        View row = list.getChildAt(0);
        // Both events use time 0 as down time; moving from x 20 to 400 on the row's height within
        // 100 ms reads as a right swipe.
        long t = 0;
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, row.getTop() + 5, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, row.getTop() + 5, 0));
        // The swipe menu is the row's first child and shows after the swipe; its first child is
        // the done action.
        View menu = ((ViewGroup) row).getChildAt(0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewGroup) menu).getChildAt(0).performClick();

        // Marking done clears is_due, sets the last service to today and the next to six months
        // later.
        waitFor(() -> ((Service) list.getItemAtPosition(0)).getIs_due() == 0);
        assertEquals(today(Calendar.DATE, 0), rowText(list, 0, R.id.txt_last_service));
        assertEquals(today(Calendar.MONTH, 6), rowText(list, 0, R.id.txt_next_service));
    }

    @Test
    public void addsAServiceByTimeOrOdometerWithItsNextDuePreview() throws Exception {
        TrackingActivity activity = open(1);
        ServiceListFragment services = tab(activity, R.id.navigation_services);
        waitFor(() -> services.adapter != null);
        activity.findViewById(R.id.floating_button).performClick();
        ServiceSaveAndUpdateActivity add = startEditor(activity);
        TextView next = add.findViewById(R.id.txt_next_service);

        // by time: today's last service plus 6 months
        type(add, R.id.txt_interval, "6");
        ((Spinner) add.findViewById(R.id.interval_unit_spinner)).setSelection(1);
        waitFor(() -> next.getText().toString().equals(today(Calendar.MONTH, 6)));

        // by odometer: the last reading plus the interval; an empty interval is refused first
        ((Spinner) add.findViewById(R.id.interval_type_spinner)).setSelection(1);
        waitFor(() -> add.findViewById(R.id.unitLayout).getVisibility() == View.GONE);
        type(add, R.id.txt_service_name, "Brake pads");
        type(add, R.id.txt_last_service, "40000");
        type(add, R.id.txt_interval, "");
        add.findViewById(R.id.btnsave).performClick();
        // Saving with an empty interval is refused with a toast and the editor stays open.
        assertEquals(add.getString(R.string.please_enter_interval), ShadowToast.getTextOfLatestToast());
        type(add, R.id.txt_interval, "5000");
        // The preview updates as the interval is typed: 40000 + 5000 = 45000.
        assertEquals("45000", next.getText().toString());
        add.findViewById(R.id.btnsave).performClick();
        // A good save finishes the editor.
        waitFor(add::isFinishing);

        // back on the list: the new one is overdue (45210 km), so it comes before the tyres
        tracking.pause().resume();
        // Resuming the tracking screen reloads the list, which now holds three services.
        waitFor(() -> services.adapter.getCount() == 3);
        assertEquals("Brake pads", rowText(services.serviceList, 1, R.id.txt_service_name));
        // 45210 is past 45000, so the new service is due and sorts between engine oil and the
        // tyres.
        assertEquals("Due", rowText(services.serviceList, 1, R.id.txt_left));
        assertEquals("Tyre rotation", rowText(services.serviceList, 2, R.id.txt_service_name));
    }

    @Test
    public void editsAService() throws Exception {
        TrackingActivity activity = open(1);
        ServiceListFragment services = tab(activity, R.id.navigation_services);
        waitFor(() -> services.adapter != null);
        ListView list = services.serviceList;
        layOut(list);
        // Tapping the laid-out first row opens the editor with that service.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ServiceSaveAndUpdateActivity edit = startEditor(activity);
        assertEquals("Engine oil", ((TextView) edit.findViewById(R.id.txt_service_name)).getText().toString());
        // The stored interval unit comes back selected in the spinner.
        assertEquals("Month(s)", ((Spinner) edit.findViewById(R.id.interval_unit_spinner)).getSelectedItem().toString());

        type(edit, R.id.txt_interval, "12");
        edit.findViewById(R.id.btnsave).performClick();
        waitFor(() -> "Service updated successfully".equals(ShadowToast.getTextOfLatestToast()));

        tracking.pause().resume();
        waitFor(() -> ((Service) list.getItemAtPosition(0)).getInterval() == 12);
        // After the reload the interval reads 12, and a time-based service that is not yet due
        // shows its remaining days.
        assertTrue(rowText(list, 0, R.id.txt_left).endsWith(" days"));
    }

    @Test
    public void editsAStoredServiceWithoutIntervalTypeOrUnit() {
        // A stored service without interval_type or interval_unit must still open in the editor.
        Service stored = AppHelper.fromJson("{\"id\":1,\"device_id\":1,\"name\":\"Engine oil\",\"interval\":6,\"trigger_margin\":10,\"is_active\":1}", Service.class);
        Intent intent = new Intent(app, ServiceSaveAndUpdateActivity.class).putExtra("update", true).putExtra("service", stored)
                .putExtra("device", AppHelper.fromJson("{\"id\":1,\"name\":\"KA01 AB 1234\"}", Vehicle.class));
        ServiceSaveAndUpdateActivity edit = Robolectric.buildActivity(ServiceSaveAndUpdateActivity.class, intent).setup().get();
        assertEquals("Engine oil", text(edit.getWindow().getDecorView(), R.id.txt_service_name));
        // trigger_margin 10 fills the reminder field.
        assertEquals("10", text(edit.getWindow().getDecorView(), R.id.txt_remind));
    }

    @Test
    public void analyticsChartsTheDaysFromTheServer() throws Exception {
        TrackingActivity activity = open(1);
        tab(activity, R.id.navigation_analytics);
        RecyclerView charts = activity.findViewById(R.id.recyclerView);
        // Position 1 holds the distance travelled card; the wait makes sure its holder is bound.
        waitFor(() -> charts.findViewHolderForAdapterPosition(1) != null);
        ApiService api = ApiClient.create(ApiService.class);
        // The same analytics the card draws; index 6 is today, as the label check below shows.
        JsonArray days = api.getDeviceAnalytics("Bearer " + AppHelper.getApiToken(app), 1, today(Calendar.DATE, 0))
                .execute().body().getAsJsonArray("analytics");
        String label = new SimpleDateFormat("MMM-dd").format(new Date());

        View distance = charts.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(AppHelper.capitalize(activity.getString(R.string.distance_travelled)), text(distance, R.id.txt_title));
        LineChart line = distance.findViewById(R.id.line_chart);
        DataSet<?> set = (DataSet<?>) line.getData().getDataSets().get(0);
        assertEquals(7, set.getEntryCount());
        assertEquals(days.get(6).getAsJsonObject().get("distance_travelled").getAsFloat(), set.getEntryForIndex(6).getY(), 0.001);
        // A non-zero value keeps the comparison from passing on an empty day.
        assertTrue(set.getEntryForIndex(6).getY() > 0);
        // The x axis labels each index by its day; index 6 formats as today's MMM-dd.
        assertEquals(label, line.getXAxis().getValueFormatter().getFormattedValue(6, null));

        // Scrolling to position 4 binds the idle time card, which draws bars.
        charts.scrollToPosition(4);
        waitFor(() -> charts.findViewHolderForAdapterPosition(4) != null);
        BarChart idle = charts.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.bar_chart);
        DataSet<?> bars = (DataSet<?>) idle.getData().getDataSets().get(0);
        assertEquals(days.get(6).getAsJsonObject().get("idle_time").getAsFloat(), bars.getEntryForIndex(6).getY(), 0.001);
        assertEquals(label, idle.getXAxis().getValueFormatter().getFormattedValue(6, null));
    }

    @Test
    public void analyticsCardsShowOnlyTheirOwnChartAndADayWithoutADate() throws Exception {
        TrackingActivity activity = open(1);
        tab(activity, R.id.navigation_analytics);
        RecyclerView charts = activity.findViewById(R.id.recyclerView);
        waitFor(() -> charts.getAdapter() != null);
        // a card that showed distance travelled, scrolled back in for idle time, shows the bars alone
        ReportChartAdapter cards = (ReportChartAdapter) charts.getAdapter();
        ReportChartAdapter.ReportViewHolder card = cards.createViewHolder(charts, 0);
        // Binding one holder to position 1 and then 4 stands for recycling: the line chart from
        // the first binding must hide.
        cards.bindViewHolder(card, 1);
        cards.bindViewHolder(card, 4);
        assertEquals(View.GONE, card.itemView.findViewById(R.id.line_chart).getVisibility());
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.bar_chart).getVisibility());

        // a day without a date has no label; the next day keeps its own
        Analytics undated = new Analytics(), dated = new Analytics();
        undated.setDistance_travelled("3");
        dated.setDate("2026-12-12");
        dated.setDistance_travelled("5");
        ReportChartAdapter days = new ReportChartAdapter(activity,
                List.of(new Report(1, activity.getString(R.string.distance_travelled))), List.of(undated, dated));
        card = days.createViewHolder(charts, 0);
        days.bindViewHolder(card, 0);
        LineChart line = card.itemView.findViewById(R.id.line_chart);
        // The undated day still yields an entry, giving 2, and index 1 carries the dated day's own
        // label in MMM-dd.
        assertEquals(2, ((DataSet<?>) line.getData().getDataSets().get(0)).getEntryCount());
        assertEquals("Dec-12", line.getXAxis().getValueFormatter().getFormattedValue(1, null));
    }

    @Test
    public void historyDrawsTodaysRouteWithStopsSummaryAndEvents() throws Exception {
        openHistory();
        View page = route.getView();
        // A filled distance marks that the day's history has been drawn.
        waitFor(() -> text(page, R.id.txt_distance).length() > 0);
        // Today's history asked the same way the page asks for it.
        JsonObject day = history(today(Calendar.DATE, 0), today(Calendar.DATE, 0));
        // Numbers show in their JSON form plus the unit, while durations are shown as the server's
        // strings.
        assertEquals(day.get("route_length") + " km", text(page, R.id.txt_distance));
        assertEquals(day.get("avg_speed") + " km/h", text(page, R.id.txt_average_speed));
        assertEquals(day.get("top_speed") + " km/h", text(page, R.id.txt_top_speed));
        assertEquals(day.get("drives_duration").getAsString(), text(page, R.id.txt_drives_duration));
        assertEquals(day.get("stops_duration").getAsString(), text(page, R.id.txt_stops_duration));

        // the moving points and the stops make the line; start, end, vehicle and a marker per stop
        List<JsonElement> moving = new ArrayList<>();
        int eventCount = 0, stops = 0;
        for (JsonElement p : day.getAsJsonArray("route")) {
            JsonElement event = p.getAsJsonObject().get("event");
            // A point counts as a stop when its event object's event field is stop.
            boolean stop = event != null && !event.isJsonNull() && event.getAsJsonObject().get("event").getAsString().equals("stop");
            // Every point with a non-null event counts once, whatever its kind.
            eventCount += event != null && !event.isJsonNull() ? 1 : 0;
            // A point joins the line when it moves at non-zero speed or is a stop; resting points
            // without a stop are dropped.
            if (p.getAsJsonObject().get("speed").getAsInt() != 0 || stop) {
                stops += stop ? 1 : 0;
                moving.add(p);
            }
        }
        ArgumentCaptor<MarkerOptions> markers = ArgumentCaptor.forClass(MarkerOptions.class);
        verify(map, atLeastOnce()).addMarker(markers.capture());
        List<MarkerOptions> drawn = markers.getAllValues();
        // Marker 0 sits at the first kept point and marker 1 at the last, titled Route End.
        assertEquals(at(moving.get(0)), drawn.get(0).getPosition());
        assertEquals(at(moving.get(moving.size() - 1)), drawn.get(1).getPosition());
        assertEquals("Route End", drawn.get(1).getTitle());
        assertTrue(stops > 0);
        // Each stop has one marker whose title starts with Time : .
        assertEquals(stops, drawn.stream().filter(m -> m.getTitle().startsWith("Time : ")).count());
        ArgumentCaptor<PolylineOptions> line = ArgumentCaptor.forClass(PolylineOptions.class);
        verify(map).addPolyline(line.capture());
        // The line has one point per kept point.
        assertEquals(moving.size(), line.getValue().getPoints().size());

        // the summary page lists every event of the route
        RecyclerView list = events.getView().findViewById(R.id.event_recycler);
        // Every point with an event gets one row on the summary page.
        assertEquals(eventCount, list.getAdapter().getItemCount());
        layOut(list);
        // Rows follow the route's order: a stop first, then moving.
        assertEquals(tracking.get().getString(R.string.stopped), text(list.getChildAt(0), R.id.txt_event));
        assertEquals(tracking.get().getString(R.string.moving), text(list.getChildAt(1), R.id.txt_event));
    }

    @Test
    public void historyForAPickedRangeAndPlaybackAtItsSpeeds() throws Exception {
        openHistory();
        View page = route.getView();
        waitFor(() -> text(page, R.id.txt_distance).length() > 0);

        // pick yesterday to today
        history.getView().findViewById(R.id.linearDateSelect).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.startDateTextView).performClick();
        // Tapping the start date opens the date picker as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("fa")); // a language with its own digits: the dates sent stay ASCII
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles while the fa locale is still set, so the picker's handling runs under it; the old
        // default comes back right after.
        shadowOf(Looper.getMainLooper()).idle();
        Locale.setDefault(locale);
        // The chosen start date shows as yesterday in ASCII yyyy-MM-dd.
        assertEquals(today(Calendar.DATE, -1), ((TextView) range.findViewById(R.id.startDateTextView)).getText().toString());
        // Clears the map's recorded calls, so only markers drawn for the new range are counted.
        clearInvocations(map);
        range.findViewById(R.id.startSearch).performClick();
        JsonObject days = history(today(Calendar.DATE, -1), today(Calendar.DATE, 0));
        waitFor(() -> text(page, R.id.txt_distance).equals(days.get("route_length") + " km"));
        // every stop of the range gets its marker, the one at its first point too
        ArgumentCaptor<MarkerOptions> markers = ArgumentCaptor.forClass(MarkerOptions.class);
        verify(map, atLeastOnce()).addMarker(markers.capture());
        // Counts points whose event JSON text holds "stop" against markers titled Time : ,
        // including a stop at the range's first point.
        assertEquals(days.getAsJsonArray("route").asList().stream().filter(p -> String.valueOf(p.getAsJsonObject().get("event")).contains("\"stop\"")).count(),
                markers.getAllValues().stream().filter(m -> m.getTitle().startsWith("Time : ")).count());
        SimpleDateFormat label = new SimpleDateFormat("MMM dd");
        // The toolbar shows the range as MMM dd - MMM dd.
        assertEquals(label.format(yesterday.getTime()) + " - " + label.format(new Date()), text(history.getView(), R.id.txt_toolbar_date));

        // play, then 6x: the first step takes 1 s, the next ones 0.2 s (a frame is 16 ms)
        SeekBar seek = page.findViewById(R.id.seekBarRouteMapperSpeed);
        page.findViewById(R.id.img_play).performClick();
        // Play takes one step at once.
        assertEquals(1, seek.getProgress());
        for (int i = 0; i < 3; i++) {
            // Three taps on the speed control reach 6x.
            page.findViewById(R.id.linearSpeed).performClick();
        }
        assertEquals("6x", text(page, R.id.txt_history_speed));
        // The first step waits 1 s, rounded up to whole 16 ms frames: 63 x 16 = 1008. Each later
        // step waits 0.2 s, which is 13 x 16 = 208. 100 ms of slack; 1 + 1 + 5 = 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1008 + 5 * 208 + 100));
        assertEquals(7, seek.getProgress());
        // pause holds the position
        page.findViewById(R.id.img_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(7, seek.getProgress());
        // resumed, paused and resumed within one step: still one step at a time
        for (int i = 0; i < 3; i++) {
            // Three taps mean resume, pause, resume. Only the first resume steps, to 8, so no
            // second stepping loop is left running.
            page.findViewById(R.id.img_play).performClick();
        }
        assertEquals(8, seek.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * 208 + 100));
        // Three more 208 ms steps go from 8 to 11, one at a time.
        assertEquals(11, seek.getProgress());
        page.findViewById(R.id.img_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // playback that reaches the last point ends stopped, as a pause leaves it
        seek.setProgress(seek.getMax() - 2);
        page.findViewById(R.id.img_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The Resume tag marks the stopped state a pause leaves.
        assertEquals("Resume", page.findViewById(R.id.img_play).getTag());
    }

    @Test
    public void historyShowsOnTheRecreatedScreen() throws Exception {
        openHistory();
        waitFor(() -> text(route.getView(), R.id.txt_distance).length() > 0);
        // Recreate destroys and rebuilds the activity, so the fragment must be found again.
        tracking.recreate();
        history = (HistoryTabFragment) tracking.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // The new pages need their own map; the checks below watch this new one.
        pages();
        waitFor(() -> text(route.getView(), R.id.txt_distance).length() > 0);
        // The history is drawn on the new map once the reply lands.
        verify(map).addPolyline(any());
        assertTrue(((RecyclerView) events.getView().findViewById(R.id.event_recycler)).getAdapter().getItemCount() > 0);

        // the tab's view made again: the route goes on the new view's map
        tracking.get().getSupportFragmentManager().beginTransaction().detach(history).commitNow();
        // Detaching and attaching the tab rebuilds its view and pages, which pages() picks up with
        // a fresh map.
        tracking.get().getSupportFragmentManager().beginTransaction().attach(history).commitNow();
        pages();
        // Reads the map's recorded calls rather than verify, so the condition only turns false
        // while waiting instead of failing the test.
        waitFor(() -> mockingDetails(map).getInvocations().stream().anyMatch(i -> i.getMethod().getName().equals("addPolyline")));
    }

    @Test
    public void editsTheVehiclesNameOdometerAndIcon() throws Exception {
        DeviceEditFragment edit = tab(open(1), R.id.navigation_more);
        View v = edit.getView();
        LinearLayout icons = v.findViewById(R.id.linerLayout);
        // Four icon views are added once the icons load.
        waitFor(() -> icons.getChildCount() == 4);
        EditText name = v.findViewById(R.id.txt_name), odometer = v.findViewById(R.id.txt_odometer);
        assertEquals("KA01 AB 1234", name.getText().toString());
        assertEquals("45210", odometer.getText().toString());
        // The device's current icon, at index 0, shows the selected drawable.
        assertEquals(R.drawable.car_1_selected, shadowOf(((ImageView) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());

        name.setText(" ");
        v.findViewById(R.id.btn_update).performClick();
        // A blank name is refused with a Required error, and nothing is sent.
        assertEquals("Required", name.getError().toString());

        name.setText("KA01 Van");
        odometer.setText("45300");
        icons.getChildAt(2).performClick();
        assertEquals(R.drawable.car_1_selected, shadowOf(((ImageView) icons.getChildAt(2)).getDrawable()).getCreatedFromResId());
        // Tapping icon 2 selects it and sets icon 0 back to its unselected green drawable.
        assertEquals(R.drawable.car_1_green, shadowOf(((ImageView) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());
        v.findViewById(R.id.btn_update).performClick();
        waitFor(() -> "Device updated successfully".equals(ShadowToast.getTextOfLatestToast()));

        ApiService api = ApiClient.create(ApiService.class);
        // Reads back the first device in the list, the one these checks expect to see edited.
        JsonObject device = api.getDevices("Bearer " + AppHelper.getApiToken(app), AppHelper.getDeviceUuid(app), 0).execute().body()
                .getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals("KA01 Van", device.get("name").getAsString());
        assertEquals("45300", device.get("odometer").getAsString());
        // The third icon, at child index 2, is saved as device_icon_id 3.
        assertEquals(3, device.get("device_icon_id").getAsInt());
    }
}
