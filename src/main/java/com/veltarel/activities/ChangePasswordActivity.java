/*
 * Lets the signed-in user change the password. validateAndSubmit clears old errors, checks the
 * trimmed fields in order and stops at the first problem. Only when all three are filled and the
 * new password equals the verification does it call changePassword. That call sends the bearer
 * token and the passwords; an OK reply with a message is shown, the user is logged out when still
 * logged in, and the screen closes.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ktrackingandroid.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import com.google.gson.JsonObject;

import app.util.AppHelper;

import retrofit2.Response;

import toast.StyledToast;

public class ChangePasswordActivity extends BaseActivity {

    TextView currentPasswordView;
    TextView newPasswordView;
    TextView verifyPasswordView;
    TextView changeButton;

    /**
     * The first field that failed validation; validateAndSubmit sets it together with hasError.
     */
    View errorView;
    boolean hasError;

    public void changePassword(String currentPassword, String newPassword, String verifyPassword) {
        ApiService apiService = ApiClient.create(ApiService.class);
        // The stored API token sent with a "Bearer " prefix.
        String token = "Bearer " + AppHelper.getApiToken(this);
        apiService.changePassword(token, currentPassword, newPassword, verifyPassword).enqueue(new ApiCallback<JsonObject>(ChangePasswordActivity.this, true) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject res = response.body();
                // The screen closes only when the status is OK and a message is present; an OK
                // reply without a message leaves it open.
                if (AppHelper.isStatusOk(res, ChangePasswordActivity.this)) {
                    if (AppHelper.hasField(res, "message")) {
                        String message = res.get("message").getAsString();
                        StyledToast.success(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT, true).show();
                        // A successful change logs out the current session using the token and
                        // device uuid; when not logged in, the no-internet snackbar is shown
                        // instead.
                        if (AppHelper.isLoggedIn(ChangePasswordActivity.this)) {
                            AppHelper.logoutUser(ChangePasswordActivity.this, AppHelper.getApiToken(ChangePasswordActivity.this),
                                    AppHelper.getDeviceUuid(ChangePasswordActivity.this));
                        } else {
                            AppHelper.showNoInternetSnackbar(ChangePasswordActivity.this, getWindow().getDecorView().getRootView());
                        }
                        finish();
                    }
                } else if (AppHelper.hasField(res, "message")) {
                    String message = res.get("message").getAsString();
                    StyledToast.error(ChangePasswordActivity.this, message, Toast.LENGTH_SHORT, true).show();
                }
            }

            // Error replies and failures have empty handlers here, so anything shown for them
            // comes from ApiCallback.
            @Override
            protected void onErrorResponse(Response<JsonObject> response) {

            }

            @Override
            protected void onError(Throwable t) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        newPasswordView = (TextView) findViewById(R.id.txt_new_password);
        verifyPasswordView = (TextView) findViewById(R.id.txt_verify_password);
        currentPasswordView = (TextView) findViewById(R.id.txt_current_password);
        changeButton = (TextView) findViewById(R.id.txt_change_password);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
    }

    public void validateAndSubmit() {
        // Clears the previous errors so only the current problem is marked.
        currentPasswordView.setError(null);
        newPasswordView.setError(null);
        verifyPasswordView.setError(null);
        hasError = false;

        String currentPassword = currentPasswordView.getText().toString().trim();
        String newPassword = newPasswordView.getText().toString().trim();
        String verifyPassword = verifyPasswordView.getText().toString().trim();

        // Checks stop at the first failure; for example, a filled current password with an empty
        // new password marks only the new field, and the verify field is not checked.
        if (TextUtils.isEmpty(currentPassword)) {
            currentPasswordView.setError("Enter Current Password");
            errorView = currentPasswordView;
            hasError = true;
        } else if (TextUtils.isEmpty(newPassword)) {
            newPasswordView.setError("Enter New Password");
            errorView = newPasswordView;
            hasError = true;
        } else if (TextUtils.isEmpty(verifyPassword)) {
            verifyPasswordView.setError("Enter Verify Password");
            errorView = verifyPasswordView;
            hasError = true;
        }else if (!newPassword.equals(verifyPassword)){
            hasError = true;
            StyledToast.error(ChangePasswordActivity.this, "Password does not match", Toast.LENGTH_SHORT, true).show();
            errorView = newPasswordView;
        }else {
            // The verification is sent along with the new password.
            changePassword(currentPassword,newPassword,verifyPassword);
        }

    }

}
