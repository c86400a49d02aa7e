/*
 * Form for creating or updating a vehicle service reminder. The reminder is due either after a
 * time interval or after an odometer distance. The next-service value shown is worked out from the
 * last-service value and the interval, and text watchers and spinner listeners recalculate it on
 * each change, but only while updateMode is false. In update mode, onPostCreate copies the stored
 * service into the fields. The first user interaction clears updateMode so that later edits
 * recalculate. Saving checks that three fields are filled and then hands all values to
 * ApiRequests.saveDeviceService.
 */
package com.veltarel.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import adapters.SimpleSpinnerAdapter;

import androidx.appcompat.widget.SwitchCompat;

import app.util.ApiRequests;

import com.veltarel.model.Service;
import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ServiceSaveAndUpdateActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * The selected spinner label, or the server's value once fillFields has run; code compares it
     * in lower case with "time".
     */
    String intervalType;
    EditText serviceNameField, intervalField, lastServiceField, remindField;
    TextView nextServiceView;
    Button saveButton;
    Spinner unitSpinner, intervalTypeSpinner;
    LinearLayout unitLayout;
    /**
     * Holds a unit spinner label such as "Month(s)", the server word copied by fillFields, or
     * "odo" for odometer intervals; stays null until one of these sets it.
     */
    String intervalUnit;

    SwitchCompat activeSwitch;
    Vehicle vehicle;
    Service service;

    /**
     * One yyyy-MM-dd format is used to display, parse and send dates.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Today's date with hours, minutes and seconds zeroed in onCreate; it seeds the default
     * last-service date and the date picker.
     */
    Calendar calendar = Calendar.getInstance();
    private DatePickerDialog datePicker;
    /**
     * True while the screen shows a stored service and the user has not yet touched it; while
     * true, listeners leave the fields as loaded.
     */
    boolean updateMode;

    /**
     * Compares each item's toString with val, ignoring case, and returns the first match; with no
     * match it returns 0, so the first item is selected.
     */
    private int indexOfValue(Spinner spinner, String val) {
        int ret = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(val)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * For time intervals it adds the interval to the last-service date, with an empty interval
     * counting as 0. For odometer intervals it adds the two numbers: last 12000 and interval 5000
     * show 17000, and an empty field counts as 0.
     */
    public void updateNextService() throws ParseException {
        if (intervalType.toLowerCase().equals("time")) {
            int interval = 0;
            if (intervalField.getText().toString().trim().length() > 0) {
               interval = Integer.valueOf(intervalField.getText().toString());
            }
            String updatedDate = addToDate(lastServiceField.getText().toString(), interval);
            nextServiceView.setText(updatedDate);
        } else {
            int nextServiceOdo = 0;
            if (lastServiceField.getText().toString().trim().length() > 0) {
                nextServiceOdo += Integer.valueOf(lastServiceField.getText().toString());
            }

            if(intervalField.getText().toString().trim().length() > 0) {
                nextServiceOdo += Integer.valueOf(intervalField.getText().toString());
            }
            String updatedOdo = Integer.toString(nextServiceOdo);
            nextServiceView.setText(updatedOdo);
        }
    }

    /**
     * Switches the form between its two modes and then recalculates the next service.
     */
    public void onIntervalTypeChanged(String intervalT) throws ParseException {
        if (intervalT.toLowerCase().equals("time")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // With the soft keyboard suppressed, focusing the field only opens the date picker
                // (see onFocusChange); the setting exists from API 21.
                lastServiceField.setShowSoftInputOnFocus(false);
            }
            lastServiceField.setText(dateFormat.format(calendar.getTime()));
            unitSpinner.setAdapter(new SimpleSpinnerAdapter(this, getResources().getStringArray(R.array.interval_unit_array)));
            // Time intervals default to a margin of 10 and odometer intervals to 100.
            remindField.setText("10");
            unitLayout.setVisibility(View.VISIBLE);
        } else {
            String[] intervalUnits = new String[0];

            lastServiceField.setText("");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                lastServiceField.setShowSoftInputOnFocus(true);
            }

            // The unit spinner gets an empty adapter because an odometer interval has no unit;
            // "odo" stands in as the unit.
            unitSpinner.setAdapter(new SimpleSpinnerAdapter(this, intervalUnits));
            intervalUnit = "odo";

            remindField.setText("100");
            unitLayout.setVisibility(View.GONE);
        }
        updateNextService();
    }

    /**
     * Parses the date and moves it by value years, months or days, depending on which spinner
     * label intervalUnit matches. A null or any other unit returns "". Text that does not match
     * yyyy-MM-dd makes parse throw ParseException, which the listeners catch and print.
     */
    public String addToDate(String date, int value) throws ParseException {
        if (intervalUnit != null) {
            Date initialDate = dateFormat.parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(initialDate);
            // Example: unit "Month(s)" and value 3 give the date three calendar months after the
            // parsed one.
            if (intervalUnit.toLowerCase().equals("year(s)")) {
                c.add(Calendar.YEAR, value);
                return dateFormat.format(c.getTime());
            } else if (intervalUnit.toLowerCase().equals("month(s)")) {
                c.add(Calendar.MONTH, value);
                return dateFormat.format(c.getTime());
            } else if (intervalUnit.toLowerCase().equals("day(s)")) {
                c.add(Calendar.DAY_OF_YEAR, value);
                return dateFormat.format(c.getTime());
            }
        }
        return "";
    }

    /**
     * Copies the stored service into the form. It runs while updateMode is still true, so the
     * setText and setSelection calls here do not overwrite the server's next-service value with a
     * recalculated one.
     */
    public void fillFields() {
        activeSwitch.setChecked(service.getIs_active() == 1);

        serviceNameField.setText(service.getName());
        intervalField.setText(Integer.toString(service.getInterval()));

        if (service.getInterval_type() != null) {
            // The server sends the type in lower case; it is mapped onto the spinner's capitalised
            // labels.
            intervalType = service.getInterval_type();

            if (service.getInterval_type().equals("time")) {
                intervalTypeSpinner.setSelection(indexOfValue(intervalTypeSpinner, "Time"));
                unitSpinner.setAdapter(new SimpleSpinnerAdapter(this, getResources().getStringArray(R.array.interval_unit_array)));
                unitLayout.setVisibility(View.VISIBLE);
            } else if (service.getInterval_type().equals("odometer")) {
                intervalTypeSpinner.setSelection(indexOfValue(intervalTypeSpinner, "Odometer"));
                String[] intervalUnits = new String[0];
                unitSpinner.setAdapter(new SimpleSpinnerAdapter(this, intervalUnits));
                unitLayout.setVisibility(View.GONE);
            }
        }

        // The server's unit words (months, years, days, odo) are kept in intervalUnit and mapped
        // to the matching spinner labels.
        if (service.getInterval_unit() != null) {
            if (service.getInterval_unit().equals("months")) {
                intervalUnit = service.getInterval_unit();
                unitSpinner.setSelection(indexOfValue(unitSpinner, "Month(s)"));
            } else if (service.getInterval_unit().equals("years")) {
                intervalUnit = service.getInterval_unit();
                unitSpinner.setSelection(indexOfValue(unitSpinner, "Year(s)"));
            } else if (service.getInterval_unit().equals("days")) {
                intervalUnit = service.getInterval_unit();
                unitSpinner.setSelection(indexOfValue(unitSpinner, "Day(s)"));
            }else if (service.getInterval_unit().equals("odo")) {
                intervalUnit = "odo";
            }
        }

        // The stored next-service value is shown as it is, not recalculated.
        nextServiceView.setText(service.getNext_service_at());

        lastServiceField.setText(service.getLast_service_at());

        remindField.setText(Integer.toString(service.getTrigger_margin()));
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View v) {
        // The checks run in order (last service, interval, remind margin), and only the first
        // empty field is reported.
        int id = v.getId();
        if(lastServiceField.getText().toString().trim().length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.please_enter_last_service), Toast.LENGTH_SHORT).show();
        } else {
            if(intervalField.getText().toString().trim().length() == 0) {
                Toast.makeText(this, getResources().getString(R.string.please_enter_interval), Toast.LENGTH_SHORT).show();
            } else {
                if(remindField.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.please_enter_remind_me), Toast.LENGTH_SHORT).show();
                } else {
                    if (id == R.id.btnsave) {
                        // Turns a spinner label back into the server's word, for example
                        // "Month(s)" into "months"; any other value leaves it null.
                        String longInterval = null;
                        if (intervalUnit != null && intervalUnit.toLowerCase().equals("day(s)")) {
                            longInterval = "days";
                        } else if (intervalUnit != null && intervalUnit.toLowerCase().equals("month(s)")) {
                            longInterval = "months";
                        } else if (intervalUnit != null && intervalUnit.toLowerCase().equals("year(s)")) {
                            longInterval = "years";
                        } else if (intervalUnit != null && intervalUnit.toLowerCase().equals("odo")) {
                            longInterval = "odo";
                        }

                        int isActive = activeSwitch.isChecked() ? 1 : 0;
                        // A new service is sent with id 0 and not due; an update keeps the stored
                        // id and due flag.
                        int serviceId = 0, isDue = 0;
                        if (service != null) {
                            serviceId = service.getId();
                            isDue = service.getIs_due();
                        }
                        ApiRequests.saveDeviceService(this, serviceId, serviceNameField.getText().toString(),
                                vehicle.getId(), intervalField.getText().toString(),
                                intervalType, longInterval, lastServiceField.getText().toString(),
                                remindField.getText().toString(), isActive,
                                isDue, service == null ? this::finish : null);

                        // A new service closes the screen once the server has answered, so the
                        // list it returns to shows it. An update stays open.
                    }
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_save_and_update);

        // Update mode comes from the "update" boolean extra; without it the form starts as a new
        // service.
        updateMode = getIntent().getBooleanExtra("update", false);

        Bundle extras = getIntent().getExtras();
        // The "device" extra gives the vehicle whose id is sent on save; "service" is null when
        // creating.
        vehicle = extras.getParcelable("device");
        service = extras.getParcelable("service");

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Fixed pattern yyyy-MM-dd: both the picker result and the server values pass through it.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        activeSwitch = findViewById(R.id.switch_active);

        lastServiceField = findViewById(R.id.txt_last_service);
        lastServiceField.setOnFocusChangeListener(this);
        // Defaults the last-service date to today before the watcher is attached, so this setText
        // does not trigger a recalculation.
        lastServiceField.setText(dateFormat.format(calendar.getTime()));
        lastServiceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!updateMode) {
                        // Watchers recalculate on every keystroke, but only outside update mode.
                        updateNextService();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newCalendar = Calendar.getInstance();
                // monthOfYear from the picker is zero-based, the same as Calendar's MONTH field,
                // so it can be set directly.
                newCalendar.set(year, monthOfYear, dayOfMonth);
                lastServiceField.setText(dateFormat.format(newCalendar.getTime()));
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        unitLayout = findViewById(R.id.unitLayout);
        serviceNameField = findViewById(R.id.txt_service_name);


        intervalField = findViewById(R.id.txt_interval);
        // Set before its watcher is attached, so the default interval of 1 does not trigger a
        // recalculation.
        intervalField.setText("1");
        intervalField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!updateMode) {
                        updateNextService();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nextServiceView = findViewById(R.id.txt_next_service);
        remindField = findViewById(R.id.txt_remind);

        saveButton = findViewById(R.id.btnsave);
        if (updateMode) {
            // Only the button label changes; onClick chooses create or update from whether service
            // is null.
            saveButton.setText("Update");
        }

        remindField.setText("10");

        saveButton.setOnClickListener(this);

        intervalTypeSpinner = findViewById(R.id.interval_type_spinner);
        intervalTypeSpinner.setAdapter(new SimpleSpinnerAdapter(this, getResources().getStringArray(R.array.interval_type_array)));
        intervalTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // intervalType is first set here, so onFocusChange and updateNextService depend on
                // a selection having been reported before they read it.
                intervalType = (String) parent.getItemAtPosition(position);
                try {
                    if (!updateMode) {
                        onIntervalTypeChanged(intervalType);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        unitSpinner = findViewById(R.id.interval_unit_spinner);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A picked unit replaces the server word fillFields may have stored, so onClick
                // then maps a spinner label.
                intervalUnit = (String) parent.getItemAtPosition(position);
                try {
                    if (!updateMode) {
                        updateNextService();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The date picker opens only for time intervals; for odometer intervals the field takes
        // typed numbers.
        if (view.getId() == R.id.txt_last_service && intervalType.toLowerCase().equals("time")) {
            if (hasFocus) {
                datePicker.show();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (updateMode) {
            // Filled after onCreate has attached all listeners, with updateMode still true, so the
            // loaded values stay as they are.
            fillFields();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // The first touch or key press ends update mode, so from then on the user's edits
        // recalculate the next service.
        updateMode = false;
    }
}
