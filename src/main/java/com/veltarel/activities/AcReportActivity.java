/*
 * Reports AC running hours for one vehicle over a chosen date-time range. onCreate reads the
 * vehicles from the "devices" extra and defaults to the first vehicle and a range from today's
 * midnight to now, then fetches. Picking a vehicle in the popup, or completing the from-date,
 * from-time, to-date, to-time dialog chain, fetches again. The shared fields fromDate, fromTime,
 * toDate and toTime hold the last confirmed range as yyyy-MM-dd and HH:mm text. fetchReport fills
 * the total-duration line and the list adapter from the reply.
 */
package com.veltarel.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.model.AcHour;
import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import adapters.AcHourAdapter;
import adapters.VehicleSpinnerAdapter;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import app.util.AppHelper;

import com.google.gson.JsonObject;

import retrofit2.Response;

public class AcReportActivity extends BaseActivity {

    LinearLayout dateSelectLayout;
    LinearLayout dropdownLayout;
    TextView dropdownSubtitleView;

    TextView vehicleNameView;

    PopupWindow dropdownWindow;
    Vehicle[] vehicles;
    Vehicle selectedVehicle;
    RecyclerView recyclerView;
    AcHourAdapter acAdapter;
    TextView toolbarDateView;
    TextView totalDurationView;

    Calendar fromCalendar, toCalendar;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat monthDayFormat;

    String fromDate, toDate, fromTime, toTime;

    AcHour acHour;

    public AcReportActivity() {
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
    }

    // Formats a number of seconds as "h m s" text
    public static String formatDuration(int seconds) {
        // Splits the value into whole hours, minutes below 60 and seconds below 60, e.g. 3725
        // gives h=1, m=2, s=5.
        int h = seconds/3600;
        int m = (seconds%3600)/60;
        int s = (seconds % 60);



        String hStr = "";
        String mStr = "";
        String sStr = "";

        hStr += (h > 0 ? String.valueOf(h) + " h" : "");
        // Minutes get a leading zero only after an hour part, and zero minutes produce no text.
        mStr += (((m < 10) && (m > 0) && (h>0) ? "0": "") + (m > 0 ? String.valueOf(m) + " m" : ""));
        // Zero seconds are dropped once a larger unit exists, and seconds are zero-padded after
        // any larger unit; 0 on its own gives "0 s".
        sStr += (s == 0 && (h>0 || m>0)  ? "" :(((s < 10) && ((h>0) || (m>0))? "0": "") + String.valueOf(s)+ " s"));

        // A space follows each non-zero hour or minute part, so 3725 gives "1 h 02 m 05 s" and
        // 3600 gives "1 h " with a space at the end.
        return hStr + (h>0 ? " ": "") + mStr + (m>0 ? " ":"") + sStr;
    }

    public void fetchReport(String fromDate, String toDate, String fromTime, String toTime) {
        // Without a selected vehicle nothing is sent.
        if (selectedVehicle == null) {
            return;
        }
        // Resets the total to 0 before the request, so an earlier total is not shown while loading
        // or after a failure.
        totalDurationView.setText(getResources().getString(R.string.total_duration) + " : 0");

        showProgress(getResources().getString(R.string.please_wait) + "...");

        ApiService service = ApiClient.create(ApiService.class);

        // Times are sent as HH:mm:ss by appending ":00" to the HH:mm values.
        service.getAcReport(
                "Bearer " +  AppHelper.getApiToken(getApplicationContext()),
                selectedVehicle.getId(),
                fromDate,
                toDate,
                fromTime + ":00",
                toTime + ":00",
                "0"
        ).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                // Each of the three callbacks dismisses the progress dialog shown above.
                dismissProgress();
                JsonObject responseJson = response.body();
                if(AppHelper.isStatusOk(responseJson, AcReportActivity.this)) {
                    // The body is mapped onto AcHour through JSON text; a total above zero is
                    // formatted, and anything else shows a plain 0.
                    acHour = AppHelper.fromJson(AppHelper.toJson(responseJson), AcHour.class);
                    if(acHour.getTotal_duration() > 0) {
                        totalDurationView.setText(getResources().getString(R.string.total_duration) + " : " + formatDuration(acHour.getTotal_duration()));
                    } else {
                        totalDurationView.setText(getResources().getString(R.string.total_duration) + " : 0");
                    }
                    // The adapter gets new items only on an OK status; every other outcome leaves
                    // it untouched.
                    acAdapter.setItems(acHour.getAc_hours());
                }
            }

