/*
 * Common base for the dashboard screens. It keeps the attached context, reads a "device" vehicle
 * from the fragment arguments, manages a single reusable progress dialog and a debug logger. In
 * onViewCreated it sets up a shared toolbar in two passes. First it finds the toolbar's children
 * and attaches handlers for alerts, the eagle view, opening and closing search, and back
 * navigation. Then it asks ActivityTracker which activity is current, finds the fragment in
 * R.id.frameLayout, and sets the title, subtitle and button visibility for that fragment's type.
 * onAttach must have run beforehand, since the casts to MainActivity and TrackingActivity use the
 * stored context.
 */
package app.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.veltarel.activities.EagleViewActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

import tracking.ActivityTracker;

public abstract class BaseFragment extends Fragment {

    /**
     * Holds at most one dialog: showProgress dismisses any visible one before creating the next.
     */
    private ProgressDialog progressDialog;
    private String logTag;
    Vehicle vehicle;
    Context context;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView subtitleView;
    LinearLayout searchBar;
    RelativeLayout toolbarLayout;
    ImageView refreshButton;
    ImageView eagleButton;
    EditText searchField;
    ImageView closeButton;
    private ImageView searchButton;
    private ImageView backArrow;
    ImageView notificationButton;
    LinearLayout dateLayout;

