/*
 * Lists the points of interest of a selected vehicle and lets the user switch each geofence's in
 * and out events. The flow mirrors a vehicle picker. loadVehicles selects the first device and
 * builds the popup, and both it and popup taps call loadGeofences. loadGeofences parses the reply
 * into PointOfInterest[] and reorders it with filterGeofences. It then shows the result in a
 * PointOfInterestAdapter whose onGeofenceChanged hook forwards each change to the static
 * updateGeofence. updateGeofence needs only a Context, so it uses no fields of the activity.
 */
package com.veltarel.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.model.PointOfInterest;
import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

import adapters.PointOfInterestAdapter;
import adapters.VehicleSpinnerAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class DeviceGeofenceListActivity extends BaseActivity {
    /**
     * The vehicle whose geofences are shown. loadGeofences reads it when it sends a request and
     * compares against it when the reply arrives.
     */
    private Vehicle selectedVehicle;
    public RecyclerView geofenceList;
    TextView vehicleNameView;
    LinearLayout dropdownLayout;
    /**
     * Null until the device list has loaded, so the dropdown ignores taps until then.
     */
    PopupWindow vehiclePopup;
    public PointOfInterestAdapter geofenceAdapter;
    PointOfInterest[] pointsOfInterest;

    /**
     * Sends the device id, the point of interest id and the in and out flags for one geofence.
     * When the status check passes and the reply has a "message", that text is shown as a short
     * toast.
     */
    public static void updateGeofence(Context context, int inEventEnable, int outEventEnable, int polyInterestId, int deviceId) {
        ApiService service = ApiClient.create(ApiService.class);

        service.createGeofence("Bearer " + AppHelper.getApiToken(context), deviceId, polyInterestId, inEventEnable, outEventEnable).enqueue(new ApiCallback<JsonObject>(context, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject apiResponse = response.body();
                // This logs "message" before the status check below, so it runs even when that
                // check would reject the response.
                if (AppHelper.hasField(apiResponse, "message")) {
                    // The message is logged under the tag "already".
                    Log.e("already",apiResponse.get("message").getAsString());
                }
                if (AppHelper.isStatusOk(apiResponse, context)) {
                    if(AppHelper.hasField(apiResponse, "message")) {
                        String msg =  apiResponse.get("message").getAsString();
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected void onError(Throwable e) {
                // A network failure shows nothing, and the list keeps the state the user toggled.
                e.getMessage();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                JsonObject apiResponse = response.body();
            }

        });
    }

    // Orders geofences with an enabled in/out event first, followed by the rest
    private PointOfInterest[] filterGeofences(PointOfInterest[] items) {
        // The list is filled in two passes over items, so input order holds within each group. For
        // example, [A no geofence, B in=1 out=0, C in=0 out=0] gives [B, A, C].
        List<PointOfInterest> srcList = new ArrayList<>();

        for (int i = 0; i < items.length; i++) {
            PointOfInterest pointOfInterest = items[i];

            PointOfInterest.Geofence geofence = pointOfInterest.getGeofence();
            if (geofence != null) {
                if (geofence.getIn() == 1 || geofence.getOut() == 1) {
                    srcList.add(pointOfInterest);
                }
            }
        }
        for (int i = 0; i < items.length; i++) {
            PointOfInterest pointOfInterest = items[i];

            PointOfInterest.Geofence geofence = pointOfInterest.getGeofence();
            // A geofence whose flags are neither 1 nor both 0, such as in=2 out=0, matches neither
            // pass and is left out of the result.
            if (geofence == null || (geofence.getIn() == 0 && geofence.getOut() == 0)) {
                srcList.add(pointOfInterest);
            }
        }

        return srcList.toArray(new PointOfInterest[srcList.size()]);
    }
    public void loadVehicles() {

        // Each callback dismisses this progress dialog, whichever way the request ends.
        this.showProgress(this.getResources().getString(R.string.please_wait) + "...");

        ApiService service = ApiClient.create(ApiService.class);

        service.getDevices("Bearer " + AppHelper.getApiToken(this), "1", 0).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onError(Throwable e) {
                DeviceGeofenceListActivity.this.dismissProgress();
                e.getMessage();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                DeviceGeofenceListActivity.this.dismissProgress();
                JsonObject apiResponse = response.body();
            }

            @Override
            protected void onResponse(Response<JsonObject> response) {
                DeviceGeofenceListActivity.this.dismissProgress();
                JsonObject apiResponse = response.body();
                if (AppHelper.isStatusOk(apiResponse, DeviceGeofenceListActivity.this)) {

                    if(AppHelper.hasField(apiResponse, "devices")) {
                        JsonArray vehicles = apiResponse.get("devices").getAsJsonArray();
                        // The devices array is written to JSON and read back as Vehicle[]. An
                        // empty result leaves the screen without a selection or popup.
                        final Vehicle[] vehicleArr = AppHelper.fromJson(AppHelper.toJson(vehicles), Vehicle[].class);
                        if (vehicleArr != null && vehicleArr.length > 0) {

                            vehicleNameView.setText(vehicleArr[0].getName());
                            // loadGeofences reads this field rather than taking a parameter, so it
                            // must be set before the call below.
                            selectedVehicle = vehicleArr[0];
                            vehiclePopup = createVehiclePopup(vehicleArr);
                            loadGeofences();
                        }
                    }
                }
            }

        });
    }

    public void loadGeofences() {
        ApiService service = ApiClient.create(ApiService.class);

        // Captures the vehicle at request time. The callback uses it both for the staleness check
        // and for the adapter's device id.
        final Vehicle vehicle = selectedVehicle;
        service.getDevicePois("Bearer " + AppHelper.getApiToken(this), vehicle.getId()).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject apiResponse = response.body();
                // A reply for a vehicle no longer selected is dropped, so it cannot replace the list
                // of the vehicle chosen since.
                if (vehicle == selectedVehicle && AppHelper.isStatusOk(apiResponse, DeviceGeofenceListActivity.this)) {

                    if(AppHelper.hasField(apiResponse, "point_of_interests")) {
                        JsonArray points = apiResponse.get("point_of_interests").getAsJsonArray();
                        // Gson turns the JSON points into PointOfInterest objects, each with an
                        // optional nested Geofence.
                        pointsOfInterest = AppHelper.fromJson(AppHelper.toJson(points), PointOfInterest[].class);
                        // The sort pass runs before the null check. An empty result shows an empty
                        // list.
                        pointsOfInterest = filterGeofences(pointsOfInterest);
                        if (pointsOfInterest != null) {

                            // The adapter receives the id of the vehicle this list was asked for.
                            // Toggles report that id back through onGeofenceChanged.
                            geofenceAdapter = new PointOfInterestAdapter(DeviceGeofenceListActivity.this, vehicle.getId(), Arrays.asList(pointsOfInterest)) {
                                @Override
                                protected void onGeofenceChanged(int inEventEnable, int outEventEnable, int polyInterestId, int deviceId) {
                                    DeviceGeofenceListActivity.updateGeofence(DeviceGeofenceListActivity.this, inEventEnable, outEventEnable, polyInterestId, deviceId);
                                }
                            };
                            geofenceList.setAdapter(geofenceAdapter);
                            // A new adapter is built on every reply, so the previous vehicle's
                            // rows and any toggles on them are replaced.
                            geofenceAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            protected void onError(Throwable e) {
                e.getMessage();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                JsonObject apiResponse = response.body();
            }
        });
    }

    /**
     * Builds a full-width popup of vehicles. Tapping row 1, for example, closes it, selects
     * vehicleArr[1], shows that name and reloads the geofences.
     */
    public PopupWindow createVehiclePopup(final Vehicle[] vehicleArr) {
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        final PopupWindow popupWindow = new PopupWindow(DeviceGeofenceListActivity.this);

        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(colorDrawable);

        ListView listView = new ListView(DeviceGeofenceListActivity.this);
        listView.setDivider(null);
        VehicleSpinnerAdapter customAdapter = new VehicleSpinnerAdapter(this, vehicleArr);
        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cast needs the row view's context to be this activity.
                DeviceGeofenceListActivity activity = (DeviceGeofenceListActivity)view.getContext();
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                // The stock fade-in is shortened to 10 ms, so the tapped row only flickers.
                myFadeInAnimation.setDuration(10);
                view.startAnimation(myFadeInAnimation);
                activity.vehiclePopup.dismiss();

                // The field is set before loadGeofences, which reads it when building its request.
                selectedVehicle = vehicleArr[position];
                vehicleNameView.setText(vehicleArr[position].getName());
                loadGeofences();
            }
        });

        // Focusable, together with the white background set above, lets an outside touch close the
        // popup.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setContentView(listView);
        return popupWindow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_geofence_list);

        this.geofenceList = (RecyclerView)this.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The recycler lays rows out in a vertical list. With fixed size set, changes to its items
        // do not change the view's own size.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.geofenceList.setLayoutManager(layoutManager);
        this.geofenceList.setHasFixedSize(true);
        vehicleNameView = (TextView)findViewById(R.id.txt_vehicle_name);

        dropdownLayout = (LinearLayout)findViewById(R.id.linearLayoutForDropdown);
        dropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(vehiclePopup != null) {
                    // The popup drops below the dropdown, shifted 5 pixels left.
                    vehiclePopup.showAsDropDown(view, -5, 0);
                }
            }
        });

        this.loadVehicles();
    }

    @Override
    public void onResume() {
        // Returning to the screen does not reload anything. Data comes only from onCreate and from
        // vehicle picks in the popup.
        super.onResume();
    }
}
