/*
 * show inflates dialog_value_input into an AlertDialog and then takes over the OK button, so the
 * dialog stays open until saveAlert has an answer. Every way out (cancel, back, a saved or a
 * failed request) ends in report, which calls onSaved only once. The save callbacks report their
 * result before dismissing, so the dismiss listener's report(false) that follows is ignored. The
 * unit string labels the field and is also its error text when the field is left empty.
 */
package app.nearby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ktrackingandroid.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

import retrofit2.Response;

/**
 * Asks the threshold of an alert (e.g. the overspeed limit in km/h or the idle time in minutes)
 * and saves the alert as active with that value. onSaved(true) follows a saved alert;
 * onSaved(false) follows cancel or a failed save.
 */
public abstract class ValueInputDialog {
    private Activity activity;
    private int deviceId;
    private String alertKey;
    private String alertName;
    private String unit;
    private AlertDialog dialog;
    /**
     * Set once onSaved has been called, so a dismissal after the answer does not report again.
     */
    private boolean reported = false;

    public ValueInputDialog(Activity activity, int deviceId, String alertKey, String alertName, String unit) {
        this.activity = activity;
        this.deviceId = deviceId;
        this.alertKey = alertKey;
        this.alertName = alertName;
        this.unit = unit;
    }

    protected abstract void onSaved(boolean saved);

    /**
     * Callers must report before dismissing: e.g. a saved alert calls report(true) first, and the
     * dismiss listener's report(false) then does nothing.
     */
    private void report(boolean saved) {
        if (!reported) {
            reported = true;
            onSaved(saved);
        }
    }

    public void show() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_value_input, null);
        final EditText valueEdit = view.findViewById(R.id.edit_value);
        TextView unitView = view.findViewById(R.id.txt_unit);
        unitView.setText(unit);

        dialog = new AlertDialog.Builder(activity)
                .setTitle(AppHelper.toTitleCase(alertName.replace("_", " ")))
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        // Taps outside do not close it, so only cancel, back or the save result end the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cancel, back and any close without a saved value.
                report(false);
            }
        });
        dialog.show();

        // Set after show so an empty value keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = valueEdit.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    // The unit, e.g. "km/h", is shown as the error to say what is expected.
                    valueEdit.setError(unit);
                    valueEdit.requestFocus();
                } else {
                    saveAlert(value);
                }
            }
        });
    }

    private void saveAlert(String value) {
        ApiService apiService = ApiClient.create(ApiService.class);
        // The typed value is sent as the trimmed string, with the API token as a Bearer header and
        // the device UUID.
        apiService.saveAlert("Bearer " + AppHelper.getApiToken(activity), deviceId, alertKey, value, 1, AppHelper.getDeviceUuid(activity))
                .enqueue(new ApiCallback<JsonObject>(activity, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject res = response.body();
                // The status decides between onSaved(true) and onSaved(false); a server message is
                // shown as a toast either way.
                boolean saved = AppHelper.isStatusOk(res, activity);
                if (AppHelper.hasField(res, "message")) {
                    Toast.makeText(activity, res.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
                report(saved);
                dialog.dismiss();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> errorResponse) {
                Toast.makeText(activity, "Could not save the alert", Toast.LENGTH_SHORT).show();
                // Any HTTP error or network failure counts as not saved.
                report(false);
                dialog.dismiss();
            }

            @Override
            protected void onError(Throwable t) {
                Toast.makeText(activity, "Could not save the alert", Toast.LENGTH_SHORT).show();
                report(false);
                dialog.dismiss();
            }
        });
    }
}
