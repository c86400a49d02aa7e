/*
 * Hosts the main screens behind a bottom navigation bar, putting one fragment at a time into the
 * frameLayout container, starting with the dashboard on a fresh start. A navigationLocked flag
 * lets callers stop the bar from changing fragments. When launched with a device_id extra, it
 * downloads the device list and opens the tracking screen for the matching vehicle. On Android 13
 * and later it asks for the notification permission until a result has been recorded, and offers
 * the app settings when the user refuses.
 */
package com.veltarel.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import com.veltarel.model.Vehicle;
import com.veltarel.util.FHBottomNavigationView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ktrackingandroid.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import app.util.AppHelper;

import app.dashboard.AlertFragment;
import app.dashboard.DashboardFragment;
import app.dashboard.ReportsFragment;
import app.dashboard.SettingsFragment;
import app.dashboard.VehicleListFragment;

import com.google.gson.JsonObject;

import retrofit2.Response;

import contract.PermissionRequestContract;
import androidx.core.content.ContextCompat;

public class MainActivity extends BaseActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener {

    FHBottomNavigationView bottomNavigation;
    /**
     * While true, item taps change no fragment; see onNavigationItemSelected.
     */
    boolean navigationLocked = false;
   String [] permissions;
   /**
    * Starts false in the constructor and is set from the permission check or result; it is not
    * stored between launches.
    */
   boolean notificationPermissionGranted;
    // Use the modern Activity Result API for permission requests
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new PermissionRequestContract(), this::onPermissionResult);
    public MainActivity() {
        this.permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
        this.notificationPermissionGranted = false;

    }

    private void requestNotificationPermission() {
        // Check if the permission is already granted
        if (!notificationPermissionGranted) {
            // Only permissions[0], POST_NOTIFICATIONS, is ever checked or requested.
            int permissionStatus = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                notificationPermissionGranted = true;
            } else {
                // Launch the permission request
                permissionLauncher.launch(permissions[0]);
            }
        } else {
            Toast.makeText(this, "Notification Permission Granted.", Toast.LENGTH_SHORT).show();
        }
    }

    private void onPermissionResult(Boolean isGranted) {
        // The result is recorded whatever the outcome, so onCreate does not request again on later
        // launches; a refusal gets the settings dialog instead.
        AppHelper.setNotificationAlertShown(this);
        if (isGranted) {
            notificationPermissionGranted = true;
        } else {
            // Permission denied, show the dialog
            notificationPermissionGranted = false;
            showPermissionDialog();
        }
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings screen at this app's own details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
        dialog.dismiss();
    }

    /**
     * Static because it needs no activity state; Exit only closes the dialog, and the permission
     * stays as the user left it.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Alert for permission")
                .setMessage("To ensure you receive important updates and stay connected with us, please enable notification permissions for our app in your device's settings.")
                .setPositiveButton("Settings", this::openAppSettings)
                .setNegativeButton("Exit", MainActivity::dismissDialog)
                .show();
    }

    public void openVehicleTracking(int deviceId, Vehicle[] vehicles) {
        // A linear search: only the first vehicle with this id is opened, and nothing happens when
        // none matches.
        for (Vehicle vehicle : vehicles) {
            if (vehicle.getId() == deviceId) {
                Intent i = new Intent(this, TrackingActivity.class);
                i.putExtra("device", vehicle);
                startActivity(i);
                break;
            }
        }
    }

    public void fetchDeviceAndOpen(int deviceId) {
        ApiService apiService = ApiClient.create(ApiService.class);
        // Both error callbacks are empty, so a failed fetch leaves the user on the current screen
        // with no message.
        apiService.getDevices("Bearer "+AppHelper.getApiToken(this), AppHelper.getDeviceUuid(this), 0)
                .enqueue(new ApiCallback<JsonObject>(this, true, false) {

            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();

                if (AppHelper.isStatusOk(jsonResponse, MainActivity.this)) {
                    if (AppHelper.hasField(jsonResponse,"devices")) {
                        // The array is turned back into JSON text and parsed as Vehicle[], so Gson
                        // builds the typed objects.
                        Vehicle[] vehicles = AppHelper.fromJson(AppHelper.toJson(jsonResponse.get("devices").getAsJsonArray()), Vehicle[].class);

                         openVehicleTracking(deviceId, vehicles);
                    }
                }
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {

            }

            @Override
            protected void onError(Throwable t) {

            }
        });
    }

    /**
     * Sets the lock and returns the bar, so a caller can select an item whose screen it has
     * already shown without the listener replacing it.
     */
    public FHBottomNavigationView lockNavigation(boolean locked) {
        navigationLocked = locked;
        return bottomNavigation;
    }

    public void setNavigationLocked(boolean status) {
        navigationLocked = status;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if(!navigationLocked) {
            // Each tap builds a new fragment and replaces whatever is in frameLayout; returning
            // true marks the item selected. An unknown item id while unlocked falls through to the
            // final return, which is then false, so the bar does not select it.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    DashboardFragment homeFragment = new DashboardFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frameLayout, homeFragment, "home")
                            .commit();
                    return true;
                case R.id.navigation_vehicles:
                    VehicleListFragment vehicleListFragment = new VehicleListFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frameLayout, vehicleListFragment, "vehicle_list")
                            .commit();
                    return true;

                case R.id.navigation_reports:
                    ReportsFragment reportsFragment = new ReportsFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frameLayout, reportsFragment, "reports")
                            .commit();
                    return true;
                case R.id.navigation_alert:
                    AlertFragment alertFragment = new AlertFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, alertFragment, "alerts")
                            .commit();
                    return true;

                case R.id.navigation_settings:
                    SettingsFragment settingsFragment = new SettingsFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frameLayout, settingsFragment, "settings")
                            .commit();
                    return true;
            }
        }
        // while locked the item is only highlighted: its screen was already opened by the caller
        return navigationLocked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigation = findViewById(R.id.navigation);
        // A null tint list keeps each icon's own colours instead of tinting them by selection
        // state.
        bottomNavigation.setItemIconTintList(null);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        AppHelper.scheduleFcmTokenFetch(this);
        // Open the tracking screen when a device id is passed in the intent
        String deviceId = getIntent().getStringExtra("device_id");

        // device_id arrives as a string extra and must hold a decimal integer, because it is
        // passed to Integer.parseInt.
        if (!TextUtils.isEmpty(deviceId)) {
            fetchDeviceAndOpen(Integer.parseInt(deviceId));
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); earlier versions
        // allow notifications without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !AppHelper.isNotificationAlertShown(this)) {
            requestNotificationPermission();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // This runs only on a fresh start: after recreation the FragmentManager restores the
        // fragment that was shown, and replacing it would discard that state.
        if (savedInstanceState == null) {
            DashboardFragment homeFragment = new DashboardFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout, homeFragment, "dashboard")
                    .commit();
        }
    }
}
