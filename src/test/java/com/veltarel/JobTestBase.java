package com.veltarel;

import static org.robolectric.Shadows.shadowOf;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.mockito.MockedStatic;

import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;
import backend.BackendServer;

/**
 * Runs each job against a fresh backend stand-in on a free port, with the app's base_url setting
 * pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    static {
        // Retrofit hands replies to the main looper only on Android's VM, which Robolectric hosts.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected BackendServer server;
    protected Context app;
    private MockedStatic<CameraUpdateFactory> cameraUpdates;
    private MockedStatic<BitmapDescriptorFactory> descriptors;

    @Before
    public void startBackend() {
        // Play services is absent: the maps' static factories are not initialized
        cameraUpdates = mockStatic(CameraUpdateFactory.class);
        descriptors = mockStatic(BitmapDescriptorFactory.class);
        // Port 0 asks for a free port, so baseUrl() is read only after start, when it carries the
        // port actually bound.
        server = BackendServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // Both the saved base_url setting and ApiClient point at the same server, so screens that
        // read the setting and direct ApiClient calls reach one backend.
        AppHelper.saveBaseUrl(app, server.baseUrl());
        ApiClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopBackend() {
        server.stop();
        // Static mocks stay registered on this thread until closed; an open one would make the
        // next test's mockStatic of the same class fail.
        cameraUpdates.close();
        descriptors.close();
    }

    /**
     * A GoogleMap stand-in for a screen's onMapReady (no map becomes ready without Play services):
     * its markers keep their position, so a run can check what the screen drew (verify addMarker,
     * addPolyline, ... on it).
     */
    protected static GoogleMap mapStandIn() {
        // Deep stubs make chained calls on the map return mocks instead of null, so a screen's map
        // setup does not throw.
        GoogleMap map = mock(GoogleMap.class, RETURNS_DEEP_STUBS);
        AtomicInteger ids = new AtomicInteger();
        when(map.addMarker(any())).thenAnswer(call -> {
            MarkerOptions options = call.getArgument(0);
            // The position is held outside the mock so setPosition changes what getPosition
            // returns later, as a real marker moves.
            AtomicReference<LatLng> position = new AtomicReference<>(options.getPosition());
            Marker marker = mock(Marker.class);
            // Ids count per map, m1, m2, ..., so each marker's id differs.
            when(marker.getId()).thenReturn("m" + ids.incrementAndGet());
            when(marker.getTitle()).thenReturn(options.getTitle());
            when(marker.getPosition()).thenAnswer(c -> position.get());
            doAnswer(c -> { position.set(c.getArgument(0)); return null; }).when(marker).setPosition(any());
            return marker;
        });
        return map;
    }

    /** Logs in as LoginActivity does on success: authenticate, then save the session. */
    protected JsonObject logIn(String email, String password) throws Exception {
        ApiService api = ApiClient.create(ApiService.class);
        JsonObject reply = api.authenticate(email, password, AppHelper.getTenantId(app), null, null, null, null, 103,
                AppHelper.getDeviceUuid(app), "ktrackindia", app.getPackageName(), "android").execute().body();
        AppHelper.saveUserSession(app, reply, server.baseUrl(), false);
        return reply;
    }

    /** Runs the main looper until the condition holds; replies arrive from the network threads. */
    protected void waitFor(BooleanSupplier condition) {
        // The 10 s budget is checked before each idle, so a slow condition fails with an
        // AssertionError rather than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs the tasks posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