    /**
     * The reference is cleared only when the dialog was showing; a dialog that was created but is
     * not visible stays referenced.
     */
    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when
     * the name is not found, and the method then returns 0. The value is used as the toolbar's top
     * margin.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the back-arrow handler and the second setup pass, which cast it to the current
        // activity type.
        this.context = context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments created without a bundle leave vehicle null; the title code below checks for
        // that before using the vehicle's name.
        if (getArguments() != null) {
            vehicle = getArguments().getParcelable("device");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read once here and applied as the toolbar's top margin, so the toolbar sits below the
        // status bar.
        int statusBarHeight = getStatusBarHeight();
        logTag = getString(R.string.app_name);
        toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The cast requires the toolbar's parent to be a RelativeLayout; any other parent
            // throws ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            toolbar.setLayoutParams(layoutParams);
            // Blanks the framework's own title and subtitle; visible text goes through the
            // titleView and subtitleView children instead.
            toolbar.setTitle("");
            toolbar.setSubtitle("");
            titleView = toolbar.findViewById(R.id.title);
            subtitleView = toolbar.findViewById(R.id.subtitle);
            searchField = toolbar.findViewById(R.id.txt_topbar_search_field);
            notificationButton = toolbar.findViewById(R.id.img_notification);
            // Acts only when MainActivity is current. It replaces the frameLayout content with a
            // new AlertFragment tagged "alerts" and does not add the change to the back stack.
            notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityTracker.instance.getCurrent() instanceof MainActivity) {
                        AlertFragment alertFragment = new AlertFragment();
                        ((MainActivity) ActivityTracker.instance.getCurrent()).getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, alertFragment, "alerts").commit();
                    }
                }
            });
            eagleButton = toolbar.findViewById(R.id.img_eagle);
            refreshButton = toolbar.findViewById(R.id.img_refresh);
            // Opens EagleViewActivity on top of the current activity.
            eagleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent eagleViewTrackings = new Intent(getActivity(), EagleViewActivity.class);
                    startActivity(eagleViewTrackings);
                }
            });
            closeButton = toolbar.findViewById(R.id.img_topbar_close);
            // Clears the query, shows the normal toolbar row again and hides the keyboard.
            // toolbarLayout and searchBar are assigned a few lines further down; that works
            // because clicks can only arrive after onViewCreated has finished.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchField.setText("");
                    toolbarLayout.setVisibility(View.VISIBLE);
                    searchBar.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            dateLayout = toolbar.findViewById(R.id.linearDateSelect);
            searchBar = toolbar.findViewById(R.id.linearToolbarSearch);
            toolbarLayout = toolbar.findViewById(R.id.relativeToolbar);
            searchButton = toolbar.findViewById(R.id.img_topbar_search);
            // Does the reverse of the close handler: it focuses the field, swaps the normal
            // toolbar row for the search bar and asks for the keyboard.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchField.requestFocus();
                    toolbarLayout.setVisibility(View.GONE);
                    searchBar.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            backArrow = toolbar.findViewById(R.id.backArrow);
            // Pops the current activity's fragment back stack when it has entries, and finishes
            // the activity when it is empty. It checks the type through ActivityTracker but casts
            // the stored context, so both must refer to the same activity; if neither activity
            // type is current, the click does nothing.
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (ActivityTracker.instance.getCurrent() instanceof MainActivity) {
                        if (((MainActivity) context).getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            ((MainActivity) context).getSupportFragmentManager().popBackStack();
                        } else {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    } else if (ActivityTracker.instance.getCurrent() instanceof TrackingActivity) {
                        if (((TrackingActivity) context).getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            ((TrackingActivity) context).getSupportFragmentManager().popBackStack();
                        } else {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                }
            });

        }
        // Second pass: the fragment currently in R.id.frameLayout, not necessarily this instance,
        // decides the title and which buttons are visible.
        if (ActivityTracker.instance.getCurrent() instanceof MainActivity) {
            Fragment fragment = ((MainActivity) context).getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            if (fragment instanceof DashboardFragment) {
                if (toolbar != null) {
                    titleView.setText(getResources().getString(R.string.home));
                    notificationButton.setVisibility(View.VISIBLE);
                    eagleButton.setVisibility(View.VISIBLE);
                    backArrow.setVisibility(View.INVISIBLE);
                }
            }
            if (fragment instanceof VehicleListFragment) {
                titleView.setText(getResources().getString(R.string.vehicles));
                if (getArguments() != null) {
                    // A missing "byOther" flag defaults to false, which hides the back arrow the
                    // same way as having no arguments at all.
                    boolean byOther = getArguments().getBoolean("byOther", false);
                    if (byOther) {
                        backArrow.setVisibility(View.VISIBLE);
                    } else {
                        backArrow.setVisibility(View.INVISIBLE);
                    }
                } else {
                    backArrow.setVisibility(View.INVISIBLE);
                }
                searchButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.VISIBLE);
            }
            if (fragment instanceof ReportsFragment) {
                titleView.setText(getResources().getString(R.string.reports));
                backArrow.setVisibility(View.INVISIBLE);
            }
            if (fragment instanceof AlertFragment) {
                titleView.setText(getResources().getString(R.string.alerts));
                backArrow.setVisibility(View.INVISIBLE);
            }
            if (fragment instanceof SettingsFragment) {
                titleView.setText(getResources().getString(R.string.settings));
                backArrow.setVisibility(View.INVISIBLE);
            }
        } else if (ActivityTracker.instance.getCurrent() instanceof TrackingActivity) {
            Fragment fragment = ((TrackingActivity) context).getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            // In TrackingActivity the back arrow is shown for every fragment, and the else-if
            // chain applies at most one type-specific setup.
            backArrow.setVisibility(View.VISIBLE);
            if (fragment instanceof VehicleTrackingFragment) {
                // The tracking screen gets a transparent toolbar background.
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                if (vehicle != null) {
                    titleView.setText(vehicle.getName());
                }
            } else if (fragment instanceof HistoryTabFragment) {
                if (vehicle != null) {
                    titleView.setText(vehicle.getName());
                }
                dateLayout.setVisibility(View.VISIBLE);
            } else if (fragment instanceof AnalyticsFragment) {
                if (vehicle != null) {
                    titleView.setText(vehicle.getName());
                }
                // Only the analytics screen shows a subtitle; the date row is shown for history,
                // analytics and reports.
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(getResources().getString(R.string.analytics));
                dateLayout.setVisibility(View.VISIBLE);
            } else if (fragment instanceof ReportsFragment) {
                if (vehicle != null) {
                    titleView.setText(vehicle.getName());
                }
                dateLayout.setVisibility(View.VISIBLE);
            } else if (fragment instanceof ServiceListFragment) {
                titleView.setText(getResources().getString(R.string.services));
            } else if (fragment instanceof DeviceEditFragment) {
                titleView.setText(getResources().getString(R.string.edit_device));
            }

        }
    }

    /**
     * Uses the context passed in rather than the stored one; the dialog cannot be cancelled by the
     * user, so it stays until dismissProgress is called.
     */
    protected void showProgress(Context context, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissProgress();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Concatenating with "" turns a null tag or message into the text "null"; logTag stays null
     * until onViewCreated sets it to the app name.
     */
    public void log(String log) {
        Log.d("" + logTag, "" + log);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
}
