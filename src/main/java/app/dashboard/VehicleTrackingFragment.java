/*
 * Tracks one vehicle, read as a parcelable from the host activity's intent, on a Google map with a
 * bottom info card, a horizontal sensor list and an expandable menu of action buttons. When the
 * map is ready, two java.util.Timer tasks start; each posts its work to a main-thread Handler
 * before making a Retrofit call. The track task replaces currentVehicle with the server's copy,
 * rebuilds the sensor adapter and calls updateVehicleUi, which creates the marker on its first run
 * and later glides it while extending a route polyline. The stats task fills today's distance,
 * duration and speed fields. onClick, the timers and the map callbacks share currentVehicle, the
 * feature flags and follow mode, which is held as followFab's selected state.
 */
package app.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SensorListAdapter;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.nearby.NearbyDialog;
import app.util.AddressDialog;
import app.util.ApiRequests;
import app.util.AppHelper;
import app.util.GeocoderClient;

import com.veltarel.activities.LockActivity;
import com.veltarel.activities.ReachabilityActivity;
import com.veltarel.model.Address;
import com.veltarel.model.Vehicle;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ktrackingandroid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.google.gson.JsonObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Response;
import com.bumptech.glide.request.RequestOptions;

/**
 * 车辆实时追踪Fragment（VehicleTrackingFragment）。
 *
 * <p>核心功能：
 * <ul>
 *   <li>在地图上实时显示车辆位置和运动状态</li>
 *   <li>底部信息卡片：车辆名称、速度、状态、信号状态等</li>
 *   <li>FAB菜单：锁车、寻车、安防、路线、目的地等远程控制功能</li>
 *   <li>每10秒轮询车辆状态，每2分钟刷新当日行驶统计，支持手动停止</li>
 * </ul>
 *
 * <p>依赖服务：
 * <ul>
 *   <li>Google Maps SDK — 地图渲染和标记管理</li>
 *   <li>GeocoderClient — 将经纬度转换为可读地址</li>
 *   <li>BottomSheetBehavior — 底部面板展开/收起交互</li>
 * </ul>
 *
 * <p>位置轮询与统计轮询使用独立计时器；仅在车辆变更或移动超过100米时重新解析地址。
 */
public class VehicleTrackingFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback, LocationListener {

    /**
     * Earth's equatorial radius in kilometres; haversineKm multiplies the central angle by it, so
     * its result is in km.
     */
    private static double EARTH_RADIUS_KM = 6378.137;
    /**
     * Assigned in onAttach and used for system services, API tokens, image loading and toasts, so
     * none of those calls work before the fragment is attached.
     */
    Context hostContext;
    /**
     * Shown only while the action menu is expanded; tapping it goes through onClick, which
     * collapses the menu through moreFab so the arrow rotates back as well.
     */
    private View backDrop;
    ImageView vehicleIconImage, connectionImage, ignitionImage;
    TextView nameText, lastConnectionText;

    // ── SPEED ────────────────────────────────────────────────────
    TextView speedText, unitText;

    // ── STATUS ───────────────────────────────────────────────────
    TextView statusText, addressText;
    ImageView trafficImage, mapSwitchImage;

    // ── TEMPERATURE / FUEL ───────────────────────────────────────
    LinearLayout temperatureLayout,
            fuelLayout;

    // ── DESTINATION ──────────────────────────────────────────────
    LinearLayout destinationLayoutCard;
    TextView destinationNameText;
    ImageView destinationImage;

    // ── MAP CONTAINER ────────────────────────────────────────────
    RelativeLayout mapContainer;

    // ── BOTTOM SHEET ─────────────────────────────────────────────
    LinearLayout vehicleInfoCard;

    /**
     * Taken from vehicleInfoCard in onCreateView and set to expanded there; nothing else in this
     * class changes its state.
     */
    BottomSheetBehavior bottomSheetBehavior;

    // ── SENSORS ──────────────────────────────────────────────────
    private RecyclerView sensorRecyclerView;

    // ── STATS ─────────────────────────────────────────────────────
    TextView distanceText, drivesDurationText,
            stopsDurationText, topSpeedText, avgSpeedText;

    // ── FAB ──────────────────────────────────────────────────────
    private FloatingActionButton nearByFab, fineAddressFab, antitheftFab,
            shareLocationFab, locateFab, lockFab,
            followFab, directionFab, destinationFab;
    /**
     * Expands and collapses the label panel; togglePanel rotates it to 180 degrees when open and
     * back to 0 when closed.
     */
    FloatingActionButton moreFab;

    // FAB labels
    private LinearLayout fineAddressLayout, nearByLayout, antitheftLayout,
            shareLocationLayout, locateLayout, lockLayout,
            followLayout, directionLayout, destinationLayout;

    // ── MAP ───────────────────────────────────────────────────────
    private GoogleMap map;
    /**
     * Null until the first poll with usable coordinates reaches updateVehicleUi; code that reads
     * its position, such as requestLocationPermission, runs after that point or checks for null.
     */
    Marker vehicleMarker;
    /**
     * Created once, on the first update, from polylineOptions; every animation frame then appends
     * its interpolated point to it through appendPathPoint.
     */
    Polyline routePolyline;
    List<Polyline> polylines = new ArrayList<>();
    /**
     * One shared builder of 5 px, blue, geodesic lines. Points added to it stay in it, so a second
     * polyline built from it would begin with every earlier point.
     */
    PolylineOptions polylineOptions = new PolylineOptions()
            .width(5).color(Color.BLUE).geodesic(true);

    // ── DATA ──────────────────────────────────────────────────────
    private Vehicle currentVehicle;
    /**
     * Cache of the last successful reverse geocode: device id, coordinates and text. The track
     * poll compares the new position against it to decide whether to look the address up again.
     */
    Address lastAddress = new Address();
    /**
     * Set only to true by setFeatureFlag from poll data; once set they stay true for the
     * fragment's life. togglePanel reads them to decide which optional labels to show.
     */
    boolean fineAddressEnabled, locateEnabled, fuelCutEnabled;
    /**
     * Becomes true after a poll has refreshed the sensor list and called updateVehicleUi.
     */
    boolean initialized = false;
    /**
     * A Handler made with no looper binds to the constructing thread's looper. TimerTask.run
     * executes on the Timer's own thread, so the track task posts through this handler to reach
     * that looper before it touches views or the map.
     */
    final Handler mainHandler  = new Handler();
    /**
     * Same role as mainHandler, but for the stats task.
     */
    final Handler statsHandler = new Handler();
    /**
     * A cancelled java.util.Timer cannot schedule again, so each start method builds a new Timer
     * and each stop method cancels the old one and drops it to null.
     */
    Timer locationTimer, statsTimer;
    /**
     * A TimerTask can be scheduled only once, so each start rebuilds its task through
     * buildLocationTask or buildStatsTask.
     */
    TimerTask locationTask, statsTask;
    /**
     * True until updateVehicleUi has created the marker and the route line. After that, updates
     * only restyle and animate the existing marker.
     */
    boolean firstUpdate = true;
    private boolean panelExpanded = false;
    /**
     * Raw coordinate strings from the last poll with coordinates; the fine-address button acts
     * only when both are non-null and non-empty.
     */
    String latitudeText  = null;
    String longitudeText = null;
    /**
     * The phone's own position. It is filled only from getLastKnownLocation in
     * startLocationUpdates, because onLocationChanged is empty, and it may be null. Follow-mode
     * bounds and the info-window distance read it.
     */
    Location lastLocation;
    Menu menu = null;
    boolean infoWindowShown = false;

