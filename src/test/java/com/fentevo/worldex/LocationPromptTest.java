/*
 * Robolectric tests of the location prompt. One test changes the system location mode and
 * broadcasts a providers change while a dashboard is set up, then checks which modes start the
 * prompt screen. The other taps the prompt's button, answers the permission request as granted,
 * and expects the location settings screen to open and the prompt to finish. The helper drains
 * earlier started activities so that only the broadcast's effect is seen.
 */
package com.fentevo.worldex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.fentevo.worldex.broadCast.LocationServicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.fentevo.worldex.StartupLoginTest.LOCATION;
import static com.fentevo.worldex.StartupLoginTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location prompt. */
@RunWith(RobolectricTestRunner.class)
public class LocationPromptTest {

    /** Sets the system location mode, broadcasts the providers change and gives the screen it opened, or null. */
    private static Intent providersChangeTo(int mode) {
        // The mode is written to the secure settings first, so whatever handles the broadcast
        // reads the new value.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
        // Idling the main looper runs anything the settings change posted before the
        // started-activity queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drop what the mode change itself may have started
        }
        // The providers-changed broadcast is what should lead to the prompt, so its started
        // activity is the only one the helper returns.
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void providersChangeOnADashboardOpensThePromptUnlessHighAccuracy() {
        TestServer.fresh();
        // The prompt is expected only while a dashboard is up, hence the setup before any mode
        // change.
        DashboardTest.dashboard();

        // High accuracy is the one mode checked that starts nothing, so the helper gives null.
        assertNull(providersChangeTo(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY));
        Intent batterySaving = providersChangeTo(Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        assertEquals(LocationServicesActivity.class.getName(), batterySaving.getComponent().getClassName());
        // The prompt is started from outside an activity, where Android requires
        // FLAG_ACTIVITY_NEW_TASK, so the test checks the flag is set.
        assertTrue((batterySaving.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent off = providersChangeTo(Settings.Secure.LOCATION_MODE_OFF);
        assertEquals(LocationServicesActivity.class.getName(), off.getComponent().getClassName());
    }

    @Test
    public void promptButtonAsksPermissionThenOpensLocationSettingsAndCloses() {
        TestServer.fresh();
        LocationServicesActivity prompt = Robolectric.buildActivity(LocationServicesActivity.class).setup().get();
        prompt.findViewById(R.id.btnLocationSevices).performClick();
        // The button first asks for permission, and the request is captured to answer it by hand
        // below.
        ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        // While the permission answer is pending, the prompt must stay open.
        assertFalse(prompt.isFinishing());

        // The shadow application is granted the permissions too, so a permission check made while
        // handling the result sees them as held.
        shadowOf(app()).grantPermissions(LOCATION);
        // The result is delivered by hand with a grant in each of its two entries, as the system
        // would after the user allows.
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent settings = shadowOf(prompt).getNextStartedActivity();
        // Intents started earlier are skipped until the location-source settings intent turns up.
        while (!Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(prompt).getNextStartedActivity();
        }
        assertTrue(prompt.isFinishing());
    }
}
