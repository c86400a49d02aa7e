/*
 * Shared base for the app's screens. On create it locks portrait, lets the window extend past
 * system bar limits and records itself as the current activity in ActivityTracker. It records
 * itself again on resume and clears the entry on destroy only if it is still current. After the
 * subclass has set its layout, onPostCreate sets up the shared toolbar, when present, by testing
 * the concrete subclass type, and adds margins for the status and navigation bars. onResume
 * registers a connectivity receiver that onPause may unregister. The class also supplies a
 * replaceable progress dialog, a no-internet snackbar and a language-wrapped base context.
 */
package com.veltarel.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.veltarel.VeltaRelApplication;
import com.veltarel.model.Message;
import com.veltarel.model.PointOfInterest;
import com.veltarel.model.ShareLink;
import com.veltarel.model.User;
import com.veltarel.model.Vehicle;
import com.veltarel.util.internetreceiver.NetworkChangeReceiver;
import com.google.android.material.snackbar.Snackbar;
import com.ktrackingandroid.R;

import locale.LanguageSettings;
import tracking.ActivityTracker;
import app.util.AppHelper;

public class BaseActivity extends AppCompatActivity {
    /**
     * At most one dialog at a time; showProgress replaces it and dismissProgress drops it.
     */
    private ProgressDialog progressDialog;
    protected Toolbar toolbar;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView targetIcon;
    private TextView dropdownSubtitleView;
    private LinearLayout dropdownLayout;
    private LinearLayout dateSelectLayout;
    private ImageView backArrow;
    private ImageView refreshIcon;
    ImageView searchIcon;
    ImageView ellipsisIcon;
    NetworkChangeReceiver networkReceiver;
    /**
     * Holds registerReceiver's return value, the current sticky connectivity broadcast or null;
     * onPause unregisters only when it is non-null.
     */
    Intent connectivityIntent;

    /**
     * Clears the tracker only if it still points at this instance, since a newer activity may
     * already have registered itself in its own onCreate or onResume.
     */
    private void clearCurrentActivity() {
        if (this.equals(ActivityTracker.instance.getCurrent())) {
            ActivityTracker.instance.setCurrent(null);
        }
    }

