/*
 * Lets the user cut or restore a vehicle's fuel supply with one switch, guarded by a password
 * check. A switch change opens a password dialog. OK repeats the login call with the stored user
 * name and the typed password, and only if that succeeds is a fuel_off or fuel_on command sent for
 * the vehicle. Cancelling, a refused login, a missing stored user or SIM number, and a failed
 * command each put the switch back through revertSwitch.
 */
package com.veltarel.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.model.User;
import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import app.util.AppHelper;

import com.google.gson.JsonObject;

import retrofit2.Response;

import toast.StyledToast;

public class LockActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Checked means fuel cut: onCreate checks it when the vehicle's blocked flag is 1, and
     * checking it requests fuel_off.
     */
    Switch engineAccessSwitch;
    /**
     * The last state the user asked for, 1 for checked and 0 for unchecked. The command callbacks
     * revert against this field because sendVehicleCommand is not given the state.
     */
    int fuelState;
    /**
     * Read from the "device" extra in onCreate; its id and SIM number decide where the command
     * goes.
     */
    private Vehicle vehicle;

    // puts the switch back to its state before the change, without triggering the listener
    private void revertSwitch(int fuelStatus) {
        // With the listener still attached, setChecked would call onCheckedChanged, overwrite
        // fuelState and open another password dialog.
        engineAccessSwitch.setOnCheckedChangeListener(null);
        // fuelStatus 1 means the user just checked the switch, so fuelStatus == 0 is false and the
        // switch is unchecked again; fuelStatus 0 checks it again.
        engineAccessSwitch.setChecked(fuelStatus == 0);
        engineAccessSwitch.setOnCheckedChangeListener(this);
    }

    // verifies the password by logging in again before the fuel command is sent
    private void sendEngineCommand(String username, String pass, int fuelStatus) {
        // This is the same authenticate call the login screen makes; the four empty strings fill
        // the token, uid, phone and provider slots.
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.authenticate(username,
                pass, AppHelper.getTenantId(this), "", "", "", "", 103, AppHelper.getUserUniqueId(this),"ktrackindia", getPackageName(),"android")
                .enqueue(new ApiCallback<JsonObject>(this, false) {

            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();
                // A good status proves the password, but no session is saved here, unlike on the
                // login screen, so the command below still uses the existing API token.
                if (AppHelper.isStatusOk(jsonResponse, getApplicationContext())) {

                    // A vehicle with a null or blank SIM number gets no command, a short toast and
                    // the switch put back, because the command cannot reach the device.
                    if (vehicle.getSim_number() != null && vehicle.getSim_number().trim().length() > 0) {
                        // fuelStatus 1 (switch checked) sends fuel_off and 0 sends fuel_on. The
                        // switch keeps the position the user gave it, and only a failed command
                        // puts it back.
                        if (fuelStatus == 1) {
                            sendVehicleCommand(LockActivity.this, vehicle.getId(), "fuel_off");
                        } else if (fuelStatus == 0) {
                            sendVehicleCommand(LockActivity.this, vehicle.getId(), "fuel_on");
                        }
                    }else{
                        Toast.makeText(getBaseContext(),"Command not sent",Toast.LENGTH_SHORT).show();
                        revertSwitch(fuelStatus);
                    }
                } else {
                    revertSwitch(fuelStatus);
                    // When the body has no message field, the fixed text is shown instead.
                    StyledToast.error(LockActivity.this, AppHelper.hasField(jsonResponse, "message") ? jsonResponse.get("message").getAsString() : "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();
                // a refused password puts the switch back
                revertSwitch(fuelStatus);
                StyledToast.error(LockActivity.this, AppHelper.hasField(jsonResponse, "message") ? jsonResponse.get("message").getAsString() : "Something went wrong.", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            protected void onError(Throwable t) {
                // This callback gets a Throwable rather than a response, so only the fixed message
                // can be shown.
                revertSwitch(fuelStatus);
                StyledToast.error(LockActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
            }
        });
    }
    /**
     * Shows the password dialog for the switch change just made; fuelStatus is passed on
     * unchanged as the fuel state to send.
     */
    public void showPasswordDialog(int fuelStatus) {
        // It is inflated with no parent because setView hands the view to the AlertDialog, which
        // supplies the container.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final TextView passwordInput = view.findViewById(R.id.txt_password);
        final TextView okButton = view.findViewById(R.id.txt_ok);
        final TextView cancelButton = view.findViewById(R.id.txt_cancel);

        builder.setView(view);

        // OK and Cancel close the dialog with dismiss, which does not fire the cancel listener set
        // below, so each path reverts the switch at most once.
        final AlertDialog dialog = builder.create();
        // the back key or a tap outside cancels the dialog: the switch goes back as with Cancel
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                revertSwitch(fuelStatus);
            }
        });
        dialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If validateNotEmpty rejects the input, the dialog stays open and the switch
                // keeps its new position until OK gets text or the dialog is cancelled.
                if (AppHelper.validateNotEmpty(passwordInput,getApplicationContext(),getResources().getString(R.string.enter_password))) {
                    dialog.dismiss();
                    // The login name comes from the stored user that matches the current API
                    // token; the password comes from the dialog.
                    User user = AppHelper.getUserById(LockActivity.this, AppHelper.getApiToken(getApplicationContext()));
                    // If no stored user matches the current token, the dialog closes without
                    // sending anything and the switch goes back.
                    if (user != null){
                        String userName = user.getUser_name();
                        sendEngineCommand(userName, passwordInput.getText().toString(), fuelStatus);
                    } else {
                        revertSwitch(fuelStatus);
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                revertSwitch(fuelStatus);

                dialog.dismiss();
            }
        });

    }

    /**
     * Sends one named command for a device with the session token. On success the kind of toast
     * depends on the body's send_sms flag; a bad status or a failure reverts the switch.
     */
    public void sendVehicleCommand(Context context, int deviceId, String command) {
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.sendCommand("Bearer " + AppHelper.getApiToken(context), deviceId, command, AppHelper.getUserUniqueId(context))
                .enqueue(new ApiCallback<JsonObject>(context, true, false) {

            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();

                if (AppHelper.isStatusOk(jsonResponse, LockActivity.this)) {

                    // When send_sms equals 1 a plain toast is shown, otherwise a styled success
                    // toast. Each uses the body's message when present and a fixed text otherwise.
                    if (AppHelper.hasField(jsonResponse,"send_sms") && jsonResponse.get("send_sms").getAsInt() == 1) {
                        if (AppHelper.hasField(jsonResponse,"message")) {
                            Toast.makeText(getBaseContext(), jsonResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getBaseContext(), "Command sent.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (AppHelper.hasField(jsonResponse,"message")) {
                            StyledToast.success(LockActivity.this, jsonResponse.get("message").getAsString(), Toast.LENGTH_SHORT, true).show();
                        } else {
                            StyledToast.success(LockActivity.this, "Command Sent.", Toast.LENGTH_SHORT, true).show();
                        }
                    }
                } else {
                    // fuelState still holds the requested state, because revertSwitch changes the
                    // switch without calling onCheckedChanged.
                    revertSwitch(fuelState);
                    StyledToast.error(LockActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                revertSwitch(fuelState);
                StyledToast.error(LockActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            protected void onError(Throwable t) {
                revertSwitch(fuelState);
                StyledToast.error(LockActivity.this, "Something went wrong.", Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            fuelState = 1;
            showPasswordDialog(fuelState);
        } else {
            fuelState = 0;
            showPasswordDialog(fuelState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        // The extras must hold a Vehicle under "device"; there is no fallback when they do not.
        vehicle = getIntent().getExtras().getParcelable("device");
        engineAccessSwitch = findViewById(R.id.engine_access_switch);
        // The initial state is set before the listener is attached, so opening the screen does not
        // start a password prompt.
        engineAccessSwitch.setChecked(vehicle.getBlocked() == 1 ? true : false);
        //set listener
        engineAccessSwitch.setOnCheckedChangeListener(this);
    }
}
