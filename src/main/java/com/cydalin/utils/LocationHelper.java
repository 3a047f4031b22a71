/*
 * Tracks the device position through the network and GPS providers and turns each reported fix
 * into a city name. The constructor calls updateLocation at once, which registers this object for
 * location updates and seeds latitude and longitude from a last-known fix. The registration lasts
 * until stopUpdates. Each onLocationChanged callback reverse-geocodes the fix on a background
 * thread into the static cityName. getCity returns that name, which reads "CITY" until a lookup
 * succeeds.
 */
package com.cydalin.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.cydalin.utils.log.AppLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper implements LocationListener {

    final Context context;
    protected LocationManager locationManager;
    Location lastLocation;
    boolean city = false;
    boolean networkEnabled = false;
    boolean providerDisabled = false;
    double latitude;
    double longitude;
    /**
     * Static, so all instances share the last geocoded locality. Geocoder threads write it without
     * synchronization, and getCity reads it.
     */
    static String cityName = "CITY";

    public LocationHelper(Context context) {
        this.context = context;
        updateLocation();
    }

    /**
     * Asks the network provider first and falls back to GPS only when the network gave no
     * last-known fix. Each provider used is registered for updates every 60 s or 10 m. Any
     * exception, such as a missing location permission, is swallowed, and the current
     * lastLocation, possibly null, is returned.
     */
    public Location updateLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            city = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (city || networkEnabled) {
                providerDisabled = true;
                if (networkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 10.0F,
                            this);
                    AppLog.debug("Network", "Network");
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }
                if (city) {
                    if (lastLocation == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 10.0F,
                                this);
                        AppLog.debug("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return lastLocation;
    }

    public void stopUpdates() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    public String getCity() {
        return cityName;
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Geocoder lookups block on I/O, so each fix is resolved on a new thread of its own rather
        // than on the callback thread.
        Thread t = new Thread() {
            public void run() {
                Geocoder gcd = new Geocoder(context, Locale.getDefault());
                List<Address> addresses;
                try {
                    addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // Only the first address is used. getLocality can return null, which then
                    // replaces the city name.
                    if (addresses.size() > 0)
                        cityName = addresses.get(0).getLocality();
                } catch (IOException e) {
                }
            }
        };
        t.start();
    }

    @Override
    public void onProviderDisabled(String arg0) {
        providerDisabled = true;
    }

    @Override
    public void onProviderEnabled(String arg0) {
        providerDisabled = false;
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

}
