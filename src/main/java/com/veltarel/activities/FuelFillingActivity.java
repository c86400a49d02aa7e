/*
 * Lists fuel-filling records for one vehicle over a date range, fetched from the API and shown in
 * a RecyclerView. onCreate sets the default range to the current month, picks the first vehicle
 * passed in the launching intent and starts the first load. Later loads come from the vehicle
 * popup or from the two-step from/to date pickers. Every load goes through loadFuelFillings, which
 * reads selectedVehicle and sends the fromDate and toDate strings that the pickers keep in step
 * with fromCalendar and toCalendar. Each successful response that carries records replaces the
 * adapter's whole list.
 */
package com.veltarel.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.FuelFillingAdapter;
import adapters.VehicleSpinnerAdapter;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import app.util.AppHelper;

import com.veltarel.model.FuelFilling;
import com.veltarel.model.Vehicle;
import com.google.gson.JsonObject;
import com.ktrackingandroid.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class FuelFillingActivity extends BaseActivity {

    RecyclerView recyclerView;
    FuelFillingAdapter adapter;
    /**
     * Picker state for the two ends of the range; fromDate and toDate below are the yyyy-MM-dd
     * strings derived from them, and only those strings reach a request.
     */
    Calendar fromCalendar = Calendar.getInstance();
    Calendar toCalendar = Calendar.getInstance();

    LinearLayout dateSelectLayout;
    TextView toolbarDateView;
    String fromDate, toDate;
    private SimpleDateFormat monthDayFormat;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * Vehicles from the intent's "devices" extra; a popup row position indexes straight into this
     * array, and the popup adapter is built from this same array, so rows and entries line up.
     */
    Vehicle[] vehicles;
    TextView vehicleNameView;
    LinearLayout dropdownLayout;
    Vehicle selectedVehicle;
    PopupWindow vehiclePopup;
    TextView dropdownSubtitleView;

    /**
     * Last list received; it is replaced whole on each response that carries "fuel_fillings".
     */
    FuelFilling[] fuelFillings;

    /**
     * Sends nothing while no vehicle is selected. The from and to strings are sent as they are,
     * in yyyy-MM-dd form with no time part.
     */
    public void loadFuelFillings(String from, String to) {
        // Without a selected vehicle nothing is sent.
        if (selectedVehicle == null) {
            return;
        }

        showProgress(getResources().getString(R.string.please_wait) + "...");

        ApiService apiService = ApiClient.create(ApiService.class);
        Call<JsonObject> request = apiService.getFuelFillings(
                AppHelper.getApiToken(getApplicationContext()),
                selectedVehicle.getId(),
                from,
                to
        );

        request.enqueue(new ApiCallback<JsonObject>(this, true, false) {

            @Override
            protected void onErrorResponse(Response<JsonObject> apiResponse) {
                dismissProgress();

                JsonObject response = apiResponse.body();

                Log.e("fail", "" + apiResponse.toString());
                // A toast appears only when the error body is present, is not JSON null and has a
                // "message" field; any other failure just closes the progress dialog.
                if (response != null) {
                    if (!response.isJsonNull()) {
                        if (AppHelper.hasField(response, "message")) {
                            String message = response.get("message").getAsString();
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            protected void onResponse(Response<JsonObject> response) {
                dismissProgress();

                JsonObject object = response.body();

                Log.e("success", ""+response.toString());

                // The list is replaced only when the body has "fuel_fillings"; otherwise the rows
                // from the previous load stay on screen. The array is written back to JSON text
                // and parsed into FuelFilling objects.
                if (AppHelper.hasField(object, "fuel_fillings")) {
                    fuelFillings = AppHelper.fromJson(
                            AppHelper.toJson(object.get("fuel_fillings").getAsJsonArray()),
                            FuelFilling[].class
                    );
                    adapter.setFillings(fuelFillings);
                }

            }

            @Override
            protected void onError(Throwable error) {
                dismissProgress();
            }
        });
    }

    /**
     * Builds the vehicle drop-down; it must run after vehicles is assigned, because the adapter
     * takes the array at this point. Picking a row selects that vehicle and reloads with the
     * current range.
     */
    public PopupWindow createVehiclePopup() {
        PopupWindow popup = new PopupWindow(this);

        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        ListView popupListView = new ListView(this);
        popupListView.setDivider(null);

        VehicleSpinnerAdapter adapter = new VehicleSpinnerAdapter(this, vehicles);
        popupListView.setAdapter(adapter);

        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                Context context = view.getContext();
                // A 10 ms fade-in gives brief feedback on the tapped row before the popup closes.
                Animation animation =  AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                animation.setDuration(10);
                view.startAnimation(animation);

                vehiclePopup.dismiss();
                selectedVehicle = vehicles[position];
                vehicleNameView.setText(vehicles[position].getName());

                // Reuses the range already held in fromDate and toDate, so switching vehicle keeps
                // the chosen dates.
                loadFuelFillings(fromDate, toDate);
            }
        });

        // Focusable so the popup takes input while shown; it spans the parent's width and grows
        // only as tall as its rows.
        popup.setFocusable(true);
        popup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setContentView(popupListView);
        return popup;
    }

    /**
     * Second step of date selection, opened only after a from date is set. Only setting a date
     * here rebuilds both strings and reloads; if this dialog is cancelled, fromCalendar has
     * already changed but fromDate keeps its old value until the next completed pick.
     */
    public void showToDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                toCalendar.set(year, month, dayOfMonth);

                fromDate = dateFormat.format(fromCalendar.getTime());
                toDate = dateFormat.format(toCalendar.getTime());

                // Shown to the user as dd-MM-yyyy, while requests keep yyyy-MM-dd.
                toolbarDateView.setText(AppHelper.formatDateTime(fromDate, "yyyy-MM-dd", "dd-MM-yyyy") + " - "
                        + AppHelper.formatDateTime(toDate, "yyyy-MM-dd", "dd-MM-yyyy"));

                loadFuelFillings(fromDate, toDate);
            }
        }, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(getResources().getString(R.string.to_date));
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_filling);

        dropdownSubtitleView = (TextView) findViewById(R.id.txt_dropdown_subtitle);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new FuelFillingAdapter(this);
        recyclerView.setAdapter(adapter);

        monthDayFormat = new SimpleDateFormat("MMM dd");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        vehicleNameView = (TextView) findViewById(R.id.txt_vehicle_name);

        dateSelectLayout = (LinearLayout) findViewById(R.id.linearDateSelect);
        toolbarDateView = (TextView) findViewById(R.id.txt_toolbar_date);

        // calculate start and end date
        fromCalendar.set(Calendar.DATE, 1);
        // Only the date part reaches a request, since fromDate is formatted as yyyy-MM-dd.
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);

        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws.
        vehicles = Vehicle.toObjects(getIntent().getExtras().getParcelableArray("devices"));

        fromDate = dateFormat.format(fromCalendar.getTime());
        // Last day of the current month from getActualMaximum, e.g. 30 in a 30-day month or 28 in
        // a non-leap February, so the default range covers the whole month.
        toCalendar.set(Calendar.DATE, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        toDate = dateFormat.format(toCalendar.getTime());

        toolbarDateView.setText(AppHelper.formatDateTime(fromDate, "yyyy-MM-dd", "dd-MM-yyyy") + " - " + AppHelper.formatDateTime(toDate, "yyyy-MM-dd", "dd-MM-yyyy"));

        /**
         * toolbar date-select layout clicked
         */
        dateSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First step: setting a from date only updates fromCalendar and chains to
                // showToDatePicker, which is what sends the request.
                DatePickerDialog dialog = new DatePickerDialog(FuelFillingActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        fromCalendar.set(year, month, dayOfMonth);

                        showToDatePicker();
                    }
                }, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.setTitle(getResources().getString(R.string.from_date));
                dialog.show();
            }
        });

        /**
         * select vehicle popup
         */
        dropdownLayout = (LinearLayout) findViewById(R.id.linearLayoutForDropdown);
        dropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built at the end of onCreate, before any click can arrive. The -5
                // px offset shifts it slightly left of the anchor.
                vehiclePopup.showAsDropDown(v, -5, 0);
            }
        });

        // select the first vehicle and load fuel fillings
        if (vehicles != null && vehicles.length > 0) {
            vehicleNameView.setText(vehicles[0].getName());
            selectedVehicle = vehicles[0];

            ViewGroup.LayoutParams params = vehicleNameView.getLayoutParams();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width  = metrics.widthPixels;
            // Sizes the name and subtitle views by screen width and clock format: a screen wider
            // than 720 px gets 300 px with a 24-hour clock or 180 px otherwise; at 720 px or less
            // it gets 150 or 70. Both views receive the same params object.
            if (AppHelper.is24HourFormat(this)) {
                params.width = width > 720? 300 : 150;
            } else {
                params.width = width > 720? 180 : 70;
            }

            vehicleNameView.setLayoutParams(params);
            dropdownSubtitleView.setLayoutParams(params);

            loadFuelFillings(fromDate, toDate);
        }

        // Only click handlers read vehiclePopup, so building it after the first load has started
        // is enough.
        vehiclePopup = createVehiclePopup();

        // Sets the process-wide default locale to English; formatters already built above keep the
        // locale they were created with.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);

    }

}
