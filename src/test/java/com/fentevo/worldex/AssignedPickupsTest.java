/*
 * Robolectric tests of the assigned-pickups screen for a logged-in user. They cover the cards
 * built from the server's open pickups, the prefilled pickup form a card opens, the call button's
 * permission-then-dial path, and the no-records view for an empty list or an error answer. Each
 * test logs in through the PickupBookingTest helpers, starts the screen and waits on the stubbed
 * server before reading any view. The cards helper at the end holds a test until the first load
 * has drawn its cards.
 */
package com.fentevo.worldex;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.fentevo.worldex.Activities.AssignedPickups;
import com.fentevo.worldex.Activities.PickupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.fentevo.worldex.PickupBookingTest.answered;
import static com.fentevo.worldex.PickupBookingTest.edit;
import static com.fentevo.worldex.PickupBookingTest.loggedIn;
import static com.fentevo.worldex.PickupBookingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssignedPickupsTest {

    /** Dashboard → Assigned Pickups: one card per open pickup of this user; a "null" field shows only its label. */
    @Test
    public void openPickupsShownAsCards() {
        loggedIn("WX101");
        // The cards helper waits until the server has answered and both cards are laid out, so the
        // getChildAt calls below never read an empty list.
        RecyclerView cards = cards(PickupBookingTest.openFromDashboard(R.id.btnAssignedPickups, AssignedPickups.class));

        View first = cards.getChildAt(0);
        assertEquals("Pickup Req No : PR2001", text(first, R.id.txtPickupReqNo));
        assertEquals("Client : Apex Traders : C001", text(first, R.id.txtClient));
        assertEquals("Pickup Address : Plot 4, Hinjewadi Phase 1, Pune", text(first, R.id.txtConsignorAdd));
        assertEquals("Destination : Delhi : DEL", text(first, R.id.txtDestination));
        assertEquals("PickupTime : 11:30", text(first, R.id.txtPickUpTime));
        View second = cards.getChildAt(1);
        assertEquals("Pickup Req No : PR2002", text(second, R.id.txtPickupReqNo));
        assertEquals("Destination :", text(second, R.id.txtDestination));
        assertEquals("PickupTime :", text(second, R.id.txtPickUpTime));
    }

    /** Pickup Form opens the pickup form filled from the card; "null" fields stay empty, the client is fixed. */
    @Test
    public void pickupFormOpensPrefilled() {
        loggedIn("WX101");
        // Masters are seeded first so the form has its lists, such as the payment modes behind the
        // Credit selection checked below.
        PickupBookingTest.mastersSeeded();
        AssignedPickups screen = Robolectric.buildActivity(AssignedPickups.class).setup().get();
        // Index 1 is the second card, PR2002, whose null fields show as empty boxes in the form.
        cards(screen).getChildAt(1).findViewById(R.id.btnPickupForm).performClick();
        // peek leaves the intent queued, so started can still take that same intent and build the
        // form from it.
        assertEquals("ASSIGNEDPICKUPS", shadowOf(screen).peekNextStartedActivity().getStringExtra("FROMPAGE"));
        PickupActivity form = PickupBookingTest.started(screen, PickupActivity.class);

        assertEquals("60010001", text(form, R.id.txtAwbNo));
        assertEquals("Coastal Pharma : C003", text(form, R.id.txtClient));
        // The client comes from the assigned pickup, so its field is disabled, while the
        // close-pickup box stays editable.
        assertFalse(edit(form, R.id.txtClient).isEnabled());
        assertEquals("PR2002", text(form, R.id.txtPickupRequest));
        assertEquals("Pune : PNQ", text(form, R.id.txtOrigin));
        assertEquals("", text(form, R.id.txtDestination));
        assertEquals("", text(form, R.id.txtPincode));
        assertEquals("Credit", ((Spinner) form.findViewById(R.id.spnPaymentMode)).getSelectedItem());
        assertEquals("4", text(form, R.id.txtApproxWeight));
        assertEquals("2", text(form, R.id.txtApproxPieces));
        CheckBox close = form.findViewById(R.id.chkClosePickup);
        assertFalse(close.isChecked());
        assertTrue(close.isEnabled());
    }

    /** Call asks for the phone permission and dials the consignor once it is granted. */
    @Test
    public void callDialsAfterPhonePermission() {
        loggedIn("WX101");
        AssignedPickups screen = Robolectric.buildActivity(AssignedPickups.class).setup().get();
        cards(screen).getChildAt(0).findViewById(R.id.btnCall).performClick();
        // Before the permission is granted, the click must not dial and must show no toast.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The request made by the click; its code and permission list are passed back unchanged
        // below.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CALL_PHONE));

        // Robolectric does not answer a permission request on its own, so the test grants the
        // permissions and then calls onRequestPermissionsResult itself, with one GRANTED entry per
        // requested permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // Once granted, the screen dials card 0's consignor number as a tel: URI and toasts it.
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9822100001", call.getDataString());
        assertEquals("calling... 9822100001", ShadowToast.getTextOfLatestToast());
    }

    /** No open pickups: the no-records view. */
    @Test
    public void noPickupsShowsNoRecords() {
        // WX999 has no open pickups in the stub data, so the first answer is empty.
        loggedIn("WX999");
        AssignedPickups screen = Robolectric.buildActivity(AssignedPickups.class).setup().get();
        // There are no cards to wait for here, so only the server's answer is awaited.
        TestServer.waitFor(PickupBookingTest::answered);
        assertEquals("No Pickups assigned.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNoRecords).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rvPickups).getVisibility());
    }

    /** A refresh that the server answers with an error empties the list and asks to try again. */
    @Test
    public void errorAnswerShowsNoRecordsAndAsksToRetry() throws Exception {
        loggedIn("WX101");
        AssignedPickups screen = Robolectric.buildActivity(AssignedPickups.class).setup().get();
        // Waiting for the first load keeps its answer from satisfying the wait that follows the
        // refresh.
        cards(screen);
        // After this change the server answers the refresh with an error, as the test expects.
        TestServer.changed(data -> data.put("DeviceToken", "revoked"));
        screen.findViewById(R.id.btnRefresh).performClick();
        TestServer.waitFor(PickupBookingTest::answered);
        assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNoRecords).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rvPickups).getVisibility());
    }

    /**
     * Waits until the server has answered and exactly two cards are drawn, the number of open
     * pickups the stub holds for WX101; with any other count the wait is never satisfied.
     */
    private static RecyclerView cards(AssignedPickups screen) {
        RecyclerView cards = screen.findViewById(R.id.rvPickups);
        TestServer.waitFor(() -> answered() && cards.getChildCount() == 2);
        return cards;
    }
}
