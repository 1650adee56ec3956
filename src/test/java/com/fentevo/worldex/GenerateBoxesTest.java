/*
 * Robolectric tests of the box-generation screen against the stub courier server, using the login
 * and screen helpers of PickupBookingTest. Each test logs in a driver with a fresh server, fills
 * the AWB and box fields, and taps Save. It then checks the dialog or toast shown and what the
 * server holds for the shipment. The boxes helper turns a shipment's Boxes array into one JSON
 * string of box numbers, so a whole list is checked with one assertion.
 */
package com.fentevo.worldex;

import android.app.AlertDialog;

import com.fentevo.worldex.Activities.GenerateBoxesActivity;
import com.fentevo.worldex.stub.CourierServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fentevo.worldex.PickupBookingTest.assertSaveSays;
import static com.fentevo.worldex.PickupBookingTest.edit;
import static com.fentevo.worldex.PickupBookingTest.loggedIn;
import static com.fentevo.worldex.PickupBookingTest.ok;
import static com.fentevo.worldex.PickupBookingTest.save;
import static com.fentevo.worldex.PickupBookingTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GenerateBoxesTest {

    /** Dashboard → Generate Boxes: a From..To range is added to the shipment on the server, and OK clears the form. */
    @Test
    public void rangeAddedOnServerAndFormCleared() throws Exception {
        CourierServer server = loggedIn("WX101");
        GenerateBoxesActivity screen = PickupBookingTest.openFromDashboard(R.id.btnGenerateBoxes, GenerateBoxesActivity.class);
        edit(screen, R.id.txtAWBNo).setText("50010002");
        edit(screen, R.id.txtBoxNoFrom).setText("2");
        edit(screen, R.id.txtBoxNoTo).setText("4");
        AlertDialog status = save(screen);

        assertEquals("3 box(es) generated for AWB No. 50010002.", shadowOf(status).getMessage().toString());
        // Box 1 is already on the server for this AWB (the second test shows it alone), so the
        // range 2..4 adds 4 - 2 + 1 = 3 boxes, which is the 3 in the message, and the list becomes
        // 1 to 4.
        assertEquals("[\"1\",\"2\",\"3\",\"4\"]", boxes(server, "50010002"));
        ok(status);
        // Only after OK are all four inputs expected empty, including the single Box No. field
        // that this test never filled.
        for (int id : new int[]{R.id.txtAWBNo, R.id.txtBoxNo, R.id.txtBoxNoFrom, R.id.txtBoxNoTo}) {
            assertEquals("", text(screen, id));
        }
    }

    /** Empty AWB, neither box nor range, both, From > To: each reported, nothing posted. */
    @Test
    public void invalidEntriesReportedAndNothingPosted() throws Exception {
        CourierServer server = loggedIn("WX101");
        // Built directly rather than from the dashboard, since only the validation is under test.
        GenerateBoxesActivity screen = Robolectric.buildActivity(GenerateBoxesActivity.class).setup().get();
        assertSaveSays(screen, "Please Enter Awb No..!");
        edit(screen, R.id.txtAWBNo).setText("50010002");
        assertSaveSays(screen, "Please Enter Either Box No. Or a Range of Box Nos..");
        edit(screen, R.id.txtBoxNo).setText("5");
        edit(screen, R.id.txtBoxNoFrom).setText("1");
        edit(screen, R.id.txtBoxNoTo).setText("2");
        assertSaveSays(screen, "Please Enter Only Box No. Or a Range of Box Nos..!");
        // With Box No. cleared and From set to 4 against To 2, only the From > To check is left to
        // fail.
        edit(screen, R.id.txtBoxNo).setText("");
        edit(screen, R.id.txtBoxNoFrom).setText("4");
        assertSaveSays(screen, "Box No. From must be Smaller Than Box No. To.!");
        // Waiting for the request queue to drain makes sure any request a check let through would
        // have reached the server before the list is read.
        TestServer.waitFor(PickupBookingTest::answered);
        // Only the pre-existing box 1 remains, so none of the four refused saves posted anything.
        assertEquals("[\"1\"]", boxes(server, "50010002"));
    }

    /** One box number for an AWB the server does not know: refused, and the form is kept. */
    @Test
    public void unknownAwbRefusedAndFormKept() {
        // The returned server is not needed here, only the login state that loggedIn stores.
        loggedIn("WX101");
        GenerateBoxesActivity screen = Robolectric.buildActivity(GenerateBoxesActivity.class).setup().get();
        edit(screen, R.id.txtAWBNo).setText("99999999");
        edit(screen, R.id.txtBoxNo).setText("1");
        AlertDialog refused = save(screen);
        assertEquals("AWB No. 99999999 not found.", shadowOf(refused).getMessage().toString());
        ok(refused);
        // After the refusal is dismissed, the AWB and box number are still in their fields, unlike
        // after a successful save.
        assertEquals("99999999", text(screen, R.id.txtAWBNo));
        assertEquals("1", text(screen, R.id.txtBoxNo));
    }

    /**
     * Reads each box's BoxNo in server order into a new array, so the result's toString gives a
     * compact form such as ["1","2"].
     */
    private static String boxes(CourierServer server, String awb) throws Exception {
        JSONArray boxes = server.shipment(awb).getJSONArray("Boxes");
        JSONArray numbers = new JSONArray();
        for (int i = 0; i < boxes.length(); i++) {
            numbers.put(boxes.getJSONObject(i).getString("BoxNo"));
        }
        return numbers.toString();
    }
}