            @Override
            protected void onError(Throwable e) {
                dismissProgress();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                dismissProgress();
                JsonObject responseJson = response.body();
                // The error body may be absent, and a toast appears only when it carries a
                // "message" field.
                if(responseJson != null && !responseJson.isJsonNull()) {
                    if(AppHelper.hasField(responseJson, "message")) {
                        Toast.makeText(getApplicationContext(), responseJson.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds a focusable, full-width popup listing the vehicles array, so vehicles must be set
     * first. Tapping a row dismisses the popup, selects that vehicle and fetches again with the
     * current range.
     */
    public PopupWindow createVehicleDropdown() {
        PopupWindow dropdownWindow = new PopupWindow(this);
        dropdownWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        ListView listView = new ListView(this);
        listView.setDivider(null);

        listView.setAdapter(new VehicleSpinnerAdapter(this, vehicles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Animation in = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                // A 10 ms fade gives the tapped row brief feedback.
                in.setDuration(10);
                view.startAnimation(in);

                // Dismisses the activity's field, not the local of the same name; both point to
                // the same window once onCreate stores the returned popup.
                AcReportActivity.this.dropdownWindow.dismiss();
                selectedVehicle = vehicles[position];
                vehicleNameView.setText(vehicles[position].getName());

                fetchReport(fromDate, toDate, fromTime, toTime);
            }
        });

        // A focusable popup with a background closes on an outside touch or the back key.
        dropdownWindow.setFocusable(true);
        dropdownWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        dropdownWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        dropdownWindow.setContentView(listView);

        return dropdownWindow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ac_report);

        dropdownSubtitleView = (TextView) findViewById(R.id.txt_dropdown_subtitle);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        totalDurationView = (TextView) findViewById(R.id.txt_total_duration);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        acAdapter = new AcHourAdapter(this);
        recyclerView.setAdapter(acAdapter);

        // monthDayFormat uses the device locale, while the two request formats are pinned to
        // English so the text sent to the API keeps ASCII digits.
        monthDayFormat = new SimpleDateFormat("MMM dd");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        vehicleNameView = (TextView) findViewById(R.id.txt_vehicle_name);

        dateSelectLayout = (LinearLayout) findViewById(R.id.linearDateSelect);
        toolbarDateView = (TextView) findViewById(R.id.txt_toolbar_date);

        // The start defaults to today at 00:00:00, and toCalendar stays at the current time with
        // only its seconds cleared.
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);

        Bundle extras = getIntent().getExtras();
        // The vehicles come from the "devices" parcelable array of the launching intent.
        Parcelable[] objectParcelables = extras.getParcelableArray("devices");
        vehicles = Vehicle.toObjects(objectParcelables);

        fromDate = dateFormat.format(fromCalendar.getTime());
        fromTime = timeFormat.format(fromCalendar.getTime());

        toCalendar.set(Calendar.SECOND, 0);
        toDate = dateFormat.format(toCalendar.getTime());
        toTime = timeFormat.format(toCalendar.getTime());


        // Shows both ends of the range in MMM dd HH:mm form around a dash.
        toolbarDateView.setText(
            AppHelper.formatDateTime(fromDate + " " + fromTime, "yyyy-MM-dd HH:mm", "MMM dd HH:mm")
            + " - " +
            AppHelper.formatDateTime(toDate + " " + toTime, "yyyy-MM-dd HH:mm", "MMM dd HH:mm")
        );

        dateSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the chain: from-date, then from-time, whose handler opens pickToDateTime
                // for the end. Cancelling a dialog stops the chain with no fetch, though
                // fromCalendar keeps any parts already set.
                DatePickerDialog datePickerDialog = new DatePickerDialog(AcReportActivity.this, DatePickerDialog.THEME_HOLO_LIGHT,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            fromCalendar.set(year, monthOfYear, dayOfMonth);
                            // The time dialog opens at the calendar's current hour and minute in
                            // 12-hour mode, as its last argument is false.
                            TimePickerDialog timePickerDialog = new TimePickerDialog(AcReportActivity.this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    view.clearFocus();
                                    // clearFocus commits any value still being typed, then hour
                                    // and minute are read from the picker itself.
                                    fromCalendar.set(Calendar.HOUR_OF_DAY, view.getCurrentHour());
                                    fromCalendar.set(Calendar.MINUTE, view.getCurrentMinute());
                                    pickToDateTime();
                                }
                            }, fromCalendar.get(Calendar.HOUR_OF_DAY), fromCalendar.get(Calendar.MINUTE), false);
                            timePickerDialog.setTitle(getResources().getString(R.string.from_time));
                            timePickerDialog.show();
                        }
                    },
                    fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH)
                );
                datePickerDialog.setTitle(getResources().getString(R.string.from_date));
                datePickerDialog.show();
            }
        });

        dropdownLayout = (LinearLayout) findViewById(R.id.linearLayoutForDropdown);
        dropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup opens below the tapped row, shifted 5 px to the left.
                dropdownWindow.showAsDropDown(view, -5, 0);
            }
        });

        // With no vehicles, selectedVehicle stays null and fetchReport returns without a request.
        if(vehicles != null && vehicles.length > 0) {
            vehicleNameView.setText(vehicles[0].getName());
            selectedVehicle = vehicles[0];
            ViewGroup.LayoutParams params = vehicleNameView.getLayoutParams();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;

            // The name width depends on the clock format and a 720 px width threshold, e.g. a 1080
            // px wide screen in 24-hour mode gets 300.
            if(AppHelper.is24HourFormat(this)) {
                params.width = screenWidth > 720 ? 300 : 150;
            } else {
                params.width = screenWidth > 720 ? 180 : 70;
            }
            vehicleNameView.setLayoutParams(params);
            // The subtitle reuses the same params object, so both views get the same width.
            dropdownSubtitleView.setLayoutParams(params);
        }

        // Created after vehicles is set, because the list adapter is built from that array.
        dropdownWindow = createVehicleDropdown();
        // Changes the process-wide default locale to English for all later default-locale
        // formatting; monthDayFormat was already created with the earlier default.
        Locale.setDefault(new Locale("en"));
        // First fetch, using the default range and the first vehicle.
        fetchReport(fromDate, toDate, fromTime, toTime);
    }

    /**
     * Second half of the range chain, opened only after the from-time is set. The end date and
     * time are confirmed in turn, and only then are all four text fields rebuilt from both
     * calendars, the toolbar updated and the report fetched.
     */
    public void pickToDateTime() {

        DatePickerDialog datePickerDialog = new DatePickerDialog(AcReportActivity.this, DatePickerDialog.THEME_HOLO_LIGHT,
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    toCalendar.set(year, monthOfYear, dayOfMonth);

                    TimePickerDialog timePickerDialog = new TimePickerDialog(AcReportActivity.this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            view.clearFocus();
                            toCalendar.set(Calendar.HOUR_OF_DAY, view.getCurrentHour());
                            toCalendar.set(Calendar.MINUTE, view.getCurrentMinute());

                            // The start fields are recomputed here as well, because the earlier
                            // dialogs changed fromCalendar without updating them.
                            fromDate = dateFormat.format(fromCalendar.getTime());
                            fromTime = timeFormat.format(fromCalendar.getTime());

                            toDate = dateFormat.format(toCalendar.getTime());
                            toTime = timeFormat.format(toCalendar.getTime());

                            toolbarDateView.setText(
                                AppHelper.formatDateTime(fromDate + " " + fromTime, "yyyy-MM-dd HH:mm", "MMM dd HH:mm")
                                + " - " +
                                AppHelper.formatDateTime(toDate + " " + toTime, "yyyy-MM-dd HH:mm", "MMM dd HH:mm")
                            );

                            fetchReport(fromDate, toDate, fromTime, toTime);
                        }
                    }, toCalendar.get(Calendar.HOUR_OF_DAY), toCalendar.get(Calendar.MINUTE), false);

                    timePickerDialog.setTitle(getResources().getString(R.string.to_time));
                    timePickerDialog.show();
                }
            },
            toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setTitle(getResources().getString(R.string.to_date));
        datePickerDialog.show();
    }

}
