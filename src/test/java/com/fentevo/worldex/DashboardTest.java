/*
 * Tests of the dashboard screen: the driver header, the screen each button opens, logout by menu
 * or button, and the refresh of the local masters from the server. Each test resets the stub
 * server, logs in through the StartupLoginTest helpers and starts the dashboard. The master tests
 * first write stale rows, so a replacement, or the lack of one, shows in the client and
 * payment-mode tables. Dialogs are answered through the shared dialog helpers, and each refresh
 * test waits for the progress dialog to close before reading the tables.
 */
package com.fentevo.worldex;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.fentevo.worldex.Activities.AssignedPickups;
import com.fentevo.worldex.Activities.DashboardActivity;
import com.fentevo.worldex.Activities.DeliveryUpdateActivity;
import com.fentevo.worldex.Activities.GenerateBoxesActivity;
import com.fentevo.worldex.Activities.LoginActivity;
import com.fentevo.worldex.Activities.PickupActivity;
import com.fentevo.worldex.Activities.RoutesActivity;
import com.fentevo.worldex.Activities.UploadPODActivity;
import com.fentevo.worldex.Database.DatabaseHandlerInsert;
import com.fentevo.worldex.Models.ClientMaster;
import com.fentevo.worldex.Models.PaymentModeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import static com.fentevo.worldex.StartupLoginTest.app;
import static com.fentevo.worldex.StartupLoginTest.clickDialogOk;
import static com.fentevo.worldex.StartupLoginTest.column;
import static com.fentevo.worldex.StartupLoginTest.credentials;
import static com.fentevo.worldex.StartupLoginTest.dialogTitle;
import static com.fentevo.worldex.StartupLoginTest.locationReady;
import static com.fentevo.worldex.StartupLoginTest.loggedIn;
import static com.fentevo.worldex.StartupLoginTest.nextScreen;
import static com.fentevo.worldex.StartupLoginTest.rows;
import static com.fentevo.worldex.StartupLoginTest.select;
import static com.fentevo.worldex.StartupLoginTest.startSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard, logout and the refresh of the masters. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Logs in before building, so the header has a driver to show.
     */
    static DashboardActivity dashboard() {
        loggedIn();
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static String text(DashboardActivity dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    /** Local masters that differ from the server's. */
    private static void staleMasters() {
        // Client C900 and payment mode Barter exist only locally; after a refresh, their absence
        // shows the tables were replaced and their presence shows they were kept.
        ClientMaster client = new ClientMaster();
        client.CCODE = "C900";
        client.CNAME = "Old Client";
        client.CLIENT = "Old Client";
        new DatabaseHandlerInsert(app()).addRecordInClientTable(Collections.singletonList(client));
        PaymentModeInfo mode = new PaymentModeInfo();
        mode.PAYMENTMODECODE = "9";
        mode.PAYMENTMODENAME = "Barter";
        new DatabaseHandlerInsert(app()).addRecordInPaymentModeTable(Collections.singletonList(mode));
    }

    @Test
    public void dashboardShowsDriverAndEachButtonOpensItsScreen() {
        TestServer.fresh();
        DashboardActivity dashboard = dashboard();
        assertEquals("DRIVER NAME : Ravi Sharma", text(dashboard, R.id.txtDriverName));
        assertEquals("DRIVER CODE : WX101", text(dashboard, R.id.txtDriverCode));
        // The date is formatted the same way at test time, so this holds only while the test and
        // the screen run on the same day.
        assertEquals("TODAY'S DATE : " + new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date()),
                text(dashboard, R.id.txtTodayDate));
        assertEquals("WX101", dashboard.getSupportActionBar().getSubtitle());

        int[] buttons = {R.id.btnRoutes, R.id.btnAssignedPickups, R.id.btnPickup, R.id.btnGenerateBoxes,
                R.id.btnDeliveryUpdate, R.id.btnUploadPOD};
        Class<?>[] screens = {RoutesActivity.class, AssignedPickups.class, PickupActivity.class, GenerateBoxesActivity.class,
                DeliveryUpdateActivity.class, UploadPODActivity.class};
        // The two arrays pair by index, and getNextStartedActivity removes each intent it returns,
        // so every iteration reads only the screen its own click started.
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutFromMenuOrButtonClearsLoginAndNextStartGoesToLogin() {
        TestServer.fresh();
        DashboardActivity dashboard = dashboard();
        shadowOf(dashboard).clickMenuItem(R.id.action_logout);
        assertEquals("LOGOUT", dialogTitle());
        // Cancelling the confirm dialog must keep the login; idle runs the queued cancel handling
        // before the check.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(credentials().getBoolean("Initialized", false));

        dashboard.findViewById(R.id.btnLogout).performClick();
        assertEquals("LOGOUT", dialogTitle());
        // OK confirms the logout: the screen finishes, the preferences are cleared and the
        // LoginDetail table is emptied.
        clickDialogOk();
        assertTrue(dashboard.isFinishing());
        assertEquals("Log Out successful", ShadowToast.getTextOfLatestToast());
        assertFalse(credentials().getBoolean("Initialized", false));
        assertEquals("", credentials().getString("ECode", ""));
        assertEquals(0, rows("LoginDetail"));

        // With the login gone, a fresh splash start leads to the login screen.
        locationReady();
        assertEquals(LoginActivity.class.getName(), nextScreen(startSplash()));
    }

    @Test
    public void refreshMastersReplacesLocalMastersWithServerData() {
        TestServer.fresh();
        staleMasters();
        DashboardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.btnRefreshMaster).performClick();
        assertEquals("REFRESH MASTER", dialogTitle());
        clickDialogOk();
        // The latest dialog after OK is the progress shown during the download; the tables are
        // read only after it closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !progress.isShowing());

        // Clients come back as name : code in the server's order, and the stale C900 is gone.
        assertEquals(Arrays.asList("Apex Traders : C001", "Bharat Textiles : C002", "Coastal Pharma : C003"), select().getClientCode(""));
        assertEquals(Arrays.asList("Cash", "Credit", "COD", "To Pay"), column("SELECT PMName FROM PaymentModeMaster"));
        // The other master tables are filled too, with these row counts.
        assertEquals(3, rows("DestinationMaster"));
        assertEquals(2, rows("BranchMaster"));
        assertEquals(3, rows("PacketStatusMaster"));
        assertEquals(4, rows("RcRelationMaster"));
        assertEquals(3, rows("RcRemarksMaster"));
    }

    /** An answer that lacks a table asks to try again and keeps every local master. */
    @Test
    public void refreshMastersWithIncompleteAnswerKeepsLocalMasters() throws Exception {
        TestServer.fresh();
        // Dropping Table8 leaves the masters answer incomplete, and the refresh then replaces none
        // of the tables.
        TestServer.changed(data -> data.getJSONObject("Masters").remove("Table8"));
        staleMasters();
        DashboardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.btnRefreshMaster).performClick();
        clickDialogOk();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !progress.isShowing());
        assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
        // The stale client and payment mode are both still there, so no table was half replaced.
        assertEquals(Collections.singletonList("Old Client : C900"), select().getClientCode(""));
        assertEquals(Collections.singletonList("Barter"), column("SELECT PMName FROM PaymentModeMaster"));
    }

    /** A master load that fails part way leaves the database writable for the next load. */
    @Test
    public void aMasterLoadThatFailsPartWayLeavesTheMastersWritable() {
        TestServer.fresh();
        // Inserting a list that holds null makes the insert fail part way, yet the stale masters
        // written next must still land.
        new DatabaseHandlerInsert(app()).addRecordInClientTable(Collections.singletonList((ClientMaster) null));
        staleMasters();
        assertEquals(Collections.singletonList("Old Client : C900"), select().getClientCode(""));
    }

    @Test
    public void refreshMastersWithoutInternetKeepsLocalMasters() {
        TestServer.fresh();
        staleMasters();
        DashboardActivity dashboard = dashboard();
        // With no active network, the refresh stops before any request and says so.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        dashboard.findViewById(R.id.btnRefreshMaster).performClick();
        clickDialogOk();
        assertEquals("Please enable internet and try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Old Client : C900"), select().getClientCode(""));
    }
}
