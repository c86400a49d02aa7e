/*
 * Shows the user's points of interest as circle or polygon fences on a Google map and as a
 * horizontal card list, and lets the user add, edit, delete and zoom to them. onCreate requests
 * the map asynchronously, and onMapReady stores it and starts the first load. Each load callback
 * clears the map, rebuilds the adapter, draws every fence, collects one point per fence into
 * mapBounds and then fits the camera around them. A delete goes to the server and then runs the
 * same load. onResume repeats the load only after a first response has set loaded.
 */
package com.veltarel.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.PointOfInterestAdapter2;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

import com.veltarel.model.PointOfInterest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ktrackingandroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

import toast.StyledToast;

public class PointOfInterestActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Holds the array from the last successful load and stays null before it; fitCameraToBounds
     * reads its length to choose between a fixed zoom and a bounds fit.
     */
    PointOfInterest[] pointsOfInterest;
    FloatingActionButton addButton, carButton;
    GoogleMap mapController;
    RecyclerView poiRecycler;
    public PointOfInterestAdapter2 poiAdapter;
    /**
     * Set inside the load callback, so onResume cannot reload before onMapReady has stored
     * mapController, which the callback uses straight away.
     */
    boolean loaded = false;

    /**
     * Overwritten with each polygon vertex during a load, so after the loop it holds the last
     * vertex of the last polygon.
     */
    LatLng lastVertex;
    /**
     * Each drawn circle is appended here; mapController.clear takes circles off the map but does
     * not empty this list.
     */
    List<Circle> geofenceOverlays = new ArrayList<>();
    /**
     * A fresh builder on each load, so only the points of the latest load widen the camera fit.
     */
    LatLngBounds.Builder mapBounds = new LatLngBounds.Builder();
    /**
     * LatLngBounds.Builder.build needs at least one included point, so this is only called after
     * the load has included one point per fence in a non-empty array.
     */
    private void fitCameraToBounds() {
        LatLngBounds bounds = mapBounds.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        CameraUpdate cu;
        double padding = Double.valueOf(width);

        // With one fence the bounds shrink to a single point, so the camera centres on it at zoom
        // level 14 instead of fitting bounds.
        if (pointsOfInterest.length == 1) {
            cu = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 14);
        } else {
            // The padding is 30% of the screen width on every side: for a screen 1080 px wide,
            // 1080 * 0.30 = 324 px after the int cast.
            cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (padding * 0.30));
        }
        mapController.animateCamera(cu);
    }

    /**
     * Sends a delete request for the fence's id with the stored API token. Any successful HTTP
     * response clears the map and reloads the list, and the server's message is shown only when
     * the status is ok.
     */
    public void deleteInterest(PointOfInterest pointOfInterest) {
        ApiService apiService = ApiClient.create(ApiService.class);

        apiService.deletePoi("Bearer " + AppHelper.getApiToken(this), pointOfInterest.getId(), "DELETE")
                .enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onErrorResponse(Response<JsonObject> jsonResponse) {
                JsonObject json = jsonResponse.body();
            }

            @Override
            protected void onResponse(Response<JsonObject> jsonResponse) {
                JsonObject json = jsonResponse.body();

                // clear the map
                mapController.clear();
                if(AppHelper.isStatusOk(json, PointOfInterestActivity.this)) {
                    if(AppHelper.hasField(json, "message")) {
                        StyledToast.make(PointOfInterestActivity.this, json.get("message").getAsString(), Toast.LENGTH_SHORT, true).show();
                    }
                } 
                // reload the data
                loadPointsOfInterest();
            }

            @Override
            protected void onError(Throwable t) {
                String message = t.getMessage();
            }
        });

    }

    /**
     * CircleOptions takes the radius in metres; circles use the same fill and stroke colours as
     * polygon fences.
     */
    public void drawCircleFence(LatLng latLng, int radius) {
        CircleOptions circle = new CircleOptions();
        circle.center(latLng);
        circle.radius(radius);
        circle.fillColor(getResources().getColor(R.color.efence_fill_color));
        circle.strokeColor(getResources().getColor(R.color.efence_s_color));
        circle.strokeWidth(3f);
        circle.visible(true);
        Circle mapCircle = mapController.addCircle(circle);
        geofenceOverlays.add(mapCircle);
    }

    /**
     * Takes the fence's vertex text, a JSON array of strings each shaped "lat,lng", and adds one
     * filled polygon to the map.
     */
    public void drawPolygonFence(String vertices) {
        String[] verticesArray = parseVertices(vertices);
        PolygonOptions polygonOptions = new PolygonOptions();
        LatLngBounds.Builder bounds = LatLngBounds.builder();

        if (verticesArray != null) {
            for (String vertex: verticesArray) {
                String[] coordinates = vertex.split(",");
                // Only the first two comma-separated parts are read; a vertex without a comma has
                // no index 1 and throws.
                LatLng latLngVertices = new LatLng(AppHelper.parseCoordinate(coordinates[0]), AppHelper.parseCoordinate(coordinates[1]));
                polygonOptions.add(latLngVertices);
                bounds.include(latLngVertices);
            }

            polygonOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
            polygonOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
            polygonOptions.strokeWidth(3f);
            polygonOptions.visible(true);
           mapController.addPolygon(polygonOptions);
        }
    }

    /**
     * Opens the editor with the fence under the "poi" extra; the add button opens the same screen
     * without that extra.
     */
    public void editInterest(PointOfInterest pointOfInterest) {
        Intent poiIntent = new Intent(PointOfInterestActivity.this, POISaveAndUpdate.class);
        poiIntent.putExtra("poi", pointOfInterest);
        startActivity(poiIntent);
    }

    /**
     * Fetches every fence with the API token. On a successful response it clears the map, starts
     * new camera bounds, and, when the status is ok and the array exists, replaces the list
     * adapter, draws each fence and fits the camera.
     */
    public void loadPointsOfInterest() {
        ApiService apiService = ApiClient.create(ApiService.class);

        apiService.getPois("Bearer " + AppHelper.getApiToken(this))
                .enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onErrorResponse(Response<JsonObject> jsonResponse) {
                JsonObject json = jsonResponse.body();
            }

            @Override
            protected void onResponse(Response<JsonObject> jsonResponse) {
                JsonObject json = jsonResponse.body();

                // clear the map
                mapController.clear();
                mapBounds = new LatLngBounds.Builder();
                if(AppHelper.isStatusOk(json, PointOfInterestActivity.this)) {
                    if (AppHelper.hasField(json, "point_of_interests")) {
                        JsonArray jsonArray = json.get("point_of_interests").getAsJsonArray();

                        // Round-trips the JSON array through AppHelper's serialiser to map it onto
                        // a PointOfInterest array.
                        pointsOfInterest = AppHelper.fromJson(AppHelper.toJson(jsonArray), PointOfInterest[].class);
                        // check if we have data to update the recycler view

                        if(pointsOfInterest != null) {
                            // A new adapter is built on each load and replaces the previous one in
                            // the recycler.
                            poiAdapter = new PointOfInterestAdapter2(PointOfInterestActivity.this,
                                    PointOfInterestActivity.this, Arrays.asList(pointsOfInterest));
                            poiRecycler.setAdapter(poiAdapter);
                            poiAdapter.notifyDataSetChanged();
                            // create the points of interests
                            if (pointsOfInterest.length > 0) {
                                for (PointOfInterest pointOfInterest : pointsOfInterest) {
                                    // Only the exact shape "circle" is drawn as a circle; every
                                    // other shape value takes the polygon path.
                                    if (pointOfInterest.getShape().equals("circle")) {
                                        mapBounds.include(new LatLng(Double.parseDouble(pointOfInterest.getLatitude()), Double.parseDouble(pointOfInterest.getLongitude())));
                                        // Latitude, longitude and radius arrive as strings; the
                                        // radius goes through Integer.parseInt, so it must be a
                                        // whole number such as "250".
                                        drawCircleFence(new LatLng(Double.parseDouble(pointOfInterest.getLatitude()), Double.parseDouble(pointOfInterest.getLongitude())), Integer.parseInt(pointOfInterest.getRadius()));
                                    } else {
                                        // A polygon adds only the centre of its own vertex bounds
                                        // to mapBounds: vertices with latitudes 10 and 12 and
                                        // longitudes 20 and 24 add the point (11, 22).
                                        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                                        // draw polygon
                                        String[] pol = parseVertices(pointOfInterest.getVertices());
                                        for (String string : pol) {
                                            String[] vertices = string.split(",");
                                            lastVertex = new LatLng(AppHelper.parseCoordinate(vertices[0]), AppHelper.parseCoordinate(vertices[1]));
                                            bounds.include(lastVertex);
                                        }
                                        LatLngBounds bounds2 = bounds.build();
                                        mapBounds.include(bounds2.getCenter());
                                        drawPolygonFence(pointOfInterest.getVertices());

                                    }
                                }
                                // Called once, after every fence has added its point, so the
                                // camera moves only one time per load.
                                fitCameraToBounds();
                            }
                        }
                    }
                } 
                // Set after any successful HTTP response, even when the status is not ok or the
                // list is empty.
                loaded = true;
            }

            @Override
            protected void onError(Throwable t) {
                String message = t.getMessage();
            }
        });

    }

    /**
     * Parses the text with Gson and copies each element with getAsString. "[]" gives an empty
     * array, and text that is not a JSON array makes getAsJsonArray throw.
     */
    public String[] parseVertices(String vertices) {
        JsonParser parser = new JsonParser();
        JsonArray verticesArray = parser.parse(vertices).getAsJsonArray();
        String[] vertArray = new String[verticesArray.size()];
        for (int i = 0; i < verticesArray.size(); i++) {
            vertArray[i] = verticesArray.get(i).getAsString();
        }

        return vertArray;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only the first map is kept; a later callback with another instance still starts a load
        // but draws on the stored map.
        if (mapController == null) {
            mapController = googleMap;
        }

        // The first load starts here rather than in onCreate because its callback draws on
        // mapController.
        loadPointsOfInterest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_point_of_interest);

        carButton = findViewById(R.id.fab_car_poi);
        carButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent devicePoiIntent = new Intent(PointOfInterestActivity.this, DeviceGeofenceListActivity.class);
                startActivity(devicePoiIntent);
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Returns at once; onMapReady runs later with the map.
        mapFragment.getMapAsync(this);

        addButton = findViewById(R.id.fab_poi);
        addButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                Intent poiIntent = new Intent(PointOfInterestActivity.this, POISaveAndUpdate.class);
                startActivity(poiIntent);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The fence cards scroll sideways beneath the map.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        poiRecycler = findViewById(R.id.poiRecycler);
        poiRecycler.setLayoutManager(linearLayoutManager);
    }

    public void zoomToInterest(PointOfInterest pointOfInterest) {
        // newLatLng moves the centre and keeps the current zoom; polygons are centred on their
        // stored latitude and longitude fields.
        mapController.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(pointOfInterest.getLatitude()), Double.parseDouble(pointOfInterest.getLongitude()))));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads when the user comes back, for example from the editor, so edits and new fences
        // appear; skipped on the first resume, before the map exists.
        if(loaded) {
            loadPointsOfInterest();
        }
    }
}
