/*
 * Tests of the background upload service, which posts entries saved locally from the delivery list
 * to the server and marks them sent. Each test saves entries through the DeliveryListTest helpers
 * and starts the service with or without an AWB number. It then waits until the rows'
 * IsUpdatedOnLive flags turn to 1 before checking what the stub server recorded.
 */
package com.fentevo.worldex;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fentevo.worldex.BackgroundServices.BackgroundService;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.stub.CourierServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.fentevo.worldex.DeliveryListTest.saveLocally;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    /**
     * Starts the service as the app would, with the AWB number in the Awbno extra; an empty string
     * asks for every unsent entry, and startCommand(0, 1) delivers the intent with no flags and
     * start id 1.
     */
    static void upload(String awbNo) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class).putExtra("Awbno", awbNo);
        Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 1);
    }

    /**
     * True when the first stored entry with that status is flagged 1, meaning it went up; these
     * tests save only one entry per status.
     */
    static boolean sent(DatabaseHandlerSelect dbSelect, String status) {
        return dbSelect.getEntryFormData(status).get(0).IsUpdatedOnLive.equals("1");
    }

    /** Every entry saved today and not yet sent goes up with the time the save recorded; unsaved ones stay. */
    @Test
    public void withoutAnAwbEveryUnsentSavedEntryIsPosted() throws Exception {
        CourierServer server = TestServer.fresh();
        Application app = DeliveryListTest.loggedIn();
        DeliveryListTest.openList();
        saveLocally(app, "50010002", "DELIVERED");
        saveLocally(app, "50010003", "RTO");
        DatabaseHandlerSelect dbSelect = new DatabaseHandlerSelect(app);
        // The time recorded at save, which must come back as RcTime instead of the upload time.
        String savedAt = dbSelect.getPODInsertedResultOnLive("50010002").get(0).DeliveryTime;

        upload("");
        TestServer.waitFor(() -> sent(dbSelect, "DELIVERED") && sent(dbSelect, "RTO"));

        JSONObject delivered = server.shipment("50010002").getJSONObject("Delivery");
        assertEquals("updatePod", delivered.getString("Endpoint"));
        assertEquals("DELIVERED", delivered.getString("Delivery_Status"));
        assertEquals(savedAt, delivered.getString("RcTime"));
        assertEquals("WX101", delivered.getString("DeliveryBoy"));
        assertEquals("RS1001", delivered.getString("RunsheetNo"));
        assertEquals("RTO", server.shipment("50010003").getJSONObject("Delivery").getString("Delivery_Status"));
        // 50010001 was never saved locally, so nothing is posted for it.
        assertNull(server.shipment("50010001").optJSONObject("Delivery"));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // A single notification sums up both uploads with a count of 2.
        assertEquals(1, posted.size());
        assertEquals("2 Packet(s) Updated On Live.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void withAnAwbOnlyThatEntryIsPostedAndASentOneIsRefused() throws Exception {
        CourierServer server = TestServer.fresh();
        Application app = DeliveryListTest.loggedIn();
        DeliveryListTest.openList();
        saveLocally(app, "50010002", "DELIVERED");
        saveLocally(app, "50010003", "RTO");
        DatabaseHandlerSelect dbSelect = new DatabaseHandlerSelect(app);

        upload("50010003");
        // Only the RTO row is awaited; the DELIVERED row must stay 0, meaning unsent.
        TestServer.waitFor(() -> sent(dbSelect, "RTO"));
        assertEquals("RTO", server.shipment("50010003").getJSONObject("Delivery").getString("Delivery_Status"));
        assertNull(server.shipment("50010002").optJSONObject("Delivery"));
        assertEquals("0", dbSelect.getEntryFormData("DELIVERED").get(0).IsUpdatedOnLive);

        upload("50010003");
        // Read right after the second start with no wait, so the refusal is shown without a server
        // answer.
        assertEquals("Packet already updated.", ShadowToast.getTextOfLatestToast());
    }
}
