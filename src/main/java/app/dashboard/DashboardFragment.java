/*
 * Shows a home screen with per-status vehicle counts and a map of vehicle markers that switches
 * between a rounded card and a full-bleed view, with a bottom sheet of details for one picked
 * vehicle. Once the map is ready and its tiles have loaded, loadVehicles fetches the device list
 * and updateVehicles adds or moves markers through three collections that must stay in step:
 * vehicle id to marker, marker id to latest Vehicle, and the ordered id list used for left and
 * right cycling. Picking a marker, by tap or by cycling, feeds showVehicleDetails, which fills the
 * sheet and starts an address lookup and a request for today's stats. Two shared flags steer most
 * methods: cardMode picks the map layout and the marker icon style, and updatesEnabled is cleared
 * during a cycling animation so marker updates are skipped until the camera finishes or is
 * cancelled.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SensorListAdapter;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;
import app.util.GeocoderClient;

import com.veltarel.activities.MainActivity;
import com.veltarel.model.Dashboard;
import com.veltarel.model.GeocoderModels;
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

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.maps.android.ui.IconGenerator;

/**
 * Serves as the map-ready callback for the map fragment found in onCreateView, and as the single
 * click listener for every button and counter layout registered there, with onClick dispatching by
 * view id.
 */
public class DashboardFragment extends BaseFragment implements OnMapReadyCallback, View.OnClickListener {
    RelativeLayout yardLayout;
    RelativeLayout offlineLayout;
    /**
     * Set in onAttach, before onCreateView runs; the network calls, the marker icon builder and
     * the view setup all read it, so it is null only before attach.
     */
    Context hostContext;
    SimpleDateFormat dateFormat;
    TextView movingCountView;
    /**
     * Together with endDate this holds today's date as yyyy-MM-dd, set once in onCreate;
     * loadDistanceStats appends a start and an end time of day to span the whole day.
     */
    String startDate;
    TextView offlineCountView;
    String endDate;
    TextView stoppedCountView;
    LinearLayout controlsLayout;
    TextView inYardCountView;
    TextView messageView;
    GoogleMap mapController;
    TextView eagleTitleView;
    ImageView closeMapButton;
    GeocoderClient addressResolver;
    ImageView deviceLeftButton;
    ImageView deviceRightButton;
    /**
     * The vehicle whose details the sheet shows; the info window adapter uses it, when set, in
     * place of the tapped marker's own vehicle.
     */
    private Vehicle selectedVehicle;
    ImageView trafficToggle;
    ImageView mapSwitchButton;

    ImageView targetButton;

    ImageView dashboardRefreshButton;
    RelativeLayout liveTrackingLayout;

    //Bottom view details
    TextView speedView;
    TextView deviceNameView;
    TextView statusView;
    TextView lastConnectionView;
    TextView addressView;
    TextView speedUnitView;
    ImageView ignitionIcon;
    ImageView connectionIcon;
    ImageView defenceIcon;
    ImageView vehicleImage;
    TextView distanceView;
    TextView drivesDurationView;
    TextView stopsDurationView;
    TextView topSpeedView;
    TextView averageSpeedView;


    TextView nameView;
    LinearLayout vehicleInfoCard;
    BottomSheetBehavior sheetBehavior;
    private RecyclerView sensorList;
    private Parcelable sensorListState;

    LinearLayout statsLayout;
    CardView mapCard;

    RelativeLayout movingLayout;
    RelativeLayout stoppedLayout;
    /**
     * Keyed by the marker's id string (marker.getId()). The entry is replaced on each refresh, so it
     * always holds the latest Vehicle for that marker.
     */
    Map<String, Vehicle> vehicleByMarker = new HashMap<>();
    /**
     * Each vehicle id once, in the order its marker was made; cycleVehicle indexes into this list.
     */
    List<Integer> vehicleIds = new ArrayList<>();
    /**
     * Vehicle id to its map marker; fitBounds spans every value, and cycleVehicle looks up the
     * entry for the id at currentIndex.
     */
    Map<Integer, Marker> markerByVehicleId = new HashMap<>();
    /**
     * Cleared by cycleVehicle while its camera animation runs and set again on finish or cancel;
     * loadVehicles and updateVehicles skip all work while it is false.
     */
    boolean updatesEnabled = true;
    /**
     * Non-null while one vehicle is picked; it stops the camera refit in updateVehicles and
     * decides whether the target button zooms out or starts cycling.
     */
    private Marker selectedMarker = null;
    /**
     * Position in vehicleIds for cycling; the target button sets it to -1 so that the next forward
     * step lands on index 0.
     */
    private int currentIndex = 0;
    /**
     * Sensor key to display label, filled in onCreateView; the LinkedHashMap iterates in insertion
     * order, and each new SensorListAdapter receives it.
     */
    Map<String, String> sensorLabels = new LinkedHashMap<>();
    boolean ready = true;
    /**
     * True while the map sits in the rounded card with the stats visible, false in full view;
     * createMarkerIcon and loadDistanceStats also branch on it.
     */
    boolean cardMode = true;
    /**
     * Truncated to midnight of the current day in onCreate and used only to format the stats date
     * range.
     */
    Calendar calendar = Calendar.getInstance();
    boolean active = true;



