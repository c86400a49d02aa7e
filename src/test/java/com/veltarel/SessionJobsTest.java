/*
 * Drives the session screens end to end under Robolectric against the fixture's backend server.
 * The tests cover logging in, restoring a stored session, choosing server and language, resetting
 * and changing the password, session expiry, the settings tab, several stored accounts, support
 * contacts and the connectivity banner. Most tests start real activities, click their views and
 * follow the intents those screens start. They then check the stored session through AppHelper and
 * LanguageSettings, and what the server recorded. Tests that need a session call logIn first; its
 * JSON reply supplies tokens and status for later checks.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ktrackingandroid.R;
import com.veltarel.activities.AboutUsActivity;
import com.veltarel.activities.AddAccountActivity;
import com.veltarel.activities.ChangePasswordActivity;
import com.veltarel.activities.ConfigAlertsActivity;
import com.veltarel.activities.DeviceGeofenceListActivity;
import com.veltarel.activities.LegalActivity;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.ManageAccountActivity;
import com.veltarel.activities.PointOfInterestActivity;
import com.veltarel.activities.ShareLinkListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;
import backend.BackendServer;
import locale.LanguageSettings;

public class SessionJobsTest extends JobTestBase {

    /**
     * Builds and resumes the login screen, then points both the stored base URL and ApiClient at
     * the test server. This runs after setup, so it overwrites whatever onCreate stored. Both are
     * set because requests go through ApiClient while the session checks read the stored value.
     */
    private LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the screen saves the default server; the run points the setting at the stand-in
        AppHelper.saveBaseUrl(app, server.baseUrl());
        ApiClient.setBaseUrl(server.baseUrl());
        return login;
    }

    /**
     * Runs the full create, start and resume cycle with the given intent. Callers pass null when
     * the screen needs no extras, or an intent a previous screen started so that its extras carry
     * over.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next {@code screen} started from {@code from}, waiting for the replies that start it. */
    private Intent started(Activity from, Class<?> screen) {
        // A one-element array lets the lambda hand out the intent it found, since a lambda can
        // only capture effectively final locals. Each poll consumes one started intent, so
        // non-matching intents are dropped for good and a match can be returned only once.
        Intent[] next = new Intent[1];
        // others started meanwhile (the notification permission prompt) are passed over
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /**
     * Reads the current text of a TextView by id. It throws if the id is missing or the view is
     * not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly. A hidden match
     * makes only that branch return false, so its later siblings are still searched.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.isShown();
        }
        // The instanceof test in the condition keeps leaf views out of the loop, and
        // short-circuiting makes the ViewGroup casts safe.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPasswordThenOpensTheDashboard() {
        LoginActivity login = openLogin();
        View button = login.findViewById(R.id.btn_login);
        // With both fields empty, the username check fires first and no request is sent.
        button.performClick();
        assertEquals(login.getString(R.string.enter_the_username), ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.tv_username)).setText("demo@fleet.test");
        button.performClick();
        assertEquals(login.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        TextView password = login.findViewById(R.id.tv_password);
        password.setText("nope");
        button.performClick();
        // The wrong-password toast shows text from the server reply, which arrives asynchronously,
        // so the test waits for it instead of asserting at once.
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppHelper.isLoggedIn(app));

        password.setText("demo123");
        button.performClick();
        // A successful login starts MainActivity; the test opens it from that same intent and
        // expects the fragment tagged "dashboard".
        MainActivity main = open(MainActivity.class, started(login, MainActivity.class));
        assertTrue(AppHelper.isLoggedIn(app));
        // The base URL saved with the session is the test server's, not the default the screen
        // stored during setup.
        assertEquals(server.baseUrl(), AppHelper.getBaseUrl(app));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("dashboard"));
    }

    @Test
    public void loggedInUserStartingTheAppGoesStraightToMain() throws Exception {
        // The session is stored without any UI, so only the login screen's own start-up check can
        // send it on to MainActivity.
        logIn("demo@fleet.test", "demo123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        started(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void countrySpinnerSavesTheServerAndLanguageRestartsTheScreenInIt() {
        LoginActivity login = openLogin();
        ((Spinner) login.findViewById(R.id.credentailsDeviceSpinner)).setSelection(1);
        // The spinner listener may not save at once, so the test waits for the stored URL to
        // change. Index 1 must map to the Canada URL resource.
        waitFor(() -> !server.baseUrl().equals(AppHelper.getBaseUrl(app)));
        assertEquals(login.getString(R.string.base_url_canada), AppHelper.getBaseUrl(app));

        ((Spinner) login.findViewById(R.id.credentailsLangSpinner)).setSelection(1);
        // Language index 1 stores "hi" and restarts LoginActivity with FLAG_ACTIVITY_CLEAR_TASK.
        // Opening that intent shows whether the new screen's configuration uses the chosen locale.
        Intent again = started(login, LoginActivity.class);
        assertEquals("hi", LanguageSettings.getLanguage(app));
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        LoginActivity restarted = open(LoginActivity.class, again);
        assertEquals("hi", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void languageSpinnerShowsTheLoginScreenInHindiThenEnglishAgain() {
        LoginActivity login = openLogin();
        ((Spinner) login.findViewById(R.id.credentailsLangSpinner)).setSelection(1);
        // The label checks compare literal strings, so they pass only if resources are loaded from
        // the Hindi locale.
        LoginActivity hindi = open(LoginActivity.class, started(login, LoginActivity.class));
        assertEquals("लॉग इन", text(hindi, R.id.btn_login));
        assertEquals("पासवर्ड भूल गए?", text(hindi, R.id.tv_forgot));

        ((Spinner) hindi.findViewById(R.id.credentailsLangSpinner)).setSelection(0);
        LoginActivity english = open(LoginActivity.class, started(hindi, LoginActivity.class));
        assertEquals("Login", text(english, R.id.btn_login));
        assertEquals("Forgot password?", text(english, R.id.tv_forgot));
    }

    @Test
    public void forgotPasswordSendsTheEmailAndShowsTheServersMessage() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_forgot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.edt_forgot_email);
        // An empty email sets an error on the field and sends nothing.
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals(login.getString(R.string.enter_email), email.getError().toString());

        email.setText("nobody@fleet.test");
        dialog.findViewById(R.id.btn_submit).performClick();
        // An unknown address gets the server's message as a toast, and the dialog stays open so
        // the user can correct it.
        waitFor(() -> "No account was found for nobody@fleet.test".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        email.setText("demo@fleet.test");
        dialog.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Password reset instructions have been sent to demo@fleet.test", ShadowToast.getTextOfLatestToast());
        // Only the accepted address appears in the server's forgot record; the unknown one is
        // absent.
        assertEquals(List.of("demo@fleet.test"), server.recorded("forgot"));
    }

    @Test
    public void showHidePasswordAndLegalLinksOpenInLegalActivity() {
        LoginActivity login = openLogin();
        TextView toggle = login.findViewById(R.id.tv_show), password = login.findViewById(R.id.tv_password);
        // The first click sets the transformation to null, showing the password in plain text and
        // switching the label to "hide". The second click restores a PasswordTransformationMethod.
        toggle.performClick();
        assertNull(password.getTransformationMethod());
        assertEquals(login.getString(R.string.hide), toggle.getText().toString());
        toggle.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        TextView legal = login.findViewById(R.id.txt_legal);
        // The legal text holds clickable spans in order: index 0 opens the terms and index 1 the
        // privacy policy.
        ClickableSpan[] links = ((Spanned) legal.getText()).getSpans(0, legal.getText().length(), ClickableSpan.class);
        links[1].onClick(legal);
        // The privacy link starts LegalActivity with its URL in the "url" extra.
        assertEquals(login.getString(R.string.url_legal_privacy), started(login, LegalActivity.class).getStringExtra("url"));
        links[0].onClick(legal);
        LegalActivity terms = open(LegalActivity.class, started(login, LegalActivity.class));
        assertEquals(login.getString(R.string.term_conditions), text(terms, R.id.txt_term_privacy));
        // The terms screen shows the terms title and loads the terms URL into its WebView.
        assertEquals(login.getString(R.string.url_legal_terms), shadowOf((WebView) terms.findViewById(R.id.help_webview)).getLastLoadedUrl());
    }

    @Test
    public void sessionExpiryBy401OrCode101ClearsTheSessionAndReturnsToLogin() throws Exception {
        logIn("demo@fleet.test", "demo123");
        // An unknown token makes the support request fail with 401. That clears the session and
        // starts LoginActivity.
        AppHelper.saveApiToken(app, "expired");
        started(open(AboutUsActivity.class, null), LoginActivity.class);
        assertFalse(AppHelper.isLoggedIn(app));

        // a password change elsewhere revokes this session's token: the server answers code 101
        String revoked = logIn("demo@fleet.test", "demo123").get("api_token").getAsString();
        String other = logIn("demo@fleet.test", "demo123").get("api_token").getAsString();
        ApiService api = ApiClient.create(ApiService.class);
        api.changePassword("Bearer " + other, "demo123", "demo456", "demo456").execute();
        AppHelper.saveApiToken(app, revoked);
        // The alerts screen's request carries the revoked token, which is the code 101 path
        // described above.
        ConfigAlertsActivity alerts = open(ConfigAlertsActivity.class, null);
        started(alerts, LoginActivity.class);
        assertFalse(AppHelper.isLoggedIn(app));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the screen's progress is gone
    }

    @Test
    public void settingsTabReachesItsScreensAndLogsOut() throws Exception {
        String token = logIn("demo@fleet.test", "demo123").get("api_token").getAsString();
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.navigation_settings).performClick();
        // The settings fragment appears after the tab click, so the test waits until its logout
        // entry exists.
        waitFor(() -> main.findViewById(R.id.txt_settings_logout) != null);
        // These two arrays run in parallel: entry i must start screen i. Because started consumes
        // intents, a wrong screen would make the wait fail.
        int[] entries = {R.id.txt_settings_manage_accounts, R.id.txt_settings_change_password, R.id.txt_settings_support,
                R.id.txt_settings_share_links, R.id.txt_settings_poi, R.id.txt_settings_geofence, R.id.txt_settings_alerts};
        Class<?>[] screens = {ManageAccountActivity.class, ChangePasswordActivity.class, AboutUsActivity.class,
                ShareLinkListActivity.class, PointOfInterestActivity.class, DeviceGeofenceListActivity.class, ConfigAlertsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            started(main, screens[i]);
        }
        main.findViewById(R.id.linear_settings_language).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        started(main, MainActivity.class);
        assertEquals("fr", LanguageSettings.getLanguage(app));

        main.findViewById(R.id.txt_settings_logout).performClick();
        started(main, LoginActivity.class);
        assertFalse(AppHelper.isLoggedIn(app));
        ApiService api = ApiClient.create(ApiService.class);
        // Logging out must also revoke the token on the server, so the old token now gets 401.
        assertEquals(401, api.getSupport("Bearer " + token).execute().code());
    }

    @Test
    public void changePasswordRefusesEmptyAndMismatchedFieldsAndLogsOutOnSuccess() throws Exception {
        logIn("demo@fleet.test", "demo123");
        ChangePasswordActivity screen = open(ChangePasswordActivity.class, null);
        TextView current = screen.findViewById(R.id.txt_current_password);
        screen.findViewById(R.id.txt_change_password).performClick();
        // An empty current password sets an error on that field.
        assertEquals("Enter Current Password", current.getError().toString());
        current.setText("demo123");
        ((TextView) screen.findViewById(R.id.txt_new_password)).setText("demo456");
        ((TextView) screen.findViewById(R.id.txt_verify_password)).setText("demo457");
        screen.findViewById(R.id.txt_change_password).performClick();
        // Mismatched new and verify fields give a toast, and the password stays "demo123".
        assertEquals("Password does not match", ShadowToast.getTextOfLatestToast());

        ((TextView) screen.findViewById(R.id.txt_verify_password)).setText("demo456");
        screen.findViewById(R.id.txt_change_password).performClick();
        started(screen, LoginActivity.class);
        assertFalse(AppHelper.isLoggedIn(app));
        assertTrue(screen.isFinishing());
        // After success the session is cleared and the screen finishes. The server accepts the new
        // password, with status 1 in the login reply.
        assertEquals(1, logIn("demo@fleet.test", "demo456").get("status").getAsInt());
    }

    @Test
    public void manageAccountsListsAddsAndSwitchesAccounts() throws Exception {
        String demo = logIn("demo@fleet.test", "demo123").get("api_token").getAsString();
        ManageAccountActivity manage = open(ManageAccountActivity.class, null);
        ListView list = manage.findViewById(R.id.list);
        // The single row is the logged-in demo account.
        assertEquals(1, list.getAdapter().getCount());

        manage.findViewById(R.id.add_account).performClick();
        AddAccountActivity add = open(AddAccountActivity.class, started(manage, AddAccountActivity.class));
        // The base URL is repointed after setup, just as openLogin does for the login screen.
        AppHelper.saveBaseUrl(app, server.baseUrl());
        ApiClient.setBaseUrl(server.baseUrl());
        ((TextView) add.findViewById(R.id.tv_username)).setText("second@fleet.test");
        ((TextView) add.findViewById(R.id.tv_password)).setText("second123");
        add.findViewById(R.id.btn_login).performClick();
        // The add screen finishes once the second login succeeds, and that login is stored as a
        // second user.
        waitFor(add::isFinishing);
        assertEquals(2, AppHelper.getUsers(app).size());

        // A new ManageAccountActivity is opened so the list is rebuilt from storage with both
        // accounts.
        manage = open(ManageAccountActivity.class, null);
        list = manage.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping row 0 makes the demo account current again, its token is restored and
        // MainActivity starts.
        list.getAdapter().getView(0, null, list).performClick();
        started(manage, MainActivity.class);
        assertEquals(demo, AppHelper.getApiToken(app));
    }

    @Test
    public void anAddedAccountOnAnotherServerJoinsTheStoredOnesAndRemovingItGoesBackToTheFirstServer() throws Exception {
        String demo = logIn("demo@fleet.test", "demo123").get("api_token").getAsString();
        // Port 0 lets the second server take any free port, so two servers can run at once.
        BackendServer other = BackendServer.start(0);
        try {
            ApiClient.setBaseUrl(other.baseUrl());
            // Logs in the second user directly against the other server, then stores that session
            // with the other server's base URL.
            JsonObject second = ApiClient.<ApiService>create(ApiService.class).authenticate("second@fleet.test", "second123",
                    AppHelper.getTenantId(app), null, null, null, null, 103, AppHelper.getDeviceUuid(app), "ktrackindia",
                    app.getPackageName(), "android").execute().body();
            AppHelper.saveUserSession(app, second, other.baseUrl(), true);
            assertEquals(2, AppHelper.getUsers(app).size());

            // Removing the current user by token makes the remaining demo session current again,
            // together with its own base URL.
            AppHelper.removeUser(app, second.get("api_token").getAsString());
            assertEquals(demo, AppHelper.getApiToken(app));
            assertEquals(server.baseUrl(), AppHelper.getBaseUrl(app));
            // A request made through ApiClient with the demo token succeeds after the removal.
            assertTrue(ApiClient.<ApiService>create(ApiService.class).getHomeStats("Bearer " + demo, "1").execute().isSuccessful());
        } finally {
            // The other server is stopped even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void supportShowsTheContactAndStartsCallWhatsAppAndEmail() throws Exception {
        logIn("demo@fleet.test", "demo123");
        AboutUsActivity about = open(AboutUsActivity.class, null);
        // Contact details come from an asynchronous reply, so the test waits until the name is
        // filled in.
        waitFor(() -> text(about, R.id.tv_name).equals("Demo Dealer Support"));
        assertEquals("support@dealer.test", text(about, R.id.tv_email));
        about.findViewById(R.id.img_call).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        // The call icon opens the dialer with a tel: URI rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+918000000100", call.getDataString());
        about.findViewById(R.id.img_whatsapp).performClick();
        // WhatsApp is reached through an intent restricted to its package.
        assertEquals("com.whatsapp", shadowOf(about).getNextStartedActivity().getPackage());
        about.findViewById(R.id.linearEmail).performClick();
        // The email row starts an intent whose data is a mailto: URI for the support address.
        assertEquals("mailto:support@dealer.test", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void connectivityBannerShowsNoInternetThenConnected() throws Exception {
        logIn("demo@fleet.test", "demo123");
        AboutUsActivity about = open(AboutUsActivity.class, null);
        // one receiver, so one banner per change of network
        assertEquals(1, shadowOf((android.app.Application) app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a disconnected Wi-Fi network as active, then sends the broadcast the screen's
        // receiver listens for.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The search walks the whole window, because the banner is not reached through a known id
        // here.
        waitFor(() -> shows(about.getWindow().getDecorView(), about.getString(R.string.no_internet_connection)));

        // Switching back to a connected network must replace the banner text with the connected
        // message.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> shows(about.getWindow().getDecorView(), about.getString(R.string.internet_connected)));
    }
}
