/*
 * Checks, under Robolectric, the path from a push data message to a posted notification, and from
 * a tap on that notification to the screen that reports the request. pushAndTap drives
 * MyFirebaseMessagingService with a messaging intent and checks the single posted notification's
 * title and text. It then fires the notification's content intent and returns the intent of the
 * activity that was started. Each test builds that activity from the returned intent and waits
 * until the stub server holds a seen time for the request id. A saved login leads the tap to
 * AssignedPickups, while a device with only location readied leads it to SplashScreenActivity.
 */
package com.fentevo.worldex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fentevo.worldex.Activities.AssignedPickups;
import com.fentevo.worldex.Activities.SplashScreenActivity;
import com.fentevo.worldex.FirebaseCloudMessaging.MyFirebaseMessagingService;
import com.fentevo.worldex.stub.CourierServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.fentevo.worldex.StartupLoginTest.IMEI_WX101;
import static com.fentevo.worldex.StartupLoginTest.PHONE;
import static com.fentevo.worldex.StartupLoginTest.app;
import static com.fentevo.worldex.StartupLoginTest.locationReady;
import static com.fentevo.worldex.StartupLoginTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push message becomes a notification whose tap opens a screen that reports the request id. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /** Delivers a data message as the push service does, and gives the screen the notification's tap opens. */
    private static Intent pushAndTap(String title, String body, String requestId) throws Exception {
        // The test expects the title and body extras to reappear as the notification's title and
        // text, and the initiateActivity value to come back as REQUESTID on the tapped intent.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app(), MyFirebaseMessagingService.class)
                .putExtra("initiatetitle", title).putExtra("initiatebody", body).putExtra("initiateActivity", requestId);
        // create must run before startCommand so that the service exists; startCommand then hands
        // it the intent the way the system would.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        // Exactly one notification is expected, which holds because Robolectric starts each test
        // with a fresh application, so a second push in the same test would fail this size check.
        List<Notification> posted = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(body, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        PendingIntent tap = notification.contentIntent;
        // Sending the PendingIntent makes Robolectric record an activity start, and
        // getNextStartedActivity takes that start off the shadow's queue.
        tap.send();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals("NOTIFICATION", opened.getStringExtra("FROMPAGE"));
        assertEquals(requestId, opened.getStringExtra("REQUESTID"));
        return opened;
    }

    @Test
    public void loggedInTapOpensAssignedPickupsWhichReportsTheRequest() throws Exception {
        // The test observes the screen's report by polling notificationSeenTime on this server
        // until it is no longer null.
        CourierServer server = TestServer.fresh();
        loggedIn();
        // The phone permission and WX101's device id set up the state a logged-in device has,
        // alongside the saved login.
        shadowOf(app()).grantPermissions(PHONE);
        shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId(IMEI_WX101);

        Intent opened = pushAndTap("New Pickup", "Pickup PR2001 assigned to you", "PR2001");
        assertEquals(AssignedPickups.class.getName(), opened.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the tapped intent, and
        // the wait below then polls until PR2001 has a seen time.
        Robolectric.buildActivity(AssignedPickups.class, opened).setup();
        TestServer.waitFor(() -> server.notificationSeenTime("PR2001") != null);
    }

    @Test
    public void loggedOutTapOpensSplashWhichReportsTheRequest() throws Exception {
        CourierServer server = TestServer.fresh();
        // Only location is readied and no login is saved, which is the state in which the tap is
        // expected to open the splash screen.
        locationReady();

        Intent opened = pushAndTap("New Pickup", "Pickup PR2002 assigned to you", "PR2002");
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(SplashScreenActivity.class, opened).setup();
        TestServer.waitFor(() -> server.notificationSeenTime("PR2002") != null);
    }
}
