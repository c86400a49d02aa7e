/*
 * Creates or edits a share link for one vehicle. The screen collects a name, a vehicle and start
 * and expiry date-times, then sends them to the API. onCreate wires the views and pickers and
 * fills the form from a ShareLink passed in the intent when one is present. It then calls
 * loadVehicles, which fetches the device list and picks the selected vehicle. The network
 * callbacks, the selection dialog and the submit handler share the selected vehicle, the vehicles
 * array and the shareLink field. Date-times are shown as "dd-MMM-yyyy HH:mm" and converted to
 * "yyyy-MM-dd HH:mm:ss" only when saving.
 */
package com.veltarel.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.dialog.SelectionDialog;
import app.dialog.SelectionListener;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

import com.veltarel.model.ShareLink;
import com.veltarel.model.Vehicle;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ktrackingandroid.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public class ShareLinkActivity extends BaseActivity {
    TextView nameView;
    TextView deviceNameView;
    TextView startAtView;
    TextView expiryAtView;
    LinearLayout selectVehicleLayout;
    LinearLayout startAtLayout;
    LinearLayout expiryAtLayout;
    /**
     * Device list from the last successful load; it stays null until loadVehicles succeeds, and
     * the vehicle dialog handlers read it.
     */
    Vehicle[] vehicles;
    Button submitButton;
    /**
     * Share being edited, taken from the "share_link" intent extra; null means the screen creates
     * a new share, and both saving and vehicle loading branch on this.
     */
    ShareLink shareLink;
    SelectionDialog vehicleDialog;
    /**
     * Vehicle the share will target; the submit handler refuses to save while it is null.
     */
    Vehicle selectedVehicle;

    /**
     * Separate date and time formats used to build and parse the display text: the two parts are
     * joined with a space, and only the date part is parsed when a picker opens.
     */
    private SimpleDateFormat dateFormat, timeFormat;
    private DatePickerDialog startDatePicker, expiryDatePicker;
    private TimePickerDialog startTimePicker, expiryTimePicker;
    /**
     * Working calendar whose state changes in steps during onCreate: first today at midnight for
     * the start default, then the expiry default. Each picker copies its values at the moment it
     * is built.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Fetches the devices, fills the selection dialog with their names and chooses the selected
     * vehicle. It runs after fillForm, so the shareLink field is already set when the response
     * arrives.
     */
    public void loadVehicles() {
        showProgress(getResources().getString(R.string.please_wait) + "...");
        ApiService api = ApiClient.create(ApiService.class);
        Call<JsonObject> call = api.getDevices("Bearer " + AppHelper.getApiToken(this), "1", 0);
        call.enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                dismissProgress();

                JsonObject data = response.body();
                if (AppHelper.isStatusOk(data, ShareLinkActivity.this)) {
                    if (AppHelper.hasField(data, "devices")) {
                        JsonArray devices = data.get("devices").getAsJsonArray();
                        // Re-serialises the JSON array and parses it as Vehicle[], giving one
                        // Vehicle per device entry.
                        vehicles = AppHelper.fromJson(AppHelper.toJson(devices), Vehicle[].class);


                        if (vehicles != null && vehicles.length > 0) {
                            // Defaults to the first vehicle; when editing, the loop below replaces
                            // it with the vehicle whose id equals the share's device_id, and if
                            // none matches the first vehicle stays selected.
                            selectedVehicle = vehicles[0];
                            deviceNameView.setText(selectedVehicle.getName());
                            ArrayList<String> vehicleNames = new ArrayList<>();
                            for (Vehicle vehicle : vehicles) {
                                if (shareLink != null) {
                                    if (shareLink.getDevice_id() == vehicle.getId()) {
                                        selectedVehicle = vehicle;
                                        deviceNameView.setText(selectedVehicle.getName());
                                    }
                                }
                                // Names are added in array order, so the dialog lists vehicles in
                                // the order the API returned them.
                                vehicleNames.add(vehicle.getName());
                            }
                            vehicleDialog = new SelectionDialog(ShareLinkActivity.this, vehicleNames, "Select vehicle");
                            vehicleDialog.setPrimaryColor(getResources().getColor(R.color.colorAccent));
                            vehicleDialog.setAccentColor(getResources().getColor(R.color.colorAccent));
                            vehicleDialog.setDividerColor(getResources().getColor(R.color.colorAccent));
                            vehicleDialog.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                            vehicleDialog.setTextColor(getResources().getColor(R.color.colorAccent));
                            vehicleDialog.setHighlightColor(getResources().getColor(R.color.colorAccent));
                            vehicleDialog.setSearchable(true);
                            vehicleDialog.setCancelable(true);
                            vehicleDialog.setMultiSelect(false);

                            vehicleDialog.setOnItemSelectedListener(new SelectionListener() {
                                @Override
                                public void onItemSelected(String result, int index) {
                                    // The dialog reports only the chosen text, so the vehicle is
                                    // found again by a case-insensitive name match. The loop does
                                    // not stop at the first hit, so when two vehicles share a
                                    // name, the later one in the array is chosen.
                                    for (Vehicle vehicle: vehicles
                                         ) {
                                        if (vehicle.getName().toLowerCase().equals(result.toLowerCase())) {
                                            selectedVehicle = vehicle;
                                            deviceNameView.setText(selectedVehicle.getName());
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                dismissProgress();

                JsonObject data = response.body();
            }

            @Override
            protected void onError(Throwable t) {
                dismissProgress();
                String err = t.getMessage();
            }
        });
    }

    /**
     * Sends the form to the API, creating a share when shareLink is null and updating it
     * otherwise. The submit handler calls this only after checking the name and selectedVehicle.
     */
    public void saveShareLink() {
        String name = nameView.getText().toString();
        // Display text in "dd-MMM-yyyy HH:mm" is rewritten to "yyyy-MM-dd HH:mm:ss": the date is
        // reordered, the minutes carry over and the seconds become 00, so 14:30 is sent as
        // 14:30:00.
        String startAt = AppHelper.formatDateTime(startAtView.getText().toString(), "dd-MMM-yyyy HH:mm", "yyyy-MM-dd HH:mm:ss");
        String expiryAt = AppHelper.formatDateTime(expiryAtView.getText().toString(), "dd-MMM-yyyy HH:mm", "yyyy-MM-dd HH:mm:ss");

        ApiService api = ApiClient.create(ApiService.class);
        Call<JsonObject> call;
        // The create call is built first and replaced by the update call when editing; only the
        // call left in the variable is enqueued.
        call = api.createShare("Bearer " + AppHelper.getApiToken(this), selectedVehicle.getId(), name, startAt, expiryAt);

        if (shareLink != null) {
            // The update passes the share id and the literal "PUT" in addition to the fields the
            // create call sends.
            call = api.updateShare("Bearer " + AppHelper.getApiToken(this), shareLink.getId(), "PUT", selectedVehicle.getId(), name, startAt, expiryAt);
        }

        call.enqueue(new ApiCallback<JsonObject>(this, true) {

                         @Override
                         protected void onResponse(Response<JsonObject> response) {
                             JsonObject data = response.body();

                             // A new share closes the screen at once, while an edited one stays
                             // open. The toast below still appears after finish because it uses
                             // the application context.
                             if (shareLink == null) {
                                 finish();
                             }

                             // A message from the server, when present, is shown instead of the
                             // local success text.
                             if (AppHelper.hasField(data, "message")) {
                                 String message = data.get("message").getAsString();
                                 Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                             } else {
                                 if (shareLink != null) {
                                     Toast.makeText(getApplicationContext(), "Successfully updated", Toast.LENGTH_SHORT).show();
                                 } else {
                                     Toast.makeText(getApplicationContext(), "Successfully saved", Toast.LENGTH_SHORT).show();
                                 }
                             }
                         }

                         @Override
                         protected void onErrorResponse(Response<JsonObject> response) {
                             // Both failure paths close the screen without showing anything from
                             // this callback.
                             finish();
                         }

                         @Override
                         protected void onError(Throwable t) {
                             finish();
                         }
                     }
        );
    }

    /**
     * Copies the share's name and times into the form, converting stored "yyyy-MM-dd HH:mm:ss"
     * values to the display pattern "dd-MMM-yyyy HH:mm". The vehicle is not set here; loadVehicles
     * selects it from the share's device_id.
     */
    public void fillForm(ShareLink shareLink) {
        nameView.setText(shareLink.getName());

        String startAtFromDb = shareLink.getStart_at();
        String startAt = AppHelper.formatDateTime(startAtFromDb, "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy HH:mm");

        startAtView.setText(startAt);

        String expiryAtFromDb = shareLink.getExpiry_at();
        String expiryAt = AppHelper.formatDateTime(expiryAtFromDb, "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy HH:mm");
        expiryAtView.setText(expiryAt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_link);

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order. A blank name marks and focuses the name field. Otherwise, a
                // missing vehicle shows a toast, for example while the device list is still
                // loading or came back empty. Only when both pass is the share saved.
                if (TextUtils.isEmpty(nameView.getText().toString().trim())) {
                    nameView.setError(getResources().getString(R.string.enter_name));
                    nameView.requestFocus();
                } else if (selectedVehicle == null) {
                    Toast.makeText(ShareLinkActivity.this, getResources().getString(R.string.select_vehicle), Toast.LENGTH_SHORT).show();
                } else {
                    saveShareLink();
                }
            }
        });

        Intent intent = getIntent();
        // Null when the screen was opened to create a share.
        shareLink = (ShareLink) intent.getSerializableExtra("share_link");
        selectVehicleLayout = findViewById(R.id.layoutSelectVehicle);

        startAtLayout = findViewById(R.id.layoutStartAt);
        // These click handlers use dateFormat and the pickers, which are assigned further down in
        // onCreate; this works because clicks only arrive after onCreate has finished.
        startAtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar pickerDate = Calendar.getInstance();
                try {
                    // SimpleDateFormat.parse reads from the start of the text and ignores the
                    // trailing " HH:mm", so only the date part is used. If parsing fails,
                    // pickerDate keeps the current date and the picker opens on today.
                    pickerDate.setTime(dateFormat.parse(startAtView.getText().toString()));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                startDatePicker.updateDate(pickerDate.get(Calendar.YEAR), pickerDate.get(Calendar.MONTH), pickerDate.get(Calendar.DAY_OF_MONTH));
                startDatePicker.show();
            }
        });

        expiryAtLayout = findViewById(R.id.layoutExpiryAt);
        expiryAtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar pickerDate = Calendar.getInstance();
                try {
                    pickerDate.setTime(dateFormat.parse(expiryAtView.getText().toString()));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                expiryDatePicker.updateDate(pickerDate.get(Calendar.YEAR), pickerDate.get(Calendar.MONTH), pickerDate.get(Calendar.DAY_OF_MONTH));
                expiryDatePicker.show();
            }
        });

        deviceNameView = findViewById(R.id.txt_device_name);
        nameView = findViewById(R.id.txt_name);
        startAtView = findViewById(R.id.txt_start_at);
        expiryAtView = findViewById(R.id.txt_expiry_at);

        // The default start is today at 00:00:00. The start pickers below are built from this
        // state, so they must be created before the calendar moves to the expiry default.
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        timeFormat = new SimpleDateFormat("HH:mm");
        startAtView.setText(dateFormat.format(calendar.getTime()));
        // The two writes yield text of the form "dd-MMM-yyyy 00:00", the same pattern
        // saveShareLink converts.
        startAtView.setText(startAtView.getText().toString() + " " + timeFormat.format(calendar.getTime()));

        startDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                // Only the date is written here. The time picker that follows appends " HH:mm", so
                // the text is complete only after both dialogs finish. Cancelling the time picker
                // appends the time it shows, so the save-time conversion always finds a time.
                calendar.set(year, month, day);
                startAtView.setText(dateFormat.format(calendar.getTime()));
                startTimePicker.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        startTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                Calendar pickerTime = Calendar.getInstance();
                pickerTime.set(Calendar.HOUR_OF_DAY, hour);
                pickerTime.set(Calendar.MINUTE, minute);
                // Appends the chosen time to the date-only text left by onDateSet; pickerTime only
                // supplies the hour and minute to the formatter.
                startAtView.setText(startAtView.getText().toString() + " " + timeFormat.format(pickerTime.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        startTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Calls the dialog's own click handler with BUTTON_POSITIVE, the same path as
                // pressing the confirm button.
                startTimePicker.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });

        // This moves the calendar to the Friday of the current week, or the next one when that
        // has passed, and sets 23:59 as the default expiry. The expiry pickers are created from
        // this state.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        // Example: on a Saturday, setting DAY_OF_WEEK to Friday lands on the day before, which is
        // earlier than now, so seven days are added to reach the coming Friday.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 7);
        }

        expiryAtView.setText(dateFormat.format(calendar.getTime()));
        expiryAtView.setText(expiryAtView.getText() + " " + timeFormat.format(calendar.getTime()));

        // Its initial date comes from the expiry default, though the layout's click handler resets
        // it from the shown text before each show.
        expiryDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                expiryAtView.setText(dateFormat.format(calendar.getTime()));
                expiryTimePicker.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Starts at 23:59, the expiry default time, and appends the chosen time to the date that
        // onDateSet wrote.
        expiryTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                Calendar pickerTime = Calendar.getInstance();
                pickerTime.set(Calendar.HOUR_OF_DAY, hour);
                pickerTime.set(Calendar.MINUTE, minute);
                expiryAtView.setText(expiryAtView.getText().toString() + " " + timeFormat.format(pickerTime.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        expiryTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                expiryTimePicker.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });

        findViewById(R.id.layoutSelectVehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is only built when the device list is not empty
                if (vehicles != null && vehicleDialog != null) {
                    vehicleDialog.show();
                }
            }
        });

        // Filling after the defaults overwrites them with the share's stored values; the pickers
        // then follow this text because they parse it each time they open.
        if (shareLink != null) {
            fillForm(shareLink);
        }

        // Called last so that shareLink is already read when the response chooses the vehicle.
        loadVehicles();
    }
}
