/*
 * Loads stoppage, overspeed or trip-summary events for one vehicle over a chosen date and time
 * range, lists them, and can replay a selected trip's route on a Google map. onCreate wires the
 * views, builds the vehicle dropdown and calls fetchEvents with today's date. fetchEvents chooses
 * the report call from the intent's "type" extra and passes a non-empty result array to
 * showEvents. A row click there fills the shared routes and routePoints lists and calls
 * drawTripOnMap. Playback is a chain: playNextStep starts animateMarker for one segment, and
 * animateMarker calls playNextStep again when it finishes, while routeIndex, the playing,
 * animating and stepRunning flags and the seek bar stay in step with the play button.
 */
package com.veltarel.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.veltarel.model.EventInfo;
import com.veltarel.model.Vehicle;
import com.google.android.gms.common.ConnectionResult;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import adapters.EventInfoAdapter;
import adapters.VehicleSpinnerAdapter;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import app.util.AppHelper;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;

public class EventViewerActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnMapReadyCallback, View.OnClickListener {

    /**
     * Built from the intent's "devices" extra; when it is null or empty, selectedVehicle stays
     * null and fetchEvents returns without a request.
     */
    Vehicle[] vehicles;
    PopupWindow vehicleMenu;
    Vehicle selectedVehicle;
    /**
     * onCreate zeroes its time fields, and it supplies today's date wherever a date string has no
     * value yet.
     */
    Calendar calendar = Calendar.getInstance();
    LinearLayout dropdownLayout;
    TextView vehicleNameView;
    LinearLayout dateSelectLayout;
    EventInfoAdapter eventAdapter;
    TextView toolbarDateView;
    /**
     * Both ends are today's date; they are used only for the first fetch and the first toolbar
     * label.
     */
    String fromDate, toDate;
    String eventType = "";
    /**
     * The dates stay empty until fetchEvents stores a range, and the dialog shows today's date for
     * an empty one. The default times cover the whole day.
     */
    String startDate = "", startTime = "00:00:00", endDate = "", endTime = "23:59:59";
    ListView eventList;
    BottomSheetBehavior bottomSheet;
    LinearLayout mapSheet;
    LinearLayout emptyView;
    TextView messageView;
    private GoogleMap map;
    private double startLatitude;
    private double startLongitude;
    private double endLatitude;
    private double endLongitude;
    private String address;
    /**
     * The row highlighted by the last click; its background is cleared when another row is picked.
     */
    private View selectedRow;
    /**
     * onSeekTouch returns this value, so the seek bar ignores touches while playback runs.
     */
    private boolean animating = false;
    private SimpleDateFormat dateFormat;
    ImageView closeImage;
    /**
     * The car marker created by drawTripOnMap when the trip has route points. animateMarker and
     * showRoutePoint move it.
     */
    Marker playbackMarker;
    /**
     * routePoints holds only the positions used for the polyline, and routes holds the same points
     * with speed, time and angle; both are cleared and filled together.
     */
    List<LatLng> routePoints;
    ArrayList<EventInfo.Route> routes;
    /**
     * Index of the current route point, kept equal to the seek bar progress by SeekChangeListener.
     */
    int routeIndex = 0;
    boolean playing = false;
    // Set while animateMarker moves the marker along one step; that step starts the next itself.
    private boolean stepRunning = false;
    /**
     * Milliseconds for one segment of playback, used both as the marker animation time and as the
     * camera animation time.
     */
    private int playbackDelay;
    TextView speedView, speedLabel;
    TextView timeView;
    TextView ampmView;
    ImageView playButton;
    LinearLayout speedLayout;
    SeekBar progressBar;
    /**
     * Sent with the trip-summary request. The dialog sets it to "0" for other event types, and an
     * emptied input field sets it back to "10".
     */
    String minStopDuration = "10";
    /**
     * request holds the call built by the latest fetchEvents, and responseKey names the JSON array
     * field read from its response.
     */
    Map<String, JsonObject> responses;    Call<JsonObject> request;
    String responseKey = "";