    /**
     * Maps sensor keys to localized labels, filled in onCreate. The LinkedHashMap keeps insertion
     * order, so the adapter sees the keys in the order they are put.
     */
    Map<String, String> sensorLabels = new LinkedHashMap<>();
    /**
     * Set to midnight in onCreate. startDate and endDate are both formatted from it once, so the
     * stats request covers that single day, from 00:00:00 to 23:59:59, for the fragment's whole
     * life.
     */
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat dateFormat;
    String startDate, endDate;
    /**
     * Never reset: every phone fix and vehicle point included here stays in it, so follow mode
     * frames the union of all positions seen since it began.
     */
    final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Holds the sensor list's scroll state while the poll swaps in a new adapter.
     */
    private Parcelable recyclerState;
    private final int fixedIndex = 1;

    // ── HELPERS ───────────────────────────────────────────────────
    private Polyline addPolylineForMarker(Marker m) {
        // Adds the marker's current position to the shared options, then builds a polyline from
        // them, so that polyline starts at wherever the marker stands at that moment.
        polylineOptions.add(m.getPosition());
        return map.addPolyline(polylineOptions);
    }

    /**
     * Copies the polyline's points, adds one and writes the list back, which redraws the line.
     * animateMarker only posts its frames, so the first frame runs after updateVehicleUi has
     * assigned routePolyline, even when the animation starts before that assignment.
     */
    private void appendPathPoint(LatLng point) {
        List<LatLng> path = routePolyline.getPoints();
        path.add(point);
        routePolyline.setPoints(path);
    }
    /**
     * Callers check permissions first: enableLocationTracking checks fine and coarse location, and
     * requestLocationPermission checks through EasyPermissions. Updates are requested only while
     * the GPS provider is on, at a minimum of 1 ms and 1 m. Because onLocationChanged does
     * nothing, the last known fix read afterwards is the only position stored. It may be null if
     * GPS has no fix yet.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        LocationManager lm = (LocationManager)
                hostContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1L, 1.0f, this);
            Log.d("GPS Enabled", "GPS Enabled");
            lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }

    /**
     * Location.distanceTo gives metres on the WGS84 ellipsoid. The provider strings only label the
     * two temporary Location objects.
     */
    private double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        Location loc1 = new Location("start"); loc1.setLatitude(lat1); loc1.setLongitude(lng1);
        Location loc2 = new Location("end");   loc2.setLatitude(lat2); loc2.setLongitude(lng2);
        return loc1.distanceTo(loc2);
    }

    /**
     * Runs the device-side geocoder, and the result can arrive off the main thread. The
     * one-element array lets the anonymous callback hold a mutable value that its helper method
     * reads later. A null or empty result leaves lastAddress unchanged, so the next poll tries
     * again.
     */
    private void reverseGeocodeVehicle(double lat, double lng, Vehicle vehicle) {
        String addrBuf[] = { "" };
        GeocoderClient geocoder = new GeocoderClient(hostContext);
        geocoder.geocode(hostContext, lat, lng, new GeocoderClient.GeocodeCallback() {
            @Override public void onAddress(String addr) {
                if (addr != null) {
                    // Turns literal backslash-n pairs into real line breaks and strips one quote
                    // from each end. For example, a result of "Main St\nCity" with the outer
                    // quotes and a literal backslash becomes two lines with no quotes.
                    addrBuf[0] = addr.replaceAll("\\\\n", "\n").replaceAll("^\"|\"$", "");
                    if (!addrBuf[0].equals("")) {
                        // The cache stores the coordinates the vehicle holds when the callback
                        // runs, so the next distance check measures from that point.
                        lastAddress.setDevice_id(vehicle.getId());
                        lastAddress.setLat(vehicle.getLatitude());
                        lastAddress.setLng(vehicle.getLongitude());
                        lastAddress.setAddress(addrBuf[0]);
                        vehicle.setAddress(addrBuf[0]);
                        // Posts to the main looper, because a TextView may be changed only on the
                        // UI thread and this callback need not run there.
                        new Handler(Looper.getMainLooper()).post(this::setAddressText);
                    }
                }
            }
            private void setAddressText() { addressText.setText(addrBuf[0]); }
        });
    }

    /**
     * Returns the initial great-circle bearing in degrees clockwise from north. From (0,0) to
     * (0,1), deltaAlpha is positive and x is 0, so atan2 gives 90, which is east. From (0,0) to
     * (0,-1), it gives -90, which becomes 270.
     */
    public static double bearingBetween(LatLng startPoint, LatLng endPoint) {
        double beta     = toRadians(startPoint.latitude);
        double alpha    = toRadians(startPoint.longitude);
        double beta2    = toRadians(endPoint.latitude);
        double alpha2   = toRadians(endPoint.longitude);
        double deltaAlpha = alpha2 - alpha;
        double y = Math.sin(deltaAlpha) * Math.cos(beta2);
        double x = Math.cos(beta) * Math.sin(beta2) - Math.sin(beta) * Math.cos(beta2) * Math.cos(deltaAlpha);
        double theta = Math.atan2(y, x);
        double degrees = toDegrees(theta);
        // atan2 returns values from -180 to 180 degrees, so adding 360 to a negative result maps
        // the bearing into the range 0 to 360.
        return degrees >= 0 ? degrees : degrees + 360;
    }

    /**
     * Degree and radian conversions identical to Math.toRadians and Math.toDegrees, used by
     * bearingBetween.
     */
    private static double toRadians(double deg)   { return deg * Math.PI / 180; }
    private static double toDegrees(double rad)   { return rad * 180 / Math.PI; }

    /**
     * Haversine great-circle distance in kilometres. Its inputs are in degrees and converted here.
     * The sign of each difference does not matter because both are squared. For one degree of
     * latitude at the equator, a is about 7.615e-5 and c about 0.017453, giving about 111.32 km.
     */
    public static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
        double cLat1 = lat1 * Math.PI / 180;
        double cLat2 = lat2 * Math.PI / 180;
        double dLat = cLat1 - cLat2;
        double dLon = (lon1 - lon2) * Math.PI / 180;
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(cLat1) * Math.cos(cLat2) * Math.pow(Math.sin(dLon / 2), 2);
        double c = Math.asin(Math.sqrt(a)) * 2;
        return c * EARTH_RADIUS_KM;
    }

    /**
     * Asks the server for an address at the raw coordinate strings and shows the answer in an
     * AddressDialog. A non-OK status or a missing "address" field shows "Address not found"
     * instead, and the two error callbacks show nothing.
     */
    private void fetchAddress(String lat, String lng) {
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.reverseGeocode("Bearer " + AppHelper.getApiToken(hostContext), lat, lng, 1)
                .enqueue(new ApiCallback<JsonObject>(hostContext, true, false) {
            @Override protected void onResponse(Response<JsonObject> apiResponse) {
                JsonObject response = apiResponse.body();
                if (AppHelper.isStatusOk(response, hostContext) && AppHelper.hasField(response, "address")) {
                    new AddressDialog(getActivity(), response.get("address").getAsString()).show();
                } else {
                    new AddressDialog(getActivity(), "Address not found").show();
                }
            }
            @Override protected void onError(Throwable t) { t.getMessage(); }
            @Override protected void onErrorResponse(Response<JsonObject> apiResponse) {
                JsonObject response = apiResponse.body();
            }
        });
    }

    /**
     * Reads the name, time, speed, status and unit from the vehicle argument, and the ignition,
     * icon, defence, connection and angle from the currentVehicle field. The track poll passes
     * currentVehicle as the argument, so there both are the same object. The marker argument is
     * used only after the first update, when it is the existing vehicleMarker.
     */
    @SuppressLint("SetTextI18n")
    public void updateVehicleUi(Vehicle vehicle, Marker marker,
                                LatLng latLng, boolean shouldAnimate) {

        // An ignition status of 1 shows the ignition-on image; any other value shows the off
        // image.
        if (currentVehicle.getIgnition_status() == 1)
            ignitionImage.setImageResource(R.drawable.ic_iginition_on);
        else
            ignitionImage.setImageResource(R.drawable.ic_iginition_off);

        // Drops the file extension so the name can be matched against a bundled drawable, so
        // "truck.png" is looked up as "truck". A bundled drawable wins. Otherwise Glide loads the
        // server icon, or the state-based car icon when the vehicle has none, with the state icon
        // also used on load errors.
        if (currentVehicle.getIcon_file() != null && currentVehicle.getIcon_file().trim().length() > 0) {
            String iconfile = currentVehicle.getIcon_file().substring(0, currentVehicle.getIcon_file().lastIndexOf("."));
            int iconId = AppHelper.getDrawableId(hostContext, iconfile);
            if (iconId > 0) {
                    vehicleIconImage.setImageBitmap(
                            AppHelper.loadDrawableBitmap(hostContext, iconfile, 80, 80));

            } else {
                // fallback (server icon or default)
                if (currentVehicle.getIcon() != null)
                    com.bumptech.glide.Glide.with(hostContext)
                            .load(AppHelper.resolveUrl(hostContext,currentVehicle.getIcon()))
                            .apply(new RequestOptions()
                                    .error(AppHelper.getCarIconResource(hostContext, currentVehicle.getState())))
                            .into(vehicleIconImage);
                else
                    com.bumptech.glide.Glide.with(hostContext)
                            .load(AppHelper.getCarIconResource(hostContext, currentVehicle.getState()))
                            .apply(new RequestOptions()
                                    .error(AppHelper.getCarIconResource(hostContext, currentVehicle.getState())))
                            .into(vehicleIconImage);
            }
        }

        nameText.setText(vehicle.getName());
        lastConnectionText.setText(
                AppHelper.formatDateTime(vehicle.getDt_tracker(),
                        "yyyy-MM-dd HH:mm:ss", "dd-MMM-yy HH:mm:ss"));
        // The speed string is parsed as a double and passed through AppHelper.convertDistance
        // before it is shown, so "45" is displayed as a Double text such as 45.0 after conversion.
        double speed = AppHelper.convertDistance(hostContext, Double.parseDouble(vehicle.getSpeed()));
        speedText.setText(Double.toString(speed));
        statusText.setText(vehicle.getStatus());
        unitText.setText(vehicle.getUnit_of_speed());

        // Shows the defence badge only when defence is exactly 1.
        if (currentVehicle.getDefence() == 1) defenceImage.setVisibility(View.VISIBLE);
        else defenceImage.setVisibility(View.GONE);

        // Connection value 2 selects the green image, 1 the orange one, and anything else,
        // including 0 or negative values, the grey one.
        if (currentVehicle.getConnection() == 2)
            connectionImage.setImageResource(R.drawable.connection_green);
        else if (currentVehicle.getConnection() == 1)
            connectionImage.setImageResource(R.drawable.connection_orange);
        else
            connectionImage.setImageResource(R.drawable.connection_grey);


        // ── MAP ──
        if (latLng != null) {
            // In follow mode the camera fits bounds that keep growing with the phone's fix and
            // each vehicle point, with 220 px padding. Otherwise it pans over 10000 ms, the same
            // length as a marker glide, so the camera trails the moving marker.
            if (followFab.isSelected()) {
                if (lastLocation != null)
                    boundsBuilder.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                boundsBuilder.include(latLng);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 220);
                map.animateCamera(cu);
            } else {
                map.animateCamera(CameraUpdateFactory.newLatLng(latLng), 10000, null);
            }

            // The first usable fix zooms to level 15, which replaces the pan started just above.
            // It also creates a flat marker anchored at its centre, so rotating it by the
            // vehicle's angle turns it in place on the map.
            if (firstUpdate) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                vehicleMarker = map.addMarker(new MarkerOptions().position(latLng).flat(true));
                vehicleMarker.setAnchor(0.5f, 0.5f);
                vehicleMarker.setRotation(currentVehicle.getAngle());
                if (infoWindowShown) vehicleMarker.showInfoWindow();

                if (currentVehicle.getIcon_file() != null && currentVehicle.getIcon_file().trim().length() > 0) {
                    String iconfile = currentVehicle.getIcon_file().substring(0, currentVehicle.getIcon_file().lastIndexOf("."));
                    // A bundled drawable for the file name is used directly. Otherwise Picasso
                    // fetches the server icon into the marker, and the state icon covers the wait
                    // and any failure.
                    if (AppHelper.loadMarkerIcon(hostContext, iconfile, 80, 80) != null)
                        vehicleMarker.setIcon(AppHelper.loadMarkerIcon(hostContext, iconfile, 80, 80));
                    else {
                        if(currentVehicle.getIcon() != null){
                            Picasso.with(hostContext)
                                    .load(AppHelper.resolveUrl(hostContext,currentVehicle.getIcon()))
                                    .into(new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                            // Server bitmaps are scaled to 80 by 80 pixels to
                                            // match the bundled and state icons.
                                            bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, false);
                                            vehicleMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                        }

                                        @Override
                                        public void onBitmapFailed(Drawable drawable) {
                                            AppHelper.setCarMarkerIcon(hostContext,
                                                    vehicleMarker,
                                                    currentVehicle.getState(),
                                                    80,
                                                    80);
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable drawable) {
                                            // Shows the state-based icon while the download is
                                            // pending, so the marker does not keep the default pin
                                            // during the load.
                                            AppHelper.setCarMarkerIcon(hostContext,
                                                    vehicleMarker,
                                                    currentVehicle.getState(),
                                                    80,
                                                    80);
                                        }
                                    });
                        }


                    }
                } else {
                    // With no icon file at all, the marker takes the state-based car icon.
                    AppHelper.setCarMarkerIcon(hostContext,
                            vehicleMarker,
                            currentVehicle.getState(),
                            80,
                            80);
                }
                // The speed is read as a double, as above, so "45" and "45.5" both parse. Only
                // a moving vehicle with a positive last latitude and longitude first jumps to that
                // previous point, then glides to the current one.
                if (vehicle.getSpeed() != null && Double.parseDouble(vehicle.getSpeed()) > 0 &&
                        vehicle.getLast_latitude() != null && vehicle.getLast_longitude() != null &&
                        Double.parseDouble(vehicle.getLast_latitude()) > 0 &&
                        Double.parseDouble(vehicle.getLast_longitude()) > 0) {
                    vehicleMarker.setPosition(new LatLng(
                            Double.parseDouble(vehicle.getLast_latitude()),
                            Double.parseDouble(vehicle.getLast_longitude())));
                    animateMarker(vehicleMarker, latLng);
                }
                // Because a moving vehicle's marker was just placed at its previous point, the
                // route line begins there; otherwise it begins at the current position.
                routePolyline = addPolylineForMarker(vehicleMarker);
                firstUpdate = false;
            } else {
                if (currentVehicle.getIcon_file() != null && currentVehicle.getIcon_file().trim().length() > 0) {
                    String iconfile = currentVehicle.getIcon_file().substring(0, currentVehicle.getIcon_file().lastIndexOf("."));
                    if (AppHelper.loadMarkerIcon(hostContext, iconfile, 80, 80) != null)
                        vehicleMarker.setIcon(AppHelper.loadMarkerIcon(hostContext, iconfile, 80, 80));
                    else {
                        // Later updates build the server icon URL by joining the base URL and the
                        // icon path, rather than going through resolveUrl as the first update
                        // does.
                        Picasso.with(hostContext)
                                .load(AppHelper.getBaseUrl(hostContext) + currentVehicle.getIcon())
                                .into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                        bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, false);
                                        vehicleMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable drawable) {

                                        AppHelper.setCarMarkerIcon(hostContext,vehicleMarker,currentVehicle.getState(),80,80);
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable drawable) {
                                        AppHelper.setCarMarkerIcon(hostContext,vehicleMarker,currentVehicle.getState(),80,80);
                                    }
                                });
                    }
                }else{
                    AppHelper.setCarMarkerIcon(hostContext,vehicleMarker,currentVehicle.getState(),80,80);
                }
                if (infoWindowShown) vehicleMarker.showInfoWindow();
                // Glides from wherever the marker now stands, which may be partway through the
                // previous glide, to the new fix.
                animateMarker(marker, latLng);
            }
        }
    }

    /**
     * Its signature matches DialogInterface.OnClickListener, so the "No" button can call it
     * through a lambda.
     */
    private static void cancelDialog(DialogInterface di, int i) { di.cancel(); }

    /**
     * Dismisses the dialog first, then opens the system location settings screen through the host
     * context.
     */
    private void openLocationSettings(DialogInterface di, int i) {
        di.dismiss();
        hostContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * LocationManagerCompat reports whether location is switched on for the device. It does not
     * check whether this app holds the location permission.
     */
    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) hostContext.getSystemService(Context.LOCATION_SERVICE);
        Log.e("permission",""+androidx.core.location.LocationManagerCompat.isLocationEnabled(lm));
        return androidx.core.location.LocationManagerCompat.isLocationEnabled(lm);
    }

    /**
     * Hides the view at once, with no animation, at the offset showViewAnimated starts from. When
     * this runs before layout, as in onCreateView, getHeight is 0, so the stored offset is 0.
     */
    public static void hideView(View view) {
        view.setVisibility(View.GONE);
        view.setTranslationY(view.getHeight());
        view.setAlpha(0f);
    }

    /**
     * Slides the view up by its own height and fades it in over 200 ms. Setting a listener, even
     * one that does nothing, replaces the listener a previous hideViewAnimated left on the view's
     * animator; otherwise that listener would set the view to GONE when this animation ends.
     */
    public static void showViewAnimated(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationY(view.getHeight());
        view.animate()
                .setDuration(200)
                .translationY(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) { super.onAnimationEnd(animation); }
                })
                .alpha(1f)
                .start();
    }

    /**
     * Forces the view visible and in place, then slides it down by its height and fades it out
     * over 200 ms, so a view 120 px tall ends at translationY 120. It is set to GONE only when the
     * animation ends, which also happens for labels that were already hidden.
     */
    public static void hideViewAnimated(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.setTranslationY(0f);
        view.animate()
                .setDuration(200)
                .translationY(view.getHeight())
                .setListener(new AnimatorListenerAdapter() {@Override public void onAnimationEnd(Animator a) { view.setVisibility(View.GONE); super.onAnimationEnd(a);
                    }
                })
                .alpha(0f)
                .start();
    }

    /**
     * Rotates the given view and flips panelExpanded. Expanding always shows six labels, and shows
     * the fine-address, locate and lock labels only when their flags are set. Collapsing hides all
     * nine, whether or not they were shown.
     */
    private void togglePanel(View view) {
        panelExpanded = rotateArrow(view, !panelExpanded);
        if (panelExpanded) {
            showViewAnimated(shareLocationLayout);
            showViewAnimated(directionLayout);

            showViewAnimated(antitheftLayout);
            showViewAnimated(followLayout);
            showViewAnimated(destinationLayout);
            showViewAnimated(nearByLayout);
            backDrop.setVisibility(View.VISIBLE);
            if (fineAddressEnabled) showViewAnimated(fineAddressLayout);
            if (locateEnabled) showViewAnimated(locateLayout);
            if (fuelCutEnabled) showViewAnimated(lockLayout);
        } else {
            backDrop.setVisibility(View.GONE);
            hideViewAnimated(directionLayout);
            hideViewAnimated(antitheftLayout);
            hideViewAnimated(fineAddressLayout);
            hideViewAnimated(nearByLayout);
            hideViewAnimated(shareLocationLayout);
            hideViewAnimated(locateLayout);
            hideViewAnimated(lockLayout);
            hideViewAnimated(followLayout);
            hideViewAnimated(destinationLayout);
        }
    }

    /**
     * Sets an absolute rotation, 180 or 0 degrees, so repeated calls with the same value do not
     * add up. A ViewPropertyAnimator starts on its own on the next frame, so no start call is
     * needed. It returns its argument so the caller can store the new state in one expression.
     */
    public static boolean rotateArrow(View view, boolean rotated) {
        view.animate()
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator a) { super.onAnimationEnd(a); }
                })
                .rotation(rotated ? 180f : 0f);
        return rotated;
    }

    /**
     * Builds a new task for each timer start. Its timer-thread run only posts to mainHandler, and
     * the network call and all view and map work happen on that handler's thread. Each tick also
     * calls enableLocationTracking, which shows the location layer and refreshes lastLocation when
     * permissions allow.
     */
    public void buildLocationTask() {
        Log.e("init", currentVehicle.getName());
        locationTask = new TimerTask() {
            @Override public void run() {
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        if (AppHelper.isOnline()) {
                            enableLocationTracking();
                            ApiService apiService = ApiClient.create(ApiService.class);
                            apiService.getTrack("Bearer " + AppHelper.getApiToken(hostContext), currentVehicle.getId(), AppHelper.getDeviceUuid(hostContext))
                                    .enqueue(new ApiCallback<JsonObject>(hostContext, true, false) {

                                @Override protected void onResponse(Response<JsonObject> apiResponse) {
                                    JsonObject response = apiResponse.body();
                                    String json = response.toString();
                                    if (AppHelper.isStatusOk(response, hostContext)) {
                                        if (AppHelper.hasField(response, "device")) {
                                            // Replaces currentVehicle with a new object built from
                                            // the response's "device" JSON. Local changes, such as
                                            // the defence value set in onClick, last only until
                                            // this point and then take the server's value.
                                            currentVehicle = AppHelper.fromJson(AppHelper.toJson(response.get("device").getAsJsonObject()), Vehicle.class);
                                            // A response without non-blank coordinates changes
                                            // nothing on screen for this tick, not even the flags
                                            // or the sensor list.
                                            if (currentVehicle.getLongitude() != null && currentVehicle.getLatitude() != null &&
                                                    currentVehicle.getLongitude().trim().length() > 0 && currentVehicle.getLatitude().trim().length() > 0) {

                                                Log.e("Value", currentVehicle.getLatitude() + "-" + currentVehicle.getLatitude());
                                                latitudeText  = currentVehicle.getLatitude();
                                                longitudeText = currentVehicle.getLongitude();

                                                // Only the enabled icon is set here; a defence value
                                                // of 0 leaves the antitheft icon as it was.
                                                if (currentVehicle.getDefence() == 1)
                                                    antitheftFab.setImageDrawable(
                                                            androidx.core.content.ContextCompat.getDrawable(hostContext, R.drawable.ic_antitheft_enable));

                                                setFeatureFlag(currentVehicle.getFine_address(), "fine_address");
                                                setFeatureFlag(currentVehicle.getFuel_cut(), "fuel_cut");
                                                if (currentVehicle.getProperties() != null) {
                                                    setFeatureFlag(currentVehicle.getProperties().getLocateable(), "locate");
                                                }
                                                // re-resolve the address only for a new device or after moving more than 100 m
                                                if (lastAddress.getAddress() == null || lastAddress.getAddress().equals("")) {
                                                    reverseGeocodeVehicle(Double.parseDouble(currentVehicle.getLatitude()),
                                                            Double.parseDouble(currentVehicle.getLongitude()), currentVehicle);
                                                } else if (lastAddress.getDevice_id() != currentVehicle.getId()) {
                                                    reverseGeocodeVehicle(Double.parseDouble(currentVehicle.getLatitude()),
                                                            Double.parseDouble(currentVehicle.getLongitude()), currentVehicle);
                                                } else if (distanceMeters(
                                                        Double.parseDouble(currentVehicle.getLatitude()),
                                                        Double.parseDouble(currentVehicle.getLongitude()),
                                                        Double.parseDouble(lastAddress.getLat()),
                                                        Double.parseDouble(lastAddress.getLng())) > 100) {
                                                    reverseGeocodeVehicle(Double.parseDouble(currentVehicle.getLatitude()),
                                                            Double.parseDouble(currentVehicle.getLongitude()), currentVehicle);
                                                }

                                                double lat = Double.parseDouble(currentVehicle.getLatitude());
                                                double lng = Double.parseDouble(currentVehicle.getLongitude());
                                                LatLng latLng = new LatLng(lat, lng);
                                                // The adapter is rebuilt around the new Vehicle
                                                // object each tick. Saving and then restoring the
                                                // layout manager's state keeps the horizontal scroll
                                                // position across the swap.
                                                recyclerState = sensorRecyclerView.getLayoutManager().onSaveInstanceState();
                                                SensorListAdapter adapter = new SensorListAdapter(hostContext, currentVehicle, sensorLabels);
                                                sensorRecyclerView.setAdapter(adapter);
                                                sensorRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
                                                // On the first call vehicleMarker is still null;
                                                // updateVehicleUi creates the marker itself and
                                                // reads its marker argument only on later calls.
                                                updateVehicleUi(currentVehicle, vehicleMarker, latLng, false);
                                                initialized = true;
                                            }
                                        }
                                    }
                                }

                                @Override protected void onError(Throwable t) { }
                                @Override protected void onErrorResponse(Response<JsonObject> apiResponse) { }
                            });
                        }
                    }
                });
            }
        };
    }

    /**
     * Sends the "locate" command for the given device id and, on an OK status, toasts the server's
     * "message" field if it has one. The token and UUID come from ctx, while the status check and
     * toast use hostContext.
     */
    public void sendLocateCommand(Context ctx, final int deviceId) {
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.sendCommand("Bearer " + AppHelper.getApiToken(ctx), deviceId, "locate", AppHelper.getDeviceUuid(ctx))
                .enqueue(new ApiCallback<JsonObject>(ctx, true, false) {
            @Override protected void onResponse(Response<JsonObject> apiResponse) {
                JsonObject response = apiResponse.body();
                if (AppHelper.isStatusOk(response, hostContext)) {
                    if (AppHelper.hasField(response, "message"))
                        Toast.makeText(hostContext, response.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override protected void onError(Throwable t) { }
            @Override protected void onErrorResponse(Response<JsonObject> apiResponse) { }
        });
    }

    /**
     * Sets a flag only when the type matches and the value is exactly 1, so ("fuel_cut", 1) sets
     * fuelCutEnabled, while ("fuel_cut", 0) or an unknown type changes nothing. No call sets a
     * flag back to false.
     */
    public void setFeatureFlag(int value, String type) {
        if (type.equals("fine_address")  && value == 1) {fineAddressEnabled = true;
        } else if (type.equals("fuel_cut") && value == 1) {fuelCutEnabled = true;}
        else if (type.equals("locate") && value == 1) locateEnabled = true;

    }

    // Moves the marker to the new position over 10 s, extending the route line at each step.
    public void animateMarker(Marker marker, LatLng toPosition) {
        // A string literal is interned, so every call locks the same object. The lock covers only
        // the setup and the first post, and the frames run later on the handler outside it.
        synchronized ("moving") {
            LatLng startPosition = marker.getPosition();
            // A Handler created here binds to the calling thread's looper; the callers in this
            // class run on the main-thread handlers or map callbacks.
            final Handler handler = new Handler();
            final long startTime = SystemClock.uptimeMillis();
            final Interpolator interpolator = new AccelerateDecelerateInterpolator();
            final float durationInMs = 10000f;

            handler.post(new Runnable() {
                long elapsed;
                float t, v;
                @Override public void run() {
                    elapsed = SystemClock.uptimeMillis() - startTime;
                    // t is the elapsed fraction of the run, and v is its eased value. At 2500 ms,
                    // t is 0.25 and v is cos(1.25π)/2 + 0.5, about 0.146. At 5000 ms both are 0.5,
                    // so the marker is at the midpoint.
                    t = elapsed / durationInMs;
                    v = interpolator.getInterpolation(t);
                    double lat = startPosition.latitude + (toPosition.latitude - startPosition.latitude) * v;
                    double lng = startPosition.longitude + (toPosition.longitude - startPosition.longitude) * v;
                    marker.setAnchor(0.5f, 0.5f);
                    // Rotation is the bearing from the marker's position before this frame's move
                    // to the target, so the icon always points along the path still ahead.
                    marker.setRotation((float) bearingBetween(marker.getPosition(), toPosition));
                    marker.setPosition(new LatLng(lat, lng));
                    // Every frame adds a point to the route, so a full 10 s glide at about 16 ms
                    // per frame adds roughly 625 points.
                    appendPathPoint(new LatLng(lat, lng));
                    // Reposts about every 16 ms, which is about 60 frames a second, until the
                    // elapsed time reaches the full duration.
                    if (t < 1.0f) handler.postDelayed(this, 16);
                }
            });
        }
    }

    /**
     * Stats run first after 300 ms and then every 120000 ms, which is 2 minutes. Track polls run
     * first after 100 ms and then every 10000 ms. Each start builds a fresh Timer and task.
     */
    public void startStatsTimer()    { statsTimer    = new Timer(); buildStatsTask();    statsTimer.schedule(statsTask, 300, 120000); }
    public void startLocationTimer() { locationTimer = new Timer(); buildLocationTask(); locationTimer.schedule(locationTask, 100, 10000); }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Timers start at the end of this method and only here or in onResume, so map is always
        // set before a poll calls updateVehicleUi.
        map = googleMap;
        // Both branches apply the map type stored by AppHelper; the HYBRID check selects the same
        // value.
        if (AppHelper.getMapType(hostContext) == GoogleMap.MAP_TYPE_HYBRID) map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        else map.setMapType(AppHelper.getMapType(hostContext));
        map.setTrafficEnabled(false);
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            // A tap on the map closes the window and a tap on the marker opens it. The updates use
            // infoWindowShown to decide whether to reopen the window.
            @Override public void onMapClick(LatLng latLng) { infoWindowShown = false; }
        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            // Returning false keeps the default marker-click behaviour, so the map still opens the
            // info window and moves the camera to the marker.
            @Override public boolean onMarkerClick(Marker marker) { infoWindowShown = true; return false; }
        });
        // Returning null from getInfoWindow keeps the default window frame and fills it with
        // getInfoContents. That method reads the fields fresh on each call, so an info window
        // reopened after an update shows the new values.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override public View getInfoWindow(Marker marker) { return null; }
            @Override public View getInfoContents(Marker marker) {
                // Inflating through getLayoutInflater needs an attached fragment, so a detached
                // fragment shows no custom content.
                if (!isAdded() || getActivity() == null) return null;
                View view = getLayoutInflater().inflate(R.layout.eagle_marker_infowindow_view, null);
                LinearLayout distanceLayout = (LinearLayout) view.findViewById(R.id.layout_distance);
                TextView nameTxt   = (TextView) view.findViewById(R.id.txt_device);
                TextView statusTxt = (TextView) view.findViewById(R.id.txt_device_status);
                TextView timeTxt   = (TextView) view.findViewById(R.id.txt_device_time);
                TextView addrTxt   = (TextView) view.findViewById(R.id.txt_device_target);
                TextView igTxt     = (TextView) view.findViewById(R.id.txt_device_ignition);
                TextView distTxt = (TextView) view.findViewById(R.id.txt_distance);
                // The distance row appears only when both the phone's fix and the vehicle's
                // coordinates exist. It shows the haversine distance in km, formatted by
                // AppHelper.formatTwoDecimals.
                if (currentVehicle != null && lastLocation != null && currentVehicle.getLatitude() != null && currentVehicle.getLongitude() != null) {
                    distTxt.setText(AppHelper.formatTwoDecimals(haversineKm(
                            lastLocation.getLatitude(), lastLocation.getLongitude(),
                            Double.parseDouble(currentVehicle.getLatitude()), Double.parseDouble(currentVehicle.getLongitude()))));
                    distanceLayout.setVisibility(View.VISIBLE);
                } else { distanceLayout.setVisibility(View.GONE); }
                if (currentVehicle != null) {
                    nameTxt.setText(currentVehicle.getName());
                    statusTxt.setText(currentVehicle.getStatus());
                    timeTxt.setText(currentVehicle.getDt_tracker());
                    addrTxt.setText(currentVehicle.getInfo());
                    if (currentVehicle.getIgnition_status() == 1) igTxt.setText("On");
                    else igTxt.setText("Off");
                }
                return view;
            }
        });
        if (currentVehicle != null) { startLocationTimer(); startStatsTimer(); }
    }

    /**
     * Registered as the GPS listener, but all four callbacks are empty; positions are read only
     * through getLastKnownLocation.
     */
    @Override public void onLocationChanged(Location location) {}
    @Override public void onStatusChanged(String provider, int i, Bundle b) { }
    @Override public void onProviderEnabled(String provider)  {}
    @Override public void onProviderDisabled(String provider) {}

    /**
     * Requires both fine and coarse location grants. It shows the map's my-location layer once the
     * map exists and re-registers GPS updates, which refreshes lastLocation on each call.
     */
    public void enableLocationTracking() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(hostContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(hostContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (map != null) map.setMyLocationEnabled(true);
            startLocationUpdates();
        }
    }

    /**
     * Buttons are dispatched by view id. Most branches read currentVehicle, which holds the
     * intent's vehicle until the first poll replaces it.
     */
    @Override public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.fab_more:         togglePanel(v); break;
            // The backdrop collapses through moreFab, so the arrow rotation and the flag stay in
            // step with the menu.
            case R.id.back_drop:        togglePanel(moreFab); break;
            case R.id.img_destination:
                Intent i = new Intent(hostContext, ReachabilityActivity.class);
                i.putExtra("device", currentVehicle);
                hostContext.startActivity(i); break;
            case R.id.fab_near_by:
                // Opens the nearby dialog centred on the vehicle's current coordinates, parsed
                // from its strings.
                new NearbyDialog(hostContext, Double.parseDouble(currentVehicle.getLatitude()), Double.parseDouble(currentVehicle.getLongitude())).show(); break;
            case R.id.fab_fine_address:
                if (latitudeText != null && longitudeText != null && latitudeText.length() > 0 && longitudeText.length() > 0)
                    fetchAddress(latitudeText, longitudeText);
                break;
            case R.id.fab_antitheft:
                // Flips defence locally, swaps the icon and sends the new value (1 or 0) to the
                // server. The next poll's vehicle replaces the local value with the server's.
                if (currentVehicle.getDefence() == 0) {
                    currentVehicle.setDefence(1);
                    antitheftFab.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(hostContext, R.drawable.ic_antitheft_enable));
                    ApiRequests.sendAlertToggle(hostContext, "Bearer " + AppHelper.getApiToken(hostContext), currentVehicle.getId(), "defence", "defence", "", 1);
                } else {
                    currentVehicle.setDefence(0);
                    antitheftFab.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(hostContext, R.drawable.ic_antitheft_disable));
                    ApiRequests.sendAlertToggle(hostContext, "Bearer " + AppHelper.getApiToken(hostContext), currentVehicle.getId(), "defence", "defence", "", 0);
                }
                antitheftFab.setSelected(!antitheftFab.isSelected()); break;
            case R.id.fab_share_location:
                // The shared text includes whatever address the Vehicle holds, which
                // reverseGeocodeVehicle fills on a successful lookup, and a maps link built from
                // the raw coordinate strings.
                String uri = "http://maps.google.com/maps?q=loc:" + currentVehicle.getLatitude() + "," + currentVehicle.getLongitude();
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "Vehicle Name - " + currentVehicle.getName() + "\n" + "Location - " + currentVehicle.getAddress() + "\n" + "Date - " + currentVehicle.getDt_tracker() + "\n" + "Map - " + Uri.parse(uri));
                startActivity(share); break;
            case R.id.fab_locate: sendLocateCommand(hostContext, currentVehicle.getId()); break;
            case R.id.fab_lock:
                Intent lockIntent = new Intent(getActivity(), LockActivity.class);
                lockIntent.putExtra("device", currentVehicle);
                startActivity(lockIntent); break;
            case R.id.fab_follow:
                // Turning follow on needs device location switched on first, and then the
                // permission flow. Turning it off clears the selected state and zooms to the
                // marker at level 15.
                if (!followFab.isSelected()) {
                    if (!isLocationEnabled()) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(hostContext);
                        alertDialogBuilder.setTitle("Location is required")
                                .setMessage("Please enable location to continue")
                                .setPositiveButton("Open Settings", (dialog, which) -> openLocationSettings(dialog, which))
                                .setNegativeButton("No", (dialog, which) -> cancelDialog(dialog, which));
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setTitle("Location is required");
                        alertDialog.show();
                    } else {
                        requestLocationPermission();
                    }
                } else {
                    followFab.setSelected(false);
                    followFab.setImageResource(R.drawable.ic_follow_disable);
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(vehicleMarker.getPosition(), 15));
                }
                // The menu is open whenever this button can be tapped, so this call closes it.
                togglePanel(moreFab); break;
            case R.id.fab_direction:
                // Builds a driving-directions URL to the vehicle and sends it, through
                // setClassName, straight to the maps app's activity.
                String geoUri = "http://maps.google.com/maps?f=d&daddr="
                        + Double.parseDouble(currentVehicle.getLatitude()) + ","
                        + Double.parseDouble(currentVehicle.getLongitude())
                        + "&dirflg=d&layer=t";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent); break;
            case R.id.fab_destination:
                Intent destinationIntent = new Intent(getActivity(), ReachabilityActivity.class);
                destinationIntent.putExtra("device", currentVehicle);
                startActivity(destinationIntent); break;
            case R.id.img_map_switch:
                // A selected switch image means hybrid is showing, so a tap returns to normal;
                // each tap flips the selected state.
                if (v.isSelected()) map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                else                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                v.setSelected(!v.isSelected()); break;
            case R.id.image_traffic:
                // A selected traffic image means the traffic layer is on; the layer is changed
                // only when the map exists, but the image toggles either way.
                if (map != null) map.setTrafficEnabled(!v.isSelected());
                v.setSelected(!v.isSelected()); break;
            default: break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorLabels.put("odometer",  getResources().getString(R.string.odometer));
        sensorLabels.put("ignition",  getResources().getString(R.string.ignition));
        sensorLabels.put("network",   getResources().getString(R.string.network));
        sensorLabels.put("ac",        getResources().getString(R.string.ac));
        sensorLabels.put("fuel",      getResources().getString(R.string.fuel));
        sensorLabels.put("parking",   getResources().getString(R.string.parking));
        sensorLabels.put("temp",      getResources().getString(R.string.temp));
        sensorLabels.put("door",      getResources().getString(R.string.door));
        sensorLabels.put("charging",  getResources().getString(R.string.charging));
        sensorLabels.put("battery",   getResources().getString(R.string.battery));
        // Clears the hour, minute and second; milliseconds stay, but the date-only format drops
        // them.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Locale.ENGLISH keeps the digits and format fixed, so the dates sent to the server do not
        // depend on the device locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        startDate  = dateFormat.format(calendar.getTime());
        endDate   = dateFormat.format(calendar.getTime());
    }

    @Override
    public void onAttach(Context context) { super.onAttach(context); hostContext = context; }
