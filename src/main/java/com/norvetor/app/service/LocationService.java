/*
 * Tracks the device's latest location for screens that bind it. onCreate seeds the location from
 * the last fix of each provider the device has and subscribes to updates, onLocationChanged
 * overwrites it, and onDestroy unsubscribes. onBind returns a binder wrapping this service,
 * through which callers read getLocation(). The static helpers check and open the location
 * settings without binding.
 */
package com.norvetor.app.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

/**
 * Bound service that keeps the latest location from the network and GPS providers while a
 * screen is bound to it.
 */
public class LocationService extends Service implements LocationListener {
    LocationManager locationManager;
    /**
     * Stays null until a last known fix or an update arrives, so callers of getLocation must
     * handle null.
     */
    Location location;

    public Location getLocation() {
        return location;
    }

    /**
     * True when the GPS or network provider is switched on.
     */
    public static boolean isLocationAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Opens the system location settings so the user can switch a provider on.
     */
    public static void requestLocation(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Network comes before GPS, so when both have a last fix the GPS one is kept because it is
        // assigned last.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            // Providers the device lacks are skipped rather than queried or subscribed.
            if (locationManager.getAllProviders().contains(provider)) {
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                if (lastKnown != null) {
                    location = lastKnown;
                }
                // Each provider reports at most every 10,000 ms and only after at least 10 metres
                // of movement.
                locationManager.requestLocationUpdates(provider, 10000, 10, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        // One call removes the subscriptions to both providers, since this one listener was
        // registered with each.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new TotemServiceBinder(this);
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // The newest fix from any provider replaces the stored one, whatever its accuracy or
        // source.
        location = newLocation;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
