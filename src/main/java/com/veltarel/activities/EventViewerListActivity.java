/*
 * Shows a list of event records and pins the tapped record's location on a Google map. onCreate
 * reads the "device" vehicle and the "type" title from the intent, requests the map
 * asynchronously, checks Google Play Services, and converts the static eventData array into
 * EventInfo objects for the list adapter. The row click listener works out coordinates and an
 * address, falling back to the start_ fields, and stores them in fields. It then calls
 * moveMapToLocation, which does nothing until onMapReady has set map. The marker popup reads
 * vehicle and address when it is drawn, so it always reflects the last tapped row.
 */
package com.veltarel.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapters.EventInfoAdapter;

import app.util.AppHelper;

import com.veltarel.model.EventInfo;
import com.veltarel.model.Vehicle;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.ktrackingandroid.R;

import com.google.gson.JsonArray;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class EventViewerListActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnMapReadyCallback {
    /**
     * onCreate converts this array into EventInfo[], so it must be assigned before the activity
     * starts. Being static, it is shared by every instance.
     */
    public static JsonArray eventData;
    EventInfoAdapter adapter;
    /**
     * Set together with longitude from the last tapped row that had coordinates, and read only by
     * moveMapToLocation.
     */
    private double latitude;
    private double longitude;
    private Vehicle vehicle;
    private GoogleMap map;
    /**
     * The last tapped row's address, or its start address. When non-blank it replaces the
     * vehicle's own address in the popup.
     */
    private String address;
    /**
     * The highlighted row, kept so its background can be cleared when another row is tapped.
     */
    private View selectedView;

    /**
     * The anonymous listener registered later in onCreate replaces this one on the list, so row
     * taps run that listener instead.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    // Builds the custom marker popup with the vehicle title and the selected address
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoContents(Marker marker) {
            // Maps asks getInfoWindow first and only falls back to this method when that returns
            // null; returning null here as well leaves the default window.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Title precedence is the vehicle title when non-blank, else its name. For example,
            // title "  " and name "Truck 7" gives "Truck 7".
            String title = vehicle.getName();
            String location = vehicle.getAddress();
            if (vehicle.getTitle() != null && vehicle.getTitle().trim().length() > 0) {
                title = vehicle.getTitle();
            }
            // A blank row address, such as "" or spaces, keeps the vehicle's address.
            if (address != null && address.trim().length() > 0) {
                location = address;
            }
            View view = null;
            try {
                view = getLayoutInflater().inflate(R.layout.view_custom_marker, null);
                TextView loc = view.findViewById(R.id.loc);
                TextView titleTextView = view.findViewById(R.id.title);
                titleTextView.setText(title);
                loc.setText(location);

                Log.e("---------------", "-----" + getIntent().getIntExtra("sid", 0));

                // UNSPECIFIED lets the view take its natural size, and layout gives it those
                // bounds. Maps draws the window from this view as a snapshot, so it must be sized
                // here.
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                view.buildDrawingCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    // Places a marker at the selected location and centers the camera on it
    private void moveMapToLocation() {
        if (map != null) {
            // Clearing first removes the previous marker, so only the current row's pin is shown.
            map.clear();
            MarkerInfoAdapter adapter = new MarkerInfoAdapter();
            map.setInfoWindowAdapter(adapter);
            LatLng latLng = new LatLng(latitude, longitude);
            map.addMarker(new MarkerOptions()
                    .position(latLng)).showInfoWindow();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(latLng).zoom(10.0F).build()));
        }
    }

    // Map is ready: apply the saved map type and the display settings
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The map type comes from the user's saved setting rather than the default.
        map.setMapType(AppHelper.getMapType(getApplicationContext()));
        map.setTrafficEnabled(false);
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_viewer_list);

        // The parcelled vehicle is only used by the marker popup.
        vehicle = getIntent().getExtras().getParcelable("device");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; rows tapped before then only store their
        // coordinates.
        mapFragment.getMapAsync(this);

        try {

            // a non-zero result means Google Play Services is not usable
            int googlePlayServiceCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            // finish only schedules closing, so the list setup below still runs after the error
            // dialog or toast.
            if (googlePlayServiceCheck != ConnectionResult.SUCCESS) {
                int REQUEST_CODE = 0;


                if (GooglePlayServicesUtil.isUserRecoverableError(
                        googlePlayServiceCheck)) {

                    GooglePlayServicesUtil.getErrorDialog(
                            googlePlayServiceCheck, this, REQUEST_CODE).show();

                } else {
                    Toast.makeText(this, "Please check your Google Play Services in order to run this app", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ListView list = findViewById(R.id.list);
        list.setOnItemClickListener(this);
        // The JSON round trip through AppHelper turns the raw JsonArray into typed EventInfo
        // objects.
        EventInfo[] eventInfos = AppHelper.fromJson(AppHelper.toJson(eventData), EventInfo[].class);
        String title = getIntent().getStringExtra("type");
        // Only the trip-summary view gets a grey 2-pixel divider. The same title is also passed to
        // the adapter.
        if (title.equals(getResources().getString(R.string.trip_summary))) {
            // The two-argument getColor with a theme exists only from API 23, so older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                list.setDivider(new ColorDrawable(getResources().getColor(androidx.appcompat.R.color.material_grey_300, getTheme())));
            } else {
                list.setDivider(new ColorDrawable(getResources().getColor(androidx.appcompat.R.color.material_grey_300)));
            }
            list.setDividerHeight(2);
        }
        list.setAdapter(adapter = new EventInfoAdapter(this, R.layout.overspeed_row_layout, eventInfos, title));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the old row first ensures only one row stays highlighted.
                if (selectedView != null) {
                    selectedView.setBackgroundResource(0);
                }
                selectedView = view;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    selectedView.setBackgroundColor(getResources().getColor(androidx.appcompat.R.color.material_grey_300, getTheme()));
                } else {
                    selectedView.setBackgroundColor(getResources().getColor(androidx.appcompat.R.color.material_grey_300));
                }
                EventInfo eventInfo = (EventInfo) parent.getAdapter().getItem(position);
                String lat = eventInfo.getLatitude();
                String lon = eventInfo.getLongitude();
                address = eventInfo.getAddress();
                // Each missing value falls back to its start_ counterpart independently. For
                // example, latitude "" with start_latitude "12.97" uses "12.97", while a present
                // longitude is kept.
                if (lat == null || lat.trim().length() == 0) {
                    lat = eventInfo.getStart_latitude();
                }
                if (lon == null || lon.trim().length() == 0) {
                    lon = eventInfo.getStart_longitude();
                }
                if (address == null || address.trim().length() == 0) {
                    address = eventInfo.getStart_address();
                }
                if (lat != null && lat.trim().length() > 0 && lon != null && lon.trim().length() > 0) {
                    latitude = Double.parseDouble(lat);
                    longitude = Double.parseDouble(lon);
                    moveMapToLocation();
                } else {
                    Toast.makeText(EventViewerListActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
