/*
 * Shows a vehicle's route history and event summary for a chosen date range, in two tabs of a
 * ViewPager. onCreateView reads the vehicle from the activity's intent, builds the pager through
 * setupPager and loads today's history. Tapping the date bar opens a dialog whose pickers write
 * into the startDate, startTime, endDate and endTime fields, and its search button calls
 * applyRange, which reloads. loadHistory sends the combined date-time range to the server; when
 * the reply has a "route" field, updateFragments hands the whole JSON object to each page in the
 * static fragments list that the nested adapter fills.
 */
package app.dashboard;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.veltarel.model.Vehicle;
import com.google.android.material.tabs.TabLayout;
import com.ktrackingandroid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

import com.google.gson.JsonObject;

import retrofit2.Response;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class HistoryTabFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    /**
     * Static, so one list is shared by every instance of this fragment and outlives any one of
     * them; the nested adapter adds, replaces and clears its entries, and updateFragments walks it
     * to deliver history.
     */
    private static List<Fragment> fragments = new ArrayList<>();
    /**
     * Today's date as yyyy-MM-dd, taken from the midnight calendar in onCreateView and used for
     * the first load and the first label; startDate and endDate stay empty until a picker or
     * applyRange sets them.
     */
    String startDateToday;
    String endDateToday;
    Vehicle vehicle;
    TabLayout tabLayout;
    ViewPager viewPager;
    HistoryTabFragment.HistoryPagerAdapter pagerAdapter;
    Context context;
    TextView dateRangeLabel;
    LinearLayout dateSelectLayout;
    LinearLayout titleLayout;
    private SimpleDateFormat labelDateFormat;
    private SimpleDateFormat isoDateFormat;
    /**
     * Moved to midnight of the current day in onCreateView; it supplies today's date there and the
     * dialog's default dates while startDate or endDate still holds its initial empty value.
     */
    Calendar calendar = Calendar.getInstance();


    //Date
    String startDate = "";
    /**
     * Default times span the whole day, 00:00:00 to 23:59:59; loadHistory appends these fields to
     * the dates, and a time picked in the dialog replaces them with seconds fixed at 00.
     */
    String startTime = "00:00:00";
    String endDate = "";
    String endTime = "23:59:59";


    /**
     * DatePicker months are zero-based, so one is added before padding: monthOfYear 0 and
     * dayOfMonth 7 give the "-01-07" part of the yyyy-MM-dd text. The field changes at once, but
     * applyRange later reads the text view back, so the text view is what the search uses.
     */
    private void onStartDateSet(TextView startDateTextView, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String formattedMonth = twoDigits(monthOfYear + 1);
        String formattedDay = twoDigits(dayOfMonth);
        startDate = year + "-" + formattedMonth + "-" + formattedDay;
        startDateTextView.setText(startDate);
    }

    /**
     * The picker opens on the date of the passed calendar, which showTimeSelectionDialog creates
     * at the current moment, not on the date shown in the text view; using that moment as the
     * maximum blocks any day after today.
     */
    private void showStartDatePicker(final TextView startDateTextView, Calendar calendar, View view) {
        DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), (view1, year, monthOfYear, dayOfMonth) ->
                onStartDateSet(startDateTextView, view1, year, monthOfYear, dayOfMonth)
                , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        dateDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dateDialog.show();
    }

    /**
     * Same zero-based month handling as onStartDateSet, writing endDate and the end text view.
     */
    private void onEndDateSet(TextView endDateTextView, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String formattedMonth = twoDigits(monthOfYear + 1);
        String formattedDay = twoDigits(dayOfMonth);
        endDate = year + "-" + formattedMonth + "-" + formattedDay;
        endDateTextView.setText(endDate);
    }

    /**
     * Opens on today with the current moment as its maximum, the same limits as the start picker.
     */
    private void showEndDatePicker(TextView endDateTextView, Calendar calendar, View view) {
        DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), (view1, year, monthOfYear, dayOfMonth) ->
                onEndDateSet(endDateTextView, view1, year, monthOfYear, dayOfMonth)
                , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        dateDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dateDialog.show();
    }


    /**
     * Builds HH:mm:ss in 24-hour form with seconds always 00; hour 9 and minute 5 give "09:05:00".
     */
    private void onStartTimeSet(TextView startTimeTextView, TimePicker view, int hourOfDay, int minute) {
        String formattedHour = twoDigits(hourOfDay);
        String formattedMinute = twoDigits(minute);

        startTime = formattedHour + ":" + formattedMinute + ":00";
        startTimeTextView.setText(startTime);
    }

    /**
     * hour and minute are the current time captured when the range dialog was built, so the clock
     * opens there rather than at the time in the text view; the last argument true selects 24-hour
     * mode.
     */
    private void showStartTimePicker(TextView startTimeTextView, int hour, int minute, View view) {
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute1) ->
                onStartTimeSet(startTimeTextView, view1, hourOfDay, minute1)
                , hour, minute, true);

        dialog.show();
    }

    /**
     * Mirrors onStartTimeSet for the end time, so an end picked as 18:30 is sent as "18:30:00",
     * not with the 59 seconds of the default.
     */
    private void onEndTimeSet(TextView endTimeTextView, TimePicker view, int hourOfDay, int minute) {
        String formattedHour = twoDigits(hourOfDay);
        String formattedMinute = twoDigits(minute);

        endTime = formattedHour + ":" + formattedMinute + ":00";
        endTimeTextView.setText(endTime);
    }

    /**
     * Opens at the same captured current time as the start clock, in 24-hour mode.
     */
    private void showEndTimePicker(TextView endTimeTextView, int hour, int minute, View view) {
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), (view1, hourOfDay, minute1) ->
                onEndTimeSet(endTimeTextView, view1, hourOfDay, minute1)
                , hour, minute, true);

        dialog.show();
    }

    /**
     * The four text views are the source: their text is copied into the fields before loadHistory,
     * which reads startTime and endTime from the fields, so loading before these assignments would
     * send the old times. The toolbar label is rebuilt from the two dates only, and the dialog is
     * dismissed last.
     */
    private void applyRange(TextView startDateTextView, TextView endDateTextView, TextView startTimeTextView, TextView endTimeTextView, Dialog dialog, View view) {
        startDate = startDateTextView.getText().toString();
        endDate = endDateTextView.getText().toString();

        startTime = startTimeTextView.getText().toString();
        endTime = endTimeTextView.getText().toString();

        loadHistory(startDate, endDate);

        // AppHelper.formatDateTime gets the yyyy-MM-dd input pattern and the "MMM dd" output
        // pattern for each end of the label.
        String startLabel = AppHelper.formatDateTime(startDate, "yyyy-MM-dd", "MMM dd");
        String endLabel = AppHelper.formatDateTime(endDate, "yyyy-MM-dd", "MMM dd");

        dateRangeLabel.setText(startLabel + " - " + endLabel);

        dialog.dismiss();
    }

    /**
     * Builds a fresh dialog on every call from dialog_time_selection, pre-filled with the last
     * chosen values or, for a date still at its initial empty value, today's date from the
     * midnight field calendar. Each text view opens its own picker, and the search button hands
     * all four views to applyRange.
     */
    private void showTimeSelectionDialog(View view) {
        // A local calendar at the current moment, separate from the midnight field calendar; it
        // sets the pickers' starting date and maximum and the clocks' starting hour and minute.
        final Calendar calendar = Calendar.getInstance();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        final Dialog dialog = new Dialog(getActivity(), androidx.appcompat.R.style.Theme_AppCompat_Dialog);
        dialog.setContentView(R.layout.dialog_time_selection);

        final TextView startDateTextView = (TextView) dialog.findViewById(R.id.startDateTextView);
        final TextView endDateTextView = (TextView) dialog.findViewById(R.id.endDateTextView);

        final TextView startTimeTextView = (TextView) dialog.findViewById(R.id.startTimeTextView);
        final TextView endTimeTextView = (TextView) dialog.findViewById(R.id.endTimeTextView);

        final Button startSearch = (Button) dialog.findViewById(R.id.startSearch);

        if (startDate != "") {
            startDateTextView.setText(startDate);
        } else {

            startDateTextView.setText(isoDateFormat.format(this.calendar.getTime()));
        }

        if (endDate != "") {
            endDateTextView.setText(endDate);
        } else {

            endDateTextView.setText(isoDateFormat.format(this.calendar.getTime()));
        }

        startTimeTextView.setText(startTime);
        endTimeTextView.setText(endTime);

        startDateTextView.setOnClickListener((view1) -> {
            showStartDatePicker(startDateTextView, calendar, view1);
        });

        endDateTextView.setOnClickListener((view1) -> {
            showEndDatePicker(endDateTextView, calendar, view1);
        });

        startTimeTextView.setOnClickListener((view1) -> {
            showStartTimePicker(startTimeTextView, hour, minute, view1);
        });

        endTimeTextView.setOnClickListener((view1) -> {
            showEndTimePicker(endTimeTextView, hour, minute, view1);
        });

        startSearch.setOnClickListener((view1) -> {
            applyRange(startDateTextView, endDateTextView, startTimeTextView, endTimeTextView, dialog, view1);
        });

        dialog.show();
        // The window size is set after show, stretching the dialog to the full screen width while
        // its height wraps the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }



    /**
     * Joins each date with its time field by one space, so "yyyy-MM-dd" and "00:00:00" become
     * "yyyy-MM-dd 00:00:00"; the dates come from the arguments but the times always come from the
     * fields. A progress indicator is shown first and hidden in each of the three callbacks. Needs
     * context from onAttach and vehicle from onCreateView.
     */
    public void loadHistory(String startDate, String endDate) {

        String startDateTime = startDate + " " + startTime;
        String endDateTime = endDate + " " + endTime;

        AppHelper.showProgress(context, context.getString(R.string.please_wait) + "...");

        ApiService apiService = ApiClient.create(ApiService.class);
        String authorization = "Bearer " + AppHelper.getApiToken(context);

        // The vehicle id, the two date-times, the literal "0" and the device identifier are passed
        // as given.
        apiService.getHistory(authorization, vehicle.getId(), startDateTime, endDateTime, "0", AppHelper.getDeviceUuid(context))
                .enqueue(new ApiCallback<JsonObject>(context, true,false) {

                    @Override
                    protected void onError(Throwable t) {
                        AppHelper.hideProgress();
                        String userMessage = t.getMessage();
                    }

                    @Override
                    protected void onErrorResponse(Response<JsonObject> rawResponse) {

                        AppHelper.hideProgress();
                        JsonObject response = rawResponse.body();

                        // An error body with a "message" field shows that text; anything else, a
                        // null body included, shows a fixed fallback message.
                        if(response != null && !response.isJsonNull() && AppHelper.hasField(response, "message")) {

                            Toast.makeText(context, response.get("message").getAsString(), Toast.LENGTH_SHORT).show();

                        }else{
                            Toast.makeText(context, "History not available", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    protected void onResponse(Response<JsonObject> rawResponse) {
                        AppHelper.hideProgress();
                        JsonObject response = rawResponse.body();

                        // Only a body containing "route" reaches the pages; a successful reply
                        // without it is handled like an error, preferring its "message" text over
                        // the fallback.
                        if(response != null && !response.isJsonNull() && AppHelper.hasField(response, "route")) {
                            updateFragments(response);

                        }else if(response != null && !response.isJsonNull() && AppHelper.hasField(response, "message")) {
                            Toast.makeText(context, response.get("message").getAsString(), Toast.LENGTH_SHORT).show();

                        }else{
                            Toast.makeText(context, "History not available", Toast.LENGTH_SHORT).show();

                        }

                    }
                });
    }

    /**
     * Passes the same JSON object to each page chosen by its type; entries of any other type are
     * skipped, and an empty list does nothing. Because the list is static, it reaches whatever
     * pages the last adapter registered.
     */
    public void updateFragments(JsonObject history) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof RouteHistoryFragment) {
                ((RouteHistoryFragment) fragment).showRoute(history);
            } else if (fragment instanceof EventSummaryFragment) {
                ((EventSummaryFragment) fragment).showEvents(history);
            }
        }
    }

    /**
     * Rebuilds the pager with two pages, route history first and event summary second, so tab
     * order follows the addPage calls. clearPages runs before any page is added, leaving the
     * static list with just these two entries.
     */
    public void setupPager() {
        pagerAdapter = new HistoryTabFragment.HistoryPagerAdapter(getChildFragmentManager());
        pagerAdapter.clearPages();

        // When an earlier adapter is attached, it is told its data changed and the pager's child
        // views are dropped; since getItemPosition answers POSITION_NONE, that notification treats
        // every old page as gone.
        if (viewPager.getAdapter() != null) {

            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.removeAllViews();
        }

        // One bundle is shared by both pages; each receives the vehicle under the "device" key.
        Bundle bundle = new Bundle();

        bundle.putParcelable("device", vehicle);

        Fragment routes = new RouteHistoryFragment();
        routes.setArguments(bundle);
        pagerAdapter.addPage(routes, context.getResources().getString(R.string.history));

        Fragment events = new EventSummaryFragment();
        events.setArguments(bundle);
        pagerAdapter.addPage(events, context.getResources().getString(R.string.summary));

        // Set last so the pager first asks getCount once both pages are in the list, and the
        // TabLayout linked in onCreateView takes the two titles from this adapter.
        viewPager.setAdapter(pagerAdapter);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the Toasts, string lookups, progress indicator and API helpers, which all run
        // through this context.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_tab, container, false);

        // Moves the field calendar to midnight of today; it supplies today's date both below and
        // as the dialog's default.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Must run before setupPager and loadHistory, which both read vehicle; the activity's
        // intent has to carry it under the "device" extra.
        vehicle = getActivity().getIntent().getExtras().getParcelable("device");

        labelDateFormat = new SimpleDateFormat("MMM dd");

        dateSelectLayout = rootView.findViewById(R.id.linearDateSelect);

        dateRangeLabel = (TextView) rootView.findViewById(R.id.txt_toolbar_date);

        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_toolbar_title);
        titleLayout.setGravity(Gravity.START);

        // Locale.ENGLISH keeps the yyyy-MM-dd text in ASCII digits whatever the device locale.
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        dateSelectLayout.setOnClickListener((view) -> {

            showTimeSelectionDialog(view);
        });

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        // Linked before setupPager so the tabs follow the adapter that setupPager installs.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(this);

        setupPager();

        startDateToday = isoDateFormat.format(calendar.getTime());
        endDateToday = isoDateFormat.format(calendar.getTime());

        String startLabel = AppHelper.formatDateTime(startDateToday, "yyyy-MM-dd", "MMM dd");
        String endLabel = AppHelper.formatDateTime(endDateToday, "yyyy-MM-dd", "MMM dd");

        dateRangeLabel.setText(startLabel + " - " + endLabel);

        // The first load covers today from 00:00:00 to 23:59:59, the default times.
        loadHistory(startDateToday, endDateToday);

        return rootView;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Zero-pads to at least two digits with an English locale: 5 becomes "05", 12 stays "12".
     */
    private String twoDigits(int value) {
        return String.format(Locale.ENGLISH, "%02d", value);
    }


    /**
     * Adds to and reads from the outer static list, while its titles list belongs to each adapter,
     * so the two stay in step only while one adapter is in use. The list holds the pages the pager
     * shows, restored ones included.
     */
    static class HistoryPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Titles belong to this adapter instance while the pages live in the outer static list;
         * addPage appends to both, so index i in one matches index i in the other.
         */
        private final List<String> titles = new ArrayList<>();

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page order is insertion order, and the position a page gets here is its tab position.
         */
        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Also empties the shared static list, so pages registered by any other instance are
         * dropped.
         */
        public void clearPages() {
            fragments.clear();
            titles.clear();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated pager gets the pages the fragment manager restored, not those from
            // getItem, so the list takes those to hand them the history.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // set rather than add, so the list size and getCount stay unchanged; the position must
            // already exist in the list.
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager no current page keeps its place, so each
            // notifyDataSetChanged destroys and re-creates every page.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }
}
