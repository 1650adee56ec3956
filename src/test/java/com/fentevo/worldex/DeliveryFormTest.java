/*
 * Robolectric tests of the delivery update form, plus shared helpers for the other delivery tests.
 * setUp resets the stub server, writes a login and device-like storage, and then loads the masters
 * from the server, in that order, because the masters load needs the server and the form's
 * spinners need the masters. Each test opens the form for an AWB, fills it and saves through the
 * menu. It then reads either what the server recorded under that shipment or the toast raised when
 * a rule stops the save. The camera is faked by resolving its intent to a made-up app and writing
 * a JPEG to the output URI the form hands out.
 */
package com.fentevo.worldex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.fentevo.worldex.Activities.DeliveryFormActivity;
import com.fentevo.worldex.ApplicationClass.ApplicationClass;
import com.fentevo.worldex.CommonFillClasses.FillRecordsInLocalDatabase;
import com.fentevo.worldex.Database.DatabaseHandlerDelete;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.stub.CourierServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryFormTest {

    /**
     * The stub server for this test, read after each save to see what was posted.
     */
    private CourierServer server;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        login();
        seedMasters();
    }

    /** A delivered update with a camera photo is posted to UpdatePod; OK on the answer closes the form. */
    @Test
    public void deliveredUpdateWithPhotoIsPosted() throws Exception {
        // Opened for a known AWB, the status defaults to DELIVERED and the relation to SELF, so
        // the receiver fields show and the NDR ones are hidden.
        DeliveryFormActivity form = open("50010001");
        assertEquals("50010001", text(form, R.id.txtEnAwbno));
        assertEquals("DELIVERED", selected(form, R.id.spnEnDeStatus));
        assertEquals("SELF", selected(form, R.id.spnEnRcRelation));
        assertEquals(View.VISIBLE, form.findViewById(R.id.llEnRcname).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.llEnNDR).getVisibility());

        // Registered before the click, so the form finds an app for the capture intent.
        installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        form.findViewById(R.id.btnEnImage).performClick();
        // A 160 by 120 photo, whose width is checked again in the posted image.
        answerCamera(form, 160, 120);
        assertNotNull(((ImageView) form.findViewById(R.id.imgEnPhoto)).getDrawable());

        ((EditText) form.findViewById(R.id.txtEnRcname)).setText("Sunita Rao");
        ((EditText) form.findViewById(R.id.txtEnRcPhone)).setText("9822000001");
        AlertDialog status = save(form);
        assertEquals("AWB No. 50010001 updated as DELIVERED.", shadowOf(status).getMessage().toString());
        JSONObject delivery = server.shipment("50010001").getJSONObject("Delivery");
        assertEquals("UpdatePod", delivery.getString("Endpoint"));
        assertEquals("DELIVERED", delivery.getString("PacketStatus"));
        assertEquals("Sunita Rao", delivery.getString("RcName"));
        assertEquals("SELF", delivery.getString("RcRelation"));
        assertEquals("9822000001", delivery.getString("RcPhone"));
        assertEquals("", delivery.getString("NDRReason"));
        assertEquals("WX101", delivery.getString("CreatedBy"));
        // No signature is taken in this flow, so it goes up empty.
        assertEquals("", delivery.getString("Signature"));
        // The posted PodImage decodes back to the 160-pixel-wide photo the fake camera wrote.
        assertEquals(160, image(delivery.getString("PodImage")).getWidth());

        // OK on the success dialog closes the form; idle runs the click handler first.
        status.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(form.isFinishing());
    }

    /** A non-delivered status swaps the receiver fields for the NDR reason; "Other" needs remarks. */
    @Test
    public void notDeliveredShowsNdrAndOtherNeedsRemarks() throws Exception {
        DeliveryFormActivity form = open("50010002");
        ((EditText) form.findViewById(R.id.txtEnRcname)).setText("Meena Joshi");
        // Position 1 of the seeded statuses is UNDELIVERED.
        select(form, R.id.spnEnDeStatus, 1);
        assertEquals("UNDELIVERED", selected(form, R.id.spnEnDeStatus));
        assertEquals(View.GONE, form.findViewById(R.id.llEnRcname).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.llspnEnRcRelation).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.llEnRcPhone).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.llEnNDR).getVisibility());
        // Hiding the receiver fields also clears the name typed above and resets the relation to
        // its placeholder.
        assertEquals("", text(form, R.id.txtEnRcname));
        assertEquals("Select Rc Relation", selected(form, R.id.spnEnRcRelation));

        // Position 7 of the NDR list is Other, which brings up the remarks field.
        select(form, R.id.spnEnNDR, 7);
        assertEquals(View.VISIBLE, form.findViewById(R.id.llEnRemarks).getVisibility());
        ((EditText) form.findViewById(R.id.txtEnRemarks)).setText("stale");
        // Going back to DELIVERED resets the NDR reason and clears the remarks typed, so stale
        // text is not posted later.
        select(form, R.id.spnEnDeStatus, 0);
        assertEquals("Select NDR", selected(form, R.id.spnEnNDR));
        assertEquals(View.GONE, form.findViewById(R.id.llEnRemarks).getVisibility());
        assertEquals("", text(form, R.id.txtEnRemarks));

        select(form, R.id.spnEnDeStatus, 1);
        select(form, R.id.spnEnNDR, 7);
        // Saving with Other and no remarks stops with a toast, and the server sees no delivery.
        shadowOf(form).clickMenuItem(R.id.action_save);
        idle();
        assertEquals("Please enter remarks.", ShadowToast.getTextOfLatestToast());
        assertFalse(server.shipment("50010002").has("Delivery"));

        ((EditText) form.findViewById(R.id.txtEnRemarks)).setText("Gate locked");
        save(form);
        JSONObject delivery = server.shipment("50010002").getJSONObject("Delivery");
        assertEquals("UNDELIVERED", delivery.getString("PacketStatus"));
        assertEquals("Other", delivery.getString("NDRReason"));
        assertEquals("Gate locked", delivery.getString("Remarks"));
        // The receiver fields go up empty for an undelivered status.
        assertEquals("", delivery.getString("RcName"));
        assertEquals("", delivery.getString("RcRelation"));
    }

    /** A delivered save needs the AWB number and a relation other than the placeholder. */
    @Test
    public void deliveredSaveNeedsAwbAndRelation() throws Exception {
        // With no awbNo extra, the AWB field is empty and the save stops at the first check.
        DeliveryFormActivity noAwb = open(null);
        shadowOf(noAwb).clickMenuItem(R.id.action_save);
        idle();
        assertEquals("Please enter Awb No.", ShadowToast.getTextOfLatestToast());

        DeliveryFormActivity form = open("50010003");
        // Position 0 is the Select Rc Relation placeholder.
        select(form, R.id.spnEnRcRelation, 0);
        shadowOf(form).clickMenuItem(R.id.action_save);
        idle();
        assertEquals("Please select Rc Relation.", ShadowToast.getTextOfLatestToast());
        assertFalse(server.shipment("50010003").has("Delivery"));
    }

    /** The server's refusal is shown and the form stays filled for another try. */
    @Test
    public void refusedAwbKeepsTheForm() throws Exception {
        // 59999999 is not among the server's shipments, so the server refuses it.
        DeliveryFormActivity form = open("59999999");
        AlertDialog status = save(form);
        assertEquals("AWB No. 59999999 not found.", shadowOf(status).getMessage().toString());
        status.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Unlike the success dialog, OK here leaves the form open with its values.
        assertFalse(form.isFinishing());
        assertEquals("59999999", text(form, R.id.txtEnAwbno));
        assertEquals("SELF", selected(form, R.id.spnEnRcRelation));
    }

    /** With no statuses in the local table Save says so, and a camera answer with no readable photo asks for another. */
    @Test
    public void noStatusOrUnreadablePhotoIsTold() throws Exception {
        // Emptying the status table leaves the status spinner with nothing to select.
        new DatabaseHandlerDelete(RuntimeEnvironment.getApplication()).deleteAnyTableData("PacketStatusMaster");
        DeliveryFormActivity form = open("50010001");
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals("Please select delivery status.", ShadowToast.getTextOfLatestToast());

        installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        form.findViewById(R.id.btnEnImage).performClick();
        // Width 0 writes an empty file, which the form cannot decode.
        answerCamera(form, 0, 0);
        assertEquals("Please capture image again.", ShadowToast.getTextOfLatestToast());
        assertFalse(server.shipment("50010001").has("Delivery"));
    }

    // ---- helpers (also used by the other delivery tests) ----

    /**
     * The login as LoginActivity saves it, the runtime permissions the screens ask for, and
     * external storage as on a device: mounted, the public Pictures folder inside it (Robolectric
     * has it removed and keeps the folder apart). FileProvider keeps its roots for the process,
     * but every test gets new storage folders, so they are forgotten.
     */
    static void login() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The same keys the app reads for a saved login; commit writes them synchronously, before
        // any screen reads them.
        app.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE).edit()
                .putBoolean("Initialized", true).putString("ECode", "WX101").putString("EName", "Ravi Sharma")
                .putString("Result", "Success").putString("UserPassword", "ravi@101")
                .putString("IMEINo", "356938035643809").putString("AndroidVersion", "1.0").commit();
        // Granted up front, so the screens go straight on instead of stopping at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static void seedMasters() {
        Application app = RuntimeEnvironment.getApplication();
        // Downloads the masters from the stub server into the local tables.
        new FillRecordsInLocalDatabase(app).downLocalDataFromLive();
        // Waits until the relation table has rows, taken as the sign that the download has landed.
        TestServer.waitFor(() -> new DatabaseHandlerSelect(app).getRcRelationList().size() > 0);
    }

    /** The form as DeliveryUpdateActivity opens it. */
    static DeliveryFormActivity open(String awbNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryFormActivity.class);
        // A null AWB leaves the extra out, as for a form opened with no number.
        if (awbNo != null) {
            intent.putExtra("awbNo", awbNo);
        }
        return Robolectric.buildActivity(DeliveryFormActivity.class, intent).setup().get();
    }

    /** Saves and waits for the server's STATUS dialog. */
    static AlertDialog save(Activity form) {
        shadowOf(form).clickMenuItem(R.id.action_save);
        // ProgressDialog is itself an AlertDialog, so the one shown during the request is skipped
        // and the wait ends at the server's answer dialog.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** An app on the device that answers this intent (the host has no camera or gallery app). */
    static void installApp(Intent answers) {
        // A made-up package and activity; only their presence matters, so that the intent
        // resolves.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.media";
        info.activityInfo.name = "com.example.media.MediaActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(answers, info);
    }

    /** The camera app writes a JPEG of that size (width 0: an empty file) to EXTRA_OUTPUT and returns RESULT_OK. */
    static void answerCamera(Activity activity, int width, int height) throws Exception {
        // Takes the capture intent the form started, which also removes it from the queue.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a content URI, so the file is written through the app's FileProvider
        // below.
        assertEquals("content", output.getScheme());
        // Written through the app's FileProvider. A plain stream on the descriptor: closing the
        // ParcelFileDescriptor itself needs --add-opens java.base/java.io under Robolectric.
        ParcelFileDescriptor file = activity.getContentResolver().openFileDescriptor(output, "w");
        // as on a device, an empty file then decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(width > 0);
        try (OutputStream out = new FileOutputStream(file.getFileDescriptor())) {
            // A black JPEG of the given size; with width 0 nothing is written and the file stays
            // empty.
            if (width > 0) ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // No data intent is passed, since the photo is at EXTRA_OUTPUT; idle then lets the form
        // handle the result.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** From now on the app's requests get this body, or (null) fail as with no network. */
    static void answerAll(String body) {
        // Every request gets a response with status 200 and this body, or a NoConnectionError when
        // body is null; NoCache keeps earlier answers from being reused.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            if (body == null) throw new NoConnectionError();
            return new NetworkResponse(body.getBytes());
        });
        // Starting the queue starts its dispatch threads; an unstarted queue would never run a
        // request.
        queue.start();
        // Swaps the application's queue field, so requests the app adds from now on go through
        // this queue.
        ReflectionHelpers.setField(ApplicationClass.getInstance(), "mRequestQueue", queue);
    }

    /** Decodes an image the app sent as Base64 text. */
    static BufferedImage image(String base64) throws Exception {
        // The MIME decoder accepts line breaks inside the Base64 text, and ImageIO.read returns
        // null when no reader recognises the bytes, which the assertion below catches.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        assertNotNull(image);
        return image;
    }

    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    static String selected(Activity activity, int id) {
        return ((Spinner) activity.findViewById(id)).getSelectedItem().toString();
    }

    /**
     * Setting the selection posts the selection callback; idle runs it so dependent fields update
     * before the caller checks them.
     */
    static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        idle();
    }

    /**
     * Runs every task queued on the main looper, so posted handlers finish before the next
     * assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
