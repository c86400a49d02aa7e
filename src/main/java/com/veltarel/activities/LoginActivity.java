/*
 * Signs the user in. It applies the stored or default language before the activity is built and
 * passes an already logged-in user to navigateToStartScreen. Otherwise it lets the user pick a
 * server region and a language, then submit a user name and password. A successful login marks the
 * session as logged in and saves it with the base URL of the server that answered. It also stores
 * any preferences object and opens the screen those preferences choose, or the main screen. A
 * single progress dialog covers each request, and a Bugsnag callback adds the signed-in user's
 * name to error reports.
 */
package com.veltarel.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Event;
import com.veltarel.model.User;
import com.google.android.material.snackbar.Snackbar;
import com.ktrackingandroid.R;

import java.util.Arrays;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import app.util.AppHelper;

import app.nearby.ForgotPasswordDialog;

import adapters.CountrySpinnerAdapter;
import adapters.SimpleSpinnerAdapter;

import locale.LanguageSettings;

import com.google.gson.JsonObject;

import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created on the first showProgress call and reused for every later request.
     */
    private ProgressDialog progressDialog;
    TextView usernameField, passwordField;
    TextView showPasswordToggle;
    TextView forgotPasswordView;
    TextView websiteView;
    Spinner countrySpinner;
    Button loginButton;
    TextView legalTextView;
    /**
     * Stays false until the language spinner's first selection callback, which comes from setup
     * rather than from the user.
     */
    boolean languageSelected = false;
    /**
     * Each span is placed by end offsets: a link covers the last N characters just appended, where
     * N is that string's length. For example, a 20-character prefix and a 10-character terms text
     * give a terms link over 20–30, a white span over 30–33 that holds only " & ", and a privacy
     * link from 33 to the end.
     */
    private void setupLegalText(TextView textView) {
        // create the spannable text with clickable terms and privacy link
        SpannableStringBuilder spannable = new
                SpannableStringBuilder(getString(R.string.by_logging_in_you_agree_to_our));
        spannable.append(getResources().getString(R.string.term_conditions));
        int textLength = spannable.length();
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, LegalActivity.class);
                intent.putExtra("url", getResources().getString(R.string.url_legal_terms));
                intent.putExtra("title", getString(R.string.term_conditions));
                startActivity(intent);
            }
        }, spannable.length() - getString(R.string.term_conditions).length(), spannable.length(), 0);
        spannable.append(" & ");
        // textLength was taken before " & " was appended, so this white span starts right after
        // the terms link and covers only the separator.
        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), textLength, spannable.length(), 0);
        spannable.append(getString(R.string.privacy_policy));
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, LegalActivity.class);
                intent.putExtra("url", getResources().getString(R.string.url_legal_privacy));
                intent.putExtra("title", getString(R.string.privacy_policy));
                startActivity(intent);
            }
        }, spannable.length() - getString(R.string.privacy_policy).length(), spannable.length(), 0);

        // Taps on the text reach the ClickableSpans only through LinkMovementMethod; without it
        // the links would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
    }
    /**
     * Bugsnag runs this for each error report. It adds the user's name when a token and a matching
     * stored user exist, and always returns true so the report is still sent.
     */
    private boolean addUserMetadata(Event event) {
        if (AppHelper.getApiToken(getApplicationContext()) != null) {
            String apiToken = AppHelper.getApiToken(getApplicationContext());
            User user = AppHelper.getUserById(this, apiToken);
            if (user != null) {
                event.addMetadata("User", "User Name", user.getName());
            }
        }
        return true;
    }

    /**
     * Token, uid, phone and provider are passed through to authenticate unchanged; the login
     * button sends all four as null.
     */
    private void performLogin(String username, String password, String token, String uid, String phone, String provider) {
        // The dialog is hidden in all three callbacks, so this non-cancelable dialog closes
        // whatever the outcome.
        showProgress(getResources().getString(R.string.please_wait) + "...");
        Log.i("LoginBaseUrl>>>>>>", AppHelper.getBaseUrl(this));
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.authenticate(username,
                password, AppHelper.getTenantId(this), token, uid, phone, provider, 103, AppHelper.getDeviceUuid(this),"ktrackindia",getPackageName(), "android")
                .enqueue(new ApiCallback<JsonObject>(this, false) {

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                hideProgress();
                JsonObject errorResponse = response.body();
                // A failing response with no message field closes the progress dialog and shows
                // nothing.
                if (AppHelper.hasField(errorResponse,"message") ) {
                    Toast.makeText(getApplicationContext(), errorResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onResponse(Response<JsonObject> response) {
                hideProgress();
                JsonObject jsonResponse = response.body();
                if (AppHelper.isStatusOk(jsonResponse, getApplicationContext())) {

                    AppHelper.setLoggedIn(getApplicationContext());

                    String baseUrl = response.raw().request().url().scheme() + "://" + response.raw().request().url().host() + ":" + response.raw().request().url().port() + "/";
                    AppHelper.saveUserSession(getApplicationContext(), jsonResponse, baseUrl, false);

                    if (AppHelper.hasField(jsonResponse,"message")) {
                        Toast.makeText(getApplicationContext(), jsonResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                    // Preferences are kept under "preferences" so that onCreate can use them to
                    // choose the start screen on a later launch while still logged in.
                    if(AppHelper.hasField(jsonResponse,"preferences")){
                        AppHelper.saveObject(LoginActivity.this,"preferences", jsonResponse.get("preferences").getAsJsonObject());
                        AppHelper.navigateToStartScreen(LoginActivity.this,jsonResponse.get("preferences").getAsJsonObject());
                    }else{
                        AppHelper.navigateToScreen(LoginActivity.this, "main");
                    }
                }else {
                    // When the server marks the body as not OK, its message is shown if there is
                    // one and the form stays open for another try.
                    if (AppHelper.hasField(jsonResponse,"message")) {
                        Toast.makeText(getApplicationContext(), jsonResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected void onError(Throwable t) {
                // Only the dialog is closed; a request that fails without a response shows no
                // message.
                hideProgress();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context context) {
        String defaultlanguage = context.getResources().getString(R.string.default_language);
        Log.i("default>>>",defaultlanguage);
        String storedLanguage = LanguageSettings.getLanguage(context);
        if(storedLanguage!= null){
            Log.i("prevoiusset>>>",storedLanguage);
            LanguageSettings.setLanguage(context, storedLanguage);
        }else {
            Log.i("defaultset>>>",defaultlanguage);
            LanguageSettings.setLanguage(context, defaultlanguage);
        }
        // The wrapped context carries the chosen locale, so every resource this activity reads
        // afterwards comes in that language.
        super.attachBaseContext(LanguageSettings.wrapContext(context));
    }
    @Override
    public void onClick(View v) {
        // Only the login button is registered with this listener.
        switch (v.getId()) {
            case R.id.btn_login:
                if (AppHelper.isConnected(this)) {
                    // The user name is checked first and the password only if the user name
                    // passed, so at most one empty-field toast appears per tap.
                    boolean isValidated = validateNotEmpty(usernameField, getApplicationContext(), getResources().getString(R.string.enter_the_username));

                    if (isValidated) {
                        isValidated = validateNotEmpty(passwordField, getApplicationContext(), getString(R.string.enter_password));
                    }

                    if (isValidated) {
                        String provider = null;
                        String emailId = usernameField.getText().toString().trim();
                        String token = null, uid = null, phone = null;
                        // Both fields are trimmed, so leading or trailing spaces in the password
                        // are not sent. The token, uid, phone and provider arguments all go as
                        // null.
                        performLogin(emailId, passwordField.getText().toString().trim(), token, uid, phone, provider);
                    }
                } else {
                    // Without a connection no request is made; the snackbar is attached to the
                    // window's root view.
                    showNICSnackbar(getWindow().getDecorView().getRootView());
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_LAYOUT_NO_LIMITS lets the window's layout extend outside the screen bounds, under
        // the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_login);
        Bugsnag.addOnError(this::addUserMetadata);
        // A logged-in user is passed on at once with the saved preferences, or with null when none
        // were saved. The rest of onCreate still runs afterwards.
        if (AppHelper.isLoggedIn(getBaseContext())) {
            Log.i("LoginBaseUrl>>>>>>1", AppHelper.getBaseUrl(this));
            JsonObject jsonResponse = AppHelper.loadObject(JsonObject.class, this, "preferences", null);
            if (jsonResponse != null) {
                AppHelper.navigateToStartScreen(LoginActivity.this, jsonResponse);
            } else {
                AppHelper.navigateToStartScreen(LoginActivity.this, null);
            }
        }else {
            // For a new login the configured default server is saved first; a later country
            // spinner selection may replace it.
            AppHelper.saveBaseUrl(this, AppHelper.getConfigValue(this, "base_url"));
        }


        websiteView = (TextView) findViewById(R.id.txtwebsite);
        if(null != websiteView) {
            websiteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        countrySpinner = findViewById(R.id.credentailsDeviceSpinner);
        countrySpinner.setAdapter(new CountrySpinnerAdapter(LoginActivity.this, this.getResources().getStringArray(R.array.country_array), false));
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // positions 0 and 4 use the default server, the others the Canada server
                if ((position == 0 || position == 4 ) && !AppHelper.isLoggedIn(LoginActivity.this)) {
                    // Both the saved base URL and the live ApiClient URL are switched, so the next
                    // login goes to the chosen server. While logged in, no selection changes
                    // either. The spinner also reports its initial selection, so this runs once at
                    // startup.
                    AppHelper.saveBaseUrl(LoginActivity.this, AppHelper.getConfigValue(LoginActivity.this, "base_url"));
                    ApiClient.setBaseUrl(getResources().getString(R.string.base_url));
                } else {
                    if (!AppHelper.isLoggedIn(LoginActivity.this)) {
                        AppHelper.saveBaseUrl(LoginActivity.this, AppHelper.getConfigValue(LoginActivity.this, "base_url_canada"));
                        ApiClient.setBaseUrl(getResources().getString(R.string.base_url_canada));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Spinner languageSpinner = findViewById(R.id.credentailsLangSpinner);
        if (null != languageSpinner) {
            languageSpinner.setAdapter(new SimpleSpinnerAdapter(this, LanguageSettings.languages));

            // The stored language code is looked up in the codes array so the spinner opens on the
            // current language; spinner positions and codes share the same index.
            languageSpinner.setSelection(Arrays.asList(LanguageSettings.LanguageNames.codes).indexOf(LanguageSettings.getLanguage(this)));

            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // the first call comes from the system when the spinner is set up and is ignored
                    if (languageSelected) {
                        LanguageSettings.setLanguage(LoginActivity.this, LanguageSettings.LanguageNames.codes[position]);
                        Intent intent = getIntent();
                        // CLEAR_TASK together with NEW_TASK discards the current task and starts
                        // this activity fresh, so attachBaseContext runs again and applies the new
                        // language.
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                    languageSelected = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        forgotPasswordView = findViewById(R.id.tv_forgot);
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v)
                          {
                              new ForgotPasswordDialog(LoginActivity.this).show();
                          }

                      }
        );
        usernameField = (TextView)findViewById(R.id.tv_username);
        passwordField = (TextView)findViewById(R.id.tv_password);
        showPasswordToggle = (TextView)findViewById(R.id.tv_show);
        showPasswordToggle.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v)
                          {
                              // The label doubles as the state: while it reads the show text, the
                              // password is masked, and the comparison ignores case. Clearing the
                              // transformation method shows plain text; a new
                              // PasswordTransformationMethod masks it again.
                              if (showPasswordToggle.getText().toString().equalsIgnoreCase(getResources().getString(R.string.show).toLowerCase())) {
                                  passwordField.setTransformationMethod(null);
                                  showPasswordToggle.setText(getResources().getString(R.string.hide));
                              } else {
                                  showPasswordToggle.setText(getResources().getString(R.string.show));
                                  passwordField.setTransformationMethod(new PasswordTransformationMethod());
                              }
                          }

                      }
        );

        loginButton = (Button)findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        int height = getWindowManager().getDefaultDisplay().getHeight();
        legalTextView = findViewById(R.id.txt_legal);
        setupLegalText(legalTextView);
    }
    /**
     * Method used to show the Snackbar when No internet connection
     */
    public void showNICSnackbar(View view) {
        Snackbar snackbar = Snackbar.make(view, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundResource(R.color.material_red_700);
        snackbar.show();
    }

    /**
     * The text is trimmed first, so whitespace alone counts as empty. On empty input the given
     * message is shown as a toast and false is returned.
     */
    protected boolean validateNotEmpty(TextView tf, Context cxt, String message) {
        boolean b = false;
        if (!TextUtils.isEmpty(tf.getText().toString().trim())) {
            b = true;
        } else {
            Toast.makeText(cxt, message, Toast.LENGTH_SHORT).show();
        }
        return b;
    }

    protected void hideProgress() {
        // Does nothing when no dialog has been created yet or the dialog is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showProgress(String message) {
        // The dialog is built once and reused. Because it is not cancelable, the back key cannot
        // close it while a request runs; the request callbacks close it through hideProgress.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        // The message is set on every call, so a reused dialog shows the latest text.
        progressDialog.setMessage(message);
        progressDialog.show();
    }
}
