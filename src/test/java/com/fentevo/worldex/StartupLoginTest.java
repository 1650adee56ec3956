/*
 * Checks the splash screen's start-up path and the login screen under Robolectric, against the
 * stub server that TestServer.fresh sets up. The static helpers are shared with other test
 * classes. app, select, rows and column read the application and its local database, and
 * locationReady and loggedIn put the device into a ready or logged-in state. nextScreen,
 * dialogTitle, awaitDialog and clickDialogOk follow which screen or alert comes next. The start-up
 * tests cover the permission, GPS, internet and server failures, and the filling of master tables
 * only where they are empty. The login tests cover success, empty fields, a wrong password, an
 * unknown device and a different app version.
 */
package com.fentevo.worldex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.fentevo.worldex.Activities.DashboardActivity;
import com.fentevo.worldex.Activities.LoginActivity;
import com.fentevo.worldex.Activities.SplashScreenActivity;
import com.fentevo.worldex.CommonFillClasses.FillRecordsInLocalDatabase;
import com.fentevo.worldex.Database.DatabaseHandlerInsert;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Models.ClientMaster;
import com.fentevo.worldex.Models.EntryFormModel;
import com.fentevo.worldex.Models.PODUser;
import com.fentevo.worldex.stub.CourierServer;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, login and the seeding of the masters, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartupLoginTest {

    /**
     * The splash requests these two permissions together, and the tests compare its request with
     * this exact order.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * The login screen requests these two permissions after a login attempt, and
     * PushNotificationTest grants them for the logged-in case.
     */
    static final String[] PHONE = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
    /**
     * This is the device id the stub server accepts for WX101;
     * loginFromUnknownDeviceIsNotAuthorized shows that another id is refused.
     */
    static final String IMEI_WX101 = "356938035643809";

    // ---- helpers shared by these tests ----

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static DatabaseHandlerSelect select() {
        // A new handler is built on each call rather than kept in a field.
        return new DatabaseHandlerSelect(app());
    }

    static int rows(String table) {
        return select().getRecordCount(table);
    }

    static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        // Only the first column of each row is read, as a string and in the order the query
        // returns the rows; the cursor is closed after the loop.
        Cursor cursor = select().getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    /** Location permission held and the GPS provider on. */
    static void locationReady() {
        shadowOf(app()).grantPermissions(LOCATION);
        // GPS must also be on, not just the permission held; otherwise the splash asks for the
        // location settings, as startupWithLocationOffAsksResolutionAndOkContinues shows.
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The login of WX101 as LoginActivity saves it: its LoginDetail row and the LoginCredentials preferences. */
    static void loggedIn() {
        PODUser user = new PODUser();
        user.ECode = "WX101";
        user.EName = "Ravi Sharma";
        user.UserPassword = "ravi@101";
        user.IMEINo = IMEI_WX101;
        user.AppVersion = "1.0";
        user.Result = "Success";
        // The row and the preferences together match what
        // loginSavesUserOpensDashboardAndNextStartSkipsLogin checks after a real login:
        // Initialized, ECode and EName.
        new DatabaseHandlerInsert(app()).addRecordIntoLogin(user);
        // commit writes synchronously, so the preferences are in place before the test continues.
        app().getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE).edit()
                .putBoolean("Initialized", true).putString("ECode", "WX101").putString("EName", "Ravi Sharma").commit();
    }

    static SharedPreferences credentials() {
        return app().getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
    }

    /** Waits until the screen closes and gives the class name of the screen it opened. */
    static String nextScreen(Activity activity) {
        // The helper waits for the screen to finish first, because the next screen may only start
        // after an asynchronous reply; the started intent is then taken from the shadow's queue.
        TestServer.waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The title of the latest alert dialog, or "" (the progress dialog has none). */
    static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that is null, hidden or untitled counts as none, so a progress dialog shown
        // while waiting does not end awaitDialog early.
        if (dialog == null || !dialog.isShowing() || shadowOf(dialog).getTitle() == null) {
            return "";
        }
        return shadowOf(dialog).getTitle().toString();
    }

    static String awaitDialog() {
        // This polls until a titled alert is showing and then returns its title.
        TestServer.waitFor(() -> !dialogTitle().isEmpty());
        return dialogTitle();
    }

    static void clickDialogOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the OK handler posted, such as finishing the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SplashScreenActivity startSplash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    static LoginActivity clickLogin(String imei, String user, String password) {
        // The telephony shadow reports the given imei as the device id for this login attempt.
        shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId(imei);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUserID)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // Idling runs the click's posted work before the caller checks for toasts, dialogs or
        // permission requests.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    // ---- start-up ----

    @Test
    public void startupAsksLocationSeedsMastersPrunesOldDeliveriesAndOpensLogin() {
        TestServer.fresh();
        // Only GPS is on and no permission is granted, so the splash has to ask for location
        // first.
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        EntryFormModel old = new EntryFormModel();
        old.AwbNo = "50010001";
        // One entry carries a fixed past date and the other carries today's date from
        // getCurrentDate; after start-up only 50010002 should remain.
        old.CreatedDate = "01-01-2020";
        EntryFormModel today = new EntryFormModel();
        today.AwbNo = "50010002";
        today.CreatedDate = select().getCurrentDate();
        new DatabaseHandlerInsert(app()).addRecordIntoEntryForm(old);
        new DatabaseHandlerInsert(app()).addRecordIntoEntryForm(today);

        SplashScreenActivity splash = startSplash();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(asked.requestedPermissions));
        shadowOf(app()).grantPermissions(LOCATION);
        // The shadow grant makes later permission checks pass, and the callback delivers the
        // user's answer to the request the splash made.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(LoginActivity.class.getName(), nextScreen(splash));
        // With an empty filter, getClientCode lists every client as name : code.
        assertEquals(Arrays.asList("Apex Traders : C001", "Bharat Textiles : C002", "Coastal Pharma : C003"), select().getClientCode(""));
        assertEquals(Arrays.asList("DEL", "BOM", "PNQ"), column("SELECT DCode FROM DestinationMaster"));
        assertEquals(Arrays.asList("B01", "B02"), column("SELECT BCode FROM BranchMaster"));
        assertEquals(Arrays.asList("DELIVERED", "UNDELIVERED", "RTO"), column("SELECT PacketStatus FROM PacketStatusMaster"));
        assertEquals(4, rows("RcRelationMaster"));
        assertEquals(3, rows("RcRemarksMaster"));
        assertEquals(Arrays.asList("Cash", "Credit", "COD", "To Pay"), column("SELECT PMName FROM PaymentModeMaster"));
        // Only today's entry survives, which shows that start-up deletes the entry with the older
        // date.
        assertEquals(Collections.singletonList("50010002"), column("SELECT AwbNo FROM EntryFormModel"));
    }

    @Test
    public void startupSeedsOnlyEmptyTables() {
        TestServer.fresh();
        locationReady();
        ClientMaster own = new ClientMaster();
        own.CCODE = "C900";
        own.CNAME = "Local Client";
        own.CLIENT = "Local Client";
        // ClientMaster already has a row, so start-up must leave that table as it is while still
        // filling empty tables such as DestinationMaster.
        new DatabaseHandlerInsert(app()).addRecordInClientTable(Collections.singletonList(own));

        assertEquals(LoginActivity.class.getName(), nextScreen(startSplash()));
        assertEquals(Collections.singletonList("Local Client : C900"), select().getClientCode(""));
        assertEquals(3, rows("DestinationMaster"));
    }

    @Test
    public void startupWithoutInternetShowsDialogWhoseOkCloses() {
        TestServer.fresh();
        locationReady();
        // With no active network, the no-internet alert is expected at once, which is why
        // dialogTitle is read here without waiting.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        SplashScreenActivity splash = startSplash();
        assertEquals("NO INTERNET CONNECTION", dialogTitle());
        clickDialogOk();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // ClientMaster being empty shows that nothing was seeded before the splash closed.
        assertEquals(0, rows("ClientMaster"));
    }

    @Test
    public void startupWithServerErrorShowsDialogWhoseOkCloses() throws Exception {
        TestServer.fresh();
        // This replaces the stub data's DeviceToken, and the test expects the server's answer to
        // surface as the ERROR alert.
        TestServer.changed(data -> data.put("DeviceToken", "revoked"));
        locationReady();

        SplashScreenActivity splash = startSplash();
        assertEquals("ERROR", awaitDialog());
        clickDialogOk();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(0, rows("ClientMaster"));
    }

    @Test
    public void startupWithLocationRefusedCloses() {
        TestServer.fresh();
        SplashScreenActivity splash = startSplash();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        for (String permission : LOCATION) {
            // Allowing the rationale for both permissions means the refusal is not permanent, and
            // the splash is expected to show a toast and close.
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("Location permission denied.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // Idling lets any queued work run, so an empty ClientMaster afterwards shows that no
        // seeding started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows("ClientMaster"));
    }

    @Test
    public void startupWithLocationOffAsksResolutionAndOkContinues() {
        TestServer.fresh();
        shadowOf(app()).grantPermissions(LOCATION);
        LocationManager locationManager = app().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the splash is expected to ask for a location-settings
        // resolution instead of continuing.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        SplashScreenActivity splash = startSplash();
        ShadowActivity.IntentSenderRequest resolution = shadowOf(splash).getLastIntentSenderRequest();
        // The resolution appears as a started settings activity, and the splash stays open waiting
        // for its result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertFalse(splash.isFinishing());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is turned on before RESULT_OK is delivered under the resolution's request code,
        // after which the splash goes on to login and seeds the three clients.
        shadowOf(splash).callOnActivityResult(resolution.requestCode, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), nextScreen(splash));
        assertEquals(3, rows("ClientMaster"));
    }

    // ---- login ----

    @Test
    public void loginSavesUserOpensDashboardAndNextStartSkipsLogin() {
        CourierServer server = TestServer.fresh();
        LoginActivity login = clickLogin(IMEI_WX101, "WX101", "ravi@101");
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // The phone permissions are requested after the click, and the login continues once the
        // callback reports both as granted.
        assertEquals(Arrays.asList(PHONE), Arrays.asList(asked.requestedPermissions));
        shadowOf(app()).grantPermissions(PHONE);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(DashboardActivity.class.getName(), nextScreen(login));
        assertTrue(credentials().getBoolean("Initialized", false));
        assertEquals("WX101", credentials().getString("ECode", null));
        assertEquals("Ravi Sharma", credentials().getString("EName", null));
        assertEquals("WX101", select().getUserID());
        assertTrue(select().getLoginStatus());
        // The server must hold the current Firebase token as WX101's device id.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.deviceId("WX101"));

        locationReady();
        // The saved login makes the next start open the dashboard instead of the login screen.
        assertEquals(DashboardActivity.class.getName(), nextScreen(startSplash()));
    }

    @Test
    public void loginWithEmptyFieldToastsAndSendsNothing() {
        CourierServer server = TestServer.fresh();
        shadowOf(app()).grantPermissions(PHONE);
        LoginActivity login = clickLogin(IMEI_WX101, "", "");
        // The user ID is checked before the password, so leaving both empty gives the user ID
        // toast.
        assertEquals("Please enter UserID.", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.txtUserID)).setText("WX101");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter Password.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // No device id was registered for WX101, so neither empty-field click reached the login on
        // the server.
        assertNull(server.deviceId("WX101"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginWithWrongPasswordFailsAndClearsPassword() {
        TestServer.fresh();
        shadowOf(app()).grantPermissions(PHONE);
        LoginActivity login = clickLogin(IMEI_WX101, "WX101", "ravi@999");
        assertEquals("LOGIN FAILED", awaitDialog());
        clickDialogOk();
        // OK on the failure alert leaves the password field empty, and the screen stays open for
        // another try.
        assertEquals("", ((EditText) login.findViewById(R.id.txtPassword)).getText().toString());
        assertFalse(credentials().getBoolean("Initialized", false));
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginFromUnknownDeviceIsNotAuthorized() {
        TestServer.fresh();
        shadowOf(app()).grantPermissions(PHONE);
        LoginActivity login = clickLogin("000000000000000", "WX101", "ravi@101");
        assertEquals("Authentication Error", awaitDialog());
        // The alert's message, and not only its title, must mention not authorized; OK then closes
        // the login screen.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("not authorized"));
        clickDialogOk();
        assertTrue(login.isFinishing());
        assertFalse(credentials().getBoolean("Initialized", false));
    }

    @Test
    public void loginWithOtherAppVersionAsksForUpdate() {
        TestServer.fresh();
        shadowOf(app()).grantPermissions(PHONE);
        // The installed versionName is changed to 0.9, and after the login attempt nothing is
        // saved and the screen stays open on the update alert.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        LoginActivity login = clickLogin(IMEI_WX101, "WX101", "ravi@101");
        assertEquals("UPDATE NEEDED", awaitDialog());
        assertFalse(credentials().getBoolean("Initialized", false));
        assertEquals(0, rows("LoginDetail"));
        assertFalse(login.isFinishing());
    }

    // ---- seed masters ----

    @Test
    public void fillRecordsSeedsEmptyMasterTables() {
        TestServer.fresh();
        // The seeding is called directly rather than through the splash, and the wait for
        // RcRemarksMaster to reach 3 rows comes before the other tables are checked.
        new FillRecordsInLocalDatabase(app()).downLocalDataFromLive();
        TestServer.waitFor(() -> rows("RcRemarksMaster") == 3);
        assertEquals(Arrays.asList("Apex Traders : C001", "Bharat Textiles : C002", "Coastal Pharma : C003"), select().getClientCode(""));
        // getDestinationNames formats each destination row as name : code.
        assertEquals(Arrays.asList("Delhi : DEL", "Mumbai : BOM", "Pune : PNQ"), select().getDestinationNames(""));
        assertEquals(2, rows("BranchMaster"));
        assertEquals(3, rows("PacketStatusMaster"));
        assertEquals(4, rows("RcRelationMaster"));
    }
}
