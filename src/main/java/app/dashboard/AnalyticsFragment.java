/*
 * Shows one day of driving analytics for a single vehicle as a list. onCreate reads the vehicle
 * from the host activity's intent and builds six fixed report labels. onCreateView sets today as
 * the starting day, links a date picker to the date row and loads today's data. Each date picked
 * is written to selectedDate and passed to loadAnalytics, whose callback swaps in a new
 * ReportChartAdapter that pairs the labels with the returned Analytics array. onAttach must run
 * first, because attachedContext backs the dialog, the layout manager and every request.
 */
package app.dashboard;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.model.Analytics;
import com.veltarel.model.Report;
import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import adapters.ReportChartAdapter;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import app.util.AppHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class AnalyticsFragment extends BaseFragment {

    Context attachedContext;
    RecyclerView recyclerView;
    Report[] reports;
    Analytics[] analytics;
    Vehicle selectedVehicle;
    /**
     * Set to the current moment when the fragment is constructed; onCreateView then clears its
     * time of day, and it keeps representing the initial day.
     */
    Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat labelFormat;
    private SimpleDateFormat dateFormat;
    private DatePickerDialog datePicker;
    String selectedDate;
    TextView dateText;
    LinearLayout dateSelectLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes from the activity's intent, not from the fragment arguments that BaseFragment
        // reads into vehicle; getExtras() returns null when the intent has no extras, and this
        // line then throws.
        selectedVehicle = getActivity().getIntent().getExtras().getParcelable("device");

        // These six labels are passed in this order to ReportChartAdapter next to the analytics
        // array; two use capitalize and the rest use toTitleCase.
        reports = new Report[]{new Report(1, AppHelper.toTitleCase(getResources().getString(R.string.moving_time))),
                new Report(1, AppHelper.capitalize(getResources().getString(R.string.distance_travelled))),
                new Report(1, AppHelper.toTitleCase(getResources().getString(R.string.max_speed))),
                new Report(1, AppHelper.toTitleCase(getResources().getString(R.string.avg_speed))),
                new Report(1, AppHelper.capitalize(getResources().getString(R.string.idle_time))),
                new Report(1, AppHelper.toTitleCase(getResources().getString(R.string.stoppage_time)))
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_analytics, container, false);
        // Only hour, minute and second are cleared and milliseconds are left as they are; both
        // formats below print the date alone, so the output does not depend on this.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // labelFormat uses the device locale, so the month abbreviation follows the user's
        // language; dateFormat is fixed to Locale.ENGLISH so the request string always has the
        // same yyyy-MM-dd shape.
        labelFormat = new SimpleDateFormat("MMM dd");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        dateSelectLayout = view.findViewById(R.id.linearDateSelect);
        dateText = view.findViewById(R.id.txt_toolbar_date);
        dateText.setText(labelFormat.format(calendar.getTime()));
        selectedDate = dateFormat.format(calendar.getTime());
        // The picker starts on today; Calendar.MONTH and DatePicker months are both zero-based, so
        // the month is passed on unchanged.
        datePicker = new DatePickerDialog(attachedContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // A fresh local Calendar hides the field, so the field keeps the initial day while
                // the chosen day lives only in selectedDate.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);
                dateText.setText(labelFormat.format(calendar.getTime()));
                selectedDate = dateFormat.format(calendar.getTime());
                loadAnalytics(selectedDate);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dateSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Calendar c = Calendar.getInstance();
                    // selectedDate is only ever written by dateFormat.format in this class, so
                    // parsing it back reopens the picker on the last chosen day rather than on
                    // today.
                    c.setTime(dateFormat.parse(selectedDate));
                    datePicker.updateDate(
                            c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH));
                    // An empty title clears the dialog's header text.
                    datePicker.setTitle("");
                    datePicker.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(attachedContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // Today's data is requested before the view is returned; the adapter is attached later,
        // from the callback.
        loadAnalytics(selectedDate);

        return view;
    }

    /**
     * Builds a service per call and sends the bearer token, the vehicle id and a yyyy-MM-dd date.
     * The list is replaced only when the status check passes and the body has an "analytics"
     * field; otherwise the previous adapter stays.
     */
    public void loadAnalytics(String date) {
        ApiService apiService =
                ApiClient.create(ApiService.class);
        apiService.getDeviceAnalytics("Bearer " + AppHelper.getApiToken(attachedContext), selectedVehicle.getId(), date)
                .enqueue(new ApiCallback<JsonObject>(attachedContext, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject responseObj = response.body();
                if (AppHelper.isStatusOk(responseObj, attachedContext) && AppHelper.hasField(responseObj, "analytics")) {
                    JsonArray array = responseObj.get("analytics").getAsJsonArray();
                    // Round-trips the JsonArray through a JSON string to turn it into an Analytics
                    // array.
                    analytics = AppHelper.fromJson(AppHelper.toJson(array), Analytics[].class);
                    // A new adapter is built on each load rather than updating the old one, so the
                    // list always reflects the latest date.
                    ReportChartAdapter adapter = new ReportChartAdapter(attachedContext, Arrays.asList(reports), Arrays.asList(analytics));
                    recyclerView.setAdapter(adapter);

                }
            }

            // Transport failures and error responses leave the list as it was.
            @Override
            protected void onError(Throwable t) {
                String error = t.getMessage();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                JsonObject errorBody = response.body();
            }
        });

    }
}
