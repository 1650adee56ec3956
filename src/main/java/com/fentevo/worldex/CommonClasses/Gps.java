/*
 * Tracks the device position through the fused location provider. The constructor builds a
 * high-accuracy request and immediately registers a callback. Each result updates the stored
 * latitude and longitude, and getLat and getLng format those coordinates as strings with eight
 * decimals. The provider client is created lazily on first registration and reused, and
 * unregisterForLocationUpdates stops the callback through that same client. Coordinates stay 0.0
 * until the first accepted fix arrives.
 */
package com.fentevo.worldex.CommonClasses;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.Locale;

public class Gps extends Activity{
    static final int REQUEST_CHECK_SETTINGS = 999;

    private FusedLocationProviderClient mFusedLocationClient = null;

    private LocationRequest mLocationRequestHighAccuracy;
    /**
     * Last Location received by device
     */
    Location lastLocation = null;

    /**
     * Latitude received by device
     */
    double lat;
    /**
     * Longitude received by device
     */
    double lng;

    /**
     * to manage update on location
     */
    LocationRequest locationRequest;

    Context context;

    public Gps(Context context) {

        this.context = context;
        locationRequest = LocationRequest.create();
        // Updates are wanted about every 30 seconds but may be accepted as often as every second,
        // for example when another client of the provider requests faster fixes.
        locationRequest.setInterval(30000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Registration comes last so that the request is fully configured first; locationCallback
        // is a field initializer and so is already set before this constructor body runs.
        registerForLocationUpdates();
    }

    /**
     * Register for periodic location updates.
     */
    @SuppressLint("MissingPermission")
    void registerForLocationUpdates() {
        // Location permission must already be granted before this runs, since the lint check is
        // suppressed; callbacks are delivered on the calling thread's Looper.
        getFusedLocationProviderClient().requestLocationUpdates(locationRequest, locationCallback, Looper
                .myLooper());
    }

    @NonNull
    private FusedLocationProviderClient getFusedLocationProviderClient() {
        // The client is built once and cached, so register and unregister both act on the same
        // instance.
        if (mFusedLocationClient == null)
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this.context);
        return mFusedLocationClient;
    }

    /**
     * Unregister for location callbacks.
     */
    void unregisterForLocationUpdates() {
        if (mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Callbacks from location services.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // getLastLocation takes the newest fix in the result, and lastLocation keeps it even
            // when updatePosition rejects it.
            lastLocation = locationResult.getLastLocation();
            updatePosition(lastLocation);
        }
    };

    /**
     * Store the new position, ignoring missing or zero coordinates.
     */
    public void updatePosition(Location location) {
        // A null location, or one whose latitude or longitude is exactly 0.0, is skipped and the
        // previous values are kept.
        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            this.lat = location.getLatitude();
            this.lng = location.getLongitude();
        }
    }

    /**
     * Latitude String
     *
     * @return String -
     */
    public String getLat() {
        return createFractionString(lat);
    }

    /**
     * Longitude String
     *
     * @return String -
     */
    public String getLng() {
        return createFractionString(lng);
    }

    private String createFractionString(double fraction) {
        // The default locale is used, so the decimal separator can be a comma; for example, 1.5
        // becomes 1.50000000 under an English locale.
        return String.format(Locale.getDefault(), FRACTIONAL_FORMAT, fraction);
    }

    private String createAccuracyString(float accuracy) {
        return String.format(Locale.getDefault(), ACCURACY_FORMAT, accuracy);
    }


    private static final String FRACTIONAL_FORMAT = "%.8f";
    private static final String ACCURACY_FORMAT = "%.1fm";

}
