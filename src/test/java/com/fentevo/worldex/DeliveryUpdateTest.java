/*
 * Tests DeliveryUpdateActivity, where typing or scanning an AWB looks it up on the server and
 * fills six labelled detail fields, and Update opens DeliveryFormActivity for a found AWB. setUp
 * resets the server and logs in before each test. Because the lookup answers asynchronously, each
 * test waits with TestServer.waitFor for a label to change before asserting, and assertDetails
 * then compares all six labels in LABELS order.
 */
package com.fentevo.worldex;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fentevo.worldex.Activities.CustomScannerActivity;
import com.fentevo.worldex.Activities.DashboardActivity;
import com.fentevo.worldex.Activities.DeliveryFormActivity;
import com.fentevo.worldex.Activities.DeliveryUpdateActivity;
import com.fentevo.worldex.ApplicationClass.ApplicationClass;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryUpdateTest {

    /**
     * Detail label ids in the order assertDetails expects its strings: consignor, consignee,
     * quantity, charge weight, payment type, amount.
     */
    private static final int[] LABELS = {R.id.txtConsignor, R.id.txtConsignee, R.id.txtQuantity,
            R.id.txtChargeWeight, R.id.txtPaymentType, R.id.txtAmount};

    @Before
    public void setUp() {
        TestServer.fresh();
        DeliveryFormTest.login();
    }

    /** Dashboard → Delivery Update: a typed AWB shows the server's details; Update opens the form. */
    @Test
    public void typedAwbShowsDetailsAndUpdateOpensTheForm() {
        // The activity is built from the intent the dashboard started, so it receives whatever
        // extras the dashboard set.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnDeliveryUpdate).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DeliveryUpdateActivity.class.getName(), started.getComponent().getClassName());
        DeliveryUpdateActivity activity = Robolectric.buildActivity(DeliveryUpdateActivity.class, started).setup().get();

        ((EditText) activity.findViewById(R.id.txtAwbNo)).setText("50010001");
        // Setting the text alone starts the lookup; the Consignor label gaining a value shows the
        // answer has arrived.
        TestServer.waitFor(() -> !label(activity, R.id.txtConsignor).equals("Consignor : "));
        assertDetails(activity, "Consignor : Apex Traders", "Consignee : Sunita Rao", "Qty : 2",
                "Charge Weight : 3.5", "Payment Type : COD", "Amount : 1450");

        // With a found AWB, Update passes it as the awbNo extra to the form and finishes this
        // screen.
        activity.findViewById(R.id.btnUpdate).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeliveryFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("50010001", form.getStringExtra("awbNo"));
        assertTrue(activity.isFinishing());
    }

    /** An unknown AWB resets the details to bare labels, and Update refuses it, as it does an empty one. */
    @Test
    public void updateRefusesUnknownAndEmptyAwb() {
        DeliveryUpdateActivity activity = Robolectric.setupActivity(DeliveryUpdateActivity.class);
        EditText awb = activity.findViewById(R.id.txtAwbNo);
        awb.setText("50010002");
        // A known AWB is loaded first so the reset to bare labels by the unknown one is
        // observable, not just the initial empty state.
        TestServer.waitFor(() -> label(activity, R.id.txtConsignor).equals("Consignor : Bharat Textiles"));
        awb.setText("59999999");
        TestServer.waitFor(() -> label(activity, R.id.txtConsignor).equals("Consignor : "));
        assertDetails(activity, "Consignor : ", "Consignee : ", "Qty : ", "Charge Weight : ", "Payment Type : ", "Amount : ");

        // Update names two cases apart: an AWB without details is invalid, an empty field is
        // empty; neither starts an activity or finishes the screen.
        activity.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Please enter a valid Awb No.", ShadowToast.getTextOfLatestToast());
        awb.setText("");
        activity.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Awb No. cannot be empty.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** An AWB the server answers with an error, no record or part of one clears the earlier AWB's details. */
    @Test
    public void unusableAnswerClearsEarlierDetails() {
        DeliveryUpdateActivity activity = Robolectric.setupActivity(DeliveryUpdateActivity.class);
        EditText awb = activity.findViewById(R.id.txtAwbNo);
        // Three unusable answers: an error object, an empty array, and a record carrying only a
        // consignor. Each round first loads 50010002 normally so there are earlier details to
        // clear.
        for (String answer : new String[]{"[{\"Error\":\"Invalid DeviceToken\"}]", "[]", "[{\"Consignor\":\"Apex Traders\"}]"}) {
            ReflectionHelpers.setField(ApplicationClass.getInstance(), "mRequestQueue", null); // the stand-in server again
            awb.setText("50010002");
            TestServer.waitFor(() -> label(activity, R.id.txtConsignor).equals("Consignor : Bharat Textiles"));
            // From here the lookup receives the given answer, so the details for 50010009 come
            // back unusable and the labels must reset.
            DeliveryFormTest.answerAll(answer);
            awb.setText("50010009");
            TestServer.waitFor(() -> label(activity, R.id.txtConsignor).equals("Consignor : "));
            assertDetails(activity, "Consignor : ", "Consignee : ", "Qty : ", "Charge Weight : ", "Payment Type : ", "Amount : ");
        }
        // After the partial record, Update still treats the AWB as invalid.
        activity.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Please enter a valid Awb No.", ShadowToast.getTextOfLatestToast());
    }

    /** Scan opens the capture screen; the code it returns fills the AWB field and fetches its details. */
    @Test
    public void scannedAwbFillsTheField() {
        DeliveryUpdateActivity activity = Robolectric.setupActivity(DeliveryUpdateActivity.class);
        // Scan starts CustomScannerActivity for a result under IntentIntegrator's request code.
        activity.findViewById(R.id.btnScan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        // The reply is shaped like a ZXing scan result: the scanned text plus its barcode format.
        Intent scanned = new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "50010003")
                .putExtra(Intents.Scan.RESULT_FORMAT, "CODE_128");
        // receiveResult matches the reply to the recorded request and calls onActivityResult,
        // which fills the field; the field change then fetches that AWB's details.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, scanned);
        assertEquals("50010003", ((EditText) activity.findViewById(R.id.txtAwbNo)).getText().toString());
        TestServer.waitFor(() -> label(activity, R.id.txtAmount).equals("Amount : 320"));
        assertEquals("Consignor : Coastal Pharma", label(activity, R.id.txtConsignor));
    }

    /**
     * expected needs at least six entries; any beyond LABELS.length are ignored.
     */
    private static void assertDetails(Activity activity, String... expected) {
        for (int i = 0; i < LABELS.length; i++) {
            assertEquals(expected[i], label(activity, LABELS[i]));
        }
    }

    private static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