    /**
     * Static and based on the application context, so it works without an activity; it returns
     * true while a connection is still being set up, and false when there is no active network.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) VeltaRelApplication.getInstance().getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // With FLAG_LAYOUT_NO_LIMITS content can run under the system bars, which is why
        // onPostCreate adds status bar and navigation bar margins.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        ActivityTracker.instance.setCurrent(this);

    }

    @Override
    protected void onDestroy() {
        clearCurrentActivity();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both fields are set together in onResume, so this skips unregistering when onResume has
        // not run.
        if(connectivityIntent != null && networkReceiver != null) {
            unregisterReceiver(this.networkReceiver);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after the subclass's onCreate has called setContentView, so the lookups below find
        // that layout's views.
        super.onPostCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without a toolbar skip all title setup but still get the navigation bar margin
        // below.
        if (toolbar != null) {
            ellipsisIcon = (ImageView) toolbar.findViewById(R.id.img_ellipsis);
            searchIcon = toolbar.findViewById(R.id.img_topbar_search);
            backArrow = (ImageView) toolbar.findViewById(R.id.backArrow);
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            titleView = (TextView) toolbar.findViewById(R.id.title);
            subtitleView = (TextView) toolbar.findViewById(R.id.subtitle);
            // These three are looked up across the whole activity rather than inside the toolbar.
            targetIcon = (ImageView) findViewById(R.id.img_target);
            refreshIcon = (ImageView) findViewById(R.id.img_refresh);
            dropdownSubtitleView = (TextView) findViewById(R.id.txt_dropdown_subtitle);
            dropdownLayout = toolbar.findViewById(R.id.linearLayoutForDropdown);
            dateSelectLayout = (LinearLayout) toolbar.findViewById(R.id.linearDateSelect);
            
            
            setSupportActionBar(toolbar);

            // Each type test below is a separate if, so a class matching several runs each block
            // in turn and the last setText wins.
            if (this instanceof MainActivity) {
                titleView.setText(R.string.home);
            } else {
                if (this instanceof TrackingActivity) {
                    // Requires the launching intent to carry extras; a missing "device" parcelable
                    // leaves the layout's title.
                    Bundle extras = getIntent().getExtras();
                    Vehicle vehicle = extras.getParcelable("device");
                    if(vehicle != null) {
                        titleView.setText(vehicle.getName());
                    }
                }

                if (this instanceof PointOfInterestActivity) {
                    backArrow.setVisibility(View.VISIBLE);
                    titleView.setText(getResources().getString(R.string.point_of_interest));
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                }
                if (this instanceof EagleViewActivity) {
                    titleView.setText(R.string.eagle_view);
                    backArrow.setVisibility(View.VISIBLE);
                    targetIcon.setVisibility(View.VISIBLE);
                    refreshIcon.setVisibility(View.VISIBLE);
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                }
                if (this instanceof FuelFillingActivity ||
                        this instanceof AcReportActivity ||
                        this instanceof EventViewerActivity ||
                        this instanceof GeneralReportActivity ||
                        this instanceof FuelGraphActivity) {
                    // The "type" extra, title-cased, is shown as the dropdown subtitle.
                    dropdownSubtitleView.setText(AppHelper.toTitleCase(getIntent().getStringExtra("type")));
                    backArrow.setVisibility(View.VISIBLE);
                    dropdownLayout.setVisibility(View.VISIBLE);
                    dateSelectLayout.setVisibility(View.VISIBLE);
                }
                if (this instanceof ReachabilityActivity) {
                    Bundle extras = getIntent().getExtras();
                    Vehicle vehicle = extras.getParcelable("device");
                    if(vehicle != null) {
                        subtitleView.setText(vehicle.getName());
                        subtitleView.setVisibility(View.VISIBLE);
                    }
                    titleView.setText(R.string.set_destination);
                    backArrow.setVisibility(View.VISIBLE);
                }
                if (this instanceof AboutUsActivity) {
                    titleView.setText(R.string.support);
                    backArrow.setVisibility(View.VISIBLE);
                }
                if (this instanceof LockActivity) {
                    Bundle extras = getIntent().getExtras();
                    Vehicle vehicle = extras.getParcelable("device");
                    if(vehicle != null) {
                        titleView.setText(vehicle.getName());
                    }
                    subtitleView.setText(R.string.lock);
                    subtitleView.setVisibility(View.VISIBLE);
                    backArrow.setVisibility(View.VISIBLE);
                }
                if (this instanceof ChangePasswordActivity) {
                    backArrow.setVisibility(View.VISIBLE);
                    String apiToken = AppHelper.getApiToken(this);
                    // The user is looked up by the stored API token, and its name is used as the
                    // title.
                    User user = AppHelper.getUserById(this, apiToken);
                    titleView.setText(user.getName());
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(R.string.change_password);
                }
                if (this instanceof DeviceGeofenceListActivity) {
                    dropdownSubtitleView.setText(R.string.geofence);
                    backArrow.setVisibility(View.VISIBLE);
                    dropdownLayout.setVisibility(View.VISIBLE);
                }
                if (this instanceof ManageAccountActivity) {
                    backArrow.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.manage_accounts);
                }
                if (this instanceof ShareLinkListActivity) {
                    backArrow.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.share_links);
                }
                if (this instanceof ShareLinkActivity) {
                    ShareLink shareLink = (ShareLink) getIntent().getSerializableExtra("share_link");
                    backArrow.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.create_share_link);
                    if (shareLink != null) {
                        titleView.setText(R.string.edit_share_link);
                    }
                }
                if (this instanceof MapActivity) {
                    backArrow.setVisibility(View.VISIBLE);
                    Message message = (Message) getIntent().getSerializableExtra("message");
                    // "Map" is the default title, replaced by the message type when a "message"
                    // extra is present.
                    titleView.setText("Map");
                    if (message != null) {
                        titleView.setText(message.getType());
                    }
                }
                if (this instanceof ServiceSaveAndUpdateActivity) {
                    backArrow.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.service);
                }

                if (this instanceof ConfigAlertsActivity) {
                    dropdownSubtitleView.setText(R.string.configure_alerts);
                    backArrow.setVisibility(View.VISIBLE);
                    dropdownLayout.setVisibility(View.VISIBLE);
                }
                if (this instanceof AddAccountActivity) {
                    backArrow.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.add_account);
                }
                if (this instanceof ExpiryVehicleListActivity) {
                    backArrow.setVisibility(View.VISIBLE);
                    titleView.setText("");
                }
                if (this instanceof POISaveAndUpdate) {
                    searchIcon.setVisibility(View.VISIBLE);
                    backArrow.setVisibility(View.VISIBLE);
                    ellipsisIcon.setVisibility(View.VISIBLE);
                    PointOfInterest poi = (PointOfInterest) getIntent().getSerializableExtra("poi");
                    titleView.setText(R.string.add_new_poi);
                    if (poi != null) {
                        titleView.setText(R.string.update_poi);
                    }
                }

                // Only screens other than MainActivity get this top margin, pushing the toolbar
                // below the status bar; getStatusBarHeight returns 0 when the dimension is
                // missing.
                int statusBarHeight = getStatusBarHeight();
                RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                toolbarParams.setMargins(0, statusBarHeight, 0, 0);
                toolbar.setLayoutParams(toolbarParams);
            }
        }
        // Applies to every screen, with or without a toolbar, and requires a view with id root
        // that is a RelativeLayout with FrameLayout params.
        int navBarHeight = getNavigationBarHeight();
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        params.setMargins(0, 0, 0, navBarHeight);
        root.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity again on every resume so returning to a screen makes it current
        // once more.
        ActivityTracker.instance.setCurrent(this);

        IntentFilter connectivityFilter = new IntentFilter();
        // A new receiver is built on each resume and replaces the reference that onPause uses.
        networkReceiver = new NetworkChangeReceiver();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityIntent = ContextCompat.registerReceiver(
                getBaseContext(),
                networkReceiver,
                connectivityFilter,
                ContextCompat.RECEIVER_EXPORTED
        );
    }

    public void showNICSnackbar(View view) {
        Snackbar snackbar = Snackbar.make(view,
                getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundResource(R.color.material_red_700);
        snackbar.show();
    }

    /**
     * Does nothing when no dialog is showing; otherwise it dismisses the dialog and clears the
     * reference so the next showProgress builds a fresh one.
     */
    protected void dismissProgress() {
        if (this.progressDialog == null || !this.progressDialog.isShowing())
            return;

        this.progressDialog.dismiss();
        this.progressDialog = null;
    }

    /**
     * Returns 0 when the device reports a permanent menu key or the system dimension is not found,
     * since getIdentifier returns 0 then.
     */
    public int getNavigationBarHeight() {
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0 && !hasMenuKey) {
            return getResources().getDimensionPixelSize(id);
        }
        return 0;
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected void showProgress(String message) {
        // Any dialog already showing is dismissed first, so only one is ever on screen.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.dismissProgress();
        }
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setIndeterminate(true);
        // Cancelable, so the back key can close it while a request is still pending.
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage(message);
        this.progressDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context is passed to super so that resources load with the language chosen
        // in LanguageSettings.
        super.attachBaseContext(LanguageSettings.wrapContext(newBase));
    }
}
