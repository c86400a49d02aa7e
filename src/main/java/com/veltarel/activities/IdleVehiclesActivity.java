/*
 * Lists idle periods for one vehicle across a date range in a RecyclerView. onCreate reads
 * vehicles from the "devices" extra, sets both dates to today as "yyyy-MM-dd" and loads the first
 * vehicle's idles. Tapping the date area opens a start date dialog and then an end date dialog,
 * and the end pick updates the toolbar and reloads. Choosing a vehicle in the popup reloads with
 * the current dates. Results reach IdleAdapter through setIdles, and error responses show the
 * server's message when one is present.
 */
package com.veltarel.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.model.IdleVehicleList;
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
import adapters.IdleAdapter;

import retrofit2.Response;

import app.util.AppHelper;

public class IdleVehiclesActivity extends BaseActivity {
    Vehicle selectedVehicle;
    /**
     * Set to today at midnight. No date pick changes it, so both dialogs always open on today
     * rather than on the last picked date.
     */
    Calendar calendar = Calendar.getInstance();
    String startDate;
    RecyclerView recyclerView;

    TextView toolbarDateView;
    String endDate;
    /**
     * Sent as the last request argument, and no code here changes it.
     */
    String idleFilter = "0";
    LinearLayout dropdownLayout;
    LinearLayout dateSelectLayout;
    TextView vehicleNameView;
    TextView dropdownSubtitleView;
    Vehicle[] vehicles;
    /**
     * The latest array parsed from the server, which is passed on to the adapter.
     */
    IdleVehicleList.Idle[] idles;
    PopupWindow vehicleDropdown;
    IdleAdapter idleAdapter;

