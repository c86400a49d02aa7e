/*
 * Lets the user choose vehicles to renew, totals the plan cost and starts payment through a chosen
 * gateway. onResume calls loadPlan, which fetches the plan and its gateways and then calls
 * loadVehicles. loadVehicles fetches the devices and refreshes the filtered, expiry-sorted list
 * and the total. The vehicle adapter reports cart changes through onCartChanged, which recomputes
 * totalAmount from each vehicle's is_add_to_cart flag. Continue either warns that nothing is
 * selected, opens the gateway sheet, or dials the dealer when the plan has no gateways; the
 * sheet's pay button calls startPayment, and results return through the payment listener
 * callbacks.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import adapters.GatewayAdapter;
import adapters.VehicleExpiryAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

import com.veltarel.model.Gateway;
import com.veltarel.model.Plan;
import com.veltarel.model.Vehicle;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ktrackingandroid.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import dialog.AlertDialog2;
import dialog.AlertDialogBuilder;
import dialog.DialogClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import payment.ResourceChecker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class ExpiryVehicleListActivity extends BaseActivity implements GatewayAdapter.GatewaySelectListener, VehicleExpiryAdapter.CartChangeListener, View.OnClickListener, PaymentResultWithDataListener {
    RecyclerView vehicleList;
    VehicleExpiryAdapter vehicleAdapter;
    TextView totalPriceView;
    LinearLayout addItemLayout;
    /**
     * Full device list from the last loadVehicles. The filtered and sorted lists given to the
     * adapter hold these same objects, and updateTotalAmount reads is_add_to_cart from them.
     */
    Vehicle[] vehicles;
    /**
     * Null until the first loadPlan response arrives. It provides the price, currency, gateways
     * and dealer number.
     */
    Plan plan;
    TextView continueButton;
    EditText searchEdit;
    ImageView searchCloseImage;
    BottomSheetDialog gatewayBottomSheet;
    RecyclerView gatewayList;
    GatewayAdapter gatewayAdapter;
    LinearLayout amountLayout;
    /**
     * Checked against zero before the gateway sheet opens, and passed to the payment handler as
     * the charge.
     */
    double totalAmount = 0.00;
    /**
     * Looked up on the first pay-button tap, just before showProgress uses it.
     */
    private ProgressBar progressBar;
    private List<Vehicle> vehicleBuffer = new ArrayList<>();
    /**
     * Kept so a reload from loadVehicles reapplies the current query.
     */
    String searchText = "";
    /**
     * Reused buffer, cleared at the start of each filter pass.
     */
    ArrayList<Vehicle> filteredVehicles = new ArrayList<>();
    ArrayList<Vehicle> tempVehicles = new ArrayList<>();
    /**
     * Set by onGatewaySelected; startPayment reads its name and passes it to the payment handler.
     */
    Gateway selectedGateway = null;
    int paymentStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expiry_vehicle_list);
        // The gateway sheet is built once here and only shown or hidden afterwards.
        gatewayBottomSheet = new BottomSheetDialog(this);
        gatewayBottomSheet.setContentView(R.layout.gateway_bottomsheet);
        gatewayList = gatewayBottomSheet.findViewById(R.id.rcvgateway);
        Button payBtn = gatewayBottomSheet.findViewById(R.id.btn_pay);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showProgress needs progressBar, so the lookup has to come before the call.
                progressBar = findViewById(R.id.progressBarOverlay);
                showProgress();
                startPayment();
            }
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        gatewayList.setLayoutManager(layoutManager);
        gatewayList.setHasFixedSize(true);
        gatewayAdapter = new GatewayAdapter(this, this);
        gatewayList.setAdapter(gatewayAdapter);
        amountLayout = findViewById(R.id.ll_amount);
        addItemLayout = findViewById(R.id.additemLinear);
        addItemLayout.setOnClickListener(this);
        vehicleList = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        vehicleList.setLayoutManager(layoutManager);
        vehicleList.setHasFixedSize(true);
        vehicleAdapter = new VehicleExpiryAdapter(this, this);
        vehicleList.setAdapter(vehicleAdapter);
        totalPriceView = findViewById(R.id.txt_total_price);
        addItemLayout = findViewById(R.id.additemLinear);
        continueButton = findViewById(R.id.txt_continue);
        continueButton.setOnClickListener(this);
        searchCloseImage = findViewById(R.id.img_search_close);
        searchCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
                searchText = "";
                // Clearing the query with an empty string takes the show-all branch of
                // filterVehicles.
                filterVehicles("");
            }
        });
        searchEdit = findViewById(R.id.edit_store_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                // Filtering runs on every keystroke, and the close icon is shown only while there
                // is text.
                filterVehicles(String.valueOf(s));
                if (s != null && s.toString().length() != 0) {
                    searchCloseImage.setVisibility(View.VISIBLE);
                } else {
                    searchCloseImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onCartChanged() {
        updateTotalAmount();
    }

    // Sums the plan amount for every vehicle added to the cart
    public void updateTotalAmount() {
        // Without a loaded subscription plan there is no unit price, so the total and views are
        // left as they were.
        if (plan != null && plan.getSubscription_plan() != null) {
            totalAmount = 0.00;
            if (vehicles != null && vehicles.length > 0) {
                addItemLayout.setVisibility(View.VISIBLE);
                for (Vehicle vehicle : vehicles) {
                    if (vehicle.isIs_add_to_cart()) {
                        // Each selected vehicle adds one plan amount. For example, three vehicles
                        // with two in the cart at amount 500 gives 1000.0, shown as the currency
                        // symbol, a space, then "1000.0".
                        totalAmount += plan.getSubscription_plan().getAmount();
                    }
                }
                totalPriceView.setText((plan != null && !TextUtils.isEmpty(plan.getCurrency_symbol()) ? plan.getCurrency_symbol() : "") + " " + totalAmount);
            }
            // The checkout bar is hidden whenever nothing is selected, including when vehicles is
            // empty.
            if (totalAmount > 0) {
                addItemLayout.setVisibility(View.VISIBLE);
            } else {
                addItemLayout.setVisibility(View.GONE);
            }
        }
    }

    public void loadVehicles() {
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.getDevices("Bearer " + AppHelper.getApiToken(this), AppHelper.getDeviceUuid(this), 0).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (AppHelper.isStatusOk(data, ExpiryVehicleListActivity.this) && AppHelper.hasField(data, "devices")) {
                    JsonArray deviceArray = data.get("devices").getAsJsonArray();
                    vehicles = AppHelper.fromJson(AppHelper.toJson(deviceArray), Vehicle[].class);
                    // The current query is reapplied so a reload keeps the list filtered, and the
                    // total is then recomputed for the new objects.
                    filterVehicles(searchText);
                    onCartChanged();
                }
            }

            @Override
            protected void onError(Throwable t) {
                String message = t.getMessage();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> errorResponse) {
                JsonObject errorObject = errorResponse.body();
            }
        });
    }

    public void loadPlan() {
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.getRechargePlans("Bearer " + AppHelper.getApiToken(this)).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject data = response.body();
                // plan is assigned from the body before the status check, so the later gateway
                // check and clicks see whatever the body held even when the status is not OK.
                plan = AppHelper.fromJson(AppHelper.toJson(data), Plan.class);
                if (AppHelper.isStatusOk(data, ExpiryVehicleListActivity.this)) {
                    plan = AppHelper.fromJson(AppHelper.toJson(data), Plan.class);
                    // A response with no gateways leaves the sheet empty; the contact-dealer state
                    // below still shows.
                    gatewayAdapter.setGateways(Arrays.asList(plan.getGateways() != null ? plan.getGateways() : new Gateway[0]));
                }
                // Vehicles load only after the plan, because filterVehicles passes plan to the
                // adapter and updateTotalAmount needs its price.
                showContactDealerIfNoGateways();
                loadVehicles();
            }

            @Override
            protected void onError(Throwable t) {
                String message = t.getMessage();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> errorResponse) {
                JsonObject errorObject = errorResponse.body();
            }
        });
    }

    /**
     * Builds one device_ids[i] entry per cart vehicle, where i is that vehicle's position in the
     * full array. For example, with the cart on positions 0 and 2, the keys are device_ids[0] and
     * device_ids[2].
     */
    public void startPayment() {
        Map params = new HashMap<>();
        int i = 0;
        for (Vehicle vehicle : vehicles) {
            if (vehicle.isIs_add_to_cart()) {
                params.put("device_ids[" + i + "]", vehicle.getId());
            }
            i++;
        }
        // The handler is chosen by the lowercased gateway name and receives the plan id, total,
        // currency details and device map.
        ResourceChecker.forGateway(selectedGateway.getName().toLowerCase())
                .startPayment(this, selectedGateway, plan.getSubscription_plan().getId(), totalAmount, plan.getCurrency_symbol(), plan.getCurrency_code(), params);
    }

    /**
     * An empty query shows every vehicle. Otherwise a vehicle matches when its name or non-null
     * address contains the query, ignoring case; for example, "ab" matches "Cab 12". Nothing is
     * updated while vehicles is still null.
     */
    public void filterVehicles(String searchText) {
        filteredVehicles.clear();
        this.searchText = searchText;
        if (vehicles != null && searchText.length() == 0) {
            vehicleAdapter.updateVehicles(sortByExpiry(Arrays.asList(vehicles)), plan);
        } else {
            if (vehicles != null) {
                for (int j = 0; j < vehicles.length; j++) {
                    Vehicle vehicle = vehicles[j];
                    if (searchText.length() > 0 && (vehicle.getName().toLowerCase().contains(searchText.toLowerCase()) || (vehicle.getAddress() != null && vehicle.getAddress().toLowerCase().contains(searchText.toLowerCase())))) {
                        filteredVehicles.add(vehicle);
                    }
                }
                vehicleAdapter.updateVehicles(sortByExpiry(filteredVehicles), plan);
            }
        }
    }

    public void showContactDealerIfNoGateways() {
        // With no plan or no gateways, Continue becomes a contact-the-dealer action and the amount
        // row is hidden.
        if (plan == null || plan.getGateways() == null || plan.getGateways().length == 0) {
            continueButton.setText(getResources().getString(R.string.contact_to_dealer));
            amountLayout.setVisibility(View.GONE);
        }
    }

    // Expired vehicles first, then the remaining ones
    public List<Vehicle> sortByExpiry(List<Vehicle> list) {
        // The two groups keep their input order, so the result is a stable partition.
        List<Vehicle> sortedVehicles = new ArrayList<>();
        List<Vehicle> formatedExpiryVehicles = new ArrayList<>();
        List<Vehicle> formatedActiveVehicles = new ArrayList<>();
        try {
            long diffDays = 0;
            for (Vehicle vehicle : list) {
                diffDays = AppHelper.daysUntil(vehicle.getExpiration_date());
                // Vehicles whose expiry date is already past, meaning daysUntil is negative, are
                // tagged "expired" on the object itself. Vehicles with a null date count as
                // active.
                if (vehicle.getExpiration_date() != null && AppHelper.daysUntil(vehicle.getExpiration_date()) < 0) {
                    vehicle.setExpiry_status("expired");
                    formatedExpiryVehicles.add(vehicle);
                } else {
                    formatedActiveVehicles.add(vehicle);
                }
            }
        } catch (Exception error) {
        }
        sortedVehicles.addAll(formatedExpiryVehicles);
        sortedVehicles.addAll(formatedActiveVehicles);
        return sortedVehicles;
    }

    @Override
    public void onGatewaySelected(Gateway gateway) {
        selectedGateway = gateway;
        // Preloading warms up the Razorpay checkout before the pay button is tapped.
        if (gateway.getName().toLowerCase().equals("razorpay")) {
            Checkout.preload(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txt_continue) {
            // A plan that has not loaded yet is treated like one with gateways, so the normal
            // checkout path is taken.
            if (plan == null || (plan.getGateways() != null && plan.getGateways().length > 0)) {
                if (totalAmount == 0) {
                    new AlertDialogBuilder(this)
                            .setTitle(getResources().getString(R.string.error_exl))
                            .setMessage(getResources().getString(R.string.please_select_atleast_one_vehicle))
                            .setCancelable(false)
                            .setPositiveButton(getResources()
                                    .getString(R.string.ok), new DialogClickListener() {
                                @Override
                                public void onClick(AlertDialog2 dialog) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).create().show();
                } else {
                    gatewayBottomSheet.show();
                }
            } else {
                // no payment gateway: offer to call the dealer instead
                if (plan.getMobile_no() != null && plan.getMobile_no().trim().length() > 0) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + plan.getMobile_no()));
                    startActivity(callIntent);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hiding the sheet and reloading the plan on every resume refreshes prices, gateways and
        // vehicles, for example after returning from a payment screen.
        if (gatewayBottomSheet.isShowing()) {
            gatewayBottomSheet.hide();
        }
        loadPlan();
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            hideProgress();
            // The gateway's order id is forwarded to the success screen as the "ORDERID" extra.
            Log.i("Payment details", "Payment Successful :\nPayment ID: " + s + "\nPayment Data: " + paymentData.getData());
            Bundle extra = new Bundle();
            extra.putString("ORDERID", paymentData.getOrderId());
            Intent i = new Intent(ExpiryVehicleListActivity.this, PaymentSuccessActivity.class);
            i.putExtras(extra);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // A failed payment only hides the spinner, leaving the cart and gateway sheet as they
        // were.
        hideProgress();
    }
}