    /**
     * Views and listeners are set up first, then the first fetch runs, then the playback controls
     * are wired.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_viewer);
        this.routePoints = new ArrayList<>();
        this.routes = new ArrayList<>();
        emptyView = findViewById(R.id.linearNotFound);
         messageView = findViewById(R.id.txt_message);
        responses = new HashMap<>();
        speedView = findViewById(R.id.txt_speed);
        // Only the date part is formatted below, so both initial range ends are today's date.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        closeImage = findViewById(R.id.closeImage);
        closeImage.setOnClickListener(this::onCloseClicked);
        mapSheet = findViewById(R.id.mapSheet);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        eventType = getIntent().getStringExtra("type");
        vehicles = Vehicle.toObjects(getIntent().getExtras().getParcelableArray("devices"));
        vehicleMenu = createVehicleMenu();
        vehicleNameView = findViewById(R.id.txt_vehicle_name);
        dateSelectLayout = findViewById(R.id.linearDateSelect);
        toolbarDateView = findViewById(R.id.txt_toolbar_date);
        fromDate = dateFormat.format(calendar.getTime());
        toDate = dateFormat.format(calendar.getTime());
        // Both ends are the same day at start, so the label shows that day twice around the dash.
        toolbarDateView.setText(AppHelper.formatDateTime(fromDate, "yyyy-MM-dd", "MMM dd") + " - " + AppHelper.formatDateTime(toDate, "yyyy-MM-dd", "MMM dd"));

        dateSelectLayout.setOnClickListener(this::showTimeSelectionDialog);
        dropdownLayout = findViewById(R.id.linearLayoutForDropdown);
        dropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the vehicle list under the tapped layout, moved 5 pixels to the left.
                vehicleMenu.showAsDropDown(view, -5, 0);
            }
        });
        // The first vehicle is preselected so the initial fetchEvents has a vehicle id to send.
        if ((vehicles != null) && (vehicles.length > 0)) {
            vehicleNameView.setText(vehicles[0].getName());
            selectedVehicle = vehicles[0];
        }
        SupportMapFragment fragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        // The map arrives later in onMapReady; the map field is null until then.
        fragment.getMapAsync(this);
        // Without usable Play services the activity shows a recoverable-error dialog or a toast
        // and then finishes; the rest of onCreate still runs.
        try {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            if (status != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                    GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
                } else {
                    Toast.makeText(this, "Please check your Google Play Services in order to run this app", Toast.LENGTH_SHORT).show();
                }
                this.finish();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        eventList = findViewById(R.id.list);
        eventList.setOnItemClickListener(this);
        bottomSheet = BottomSheetBehavior.from(mapSheet);
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // A drag is turned back into the expanded state, so the sheet cannot be dragged
                // away; it is hidden only through the close image.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    EventViewerActivity.this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // Sends the first request for today with the full-day times 00:00:00 to 23:59:59.
        fetchEvents(fromDate, toDate, this.startTime, this.endTime);
        playbackDelay = 1000;
        speedLabel = (TextView) findViewById(R.id.txt_history_speed);
        speedLayout = (LinearLayout) findViewById(R.id.linearSpeed);
        timeView = (TextView) findViewById(R.id.txt_time);
        ampmView = (TextView) findViewById(R.id.txt_time_2);

        // Cycles the playback speed: a shorter delay per step plays the route faster
        speedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves to the next shorter delay: 1000, 800, 400, 200 ms, then back to
                // 1000. Any other value also falls back to 1000.
                if (playbackDelay == 1000) {
                    playbackDelay = 800;
                    speedLabel.setText("2x");
                } else if (playbackDelay == 800) {
                    playbackDelay = 400;
                    speedLabel.setText("4x");
                } else if (playbackDelay == 400) {
                    playbackDelay = 200;
                    speedLabel.setText("6x");
                } else {
                    playbackDelay = 1000;
                    speedLabel.setText("1x");
                }
            }
        });
        // onClick reads this view's tag as "Start", "Pause" or "Resume" to choose what a tap does.
        playButton = (ImageView) findViewById(R.id.img_play);
        playButton.setOnClickListener(this);
        progressBar = (SeekBar) this.findViewById(R.id.seekBarRouteMapperSpeed);
        progressBar.setProgress(0);
        progressBar.setOnSeekBarChangeListener(new SeekChangeListener());
        // Returning true consumes the touch, so while animating is set the user cannot drag the
        // thumb.
        progressBar.setOnTouchListener((view, event) -> EventViewerActivity.this.onSeekTouch(view, event));
    }

    /**
     * Handles both user drags and the setProgress calls made by playNextStep and resetPlayback,
     * and keeps routeIndex equal to the progress.
     */
    public class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A drag while paused therefore sets the point from which Resume continues.
            routeIndex = progress;
            // While playing, animateMarker moves the marker, so a jump here is made only when
            // stopped.
            if (!playing) {
                showRoutePoint(progress);
            }
            // This matches the last index, where playNextStep stops, and it resets the controls to
            // the Resume state.
            if (progress == routes.size() - 1) {
                // This calls the listener again with 0, which sets routeIndex back to 0. During
                // playback playing is still true at that moment, so the marker is not moved back.
                // With 5 points the seek bar max is 5, and the reset happens at progress 4.
                seekBar.setProgress(0);
                playing = false;
                animating = false;
                playButton.setTag("Resume");
                speedLayout.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.ic_play);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    seekBar.setThumbTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Shows the speed and time of one route point, moves and rotates the marker to it and centres
     * the camera there. It does nothing before the marker exists or when the index is past the
     * end.
     */
    public void showRoutePoint(int index) {
        if (playbackMarker != null && index < routes.size()) {
            speedView.setText(String.valueOf(routes.get(index).speed));
            String time = AppHelper.formatDateTime(routes.get(index).dt_tracker, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
            Log.e("time", time);
            // The time is split into digits and an AM or PM marker only when the formatted string
            // contains one; otherwise it is shown whole with an empty marker field.
            if (time != null) {
                if (time.contains("AM")) {
                    timeView.setText(time.replace("AM", ""));
                    ampmView.setText("AM");
                } else if (time.contains("PM")) {
                    timeView.setText(time.replace("PM", ""));
                    ampmView.setText("PM");
                } else {
                    timeView.setText(time);
                    ampmView.setText("");
                }
            }
            playbackMarker.setPosition(new LatLng(routes.get(index).latitude, routes.get(index).longitude));
            // The angle is turned into a float through its string form to serve as the marker
            // rotation in degrees.
            playbackMarker.setRotation(Float.parseFloat(String.valueOf(routes.get(index).angle)));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(routes.get(index).latitude, routes.get(index).longitude));
            // moveCamera jumps at once and keeps the current zoom.
            map.moveCamera(cameraUpdate);
        }
    }