    /**
     * Stores the map, applies the saved map type and registers the map listeners; vehicles are
     * loaded only after the first tiles render, through the loaded callback, so no marker exists
     * before that.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mapController = googleMap;
        if (AppHelper.getMapType(hostContext) == GoogleMap.MAP_TYPE_HYBRID) {
            mapController.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else {
            mapController.setMapType(AppHelper.getMapType(hostContext));
        }


        mapController.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                loadVehicles();
            }
        });


        mapController.setIndoorEnabled(false);
        mapController.setBuildingsEnabled(true);
        mapController.getUiSettings().setZoomControlsEnabled(false);
        mapController.getUiSettings().setCompassEnabled(false);

        mapController.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(@NonNull LatLng latLng) {
                // A corner radius above zero means card mode, so a tap on the small map expands it
                // to full view; in full view the tap only collapses an expanded sheet.
                if(mapCard.getRadius()>0) {
                    cardMode = false;
                    toggleMapSize();
                }

           if(sheetBehavior.getState()== BottomSheetBehavior.STATE_EXPANDED)
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        mapController.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Expanding the map calls toggleMapSize with cardMode false, which also reloads
                // vehicles. Returning false keeps the map's default marker handling, which centers
                // the camera on the marker and opens its info window.
                selectedVehicle = vehicleByMarker.get(marker.getId());
                cardMode = false;
                toggleMapSize();

                selectedVehicle = vehicleByMarker.get(marker.getId());
                selectedMarker=marker;
                showVehicleDetails(selectedVehicle);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);


                return false;
            }
        });

        mapController.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                // Builds a new view each time the window is drawn; the text comes from
                // selectedVehicle when one is set, otherwise from the tapped marker's entry, and
                // with neither the views keep their layout text.
                @SuppressLint("InflateParams") final View v = getLayoutInflater().inflate(R.layout.eagle_marker_infowindow_view, null);
                TextView txtName = (TextView) v.findViewById(R.id.txt_device);
                txtName.setVisibility(View.VISIBLE);
                TextView txtStatus = (TextView) v.findViewById(R.id.txt_device_status);
                TextView txtTime = (TextView) v.findViewById(R.id.txt_device_time);
                TextView txtTarget = (TextView) v.findViewById(R.id.txt_device_target);
                txtTarget.setVisibility(View.VISIBLE);
                TextView txtIgnitionStatus = (TextView) v.findViewById(R.id.txt_device_ignition);



                Vehicle vehicle = selectedVehicle != null ? selectedVehicle : vehicleByMarker.get(marker.getId());

                if (vehicle != null) {
                    txtName.setText(vehicle.getName());
                    txtStatus.setText(vehicle.getStatus());
                    txtTime.setText(vehicle.getDt_tracker());
                    txtTarget.setText(vehicle.getInfo());
                    // Any ignition value other than 1 reads as Off.
                    if (vehicle.getIgnition_status()==1) {
                        txtIgnitionStatus.setText("On");
                    }else{
                        txtIgnitionStatus.setText("Off");
                    }

                }
                return v;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null uses the map's default frame around the contents from getInfoContents.
                return null;
            }
        });
    }

    /**
     * Called from updateVehicles for the selected marker: repositions it, redraws its icon,
     * refreshes the sheet and pans the camera over one second at the current zoom. Latitude and
     * longitude must be numeric strings, as parseDouble throws NumberFormatException otherwise.
     * Re-showing the info window only when it is already open redraws its contents with the new
     * data without opening a closed one.
     */
    private void moveMarker(Marker marker, Vehicle vehicle) {

        selectedVehicle = vehicle;
        double lat = Double.parseDouble(vehicle.getLatitude());
        double lon = Double.parseDouble(vehicle.getLongitude());
        marker.setPosition(new LatLng(lat,lon));
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(vehicle)));
        if(marker.isInfoWindowShown())
        marker.showInfoWindow();
        // Each refresh of the selected vehicle runs showVehicleDetails again, which starts a new
        // address lookup and a new stats request.
        showVehicleDetails(selectedVehicle);

        mapController.animateCamera(
                CameraUpdateFactory.newLatLng(new LatLng(Double.valueOf(vehicle.getLatitude()),
                        Double.valueOf(vehicle.getLongitude()))), 1000, null);

    }

    /**
     * Holds the last camera update built by fitBounds.
     */
    CameraUpdate boundsUpdate;

    /**
     * Fits the camera to every marker's current position, with padding of 10% of the map width.
     * For example, a width of 1080 gives a padding of 108 px. This throws if no marker has been
     * added yet, so callers check for one first.
     */
    private void fitBounds() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (Marker marker : markerByVehicleId.values()) boundsBuilder.include(marker.getPosition());
        LatLngBounds latLngBound = boundsBuilder.build();
        int width = this.mapCard.getWidth();
        int height = this.mapCard.getHeight();
        int padding = (int) (width * 0.10d);
        // At a card height of 350 px or less the camera is left where it is, for example while the
        // card still has height 0 before layout; the sheet is collapsed either way.
        if (height > 350) {
            boundsUpdate = CameraUpdateFactory.newLatLngBounds(latLngBound, width, height, padding);
            mapController.animateCamera(boundsUpdate);
        }
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Steps currentIndex one place through vehicleIds with wrap-around, then selects that vehicle,
     * opens its info window, fills the sheet and zooms the camera to it at level 14 over one
     * second. With 3 ids, forward from 2 goes to 0 and backward from 0 goes to 2.
     */
    private void cycleVehicle(boolean forward) {
        Log.e("AnimateMarker", "False");
        // With an empty list, size minus one is -1, so forward resets the index to 0 and backward
        // from 0 sets it to -1; the size check below keeps either value from being used as an
        // index.
        if (forward) {
            if (currentIndex >= vehicleIds.size() - 1) {
                currentIndex = 0;
            } else {
                currentIndex++;
            }
        } else {
            if (currentIndex <= 0) {
                currentIndex = vehicleIds.size() - 1;
            } else {
                currentIndex--;
            }
        }
        if (vehicleIds.size() != 0) {
            // Only an animation that is started pauses the updates, so a step with no vehicles
            // loaded yet leaves them running.
            updatesEnabled = false;
            Marker marker = markerByVehicleId.get(vehicleIds.get(currentIndex));
            // Every marker in markerByVehicleId got its vehicleByMarker entry in the same pass of
            // updateVehicles, so this finds the latest Vehicle for it.
            selectedVehicle = vehicleByMarker.get(marker.getId());
            marker.showInfoWindow();
            selectedMarker = marker;
            showVehicleDetails(selectedVehicle);
            // Both onFinish and onCancel restore updates, so a map tap or another cycling step
            // that interrupts the animation still lets refreshes resume.
            mapController.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(marker.getPosition(), 14.0f)), 1000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    updatesEnabled = true;
                    Log.e("AnimateMarker", "True");
                }

                @Override
                public void onCancel() {
                    updatesEnabled = true;
                }
            });
        }
    }

    /**
     * Requests a token with the stored API token as a bearer header and, when the body reports
     * status 1, writes the token and the gs value, serialized to JSON by Gson, into the default
     * shared preferences.
     */
    private void fetchJwtToken(final Context context) {
        ApiService apiService = ApiClient.create(ApiService.class);
        String accessToken = AppHelper.getApiToken(context);
        assert accessToken != null;
        apiService.getJwtToken("Bearer " + AppHelper.getApiToken(context)).enqueue(new Callback<GeocoderModels.GetJwtTokenResponse>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onResponse(Call<GeocoderModels.GetJwtTokenResponse> call, Response<GeocoderModels.GetJwtTokenResponse> response) {
                // A non-success status has no body: nothing is stored then, as on a failure.
                if (response != null && response.body() != null) {
                    if (response.body().getStatus() == 1) {

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        editor.putString("jwtToken", response.body().getToken());
                        editor.putString("gs", new Gson().toJson(response.body().getGs()));
                        // commit writes synchronously, so it blocks the thread running the
                        // callback, which for Retrofit on Android is the main thread.
                        editor.commit();
                    }

                }
            }

            @Override
            public void onFailure(Call<GeocoderModels.GetJwtTokenResponse> call, Throwable t) {
                t.getMessage();
            }
        });
    }

    /**
     * Fetches the device list and passes it to updateVehicles. It returns at once when offline or
     * while cycling has paused updates; error responses and failures are ignored, so markers keep
     * their last positions.
     */
    public void loadVehicles() {
        if (!AppHelper.isOnline() || !updatesEnabled) {
            return;
        }
        ApiService apiService = ApiClient.create(ApiService.class);
        String accessToken = AppHelper.getApiToken(this.hostContext);
        assert accessToken != null;
        apiService.getDevices("Bearer " + AppHelper.getApiToken(this.hostContext), AppHelper.getUserUniqueId(this.hostContext), 1).enqueue(new ApiCallback<JsonObject>(this.hostContext, true, false) {

             @Override
             protected void onResponse(Response<JsonObject> response) {
                 JsonObject body = response.body();
                 if (!AppHelper.isStatusOk(body, DashboardFragment.this.hostContext) || !AppHelper.hasField(body, "devices")) {
                      return;
                 }
                 // Round-trips the devices array through JSON text into a Vehicle array.
                 Vehicle[] vehicles = AppHelper.fromJson(AppHelper.toJson(body.get("devices").getAsJsonArray()), Vehicle[].class);

                 // The flag is checked again here because a cycling animation may have started
                 // while the request was in flight.
                 if(updatesEnabled)
                 updateVehicles(vehicles);

             }

             @Override
             protected void onErrorResponse(Response<JsonObject> response) {

             }

             @Override
             protected void onError(Throwable t) {
             }
                });
    }
    /**
     * Switches layouts by cardMode, which callers set before calling. True shows the stats, hides
     * the full-map controls, clears the selection and rounds the card with margins; false removes
     * margins and radius, enables zoom controls and compass, and hides the stats. Both paths end
     * by reloading vehicles, which, when online and not paused, redraws every marker icon in the
     * style createMarkerIcon picks for the new mode.
     */
    public void toggleMapSize() {

       if(cardMode){

           show(statsLayout);
           deviceLeftButton.setVisibility(View.GONE);
           deviceRightButton.setVisibility(View.GONE);
           controlsLayout.setVisibility(View.GONE);
           closeMapButton.setVisibility(View.GONE);
           eagleTitleView.setVisibility(View.GONE);
           targetButton.setSelected(false);
           if(selectedMarker != null) {
               selectedMarker.hideInfoWindow();
               selectedMarker = null;
           }
           if(sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
           sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
           ((ViewGroup.MarginLayoutParams) mapCard.getLayoutParams()).setMargins(32, 20, 32, 30);

               mapCard.requestLayout();
               // The radius also marks the mode: the map click listener expands the map only when
               // it is above zero, so this value must stay positive in card mode and zero in full
               // view.
               mapCard.setRadius(15);

           if(mapController !=null){
               mapController.getUiSettings().setZoomControlsEnabled(false);
               mapController.getUiSettings().setCompassEnabled(false);
           }

       }
       else {

           ((ViewGroup.MarginLayoutParams) mapCard.getLayoutParams()).setMargins(0,0,0,0);

               mapCard.requestLayout();
               mapCard.setRadius(0);

           if(mapController !=null){
               mapController.getUiSettings().setZoomControlsEnabled(true);
               mapController.getUiSettings().setCompassEnabled(true);
           }
           closeMapButton.setVisibility(View.VISIBLE);
           deviceLeftButton.setVisibility(View.VISIBLE);
           deviceRightButton.setVisibility(View.VISIBLE);
           controlsLayout.setVisibility(View.VISIBLE);
           eagleTitleView.setVisibility(View.VISIBLE);
           hide(statsLayout);
       }
        loadVehicles();
    }

    /**
     * Writes the four counts; the in-yard counter shows the summary's idle value.
     */
    public void showSummary(Dashboard.Summary summary) {
        movingCountView.setText(String.valueOf(summary.getMoving()));
        stoppedCountView.setText(String.valueOf(summary.getStopped()));
        offlineCountView.setText(String.valueOf(summary.getOffline()));
        inYardCountView.setText(String.valueOf(summary.getIdle()));

    }

    /**
     * Fills the sheet from one vehicle and starts two requests, the address lookup and today's
     * stats, whose callbacks fill their own views later. The vehicle image is replaced only when
     * an icon file is named, so a vehicle without one keeps the image of the previous vehicle
     * shown.
     */
    @SuppressLint("SetTextI18n")
    public void showVehicleDetails(@NonNull Vehicle vehicle) {

        if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {
            String imageName = vehicle.getIcon_file();
            // The extension is cut at the last dot, so car.png becomes car; a name without a dot
            // gives lastIndexOf -1 and makes substring throw.
            imageName = imageName.substring(0, imageName.lastIndexOf("."));
            vehicleImage.setImageResource(AppHelper.getDrawableId(hostContext, imageName));
        }

        deviceNameView.setText(vehicle.getName());
        lastConnectionView.setText(vehicle.getDt_tracker());
        speedView.setText(vehicle.getSpeed());
        statusView.setText(vehicle.getStatus());

        resolveAddress(requireContext(),Double.parseDouble(vehicle.getLatitude()),Double.parseDouble(vehicle.getLongitude()));

        speedUnitView.setText(vehicle.getUnit_of_speed());

        // The layout manager state is saved and restored around the adapter swap so the horizontal
        // sensor list keeps its scroll position between refreshes.
        sensorListState = sensorList.getLayoutManager().onSaveInstanceState();
        SensorListAdapter adapter = new SensorListAdapter(hostContext,vehicle,sensorLabels);
        sensorList.setAdapter(adapter);
        sensorList.getLayoutManager().onRestoreInstanceState(sensorListState);

        if (vehicle.getIgnition_status() == 1) {
            ignitionIcon.setImageResource(R.drawable.ic_iginition_on);
        } else {
            ignitionIcon.setImageResource(R.drawable.ic_iginition_off);
        }

        // The defence icon is shown only for the value 1.
        if (vehicle.getDefence() == 1) {
            defenceIcon.setVisibility(View.VISIBLE);
        }else{
            defenceIcon.setVisibility(View.GONE);
        }

        // A connection value of 2 gives the green icon, 1 the orange one, and any other value the
        // grey one.
        if (vehicle.getConnection() == 2) {
            connectionIcon.setImageResource(R.drawable.connection_green);
        } else if(vehicle.getConnection() == 1){
            connectionIcon.setImageResource(R.drawable.connection_orange);
        }else{
            connectionIcon.setImageResource(R.drawable.connection_grey);
        }

        loadDistanceStats(vehicle);


    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the view setup and callbacks, which run after attach.
        this.hostContext = context;
    }

    @Override
    public void onClick(View v) {
        final Fragment vehicleListFragment;
        switch (v.getId()) {
            // The arrow buttons set the pressed target image and copy their own selected state
            // onto the target button, then step through the vehicles in that direction.
            case R.id.device_left:
                targetButton.setImageResource(R.drawable.ic_target_press);
                targetButton.setSelected(v.isSelected());
                cycleVehicle(false);
                cardMode = false;
                break;
            case R.id.device_right:
                targetButton.setImageResource(R.drawable.ic_target_press);
                targetButton.setSelected(v.isSelected());
                cycleVehicle(true);
                cardMode = false;

                break;
            // The view's selected state acts as the toggle: traffic is turned on when the view was
            // not selected, then the state flips, even if the map is not ready yet.
            case R.id.image_traffic:
                if(mapController!=null)
                mapController.setTrafficEnabled(!v.isSelected());
                v.setSelected(!v.isSelected());
                break;
            case R.id.img_map_switch:
                // A selected view means hybrid is showing, so the tap switches to normal, and an
                // unselected one switches to hybrid.
                if (v.isSelected()) {
                    mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    mapController.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                v.setSelected(!v.isSelected());
                break;
            case R.id.img_dashboard_target:
                // The state flips before the image is chosen, so the image matches the new state.
                v.setSelected(!v.isSelected());
                

                if (v.isSelected()) {
                    targetButton.setImageResource(R.drawable.ic_target_press);
                } else {
                    targetButton.setImageResource(R.drawable.ic_target_normal);
                }


                // With a selection, this zooms back out to all vehicles and clears the selection.
                // Without one, it restarts the cycle: index -1 advanced once selects the first
                // entry.
                if (selectedMarker != null) {
                    fitBounds();
                    selectedMarker.hideInfoWindow();
                    selectedMarker = null;
                }else{
                    currentIndex = -1;
                    cycleVehicle(true);
                }
                break;
            case R.id.img_dashboard_refresh:
                loadVehicles();
                break;

            case R.id.reltvMoving:
                    // All four counter taps open the vehicle list filtered by status and lock the
                    // bottom navigation to the vehicles item.
                    Bundle bundlem = new Bundle();
                    bundlem.putBoolean("byOther", true);
                    bundlem.putString("status", "moving");
                    vehicleListFragment = new VehicleListFragment();
                    // getActivity is cast to MainActivity, so this fragment must be hosted there;
                    // adding to the back stack lets back return to the dashboard.
                    FragmentTransaction transactionm = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                    vehicleListFragment.setArguments(bundlem);
                    transactionm.replace(R.id.frameLayout, vehicleListFragment, "vehicle_list").addToBackStack(null).commit();
                    ((MainActivity) getActivity()).lockNavigation(true)
                            .setSelectedItemId(R.id.navigation_vehicles);
                    break;
            case R.id.reltvOffline:
                    Bundle bundleOff = new Bundle();
                    bundleOff.putBoolean("byOther", true);
                    bundleOff.putString("status", "offline");
                    vehicleListFragment = new VehicleListFragment();
                    FragmentTransaction transactionOff = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                    vehicleListFragment.setArguments(bundleOff);
                    transactionOff.replace(R.id.frameLayout, vehicleListFragment, "vehicle_list").addToBackStack(null).commit();
                    ((MainActivity) getActivity()).lockNavigation(true)
                            .setSelectedItemId(R.id.navigation_vehicles);
                    break;
            case R.id.reltvStopped:
                    Bundle bundleS = new Bundle();
                    bundleS.putBoolean("byOther", true);
                    bundleS.putString("status", "stopped");
                    vehicleListFragment = new VehicleListFragment();
                    FragmentTransaction transactionS = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                    vehicleListFragment.setArguments(bundleS);
                    transactionS.replace(R.id.frameLayout, vehicleListFragment, "vehicle_list").addToBackStack(null).commit();
                    ((MainActivity) getActivity()).lockNavigation(true)
                            .setSelectedItemId(R.id.navigation_vehicles);
                    break;
            case R.id.reltvYard:
                    Bundle bundleY = new Bundle();
                    bundleY.putBoolean("byOther", true);
                    bundleY.putString("status", "idle");
                    vehicleListFragment = new VehicleListFragment();
                    FragmentTransaction transactionY = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                    vehicleListFragment.setArguments(bundleY);
                    transactionY.replace(R.id.frameLayout, vehicleListFragment, "vehicle_list").addToBackStack(null).commit();
                    ((MainActivity) getActivity()).lockNavigation(true)
                            .setSelectedItemId(R.id.navigation_vehicles);
                    break;
            case R.id.imgCloseMap:

                // Returns to card mode; toggleMapSize reads the flag set just before it.
                cardMode = true;
                toggleMapSize();
                break;
        }
    }

    /**
     * Sets both dates to today at midnight, so the stats range covers the current local day; the
     * dates are fixed for the fragment's life and do not roll over past midnight.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        startDate = dateFormat.format(calendar.getTime());
        endDate = dateFormat.format(calendar.getTime());

    }

    /**
     * Inflates the layout, binds every view and listener, and requests the map asynchronously;
     * onMapReady arrives later, so mapController stays null until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // Starts the token request each time the view is created; its result goes only to
        // preferences.
        fetchJwtToken(requireContext());

        movingLayout = (RelativeLayout) view.findViewById(R.id.reltvMoving);
        movingLayout.setOnClickListener(this);
        offlineLayout = (RelativeLayout) view.findViewById(R.id.reltvOffline);
        offlineLayout.setOnClickListener(this);
        stoppedLayout = (RelativeLayout) view.findViewById(R.id.reltvStopped);
        stoppedLayout.setOnClickListener(this);
        yardLayout = (RelativeLayout) view.findViewById(R.id.reltvYard);
        yardLayout.setOnClickListener(this);
        closeMapButton = (ImageView) view.findViewById(R.id.imgCloseMap);
        closeMapButton.setOnClickListener(this);
        eagleTitleView = (TextView) view.findViewById(R.id.txt_eagle_titel);

        messageView = (TextView) view.findViewById(R.id.txt_message);
        messageView.setText(AppHelper.getGreeting(hostContext));


        nameView = (TextView) view.findViewById(R.id.txt_name);
        // The user is looked up by the stored API token, and getName is called on the result
        // directly.
        nameView.setText(AppHelper.getUserById(hostContext, AppHelper.getApiToken(hostContext)).getName());

        //Fill color
        float textViewWidth = nameView.getPaint().measureText("Tianjin, China");
        // The gradient spans the width of a fixed sample string rather than the real name, and
        // MIRROR repeats it back and forth beyond that width.
        Shader textShader = new LinearGradient(0, 0, textViewWidth, nameView.getTextSize(),
                new int[]{
                        Color.parseColor("#412FFA"),
                        Color.parseColor("#493493")
                }, null, Shader.TileMode.MIRROR);
        nameView.getPaint().setShader(textShader);


        controlsLayout = (LinearLayout) view.findViewById(R.id.linearControls);

        movingCountView = (TextView) view.findViewById(R.id.txt_moving_device);
        offlineCountView = (TextView) view.findViewById(R.id.txt_offline_device);
        stoppedCountView = (TextView) view.findViewById(R.id.txt_stopped_device);
        inYardCountView = (TextView) view.findViewById(R.id.txt_inyard_device);
        statsLayout = (LinearLayout) view.findViewById(R.id.linearToStat);

        // Insertion order fixes the order in which the map's keys are iterated.
        sensorLabels.put("odometer", getResources().getString(R.string.odometer));
        sensorLabels.put("ignition", getResources().getString(R.string.ignition));
        sensorLabels.put("network", getResources().getString(R.string.network));
        sensorLabels.put("ac", getResources().getString(R.string.ac));
        sensorLabels.put("fuel", getResources().getString(R.string.fuel));
        sensorLabels.put("parking", getResources().getString(R.string.parking));
        sensorLabels.put("temp", getResources().getString(R.string.temp));
        sensorLabels.put("door", getResources().getString(R.string.door));
        sensorLabels.put("charging", getResources().getString(R.string.charging));
        sensorLabels.put("battery", getResources().getString(R.string.battery));

        //Bottom Sheet Config
        vehicleInfoCard = (LinearLayout) view.findViewById(R.id.vehicleinfoCard);

        // The sheet starts collapsed; the registered callback does nothing on slide or on state
        // change.
        sheetBehavior = BottomSheetBehavior.from(vehicleInfoCard);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View view, float slideOffset) {

            }

            @Override
            public void onStateChanged(@NonNull View view, int newState) {

            }
        });
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);


        //Bottom View Listeners
        targetButton = (ImageView) view.findViewById(R.id.img_dashboard_target);
        dashboardRefreshButton = (ImageView) view.findViewById(R.id.img_dashboard_refresh);
        targetButton.setOnClickListener(this);
        dashboardRefreshButton.setOnClickListener(this);
        trafficToggle = (ImageView) view.findViewById(R.id.image_traffic);
        mapSwitchButton = (ImageView) view.findViewById(R.id.img_map_switch);
        mapSwitchButton.setOnClickListener(this);
        trafficToggle.setOnClickListener(this);

        ignitionIcon = (ImageView) view.findViewById(R.id.image_ignition_status);
        defenceIcon = (ImageView) view.findViewById(R.id.img_defence);
        connectionIcon = (ImageView) view.findViewById(R.id.img_connection_status);
        deviceNameView = (TextView) view.findViewById(R.id.txt_device);
        lastConnectionView = (TextView) view.findViewById(R.id.txt_last_connection);
        speedView = (TextView) view.findViewById(R.id.txt_device_speed);
        statusView = (TextView) view.findViewById(R.id.txt_device_status);
        addressView = (TextView) view.findViewById(R.id.txt_device_address);
        speedUnitView = (TextView) view.findViewById(R.id.txt_unit_of_speed);
        distanceView = (TextView) view.findViewById(R.id.txt_distance_travelled);
        drivesDurationView = (TextView) view.findViewById(R.id.txt_drives_duration);
        stopsDurationView = (TextView) view.findViewById(R.id.txt_stops_duration);
        topSpeedView = (TextView) view.findViewById(R.id.txt_top_speed);
        averageSpeedView = (TextView) view.findViewById(R.id.txt_average_speed);

        vehicleImage = (ImageView) view.findViewById(R.id.image);
        vehicleImage.setScaleType(ImageView.ScaleType.FIT_XY);
        deviceLeftButton = (ImageView) view.findViewById(R.id.device_left);
        deviceLeftButton.setOnClickListener(this);
        deviceRightButton = (ImageView) view.findViewById(R.id.device_right);
        deviceRightButton.setOnClickListener(this);
        //Live tracking layout
        liveTrackingLayout = (RelativeLayout) view.findViewById(R.id.activity_live_tracking);

        sensorList = (RecyclerView) view.findViewById(R.id.sensor_recycler_view);
        // showVehicleDetails saves and restores this manager's state around each adapter swap.
        LinearLayoutManager llmSens = new LinearLayoutManager(hostContext, RecyclerView.HORIZONTAL, false);
        sensorList.setLayoutManager(llmSens);
        // The map fragment is a child declared in the layout; getMapAsync delivers onMapReady on
        // the main thread once the map exists.
        SupportMapFragment map = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        map.getMapAsync(this);

        mapCard=view.findViewById(R.id.mapCardView);

        // Created once per view and used by resolveAddress for every address lookup.
        addressResolver = new GeocoderClient(requireContext());
        return view;
    }

    @Override
    public void onResume() {
        // Refreshes the status counts each time the fragment returns to the foreground; vehicles
        // are reloaded only through the map, the refresh button and toggleMapSize.
        super.onResume();
        loadSummary();
    }

    /**
     * Adds markers for new vehicles and moves existing ones. Vehicles with a blank latitude or
     * longitude are skipped. The camera is refitted only when nothing is selected and some marker
     * exists. This does nothing before the map is ready, or while updates are paused.
     */
    public void updateVehicles(Vehicle[] vehicles) {

        if (vehicles == null || vehicles.length <= 0 || this.mapController == null || !this.updatesEnabled) {
            return;
        }
        // Vehicles absent from this response keep their markers and entries; nothing is removed
        // from the map or the collections.
        for (int i = 0; i < vehicles.length; i++) {
            Vehicle vehicle = vehicles[i];
            int id = vehicle.getId();
            if (this.updatesEnabled && vehicle.getLongitude() != null && vehicle.getLongitude().trim().length() > 0 && vehicle.getLatitude() != null && vehicle.getLatitude().trim().length() > 0) {

                double lat = Double.parseDouble(vehicle.getLatitude());
                double lon = Double.parseDouble(vehicle.getLongitude());

                LatLng latLong = new LatLng(lat, lon);
                // Markers are looked up by vehicle id so each vehicle keeps one marker across
                // refreshes; a new id is appended to vehicleIds, so cycling order follows first
                // appearance.
                Marker marker = this.markerByVehicleId.get(id);

                if (marker == null) {

                    marker = this.mapController.addMarker(new MarkerOptions().position(latLong).icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(vehicle))));

                    this.vehicleIds.add(Integer.valueOf(id));
                    this.markerByVehicleId.put(id, marker);

                }

                    // A newly added marker also passes through here, so its vehicleByMarker entry
                    // is stored at once. The selected vehicle is found through vehicleByMarker on
                    // the selected marker, and when its id matches this one moveMarker updates the
                    // sheet and pans the camera.
                    if (this.updatesEnabled) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(vehicle)));
                        marker.setPosition(latLong);

                        this.vehicleByMarker.put(marker.getId(), vehicle);
                        if (this.selectedMarker != null && this.vehicleByMarker.get(this.selectedMarker.getId()).getId() == id) {
                            moveMarker(this.selectedMarker, vehicle);
                        }
                    }

                }

            }

        if (this.selectedMarker == null && !this.markerByVehicleId.isEmpty()) {
            fitBounds();
        }
    }

    /**
     * Fetches the status counts and hands them to showSummary; a body without an ok status or a
     * summary field leaves the counts unchanged, and error responses and failures are ignored.
     */
    @SuppressLint("SetTextI18n")
    public void loadSummary() {
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.getHomeStats("Bearer " + AppHelper.getApiToken(hostContext),
                AppHelper.getUserUniqueId(hostContext)).enqueue(new ApiCallback<JsonObject>(hostContext, true, false) {

            @Override
            protected void onResponse(Response<JsonObject> response) {

                JsonObject jsonObject = response.body();
                jsonObject.toString();
                if (!AppHelper.isStatusOk(jsonObject, hostContext) || !AppHelper.hasField(jsonObject, "summary")) {
                    return;
                }
                // Round-trips the summary object through JSON text into a Dashboard.Summary.
                Dashboard.Summary summary = AppHelper.fromJson(AppHelper.toJson(jsonObject.get("summary").getAsJsonObject()), Dashboard.Summary.class);
                showSummary(summary);

            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                JsonObject jsonObject = response.body();

            }

            @Override
            protected void onError(Throwable t) {
                t.getMessage();
            }
        });
    }


    /**
     * Renders a marker bitmap from a layout holding the vehicle image and a name label, with the
     * image rotated by the vehicle's angle. In card mode a named icon file is loaded from local
     * drawables at 30 by 60 when found, otherwise fetched from the server; in full view the local
     * drawable is loaded with a scaled variant at 40 by 80. Vehicles without an icon file get a
     * car image chosen by their state.
     */
    public Bitmap createMarkerIcon(Vehicle vehicle) {

        final IconGenerator iconGenerator = new IconGenerator(hostContext);

        @SuppressLint("InflateParams") View markerView = LayoutInflater.from(hostContext).inflate(R.layout.lay_marker, null);

        final ImageView icon = markerView.findViewById(R.id.img_marker);

        TextView txtLabel = markerView.findViewById(R.id.tv_label);

        if (cardMode) {
            if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {
                String imageName = vehicle.getIcon_file();
                imageName = imageName.substring(0, imageName.lastIndexOf("."));
                Bitmap drawableBitmap = AppHelper.loadDrawableBitmap(hostContext, imageName, 30, 60);
                if (drawableBitmap != null) {
                    icon.setImageBitmap(AppHelper.loadDrawableBitmap(hostContext, imageName, 30, 60));
                } else {
                    // The server image is scaled to 80 by 80 on load; while it loads and when it
                    // fails, the state-based car image is shown.
                    Picasso.with(hostContext)
                            .load(AppHelper.getBaseUrl(hostContext) + vehicle.getIcon())
                            .into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, false);
                                    icon.setImageBitmap(scaledBitmap);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    icon.setImageBitmap(AppHelper.loadCarBitmap(hostContext, vehicle.getState(), 30, 60));
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    icon.setImageBitmap(AppHelper.loadCarBitmap(hostContext, vehicle.getState(), 30, 60));
                                }
                            });

                }
            } else {
                icon.setImageBitmap(AppHelper.loadCarBitmap(hostContext, vehicle.getState(), 30, 60));
            }

        } else {
            if (vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length() > 0) {
                String imageName = vehicle.getIcon_file();
                imageName = imageName.substring(0, imageName.lastIndexOf("."));
                icon.setImageBitmap(AppHelper.loadDrawableBitmapScaled(hostContext, imageName, 40, 80));
            } else {
                icon.setImageBitmap(AppHelper.loadCarBitmap(hostContext, vehicle.getState(), 30, 60));
            }
        }

        icon.setRotation(vehicle.getAngle());
        txtLabel.setText(vehicle.getName());

        iconGenerator.setContentView(markerView);
        // A null background leaves only the inflated view, without the generator's default bubble
        // frame.
        iconGenerator.setBackground(null);
        return iconGenerator.makeIcon(vehicle.getName());
    }

    /**
     * Requests one vehicle's stats for the day set in onCreate and fills the five stat views; each
     * field missing from an ok response shows NA, and a non-ok status sets all five to NA.
     * Distance, top speed and average speed all pass through convertDistance before display, and
     * numeric fields are read as strings and parsed.
     */
    public void loadDistanceStats(Vehicle selectedVehicle){
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.getDeviceStats("Bearer " + AppHelper.getApiToken(hostContext),
                selectedVehicle.getId(), startDate + " 00:00:00", endDate + " 23:59:59").enqueue(new ApiCallback<JsonObject>(hostContext, true, false) {

            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject jsonObject = response.body();

                if (!AppHelper.isStatusOk(jsonObject, hostContext)) {
                    distanceView.setText("NA");
                    drivesDurationView.setText("NA");
                    stopsDurationView.setText("NA");
                    topSpeedView.setText("NA");
                    averageSpeedView.setText("NA");

                }else{
                    if (AppHelper.hasField(jsonObject, "distance_travelled")) {
                        double distance = AppHelper.convertDistance(hostContext, Double.parseDouble(jsonObject.get("distance_travelled").getAsString()));
                        distanceView.setText(Double.toString(distance));
                    }else{
                        distanceView.setText("NA");
                    }

                    if (AppHelper.hasField(jsonObject, "drives_duration")) {
                        drivesDurationView.setText(jsonObject.get("drives_duration").getAsString());
                    }else{
                        drivesDurationView.setText("NA");
                    }

                    if (AppHelper.hasField(jsonObject, "stops_duration")) {
                        stopsDurationView.setText(jsonObject.get("stops_duration").getAsString());
                    }else{
                        stopsDurationView.setText("NA");
                    }

                    if (AppHelper.hasField(jsonObject, "top_speed")) {
                        double top_speed = AppHelper.convertDistance(hostContext, Double.parseDouble(jsonObject.get("top_speed").getAsString()));
                        topSpeedView.setText(Double.toString(top_speed));
                    }else{
                        topSpeedView.setText("NA");
                    }

                    if (AppHelper.hasField(jsonObject, "avg_speed")) {
                        double avg_speed = AppHelper.convertDistance(hostContext, Double.parseDouble(jsonObject.get("avg_speed").getAsString()));
                        averageSpeedView.setText(Double.toString(avg_speed));
                    }else{
                        averageSpeedView.setText("NA");
                    }

                }
                // Runs after ok and non-ok replies alike; in full view it expands the sheet when
                // the reply arrives, even if it was collapsed while the request was running.
                if(!cardMode && sheetBehavior.getState()!=BottomSheetBehavior.STATE_EXPANDED)
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                // Error responses and failures are only logged; the stat views keep their previous
                // text.
                Log.e("fail R", response.message());
            }

            @Override
            protected void onError(Throwable t) {
                Log.e("fail T", t.getMessage());
            }
        });
    }

    /**
     * Shared by toggleMapSize to show and hide the stats layout; GONE in hide also frees the
     * view's layout space, unlike INVISIBLE.
     */
    public void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void hide(View view) {
        view.setVisibility(View.GONE);
    }
    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Asks the geocoder for an address and posts a non-null result to the main looper before
     * touching the view, so the text is set on the main thread whichever thread delivers it; a
     * null result leaves the previous address in place.
     */
    public void resolveAddress(Context context,double lat,double lon){
        addressResolver.geocode(context, lat,lon, new GeocoderClient.GeocodeCallback() {
            @Override
            public void onAddress(final String address) {
                if (address != null) {
                    new Handler(Looper.getMainLooper()).post(() -> setAddress(address));
                }

            }

            private void setAddress(String address) {
                addressView.setText(address);
            }

        });

    }

}
