/*
 * Shows every tracked vehicle as a marker on a Google map, plus a bottom-sheet card with details
 * and today's trip stats for one selected vehicle. onCreate binds the views, fills the sensor
 * label map, sets the date range and requests the map; onMapReady stores the map and installs its
 * listeners. onResume calls refreshVehicles, which fetches the device list and passes it to
 * updateVehicles; that method creates or moves one marker per vehicle id and either refits the
 * camera to all markers or follows the focused one. Every selection (marker tap, left/right
 * cycling, or an update to the focused vehicle) goes through showVehicleInfo, which fills the card
 * and calls loadTripStats. The canAnimate flag is cleared while a cycling camera animation runs,
 * and both refreshes and marker updates skip their work until it is set again.
 */
package com.veltarel.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SensorListAdapter;

import com.veltarel.model.Vehicle;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ktrackingandroid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.android.gms.maps.CameraUpdateFactory;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import com.google.gson.JsonObject;

import app.util.AppHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import retrofit2.Response;

public class EagleViewActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    CameraUpdate cameraUpdate;
    ImageView leftButton;
    ImageView rightButton;
    String endDate;
    BottomSheetBehavior bottomSheet;
    SimpleDateFormat dateFormat;
    TextView deviceNameText;
    TextView lastConnectionText;
    TextView addressText;
    TextView speedText;
    TextView unitOfSpeedText;
    TextView statusText;
    ImageView trafficButton;
    ImageView ignitionIcon;
    ImageView defenceIcon;
    ImageView refreshButton;
    ImageView connectionIcon;
    ImageView mapSwitchButton;
    TextView distanceText;
    TextView drivesDurationText;
    TextView stopsDurationText;
    TextView topSpeedText;
    TextView averageSpeedText;
    /**
     * Sensor key to localized label, filled in onCreate; LinkedHashMap keeps the insertion order,
     * and the map is handed to each new SensorListAdapter.
     */
    Map<String, String> infoLabels = new LinkedHashMap<String, String>();
    ImageView deviceImage;
    ImageView targetButton;
    private GoogleMap map;
    /**
     * Keyed by Marker.getId(), holding the latest Vehicle received for that marker; each update
     * overwrites the entry, so lookups always see the most recent data.
     */
    Map<String, Vehicle> vehiclesByMarkerId = new HashMap<String, Vehicle>();
    /**
     * Each vehicle id once, in the order its marker was created; cycling steps through it.
     */
    List<Integer> vehicleIds = new ArrayList<Integer>();
    /**
     * One marker per vehicle id, created on the first update that has coordinates and reused
     * afterwards; no shown code removes entries.
     */
    Map<Integer, Marker> markersByVehicleId = new HashMap<Integer, Marker>();
    /**
     * False only between the start of a cycleMarker camera animation and its onFinish or onCancel;
     * while false, refreshVehicles and updateVehicles do nothing.
     */
    boolean canAnimate = true;
    /**
     * Marker the camera follows after cycling; null means overview mode, where each update refits
     * the camera to all markers.
     */
    private Marker focusedMarker = null;
    RelativeLayout liveTrackingLayout;
    /**
     * startDate and endDate are both set in onCreate to today's date as "yyyy-MM-dd", so trip
     * stats cover the current day.
     */
    String startDate;
    Calendar calendar = Calendar.getInstance();
    /**
     * Position in vehicleIds of the focused vehicle; the target button sets it to -1 so the next
     * forward step lands on index 0.
     */
    private int markerIndex = 0;
    LinearLayout infoCard;
    private RecyclerView sensorRecyclerView;
    /**
     * Scroll state of the sensor list, saved just before its adapter is replaced and restored
     * right after.
     */
    private Parcelable recyclerLayoutState;
    /**
     * Vehicle shown in the card; also preferred by the info window adapter over the marker's own
     * vehicle.
     */
    private Vehicle selectedVehicle;

    /**
     * Refreshes the focused marker from new data: position, rotation and icon, then the card, then
     * pans the camera to the new position over 1000 ms without changing the zoom.
     */
    private void updateMarker(Marker marker, Vehicle vehicle) {
        selectedVehicle = vehicle;
        double latitude = Double.parseDouble(vehicle.getLatitude());
        double longitude = Double.parseDouble(vehicle.getLongitude());
        LatLng latLng = new LatLng(latitude, longitude);
        marker.setPosition(latLng);
        marker.setRotation(vehicle.getAngle());
        if (vehicle.getIcon_file()!=null&&vehicle.getIcon_file().trim().length()>0) {
            String icon_file = vehicle.getIcon_file();
            // Strips the extension so the bare resource name is passed on, e.g. "car_red.png"
            // becomes "car_red".
            int index=icon_file.lastIndexOf(".");
            String icon=icon_file.substring(0,index);
            marker.setIcon(AppHelper.loadMarkerIcon(EagleViewActivity.this,icon, 40, 80));
        } else {
            AppHelper.setCarMarkerIcon(EagleViewActivity.this,marker
                    , vehicle.getState(), 40, 80);
        }
        // Map info windows are drawn once as a snapshot, so an open window has to be shown again
        // to pick up the new data.
        if (marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
        // showVehicleInfo also calls loadTripStats, so each update of the focused vehicle issues a
        // stats request and expands the sheet once it answers.
        showVehicleInfo(selectedVehicle);
        map.animateCamera(CameraUpdateFactory.newLatLng(
                new LatLng(Double.valueOf(vehicle.getLatitude()), Double.valueOf(vehicle.getLongitude()))), 1000, null);
    }

    /**
     * Moves the camera so every marker is visible, then collapses the card.
     */
    private void fitAllMarkers() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (Marker marker : markersByVehicleId.values()) boundsBuilder.include(marker.getPosition());
        // build() throws when no point was included; the callers only reach this with at least one
        // marker (updateVehicles checks the map is non-empty, and the target button only refits
        // while a marker is focused).
        LatLngBounds bounds = boundsBuilder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
// margin
        double padding = 10.0;
        // Padding is 10% of the screen width on each side, e.g. a 1080 px wide screen gives 108
        // px.
        double margin = width * (padding / 100);
        // The overload with explicit width and height uses the full display size, so it does not
        // depend on the map view having been laid out.
        cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) margin);
        map.animateCamera(cameraUpdate);
        if(bottomSheet.getState()!=BottomSheetBehavior.STATE_COLLAPSED)
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Moves the focus to the next or previous id in vehicleIds, wrapping at both ends: going
     * forward from the last index gives 0, and going back from 0 gives size - 1.
     */
    private void cycleMarker(boolean isForward) {
        if (isForward) {
            if (markerIndex >= vehicleIds.size() - 1) {
                markerIndex = 0;
            } else {
                markerIndex++;
            }
        } else {
            if (markerIndex <= 0) {
                markerIndex = vehicleIds.size() - 1;
            } else {
                markerIndex--;
            }
        }
        // With an empty list the index becomes -1 going backward, so nothing is looked up, and no
        // animation holds back refreshes, until at least one vehicle is known.
        if (vehicleIds.size() != 0) {
            Log.e("AnimateMarker","False");
            canAnimate = false;
            // The id at markerIndex maps to its marker, and the marker id maps back to the stored
            // vehicle; both maps are filled in the same pass of updateVehicles, so the lookups
            // find entries.
            final Marker marker = markersByVehicleId.get(vehicleIds.get(markerIndex));
            selectedVehicle = vehiclesByMarkerId.get(marker.getId());
            marker.showInfoWindow();
            focusedMarker = marker;
            showVehicleInfo(selectedVehicle);
            // Zooms to level 14 on the marker over 1000 ms. canAnimate is restored in both
            // onFinish and onCancel, so a cancelled animation (a user gesture or another camera
            // move) does not leave updates blocked.
            map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(marker.getPosition(), 14f)), 1000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    canAnimate=true;
                    Log.e("AnimateMarker", "True");
                }

                @Override
                public void onCancel() {
                    canAnimate = true;
                }
            });
        }
    }

    /**
     * Applies a batch of vehicles to the map. The whole call is ignored when the array is null or
     * empty, the map is not ready yet, or a cycling animation is running.
     */
    public void updateVehicles(Vehicle[] vehicles) {
        if (vehicles != null && vehicles.length > 0 && map != null&&canAnimate) {
            for (int i = 0; i < vehicles.length; i++) {
                Vehicle vehicle = vehicles[i];
                final int id = vehicle.getId();
                // Vehicles without both coordinates are skipped entirely: they get no marker and
                // are not added to vehicleIds, so cycling never reaches them.
                if (canAnimate && vehicle.getLongitude() != null && vehicle.getLongitude().trim().length() > 0 && vehicle.getLatitude() != null && vehicle.getLatitude().trim().length() > 0) {
                    double latitude = Double.parseDouble(vehicle.getLatitude());
                    double longitude = Double.parseDouble(vehicle.getLongitude());
                    LatLng latLng = new LatLng(latitude, longitude);
                    Marker marker = markersByVehicleId.get(id);
                    // First sighting of this id: the marker is created and the id is appended,
                    // which fixes its place in the cycling order.
                    if (marker == null) {
                        marker = map.addMarker(new MarkerOptions()
                                .position(latLng));
                        vehicleIds.add(id);
                        markersByVehicleId.put(id, marker);
                    }
                    if(canAnimate) {
                        marker.setRotation(vehicle.getAngle());
                        marker.setPosition(latLng);
                        vehiclesByMarkerId.put(marker.getId(), vehicle);
                        // Icon priority: a named bundled icon (icon_file), then a remote image
                        // (icon) loaded through Picasso, then a state-based car icon from
                        // AppHelper.
                        if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {
                            String icon_file = vehicle.getIcon_file();
                            int index = icon_file.lastIndexOf(".");
                            String icon = icon_file.substring(0, index);
                            marker.setIcon(AppHelper.loadMarkerIcon(EagleViewActivity.this, icon, 40, 80));
                        } else if (vehicle.getIcon() != null) {
                            Log.i("Image>>>", "No Found");
                            Log.i("Image>>> Url", AppHelper.getBaseUrl(this) + vehicle.getIcon());
                            // A final copy is needed so the anonymous Target can refer to this
                            // marker.
                            final Marker capturedMarker = marker;

                            // The load is asynchronous. onPrepareLoad puts the state-based icon on
                            // the marker as a placeholder, onBitmapLoaded replaces it with the
                            // image scaled to 40x80, and onBitmapFailed sets the state-based icon
                            // again.
                            Picasso.with(this).load(AppHelper.resolveUrl(this, vehicle.getIcon())).into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 40, 80, false);
                                    capturedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(scaledBitmap));
                                }

                                @Override
                                public void onBitmapFailed(Drawable drawable) {
                                    AppHelper.setCarMarkerIcon(EagleViewActivity.this, capturedMarker
                                            , vehicle.getState(), 40, 80);

                                }

                                @Override
                                public void onPrepareLoad(Drawable drawable) {
                                    AppHelper.setCarMarkerIcon(EagleViewActivity.this, capturedMarker
                                            , vehicle.getState(), 40, 80);
                                }
                            });

                        }
                        else {
                            AppHelper.setCarMarkerIcon(EagleViewActivity.this, marker
                                    , vehicle.getState(), 40, 80);
                        }

                        // When a vehicle is focused and this update belongs to it, updateMarker
                        // redoes the marker and pans the camera so the view follows the vehicle.
                        if (focusedMarker != null) {
                            Vehicle vehicleInfo = vehiclesByMarkerId.get(focusedMarker.getId());
                            if (vehicleInfo.getId() == id) {
                                updateMarker(focusedMarker, vehicle);
                            }
                        }
                    }
                }
            }
            // In overview mode, every batch refits the camera to all markers and collapses the
            // card.
            if (focusedMarker == null && !markersByVehicleId.isEmpty()) {
                fitAllMarkers();
            }

        }
    }

    /**
     * Requests distance, drive and stop durations, top speed and average speed for the vehicle
     * between startDate and endDate, sending the stored API token as a bearer token.
     */
    public void loadTripStats(Vehicle vehicle) {
        ApiService networkService = ApiClient.create(ApiService.class);
        networkService.getDeviceStats("Bearer " +
                        AppHelper.getApiToken(this),
                vehicle.getId(), startDate, endDate)
                .enqueue(new ApiCallback<JsonObject>(EagleViewActivity.this, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> apiResponse) {
                JsonObject response = apiResponse.body();
                // Each of the five fields shows "NA" when it is missing from the response; all
                // five show "NA" when the status check fails. onErrorResponse and onError leave
                // the previous values on screen.
                if (AppHelper.isStatusOk(response, EagleViewActivity.this)) {
                    if (AppHelper.hasField(response, "distance_travelled")) {
                        distanceText.setText(response.get("distance_travelled").getAsString());
                    } else {
                        distanceText.setText("NA");
                    }
                    if (AppHelper.hasField(response, "drives_duration")) {
                        drivesDurationText.setText(response.get("drives_duration").getAsString());
                    } else {
                        drivesDurationText.setText("NA");
                    }
                    if (AppHelper.hasField(response, "stops_duration")) {
                        stopsDurationText.setText(response.get("stops_duration").getAsString());
                    } else {
                        stopsDurationText.setText("NA");
                    }
                    if (AppHelper.hasField(response, "top_speed")) {
                        topSpeedText.setText(response.get("top_speed").getAsString());
                    } else {
                        topSpeedText.setText("NA");
                    }
                    if (AppHelper.hasField(response, "avg_speed")) {
                        averageSpeedText.setText(response.get("avg_speed").getAsString());
                    } else {
                        averageSpeedText.setText("NA");
                    }
                } else {
                    distanceText.setText("NA");
                    drivesDurationText.setText("NA");
                    stopsDurationText.setText("NA");
                    topSpeedText.setText("NA");
                    averageSpeedText.setText("NA");
                }
                // The card is expanded only after the stats arrive, whichever path selected the
                // vehicle.
                if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }

            @Override
            protected void onErrorResponse(Response<JsonObject> apiResponse) {
            }

            @Override
            protected void onError(Throwable error) {
            }

        });
    }

    /**
     * Fetches all devices and hands them to updateVehicles. Offline, it shows a snackbar instead.
     * While a cycling animation runs, it returns without showing progress or sending a request.
     */
    public void refreshVehicles() {
        if (BaseActivity.isNetworkConnected()) {
            if(canAnimate) {
                showProgress("Loading...");
                ApiService networkService = ApiClient.create(ApiService.class);
                AppHelper.getApiToken(getApplicationContext());
                networkService.getDevices
                        ("Bearer " + AppHelper.getApiToken(getApplicationContext()), AppHelper.getUserUniqueId(EagleViewActivity.this), 1)
                        .enqueue(new ApiCallback<JsonObject>(getApplicationContext()
                        , true, false) {
                    @Override
                    protected void onResponse(Response<JsonObject> apiResponse) {

                        // The progress indicator is dismissed in all three callbacks, so it closes
                        // whether the call succeeds, returns an error or fails.
                        dismissProgress();

                        JsonObject response = apiResponse.body();
                        if (AppHelper.isStatusOk(response, getApplicationContext())) {
                            if (AppHelper.hasField(response, "devices")) {
                                // The devices array goes through AppHelper.filterJsonArray before
                                // Gson maps it to Vehicle objects.
                                Vehicle[] vehicles = AppHelper.fromJson
                                        (AppHelper.filterJsonArray(response.get("devices").getAsJsonArray()), Vehicle[].class);
                                // Checked again because a cycling animation may have started while
                                // the request was in flight.
                                if(canAnimate) {
                                    updateVehicles(vehicles);
                                }
                            }
                        }
                    }

                    @Override
                    protected void onErrorResponse(Response<JsonObject> apiResponse) {
                        dismissProgress();

                    }

                    @Override
                    protected void onError(Throwable error) {
                        dismissProgress();
                    }

                });
            }
        } else {
            showNICSnackbar(liveTrackingLayout);
        }
    }

    /**
     * Fills the card from the vehicle, swaps in a new sensor adapter and starts a stats request.
     * When icon_file is empty, the card image is not changed and keeps whatever was shown before.
     */
    public void showVehicleInfo(Vehicle vehicle) {
        if (vehicle.getIcon_file()!=null&&vehicle.getIcon_file().trim().length()>0) {
            String icon_file = vehicle.getIcon_file();
            int index=icon_file.lastIndexOf(".");
            String icon=icon_file.substring(0,index);
            deviceImage.setImageResource(AppHelper.getDrawableId(this,icon));
        }
        deviceNameText.setText(vehicle.getName());
        lastConnectionText.setText(vehicle.getDt_tracker());
        speedText.setText(vehicle.getSpeed());
        statusText.setText(vehicle.getStatus());
        addressText.setText(vehicle.getAddress());
        unitOfSpeedText.setText(vehicle.getUnit_of_speed());

        // Keep the sensor list scroll position across adapter swaps
        recyclerLayoutState= sensorRecyclerView.getLayoutManager().onSaveInstanceState();

            SensorListAdapter sensorAdapter=new SensorListAdapter(EagleViewActivity.this,vehicle,infoLabels);
            sensorRecyclerView.setAdapter(sensorAdapter);
            // Restoring the saved state keeps the horizontal sensor list at the same scroll
            // position instead of jumping back to the start when the adapter is replaced.
            sensorRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerLayoutState);

        // An ignition status of 1 shows the on icon; any other value shows the off icon.
        if (vehicle.getIgnition_status() == 1) {
            ignitionIcon.setImageResource(R.drawable.ic_iginition_on);
        } else {
            ignitionIcon.setImageResource(R.drawable.ic_iginition_off);
        }
        if (vehicle.getDefence() == 1) {
            defenceIcon.setVisibility(View.VISIBLE);
        } else {
            defenceIcon.setVisibility(View.GONE);
        }
        // A connection value of 2 gives the green icon, 1 gives orange, and any other value gives
        // grey.
        if (vehicle.getConnection() == 2) {
            connectionIcon.setImageResource(R.drawable.connection_green);
        } else if (vehicle.getConnection() == 1) {
            connectionIcon.setImageResource(R.drawable.connection_orange);
        } else {
            connectionIcon.setImageResource(R.drawable.connection_grey);
        }
        loadTripStats(vehicle);
    }

    /**
     * Stores the map so updateVehicles can start drawing, applies the saved map type and settings,
     * and installs the click and info window handlers.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if(AppHelper.getMapType(getApplicationContext())==GoogleMap.MAP_TYPE_HYBRID){
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }else {
            map.setMapType(AppHelper.getMapType(getApplicationContext()));
        }
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(false);
        // A tap on empty map collapses the card.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        // Selects the tapped marker's vehicle and expands the card. Returning false keeps the
        // map's default behaviour: the camera centres on the marker and its info window opens.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                selectedVehicle = vehiclesByMarkerId.get(marker.getId());
                showVehicleInfo(selectedVehicle);
                if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                return false;
            }
        });
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker mapMarker) {
                // Returning null here makes the map use its default window frame, filled by
                // getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {

                View view = getLayoutInflater().inflate(R.layout.eagle_marker_infowindow_view, null);
                TextView nameTextView = (TextView) view.findViewById(R.id.txt_device);
                nameTextView.setVisibility(View.VISIBLE);
                TextView statusTextView = (TextView) view.findViewById(R.id.txt_device_status);
                TextView lastConnectedTextView = (TextView) view.findViewById(R.id.txt_device_time);
                TextView speedTextView = (TextView) view.findViewById(R.id.txt_device_target);
                speedTextView.setVisibility(View.VISIBLE);
                TextView ignitionTextView = (TextView) view.findViewById(R.id.txt_device_ignition);
                Vehicle vehicle;
                // Every selection path sets selectedVehicle before a window opens, so the window
                // shows the selected vehicle; the marker's own entry is used only while nothing
                // has been selected.
                if(selectedVehicle==null) {
                    vehicle = vehiclesByMarkerId.get(marker.getId());
                    if(vehicle==null){
                        vehicle=selectedVehicle;
                    }
                }else {
                    vehicle=selectedVehicle;
                }
                // With no vehicle, the inflated layout is returned with its default text.
                if (vehicle != null) {
                    nameTextView.setText(vehicle.getName());
                    statusTextView.setText(vehicle.getStatus());
                    lastConnectedTextView.setText(vehicle.getDt_tracker());
                    speedTextView.setText(vehicle.getInfo());
                    if (vehicle.getIgnition_status() == 1) {
                        ignitionTextView.setText("On");
                    } else {
                        ignitionTextView.setText("Off");
                    }
                }
                return view;
            }
        });
    }

    /**
     * Handles the toolbar buttons. Each toggle button keeps its on/off state in the view's
     * selected flag and flips it after acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // When a vehicle is focused, tapping this button zooms back out to all markers and
            // hides the info window. Otherwise it restarts cycling so the first step lands on the
            // first vehicle.
            case R.id.img_target:

                // The icon follows the state before the flip below, so a selected button shows the
                // pressed icon on this click.
                if (v.isSelected()) {
                    targetButton.setImageResource(R.drawable.ic_target_press);
                } else {
                    targetButton.setImageResource(R.drawable.ic_target_normal);
                }
                if (focusedMarker != null) {
                    fitAllMarkers();
                    focusedMarker.hideInfoWindow();
                    focusedMarker = null;
                } else {
                    markerIndex = -1;
                    cycleMarker(true);
                }
                v.setSelected(!v.isSelected());
                break;

            case R.id.img_refresh:

                refreshVehicles();
                break;

            // The left and right arrows show the pressed target icon, copy the arrow's selected
            // state onto the target button, and step one vehicle backward or forward.
            case R.id.device_left:

                targetButton.setImageResource(R.drawable.ic_target_press);
                targetButton.setSelected(v.isSelected());
                cycleMarker(false);
                break;

            case R.id.device_right:

                targetButton.setImageResource(R.drawable.ic_target_press);
                targetButton.setSelected(v.isSelected());
                cycleMarker(true);
                break;

            // Traffic is enabled when the button was unselected and disabled when it was selected;
            // the selected flag is then flipped to match.
            case R.id.image_traffic:
                if (map != null) {
                    map.setTrafficEnabled(!v.isSelected());
                }
                v.setSelected(!v.isSelected());
                break;

            // Toggles between the normal and hybrid map types by the button's selected state.
            case R.id.img_map_switch:
                if (v.isSelected()) {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                v.setSelected(!v.isSelected());
                break;

        }
    }

    /**
     * Binds the views and registers this activity as the click listener, then requests the map;
     * the map callback arrives later in onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eagle_view);
        infoLabels.put("odometer", getResources().getString(R.string.odometer));
        infoLabels.put("ignition", getResources().getString(R.string.ignition));
        infoLabels.put("network", getResources().getString(R.string.network));
        infoLabels.put("ac", getResources().getString(R.string.ac));
        infoLabels.put("fuel", getResources().getString(R.string.fuel));
        infoLabels.put("parking", getResources().getString(R.string.parking));
        infoLabels.put("temp", getResources().getString(R.string.temp));
        infoLabels.put("door", getResources().getString(R.string.door));
        infoLabels.put("charging", getResources().getString(R.string.charging));
        infoLabels.put("battery", getResources().getString(R.string.battery));
        // Time is set to midnight and the same instant is formatted twice, so startDate equals
        // endDate. Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        startDate = dateFormat.format(calendar.getTime());
        endDate = dateFormat.format(calendar.getTime());
        infoCard = (LinearLayout) findViewById(R.id.vehicleinfoCard);
        // The card view is driven as a bottom sheet and starts collapsed; its callback does
        // nothing.
        bottomSheet = BottomSheetBehavior.from(infoCard);
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float v) {
            }

            @Override
            public void onStateChanged(View view, int i) {
            }
        });
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        targetButton = (ImageView) findViewById(R.id.img_target);
        refreshButton = (ImageView) findViewById(R.id.img_refresh);
        targetButton.setOnClickListener(this);

        refreshButton.setOnClickListener(this);
        trafficButton = (ImageView) findViewById(R.id.image_traffic);
        mapSwitchButton = (ImageView) findViewById(R.id.img_map_switch);
        mapSwitchButton.setOnClickListener(this);
        trafficButton.setOnClickListener(this);
        ignitionIcon = (ImageView) findViewById(R.id.image_ignition_status);
        defenceIcon = (ImageView) findViewById(R.id.img_defence);
        connectionIcon = (ImageView) findViewById(R.id.img_connection_status);
        deviceNameText = (TextView) findViewById(R.id.txt_device);
        lastConnectionText = (TextView) findViewById(R.id.txt_last_connection);
        speedText = (TextView) findViewById(R.id.txt_device_speed);
        statusText = (TextView) findViewById(R.id.txt_device_status);
        addressText = (TextView) findViewById(R.id.txt_device_address);
        unitOfSpeedText = (TextView) findViewById(R.id.txt_unit_of_speed);
        distanceText = (TextView) findViewById(R.id.txt_distance_travelled);
        drivesDurationText = (TextView) findViewById(R.id.txt_drives_duration);
        stopsDurationText = (TextView) findViewById(R.id.txt_stops_duration);
        topSpeedText = (TextView) findViewById(R.id.txt_top_speed);
        averageSpeedText = (TextView) findViewById(R.id.txt_average_speed);
        deviceImage = (ImageView) findViewById(R.id.image);
        deviceImage.setScaleType(ImageView.ScaleType.FIT_XY);

        leftButton=(ImageView)findViewById(R.id.device_left);
        leftButton.setOnClickListener(this);
        rightButton=(ImageView)findViewById(R.id.device_right);
        rightButton.setOnClickListener(this);

        liveTrackingLayout = (RelativeLayout) findViewById(R.id.activity_live_tracking);

        sensorRecyclerView=(RecyclerView)findViewById(R.id.sensor_recycler_view);
        // The layout manager has to be set here, because showVehicleInfo calls getLayoutManager()
        // to save and restore the scroll state.
        LinearLayoutManager sensorLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false);
        sensorRecyclerView.setLayoutManager(sensorLayoutManager);

        //Get the map fragment
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        //Register to be notified when the map is ready to use
        fragment.getMapAsync(EagleViewActivity.this);

    }

    /**
     * Refreshes the vehicles each time the activity returns to the foreground; existing markers
     * are reused by vehicle id.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshVehicles();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
