/*
 * onCreate wires the form, the shape switch, the radius watcher, the clear and save buttons and
 * the address search, then asks for the map. Nothing is drawn until onMapReady, because drawShape
 * returns while mapController is null. The editing state is shape plus either center (circle) or
 * vertices (polygon); map taps, the radius field and the clear button change it and redraw through
 * drawShape. When editing, fillForm loads that state from the PointOfInterest before the radio
 * group is checked, so the saved shape starts selected. savePoi checks the state, turns it into
 * latitude, longitude, radius and vertices strings and sends them, and only a status-OK reply
 * finishes the activity.
 */
package com.veltarel.activities;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;
import app.util.GeocoderClient;

import com.veltarel.model.PointOfInterest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ktrackingandroid.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Adds a point of interest, or edits the one passed in the "poi" extra. A circle is placed by
 * tapping its centre on the map and giving a radius in metres; a polygon by tapping its corners.
 * Saved through createPoi or updatePoi; the list screen reloads when this one closes.
 */
public class POISaveAndUpdate extends BaseActivity implements OnMapReadyCallback {
    /**
     * Null when adding; when editing it comes from the "poi" extra, and savePoi then updates by
     * its id instead of creating.
     */
    PointOfInterest poi;
    GoogleMap mapController;
    EditText nameField, typeField, radiusField, addressField;
    RadioGroup shapeGroup;
    TextView hintView;
    Button clearButton, saveButton;

