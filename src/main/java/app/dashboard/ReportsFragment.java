/*
 * Lists eight report types and opens the matching report screen for a tapped row, passing along
 * the account's vehicles. onCreateView builds the rows and the click handler, then starts
 * loadDevices, which fills the vehicles field from the server in the background. Every report
 * screen receives that array under the "devices" extra, together with a "type" string.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltarel.activities.AcReportActivity;
import com.veltarel.activities.EventViewerActivity;
import com.veltarel.activities.FuelFillingActivity;
import com.veltarel.activities.FuelGraphActivity;
import com.veltarel.activities.GeneralReportActivity;
import com.veltarel.activities.IdleVehiclesActivity;
import com.veltarel.model.Report;
import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

import adapters.ReportAdapter;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class ReportsFragment extends BaseFragment {
    /**
     * Null until a successful loadDevices reply arrives; a row tapped before then puts null under
     * "devices".
     */
    Vehicle[] vehicles;
    private ListView reportList;
    private Context context;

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
        View rootView = inflater.inflate(R.layout.fragment_reports, container, false);

        // Row order is fixed and the click handler branches on position, so this array and the
        // position checks must change together: 0 to 2 open EventViewerActivity, 3
        // FuelGraphActivity, 4 GeneralReportActivity, 5 AcReportActivity, 6 FuelFillingActivity
        // and 7 IdleVehiclesActivity. The first five titles are title-cased, the last three are
        // used as the resources give them.
        Report[] reports = new Report[] {
                new Report(R.string.fa_fa_techometer, AppHelper.toTitleCase(getResources().getString(R.string.overspeed))),
                new Report(R.string.fa_fa_arrows, AppHelper.toTitleCase(getResources().getString(R.string.stoppage))),
                new Report(R.string.fa_fa_bus, AppHelper.toTitleCase(getResources().getString(R.string.trip_summary))),
                new Report(R.string.fa_fa_line_chart, AppHelper.toTitleCase(getResources().getString(R.string.fuel_report))),
                new Report(R.string.fa_fa_general, AppHelper.toTitleCase(getResources().getString(R.string.general_report))),

                new Report(R.string.fa_fa_snow_flake, getResources().getString(R.string.ac_report)),
                new Report(R.string.fa_fa_gas_pump, getResources().getString(R.string.fuel_filling)),
                new Report(R.string.fa_fa_general, getResources().getString(R.string.idle_report))
        };

        ReportAdapter adapter = new ReportAdapter(context, R.layout.report_row_layout, reports);

        reportList = (ListView) rootView.findViewById(R.id.list);
        reportList.setAdapter(adapter);

        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Taken from the adapter so that rows 0 to 2 can reuse the row's title as the
                // type.
                Report report = (Report) parent.getAdapter().getItem(position);

                Intent intent = null;

                // These three rows share one screen and differ only by type, which is the row's
                // title-cased text lowercased again.
                if (position == 0 || position == 1 || position == 2) {
                    intent = new Intent(context, EventViewerActivity.class);
                    intent.putExtra("devices", vehicles);
                    intent.putExtra("type", report.title.toString().toLowerCase());

                } else if (position == 3) {
                    // The remaining rows send the untouched resource string as their type rather
                    // than the displayed title.
                    intent = new Intent(context, FuelGraphActivity.class);
                    intent.putExtra("devices", vehicles);
                    intent.putExtra("type", context.getResources().getString(R.string.fuel_report));

                } else if (position == 4) {
                    intent = new Intent(context, GeneralReportActivity.class);
                    intent.putExtra("devices", vehicles);
                    intent.putExtra("type", context.getResources().getString(R.string.general_report));

                } else if (position == 5) {
                    intent = new Intent(context, AcReportActivity.class);
                    intent.putExtra("devices", vehicles);
                    intent.putExtra("type", context.getResources().getString(R.string.ac_report));
                } else if (position == 6) {
                    intent = new Intent(context, FuelFillingActivity.class);
                    intent.putExtra("devices", vehicles);
                    intent.putExtra("type", context.getResources().getString(R.string.fuel_filling));

                } else if (position == 7) {
                    intent = new Intent(context, IdleVehiclesActivity.class);
                    intent.putExtra("devices", vehicles);
                    intent.putExtra("type", context.getResources().getString(R.string.idle_report));
                }

                // Stays null only for a position outside 0 to 7, in which case nothing starts.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        loadDevices();

        return rootView;
    }

    public void loadDevices() {

        // The progress indicator is dismissed in each of the three callbacks, whatever the
        // outcome.
        showProgress(context, context.getString(R.string.please_wait) + "...");

        ApiService apiService = ApiClient.create(ApiService.class);
        String authorization = "Bearer " + AppHelper.getApiToken(context);

        // The "1" and 0 arguments are passed as given.
        apiService.getDevices(authorization, "1", 0).enqueue(new ApiCallback<JsonObject>(context, true,false) {

            @Override
            protected void onError(Throwable t) {
                // On a network failure or an error response nothing is shown and vehicles keeps
                // its previous value.
                dismissProgress();
                String userMessage = t.getMessage();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> rawResponse) {
                dismissProgress();
                JsonObject response = rawResponse.body();
            }

            @Override
            protected void onResponse(Response<JsonObject> rawResponse) {

                dismissProgress();
                JsonObject response = rawResponse.body();

                // Both a status check and a "devices" field are needed; otherwise vehicles is left
                // unchanged.
                if (AppHelper.isStatusOk(response, context) && AppHelper.hasField(response, "devices")) {

                    JsonArray devices = response.get("devices").getAsJsonArray();

                    // The JSON array is serialized to text and parsed back as a Vehicle array,
                    // replacing the whole array.
                    vehicles = AppHelper.fromJson(AppHelper.toJson(devices), Vehicle[].class);
                }
            }
        });
    }
}
