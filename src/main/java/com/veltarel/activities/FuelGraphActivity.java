/*
 * Draws a zoomable area chart of one vehicle's sensor readings over a date range loaded from the
 * API. onCreate configures the chart options once and picks the first vehicle, and onResume
 * triggers the load, so each return to the screen refetches. loadSensorData stores the range it
 * was given in fromDate and toDate, which the vehicle popup and later resumes reuse. showChart
 * only swaps the data series into the shared chartOptions. After each successful response, either
 * the chart layout or the not-found layout is shown and the other is hidden.
 */
package com.veltarel.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adapters.VehicleSpinnerAdapter;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import app.nearby.DateRangeDialog;

import app.util.AppHelper;

import com.veltarel.model.Vehicle;
import com.google.gson.JsonObject;
import com.highsoft.highcharts.common.HIColor;
import com.highsoft.highcharts.common.HIGradient;
import com.highsoft.highcharts.common.HIStop;
import com.highsoft.highcharts.common.hichartsclasses.HIArea;
import com.highsoft.highcharts.common.hichartsclasses.HIChart;
import com.highsoft.highcharts.common.hichartsclasses.HICredits;
import com.highsoft.highcharts.common.hichartsclasses.HIExporting;
import com.highsoft.highcharts.common.hichartsclasses.HIHover;
import com.highsoft.highcharts.common.hichartsclasses.HILegend;
import com.highsoft.highcharts.common.hichartsclasses.HIMarker;
import com.highsoft.highcharts.common.hichartsclasses.HIOptions;
import com.highsoft.highcharts.common.hichartsclasses.HIPlotOptions;
import com.highsoft.highcharts.common.hichartsclasses.HIStates;
import com.highsoft.highcharts.common.hichartsclasses.HISubtitle;
import com.highsoft.highcharts.common.hichartsclasses.HITitle;
import com.highsoft.highcharts.common.hichartsclasses.HIXAxis;
import com.highsoft.highcharts.common.hichartsclasses.HIYAxis;
import com.highsoft.highcharts.core.HIChartView;
import com.ktrackingandroid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class FuelGraphActivity extends BaseActivity {

    private SimpleDateFormat monthDayFormat;
    private SimpleDateFormat dateFormat;

    /**
     * Today with the time zeroed; both ends of the range start from it, so the first load covers a
     * single day.
     */
    Calendar calendar = Calendar.getInstance();
    LinearLayout dateSelectLayout;
    TextView toolbarDateView;
    String fromDate, toDate;

    TextView vehicleNameView;
    Vehicle[] vehicles;
    /**
     * Null until onCreate finds at least one vehicle; while it is null, loadSensorData returns at
     * once.
     */
    Vehicle selectedVehicle;

    ImageView rotateButton;

    LinearLayout dropdownLayout;
    PopupWindow vehiclePopup;

    RelativeLayout chartLayout;
    LinearLayout notFoundLayout;
    HIChartView chartView;
    /**
     * Built once in onCreate; showChart replaces only its series, so titles, axes and styling
     * carry over between loads.
     */
    HIOptions chartOptions;
    String fuelType = "";

    /**
     * Selecting a row reloads with the stored range. The cast of view.getContext() requires item
     * views created with this activity as their context, and it is used only to reach
     * vehiclePopup.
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
                FuelGraphActivity context = (FuelGraphActivity) view.getContext();
                Animation animation =  AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                // A 10 ms fade-in gives brief feedback on the tapped row.
                animation.setDuration(10);
                view.startAnimation(animation);
                context.vehiclePopup.dismiss();
                selectedVehicle = vehicles[position];
                vehicleNameView.setText(vehicles[position].getName());
                loadSensorData(fromDate, toDate);
            }
        });

        popup.setFocusable(true);
        popup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setContentView(popupListView);
        return popup;
    }

    /**
     * Each inner array becomes one point; on a datetime x axis Highcharts reads a two-number point
     * as a time in milliseconds and a value. Setting the options again and calling reload()
     * redraws the chart with the new series.
     */
    public void showChart(Number[][] data) {
        HIArea sensorValues = new HIArea();

        sensorValues.setName("Sensor Value");
        sensorValues.setData(new ArrayList<>(Arrays.asList(data)));
        chartOptions.setSeries(new ArrayList<>(Collections.singletonList(sensorValues)));

        chartView.setOptions(chartOptions);
        chartView.reload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_graph);

        chartLayout = (RelativeLayout) findViewById(R.id.fuelLayout);
        notFoundLayout = (LinearLayout) findViewById(R.id.linearNotFound);

        rotateButton = (ImageView) findViewById(R.id.imgScreenRotation);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle relies on the selected flag: the first tap finds it unselected and
                // asks for portrait, then marks it selected, so the next tap asks for landscape.
                if (v.isSelected()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                v.setSelected(!v.isSelected());
            }
        });

        chartView = (HIChartView) findViewById(R.id.hc);
        chartOptions = new HIOptions();

        HIChart chart = new HIChart();
        // "x" lets the user drag horizontally to zoom the time axis, as the subtitle tells them.
        chart.setZoomType("x");
        chartOptions.setChart(chart);

        HIExporting exporting = new HIExporting();
        exporting.setEnabled(false);
        chartOptions.setExporting(exporting);

        HICredits credits = new HICredits();
        credits.setEnabled(false);
        chartOptions.setCredits(credits);

        HITitle title = new HITitle();
        title.setText("Fuel Graph");
        chartOptions.setTitle(title);

        HISubtitle subtitle = new HISubtitle();
        subtitle.setText("Click and drag in the plot area to zoom in");
        chartOptions.setSubtitle(subtitle);

        HIXAxis xAxisItem = new HIXAxis();
        xAxisItem.setType("datetime");
        chartOptions.setXAxis(new ArrayList<>(Collections.singletonList(xAxisItem)));

        HIYAxis yAxisItem = new HIYAxis();
        yAxisItem.setTitle(new HITitle());
        yAxisItem.getTitle().setText("Sensor Value");
        chartOptions.setYAxis(new ArrayList<HIYAxis>() {{
            add(yAxisItem);
        }});

        HILegend legend = new HILegend();
        legend.setEnabled(false);
        chartOptions.setLegend(legend);

        HIPlotOptions plotOptions = new HIPlotOptions();

        HIArea areaSeries = new HIArea();
        plotOptions.setArea(areaSeries);

        // Gradient fill: stop 0 is the series blue at full opacity and stop 1 is the same blue
        // with alpha 0, so the area fades from opaque at one end to transparent at the other.
        LinkedList<HIStop> colors = new LinkedList<HIStop>();
        colors.add(new HIStop(0.0f, HIColor.initWithRGB(47,126,216)));
        colors.add(new HIStop(1.0f, HIColor.initWithRGBA(47,126,216,0)));

        HIColor fillColor = HIColor.initWithLinearGradient(new HIGradient(), colors);

        areaSeries.setFillColor(fillColor);
        areaSeries.setMarker(new HIMarker());
        areaSeries.getMarker().setRadius(2);
        // A line width of 1 together with a hover line width of 1 keeps the line the same
        // thickness when hovered.
        areaSeries.setLineWidth(1);

        HIStates states = new HIStates();
        states.setHover(new HIHover());
        states.getHover().setLineWidth(1);
        areaSeries.setStates(states);

        chartOptions.setPlotOptions(plotOptions);
        chartView.setOptions(chartOptions);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        monthDayFormat = new SimpleDateFormat("MMM dd");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        fuelType = getIntent().getStringExtra("type");
        vehicles = Vehicle.toObjects(getIntent().getExtras().getParcelableArray("devices"));
        // createVehiclePopup reads vehicles, so it has to follow the assignment just above.
        vehiclePopup = createVehiclePopup();
        vehicleNameView = (TextView) findViewById(R.id.txt_vehicle_name);

        dateSelectLayout = (LinearLayout) findViewById(R.id.linearDateSelect);

        toolbarDateView = (TextView) findViewById(R.id.txt_toolbar_date);
        // Both ends are today, so the label shows the same MMM dd day twice.
        fromDate = dateFormat.format(calendar.getTime());
        toDate = dateFormat.format(calendar.getTime());
        toolbarDateView.setText(AppHelper.formatDateTime(fromDate, "yyyy-MM-dd", "MMM dd") + " - " + AppHelper.formatDateTime(toDate, "yyyy-MM-dd", "MMM dd"));

        dateSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the current range. Its callback updates the toolbar
                // before loading, so the label changes even with no vehicle selected, while
                // fromDate and toDate change only once loadSensorData passes its vehicle check.
                new DateRangeDialog(FuelGraphActivity.this, fromDate, toDate) {
                    @Override
                    protected void onRangeSelected(String newFrom, String newTo) {
                        toolbarDateView.setText(AppHelper.formatDateTime(newFrom, "yyyy-MM-dd", "MMM dd") + " - " +
                                AppHelper.formatDateTime(newTo, "yyyy-MM-dd", "MMM dd"));
                        loadSensorData(newFrom, newTo);
                    }
                }.show();
            }
        });

        dropdownLayout = (LinearLayout) findViewById(R.id.linearLayoutForDropdown);
        dropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vehiclePopup.showAsDropDown(v, -5, 0);
            }
        });

        // onResume runs after onCreate; with an empty vehicles array it finds no selected vehicle
        // and sends nothing.
        if (vehicles != null && vehicles.length > 0) {
            vehicleNameView.setText(vehicles[0].getName());
            selectedVehicle = vehicles[0];
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the activity, reloading with the stored range
        // and the current vehicle.
        loadSensorData(fromDate, toDate);
    }

    public void loadSensorData(String fromDateString, String toDateString) {
        // Without a selected vehicle nothing is sent.
        if (selectedVehicle == null) {
            return;
        }
        showProgress(getResources().getString(R.string.please_wait) + "...");

        // Stored before the request is sent, so the new range is kept even when the call fails.
        fromDate = fromDateString;
        toDate = toDateString;
        ApiService apiService = ApiClient.create(ApiService.class);
        // Whole days are requested, from 00:00:00 on the first date to 23:59:59 on the last; a
        // one-day range therefore covers that day's full 24 hours. The token is sent with a
        // "Bearer " prefix.
        Call<JsonObject> call = apiService.getFuelGraph(
                "Bearer " + AppHelper.getApiToken(this),
                selectedVehicle.getId(),
                fromDateString + " 00:00:00",
                toDateString + " 23:59:59"
        );
        call.enqueue(new ApiCallback<JsonObject>(FuelGraphActivity.this, true, false) {

            // Both failure callbacks only close the progress dialog; the chart and not-found
            // layouts keep their previous state.
            @Override
            protected void onError(Throwable error) {
                dismissProgress();

                String message = error.getMessage();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> apiResponse) {
                dismissProgress();
                JsonObject response = apiResponse.body();
            }

            @Override
            protected void onResponse(Response<JsonObject> apiResponse) {
                dismissProgress();
                JsonObject object = apiResponse.body();

                String s = object.toString();

                if (AppHelper.hasField(object, "data")) {
                    // "data" is parsed as an array of number arrays through a JSON round trip. An
                    // empty array gives length 0 and shows the not-found layout, as does a body
                    // without "data".
                    Number[][] data = AppHelper.fromJson(AppHelper.toJson(object.get("data").getAsJsonArray()), Number[][].class);
                    if (data != null && data.length > 0) {
                        chartLayout.setVisibility(View.VISIBLE);
                        notFoundLayout.setVisibility(View.GONE);
                        showChart(data);
                    } else {
                        chartLayout.setVisibility(View.GONE);
                        notFoundLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    chartLayout.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