    /**
     * Either "circle" or "polygon"; any other shape from a loaded point is read as a polygon.
     */
    String shape = "circle";
    /**
     * Circle centre, null until the map is tapped, after clear, or when a loaded point's
     * coordinates do not parse.
     */
    LatLng center;
    /**
     * Polygon corners in tap order; kept when switching to circle, so switching back redraws them,
     * just as center survives the other way.
     */
    List<LatLng> vertices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_save_and_update);

        poi = (PointOfInterest) getIntent().getSerializableExtra("poi");

        nameField = findViewById(R.id.edit_poi_name);
        typeField = findViewById(R.id.edit_poi_type);
        radiusField = findViewById(R.id.edit_poi_radius);
        addressField = findViewById(R.id.edit_poi_address);
        shapeGroup = findViewById(R.id.radio_shape);
        hintView = findViewById(R.id.txt_poi_hint);
        clearButton = findViewById(R.id.btn_poi_clear);
        saveButton = findViewById(R.id.btn_poi_save);

        if (poi != null) {
            fillForm(poi);
        }
        // Runs before the change listener is attached, so this initial check does not trigger
        // drawShape.
        shapeGroup.check("polygon".equals(shape) ? R.id.radio_polygon : R.id.radio_circle);
        showShapeFields();

        shapeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                shape = checkedId == R.id.radio_polygon ? "polygon" : "circle";
                showShapeFields();
                drawShape();
            }
        });

        radiusField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Redraws on every keystroke; empty or non-numeric text leaves only the centre
                // marker.
                drawShape();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the points of both shapes, not just the one being edited.
                center = null;
                vertices.clear();
                drawShape();
            }
        });

        View.OnClickListener saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePoi();
            }
        };
        saveButton.setOnClickListener(saveListener);
        // The toolbar's check icon saves too.
        findViewById(R.id.img_ellipsis).setOnClickListener(saveListener);

        setupAddressSearch();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later with the map; drawing waits for it.
        mapFragment.getMapAsync(this);
    }

    /**
     * The toolbar's search icon opens a field that moves the map to the address typed in it.
     */
    private void setupAddressSearch() {
        final View toolbarContent = findViewById(R.id.relativeToolbar);
        final View searchLayout = findViewById(R.id.linearToolbarSearch);
        final EditText searchField = findViewById(R.id.txt_topbar_search_field);
        searchField.setHint("Search address");
        findViewById(R.id.img_topbar_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarContent.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchField.requestFocus();
            }
        });
        findViewById(R.id.img_topbar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
                searchLayout.setVisibility(View.GONE);
                toolbarContent.setVisibility(View.VISIBLE);
            }
        });
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setSingleLine(true);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs the search, and returning true keeps the keyboard action
                // from being handled further.
                searchAddress(searchField.getText().toString().trim());
                return true;
            }
        });
    }

    private void searchAddress(final String query) {
        // When no geocoder backend is present the search silently does nothing.
        if (query.length() == 0 || !Geocoder.isPresent()) {
            return;
        }
        // getFromLocationName blocks on the network, so it runs on a background thread and the
        // result is posted back with runOnUiThread, where the map may be touched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found = null;
                try {
                    found = new Geocoder(POISaveAndUpdate.this).getFromLocationName(query, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<Address> result = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first match is used (at most one is asked for), shown at zoom
                        // 15.
                        if (result != null && !result.isEmpty() && mapController != null) {
                            LatLng latLng = new LatLng(result.get(0).getLatitude(), result.get(0).getLongitude());
                            mapController.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                        } else {
                            Toast.makeText(POISaveAndUpdate.this, "Address not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    public void fillForm(PointOfInterest poi) {
        nameField.setText(poi.getName());
        typeField.setText(poi.getType());
        addressField.setText(poi.getAddress());
        if ("circle".equals(poi.getShape())) {
            shape = "circle";
            radiusField.setText(poi.getRadius());
            try {
                // Coordinates that do not parse leave no centre, so a new one must be tapped.
                center = new LatLng(Double.parseDouble(poi.getLatitude()), Double.parseDouble(poi.getLongitude()));
            } catch (Exception e) {
                center = null;
            }
        } else {
            shape = "polygon";
            vertices.clear();
            try {
                // Expects a JSON array of "lat,lng" strings, e.g. ["12.9,77.6","12.91,77.61"]; a
                // failure partway keeps the corners read before it.
                JsonArray array = new JsonParser().parse(poi.getVertices()).getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    String[] latLng = array.get(i).getAsString().split(",");
                    vertices.add(new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showShapeFields() {
        if ("circle".equals(shape)) {
            radiusField.setVisibility(View.VISIBLE);
            hintView.setText("Tap the map to place the centre of the circle");
        } else {
            radiusField.setVisibility(View.GONE);
            hintView.setText("Tap the map to add the corners of the polygon");
        }
    }

    /**
     * Empty or non-integer text, e.g. "12.5", gives 0, and "-5" gives -5; both draw no circle and
     * fail savePoi's radius check.
     */
    private int getRadius() {
        try {
            return Integer.parseInt(radiusField.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Redraws the shape being edited: the circle round its centre, or the polygon through its
     * corners, with a marker on each placed point.
     */
    public void drawShape() {
        if (mapController == null) {
            return;
        }
        // Removes every marker, circle and polygon, so each redraw starts from an empty map.
        mapController.clear();
        if ("circle".equals(shape)) {
            if (center != null) {
                mapController.addMarker(new MarkerOptions().position(center));
                if (getRadius() > 0) {
                    mapController.addCircle(new CircleOptions()
                            .center(center)
                            .radius(getRadius())
                            .fillColor(getResources().getColor(R.color.efence_fill_color))
                            .strokeColor(getResources().getColor(R.color.efence_s_color))
                            .strokeWidth(3f));
                }
            }
        } else {
            for (LatLng vertex : vertices) {
                mapController.addMarker(new MarkerOptions().position(vertex));
            }
            // With fewer than three corners only markers are shown, the same minimum savePoi
            // requires.
            if (vertices.size() >= 3) {
                mapController.addPolygon(new PolygonOptions()
                        .addAll(vertices)
                        .fillColor(getResources().getColor(R.color.efence_fill_color))
                        .strokeColor(getResources().getColor(R.color.efence_s_color))
                        .strokeWidth(3f));
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the first map instance if this callback runs again.
        if (mapController == null) {
            mapController = googleMap;
        }
        mapController.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if ("circle".equals(shape)) {
                    center = latLng;
                } else {
                    // Each tap appends a corner; corners cannot be removed one by one, only all at
                    // once with clear.
                    vertices.add(latLng);
                }
                drawShape();
                fillAddress(latLng);
            }
        });
        drawShape();

        // An edited point is shown where it is.
        if ("circle".equals(shape) && center != null) {
            // Zoom 15 on the centre, or on the middle of the polygon's bounds.
            mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15));
        } else if (!vertices.isEmpty()) {
            mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(polygonCenter(), 15));
        }
    }

    /**
     * Fills an empty address field with the address of the first point placed.
     */
    private void fillAddress(LatLng latLng) {
        if (addressField.getText().toString().trim().length() > 0) {
            return;
        }
        // The callback may arrive off the UI thread, so the field is set through runOnUiThread.
        new GeocoderClient(this).geocode(this, latLng.latitude, latLng.longitude, new GeocoderClient.GeocodeCallback() {
            @Override
            public void onAddress(final String address) {
                if (address == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because text may have been typed while the lookup ran;
                        // typed text is not overwritten.
                        if (addressField.getText().toString().trim().length() == 0) {
                            addressField.setText(address);
                        }
                    }
                });
            }
        });
    }

    /**
     * Centre of the bounding box, not the area centroid: corners (0,0), (0,2) and (2,0) give
     * (1,1). Needs at least one vertex, since build throws on empty bounds; both callers make sure
     * of that.
     */
    private LatLng polygonCenter() {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng vertex : vertices) {
            bounds.include(vertex);
        }
        return bounds.build().getCenter();
    }

    public void savePoi() {
        String name = nameField.getText().toString().trim();
        String type = typeField.getText().toString().trim();
        String address = addressField.getText().toString().trim();
        String latitude, longitude, radius, verticesText;

        // Checks run in order (name, then the shape's points and radius), and the first failure
        // stops the save.
        if (TextUtils.isEmpty(name)) {
            nameField.setError(getResources().getString(R.string.enter_name));
            nameField.requestFocus();
            return;
        }
        if ("circle".equals(shape)) {
            if (center == null) {
                Toast.makeText(this, "Tap the map to place the centre of the circle", Toast.LENGTH_SHORT).show();
                return;
            }
            if (getRadius() <= 0) {
                radiusField.setError("Enter the radius in metres");
                radiusField.requestFocus();
                return;
            }
            // String.valueOf writes the default double form, e.g. 12.9 becomes "12.9".
            latitude = String.valueOf(center.latitude);
            longitude = String.valueOf(center.longitude);
            radius = String.valueOf(getRadius());
            // A circle sends "[]" for vertices; a polygon instead sends radius "0" and its bounds
            // centre as latitude and longitude.
            verticesText = "[]";
        } else {
            if (vertices.size() < 3) {
                Toast.makeText(this, "Tap the map to add at least 3 corners", Toast.LENGTH_SHORT).show();
                return;
            }
            // Stored as a JSON array of "lat,lng" strings, the form the list screen draws from.
            JsonArray array = new JsonArray();
            for (LatLng vertex : vertices) {
                // E.g. (12.9, 77.6) becomes "12.9,77.6", the form fillForm splits back on the
                // comma.
                array.add(vertex.latitude + "," + vertex.longitude);
            }
            LatLng middle = polygonCenter();
            latitude = String.valueOf(middle.latitude);
            longitude = String.valueOf(middle.longitude);
            radius = "0";
            verticesText = array.toString();
        }

        // Each of the three callback paths dismisses this progress indicator.
        showProgress(getResources().getString(R.string.please_wait) + "...");
        ApiService apiService = ApiClient.create(ApiService.class);
        String auth = "Bearer " + AppHelper.getApiToken(this);
        String mobileId = AppHelper.getDeviceUuid(this);
        Call<JsonObject> call;
        if (poi != null) {
            call = apiService.updatePoi(auth, poi.getId(), name, shape, type, latitude, longitude, radius, verticesText, address, mobileId);
        } else {
            call = apiService.createPoi(auth, name, shape, type, latitude, longitude, radius, verticesText, address, mobileId);
        }
        call.enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                dismissProgress();
                JsonObject json = response.body();
                if (AppHelper.hasField(json, "message")) {
                    Toast.makeText(POISaveAndUpdate.this, json.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
                // On a status that is not OK the screen stays open with the form as entered, so it
                // can be saved again.
                if (AppHelper.isStatusOk(json, POISaveAndUpdate.this)) {
                    finish();
                }
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                dismissProgress();
                Toast.makeText(POISaveAndUpdate.this, "Could not save the point of interest", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onError(Throwable t) {
                dismissProgress();
                Toast.makeText(POISaveAndUpdate.this, "Could not save the point of interest", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
