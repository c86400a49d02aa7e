/*
 * Lets the user sign in to an additional account. A country spinner picks which configured server
 * the API client talks to. The login button checks that username and password are filled and then
 * sends an authentication request. An OK reply stores the session, together with a server address
 * rebuilt from the request's real URL, and closes the screen. The base URL in effect on entry is
 * captured in onCreate and put back in onDestroy unless a login succeeded, so changing the spinner
 * without logging in leaves the earlier server in place.
 */
package com.veltarel.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.ktrackingandroid.R;

import adapters.CountrySpinnerAdapter;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import com.google.gson.JsonObject;

import app.util.AppHelper;

import retrofit2.Response;

public class AddAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Base URL read on entry; onDestroy writes it back to storage and ApiClient when no login
     * succeeded.
     */
    String savedBaseUrl;
    Spinner countrySpinner;
    Button loginButton;
    TextView usernameView;
    TextView passwordView;
    TextView showToggle;
    /**
     * This class's own dialog, separate from BaseActivity's private one because showProgress is
     * overridden; it is created once and then reused.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only by an OK login reply; onDestroy reads it to decide whether the spinner's server
     * choice survives.
     */
    boolean loginSucceeded = false;

    /**
     * Only the button path calls this, and it passes null for token, uid, phone and provider.
     * Tenant id and device uuid come from AppHelper, and the outcome arrives later in the
     * callback.
     */
    private void submitLogin(String username, String password, String token, String uid,
                             String phone, String provider) {
        showProgress(getResources().getString(R.string.please_wait) + "...");
        Log.i("LoginBaseUrl>>>>>>", AppHelper.getBaseUrl(this));
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.authenticate(username, password, AppHelper.getTenantId(this), token, uid,
                phone, provider, 103, AppHelper.getDeviceUuid(this),
                "demovendor", getPackageName(), "android").enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                hideProgressDialog();
                JsonObject res = response.body();
                // Only an OK status marks the app as logged in and stores the session.
                if (AppHelper.isStatusOk(res, getApplicationContext())) {
                    AppHelper.setLoggedIn(getApplicationContext());

                    // Save the base URL the login request was sent to
                    String scheme = response.raw().request().url().scheme();
                    String host = response.raw().request().url().host();
                    String newBaseUrl = scheme + "://" + host + ":" + response.raw().request().url().port() + "/";
                    AppHelper.saveUserSession(getApplicationContext(), res, newBaseUrl, true);

                    // Set before finish() so that onDestroy sees it and keeps the server the
                    // spinner selected.
                    loginSucceeded = true;
                    if (AppHelper.hasField(res, "message")) {
                        String message = res.get("message").getAsString();
                        Toast.makeText(getApplicationContext(),
                                message, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                } else if (AppHelper.hasField(res, "message")) {
                    String message = res.get("message").getAsString();
                    Toast.makeText(getApplicationContext(),
                            message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                hideProgressDialog();
                JsonObject res = response.body();
                if (AppHelper.hasField(res, "message")) {
                    String message = res.get("message").getAsString();
                    Toast.makeText(getApplicationContext(),
                            message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onError(Throwable t) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Hides rather than dismisses, so showProgress can show the same dialog again.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    @Override
    public void onClick(View v) {
        // The connectivity check comes first, and the password is checked only if the username
        // passed, so at most one toast appears.
        if (v.getId() == R.id.btn_login) {
            if (AppHelper.isConnected(AddAccountActivity.this)) {
                boolean status = isFieldFilled(usernameView, getApplicationContext(), getResources().getString(R.string.enter_the_username));
                if (status) {
                    status = isFieldFilled(passwordView, getApplicationContext(), getResources().getString(R.string.enter_password));
                }

                if (status) {
                    String username = usernameView.getText().toString().trim();
                    // The password is trimmed as well, so leading and trailing spaces never reach
                    // the server.
                    String password = passwordView.getText().toString().trim();

                    submitLogin(username, password, null,
                            null, null, null);
                }
            } else {
                showNICSnackbar(getWindow().getDecorView().getRootView());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);

        // Captured before the spinner listener is attached, because that listener rewrites the
        // stored base URL as soon as a selection is reported.
        savedBaseUrl = AppHelper.getBaseUrl(this);
        countrySpinner = findViewById(R.id.credentailsDeviceSpinner);
        
        CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(this,
                getResources().getStringArray(R.array.country_array), false);
        countrySpinner.setAdapter(adapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                String selectedCountry = (String) countrySpinner.getItemAtPosition(pos);
                // An exact, case-sensitive match against the array entry; any other country uses
                // the "base_url_canada" key. Each branch stores the URL and also sets it on
                // ApiClient for later requests.
                if (selectedCountry.equals("India") || selectedCountry.equals("Philippines")) {
                    AppHelper.saveBaseUrl(AddAccountActivity.this,
                            AppHelper.getConfigValue(AddAccountActivity.this, "base_url"));
                    ApiClient.setBaseUrl(AppHelper.getConfigValue(AddAccountActivity.this, "base_url"));
                } else {
                    AppHelper.saveBaseUrl(AddAccountActivity.this,
                            AppHelper.getConfigValue(AddAccountActivity.this, "base_url_canada"));
                    ApiClient.setBaseUrl(AppHelper.getConfigValue(AddAccountActivity.this, "base_url_canada"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        usernameView = findViewById(R.id.tv_username);
        passwordView = findViewById(R.id.tv_password);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        showToggle = findViewById(R.id.tv_show);

        showToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text holds the state and is compared ignoring case; a null
                // transformation shows the password as plain text.
                if (showToggle.getText().toString().equalsIgnoreCase("show")) {
                    passwordView.setTransformationMethod(null);
                    showToggle.setText("Hide");
                } else {
                    showToggle.setText("Show");
                    passwordView.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });


        getWindowManager().getDefaultDisplay().getHeight();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is only hidden after a reply, so its window is released here.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Runs after super.onDestroy so the restored URL is not overwritten by a late spinner
        // selection.
        if (!loginSucceeded) {
            AppHelper.saveBaseUrl(this, savedBaseUrl);
            ApiClient.setBaseUrl(savedBaseUrl);
        }
    }

    @Override
    public void showNICSnackbar(View view) {
        Snackbar snackbar = Snackbar
                .make(view, getResources().getText(R.string.no_internet_connection), Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundResource(R.color.material_red_700);
        snackbar.show();
    }

    @Override
    protected void showProgress(String message) {
        // Created once and not cancelable, so the user cannot close it while a login is pending,
        // unlike the base version, which builds a new cancelable dialog on every call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Returns false and toasts message when the trimmed text is empty. Whitespace-only input
     * counts as empty.
     */
    protected boolean isFieldFilled(TextView editText,
                                    Context context, String message) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            Toast.makeText(context, message,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
