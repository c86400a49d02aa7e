/*
 * Lists the service records of one vehicle, due ones first, and opens an edit screen for a tapped
 * row or a blank one from the add button. The vehicle comes from the activity's "device" extra in
 * onCreateView, and every onResume fetches the services again, so returning from the edit screen
 * refreshes the list. showServices reorders the reply, rebuilds the adapter, restores the scroll
 * state saved in onPause and installs a one-item swipe menu whose action saves the service through
 * ApiRequests and then reloads.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.veltarel.activities.ServiceSaveAndUpdateActivity;
import com.veltarel.model.Service;
import com.veltarel.model.Vehicle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ktrackingandroid.R;

import java.util.ArrayList;

import adapters.ServiceAdapter;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.ApiRequests;
import app.util.AppHelper;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class ServiceListFragment extends BaseFragment {
    Vehicle vehicle;
    Context context;
    /**
     * Replaced with a new instance on each showServices call.
     */
    public ServiceAdapter adapter;
    public SwipeMenuListView serviceList;
    /**
     * Kept in the same order as the adapter's array, due services first, so a swipe position
     * indexes the same service the row shows.
     */
    ArrayList<Service> services = new ArrayList<>();
    LinearLayout emptyView;
    FloatingActionButton addButton;
    /**
     * Saved in onPause and reapplied after each new adapter, so a reload after returning keeps the
     * scroll position; null until the first pause.
     */
    Parcelable listState;

    /**
     * Converts density-independent pixels with the display metrics and truncates: 90 dp at a
     * density of 2.0 gives 180 px, and at 1.5 gives 135.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_list, container, false);

        emptyView = (LinearLayout) rootView.findViewById(R.id.linearNoServiceFound);
        vehicle = getActivity().getIntent().getExtras().getParcelable("device");

        serviceList = (SwipeMenuListView) rootView.findViewById(R.id.list);
        serviceList.setSwipeDirection(-1);

        serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Read from the list's adapter, so it is the service at that row in the reordered
                // array.
                Service service = (Service) serviceList.getItemAtPosition(position);
                Intent intent = new Intent(context, ServiceSaveAndUpdateActivity.class);
                intent.putExtra("service", service);
                intent.putExtra("device", vehicle);
                // The "update" flag marks this start as editing an existing service; the add
                // button omits it and sends only the vehicle.
                intent.putExtra("update", true);
                startActivity(intent);
            }
        });

        addButton = (FloatingActionButton) rootView.findViewById(R.id.floating_button);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ServiceSaveAndUpdateActivity.class);
                intent.putExtra("device", vehicle);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        // Saved before super.onPause, while the list still holds its scroll position.
        listState = serviceList.onSaveInstanceState();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads on every resume rather than once in onCreateView, so changes made in the edit
        // screen appear on return.
        loadServices();
    }

    /**
     * Shows no progress indicator; every failure path, an empty array included, shows the empty
     * view and hides the list.
     */
    public void loadServices() {

        ApiService apiService = ApiClient.create(ApiService.class);
        String authorization = "Bearer " + AppHelper.getApiToken(context);

        apiService.getDeviceServices(authorization, vehicle.getId(), AppHelper.getUserUniqueId(context))
                .enqueue(new ApiCallback<JsonObject>(context, true,false) {

            @Override
            protected void onError(Throwable t) {
                String userMessage = t.getMessage();

                emptyView.setVisibility(View.VISIBLE);
                serviceList.setVisibility(View.GONE);
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> rawResponse) {

                JsonObject response = rawResponse.body();

                emptyView.setVisibility(View.VISIBLE);
                serviceList.setVisibility(View.GONE);
            }

            @Override
            protected void onResponse(Response<JsonObject> rawResponse) {

                JsonObject response = rawResponse.body();

                // Needs both an OK status and a "device_services" field; a null or empty parsed
                // array is treated the same as no services.
                if (AppHelper.isStatusOk(response, context) && AppHelper.hasField(response, "device_services")) {

                    JsonArray services = response.get("device_services").getAsJsonArray();

                    Service[] servicesObj = AppHelper.fromJson(AppHelper.toJson(services), Service[].class);

                    if (servicesObj != null && servicesObj.length > 0) {

                        emptyView.setVisibility(View.GONE);
                        serviceList.setVisibility(View.VISIBLE);

                        showServices(servicesObj);
                    } else {

                        emptyView.setVisibility(View.VISIBLE);
                        serviceList.setVisibility(View.GONE);
                    }

                } else {

                    emptyView.setVisibility(View.VISIBLE);
                    serviceList.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * One swipe item, at index 0, 90 dp wide with a check icon; this runs again after each reload,
     * so the creator and listener are replaced each time.
     */
    public void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem reportItem = new SwipeMenuItem(context);
                reportItem.setBackground(new ColorDrawable(Color.rgb(0x30, 0xB1, 0xF5)));
                reportItem.setWidth(dpToPx(90));
                reportItem.setIcon(R.drawable.ic_check_icon);
                menu.addMenuItem(reportItem);
            }

        };
        serviceList.setMenuCreator(creator);
        serviceList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Indexed into services rather than the adapter, which works because both hold the
                // same order.
                Service service = services.get(position);

                if (index == 0) {

                    // The last argument, 0, is passed as given; the list reloads once the
                    // server has answered.
                    ApiRequests.saveDeviceService(context, service.getId(), service.getName(), service.getDevice_id(), Integer.toString(service.getInterval()),
                            service.getInterval_type(), service.getInterval_unit(), service.getLast_service_at(),
                            Integer.toString(service.getTrigger_margin()), service.getIs_active(), 0, ServiceListFragment.this::loadServices);
                }

                return true;
            }
        });
    }

    /**
     * Stable two-pass partition: due services (is_due equal to 1) keep their server order at the
     * front, then all others in server order, so is_due values 0, 1, 0, 1 give the order of items
     * 2, 4, 1, 3. Each item matches exactly one pass, so pos ends at the array length and every
     * slot is filled. services is cleared first so it mirrors the new order.
     */
    public void showServices(Service[] servicesObj) {

        services.clear();

        Service[] orderedServices = new Service[servicesObj.length];

        int pos = 0;

        for (int i = 0; i < servicesObj.length; i++) {
            Service service = servicesObj[i];

            if (service.getIs_due() == 1) {
                orderedServices[pos] = service;
                services.add(service);
                pos++;
            }
        }

        for (int i = 0; i < servicesObj.length; i++) {
            Service service = servicesObj[i];

            if (service.getIs_due() != 1) {
                orderedServices[pos] = service;
                services.add(service);
                pos++;
            }
        }

        // A new adapter on each reload; listState is restored only after setAdapter, so the saved
        // scroll position applies to the new rows.
        adapter = new ServiceAdapter(context, R.layout.service_list_view, orderedServices);

        serviceList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (listState != null) {
            serviceList.onRestoreInstanceState(listState);
        }

        // Installed after the adapter is set, so the swipe listener indexes the services list just
        // rebuilt above.
        setupSwipeMenu();
    }
}
