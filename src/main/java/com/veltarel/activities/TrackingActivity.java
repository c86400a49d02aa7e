/*
 * Hosts one tracked vehicle's screens behind a bottom navigation bar, swapping fragments in a
 * single frame. The vehicle arrives as the "device" parcelable in the launching intent. Each
 * fragment the navigation creates receives it through its arguments. onCreate installs the
 * tracking fragment on a fresh start. onNavigationItemSelected replaces the frame's fragment only
 * when the tapped tab's type differs from the one shown.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.network.ApiClient;

import com.veltarel.model.Vehicle;
import com.veltarel.util.FHBottomNavigationView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ktrackingandroid.R;

import app.dashboard.AnalyticsFragment;
import app.dashboard.DeviceEditFragment;
import app.dashboard.HistoryTabFragment;
import app.dashboard.ServiceListFragment;
import app.dashboard.VehicleTrackingFragment;

import tracking.ActivityTracker;

public class TrackingActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    FHBottomNavigationView bottomNavigation;
    /**
     * Vehicle read from the intent in onCreate; each fragment built by navigation receives it
     * under the "device" key.
     */
    Vehicle device;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The current fragment is looked up through ActivityTracker's current activity, which is
        // cast to TrackingActivity. If another activity is current when this runs, the cast
        // throws.
        Fragment oldFragment = ((TrackingActivity) ActivityTracker.instance.getCurrent()).getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // Each known tab returns true, even when nothing is replaced, so the bar marks that tab as
        // selected; an unknown id returns false and the selection does not change.
        switch (item.getItemId()) {
            case R.id.navigation_tracking:
                // Skipping the replace when the type already matches keeps the shown fragment and
                // its state when its own tab is tapped again.
                if (!(oldFragment instanceof VehicleTrackingFragment)) {
                    Fragment fragment = new VehicleTrackingFragment();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putParcelable("device", device);
                    fragment.setArguments(args);
                    ft.replace(R.id.frameLayout, fragment, "home").commit();
                }
                return true;
            case R.id.navigation_services:
                if (!(oldFragment instanceof ServiceListFragment)) {
                    Fragment fragment = new ServiceListFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("device", device);
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment, "analytics").commit();
                }
                return true;
            case R.id.navigation_analytics:
                if (!(oldFragment instanceof AnalyticsFragment)) {
                    Fragment fragment = new AnalyticsFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("device", device);
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment, "analytics").commit();
                }
                return true;
            case R.id.navigation_history:
                if (!(oldFragment instanceof HistoryTabFragment)) {
                    Fragment fragment = new HistoryTabFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("device", device);
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment, "history").commit();
                }
                return true;
            case R.id.navigation_more:
                if (!(oldFragment instanceof DeviceEditFragment)) {
                    Fragment fragment = new DeviceEditFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("device", device);
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment, "edit_device").commit();
                }
                return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancels every request queued through ApiClient before this screen's fragments start
        // their own.
        ApiClient.cancelAllRequests();
        setContentView(R.layout.activity_tracking);
        Bundle args = getIntent().getExtras();
        // Reads the vehicle from the intent extras; the navigation branches pass it on unchanged.
        device = args.getParcelable("device");

        bottomNavigation = findViewById(R.id.navigation);

        bottomNavigation.setOnNavigationItemSelectedListener(this);
        // A null tint list makes the bar draw the menu icons in their own colours instead of
        // tinting them.
        bottomNavigation.setItemIconTintList(null);

        // On recreation the fragment manager restores the previous fragment, so installing one
        // only on a fresh start avoids replacing the restored one.
        if (savedInstanceState == null) {
            Fragment fragment = new VehicleTrackingFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frameLayout, fragment, "dashboard").commit();
        }

        refresh();
    }

    public void refresh() {
    }
}