ImageView defenceImage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tracking, container, false);

        // ── Bottom Sheet ──
        vehicleInfoCard = (LinearLayout) rootView.findViewById(R.id.vehicleinfoCard);
        backDrop        = rootView.findViewById(R.id.back_drop);

        // Keeps the screen on for the whole host activity window; nothing in this class clears the
        // flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle extras = getActivity().getIntent().getExtras();

        mapContainer = (RelativeLayout) rootView.findViewById(R.id.map_container);
        // Requires the activity's intent extras to hold a parcelable Vehicle under "device"; the
        // antitheft icon and the first sensor adapter below read it at once.
        currentVehicle = extras.getParcelable("device");

        ignitionImage       = (ImageView) rootView.findViewById(R.id.image_ignition_status);
        defenceImage        = (ImageView) rootView.findViewById(R.id.img_defence);
        connectionImage       = (ImageView) rootView.findViewById(R.id.img_connection_status);
        nameText              = (TextView) rootView.findViewById(R.id.txt_device);
        lastConnectionText    = (TextView) rootView.findViewById(R.id.txt_last_connection);

        // ── Speed ──
        speedText             = (TextView) rootView.findViewById(R.id.txt_device_speed);

        statusText            = (TextView) rootView.findViewById(R.id.txt_device_status);
        destinationLayoutCard = (LinearLayout) rootView.findViewById(R.id.ll_destination);
        destinationNameText   = (TextView) rootView.findViewById(R.id.txt_destination_name);
        destinationImage      = (ImageView) rootView.findViewById(R.id.img_destination);
        destinationImage.setOnClickListener(this);
        addressText = (TextView) rootView.findViewById(R.id.txt_device_address);
        // Selecting the TextView lets a marquee ellipsize, if the layout sets one, scroll long
        // addresses.
        addressText.setSelected(true);
        unitText              = (TextView) rootView.findViewById(R.id.txt_unit_of_speed);
        trafficImage          = (ImageView) rootView.findViewById(R.id.image_traffic);
        mapSwitchImage        = (ImageView) rootView.findViewById(R.id.img_map_switch);
        vehicleIconImage = (ImageView) rootView.findViewById(R.id.image);
        vehicleIconImage.setScaleType(ImageView.ScaleType.FIT_XY);

        trafficImage.setOnClickListener(this);
        mapSwitchImage.setOnClickListener(this);

        // ── Temperature / Fuel ──
        temperatureLayout     = (LinearLayout) rootView.findViewById(R.id.linearTemperature);
        fuelLayout            = (LinearLayout) rootView.findViewById(R.id.linearFuel);

        // ── Map ──
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        // The map is requested here; onMapReady then configures it and starts both timers.
        mapFragment.getMapAsync(this);

        // ── FAB buttons ──
        nearByFab       = (FloatingActionButton) rootView.findViewById(R.id.fab_near_by);
        nearByFab.setOnClickListener(this);
        fineAddressFab  = (FloatingActionButton) rootView.findViewById(R.id.fab_fine_address);
        fineAddressFab.setOnClickListener(this);
        antitheftFab    = (FloatingActionButton) rootView.findViewById(R.id.fab_antitheft);
        antitheftFab.setOnClickListener(this);
        // The initial antitheft icon comes from the intent's vehicle; later polls set it only to
        // enabled.
        if (currentVehicle.getDefence() == 0) antitheftFab.setImageResource(R.drawable.ic_antitheft_disable);
        else                            antitheftFab.setImageResource(R.drawable.ic_antitheft_enable);
        shareLocationFab= (FloatingActionButton) rootView.findViewById(R.id.fab_share_location);
        shareLocationFab.setOnClickListener(this);
        locateFab       = (FloatingActionButton) rootView.findViewById(R.id.fab_locate);
        locateFab.setOnClickListener(this);
        lockFab         = (FloatingActionButton) rootView.findViewById(R.id.fab_lock);
        lockFab.setOnClickListener(this);
        followFab       = (FloatingActionButton) rootView.findViewById(R.id.fab_follow);
        followFab.setOnClickListener(this);
        directionFab    = (FloatingActionButton) rootView.findViewById(R.id.fab_direction);
        directionFab.setOnClickListener(this);
        destinationFab  = (FloatingActionButton) rootView.findViewById(R.id.fab_destination);
        destinationFab.setOnClickListener(this);

        // ── FAB labels ──
        fineAddressLayout   = (LinearLayout) rootView.findViewById(R.id.lyt_fine_address);
        nearByLayout        = (LinearLayout) rootView.findViewById(R.id.lyt_near_by);
        antitheftLayout     = (LinearLayout) rootView.findViewById(R.id.lyt_antitheft);
        shareLocationLayout = (LinearLayout) rootView.findViewById(R.id.lyt_share_location);
        locateLayout        = (LinearLayout) rootView.findViewById(R.id.lyt_locate);
        lockLayout          = (LinearLayout) rootView.findViewById(R.id.lyt_lock);
        directionLayout     = (LinearLayout) rootView.findViewById(R.id.lyt_direction);
        followLayout        = (LinearLayout) rootView.findViewById(R.id.lyt_follow);
        destinationLayout   = (LinearLayout) rootView.findViewById(R.id.lyt_destination);

        // The nine labels start hidden. At this point the views have not been laid out, so
        // hideView stores a zero offset.
        hideView(fineAddressLayout);
        hideView(antitheftLayout);
        hideView(shareLocationLayout);
        hideView(locateLayout);
        hideView(nearByLayout);
        hideView(lockLayout);
        hideView(directionLayout);
        hideView(followLayout);
        hideView(destinationLayout);

        backDrop.setVisibility(View.GONE);
        moreFab = (FloatingActionButton) rootView.findViewById(R.id.fab_more);
        moreFab.setOnClickListener(this);
        backDrop.setOnClickListener(this);

        // ── Stats ──
        distanceText       = (TextView) rootView.findViewById(R.id.txt_distance_travelled);
        drivesDurationText = (TextView) rootView.findViewById(R.id.txt_drives_duration);
        stopsDurationText  = (TextView) rootView.findViewById(R.id.txt_stops_duration);
        topSpeedText       = (TextView) rootView.findViewById(R.id.txt_top_speed);
        avgSpeedText       = (TextView) rootView.findViewById(R.id.txt_average_speed);

        // ── Sensor RecyclerView ──
        sensorRecyclerView = (RecyclerView) rootView.findViewById(R.id.sensor_recycler_view);
        // A horizontal list; the poll replaces its adapter each tick while keeping the scroll
        // state.
        LinearLayoutManager llm = new LinearLayoutManager(hostContext, LinearLayoutManager.HORIZONTAL, false);
        sensorRecyclerView.setLayoutManager(llm);
        SensorListAdapter adapter = new SensorListAdapter(hostContext, currentVehicle, sensorLabels);
        sensorRecyclerView.setAdapter(adapter);

        // ── Bottom Sheet ──
        bottomSheetBehavior = BottomSheetBehavior.from(vehicleInfoCard);
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        return rootView;
    }



    /**
     * Stops both timers and unregisters this GPS listener. Tasks already posted to a handler, or
     * network calls already enqueued, can still finish after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocationTimer();
        stopStatsTimer();
        // Follow mode's GPS updates end with the screen.
        ((LocationManager) hostContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * Only the stats timer stops here; track polling and marker animation keep running while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopStatsTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the stats timer that onPause stopped; until the map is ready, onMapReady starts it.
        if (map != null) startStatsTimer();
    }

    /**
     * Forwarding lets EasyPermissions see the result and, once all requested permissions are
     * granted, call the method annotated with this request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * EasyPermissions calls this method again once both permissions are granted for this request
     * code, so the granted branch also runs after a permission dialog.
     */
    @AfterPermissionGranted(fixedIndex)
    public void requestLocationPermission() {
        String[] perms = { android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION };
        // With both permissions held, it starts GPS updates, marks follow mode on and adds the
        // phone's fix to the shared bounds. The camera padding here is 320 px, while updates use
        // 220 px.
        if (EasyPermissions.hasPermissions(hostContext, perms)) {
            startLocationUpdates();
            followFab.setImageResource(R.drawable.ic_follow_enable);
            if (lastLocation != null)
                boundsBuilder.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            // The camera is framed now only once the first successful poll has created the marker;
            // before that, follow mode is still set and the polls frame the vehicle when it comes.
            if (vehicleMarker != null) {
                boundsBuilder.include(vehicleMarker.getPosition());
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 320);
                map.animateCamera(cu);
            }
            followFab.setSelected(true);
        } else {
            // Without the permissions, it asks for both under fixedIndex, with the given rationale
            // text.
            EasyPermissions.requestPermissions(this,
                    "Please grant the location permission to use this feature",
                    fixedIndex, perms);
        }
    }

    /**
     * Cancels the timer and nulls it, so calling stop twice is harmless and the next start creates
     * a new Timer.
     */
    public void stopStatsTimer()    {
        if (statsTimer != null)    { statsTimer.cancel();    statsTimer    = null; }
    }
    public void stopLocationTimer() {
        if (locationTimer != null) { locationTimer.cancel(); locationTimer = null; }
    }

    /**
     * Like the track task, its timer-thread run only posts to statsHandler. The request covers
     * startDate at 00:00:00 to endDate at 23:59:59, which is one calendar day since both dates
     * come from the same midnight.
     */
    public void buildStatsTask() {
        statsTask = new TimerTask() {
            @Override public void run() {
                statsHandler.post(new Runnable() {
                    @Override public void run() {
                        if (AppHelper.isOnline()) {
                            ApiService apiService = ApiClient.create(ApiService.class);
                            apiService.getDeviceStats("Bearer " + AppHelper.getApiToken(hostContext),
                                    currentVehicle.getId(), startDate + " 00:00:00", endDate + " 23:59:59")
                                    .enqueue(new ApiCallback<JsonObject>(hostContext,true,false) {

                                @Override protected void onResponse(Response<JsonObject> apiResponse) {
                                    Log.e("ress", apiResponse.toString());
                                    JsonObject response = apiResponse.body();
                                    if (AppHelper.isStatusOk(response, hostContext)) {
                                        // Each field is optional and updated only when present, so
                                        // a missing field leaves the value from an earlier tick on
                                        // screen.
                                        if (AppHelper.hasField(response, "distance_travelled")) {
                                            // Distance, top speed and average speed are parsed
                                            // from strings and passed through
                                            // AppHelper.convertDistance, while the two durations
                                            // are shown as the server sends them.
                                            double distance = AppHelper.convertDistance(hostContext, Double.parseDouble(response.get("distance_travelled").getAsString()));
                                            distanceText.setText(Double.toString(distance));
                                        }
                                        if (AppHelper.hasField(response, "drives_duration"))
                                            drivesDurationText.setText(response.get("drives_duration").getAsString());
                                        if (AppHelper.hasField(response, "stops_duration"))
                                            stopsDurationText.setText(response.get("stops_duration").getAsString());
                                        if (AppHelper.hasField(response, "top_speed")) {
                                            double topSpeed = AppHelper.convertDistance(hostContext, Double.parseDouble(response.get("top_speed").getAsString()));
                                            topSpeedText.setText(Double.toString(topSpeed));
                                        }
                                        if (AppHelper.hasField(response, "avg_speed")) {
                                            double avgSpeed = AppHelper.convertDistance(hostContext, Double.parseDouble(response.get("avg_speed").getAsString()));
                                            avgSpeedText.setText(Double.toString(avgSpeed));
                                        }
                                    }
                                }

                                @Override protected void onError(Throwable t) { }
                                @Override protected void onErrorResponse(Response<JsonObject> apiResponse) { }
                            });
                        }
                    }
                });
            }
        };
    }
}
