/*
 * Shows the vehicles returned by the server in a list that can be narrowed by search text and by a
 * state tab, with the tab labels showing per-state counts. onResume first shows a vehicle array
 * read through AppHelper.loadObject, then calls refreshVehicles, which either starts loadVehicles
 * or retries every 5 seconds while offline. A successful reply replaces vehicles, restores each
 * nearby cached address and passes through filterVehicles, which builds a new adapter from the
 * matches and recounts the tabs over the full array. Tab clicks go through selectTab, which
 * restyles the tabs before filtering, and typing filters on each change; searchText, statusFilter
 * and showInYardOnly carry the current filter between these calls.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltarel.activities.MainActivity;
import com.veltarel.model.Address;
import com.veltarel.model.GeocoderModels;
import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import adapters.VehicleListAdapter;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;


public class VehicleListFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    public VehicleListAdapter adapter;
    /**
     * The full array from the last load or from storage; every filter runs over it and the counts
     * are taken from it.
     */
    Vehicle[] vehicles;
    /**
     * Matches of the latest non-empty filter, rebuilt on each such call.
     */
    ArrayList<Vehicle> filteredVehicles;
    private RecyclerView recyclerView;
    /**
     * Scroll position of the list, saved before an adapter is swapped.
     */
    private android.os.Parcelable listState;
    private LinearLayout tabLayout;
    private SwipeRefreshLayout swipeRefresh;
    Context attachedContext;
    /**
     * Current search text and state filter; filterVehicles overwrites both, so onResume and
     * loadVehicles reapply the last filter used.
     */
    String searchText = "", statusFilter = "";
    /**
     * True from the start of loadVehicles until a callback stops the spinner; while set,
     * refreshVehicles shows a toast instead of loading.
     */
    boolean refreshing = false;
    TextView txtAll, txtMoving, txtStopped, txtIdle, searchInput;
    /**
     * Recomputed by updateCounts; totalCount is the size of the full array.
     */
    int totalCount = 0, movingCount = 0, stoppedCount = 0, offlineCount = 0, inYardCount = 0, idleCount = 0;
    ImageView listRefreshButton;
    private RelativeLayout rootLayout;
    /**
     * Addresses keyed by vehicle id, written only through cacheAddress and read in loadVehicles.
     */
    HashMap<Integer, Address> addressCache = new HashMap<>();

    /**
     * Set when the arguments ask for "in_yard"; makes the filter test isIn_yard instead of the
     * state.
     */
    private boolean showInYardOnly = false;
    /**
     * Holds the pending offline retries; onPause removes all of them.
     */
    private final Handler retryHandler = new Handler();
    /**
     * Set in onCreate and handed to every adapter built here.
     */
    private VehicleListFragment instance = null;


    /**
     * Each vehicle counts toward at most one of moving, stopped and idle, tested as substrings in
     * that order on the lower-cased state, and toward the in-yard count on its own. A state
     * "Stopped idle" counts as stopped only, and a state with none of the three words adds only to
     * the total. Only the four tab labels are written, each as its name followed by its count.
     */
    private void updateCounts(List<Vehicle> vehicleArrayList) {
            inYardCount = 0;
            idleCount = 0;
            offlineCount = 0;
            stoppedCount = 0;
            movingCount = 0;


        totalCount = vehicleArrayList.size();
         for(Vehicle item : vehicleArrayList){
            String state = item.getState().toLowerCase();
            if (state.contains("moving")) {
                ++movingCount;
            } else if (state.contains("stopped")) {
                ++stoppedCount;
            } else if (state.contains("idle")) {
                ++idleCount;
            }
            if(item.isIn_yard()){
                ++inYardCount;
            }

         }

        txtAll.setText(attachedContext.getResources().getString(R.string.all) + " " + vehicleArrayList.size());
        txtStopped.setText(attachedContext.getResources().getString(R.string.stopped) + " " + stoppedCount);
        txtMoving.setText(attachedContext.getResources().getString(R.string.moving) + " " + movingCount);
        txtIdle.setText(attachedContext.getResources().getString(R.string.idle_caps) + " " + idleCount);
    }

    /**
     * Returns the distance in meters between two coordinates as computed by Location.distanceTo;
     * the provider names of the two points play no part in it.
     */
    private double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        Location a = new Location("start");
        a.setLatitude(lat1);
        a.setLongitude(lon1);
        Location b = new Location("end");
        b.setLatitude(lat2);
        b.setLongitude(lon2);
        return a.distanceTo(b);
    }

    /**
     * Requests a token with the API token and, on a reply with status 1, writes the token and the
     * JSON form of getGs under "jwtToken" and "gs" in the default shared preferences. commit
     * writes synchronously on the thread that delivers the callback. Any other status or a failure
     * leaves the stored values as they were.
     */
    private void fetchJwtToken(Context context) {
        ApiService apiService = ApiClient.create(ApiService.class);
        Call<GeocoderModels.GetJwtTokenResponse> call = apiService.getJwtToken("Bearer " + AppHelper.getApiToken(context));
        call.enqueue(new Callback<GeocoderModels.GetJwtTokenResponse>() {
            @Override
            @SuppressLint("CommitPrefEdits")
            public void onResponse(Call<GeocoderModels.GetJwtTokenResponse> call,
                          Response<GeocoderModels.GetJwtTokenResponse> response) {
                // A non-success status has no body: nothing is stored then, as on a failure.
                if (response != null && response.body() != null) {
                    if (response.body().getStatus() == 1) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                                .edit();
                        editor.putString("jwtToken", response.body().getToken());
                        editor.putString("gs", new Gson().toJson(response.body().getGs()));
                        editor.commit();
                    }

                }
            }

            @Override
            public void onFailure(Call<GeocoderModels.GetJwtTokenResponse> call, Throwable t) {
                String error = t.getMessage();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    @Override
    public void onClick(View v) {
        // The txt_offline view is labelled and filtered as "idle", so these two names refer to the
        // same tab. A tab filters by state, so the in-yard filter of the arguments ends here.
        showInYardOnly = false;
        switch (v.getId()) {
            case R.id.txt_all:
                selectTab(searchText, "");
                break;
            case R.id.txt_moving:
                selectTab(searchText, "moving");
                break;
            case R.id.txt_offline:
                selectTab(searchText, "idle");
                break;
            case R.id.txt_stopped:
                selectTab(searchText, "stopped");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_list, container, false);
        listRefreshButton = (ImageView) view.findViewById(R.id.img_refresh);

        // The refresh button and the swipe gesture both go through refreshVehicles, so the
        // refreshing guard covers both.
        listRefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshVehicles();

            }
        });
        // A new token is requested each time the view is created, apart from the vehicle load.
        fetchJwtToken(requireContext());
        searchInput = (TextView) view.findViewById(R.id.txt_topbar_search_field);
        // Each edit of the search field refilters through onTextChanged.
        searchInput.addTextChangedListener(this);
        rootLayout = (RelativeLayout) view.findViewById(R.id.linearLayout);
        tabLayout = (LinearLayout) view.findViewById(R.id.linearTab);
        recyclerView = (RecyclerView) view.findViewById(R.id.vehicleRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        // Pull to refresh and populate
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.SwipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshVehicles();
            }
        });

        txtAll = (TextView) view.findViewById(R.id.txt_all);
        txtAll.setOnClickListener(this);

        txtMoving = (TextView) view.findViewById(R.id.txt_moving);
        txtMoving.setOnClickListener(this);

        txtStopped = (TextView) view.findViewById(R.id.txt_stopped);
        txtStopped.setOnClickListener(this);

        // txt_offline is bound to txtIdle, the tab that shows the idle count.
        txtIdle = (TextView) view.findViewById(R.id.txt_offline);
        txtIdle.setOnClickListener(this);

        // When vehicles is still null here, selectTab only records the filter, and onResume and
        // loadVehicles apply it once data exists.
        if (getArguments() != null) {
            refreshVehicles();
            statusFilter = getArguments().getString("status");
            // "in_yard" sets showInYardOnly, so filterVehicles keeps the vehicles in the yard
            // instead of matching the state; selectTab styles it as the "All" tab.
            if (statusFilter.equalsIgnoreCase("in_yard"))
            {
                showInYardOnly = true;
            }
            selectTab("", statusFilter);
        }

        ((MainActivity)attachedContext).setNavigationLocked(false);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Network requests are cancelled through ApiClient.cancelAllRequests and pending offline
        // retries are dropped, so no retry outlives the paused screen.
        ApiClient.cancelAllRequests(); // cancel connections.
        retryHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the stored array at once with the current filter, before the network load replaces
        // it; a null or empty array is left for the load to fill.
        vehicles = AppHelper.loadObject(Vehicle[].class, attachedContext, "vehicles", null);
        if (vehicles != null && vehicles.length > 0) {
            filterVehicles(searchText, statusFilter);
        }
        refreshVehicles();
    }

    /**
     * A call while a load is pending only shows a please-wait toast: a pull to refresh during a
     * load gives the toast and no second request.
     */
    public void refreshVehicles() {
        if (!refreshing) {
            if (AppHelper.isOnline()) {
                Log.e("DetailActivity", "Connection");
                loadVehicles();
            } else {
                // With no connection, the check retries every 5 s on this thread's looper and
                // keeps going until a connection appears or the screen pauses; onResume starts
                // it again.
                retryHandler.postDelayed(new Runnable() {
                    public void run() {
                        Log.e("DetailActivity", "No Connection");
                        refreshVehicles();
                    }
                }, 5000);
            }
        } else {
            Toast toast = Toast.makeText(attachedContext,
                    attachedContext.getResources().getString(R.string.please_wait_while_retrieving_data),
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void loadVehicles() {
        // The request always starts at offset 0.
        swipeRefresh.setRefreshing(true);
        refreshing = true;
        ApiService apiService = ApiClient.create(ApiService.class);
        String token = "Bearer " + AppHelper.getApiToken(attachedContext);
        String id = AppHelper.getDeviceUuid(attachedContext);
        int offset = 0;

        Call<JsonObject> call = apiService.getDevices(token, id, offset);
        call.enqueue(new ApiCallback<JsonObject>(attachedContext, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> result) {

                JsonObject data = result.body();
                if (AppHelper.isStatusOk(data, attachedContext)) {
                    if (AppHelper.hasField(data, "devices")) {

                        // The devices array is round-tripped through JSON into Vehicle objects.
                        JsonArray jsonArray = data.get("devices").getAsJsonArray();
                        String json = AppHelper.toJson(jsonArray);

                        vehicles = AppHelper.fromJson(json, Vehicle[].class);

                        if (adapter == null) {
                            adapter = new VehicleListAdapter(attachedContext, instance, Arrays.asList(vehicles));
                        } else {
                            adapter.setVehicles(Arrays.asList(vehicles));
                        }
                        if(vehicles != null) {
                            // reuse a cached address only while the vehicle is within 100 m of it
                            for (int i = 0; i < vehicles.length; i++) {
                                if (!addressCache.containsKey(vehicles[i].getId())) {
                                    vehicles[i].setAddress("");
                                } else {
                                    // Coordinates arrive as strings and are parsed with
                                    // Double.parseDouble. A vehicle now 60 m from where its
                                    // address was cached keeps that address; at 150 m the address
                                    // is blanked, as for a vehicle with no cache entry.
                                    double distance = distanceMeters(Double.parseDouble(vehicles[i].getLatitude()),
                                            Double.parseDouble(vehicles[i].getLongitude()),
                                            Double.parseDouble(addressCache.get(vehicles[i].getId()).getLat()),
                                            Double.parseDouble(addressCache.get(vehicles[i].getId()).getLng()));
                                    if (distance > 100) {
                                        vehicles[i].setAddress("");
                                    } else {
                                        vehicles[i].setAddress(addressCache.get(vehicles[i].getId()).getAddress());
                                    }
                                }


                            }
                            // Refiltering replaces the adapter set above with one built from the
                            // current filter.
                            filterVehicles(searchText, statusFilter);
                        }
                    }
                }
                // refreshing is cleared in the same step that stops the spinner, and only while
                // the spinner is still showing; each callback uses the same check.
                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                    refreshing = false;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> result) {
                Log.e("fail", result.toString());
                JsonObject data = result.body();
                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                    refreshing = false;
                }
            }

            @Override
            protected void onError(Throwable t) {
                Log.e("failure", t.toString());
                String error = t.getMessage();
                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                    refreshing = false;
                }

            }
        });
    }

    /**
     * Shows the vehicles matching the given search text and state and stores both as the current
     * filter. With both empty the full array is shown and the saved scroll position is restored;
     * otherwise a new list of matches is built. In both cases the tab counts come from the full
     * array, not the matches, and when vehicles is null only the filter and scroll state are
     * stored.
     */
    public void filterVehicles(String filter, String state) {
        listState = recyclerView.getLayoutManager().onSaveInstanceState();
        searchText = filter;
        statusFilter = state;
        if (vehicles != null && filter.length() == 0 && statusFilter.trim().length() == 0) {
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new VehicleListAdapter(attachedContext, instance, Arrays.asList(vehicles));
            recyclerView.setAdapter(adapter);
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            adapter.notifyDataSetChanged();
            updateCounts(Arrays.asList(vehicles));
        } else if (vehicles != null) {
            filteredVehicles = new ArrayList<Vehicle>();

            // Searching "van" on the moving tab keeps a vehicle named "Van 3" whose state is
            // "Moving"; with the in-yard filter any vehicle in the yard passes whatever its state.
            for (int i = 0; i < vehicles.length; i++) {
                Vehicle vehicle = vehicles[i];
                // The search text matches the name or the address, case-insensitively. The status
                // filter is a substring test against the state, so "idle" also matches any state
                // that contains it; the in-yard filter keeps the vehicles in the yard.
                if (searchText.length() > 0 && statusFilter.length() > 0) {
                    if (((vehicle.getName().toLowerCase().contains(searchText.toLowerCase())) ||
                            (vehicle.getAddress() != null &&
                                    (vehicle.getAddress().toLowerCase().contains(searchText.toLowerCase()))))
                            && (showInYardOnly ? vehicle.isIn_yard() : vehicle.getState().toLowerCase().contains(statusFilter.toLowerCase()))) {
                        filteredVehicles.add(vehicle);
                    }
                } else if (statusFilter.length() == 0 && searchText.length() > 0) {
                    if ((vehicle.getName().toLowerCase().contains(searchText.toLowerCase())) ||
                            (vehicle.getAddress() != null &&
                                    vehicle.getAddress().toLowerCase().contains(searchText.toLowerCase()))) {
                        filteredVehicles.add(vehicle);
                    }
                } else if (searchText.length() == 0 && statusFilter.length() > 0) {
                    if (showInYardOnly ? vehicle.isIn_yard() : vehicle.getState().toLowerCase().contains(statusFilter.toLowerCase())) {
                        filteredVehicles.add(vehicle);
                    }
                }
            }

            // A new adapter is built for each filter and the scroll state is saved and restored
            // around the swap.
            adapter = new VehicleListAdapter(attachedContext, instance, filteredVehicles);
            recyclerView.setAdapter(adapter);
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            adapter.notifyDataSetChanged();

            updateCounts(Arrays.asList(vehicles));
        }
    }

    /**
     * Highlights one of the four tabs and resets the others, then filters with the given search
     * text and state. "moving", "stopped" and "idle" each highlight their own tab; any other
     * state, including "" and "in_yard", highlights All. The idle tab is reset with a transparent
     * background colour rather than a border drawable.
     */
    public void selectTab(String filter, String state) {
        switch (state) {
            case "moving":
                tabLayout.setBackgroundResource(R.drawable.boundry_curve_border_primarydark);
                txtAll.setBackgroundResource(R.drawable.border_right_2dp);
                txtAll.setTextColor(attachedContext.getResources().getColor(R.color.colorPrimaryDark));
                txtMoving.setBackgroundResource(R.drawable.background_fill_primary);
                txtMoving.setTextColor(attachedContext.getResources().getColor(R.color.colorWhite));


                txtStopped.setBackgroundResource(R.drawable.border_right_2dp);
                txtStopped.setTextColor(attachedContext.getResources().getColor(R.color.colorPrimaryDark));
                txtIdle.setBackgroundColor(attachedContext.getResources().getColor(R.color.colorTransparent));
                txtIdle.setTextColor(attachedContext.getResources().getColor(R.color.colorPrimaryDark));
                filterVehicles(filter, state);
                break;


            case "stopped":
                tabLayout.setBackgroundResource(R.drawable.boundry_curve_border_primarydark);
                txtAll.setBackgroundResource(R.drawable.border_right_2dp);
                txtAll.setTextColor(attachedContext.getResources().getColor(R.color.colorPrimaryDark));
                txtMoving.setBackgroundResource(R.drawable.border_right_2dp);
                txtMoving.setTextColor(attachedContext.getResources().getColor(R.color.colorPrimaryDark));
                txtStopped.setBackgroundResource(R.drawable.background_fill_primary);
                txtStopped.setTextColor(attachedContext.getResources().getColor(R.color.colorWhite));
                txtIdle.setBackgroundColor(attachedContext.getResources().getColor(R.color.colorTransparent));
                txtIdle.setTextColor(attachedContext.getResources().getColor(R.color.colorPrimaryDark));
                filterVehicles(filter, state);

                break;


            case "idle":
                tabLayout.setBackgroundResource(R.drawable.boundry_curve_border_primarydark);
                txtAll.setBackgroundResource(R.drawable.border_right_2dp);
                txtAll.setTextColor(attachedContext.getResources().getColor(R.color.colorPrimaryDark));
                txtMoving.setBackgroundResource(R.drawable.border_right_2dp);
                txtMoving.setTextColor(attachedContext.getResources().getColor(R.color.colorPrimaryDark));
                txtStopped.setBackgroundResource(R.drawable.border_right_2dp);
                txtStopped.setTextColor(attachedContext.getResources().getColor(R.color.colorPrimaryDark));
                txtIdle.setBackgroundResource(R.drawable.background_right_2dp_curve_primary);
                txtIdle.setTextColor(attachedContext.getResources().getColor(R.color.colorWhite));
                filterVehicles(filter, state);
                break;


            default:
                tabLayout.setBackgroundResource(R.drawable.boundry_curve_border_primarydark);
                txtAll.setBackgroundResource(R.drawable.background_left_2dp_curve_primary);
                txtAll.setTextColor(attachedContext.getResources().getColor(R.color.colorWhite));
                txtMoving.setBackgroundResource(R.drawable.border_right_2dp);
                txtMoving.setTextColor(attachedContext.getResources().getColor(R.color.colorPrimaryDark));
                txtStopped.setBackgroundResource(R.drawable.border_right_2dp);
                txtStopped.setTextColor(attachedContext.getResources().getColor(R.color.colorPrimaryDark));
                txtIdle.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                txtIdle.setTextColor(attachedContext.getResources().getColor(R.color.colorPrimaryDark));
                filterVehicles(filter, state);
                break;
        }
    }

    /**
     * Stores or replaces the address for a vehicle id; loadVehicles reuses it on later loads while
     * the vehicle stays within 100 m of the address's coordinates.
     */
    public void cacheAddress(int id, Address address) {
        addressCache.put(id, address);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filters on every change with the current status filter, so the typed search combines
        // with the selected tab.
        filterVehicles(String.valueOf(s), statusFilter);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