    /**
     * Builds the dropdown of all vehicles. Picking one makes it the selected vehicle and fetches
     * its events with the range last stored by fetchEvents.
     */
    public PopupWindow createVehicleMenu() {
        PopupWindow popupWindow = new PopupWindow(this);
        ColorDrawable back = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(back);
        ListView listView = new ListView(EventViewerActivity.this);
        listView.setDivider(null);
        VehicleSpinnerAdapter adapter = new VehicleSpinnerAdapter(EventViewerActivity.this, vehicles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                EventViewerActivity activity = ((EventViewerActivity) view.getContext());
                Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                // A 10 ms fade gives the tapped row a short visual response before the menu
                // closes.
                fadeInAnimation.setDuration(10);
                view.startAnimation(fadeInAnimation);
                activity.vehicleMenu.dismiss();
                selectedVehicle = vehicles[pos];
                vehicleNameView.setText(vehicles[pos].getName());
                // The stored range is reused, so the new vehicle gets the same dates and times as
                // the previous one.
                fetchEvents(startDate, endDate, startTime, endTime);
            }
        });
        // The popup takes focus, and with a background set, a touch outside it or the back key
        // closes it.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        return popupWindow;
    }

    /**
     * Stores the map for drawTripOnMap, showRoutePoint and playNextStep, and sets the map type
     * from a saved preference.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        this.map.setMapType(AppHelper.getMapType(getApplicationContext()));
        map.setTrafficEnabled(false);
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(false);
    }

    /**
     * Hides the map sheet and stops playback.
     */
    private void onCloseClicked(View view) {
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        resetPlayback();
    }

    /**
     * Removes every map marker and line, empties both route lists and returns the controls to the
     * Resume state. A segment animation that is still running finishes, and its call to
     * playNextStep then returns because playing is false.
     */
    private void resetPlayback() {
        map.clear();
        routePoints.clear();
        routes.clear();
        // With routes already empty, the progress listener's call to showRoutePoint(0) does
        // nothing because 0 is not below size 0.
        progressBar.setProgress(0);
        playing = false;
        animating = false;
        playButton.setTag("Resume");
        speedLayout.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.ic_play);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setThumbTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        }
    }

    // Moves the playback marker linearly from start to end, then continues with the next step
    public void animateMarker(final LatLng startPosition, final LatLng endPosition) {
        final Handler handler = new Handler();
        // Elapsed time is measured on the uptime clock, so changes to the wall clock do not affect
        // the animation.
        final long start = SystemClock.uptimeMillis();

        // The delay is read once per segment, so a speed change takes effect from the next
        // segment.
        final long duration = playbackDelay;
        final Interpolator interpolator = new LinearInterpolator();
        // Marks a segment as running so that Resume does not start a second chain alongside this
        // one.
        stepRunning = true;

        handler.post(new Runnable() {
            @Override
             public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // With a 1000 ms delay, after 500 ms t is 0.5 and the marker sits halfway between
                // the two points.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * endPosition.longitude + (1 - t) * startPosition.longitude;
                double lat = t * endPosition.latitude + (1 - t) * startPosition.latitude;

                if (playbackMarker != null) {
                    playbackMarker.setPosition(new LatLng(lat, lng));
                }
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // The flag is cleared before playNextStep so the next segment can set it
                    // again. If playback was paused, playNextStep returns and the chain ends here.
                    stepRunning = false;
                    playNextStep();
                }
            }
        });
    }

    /**
     * Returns the initial compass bearing in degrees east of true north, from Location.bearingTo,
     * in the range -180 to 180.
     */
    private float bearingBetween(LatLng startPosition, LatLng endPosition) {
        return toLocation(startPosition).bearingTo(toLocation(endPosition));
    }

    private Location toLocation(LatLng latLng) {
        // The provider name is only a label; just the coordinates are used.
        Location loc = new Location("someLoc");
        loc.setLatitude(latLng.latitude);
        loc.setLongitude(latLng.longitude);
        return loc;
    }


    /**
     * Plays the segment from routeIndex to the next point, moves the seek bar forward and animates
     * the camera to the segment's end. The animation's completion calls this method again.
     */
    void playNextStep() {
        // A pause or a reset clears playing, and this return ends the chain of segments.
        if (!playing) {
            return;
        }
        // A segment needs at least two points.
        if ((routes != null) && (routes.size() > 1)) {
            // Playback stops once routeIndex reaches the last index. The seek listener watches for
            // the same value to reset the controls, so both limits must stay equal.
            if (routeIndex < routes.size() - 1) {
                speedView.setText(String.valueOf(routes.get(routeIndex).speed));
                String time = AppHelper.formatDateTime(routes.get(routeIndex).dt_tracker, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
                if (time != null) {
                    if (time.contains("AM")) {
                        timeView.setText(time.replace("AM", ""));
                        ampmView.setText("AM");
                    } else if (time.contains("PM")) {
                        timeView.setText(time.replace("PM", ""));
                        ampmView.setText("PM");
                    } else {
                        timeView.setText(time);
                        ampmView.setText("");
                    }
                }
                LatLng source = new LatLng(routes.get(routeIndex).latitude, routes.get(routeIndex).longitude);
                LatLng destination = new LatLng(routes.get(routeIndex + 1).latitude, routes.get(routeIndex + 1).longitude);
                // Starts the marker moving; the next call to this method comes from animateMarker
                // once the segment ends.
                animateMarker(source, destination);
                ++routeIndex;
                // The seek listener sees the new value. With 3 points, the second segment sets
                // progress 2, which equals the last index, so the listener resets the controls and
                // the chain ends after that segment.
                progressBar.setProgress(routeIndex);
                if (playbackMarker != null) {
                    // After the increment this reads the angle of the destination.
                    playbackMarker.setRotation(Float.parseFloat(String.valueOf(routes.get(routeIndex).angle)));
                }
                float tilt = 0;
                float bearing = 0;
                // A stored "tilt" preference of 1 tilts the camera to 80 degrees; otherwise the
                // view stays flat.
                if (AppHelper.getIntPref(this, "tilt", 0) == 1) {
                    tilt = 80;
                }
                // A stored "bearing" preference of 1 turns the camera to face along the segment;
                // otherwise north stays up.
                if (AppHelper.getIntPref(this, "bearing", 0) == 1) {
                    bearing = bearingBetween(source, destination);
                }
                CameraPosition cameraPosition = new CameraPosition.Builder().target(destination).bearing(bearing).zoom(map.getCameraPosition().zoom).tilt(tilt).build();

                // The camera moves over the same time as the marker so the two arrive together.
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), playbackDelay, null);
            }
        }
    }

    /**
     * Only the play button is handled. Its tag cycles Start to Pause, Pause to Resume and Resume
     * to Pause, and the icon, the speed control and the thumb colour change with it.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_play) {
            if (view.getTag().equals("Start")) {
                // Keeps the screen on while playback runs; Pause clears the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                playButton.setTag("Pause");
                speedLayout.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.drawable.ic_pause);
                animating = true;
                playing = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressBar.setThumbTintList(ColorStateList.valueOf(getResources().getColor(R.color.material_grey_200)));
                }
                // Playback begins from the current routeIndex, which is 0 unless the seek bar was
                // dragged first.
                playNextStep();
            } else if (view.getTag().equals("Pause")) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Pausing does not stop the segment in progress; it finishes its move, and the
                // following playNextStep returns.
                playing = false;
                animating = false;
                playButton.setTag("Resume");
                speedLayout.setVisibility(View.GONE);
                playButton.setImageResource(R.drawable.ic_play);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressBar.setThumbTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                }
            } else if (view.getTag().equals("Resume")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                playing = true;
                animating = true;
                speedLayout.setVisibility(View.VISIBLE);
                playButton.setTag("Pause");
                playButton.setImageResource(R.drawable.ic_pause);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressBar.setThumbTintList(ColorStateList.valueOf(getResources().getColor(R.color.material_grey_200)));
                }
                // A step still running from before the pause goes on to the next step by itself.
                if (!stepRunning) {
                    playNextStep();
                }
            }
        }
    }

    /**
     * Opens the range dialog, filled from the stored range or today's date. Its pickers update the
     * fields, and Search applies them through applyTimeSelection. The time pickers open at the
     * current hour and minute.
     */
    private void showTimeSelectionDialog(View v) {
        final Calendar currentTime = Calendar.getInstance();
        final int startHour = currentTime.get(Calendar.HOUR_OF_DAY);
        final int startMinute = currentTime.get(Calendar.MINUTE);


        final Dialog dialog = new Dialog(this, androidx.appcompat.R.style.Theme_AppCompat_Dialog);
        dialog.setContentView(R.layout.dialog_time_selection);

        TextView startDateTextView = dialog.findViewById(R.id.startDateTextView);
        TextView endDateTextView = dialog.findViewById(R.id.endDateTextView);
        TextView startTimeTextView = dialog.findViewById(R.id.startTimeTextView);
        TextView endTimeTextView = dialog.findViewById(R.id.endTimeTextView);
        Button startSearch = dialog.findViewById(R.id.startSearch);
        ConstraintLayout cl_min_stop_duration = dialog.findViewById(R.id.cl_min_stop_duration);
        EditText edt_min_stop_duration = dialog.findViewById(R.id.edt_min_stop_duration);
        // The minimum stop duration applies only to trip summaries; for other types the field is
        // hidden and the value is set to "0".
        if (eventType.equalsIgnoreCase(getResources().getString(R.string.trip_summary))) {
            cl_min_stop_duration.setVisibility(View.VISIBLE);
        } else {
            cl_min_stop_duration.setVisibility(View.GONE);
            minStopDuration = "0";
        }
        edt_min_stop_duration.setText(minStopDuration);
        edt_min_stop_duration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field stores "10" rather than an empty string.
                if (s.toString().equals("")) {
                    minStopDuration = "10";
                } else {
                    minStopDuration = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Before any range has been stored, the start date shows today's date.
        if (!startDate.equals("")) {
            startDateTextView.setText(startDate);
        } else {
            startDateTextView.setText(dateFormat.format(calendar.getTime()));
        }

        if (!endDate.equals("")) {
            endDateTextView.setText(endDate);
        } else {
            endDateTextView.setText(dateFormat.format(calendar.getTime()));
        }

        startTimeTextView.setText(startTime);
        endTimeTextView.setText(endTime);

        startDateTextView.setOnClickListener(view -> showStartDatePicker(startDateTextView,currentTime,view));
        endDateTextView.setOnClickListener(view -> showEndDatePicker(endDateTextView,currentTime,view));
        startTimeTextView.setOnClickListener(view -> showStartTimePicker(startTimeTextView,startHour,startMinute,view));
        endTimeTextView.setOnClickListener(view -> showEndTimePicker(endTimeTextView,startHour,startMinute,view));
        startSearch.setOnClickListener(view -> applyTimeSelection(startDateTextView,endDateTextView,startTimeTextView,endTimeTextView,dialog,view));
        dialog.show();
        // The width is set after show so the dialog spans the full screen width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Opens a date picker at today's date; the maximum date stops a future date from being chosen.
     */
    private void showStartDatePicker(TextView startDateTextView, Calendar currentTime, View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (picker, year, monthOfYear, dayOfMonth) -> {
            onStartDateSet(startDateTextView, picker, year, monthOfYear, dayOfMonth);
        }, currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(currentTime.getTimeInMillis());
        datePickerDialog.show();
    }

    private void onStartDateSet(TextView startDateTextView,DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months start at 0, so 1 is added and both parts are zero-padded: month 0 and
        // day 5 become "01" and "05". The field is set at once, even if the dialog is later closed
        // without searching.
        startDate = year + "-" + twoDigits(monthOfYear + 1) + "-" + twoDigits(dayOfMonth);
        startDateTextView.setText(startDate);
    }

    private void showEndDatePicker(TextView endDateTextView,Calendar currentTime,View view) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (picker, year, monthOfYear, dayOfMonth) -> {
            onEndDateSet(endDateTextView, picker, year, monthOfYear, dayOfMonth);
        }, currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(currentTime.getTimeInMillis());
        datePickerDialog.show();
    }

    private void onEndDateSet(TextView endDateTextView,DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Builds the date string the same way as the start date, with the month shifted from
        // 0-based and both parts zero-padded.
        endDate = year + "-" + twoDigits(monthOfYear + 1) + "-" + twoDigits(dayOfMonth);
        endDateTextView.setText(endDate);
    }

    /**
     * Opens a 24-hour time picker; the picked time is written by onStartTimeSet.
     */
    private void showStartTimePicker(TextView startTimeTextView, int hour, int minute,View view) {
        new TimePickerDialog(EventViewerActivity.this, (picker, hourOfDay, pickedMinute) -> {
            onStartTimeSet(startTimeTextView, picker, hourOfDay, pickedMinute);
        }, hour, minute, true).show();
    }

    private void onStartTimeSet(TextView startTimeTextView,TimePicker timePicker, int hourOfDay, int minute) {
         // Seconds are always "00"; 9:05 becomes "09:05:00".
         startTime =   twoDigits(hourOfDay) + ":" + twoDigits(minute) + ":00";
        startTimeTextView.setText(startTime);
    }

    private void showEndTimePicker(TextView endTimeTextView, int hour, int minute,View view) {
        new TimePickerDialog(EventViewerActivity.this, (picker, hourOfDay, pickedMinute) -> {
            onEndTimeSet(endTimeTextView, picker, hourOfDay, pickedMinute);
        }, hour, minute, true).show();
    }
    private void onEndTimeSet(TextView endTimeTextView,TimePicker timePicker, int hourOfDay, int minute) {
        // Built the same way as the start time, for example 23:30 becomes "23:30:00".
        endTime =  twoDigits(hourOfDay) + ":" + twoDigits(minute) + ":00";
        endTimeTextView.setText(endTime);
    }

    /**
     * Reads all four fields, so values typed or picked in the dialog win over the stored ones. It
     * then fetches, updates the toolbar label and closes the dialog.
     */
    private void applyTimeSelection(TextView startDateTextView, TextView endDateTextView, TextView startTimeTextView, TextView endTimeTextView, Dialog dialog,View view) {

        startDate = (startDateTextView.getText().toString());
        endDate = (endDateTextView.getText().toString());
        startTime = (startTimeTextView.getText().toString());
        endTime = (endTimeTextView.getText().toString());

        fetchEvents(startDate, endDate, startTime, endTime);
        toolbarDateView.setText(AppHelper.formatDateTime(startDate,"yyyy-MM-dd","MMM dd") +
                " - " + AppHelper.formatDateTime(endDate,"yyyy-MM-dd","MMM dd"));
        dialog.dismiss();
    }

    /**
     * Stores the range, builds the report request for the current event type and shows the result.
     * Nothing happens while no vehicle is selected.
     */
    public void fetchEvents(String startDate, String endDate, String startTime, String endTime) {
        if (selectedVehicle == null) {
            return;
        }
        // Stored so that a later vehicle change or a reopened dialog uses the same range.
        this.startDate = startDate;
        this.startTime = startTime;
        this.endDate = endDate;
        this.endTime = endTime;
        // Every callback below dismisses this progress indicator.
        showProgress(getResources().getString(R.string.please_wait) + "...");
        ApiService api = ApiClient.create(ApiService.class);
        // The event type decides both the report call and the JSON field that holds the events.
        // Stoppages send "0" as the minimum stop duration, while trip summaries send
        // minStopDuration.
        if (eventType.equalsIgnoreCase(getResources().getString(R.string.stoppage))) {
            responseKey = "stoppages";
            request = api.getReport("Bearer " + AppHelper.getApiToken(getApplicationContext()), "stoppage", selectedVehicle.getId(), this.startDate, this.startTime, this.endDate, this.endTime, "0", AppHelper.getUserUniqueId(EventViewerActivity.this),"0");
        } else if (eventType.equalsIgnoreCase(getResources().getString(R.string.overspeed))) {
            responseKey = "overSpeeds";
            request = api.getSpeedLimitReport("Bearer " + AppHelper.getApiToken(getApplicationContext()), "overspeed", selectedVehicle.getId(), this.startDate, this.startTime, this.endDate, this.endTime, "0", "0", AppHelper.getUserUniqueId(EventViewerActivity.this));
        }
        else if (eventType.equalsIgnoreCase(getResources().getString(R.string.trip_summary).toLowerCase())) {
            responseKey = "drives";
            request = api.getReport("Bearer " + AppHelper.getApiToken(getApplicationContext()), "drives", selectedVehicle.getId(), this.startDate, this.startTime, this.endDate, this.endTime, minStopDuration, AppHelper.getUserUniqueId(EventViewerActivity.this),"1");
        }
        request.enqueue(new ApiCallback<JsonObject>(this,true,false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                dismissProgress();
                JsonObject result = response.body();
                // A list is shown only when the status check passes and the response has the
                // expected array field.
                if (AppHelper.isStatusOk(result,EventViewerActivity.this) && AppHelper.hasField(result,responseKey)) {
                    JsonArray objects = result.get(responseKey).getAsJsonArray();
                    // An empty array shows the not-found view instead of the list.
                    if (objects != null && !objects.isJsonNull() && objects.size() > 0) {
                        eventList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        showEvents(objects);
                    } else {
                        eventList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else if (result != null && !result.isJsonNull() && AppHelper.hasField(result,"message")) {
                    eventList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    messageView.setText(result.get("message").getAsString());
                } else {
                    eventList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            // The server's message, when there is one, is shown as a toast; the list stays as it
            // was.
            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                dismissProgress();
                JsonObject result = response.body();
                if (result != null && !result.isJsonNull() && AppHelper.hasField(result,"message")) {
                    Toast.makeText(getApplicationContext(),result.get("message").getAsString(),Toast.LENGTH_SHORT).show();
                }
            }

            // On a network or parse failure only the progress indicator is closed.
            @Override
            protected void onError(Throwable e) {
                dismissProgress();
            }
        });
    }

    /**
     * Zero-pads to two digits, for example 7 becomes "07" and 12 stays "12". Locale.ROOT keeps the
     * digits ASCII.
     */
    private String twoDigits(int n) {
        return String.format(Locale.ROOT, "%02d", n);
    }


    /**
     * Turns the array into EventInfo objects by writing it back to JSON and parsing it again, then
     * shows them with a row click handler that draws the chosen event on the map.
     */
    public void showEvents(JsonArray arr) {
        EventInfo[] values = AppHelper.fromJson(AppHelper.toJson(arr), EventInfo[].class);
        if(eventType.equalsIgnoreCase(getResources().getString(R.string.trip_summary))){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                eventList.setDivider(new ColorDrawable(getResources().getColor(androidx.appcompat.R.color.material_grey_300,getTheme())));
            }
            else {
                eventList.setDivider(new ColorDrawable(getResources().getColor(androidx.appcompat.R.color.material_grey_300)));
            }
            // Trip-summary rows get a 2-pixel grey divider.
            eventList.setDividerHeight(2);
        }
        eventAdapter = new EventInfoAdapter(EventViewerActivity.this, R.layout.overspeed_row_layout, values,eventType);
        eventList.setAdapter(eventAdapter);
        // Replaces the activity's own empty click handler set in onCreate.
        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Only one row stays highlighted at a time.
                if (selectedRow != null) {
                    selectedRow.setBackgroundResource(0);
                }
                selectedRow = view;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    view.setBackgroundColor(getResources().getColor(androidx.appcompat.R.color.material_grey_300,getTheme()));
                }
                else {
                    view.setBackgroundColor(getResources().getColor(androidx.appcompat.R.color.material_grey_300));
                }
                EventInfo info = (EventInfo) parent.getAdapter().getItem(position);
                // The previous event's route is dropped before the new one is loaded.
                routePoints.clear();
                routes.clear();
                // Only trip summaries carry a route to replay; for other types the lists stay
                // empty and no car marker is made.
                if(eventType.equalsIgnoreCase(getResources().getString(R.string.trip_summary).toLowerCase())){
                    if (info.routes.size() > 0) {
                        endLatitude = Double.parseDouble(info.getEnd_latitude());
                        endLongitude = Double.parseDouble(info.getEnd_longitude());
                        for(int i=0; i<info.routes.size(); i++){
                            routePoints.add(new LatLng(info.routes.get(i).latitude,info.routes.get(i).longitude));
                            routes.add(info.routes.get(i));
                        }
                        // With max equal to the point count, the last index (size - 1) is reached
                        // before the max, and that value triggers the reset in SeekChangeListener.
                        progressBar.setMax(routes.size());
                    }
                }
                String latitude = info.getLatitude();
                String longitude = info.getLongitude();
                address = info.getAddress();
                // Events without their own latitude, longitude or address fall back to the start
                // values of the event.
                if (latitude == null || latitude.trim().length() == 0) {
                    latitude = info.getStart_latitude();
                }

                if (longitude == null || longitude.trim().length() == 0) {
                    longitude = info.getStart_longitude();
                }

                if (address == null || address.trim().length() == 0) {
                    address = info.getStart_address();
                }

                // Both coordinates must be non-blank before they are parsed and drawn; otherwise a
                // toast is shown.
                if ((latitude != null) && (latitude.trim().length() > 0)
                        && (longitude != null) && (longitude.trim().length() > 0)) {
                    startLatitude = Double.parseDouble(latitude);
                    startLongitude = Double.parseDouble(longitude);
                    drawTripOnMap();
                } else {
                    Toast.makeText(EventViewerActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Marks the first route point with an 80 by 80 start icon.
     */
    private void addStartMarker(EventInfo.Route route) {
        LatLng latLng = new LatLng(route.latitude, route.longitude);
        String markerTitle = "Route Start";
        MarkerOptions startMarkerOptions = new MarkerOptions().position(latLng).title(markerTitle);
        Marker startMarker = map.addMarker(startMarkerOptions);
        startMarker.setIcon(AppHelper.loadMarkerIcon(EventViewerActivity.this, "ic_route_start",80,80));
    }

    /**
     * Marks the last route point with an 80 by 80 end icon.
     */
    private void addEndMarker(EventInfo.Route route) {
        LatLng latLng = new LatLng(route.latitude, route.longitude);
        String markerTitle = "Route End";
        MarkerOptions endMarkerOptions = new MarkerOptions().position(latLng).title(markerTitle);
        Marker endMarker = map.addMarker(endMarkerOptions);
        endMarker.setIcon(AppHelper.loadMarkerIcon(EventViewerActivity.this, "ic_route_end",80,80));
    }

    /**
     * Redraws the map for the selected event; it does nothing until onMapReady has stored the map.
     */
    private void drawTripOnMap() {
        if (map != null) {
            // Clearing removes the previous car marker too, so a new one is created below when the
            // trip has points.
            map.clear();
            map.setInfoWindowAdapter(new MarkerInfoAdapter());
            LatLng startPoint = new LatLng(startLatitude, startLongitude);
            MarkerOptions startMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(120.0F)).position(startPoint);
            // The event's start point gets a green default marker with its info window opened
            // right away.
            map.addMarker(startMarkerOptions).showInfoWindow();
            if(routes != null && routes.size()>0){
                // The car marker starts at the first route point.
                MarkerOptions options = new MarkerOptions().position(new LatLng(routes.get(0).latitude, routes.get(0).longitude)).icon(AppHelper.loadMarkerIcon(EventViewerActivity.this, "car_1_green",80,80));
                playbackMarker = map.addMarker(options);
                addStartMarker(routes.get(0));
                addEndMarker(routes.get(routes.size()-1));
            }
            // Returning true consumes marker taps, so the default tap handling, such as opening an
            // info window or moving the camera, does not run.
            map.setOnMarkerClickListener(marker -> true);
            if(eventType.equalsIgnoreCase(getResources().getString(R.string.trip_summary).toLowerCase())){

                // Trip summaries also mark the end point and fit both points on screen with 200
                // pixels of padding, then draw the route as a 4-pixel line.
                LatLng endPoint = new LatLng(endLatitude, endLongitude);
                map.addMarker(new MarkerOptions().position(endPoint));
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(startPoint);
                builder.include(endPoint);
                LatLngBounds bounds = builder.build();
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
                map.moveCamera(cu);
                map.addPolyline(new PolylineOptions().addAll(routePoints).width(4.0f));
            }
            else{
                // Other event types just animate the camera to the start point at zoom 10.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(startPoint).zoom(10).build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                map.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Returning true consumes the touch, so the seek bar cannot be moved while animating is set.
     */
    private boolean onSeekTouch(View view, MotionEvent motionEvent) {
        return animating;
    }

    /**
     * Runs only until showEvents sets its own click handler on the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    // Info window showing the selected vehicle's title and the event address
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * The title prefers the vehicle's non-blank title over its name, and the address prefers
         * the selected event's non-blank address over the vehicle's address.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            String title = selectedVehicle.getName();
            String address = selectedVehicle.getAddress();
            if ((selectedVehicle.getTitle() != null) && (selectedVehicle.getTitle().trim().length() > 0)) {
                title = selectedVehicle.getTitle();
            }
            if ((EventViewerActivity.this.address != null) && (EventViewerActivity.this.address.trim().length() > 0)) {
                address = EventViewerActivity.this.address;
            }
            View v = null;
            try {
                v = getLayoutInflater().inflate(R.layout.view_custom_marker, null);
                TextView locationText = (TextView) v.findViewById(R.id.loc);
                TextView description = (TextView) v.findViewById(R.id.title);
                description.setText(title);
                locationText.setText(address);
                Log.e("---------------", "-----" + getIntent().getIntExtra("sid", 0));

                // The view is measured and laid out at its natural size so the map can draw it as
                // the info window.
                v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                v.buildDrawingCache();
            } catch (Exception e) {
                // On an inflation failure null is returned, and the map then asks getInfoContents.
                e.printStackTrace();
            }
            return v;
        }

        /**
         * Returning null here makes the map use its default info window whenever getInfoWindow
         * also returns null.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
