/*
 * Tests that the pickup form's Scan button opens the capture screen and that the scanner's result
 * lands in the AWB field, with the form held in portrait.
 */
package com.fentevo.worldex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.fentevo.worldex.Activities.CustomScannerActivity;
import com.fentevo.worldex.Activities.PickupActivity;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static com.fentevo.worldex.PickupBookingTest.loggedIn;
import static com.fentevo.worldex.PickupBookingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    /**
     * Pickup form: Scan opens the capture screen through IntentIntegrator (it asks for the camera),
     * and the result as the scanner returns it fills the AWB field.
     */
    @Test
    public void scanFillsPickupAwb() {
        loggedIn("WX101");
        PickupActivity form = PickupBookingTest.openFromDashboard(R.id.btnPickup, PickupActivity.class);
        form.findViewById(R.id.btnScan).performClick();
        // The scan is started for a result under IntentIntegrator's request code, which is how the
        // form recognises the answer.
        ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        assertEquals(CustomScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The capture screen is built from the same intent only to check that it asks for the
        // camera.
        CustomScannerActivity scanner = Robolectric.buildActivity(CustomScannerActivity.class, scan.intent).setup().get();
        assertTrue(Arrays.asList(shadowOf(scanner).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));

        // The answer is shaped like the scanner's own: the scan action, with the code and its
        // format as extras.
        Intent result = new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "70030001").putExtra(Intents.Scan.RESULT_FORMAT, "CODE_128");
        // Delivered straight to the form as the result of the scan intent, with no real capture.
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, result);
        assertEquals("70030001", text(form, R.id.txtAwbNo));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, form.getRequestedOrientation());
    }
}
