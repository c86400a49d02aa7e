/*
 * Shows a trip summary for one vehicle over a chosen time span: route length, top speed, and
 * moving and stopped durations. onCreate reads the vehicle array from the intent's "devices"
 * extra. It starts the span at today's midnight, ends it at the current minute, builds the vehicle
 * popup and makes a first request. Tapping the date area chains four dialogs: start date, start
 * time, end date, end time. Only the last one rewrites both strings and reloads. Picking a vehicle
 * reloads with the current strings, so startTime and endTime are the state every reload reads.
 */
package com.veltarel.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.network.ApiService;
import app.network.ApiClient;
import app.network.ApiCallback;

import com.google.gson.JsonObject;

import adapters.VehicleSpinnerAdapter;

import retrofit2.Response;

import app.util.AppHelper;

public class GeneralReportActivity extends BaseActivity {
    TextView toolbarDateView;
    LinearLayout dateSelectLayout;
    private SimpleDateFormat shortDateFormat;
    /**
     * Start of the span as "yyyy-MM-dd HH:mm". It is rewritten only in onCreate and when an end
     * time is picked, so a picker chain abandoned midway leaves it unchanged.
     */
    String startTime;
    String endTime;
    private SimpleDateFormat dateTimeFormat;
    /**
     * The start dialogs change this calendar before startTime is rewritten, so it can run ahead of
     * the committed string.
     */
    Calendar startCalendar = Calendar.getInstance();
    /**
     * Holds the current moment when created. onCreate zeroes only its seconds, so the default end
     * is the current minute.
     */
    Calendar endCalendar = Calendar.getInstance();
    /**
     * The popup adapter is given this same array, so a list position indexes straight into it.
     */
    Vehicle[] vehicles;
    TextView routeLengthView;
    TextView topSpeedView;
    TextView moveDurationView;
    TextView stopDurationView;
    TextView vehicleNameView;
    TextView dropdownSubtitleView;
    LinearLayout dropdownLayout;
    PopupWindow vehicleDropdown;
    /**
     * Null until a vehicle is chosen, and loadReport returns at once while it is null.
     */
    Vehicle selectedVehicle;

