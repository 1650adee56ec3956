/*
 * Reads the system location mode when a broadcast arrives. When location is off or in battery
 * saving mode, it launches LocationServicesActivity so the user can turn location on.
 */
package com.fentevo.worldex.broadCast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class LocationServicesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // If the setting is absent, the default LOCATION_MODE_OFF is used and the screen is
        // opened.
        int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);

        switch (locationMode) {
            // High accuracy and sensors-only modes start nothing.
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:

                break;
            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:

                break;
            // Battery saving falls through and is handled like location turned off
            case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
            case Settings.Secure.LOCATION_MODE_OFF:
                Intent locationServicesIntent = new Intent(context, LocationServicesActivity.class);
                // NEW_TASK is needed because the receiver's Context is not an activity.
                locationServicesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(locationServicesIntent);
                break;
        }
    }
}
