/*
 * Shows the details of one Message that arrives in the launching intent under the key "message"
 * and marks its position on a Google map. onCreate binds the views, asks the map fragment for its
 * map asynchronously and then fills the text fields at once, so the details appear before the map
 * exists. onMapReady later stores the map, styles it and moves the camera to a marker at the
 * message's coordinates. A reverse-geocoding callback fills both the address view and the address
 * field, and the share action reads that field. The back, share and navigation icons all route
 * through onClick.
 */
package com.veltarel.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarel.model.Message;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.ktrackingandroid.R;

import app.util.AppHelper;
import app.util.GeocoderClient;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.MarkerOptions;

public class MapActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {
    TextView descriptionText, deviceNameText, timeText, addressText, titleText;
    TextView deviceStatusText;
    ImageView backArrowIcon, typeIcon, shareIcon, navigationIcon;
    /**
     * Null until onMapReady assigns it; moveCameraToLocation is only called from there, so it
     * never sees a null map.
     */
    private GoogleMap map;
    Message message;
    /**
     * Stays null until the geocoder callback delivers a non-null address, so the share text
     * depends on whether that lookup has finished.
     */
    private String address;

    private void startNavigation() {
        // Both coordinate strings are required; with either one missing, the tap on the navigation
        // icon does nothing.
        if (message.getLat() == null || message.getLng() == null) {
            return;
        }
        // The coordinates are parsed and printed back as doubles, so "12.50" is written as 12.5,
        // and daddr carries them as the route destination.
        String url = "http://maps.google.com/maps?f=d&daddr=" + Double.parseDouble(message.getLat()) + "," + Double.parseDouble(message.getLng()) + "&dirflg=d&layer=t";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Naming the component sends the intent straight to the Google Maps app instead of letting
        // the system pick a handler for the URL.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    private void moveCameraToLocation() {
        if (message.getLat() != null && message.getLng() != null) {
            double latitude = Double.parseDouble(message.getLat());
            double longitude = Double.parseDouble(message.getLng());
            LatLng position = new LatLng(latitude, longitude);
            // A new marker is added on each call, so calling this twice would leave two markers at
            // the same spot.
            map.addMarker(new MarkerOptions().position(position)).showInfoWindow();
            // Animates to the marker at zoom 15, close enough to show the surrounding streets.
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(position).zoom(15.0F).build()));
        }
    }

    private void shareLocation() {
        // Unlike navigation, the raw coordinate strings are used unparsed and without a null
        // check.
        String url = "http://maps.google.com/maps?q=loc:" + message.getLat() + "," + message.getLng();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "Vehicle Name - " + message.getDevice_name() + "\n"
                        + "Location - " + address + "\n"
                        + "Date - " + AppHelper.formatDateTime(message.getTimestamp(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yy, HH:mm") + "\n"
                        + "Map - " + Uri.parse(url));
        // Plain ACTION_SEND without a chooser wrapper, so the system decides how to offer the
        // receiving apps.
        startActivity(sendIntent);
    }

    /**
     * The address is looked up by reverse geocoding from lat and longi; a missing coordinate or a
     * null result leaves the address text and the stored address unchanged.
     */
    public void loadAddress(Context context, String lat, String longi) {
        if (lat == null || longi == null) {
            return;
        }
        GeocoderClient geocoderClient = new GeocoderClient(context);
        geocoderClient.geocode(context, Double.parseDouble(lat), Double.parseDouble(longi), new GeocoderClient.GeocodeCallback() {
            @Override
            public void onAddress(String address) {
                if (address != null) {
                    // The view update is posted to the UI thread whichever thread runs the
                    // callback, while the field is set directly.
                    runOnUiThread(() -> addressText.setText(address));
                    // The qualified name is needed because the callback parameter shadows the
                    // address field.
                    MapActivity.this.address = address;
                }
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Every later step except onMapReady dereferences message without a null check, so the
        // launching intent must supply this extra.
        message = (Message) getIntent().getSerializableExtra("message");

        deviceNameText = (TextView) findViewById(R.id.txt_device_name);
        descriptionText = (TextView) findViewById(R.id.txt_description);
        deviceStatusText = (TextView) findViewById(R.id.txt_device_status);
        timeText = findViewById(R.id.txt_time);
        addressText = findViewById(R.id.txt_address);
        backArrowIcon = findViewById(R.id.backArrow);
        typeIcon = findViewById(R.id.typeIcon);
        shareIcon = findViewById(R.id.shareIV);
        navigationIcon = findViewById(R.id.navigationIV);
        titleText = findViewById(R.id.title);

        // getMapAsync returns at once; onMapReady runs later, after updateDetails has already
        // filled the text views.
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(this);
        updateDetails();
        backArrowIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        navigationIcon.setOnClickListener(this);

    }

    public void updateDetails() {
        // Underscores become spaces before upper-casing, so a type of "ignition_on" shows as
        // "IGNITION ON  |  ".
        String status = message.getType().replace("_", " ");
        deviceStatusText.setText(status.toUpperCase() + "  |  ");
        deviceNameText.setText(message.getDevice_name());
        titleText.setText(message.getDevice_name());
        timeText.setText(AppHelper.formatDateTime(message.getTimestamp(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yy, HH:mm"));
        descriptionText.setText(message.getDescription());
        loadAddress(this, message.getLat(), message.getLng());
        // Each test is a substring match on the lower-cased raw type, checked in order, and the
        // first match wins; "IGNITION_OFF" fails the first test and gets the ignition_off icon,
        // while an unmatched type falls to the default icon.
        if (message.getType().toLowerCase().contains("ignition_on")) {
            typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ignition_on));
        } else if (message.getType().toLowerCase().contains("ignition_off")) {
            typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ignition_off));
        } else if (message.getType().toLowerCase().contains("idle")) {
            typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.idle));
        } else if (message.getType().toLowerCase().contains("overspeed")) {
            typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.overspeed));
        } else {
            typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.notifications_default));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The map type comes from the app's stored setting rather than a fixed value.
        googleMap.setMapType(AppHelper.getMapType(getApplicationContext()));
        map.setTrafficEnabled(false);
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(false);
        // Guards only the camera move; the map styling above is applied even without a message.
        if (message != null) {
            moveCameraToLocation();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; a click from any other view is ignored.
        int id = view.getId();
        if (id == R.id.backArrow) {
            finish();
        } else if (id == R.id.shareIV) {
            shareLocation();
        } else if (id == R.id.navigationIV) {
            startNavigation();
        }
    }
}
