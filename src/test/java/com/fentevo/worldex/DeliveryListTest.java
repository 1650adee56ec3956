/*
 * Robolectric tests for the delivery list screen and its three tabs, run against the test server.
 * loggedIn puts the app in a logged-in state with a matching device id, granted permissions and a
 * GPS fix. openList starts DeliveryList and blocks until the Pending tab's first runsheet fetch
 * ends. tab, rows and text read fragment views and RecyclerView rows by building and binding view
 * holders directly, so assertions do not depend on layout passes. Each test calls
 * TestServer.fresh() before loggedIn, and saveLocally writes entries the way the entry form does;
 * DetailTest and EntryFormTest reuse these static helpers.
 */
package com.fentevo.worldex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentevo.worldex.Activities.DeliveryList;
import com.fentevo.worldex.Activities.DetailActivity;
import com.fentevo.worldex.BackgroundServices.BackgroundService;
import com.fentevo.worldex.Database.DatabaseHandlerInsert;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Database.DatabaseHandlerUpdate;
import com.fentevo.worldex.Fragments.DeliveredListFragment;
import com.fentevo.worldex.Fragments.PendingListFragment;
import com.fentevo.worldex.Fragments.RTOFragment;
import com.fentevo.worldex.Models.EntryFormModel;
import com.fentevo.worldex.Models.PODUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryListTest {

    /** WX101 logged in as LoginActivity leaves it, on its registered phone, with location on and a fix. */
    static Application loggedIn() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the credentials are in place before any activity
        // started afterwards reads them.
        app.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE).edit().putBoolean("Initialized", true)
                .putString("ECode", "WX101").putString("EName", "Ravi Sharma").commit();
        // A login row as the app stores it; ServerDate is today's date, formatted day-month-year
        // with dashes by the pattern given to SimpleDateFormat.
        PODUser user = new PODUser();
        user.ECode = "WX101";
        user.EName = "Ravi Sharma";
        user.UserPassword = "ravi@101";
        user.IMEINo = "356938035643809";
        user.AppVersion = "1.0";
        user.ServerDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        user.Result = "Success";
        new DatabaseHandlerInsert(app).addRecordIntoLogin(user);
        // The shadow TelephonyManager reports the stored IMEINo as the device id, so the phone and
        // the login row agree.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(user.IMEINo);
        // Granting location and phone-state permissions up front means screens that check them at
        // start find them already granted instead of requesting them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location is switched on, the GPS provider enabled and given a last known fix; its
        // latitude and longitude are the same values saveLocally writes.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // the tabs a list screen of an earlier test left behind belong to another application
        DeliveredListFragment.instance = null;
        RTOFragment.instance = null;
        return app;
    }

    /** Starts the list screen and waits until its Pending tab has fetched the runsheet. */
    static DeliveryList openList() {
        // setup() takes the activity through create, start, resume and visible, so the pager's
        // fragments attach and the Pending tab begins its fetch.
        DeliveryList list = Robolectric.buildActivity(DeliveryList.class).setup().get();
        SwipeRefreshLayout srl = tab(list, PendingListFragment.class).findViewById(R.id.srlDelivery);
        // The Pending tab's refresh indicator stopping marks the end of the fetch, whether it
        // succeeded or failed.
        TestServer.waitFor(() -> !srl.isRefreshing());
        return list;
    }

    /**
     * Searches the fragments the activity's support FragmentManager holds at this moment and
     * returns the root view of the first one of the given type, which is null if that fragment has
     * no view yet. Throws AssertionError when no such fragment is attached, so a pager page must
     * be selected and idled before it is looked up.
     */
    static View tab(DeliveryList list, Class<? extends Fragment> type) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row views of a list as its adapter builds and binds them. */
    @SuppressWarnings("unchecked")
    static View[] rows(RecyclerView rec) {
        RecyclerView.Adapter adapter = rec.getAdapter();
        // Length is zero when the list has no adapter or is not VISIBLE, as after a search with no
        // match hides it; otherwise it is the adapter's item count, so a visible list of 3 items
        // gives 3 rows.
        View[] rows = new View[adapter == null || rec.getVisibility() != View.VISIBLE ? 0 : adapter.getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            // A fresh holder per row, with view type 0, keeps each returned view bound to its own
            // position instead of being rebound by the next one.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rec, 0);
            // bindViewHolder runs the adapter's onBindViewHolder, which fills the texts and sets
            // the click listeners, so clicking a returned view reaches the adapter's handlers.
            adapter.bindViewHolder(holder, i);
            rows[i] = holder.itemView;
        }
        return rows;
    }

    /**
     * Fails with a ClassCastException or NullPointerException when the id is absent from the view
     * or is not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What the entry form's save writes into the local table. */
    static void saveLocally(Context app, String awbNo, String status) {
        EntryFormModel info = new EntryFormModel();
        info.AwbNo = awbNo;
        info.DeliveryStatus = status;
        info.Latitude = "18.52";
        info.Longitude = "73.85";
        DatabaseHandlerUpdate dbUpdate = new DatabaseHandlerUpdate(app);
        // A result above zero means an existing row changed, so the AWB must already be in the
        // local table, fetched by an earlier openList.
        assertTrue(dbUpdate.updatePODDetailTable(info) > 0);
        // The status is written a second time, keyed by AWB, through upDatePodDeliveryStatus.
        dbUpdate.upDatePodDeliveryStatus(awbNo, status);
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted work such as dialogs, toasts and
        // spinner selection callbacks finishes before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Three shipments are listed while the local EntryFormModel table holds four rows; 50010001
     * has two boxes, as DetailTest shows, which accounts for the extra row. Details on the first
     * row starts DetailActivity with its AWB and runsheet number and finishes the list.
     */
    @Test
    public void pendingTabListsTheRunsheetAndOpensDetails() {
        TestServer.fresh();
        Application app = loggedIn();
        DeliveryList list = openList();
        View pending = tab(list, PendingListFragment.class);

        assertEquals("Total Records 3", text(pending, R.id.txtTotalRecords));
        assertEquals(4, new DatabaseHandlerSelect(app).getRecordCount("EntryFormModel"));
        View[] rows = rows(pending.findViewById(R.id.recPendinglist));
        assertEquals(3, rows.length);
        assertEquals("Awbno : 50010001", text(rows[0], R.id.txtPeAwbno));
        assertEquals("Consignee : Sunita Rao", text(rows[0], R.id.txtPeConsignee));
        assertEquals("Amount : 1450", text(rows[0], R.id.txtPeAmount));

        rows[0].findViewById(R.id.btnPeDetails).performClick();
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started after it.
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("50010001", details.getStringExtra("keyAwbno"));
        assertEquals("RS1001", details.getStringExtra("keyRunsheetNo"));
        assertTrue(list.isFinishing());
    }

    /** A refresh adds no second copy of a fetched box, and an entry saved on the phone leaves the list. */
    @Test
    public void refreshSkipsFetchedBoxesAndSavedEntries() {
        TestServer.fresh();
        Application app = loggedIn();
        DeliveryList list = openList();
        View pending = tab(list, PendingListFragment.class);
        DatabaseHandlerSelect dbSelect = new DatabaseHandlerSelect(app);
        // Box 2 of 50010001 is stored and box 3 is not, so the refresh below meets boxes it
        // already has and must not insert them again.
        assertTrue(dbSelect.checkAwbNoForDuplication("50010001", "2"));
        assertFalse(dbSelect.checkAwbNoForDuplication("50010001", "3"));
        // Saving 50010003 locally as RTO is what removes it from Pending on the next fetch.
        saveLocally(app, "50010003", "RTO");

        pending.findViewById(R.id.llRefresh).performClick();
        SwipeRefreshLayout srl = pending.findViewById(R.id.srlDelivery);
        // Checked straight after the click, before the fetch ends, to show the button itself
        // starts a refresh.
        assertTrue(srl.isRefreshing());
        TestServer.waitFor(() -> !srl.isRefreshing());

        // Three fetched AWBs minus the saved one leave 2 listed, and the table stays at 4 rows
        // because no box was added twice; 50010002 is now the second row.
        assertEquals("Total Records 2", text(pending, R.id.txtTotalRecords));
        assertEquals(4, dbSelect.getRecordCount("EntryFormModel"));
        View[] rows = rows(pending.findViewById(R.id.recPendinglist));
        assertEquals("Awbno : 50010002", text(rows[1], R.id.txtPeAwbno));
    }

    /** Rows whose address is null or left out list with none, and a refresh the server fails stops spinning. */
    @Test
    public void rowsWithoutAnAddressListAndAFailedRefreshStopsTheSpinner() throws Exception {
        TestServer.fresh();
        loggedIn();
        // changed alters the data the server answers with: the second shipment gets an explicit
        // JSON null address and the third loses the key entirely. Both rows show the label with
        // nothing after it.
        TestServer.changed(data -> {
            data.getJSONArray("Shipments").getJSONObject(1).put("ConsigneeAddress", JSONObject.NULL);
            data.getJSONArray("Shipments").getJSONObject(2).remove("ConsigneeAddress");
        });
        View pending = tab(openList(), PendingListFragment.class);
        assertEquals("Total Records 3", text(pending, R.id.txtTotalRecords));
        View[] rows = rows(pending.findViewById(R.id.recPendinglist));
        assertEquals("Address : ", text(rows[1], R.id.txtPeConsineeAdd));
        assertEquals("Address : ", text(rows[2], R.id.txtPeConsineeAdd));

        // Removing Boxes from the first shipment makes the next fetch fail; the test waits for the
        // no-records panel, then checks the indicator is no longer spinning.
        TestServer.changed(data -> data.getJSONArray("Shipments").getJSONObject(0).remove("Boxes"));
        pending.findViewById(R.id.llRefresh).performClick();
        TestServer.waitFor(() -> pending.findViewById(R.id.llNoRecords).getVisibility() == View.VISIBLE);
        assertFalse(((SwipeRefreshLayout) pending.findViewById(R.id.srlDelivery)).isRefreshing());
    }

    @Test
    public void searchByAwbNoShowsTheMatchOrNoRecords() {
        TestServer.fresh();
        loggedIn();
        View pending = tab(openList(), PendingListFragment.class);

        // An exact AWB leaves one row; an unknown one shows zero, the no-records panel and a GONE
        // list, for which rows() would return an empty array.
        search(pending, "50010003");
        assertEquals("Total Records 1", text(pending, R.id.txtTotalRecords));
        assertEquals("Awbno : 50010003", text(rows(pending.findViewById(R.id.recPendinglist))[0], R.id.txtPeAwbno));

        search(pending, "50019999");
        assertEquals("Total Records 0", text(pending, R.id.txtTotalRecords));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.llNoRecords).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.recPendinglist).getVisibility());

        // A lone space is refused with a toast, as an empty search is.
        search(pending, " ");
        assertEquals("Please enter Awb No. to search.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the search dialog, types into it and confirms. The first idle() lets the click show
     * the dialog before it is fetched, the second lets the confirmation filter the list. The
     * EditText is taken as the first child of the dialog's custom view.
     */
    private static void search(View pending, String awbNo) {
        pending.findViewById(R.id.llSearch).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        input.setText(awbNo);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The second row is 50010002. Call first asks for CALL_PHONE, which Robolectric records and
     * shows as a started ACTION_REQUEST_PERMISSIONS intent. The result callback is then invoked by
     * hand, since Robolectric does not answer the request itself, and it dials the number with
     * ACTION_CALL and a tel: URI.
     */
    @Test
    public void callDialsTheConsigneeOnceThePhonePermissionIsGranted() {
        TestServer.fresh();
        Application app = loggedIn();
        DeliveryList list = openList();
        View row = rows(tab(list, PendingListFragment.class).findViewById(R.id.recPendinglist))[1];

        row.findViewById(R.id.btnPeCall).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(list).getNextStartedActivity().getAction());

        // Granted in the shadow application before the callback runs, so any permission check the
        // callback makes sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9822000002", call.getDataString());
        assertEquals("calling... 9822000002", ShadowToast.getTextOfLatestToast());
    }

    /** Each tab lists only its own status (exactly), shows whether it reached the server, and uploads a row. */
    @Test
    public void deliveredAndRtoTabsListSavedEntriesAndUploadARow() {
        // openList fetches the runsheet into the local table first, since saveLocally only updates
        // rows already there. upDatePodDeliver then marks 50010001 as sent, which its tab shows as
        // YES, while the RTO entry stays NO.
        TestServer.fresh();
        Application app = loggedIn();
        openList();
        saveLocally(app, "50010001", "DELIVERED");
        new DatabaseHandlerUpdate(app).upDatePodDeliver("50010001");
        // UNDELIVERED contains DELIVERED, so the Delivered tab counting one row confirms statuses
        // are matched exactly, not by substring.
        saveLocally(app, "50010002", "UNDELIVERED");
        saveLocally(app, "50010003", "RTO");

        // A second list is opened so its tabs load the entries saved after the first one fetched.
        DeliveryList list = openList();
        View[] delivered = rows(tab(list, DeliveredListFragment.class).findViewById(R.id.recDeliveredList));
        assertEquals(1, delivered.length);
        assertEquals("Awbno : 50010001", text(delivered[0], R.id.txtdeAwbno));
        assertEquals("IsUpdated On Live : YES", text(delivered[0], R.id.txtdeIsUpdatedOnLive));

        ((ViewPager) list.findViewById(R.id.viewPagerMain)).setCurrentItem(2);
        // setCurrentItem(2) selects the third page; idle() lets the pager create and attach
        // RTOFragment before tab() looks for it.
        idle();
        // The RTO tab uses the same list and row ids as the Delivered tab.
        View[] rto = rows(tab(list, RTOFragment.class).findViewById(R.id.recDeliveredList));
        assertEquals(1, rto.length);
        assertEquals("Awbno : 50010003", text(rto[0], R.id.txtdeAwbno));
        assertEquals("IsUpdated On Live : NO", text(rto[0], R.id.txtdeIsUpdatedOnLive));

        // The row's button starts BackgroundService for that AWB; started services are recorded on
        // the shadow application, not on the activity.
        rto[0].findViewById(R.id.btnDeliverylist).performClick();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), upload.getComponent().getClassName());
        assertEquals("50010003", upload.getStringExtra("Awbno"));
    }
}
