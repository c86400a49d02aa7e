package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.ktrackingandroid.R;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.network.ApiClient;
import app.util.AppHelper;

public class LoginJobTest extends JobTestBase {

    private LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the screen saves the default server; the run points the setting at the stand-in
        AppHelper.saveBaseUrl(app, server.baseUrl());
        ApiClient.setBaseUrl(server.baseUrl());
        return login;
    }

    @Test
    public void logsInAndOpensTheDashboard() {
        LoginActivity login = openLogin();
        ((TextView) login.findViewById(R.id.tv_username)).setText("demo@fleet.test");
        ((TextView) login.findViewById(R.id.tv_password)).setText("demo123");
        ((Button) login.findViewById(R.id.btn_login)).performClick();

        waitFor(() -> shadowOf(login).getNextStartedActivity() != null || AppHelper.isLoggedIn(app) && login.isFinishing());
        assertTrue(AppHelper.isLoggedIn(app));
        assertEquals(server.baseUrl(), AppHelper.getBaseUrl(app));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = openLogin();
        ((TextView) login.findViewById(R.id.tv_username)).setText("demo@fleet.test");
        ((TextView) login.findViewById(R.id.tv_password)).setText("nope");
        ((Button) login.findViewById(R.id.btn_login)).performClick();

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertTrue(!AppHelper.isLoggedIn(app));
    }
}
