/*
 * Tests EntryFormActivity from the Detail screen's Entry Form button through validation, save and
 * upload. seedMasters fills the local master tables, and entryFormIntent opens Detail for an AWB
 * and returns the intent its button starts, so every form is built with the extras the app itself
 * passes. sign answers the signature pad with a small PNG. The tests cover which fields each
 * status and relation show, what validation demands, what a save sends to CourierServer, and how
 * an open RTO tab picks up a saved entry.
 */
package com.fentevo.worldex;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.fentevo.worldex.Activities.DeliveryList;
import com.fentevo.worldex.Activities.DetailActivity;
import com.fentevo.worldex.Activities.EntryFormActivity;
import com.fentevo.worldex.Activities.SignatureActivity;
import com.fentevo.worldex.CommonFillClasses.FillRecordsInLocalDatabase;
import com.fentevo.worldex.Database.DatabaseHandlerInsert;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Fragments.RTOFragment;
import com.fentevo.worldex.Models.EntryFormModel;
import com.fentevo.worldex.Models.PaymentModeInfo;
import com.fentevo.worldex.stub.CourierServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import static com.fentevo.worldex.DeliveryListTest.idle;
import static com.fentevo.worldex.DeliveryListTest.rows;
import static com.fentevo.worldex.DeliveryListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryFormTest {

    /** The masters as start-up seeds them (payment modes the splash screen adds from Table8). */
    static void seedMasters(Application app) {
        // downLocalDataFromLive fetches the masters asynchronously; waiting for rows in
        // RcRemarksMaster makes sure the remarks the RTO test selects from have arrived.
        new FillRecordsInLocalDatabase(app).downLocalDataFromLive();
        DatabaseHandlerSelect dbSelect = new DatabaseHandlerSelect(app);
        TestServer.waitFor(() -> dbSelect.getRecordCount("RcRemarksMaster") > 0);
        PaymentModeInfo cash = new PaymentModeInfo();
        cash.PAYMENTMODECODE = "1";
        cash.PAYMENTMODENAME = "Cash";
        PaymentModeInfo cod = new PaymentModeInfo();
        cod.PAYMENTMODECODE = "3";
        cod.PAYMENTMODENAME = "COD";
        new DatabaseHandlerInsert(app).addRecordInPaymentModeTable(Arrays.asList(cash, cod));
    }

    /** What the Detail screen's Entry Form button starts for that AWB. */
    static Intent entryFormIntent(Application app, String awbNo) {
        // Needs TestServer.fresh() and loggedIn() first. The intent is returned rather than used
        // so a test can open other screens before building the form.
        seedMasters(app);
        DetailActivity detail = DetailTest.openDetail(awbNo);
        detail.findViewById(R.id.btnDeEntryForm).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    /** Signs on the pad the form opens; the pad answers as SignatureActivity does. */
    static void sign(EntryFormActivity form) {
        // Expects the signature button to start SignatureActivity, then returns a 60 by 20 white
        // PNG as its result, with status set to done and the bytes under draw.
        form.findViewById(R.id.btnSignature).performClick();
        Intent pad = shadowOf(form).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), pad.getComponent().getClassName());
        Bitmap drawing = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        drawing.eraseColor(Color.WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        drawing.compress(Bitmap.CompressFormat.PNG, 100, png);
        // receiveResult matches the reply to the pad intent, so onActivityResult gets the request
        // code the form used.
        shadowOf(form).receiveResult(pad, Activity.RESULT_OK,
                new Intent().putExtra("status", "done").putExtra("draw", png.toByteArray()));
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void savingADeliveredEntryUploadsItNotifiesAndOpensTheList() throws Exception {
        // The form for 50010001 opens with DELIVERED selected; it is signed, given a picture and a
        // receiver phone, then saved.
        CourierServer server = TestServer.fresh();
        Application app = DeliveryListTest.loggedIn();
        EntryFormActivity form = Robolectric.buildActivity(EntryFormActivity.class, entryFormIntent(app, "50010001")).setup().get();
        assertEquals("DELIVERED", ((Spinner) form.findViewById(R.id.spnEnDeStatus)).getSelectedItem());
        sign(form);
        DeliveryFormTest.login();
        DeliveryFormTest.installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        form.findViewById(R.id.btnEnImage).performClick();
        // This first camera answer is refused with the retake toast, so the button is pressed
        // again and answered with 160 and 120 in place of the zeros, which is accepted.
        DeliveryFormTest.answerCamera(form, 0, 0);
        assertEquals("Please capture image again.", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btnEnImage).performClick();
        DeliveryFormTest.answerCamera(form, 160, 120);
        ((EditText) form.findViewById(R.id.txtEnRcPhone)).setText("9822000001");

        // Save runs from the options menu; the wait ends once the local table holds one DELIVERED
        // entry with IsUpdatedOnLive set to 1, meaning the upload came back.
        shadowOf(form).clickMenuItem(R.id.action_save);
        DatabaseHandlerSelect dbSelect = new DatabaseHandlerSelect(app);
        TestServer.waitFor(() -> {
            List<EntryFormModel> saved = dbSelect.getEntryFormData("DELIVERED");
            return saved.size() == 1 && saved.get(0).IsUpdatedOnLive.equals("1");
        });
        // The server keeps what it received under the shipment's Delivery object. RcRelation is
        // the default SELF, DeliveryBoy the logged-in ECode, and Latitude the fix loggedIn set.
        JSONObject sent = server.shipment("50010001").getJSONObject("Delivery");
        assertEquals("updatePod", sent.getString("Endpoint"));
        assertEquals("DELIVERED", sent.getString("Delivery_Status"));
        assertEquals("SELF", sent.getString("RcRelation"));
        assertEquals("9822000001", sent.getString("RcPhoneNo"));
        assertEquals("RS1001", sent.getString("RunsheetNo"));
        assertEquals("WX101", sent.getString("DeliveryBoy"));
        assertEquals("18.52", sent.getString("Latitude"));
        assertFalse(sent.getString("Signature").isEmpty());
        assertFalse(sent.getString("PodImage").isEmpty());
        assertEquals("AWB No. 50010001 updated as DELIVERED.", ShadowToast.getTextOfLatestToast());
        // Exactly one notification is posted, counting the single packet sent.
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("1 Packet(s) Updated On Live.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A STATUS dialog follows; its positive button starts DeliveryList and finishes the form.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "STATUS".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(DeliveryList.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void fieldsFollowTheStatusAndSelfHidesTheReceiverName() {
        // For 50010003 the default status shows relation and signature and hides the remarks;
        // relation SELF hides the receiver name, another relation shows it. Status index 2, sent
        // as RTO in the last test, swaps these: relation, name and signature hide while remarks,
        // negative remarks and image show.
        TestServer.fresh();
        Application app = DeliveryListTest.loggedIn();
        EntryFormActivity form = Robolectric.buildActivity(EntryFormActivity.class, entryFormIntent(app, "50010003")).setup().get();
        // idle() lets the spinners' selection callbacks run before any visibility is read.
        idle();
        assertEquals(View.VISIBLE, visibility(form, R.id.tvspnEnRcRelation));
        assertEquals(View.VISIBLE, visibility(form, R.id.linearlayoutSignature));
        assertEquals(View.GONE, visibility(form, R.id.tvspnEnRcremarks));
        assertEquals("SELF", ((Spinner) form.findViewById(R.id.spnEnRcRelation)).getSelectedItem());
        assertEquals(View.GONE, visibility(form, R.id.tvEnRcname));

        ((Spinner) form.findViewById(R.id.spnEnRcRelation)).setSelection(1);
        idle();
        assertEquals(View.VISIBLE, visibility(form, R.id.tvEnRcname));

        ((Spinner) form.findViewById(R.id.spnEnDeStatus)).setSelection(2);
        idle();
        assertEquals(View.GONE, visibility(form, R.id.tvspnEnRcRelation));
        assertEquals(View.GONE, visibility(form, R.id.tvEnRcname));
        assertEquals(View.GONE, visibility(form, R.id.linearlayoutSignature));
        assertEquals(View.VISIBLE, visibility(form, R.id.tvspnEnRcremarks));
        assertEquals(View.VISIBLE, visibility(form, R.id.tvEnNegativeRemarks));
        assertEquals(View.VISIBLE, visibility(form, R.id.linearlayoutImage));
    }

    /** Delivered: a receiver name unless SELF, and a signature; any other status needs neither. */
    @Test
    public void aDeliveredEntryNeedsASignatureAndUnlessSelfAReceiverName() {
        // ValidateEntryForm is called directly. With a non-SELF relation and status index 2 it
        // passes; status index 0 first demands a receiver name, then a signature, and each
        // failure's toast is read after idle().
        TestServer.fresh();
        Application app = DeliveryListTest.loggedIn();
        EntryFormActivity form = Robolectric.buildActivity(EntryFormActivity.class, entryFormIntent(app, "50010003")).setup().get();
        Spinner status = form.findViewById(R.id.spnEnDeStatus);
        Spinner relation = form.findViewById(R.id.spnEnRcRelation);
        relation.setSelection(1);
        status.setSelection(2);
        idle();
        assertTrue(form.ValidateEntryForm());

        status.setSelection(0);
        idle();
        assertFalse(form.ValidateEntryForm());
        idle();
        assertEquals("Please Enter RcName.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.txtEnRcname)).setText("Asha Mehta");
        assertFalse(form.ValidateEntryForm());
        idle();
        assertEquals("Please take All POD pic.", ShadowToast.getTextOfLatestToast());
        sign(form);
        assertTrue(form.ValidateEntryForm());

        // Switching back to SELF empties the name field, and the entry still passes without a
        // name.
        relation.setSelection(0);
        idle();
        assertEquals("", ((EditText) form.findViewById(R.id.txtEnRcname)).getText().toString());
        assertTrue(form.ValidateEntryForm());
    }

    /** An RTO entry goes up with its reason and the open RTO tab shows it as sent. */
    @Test
    public void savingAnRtoEntryRefreshesTheOpenRtoTab() throws Exception {
        // The form intent is taken first, then a new list is opened on its RTO tab, which starts
        // empty.
        CourierServer server = TestServer.fresh();
        Application app = DeliveryListTest.loggedIn();
        Intent formIntent = entryFormIntent(app, "50010003");
        DeliveryList list = DeliveryListTest.openList();
        ((ViewPager) list.findViewById(R.id.viewPagerMain)).setCurrentItem(2);
        idle();
        View rtoTab = DeliveryListTest.tab(list, RTOFragment.class);
        assertEquals(0, rows(rtoTab.findViewById(R.id.recDeliveredList)).length);

        // Status index 2 and remark index 1 go up as RTO with the reason Address Not Found, as the
        // server's copy below shows.
        EntryFormActivity form = Robolectric.buildActivity(EntryFormActivity.class, formIntent).setup().get();
        ((Spinner) form.findViewById(R.id.spnEnDeStatus)).setSelection(2);
        ((Spinner) form.findViewById(R.id.spnEnRcremarks)).setSelection(1);
        idle();
        shadowOf(form).clickMenuItem(R.id.action_save);
        // Rows are rebuilt on each poll, as the open tab must refresh itself with the new row
        // marked YES without being reopened.
        TestServer.waitFor(() -> rows(rtoTab.findViewById(R.id.recDeliveredList)).length == 1
                && text(rows(rtoTab.findViewById(R.id.recDeliveredList))[0], R.id.txtdeIsUpdatedOnLive).endsWith("YES"));

        JSONObject sent = server.shipment("50010003").getJSONObject("Delivery");
        assertEquals("RTO", sent.getString("Delivery_Status"));
        assertEquals("Address Not Found", sent.getString("Rto_Reason"));
        assertEquals("Awbno : 50010003", text(rows(rtoTab.findViewById(R.id.recDeliveredList))[0], R.id.txtdeAwbno));
        // Only the saved AWB was sent; 50010001 has no Delivery object.
        assertNull(server.shipment("50010001").optJSONObject("Delivery"));
    }
}
