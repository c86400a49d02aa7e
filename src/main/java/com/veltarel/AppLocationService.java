/*
 * Wraps the system LocationManager taken from the context passed to the constructor, so callers
 * build it directly with a context rather than by binding. requestLastLocation registers this
 * object for updates on a provider and returns the provider's cached fix. The update callback then
 * cancels that registration.
 */
package com.veltarel;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Requests updates from the given provider and answers with its last known fix, so the listener
 * methods here receive an update but do not feed the value returned; the first update ends the
 * request.
 */
public class AppLocationService extends Service implements LocationListener {

    Location lastLocation;
    protected LocationManager locationManager;

    Context context;

    public AppLocationService(Context context) {
        this.context = context;
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Location requestLastLocation(String provider) {
        if(locationManager.isProviderEnabled(provider)) {
            // Asks for updates at most every 1000 ms or 10 m of movement, and the registration
            // lasts until onLocationChanged removes it.
            locationManager.requestLocationUpdates(
                provider,
                1000,
                10,
                this
            );
            if (locationManager != null) {
                // The cached fix can be null, for example when the provider has not produced one
                // yet; the same value is also kept in lastLocation.
                return lastLocation = locationManager
                    .getLastKnownLocation(provider);
            }
        }
        // A disabled provider gives null without registering any listener.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        float acr = location.getAccuracy();
        // Unregistering here means each request delivers at most one callback.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound.
        return null;
    }
}
