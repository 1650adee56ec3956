/*
 * Robolectric tests of pickup booking against the stub courier server, plus static helpers that
 * the other tests import. loggedIn must run first because it starts a fresh server and writes the
 * login state; mastersSeeded then fills the local masters; only then is a screen built. Saves and
 * searches go out through the application's request queue. answered() reports when that queue is
 * empty and TestServer.waitFor polls it, so helpers read dialogs, toasts or adapters only after
 * replies arrive. Forms are driven as a user would: Search screens for client, places and pin, the
 * payment Spinner, the Save menu item, and OK on the dialog.
 */
package com.fentevo.worldex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentevo.worldex.Activities.AssignedPickups;
import com.fentevo.worldex.Activities.DashboardActivity;
import com.fentevo.worldex.Activities.PickupActivity;
import com.fentevo.worldex.Activities.SearchActivity;
import com.fentevo.worldex.ApplicationClass.ApplicationClass;
import com.fentevo.worldex.CommonFillClasses.FillRecordsInLocalDatabase;
import com.fentevo.worldex.Database.DatabaseHandlerInsert;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Models.PODUser;
import com.fentevo.worldex.Models.PaymentModeInfo;
import com.fentevo.worldex.stub.CourierServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.support.v7.widget.RecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickupBookingTest {

    /** Dashboard → Pickup: every field filled as a user does (Search for client, places and pin), Save books it. */
    @Test
    public void pickupBookedOnServer() throws Exception {
        CourierServer server = loggedIn("WX101");
        mastersSeeded();
        PickupActivity form = openFromDashboard(R.id.btnPickup, PickupActivity.class);
        CheckBox close = form.findViewById(R.id.chkClosePickup);
        // Opened from the dashboard, the close checkbox starts checked and cannot be unchecked,
        // which is why IsClosed is sent as 1.
        assertTrue(close.isChecked());
        assertFalse(close.isEnabled());

        edit(form, R.id.txtAwbNo).setText("70010001");
        // Each pick types part of a name and chooses a "Name : Code" entry; the code after the
        // colon is what the server receives, e.g. C002 for the client.
        pick(form, R.id.txtClient, "bharat", "Bharat Textiles : C002");
        pick(form, R.id.txtOrigin, "pun", "Pune : PNQ");
        pick(form, R.id.txtDestination, "del", "Delhi : DEL");
        pick(form, R.id.txtPincode, "1100", "110017");
        edit(form, R.id.txtConsignee).setText("Neha Kapoor");
        edit(form, R.id.txtAddressLine1).setText("9 Lodhi Road");
        edit(form, R.id.txtAddressLine2).setText("New Delhi");
        edit(form, R.id.txtApproxWeight).setText("2.5");
        select(form, "COD");
        edit(form, R.id.txtApproxPieces).setText("3");
        AlertDialog status = save(form);

        assertEquals("Pickup saved for AWB No. 70010001.", shadowOf(status).getMessage().toString());
        JSONObject booking = server.shipment("70010001").getJSONObject("Booking");
        // ConsigneeAddress joins both address lines with a space. PaymentMode 3 is COD, because
        // mastersSeeded numbers Cash, Credit, COD and To Pay as 1 to 4. CreatedBy is the ECode
        // given to loggedIn.
        String[][] sent = {{"PDate", today()}, {"CCode", "C002"}, {"CName", "Bharat Textiles"}, {"Origin", "PNQ"},
                {"Destination", "DEL"}, {"Pin", "110017"}, {"ConsigneeName", "Neha Kapoor"}, {"ConsigneeAddress", "9 Lodhi Road New Delhi"},
                {"PaymentMode", "3"}, {"PickupWt", "2.5"}, {"Pieces", "3"}, {"CreatedBy", "WX101"}, {"IsClosed", "1"}};
        for (String[] field : sent) {
            // The field name is passed as the assertion message, so a failure says which field
            // differs.
            assertEquals(field[0], field[1], booking.getString(field[0]));
        }
        ok(status);
        // A closed pickup ends the form once its dialog is dismissed.
        assertTrue(form.isFinishing());
    }

    /** Fields are checked in screen order and only the first missing one is reported; a booked AWB is refused. */
    @Test
    public void firstMissingFieldReportedAndBookedAwbRefused() throws Exception {
        CourierServer server = loggedIn("WX101");
        mastersSeeded();
        PickupActivity form = Robolectric.buildActivity(PickupActivity.class).setup().get();

        assertSaveSays(form, "Please enter AwbNo");
        edit(form, R.id.txtAwbNo).setText("50010001");
        assertSaveSays(form, "Please select client");
        // A client typed without " : code" is still reported as not selected, as is a destination
        // typed that way below.
        edit(form, R.id.txtClient).setText("Apex Traders");
        assertSaveSays(form, "Please select client");
        edit(form, R.id.txtClient).setText("Apex Traders : C001");
        assertSaveSays(form, "Please enter origin");
        edit(form, R.id.txtOrigin).setText("Pune : PNQ");
        assertSaveSays(form, "Please enter destination");
        // Tapping the pin field before a valid destination only toasts and starts no Search
        // screen.
        form.findViewById(R.id.txtPincode).performClick();
        assertEquals("Please select destination first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        edit(form, R.id.txtDestination).setText("Mumbai");
        assertSaveSays(form, "Please enter destination");
        form.findViewById(R.id.txtPincode).performClick();
        assertEquals("Please select destination first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        edit(form, R.id.txtDestination).setText("Mumbai : BOM");
        assertSaveSays(form, "Please enter approx. weight");
        edit(form, R.id.txtApproxWeight).setText("1");
        assertSaveSays(form, "Please select payment mode type");
        select(form, "Credit");
        assertSaveSays(form, "Please enter approx. pieces");

        edit(form, R.id.txtApproxPieces).setText("1");
        // Every field is now filled, so the refusal comes from the server reply rather than from a
        // local check.
        AlertDialog refused = save(form);
        assertEquals("AWB No. 50010001 is already booked.", shadowOf(refused).getMessage().toString());
        ok(refused);
        assertFalse(form.isFinishing());
        assertEquals("50010001", text(form, R.id.txtAwbNo));
        // The refused save left the stored shipment without a Booking entry.
        assertFalse(server.shipment("50010001").has("Booking"));
    }

    /** A save the server refuses with an error asks to try again; a save cut off by leaving the screen leaves no progress dialog. */
    @Test
    public void failedOrCancelledSaveLeavesNoProgress() throws Exception {
        loggedIn("WX101");
        mastersSeeded();
        ActivityController<PickupActivity> screen = Robolectric.buildActivity(PickupActivity.class).setup();
        PickupActivity form = screen.get();
        edit(form, R.id.txtAwbNo).setText("70030001");
        edit(form, R.id.txtClient).setText("Apex Traders : C001");
        edit(form, R.id.txtOrigin).setText("Pune : PNQ");
        edit(form, R.id.txtDestination).setText("Delhi : DEL");
        edit(form, R.id.txtApproxWeight).setText("1");
        select(form, "Cash");
        edit(form, R.id.txtApproxPieces).setText("1");
        // Changes the stub's data so this save is answered with an error rather than a dialog.
        TestServer.changed(data -> data.put("DeviceToken", "revoked"));
        // The latest alert dialog is not showing, and the failure is reported by toast.
        assertFalse(save(form).isShowing());
        assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());

        // The progress dialog shows as soon as Save is tapped, before any reply.
        shadowOf(form).clickMenuItem(R.id.action_save);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The screen is taken off and back on screen while the request is still in flight; once it
        // is answered, no progress dialog may remain.
        screen.pause().stop().restart().start().resume();
        TestServer.waitFor(PickupBookingTest::answered);
        assertFalse(progress.isShowing());
    }

    /**
     * An assigned pickup left open keeps the form and clears only the AWB for the next one; closing
     * it ends the form and takes the pickup off the assigned list.
     */
    @Test
    public void assignedPickupStaysOpenUntilClosed() throws Exception {
        CourierServer server = loggedIn("WX101");
        mastersSeeded();
        ActivityController<AssignedPickups> assigned = Robolectric.buildActivity(AssignedPickups.class).setup();
        RecyclerView cards = assigned.get().findViewById(R.id.rvPickups);
        // The assigned list loads from the server, so the test waits for both cards before tapping
        // the first.
        TestServer.waitFor(() -> answered() && cards.getChildCount() == 2);
        cards.getChildAt(0).findViewById(R.id.btnPickupForm).performClick();
        PickupActivity form = started(assigned.get(), PickupActivity.class);
        CheckBox close = form.findViewById(R.id.chkClosePickup);
        // A pickup opened from the assigned list starts with close unchecked, unlike one opened
        // from the dashboard.
        assertFalse(close.isChecked());

        edit(form, R.id.txtAwbNo).setText("70020001");
        edit(form, R.id.txtApproxWeight).setText("5");
        edit(form, R.id.txtApproxPieces).setText("1");
        // Saving an open pickup keeps the form and clears only the AWB, so the next AWB reuses the
        // client, pickup request and weight.
        ok(save(form));
        assertFalse(form.isFinishing());
        assertEquals("", text(form, R.id.txtAwbNo));
        assertEquals("Apex Traders : C001", text(form, R.id.txtClient));
        assertEquals("PR2001", text(form, R.id.txtPickupRequest));
        assertEquals("5", text(form, R.id.txtApproxWeight));
        JSONObject first = server.shipment("70020001").getJSONObject("Booking");
        assertEquals("PR2001", first.getString("PickupReqNo"));
        assertEquals("0", first.getString("IsClosed"));
        // No payment mode is selected in this test, yet 1, Cash in the seeded numbering, is sent.
        assertEquals("1", first.getString("PaymentMode"));

        edit(form, R.id.txtAwbNo).setText("70020002");
        // The click checks the box, so this second save closes the pickup and ends the form.
        close.performClick();
        ok(save(form));
        assertTrue(form.isFinishing());
        assertEquals("1", server.shipment("70020002").getJSONObject("Booking").getString("IsClosed"));

        // Cycling the list screen makes it fetch again, and the closed PR2001 card is expected to
        // be gone.
        assigned.pause().stop().restart().start().resume();
        TestServer.waitFor(() -> answered() && cards.getChildCount() == 1);
        assertEquals("Pickup Req No : PR2002", text(cards.getChildAt(0), R.id.txtPickupReqNo));
    }

    // ---- helpers shared by these tests ----

    /** A fresh server, and the login as LoginActivity leaves it: LoginDetail row, LoginCredentials, the phone's IMEI. */
    static CourierServer loggedIn(String eCode) {
        CourierServer server = TestServer.fresh();
        Application app = RuntimeEnvironment.getApplication();
        // WX101 gets one fixed IMEI and any other ECode a second one; the same value goes to the
        // login row, the preferences and the telephony shadow so they agree.
        String imei = eCode.equals("WX101") ? "356938035643809" : "356938035649999";
        PODUser user = new PODUser();
        user.ECode = eCode;
        user.IMEINo = imei;
        new DatabaseHandlerInsert(app).addRecordIntoLogin(user);
        // commit writes the preferences synchronously, so a screen built right after sees the
        // login.
        app.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE).edit().putBoolean("Initialized", true)
                .putString("ECode", eCode).putString("EName", "Driver " + eCode).putString("IMEINo", imei).commit();
        // With READ_PHONE_STATE granted and the device ID set, a read of the device ID gives the
        // IMEI stored above.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        return server;
    }

    /** Masters from the server through the app's own seeding; payment modes as the splash screen stores Table8. */
    static void mastersSeeded() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own seeding fills the masters from the stub server in the background; the wait
        // below covers it.
        new FillRecordsInLocalDatabase(app).downLocalDataFromLive();
        List<PaymentModeInfo> modes = new ArrayList<>();
        for (String name : new String[]{"Cash", "Credit", "COD", "To Pay"}) {
            PaymentModeInfo mode = new PaymentModeInfo();
            // Codes come from the list's size before each add, giving Cash 1, Credit 2, COD 3, To
            // Pay 4.
            mode.PAYMENTMODECODE = String.valueOf(modes.size() + 1);
            mode.PAYMENTMODENAME = name;
            modes.add(mode);
        }
        new DatabaseHandlerInsert(app).addRecordInPaymentModeTable(modes);
        DatabaseHandlerSelect db = new DatabaseHandlerSelect(app);
        // Ready once ClientMaster and DestinationMaster each hold three rows, the counts the stub
        // server provides.
        TestServer.waitFor(() -> db.getRecordCount("ClientMaster") == 3 && db.getRecordCount("DestinationMaster") == 3);
    }

    static <T extends Activity> T openFromDashboard(int buttonId, Class<T> screen) {
        // A dashboard is built and its button tapped, so the target screen gets the exact intent
        // the dashboard sends.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(buttonId).performClick();
        return started(dashboard, screen);
    }

    /** Builds the screen `from` started last, from the intent it started it with. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early if the last started screen is not the expected one, before building it from
        // the intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** True once every request of the app's queue has been answered and delivered. */
    static boolean answered() {
        // A one-element array lets the lambda add to a count it cannot assign as a local.
        int[] inFlight = {0};
        // The filter returns false for every request, so cancelAll cancels nothing and only visits
        // each request in the queue to count it.
        ApplicationClass.getInstance().getRequestQueue().cancelAll(request -> {
            inFlight[0]++;
            return false;
        });
        // Zero means no request is queued or awaiting delivery.
        return inFlight[0] == 0;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static EditText edit(Activity activity, int id) {
        // The return type lets findViewById give an EditText without a cast.
        return activity.findViewById(id);
    }

    /** Taps a Search field of the form, types, taps the choice, and hands the result back to the form. */
    @SuppressWarnings("unchecked")
    static void pick(Activity form, int fieldId, String typed, String choice) {
        form.findViewById(fieldId).performClick();
        // The field starts SearchActivity for a result; its intent is reused to build the search
        // screen and to deliver the result back.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
        ListView list = search.findViewById(R.id.listview_destination);
        edit(search, R.id.edit_search).setText(typed);
        // Typing triggers a server search, so the list has no adapter until the reply arrives.
        TestServer.waitFor(() -> answered() && list.getAdapter() != null);
        // The choice is found by its display text in the adapter, then clicked at that position.
        int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(choice);
        list.performItemClick(null, position, position);
        assertTrue(search.isFinishing());
        // Hands the search's result code and intent back to the form, as the system does when a
        // started-for-result screen finishes.
        shadowOf(form).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(choice, edit(form, fieldId).getText().toString());
    }

    @SuppressWarnings("unchecked")
    static void select(Activity form, String paymentMode) {
        Spinner spinner = form.findViewById(R.id.spnPaymentMode);
        // The payment mode is chosen by its display name's position in the Spinner's adapter.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(paymentMode));
    }

    /** Taps Save and returns the dialog that the server's answer brings. */
    static AlertDialog save(Activity form) {
        shadowOf(form).clickMenuItem(R.id.action_save);
        // The dialog comes with the server reply, so the queue must drain before the latest dialog
        // is read.
        TestServer.waitFor(PickupBookingTest::answered);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the dialog's OK (its listener runs from the main looper). */
    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the OK click posts, such as clearing the form or
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertSaveSays(Activity form, String message) {
        // There is no wait here: a failed local check toasts its message without sending any
        // request.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static String today() {
        // Matches the date format the form sends as PDate, with English month names whatever the
        // device locale.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
    }
}
