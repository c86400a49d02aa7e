/*
 * Shows the alert settings of one of the user's vehicles, picked from a dropdown list. onCreate
 * binds the views and calls loadVehicles. A successful device reply makes the first vehicle the
 * selected one, shows its name, builds the vehicle popup and calls loadAlerts for it. A tap on a
 * popup row repeats that selection and reload for the tapped vehicle. showAlerts builds a new
 * adapter from the alert labels, the parsed alerts and the current selection, so the list always
 * reflects the vehicle in selectedVehicle.
 */
package com.veltarel.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltarel.model.Alerts;
import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

import adapters.AlertsAdapter;
import adapters.VehicleSpinnerAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class ConfigAlertsActivity extends BaseActivity {
    /**
     * The vehicle whose alerts are on screen. loadVehicles sets it first, popup row taps set it
     * after that, and loadAlerts replies are checked against it.
     */
    private Vehicle selectedVehicle;
    private ListView alertList;
    TextView vehicleNameView;
    LinearLayout dropdownLayout;
    /**
     * Stays null until the device reply has arrived, so taps on the dropdown do nothing before
     * then.
     */
    PopupWindow vehiclePopup;
    public AlertsAdapter alertAdapter;
    Alerts[] alerts;

    /**
     * The parameter hides the field of the same name. The callback compares the two to tell
     * whether its reply is still current.
     */
    public void loadAlerts(Vehicle selectedVehicle) {

        ApiService service = ApiClient.create(ApiService.class);

        // The selected vehicle's id and the user's unique id go with the bearer token. A reply for a
        // vehicle that is no longer the selected one is dropped, so it cannot replace the alerts of
        // the vehicle chosen since.
        service.getAlerts("Bearer " + AppHelper.getApiToken(this), selectedVehicle.getId(), AppHelper.getUserUniqueId(this)).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject apiResponse = response.body();
                // An alerts response without an "alerts" field shows the vehicle's (empty) list.
                if (selectedVehicle == ConfigAlertsActivity.this.selectedVehicle && AppHelper.isStatusOk(apiResponse, ConfigAlertsActivity.this)) {

                    if(AppHelper.hasField(apiResponse, "alerts")) {
                        JsonArray alerts = apiResponse.get("alerts").getAsJsonArray();
                        showAlerts(alerts);
                    } else {
                        showAlerts(new JsonArray());
                    }
                }
            }

            @Override
            protected void onError(Throwable e) {
                // A network failure leaves the current list and selection as they are.
                e.getMessage();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                JsonObject apiResponse = response.body();
            }

        });
    }

    public void loadVehicles() {

        // Each of the three callbacks below dismisses this progress dialog first, so it closes
        // however the request ends.
        this.showProgress(this.getResources().getString(R.string.please_wait) + "...");

        ApiService service = ApiClient.create(ApiService.class);

        service.getDevices("Bearer " + AppHelper.getApiToken(this), "1", 0).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onError(Throwable e) {
                ConfigAlertsActivity.this.dismissProgress();
                e.getMessage();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                ConfigAlertsActivity.this.dismissProgress();
                JsonObject apiResponse = response.body();
            }

            @Override
            protected void onResponse(Response<JsonObject> response) {
                ConfigAlertsActivity.this.dismissProgress();
                JsonObject apiResponse = response.body();
                if (AppHelper.isStatusOk(apiResponse, ConfigAlertsActivity.this)) {

                    if(AppHelper.hasField(apiResponse, "devices")) {
                        JsonArray vehicles = apiResponse.get("devices").getAsJsonArray();
                        // The JSON array is written to a string and read back as Vehicle[]. An
                        // empty or unparsed result fails the check below and leaves the name,
                        // selection and popup unchanged.
                        final Vehicle[] vehicleArr = AppHelper.fromJson(AppHelper.toJson(vehicles), Vehicle[].class);
                        if (vehicleArr != null && vehicleArr.length > 0) {

                            vehicleNameView.setText(vehicleArr[0].getName());
                            // The field is set before loadAlerts is called with the same object,
                            // so the reply's staleness check passes.
                            selectedVehicle = vehicleArr[0];
                            vehiclePopup = createVehiclePopup(vehicleArr);
                            loadAlerts(selectedVehicle);
                        }
                    }
                }
            }

        });
    }

    /**
     * Builds a full-width popup listing vehicleArr. Tapping row 2, for example, closes the popup,
     * makes vehicleArr[2] the selection, shows its name and reloads alerts for it.
     */
    public PopupWindow createVehiclePopup(final Vehicle[] vehicleArr) {
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        final PopupWindow popupWindow = new PopupWindow(ConfigAlertsActivity.this);

        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(colorDrawable);

        ListView listView = new ListView(ConfigAlertsActivity.this);
        listView.setDivider(null);
        VehicleSpinnerAdapter customAdapter = new VehicleSpinnerAdapter(this, vehicleArr);
        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row view's context is cast to this activity to reach its popup, so the
                // adapter's rows must be built with this activity as context.
                ConfigAlertsActivity activity = (ConfigAlertsActivity)view.getContext();
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                // The stock fade-in is cut to 10 ms, so it only briefly flashes the tapped row.
                myFadeInAnimation.setDuration(10);
                view.startAnimation(myFadeInAnimation);
                activity.vehiclePopup.dismiss();

                selectedVehicle = vehicleArr[position];
                vehicleNameView.setText(vehicleArr[position].getName());
                loadAlerts(selectedVehicle);
            }
        });

        // Being focusable, with the background set above, lets a touch outside the popup close it.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setContentView(listView);
        return popupWindow;
    }

    /**
     * Each call replaces the adapter, so an empty array clears the list. The adapter receives the
     * current selectedVehicle together with the labels from the alerts_type string array.
     */
    public void showAlerts(JsonArray alertsArr) {

        final String[] alerts_type = this.getResources().getStringArray(R.array.alerts_type);

        alerts = AppHelper.fromJson(AppHelper.toJson(alertsArr), Alerts[].class);
        alertAdapter = new AlertsAdapter(this, alerts_type, alerts, selectedVehicle);
        alertList.setAdapter(alertAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_alerts);

        alertList = (ListView) findViewById(R.id.list);
        vehicleNameView = (TextView)findViewById(R.id.txt_vehicle_name);

        dropdownLayout = (LinearLayout)findViewById(R.id.linearLayoutForDropdown);
        dropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(vehiclePopup != null) {
                    // The popup opens under the dropdown, shifted 5 pixels to the left.
                    vehiclePopup.showAsDropDown(view, -5, 0);
                }
            }
        });

        this.loadVehicles();
    }

}