    /**
     * Loads the trip summary for selectedVehicle between the two times, which arrive as
     * "yyyy-MM-dd HH:mm". Appending ":00" adds seconds, so "2024-03-05 08:30" is sent as
     * "2024-03-05 08:30:00". Without a selected vehicle nothing is sent.
     */
    public void loadReport(String startTime, String endTime) {
        if (selectedVehicle == null) {
            return;
        }
        final String startDateTime = startTime + ":00";
        final String endDateTime = endTime + ":00";

        // Each of the three callbacks below calls hideProgress, so the indicator is cleared on
        // success, on an error response and on failure.
        AppHelper.showProgress(this,
                getResources().getString(R.string.gps_disabled_exl) + "...");

        ApiService service = ApiClient.create(ApiService.class);

        // The token is sent with a "Bearer " prefix, and the times go with the seconds already
        // appended.
        service.getHistory(
                "Bearer " + AppHelper.getApiToken(this),
                selectedVehicle.getId(),
                startDateTime,
                endDateTime,
                "0",
                AppHelper.getDeviceUuid(this)).enqueue(new ApiCallback<JsonObject>(this, true, false) {

            @Override
            protected void onResponse(Response<JsonObject> response) {
                AppHelper.hideProgress();

                JsonObject body = response.body();

                // A status of 0 is handled as "no summary". The server's message is shown if the
                // body has one, else a fixed text.
                if (AppHelper.hasField(body, "status") && body.get("status").getAsInt() == 0) {

                    if (!body.isJsonNull() && AppHelper.hasField(body, "message")) {
                        Toast.makeText(
                                getApplicationContext(),
                                body.get("message").getAsString(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                "History not available",
                                Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // Declared without a value, and assigned on both branches below before it is
                    // read.
                    String speedUnitLabel;
                    String selectedMetric = getResources().getString(R.string.km);
                    String firstOption = getResources().getString(R.string.km_alash_hr);

                    TextUtils.isEmpty(selectedMetric);
                    TextUtils.isEmpty(firstOption);

                    // Each view is set only when its field is present, so a missing field leaves
                    // that view showing its earlier value.
                    if (AppHelper.hasField(body, "route_length")) {

                        // route_length is read as a string and parsed, so a non-numeric value
                        // makes parseDouble throw NumberFormatException. The number then goes
                        // through convertDistance for the user's unit.
                        double distance = AppHelper.convertDistance(
                                GeneralReportActivity.this,
                                Double.parseDouble(body.get("route_length").getAsString()));

                        routeLengthView.setText(distance + " " + AppHelper.getDistanceUnitLabel(GeneralReportActivity.this));
                    }

                    if (AppHelper.hasField(body, "top_speed")) {

                        // Top speed goes through the same distance conversion as route length, so
                        // the speed follows the chosen distance unit.
                        double convertedSpeed = AppHelper.convertDistance(
                                GeneralReportActivity.this,
                                Double.parseDouble(body.get("top_speed").getAsString()));

                        String distanceUnit = AppHelper.getDistanceUnitLabel(GeneralReportActivity.this);

                        // The speed label follows the distance label. "km" in any case, or an
                        // empty label, gives "kmh", so "Km" becomes "kmh", and any other label
                        // such as "mi" gives "mph".
                        if (distanceUnit.equalsIgnoreCase("km") || distanceUnit.equals("")) {
                            speedUnitLabel = "kmh";
                        } else {
                            speedUnitLabel = "mph";
                        }

                        topSpeedView.setText(convertedSpeed + " " + speedUnitLabel);
                    }

                    // Both durations are shown exactly as the server sends them, with no
                    // conversion.
                    if (AppHelper.hasField(body, "stops_duration")) {
                        stopDurationView.setText(body.get("stops_duration").getAsString());
                    }

                    if (AppHelper.hasField(body, "drives_duration")) {
                        moveDurationView.setText(body.get("drives_duration").getAsString());
                    }
                }
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> errorResponse) {
                AppHelper.hideProgress();
                JsonObject error = errorResponse.body();

                // A null body, a JSON null or a body without a message falls back to the fixed
                // text.
                if (error != null && !error.isJsonNull() && AppHelper.hasField(error, "message")) {
                    Toast.makeText(
                            getApplicationContext(),
                            error.get("message").getAsString(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String fallbackMessage = "History not available";

                    Toast.makeText(
                            GeneralReportActivity.this,
                            fallbackMessage,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onError(Throwable t) {
                // A network failure only clears the progress indicator, and no toast is shown.
                AppHelper.hideProgress();
                t.getMessage();
            }
        });
    }


    /**
     * Must be called after vehicles is set, because the adapter is built from that array. A row
     * click closes the popup, selects vehicles[position] and reloads with the committed time
     * strings.
     */
    public PopupWindow createVehiclePopup() {
        PopupWindow window = new PopupWindow(this);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setAdapter(new VehicleSpinnerAdapter(this, vehicles));


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is reached through the row's context, and the cast needs that context
                // to be this activity.
                GeneralReportActivity activity = (GeneralReportActivity) view.getContext();
                Animation fade = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                // A 10 ms fade-in gives brief feedback on the tapped row as the popup closes.
                fade.setDuration(10);
                view.startAnimation(fade);
                activity.vehicleDropdown.dismiss();
                selectedVehicle = vehicles[position];
               vehicleNameView.setText(vehicles[position].getName());
                // The reload reads the committed strings, not the calendars, so start dialogs that
                // were not finished have no effect on it.
                loadReport(startTime, endTime);
            }
        });

        // Focusable lets the popup take key events such as back while it is shown.
        window.setFocusable(true);
        window.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        window.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setContentView(listView);
        return window;
    }


    /**
     * Second half of the picker chain. The date and time dialogs open on endCalendar's current
     * values, and only the time pick commits both strings and reloads. Cancelling either dialog
     * leaves startTime and endTime as they were.
     */
    public void showEndDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(GeneralReportActivity.this, AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // set(year, month, day) keeps endCalendar's hour and minute. The month is
                        // zero-based, both as DatePicker reports it and as Calendar expects it.
                        endCalendar.set(year, month, dayOfMonth);
                        TimePickerDialog timePickerDialog = new TimePickerDialog(GeneralReportActivity.this, AlertDialog.THEME_HOLO_LIGHT,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        view.clearFocus();
                                        endCalendar.set(Calendar.HOUR_OF_DAY, view.getCurrentHour());
                                        endCalendar.set(Calendar.MINUTE, view.getCurrentMinute());
                                        // The start picked earlier in the chain becomes startTime
                                        // only here, together with the end.
                                        startTime = dateTimeFormat.format(startCalendar.getTime());
                                        endTime = dateTimeFormat.format(endCalendar.getTime());
                                        toolbarDateView.setText(AppHelper.formatDateTime(startTime, "yyyy-MM-dd HH:mm",
                                                "MMM dd HH:mm") + " - " + AppHelper.formatDateTime(endTime, "yyyy-MM-dd HH:mm", "MMM dd HH:mm"));
                                        // Reloads for the currently selected vehicle with the new
                                        // span.
                                        loadReport(startTime,endTime);
                                    }
                                }, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), AppHelper.is24HourFormat(GeneralReportActivity.this));
                        timePickerDialog.setTitle(getResources().getString(R.string.to_time));
                        timePickerDialog.show();
                    }
                }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(getResources().getString(R.string.to_date));
        datePickerDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_report);

