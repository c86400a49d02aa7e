/*
 * Plays back a vehicle's recorded route on a Google map. showRoute fills the summary texts, keeps
 * the moving points and stop points in movementPoints, sizes the seek bar and posts a message to
 * RouteDrawHandler, which draws the markers and polyline and fits the camera. Playback is a chain:
 * the play button sets playing and calls advancePlayback, which slides the marker one segment
 * through animateMarker, and the end of each slide calls advancePlayback again until playing is
 * cleared or the last point is reached. While paused, the seek bar moves the marker through
 * showRoutePoint. The map arrives later in onMapReady, which draws any result that came before it.
 */
package app.dashboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AppHelper;
import app.util.GeocoderClient;

import com.veltarel.model.Vehicle;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ktrackingandroid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteHistoryFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    Context context;
    private GoogleMap map;
    /**
     * The filtered route that drawing, playback and the seek bar all index into; null until a
     * route is shown.
     */
    JsonArray movementPoints;
    /**
     * Rebuilt on every draw; holds every point of movementPoints.
     */
    List<LatLng> routePoints;
    TextView speedText,unitText, timeText, ampmText;
    TextView avgSpeedText,topSpeedText,distanceText,drivesDurationText,stopsDurationText;
    LinearLayout speedLayout;
    ImageView playButton;
    SeekBar routeSeekBar;
    ImageView mapSwitchButton;
    String speedUnit="-";
    TextView speedMultiplierText;
    /**
     * Index into movementPoints of the current playback point; advancePlayback moves it forward
     * and the seek bar sets it.
     */
    int routeIndex=0;
    Vehicle vehicle;
    private Handler animHandler;
    Menu menu=null;
    boolean playing=false;
    String historyDate;
    /**
     * The last result passed to showRoute, kept so onMapReady can draw a result that arrived
     * before the map did.
     */
    JsonObject lastResult;
    /**
     * Maps a stop marker's id to its event object so the info window can read the stop's details.
     */
    Map<String,JsonObject> markerInfo;
    Marker vehicleMarker;
    TextView stopDetailText;
    /**
     * One inflated view shared by all stop markers of a draw: its text is set and it is rendered
     * to a bitmap once per stop.
     */
    View stopMarkerView;
    /**
     * Duration in milliseconds of one segment's slide and camera move; the speed control cycles it
     * through 1000, 800, 400 and 200.
     */
    private int routeSpeedMs;
    /**
     * While true, the seek bar's touch listener consumes touches, so the user cannot drag it
     * during playback.
     */
    private boolean seekLocked = false;
    /**
     * True while animateMarker slides the marker; the slide calls advancePlayback when it ends.
     */
    private boolean stepRunning = false;

    public RouteHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        markerInfo = new HashMap<>();
        routePoints=new ArrayList<>();
        // getArguments() must return a Bundle here, or this line throws a NullPointerException.
        historyDate=getArguments().getString("history_date");
        vehicle=getArguments().getParcelable("device");

    }

    /**
     * Built in onCreateView with the no-argument Handler constructor, so messages run on the
     * thread that created it, which for lifecycle calls is the UI thread.
     */
    class RouteDrawHandler extends Handler {
        public void handleMessage(Message msg) {

            // Clearing the map removes the old polyline and all markers, including the previous
            // vehicle marker, which is replaced below.
            map.clear();
            int count = 0;

            routePoints.clear();

            // showRoute posts only when movementPoints has at least one point, so index 0 exists.
            JsonObject firstPoint = movementPoints.get(0).getAsJsonObject();
            speedText.setText(firstPoint.get("speed").getAsString());
            String dt_tracker = firstPoint.get("dt_tracker").getAsString();
            String newDateStr = AppHelper.formatDateTime(dt_tracker, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
            // When the formatted time contains AM or PM, that text is cut out of timeText and
            // shown in ampmText; e.g. "09:15:00 AM" gives "09:15:00 " and "AM". Otherwise ampmText
            // is cleared.
            if (newDateStr != null) {
                if (newDateStr.contains("AM")) {
                    timeText.setText(newDateStr.replace("AM", ""));
                    ampmText.setText("AM");
                } else if (newDateStr.contains("PM")) {
                    timeText.setText(newDateStr.replace("PM", ""));
                    ampmText.setText("PM");
                } else {
                    timeText.setText(newDateStr);
                    ampmText.setText("");
                }
            }

            addRouteStartMarker(firstPoint);

            // The end marker uses the last kept point, which can be a stop point as well as a
            // moving one.
            JsonObject end_pt = movementPoints.get(movementPoints.size()-1).getAsJsonObject();
            addRouteEndMarker(end_pt);

            // Inflated anew on each draw and reused by addStopMarker for every stop in this pass.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the Layout
            stopMarkerView = inflater.inflate(R.layout.stop_marker_view, null);
            stopDetailText = (TextView) stopMarkerView.findViewById(R.id.tv_detail);

            // Create a LatLng position to place the marker at
            LatLng position = new LatLng(
                    Double.parseDouble(firstPoint.get("latitude").getAsString()),
                    Double.parseDouble(firstPoint.get("longitude").getAsString())
            );

            //add the first marker and associate it with the Marker object
            vehicleMarker = map.addMarker(new MarkerOptions().position(position).flat(true).title("title").snippet("snippet"));

            // A non-blank icon_file is loaded by its name without the extension, e.g. "car.png"
            // becomes "car"; a missing or blank value falls back to the moving car icon.
            if (AppHelper.hasField(firstPoint, "icon_file")) {
                if (firstPoint.get("icon_file").getAsString().trim().length() > 0) {
                    String icon_file = firstPoint.get("icon_file").getAsString();
                    String icon_name = icon_file.substring(0, icon_file.lastIndexOf("."));
                    vehicleMarker.setIcon(AppHelper.loadMarkerIcon(context, icon_name, 50, 100));
                } else {
                    AppHelper.setCarMarkerIcon(context, vehicleMarker, "moving", 50, 100);
                }
            } else {
                AppHelper.setCarMarkerIcon(context, vehicleMarker, "moving", 50, 100);
            }



            // With one or two points only the start, end and vehicle markers are drawn; no
            // polyline or stop markers are added and the camera stays where it is.
            if (movementPoints.size() > 2) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                // Every point goes on the line and the camera fit, and is checked for a stop.
                while (count < movementPoints.size()) {
                    JsonObject p1 = movementPoints.get(count).getAsJsonObject();
                    LatLng ll = new LatLng(p1.get("latitude").getAsDouble(), p1.get("longitude").getAsDouble());
                    // Each point is checked for a stop event while it is added to the line.
                    addStopMarker(p1);

                    routePoints.add(ll);
                    builder.include(ll);

                    count++;
                }
                map.addPolyline(new PolylineOptions().addAll(routePoints).width(4));
                LatLngBounds bounds = builder.build();
                // Animates the camera so every route point fits, with 10 px of padding.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));

            }

        }
    }


    /**
     * Every progress change, from the user or from advancePlayback's setProgress, updates
     * routeIndex; the marker jumps there only while not playing, since playback moves it itself.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            routeIndex = progress;
            if (!playing)
                showRoutePoint(routeIndex);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    }


    /**
     * Performs one playback step: shows the current point's speed and time, slides the marker to
     * the next point and moves the camera with it. The slide's end calls this again, so the steps
     * form a chain that stops at the playing check.
     */
    void advancePlayback() {
        if (!playing)
            return;

        // movementPoints is null until showRoute has kept at least one route.
        if (movementPoints == null || movementPoints.isJsonNull()) {
            return;
        }

        // A single point has no segment to play, so nothing happens.
        if (movementPoints.size()>1){
            // Keeps routeIndex+1 within range. Reaching the end stops playback as pausing does.
            if (routeIndex >= movementPoints.size() - 1) {
                onClick(playButton);
                return;
            }
            JsonObject ptCurrent = movementPoints.get(routeIndex).getAsJsonObject();
            String speed = ptCurrent.get("speed").getAsString();
            speedText.setText(speed);

            String dt_tracker = ptCurrent.get("dt_tracker").getAsString();
            String newDateStr = AppHelper.formatDateTime(dt_tracker, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
            if (newDateStr != null) {
                if (newDateStr.contains("AM")) {
                    timeText.setText(newDateStr.replace("AM", ""));
                    ampmText.setText("AM");
                } else if (newDateStr.contains("PM")) {
                    timeText.setText(newDateStr.replace("PM", ""));
                    ampmText.setText("PM");
                } else {
                    timeText.setText(newDateStr);
                    ampmText.setText("");
                }
            }
            // The pre-increment moves routeIndex to the segment's end point, so the seek bar below
            // shows the point being approached.
            JsonObject ptNext = movementPoints.get(++routeIndex).getAsJsonObject();

            LatLng ll = new LatLng(ptCurrent.get("latitude").getAsDouble(), ptCurrent.get("longitude").getAsDouble());
            LatLng nextLl = new LatLng(ptNext.get("latitude").getAsDouble(), ptNext.get("longitude").getAsDouble());
            animateMarker(ll,nextLl);

            routeSeekBar.setProgress(routeIndex);
            // The marker takes the heading of the point it is moving toward.
            vehicleMarker.setRotation(Float.parseFloat(ptNext.get("angle").getAsString()));

            float tilt=0F;
            float bearing=0F;

            // Preference value 1 turns on an 80 degree tilt; any other value leaves the camera
            // flat.
            if (AppHelper.getIntPref(context,"tilt",0)==1) {
                tilt = 80F;
            }

            if (AppHelper.getIntPref(context,"bearing",0)==1) {
                // The camera bearing then follows the direction of travel, from Location.bearingTo
                // in degrees east of true north.
                bearing = bearingBetween(ll,nextLl);
            }

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(nextLl)
                    .bearing(bearing)
                    .zoom(map.getCameraPosition().zoom)
                    .tilt(tilt)
                    .build();
            // The camera animation lasts as long as the marker slide, so both reach the next point
            // together.
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), routeSpeedMs, null);


        }


    }

    /**
     * Moves vehicleMarker in a straight line from start to end over routeSpeedMs, about every 16
     * ms. With a 1000 ms duration, a frame at 500 ms gives t = 0.5 and the midpoint of the two
     * coordinates.
     */
    public void animateMarker(final LatLng start, final LatLng end) {
        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        // The duration is read once, so a speed change takes effect from the next segment.
        final long duration = routeSpeedMs;
        final Interpolator interpolator = new LinearInterpolator();
        Log.i("routeSpeednew>>>>>", String.valueOf(routeSpeedMs));
        // Set before the first frame so onClick can tell that a slide is still in progress.
        stepRunning = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * end.longitude + (1 - t) * start.longitude;
                double lat = t * end.latitude + (1 - t) * start.latitude;

                if (vehicleMarker != null) {
                    vehicleMarker.setPosition(new LatLng(lat, lng));
                }
                Log.i("routeSpeednew>t>t>t>t>", String.valueOf(t));
                // Once t reaches 1 the step is done; advancePlayback then starts the next segment,
                // or returns if playback was paused meanwhile.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                } else {
                    stepRunning = false;
                    advancePlayback();
                }
            }
        });
    }

    private float bearingBetween(LatLng latLng1, LatLng latLng2) {
        return toLocation(latLng1).bearingTo(toLocation(latLng2));
    }

    private Location toLocation(LatLng latLng) {
        // The provider string only labels the Location; bearingTo uses just the coordinates.
        Location loc = new Location("someLoc");
        loc.setLatitude(latLng.latitude);
        loc.setLongitude(latLng.longitude);
        return loc;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        unitText=(TextView) rootView.findViewById(R.id.txt_unit_of_speed);
        timeText = (TextView) rootView.findViewById(R.id.txt_time);
        ampmText = (TextView) rootView.findViewById(R.id.txt_time_2);
        speedText = (TextView) rootView.findViewById(R.id.txt_speed);
        playButton = (ImageView) rootView.findViewById(R.id.img_play);
        playButton.setOnClickListener(this);


        // Each new view starts playback at the 1000 ms speed.
        routeSpeedMs=1000;

        speedMultiplierText = (TextView) rootView.findViewById(R.id.txt_history_speed);

        speedLayout = (LinearLayout) rootView.findViewById(R.id.linearSpeed);
        speedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap moves to the next setting: 1000 to 800 with label "2x", 800 to 400 with
                // "4x", 400 to 200 with "6x", and any other value back to 1000 with "1x".
                if (routeSpeedMs==1000){
                    routeSpeedMs=800;
                    speedMultiplierText.setText("2x");
                }else if (routeSpeedMs==800){
                    routeSpeedMs=400;
                    speedMultiplierText.setText("4x");
                }else if (routeSpeedMs==400){
                    routeSpeedMs=200;
                    speedMultiplierText.setText("6x");
                }else {
                    routeSpeedMs = 1000;
                    speedMultiplierText.setText("1x");
                }
            }
        });

        animHandler = new RouteHistoryFragment.RouteDrawHandler();
        avgSpeedText=(TextView) rootView.findViewById(R.id.txt_average_speed);
        topSpeedText=(TextView) rootView.findViewById(R.id.txt_top_speed);
        distanceText=(TextView) rootView.findViewById(R.id.txt_distance);
        drivesDurationText=(TextView) rootView.findViewById(R.id.txt_drives_duration);
        stopsDurationText=(TextView) rootView.findViewById(R.id.txt_stops_duration);

        // The map fragment is a child in this layout; getMapAsync delivers the map to onMapReady
        // later.
        SupportMapFragment supportMapFragment=
                (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);

        routeSeekBar = (SeekBar) rootView.findViewById(R.id.seekBarRouteMapperSpeed);
        routeSeekBar.setProgress(0);
        routeSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        routeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning seekLocked consumes touches while playing; false lets the SeekBar
                // handle the touch normally.
                return seekLocked; // returning true consumes the event
            }
        });

        mapSwitchButton=(ImageView) rootView.findViewById(R.id.img_map_switch);
        mapSwitchButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Takes the map of the current view, so a recreated view's map replaces the old one.
        map=googleMap;

        if (AppHelper.getMapType(context)==GoogleMap.MAP_TYPE_HYBRID){
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }else {
            map.setMapType(AppHelper.getMapType(context));
        }


        map.setTrafficEnabled(false);
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(false);

        // Stop markers get their window from the event object stored in markerInfo; markers with
        // no entry get a null event object and no address row.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Not used, since getInfoWindow() supplies the whole window.
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            // Builds the whole info window
            @Override
            public View getInfoWindow(Marker marker) {
                View v = getLayoutInflater().inflate(R.layout.marker_info_window,null);

                LinearLayout addressLinearLayout = (LinearLayout)v.findViewById(R.id.addressLinearLayout);
                LinearLayout arrivedLinearLayout = (LinearLayout)v.findViewById(R.id.arrivedLinearLayout);
                LinearLayout leftLinearLayout = (LinearLayout)v.findViewById(R.id.leftLinearLayout);
                LinearLayout durationLinearLayout = (LinearLayout)v.findViewById(R.id.durationLinearLayout);

                TextView txt_marker_address=(TextView)v.findViewById(R.id.txt_marker_address);
                JsonObject event_obj=markerInfo.get(marker.getId());

                if (AppHelper.hasField(event_obj,"address")) {
                    txt_marker_address.setText(event_obj.get("address").getAsString());
                } else {
                    // With no address yet, a lookup starts and this window is shown without one;
                    // when the address arrives it is stored on the event and the window is
                    // reopened.
                    if (event_obj!=null) {
                        resolveAddress(requireContext(),marker, event_obj, event_obj.get("latitude").getAsString(), event_obj.get("longitude").getAsString());
                    }else {
                        addressLinearLayout.setVisibility(View.GONE);
                    }
                }

                if (vehicle!=null) {
                    TextView txt_marker_object = (TextView) v.findViewById(R.id.txt_marker_object);
                    txt_marker_object.setText(vehicle.getName());
                }


                TextView txt_marker_came = (TextView) v.findViewById(R.id.txt_marker_came);
                if (AppHelper.hasField(event_obj,"stop_start")) {
                    txt_marker_came.setText(AppHelper.formatDateTime(event_obj.get("stop_start").getAsString(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy HH:mm:ss"));
                } else {
                    arrivedLinearLayout.setVisibility(View.GONE);
                }


                TextView txt_marker_left = (TextView) v.findViewById(R.id.txt_marker_left);
                if (AppHelper.hasField(event_obj,"stop_end")) {
                    txt_marker_left.setText(AppHelper.formatDateTime(event_obj.get("stop_end").getAsString(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy HH:mm:ss"));
                } else {
                    leftLinearLayout.setVisibility(View.GONE);
                }


                TextView txt_marker_duration = (TextView) v.findViewById(R.id.txt_marker_duration);
                if (AppHelper.hasField(event_obj,"stop_duration")) {
                    txt_marker_duration.setText(event_obj.get("stop_duration").getAsString());
                } else {
                    durationLinearLayout.setVisibility(View.GONE);
                }


                return v;
            }
        });

        // Draws a result that showRoute received before the map was ready.
        if (lastResult != null)
            showRoute(lastResult);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.img_map_switch:

                if (v.isSelected()){
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }else{
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }

                v.setSelected(!v.isSelected());

                break;

            case R.id.img_play:

                Object tag=v.getTag();
                // The play button's tag moves Start to Pause, Pause to Resume and Resume to Pause;
                // the tag must be non-null, or equals throws.
                if (tag.equals("Start")){

                    playButton.setTag("Pause");
                    speedLayout.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.drawable.ic_pause);
                    playing = true;
                    seekLocked = true;
                    // The grey thumb tint marks the seek bar as locked while playing; pausing
                    // restores the primary color.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        routeSeekBar.setThumbTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.material_grey_200)));
                    }
                    // Start always begins a new chain from the current routeIndex.
                    advancePlayback();

                }else if (tag.equals("Pause")){
                    playing = false;
                    seekLocked = false;
                    playButton.setTag("Resume");
                    speedLayout.setVisibility(View.GONE);
                    playButton.setImageResource(R.drawable.ic_play);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        routeSeekBar.setThumbTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                    }

                }else if (tag.equals("Resume")){
                    playing = true;
                    seekLocked = true;
                    speedLayout.setVisibility(View.VISIBLE);
                    playButton.setTag("Pause");
                    playButton.setImageResource(R.drawable.ic_pause);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        routeSeekBar.setThumbTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.material_grey_200)));
                    }
                    // A step still sliding from before the pause goes on by itself when it ends.
                    if (!stepRunning)
                        advancePlayback();

                }

                break;
        }
    }

    /**
     * Fills in the summary texts, filters the route into movementPoints and posts a redraw. A
     * result that arrives before the map is ready is kept and drawn once it is.
     */
    public void showRoute(JsonObject result) {
        // Stored before the map check so onMapReady can draw it later.
        lastResult = result;

        if (map!=null) {

            JsonArray routeArray = AppHelper.hasField(result, "route") ? result.get("route").getAsJsonArray() : null;

            // An empty or missing route shows a toast and clears the map.
            if (routeArray == null || routeArray.isJsonNull() || routeArray.size()<=0) {
                Toast.makeText(context, "History not available", Toast.LENGTH_SHORT).show();
                map.clear();
                return;
            }

            // Without a unit field, speedUnit keeps its previous value, initially "-".
            if (AppHelper.hasField(result,"unit_of_speed"))
                speedUnit = result.get("unit_of_speed").getAsString();
            unitText.setText(speedUnit);

            avgSpeedText.setText(result.get("avg_speed")+" "+speedUnit);
            topSpeedText.setText(result.get("top_speed")+" "+speedUnit);
            distanceText.setText(result.get("route_length")+" km");
            drivesDurationText.setText(result.get("drives_duration").getAsString());
            stopsDurationText.setText(result.get("stops_duration").getAsString());

            Log.i("data>>>>>", routeArray.toString());

            // Keeps points with non-zero speed, plus zero-speed points whose event is a stop.
            // Speeds 0 (no event), 30, 0 (stop event), 45 keep the last three.
            movementPoints = new JsonArray();
            for (JsonElement el : routeArray) {

                JsonObject point = (JsonObject) el;

                // Every route point must have a speed field readable as an int.
                int speed = point.get("speed").getAsInt();
                if (speed != 0) {
                    movementPoints.add(el);
                }

                if (point.has("event")){
                    if (!point.get("event").isJsonNull()) {
                        JsonObject event=point.get("event").getAsJsonObject();
                        int speed1=point.get("speed").getAsInt();
                        if (speed1==0 && !event.isJsonNull()) {
                            if (event.get("event").getAsString().equals("stop")) {
                                movementPoints.add(el);
                            }
                        }
                    }
                }

            }

            if (movementPoints != null && movementPoints.size() > 0) {

                Message msgObj = new Message();
                // The maximum equals the point count, so progress runs from 0 to size;
                // showRoutePoint ignores the top value, which has no point.
                routeSeekBar.setMax(movementPoints.size());
                // Drawing happens when the handler processes this message, after showRoute has
                // returned.
                animHandler.sendMessage(msgObj);

            }

        }

    }

    /**
     * Jumps the marker to a point with no animation and centers the camera on it at the current
     * zoom; an index at or past the end is ignored.
     */
    public void showRoutePoint(int index) {

        if (vehicleMarker != null) {

            if (index < movementPoints.size()) {

                JsonObject p2 = movementPoints.get(index).getAsJsonObject();

                String speed = p2.get("speed").getAsString();
                speedText.setText(speed);

                String dt_tracker_ = p2.get("dt_tracker").getAsString();
                String newDateStr_ = AppHelper.formatDateTime(dt_tracker_, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
                if (newDateStr_ != null) {
                    if (newDateStr_.contains("AM")) {
                        timeText.setText(newDateStr_.replace("AM", ""));
                        ampmText.setText("AM");
                    } else if (newDateStr_.contains("PM")) {
                        timeText.setText(newDateStr_.replace("PM", ""));
                        ampmText.setText("PM");
                    } else {
                        timeText.setText(newDateStr_);
                        ampmText.setText("");
                    }
                }





                vehicleMarker.setPosition(new LatLng(p2.get("latitude").getAsDouble(), p2.get("longitude").getAsDouble()));
                vehicleMarker.setRotation(Float.parseFloat(p2.get("angle").getAsString()));

                CameraUpdate center =
                        CameraUpdateFactory.newLatLng(new LatLng(p2.get("latitude").getAsDouble(), p2.get("longitude").getAsDouble()));
                map.moveCamera(center);

            }

        }

    }


    /**
     * Adds a marker only for points whose event is a stop, showing the shared stop view as its
     * icon.
     */
    private void addStopMarker(JsonObject p) {
        if (AppHelper.hasField(p,"event")) {
            JsonObject eventObject = p.get("event").getAsJsonObject();
            if (eventObject.get("event").getAsString().equals("stop")) {
                if (AppHelper.hasField(eventObject, "stop_duration")) {
                    // Without stop_duration the shared label keeps the text of the previous stop
                    // in this draw.
                    stopDetailText.setText("Stoppage " + eventObject.get("stop_duration").getAsString());
                }
                // The marker uses the event's own coordinates, not the route point's.
                double latitude = Double.parseDouble(eventObject.get("latitude").getAsString());
                double longitude = Double.parseDouble(eventObject.get("longitude").getAsString());
                LatLng location = new LatLng(latitude, longitude);

                Marker stopMarker = map.addMarker(new MarkerOptions()
                        .position(location)
                        .title("Time : " + eventObject.get("stop_start").getAsString())
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                // The rendered stop view replaces the azure default icon set above.
                stopMarker.setIcon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(stopMarkerView)));
                // Recorded so the info window adapter can look up this stop's details by marker
                // id.
                markerInfo.put(stopMarker.getId(), eventObject);
            }
        }
    }

    /**
     * Measuring with UNSPECIFIED gives the view its natural size; layout must follow before draw
     * so the view has bounds to paint into.
     */
    public static Bitmap viewToBitmap(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;
    }

    private void addRouteStartMarker(JsonObject p1) {
        double latitude = Double.parseDouble(p1.get("latitude").getAsString());
        double longitude = Double.parseDouble(p1.get("longitude").getAsString());
        LatLng routeStartPoint = new LatLng(latitude, longitude);

        Marker startIcon = map.addMarker(new MarkerOptions()
                .position(routeStartPoint)
                .title("Route Start"));

        // Start and end markers use fixed 80 by 80 icons.
        startIcon.setIcon(AppHelper.loadMarkerIcon(context, "ic_route_start", 80, 80));
    }

    private void addRouteEndMarker(JsonObject p) {
        double latitude = Double.parseDouble(p.get("latitude").getAsString());
        double longitude = Double.parseDouble(p.get("longitude").getAsString());
        LatLng routeEndPoint = new LatLng(latitude, longitude);

        Marker endIcon = map.addMarker(new MarkerOptions()
                .position(routeEndPoint)
                .title("Route End"));

        endIcon.setIcon(AppHelper.loadMarkerIcon(context, "ic_route_end", 80, 80));
    }

    /**
     * Looks up an address for the coordinates and stores it on the event object, so later info
     * windows for that stop skip the lookup; a null address stores nothing, so the next opening
     * tries again.
     */
    public void resolveAddress(Context context,Marker marker, JsonObject event_obj, String latitude, String longitude) {
        new GeocoderClient(context).geocode(context, Double.parseDouble(latitude), Double.parseDouble(longitude), new GeocoderClient.GeocodeCallback() {
            @Override
            public void onAddress(String address) {
                if (address != null) {
                    event_obj.addProperty("address",address);
                    marker.showInfoWindow();
                }
            }
        });
    }

}