    /**
     * Sends nothing while no vehicle is selected. The dates go as "yyyy-M-d" strings, with no
     * time part.
     */
    private void loadIdleReports(String startDate, String endDate) {
        if (selectedVehicle == null) {
            return;
        }
        // Each of the three callbacks below calls dismissProgress, so the dialog closes on every
        // outcome.
        showProgress(getResources().getString(R.string.please_wait) + "...");


        ApiService service = ApiClient.create(ApiService.class);

        service.getIdleReports(
                "Bearer "+AppHelper.getApiToken(this),
                selectedVehicle.getId(),
                startDate,
                endDate,
                idleFilter).enqueue(new ApiCallback<JsonObject>(this, true, false) {

            @Override
            protected void onErrorResponse(Response<JsonObject> apiResponse) {
                dismissProgress();
                JsonObject body = apiResponse.body();

                // Without a message nothing is shown. A fixed fallback text is not used here.
                if (body != null && !body.isJsonNull() && AppHelper.hasField(body, "message")) {
                    Toast.makeText(getApplicationContext(),body.get("message").getAsString(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onResponse(Response<JsonObject> apiResponse) {
                dismissProgress();
                JsonObject body = apiResponse.body();

                // Idles are replaced only when the "idles" key is present, otherwise the list
                // keeps its previous rows. The array is turned into a JSON string and parsed back
                // into Idle[].
                if (AppHelper.hasField(body, "idles")) {
                    idles = AppHelper.fromJson(AppHelper.toJson(body.get("idles").getAsJsonArray()), IdleVehicleList.Idle[].class);

                    idleAdapter.setIdles(idles);

                }
            }

            @Override
            protected void onError(Throwable t) {
                dismissProgress();

            }
        });
    }

    /**
     * Adds 1 to the zero-based month, with no zero padding, so 5 March 2024 becomes "2024-3-5".
     * onCreate's default is "2024-03-05". The end dialog opens right after.
     */
    private void onStartDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        startDate = year + "-" + (month + 1) + "-" + dayOfMonth;
        showEndDatePicker();
    }

    private void showStartDatePicker(View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, (view1, year, month, dayOfMonth) -> onStartDateSet(view1, year, month, dayOfMonth), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(getResources().getString(R.string.from_date));
        datePickerDialog.show();
    }

    private void onEndDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Built the same way as the start. If the end dialog is cancelled, startDate keeps its new
        // value without a reload, and the next vehicle pick sends it.
        endDate = year + "-" + (month + 1) + "-" + dayOfMonth;
        toolbarDateView.setText(AppHelper.formatDateTime(startDate, "yyyy-MM-dd", "MMM dd") + " - " + AppHelper.formatDateTime(endDate, "yyyy-MM-dd", "MMM dd"));
        loadIdleReports(startDate, endDate);
    }

    /**
     * Closes the popup, selects vehicles[position] and reloads with the current dates.
     */
    private void onVehicleSelected(AdapterView<?> parent, View view, int position, long id) {
        Animation fade = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        fade.setDuration(10);
        view.startAnimation(fade);
        vehicleDropdown.dismiss();
        selectedVehicle = vehicles[position];
        vehicleNameView.setText(vehicles[position].getName());
        loadIdleReports(startDate, endDate);
    }

    private void showEndDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, (view, year, month, dayOfMonth) -> onEndDateSet(view, year, month, dayOfMonth), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(getResources().getString(R.string.to_date));
        datePickerDialog.show();
    }

    public PopupWindow createVehiclePopup() {
        PopupWindow window = new PopupWindow(this);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setAdapter(new VehicleSpinnerAdapter(this, vehicles));

        // The list position is passed through unchanged, so it indexes the same vehicles array the
        // adapter shows.
        listView.setOnItemClickListener((parent, view, position, id) -> onVehicleSelected(parent, view, position, id));

        window.setFocusable(true);
        window.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        window.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setContentView(listView);
        return window;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idle_vehicles);
        dropdownSubtitleView = (TextView) findViewById(R.id.txt_dropdown_subtitle);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        idleAdapter = new IdleAdapter(this);
        recyclerView.setAdapter(idleAdapter);

        // Locale.ENGLISH keeps the default date digits ASCII whatever the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        vehicleNameView = (TextView) findViewById(R.id.txt_vehicle_name);
        dateSelectLayout = (LinearLayout) findViewById(R.id.linearDateSelect);
        dateSelectLayout.setVisibility(View.VISIBLE);
        toolbarDateView = (TextView) findViewById(R.id.txt_toolbar_date);
        dropdownSubtitleView.setText(getResources().getString(R.string.idle_report));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The intent must carry a "devices" parcelable array, and with no extras at all getExtras
        // returns null and this throws.
        Bundle extras = getIntent().getExtras();
        Parcelable[] parcelableArray = extras.getParcelableArray("devices");
        vehicles = Vehicle.toObjects(parcelableArray);
        // Both defaults are today, so the first request covers a single day.
        startDate = simpleDateFormat.format(calendar.getTime());
        endDate = simpleDateFormat.format(calendar.getTime());
        toolbarDateView.setText(AppHelper.formatDateTime(startDate, "yyyy-MM-dd",
                "MMM dd") + " - " + AppHelper.formatDateTime(endDate, "yyyy-MM-dd", "MMM dd"));

        dateSelectLayout.setOnClickListener(view -> showStartDatePicker(view));

        dropdownLayout = (LinearLayout) findViewById(R.id.linearLayoutForDropdown);
        dropdownLayout.setVisibility(View.VISIBLE);
        dropdownLayout.setOnClickListener(view -> showVehicleDropdown(view));
        // The first load happens only inside this block. With no vehicles, no request is made and
        // the list stays empty.
        if (vehicles != null && vehicles.length > 0) {
            vehicleNameView.setText(vehicles[0].getName());
            selectedVehicle = vehicles[0];

            ViewGroup.LayoutParams layoutParams = vehicleNameView.getLayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            // The same LayoutParams object is shared by both views. A 24-hour clock gives 300 px
            // above a 720 px screen width, else 150. A 12-hour clock gives 180 or 70.
            if (AppHelper.is24HourFormat(this)) {

                layoutParams.width = (screenWidth > 720) ? 300 : 150;
            } else {
                layoutParams.width = (screenWidth > 720) ? 180 : 70;
            }
            vehicleNameView.setLayoutParams(layoutParams);
            dropdownSubtitleView.setLayoutParams(layoutParams);
            loadIdleReports(startDate, endDate);
        }
        // Built after vehicles is set, since the adapter takes that array.
        vehicleDropdown = createVehiclePopup();

        // Changes the process-wide default locale, which affects later formatting that uses the
        // default locale.
        Locale.setDefault(new Locale("en"));
    }

    private void showVehicleDropdown(View view) {
        vehicleDropdown.showAsDropDown(view, -5, 0);
    }
}