        shortDateFormat = new SimpleDateFormat("MMM dd");
        // Locale.ENGLISH keeps the digits ASCII, so the strings sent to the server do not depend
        // on the device locale.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

        vehicleNameView = (TextView) findViewById(R.id.txt_vehicle_name);
        dropdownSubtitleView = (TextView) findViewById(R.id.txt_dropdown_subtitle);
        dateSelectLayout = (LinearLayout) findViewById(R.id.linearDateSelect);
        toolbarDateView = (TextView) findViewById(R.id.txt_toolbar_date);
        // The default start is today at 00:00. Opened at 14:27, the span is "…00:00" to "…14:27".
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);

        routeLengthView = (TextView) findViewById(R.id.txt_route_length);
        topSpeedView = (TextView) findViewById(R.id.txt_top_speed);
        moveDurationView = (TextView) findViewById(R.id.txt_move_duration);
        stopDurationView = (TextView) findViewById(R.id.txt_stop_duration);

        // The launching intent must carry a "devices" parcelable array. Without any extras,
        // getExtras returns null and the next line throws.
        Bundle extras = getIntent().getExtras();
        Parcelable[] parcelableArray = extras.getParcelableArray("devices");
        vehicles = Vehicle.toObjects(parcelableArray);

        startTime = dateTimeFormat.format(startCalendar.getTime());
        // Zeroes the end's seconds. The pattern has no seconds field anyway, and loadReport
        // appends ":00".
        endCalendar.set(Calendar.SECOND, 0);
        endTime = dateTimeFormat.format(endCalendar.getTime());
        toolbarDateView.setText(AppHelper.formatDateTime(startTime, "yyyy-MM-dd HH:mm",
                "MMM dd HH:mm") + " - " + AppHelper.formatDateTime(endTime, "yyyy-MM-dd HH:mm", "MMM dd HH:mm"));
        // Starts the chain: start date, then start time, then showEndDatePicker for the end.
        dateSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(GeneralReportActivity.this, AlertDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // Keeps the start calendar's existing hour and minute until the
                                // time dialog sets them.
                                startCalendar.set(year, month, dayOfMonth);
                                TimePickerDialog timePickerDialog = new TimePickerDialog(GeneralReportActivity.this, AlertDialog.THEME_HOLO_LIGHT,
                                        new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                view.clearFocus();
                                                startCalendar.set(Calendar.HOUR_OF_DAY, view.getCurrentHour());
                                                startCalendar.set(Calendar.MINUTE, view.getCurrentMinute());
                                                // Moves straight on to the end dialogs. startTime is
                                                // not touched here.
                                                showEndDatePicker();
                                            }
                                        }, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE),
                                        AppHelper.is24HourFormat(GeneralReportActivity.this));
                                timePickerDialog.setTitle(getResources().getString(R.string.from_time));
                                timePickerDialog.show();
                            }
                        }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle(getResources().getString(R.string.from_date));
                datePickerDialog.show();
            }
        });

        dropdownLayout = (LinearLayout) findViewById(R.id.linearLayoutForDropdown);
        dropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchors the popup under the tapped layout, shifted 5 px to the left.
                vehicleDropdown.showAsDropDown(view, -5, 0);
            }
        });

        // With an empty vehicle list, selectedVehicle stays null, and the loadReport call below
        // sends nothing.
        if (vehicles != null && vehicles.length > 0) {
            vehicleNameView.setText(vehicles[0].getName());
            selectedVehicle = vehicles[0];

            // The same LayoutParams object is given to both views, so they share one width in
            // pixels. With a 24-hour clock and a screen wider than 720 px it is 300, else 150.
            // With a 12-hour clock a 1080 px screen gives 180, and exactly 720 px gives 70.
            ViewGroup.LayoutParams layoutParams = vehicleNameView.getLayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();

            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            int screenWidth = metrics.widthPixels;

            if (AppHelper.is24HourFormat(this)) {

                layoutParams.width = (screenWidth > 720) ? 300 : 150;
            } else {
                layoutParams.width = (screenWidth > 720) ? 180 : 70;
            }

            vehicleNameView.setLayoutParams(layoutParams);
            dropdownSubtitleView.setLayoutParams(layoutParams);

        }
        // Built after vehicles is set, and built even when the array is empty.
        vehicleDropdown = createVehiclePopup();
        // First load over the default span of midnight to now.
        loadReport(startTime, endTime);
        // Changes the process-wide default locale after setup, so formatting that uses the default
        // locale from here on uses English.
        Locale.setDefault(new Locale("en"));
    }
}
