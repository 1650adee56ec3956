/*
 * Robolectric tests of the POD upload screen, UploadPODActivity. setUp resets the shared local
 * courier server and then calls DeliveryFormTest.login, so every test starts from the same server
 * data. Each test drives the screen through its buttons, the camera or gallery results and the
 * save menu item. It then checks the toasts, the status dialog, and what the server stored for the
 * AWB through server.shipment. Gallery pictures are served by the nested MediaProvider, which is
 * registered under the media authority. The storage-permission path is driven by calling
 * onRequestPermissionsResult by hand with the request the shadow recorded.
 */
package com.fentevo.worldex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.fentevo.worldex.Activities.DashboardActivity;
import com.fentevo.worldex.Activities.UploadPODActivity;
import com.fentevo.worldex.stub.CourierServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadPodTest {

    /**
     * The single server shared by all tests. TestServer.fresh reloads its state before each test,
     * so an upload stored by one test is gone in the next. The tests read uploaded images back
     * from it with shipment(awb).
     */
    private CourierServer server;

    @Before
    public void setUp() {
        // This must run before anything reads the app's base URL. The first fresh() starts the
        // server on a free port and sets worldex.baseUrl, and that URL is read only once per
        // sandbox.
        server = TestServer.fresh();
        DeliveryFormTest.login();
    }

    /** Dashboard → Upload POD: a camera photo is uploaded for the AWB, and OK on success clears the form. */
    @Test
    public void takenPhotoIsUploadedAndFormCleared() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnUploadPOD).performClick();
        // The dashboard starts the upload screen for a result. The recorded intent is reused at
        // the next line to build the activity, so whatever extras the dashboard put on it reach
        // the screen under test.
        Intent started = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(UploadPODActivity.class.getName(), started.getComponent().getClassName());
        UploadPODActivity activity = Robolectric.buildActivity(UploadPODActivity.class, started).setup().get();

        DeliveryFormTest.installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        awb(activity).setText("50010002");
        activity.findViewById(R.id.btnTakePicture).performClick();
        // Answers the capture with a 160x120 picture. The screen keeps a preview decoded at 1/8
        // per side: 160/8 = 20 and 120/8 = 15. That explains the 20x15 checked on the uploaded
        // image below.
        DeliveryFormTest.answerCamera(activity, 160, 120);
        assertNotNull(image(activity).getDrawable());

        // The returned dialog carries the server's Result text. Here it is the Status 1 message
        // that UpdatePODImage gives for a known AWB.
        AlertDialog status = DeliveryFormTest.save(activity);
        assertEquals("POD image uploaded for AWB No. 50010002.", shadowOf(status).getMessage().toString());
        // the preview is decoded at 1/8 of each side, and that is what is sent
        BufferedImage sent = DeliveryFormTest.image(server.shipment("50010002").getString("PodImage"));
        assertEquals(20, sent.getWidth());
        assertEquals(15, sent.getHeight());

        // OK on a successful upload resets the form. The checks after idle() expect an empty AWB
        // field and no drawable in the preview, unlike the refused case in
        // saveNeedsAwbAndPhotoAndKeepsARefusedForm.
        status.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DeliveryFormTest.idle();
        assertEquals("", awb(activity).getText().toString());
        assertNull(image(activity).getDrawable());
    }

    /** A picture picked in the gallery (its file path read from the media provider) is uploaded at full size. */
    @Test
    public void pickedPictureIsUploaded() throws Exception {
        // A real 60x40 PNG file is written, because the screen loads the picture from the file
        // path the provider returns. The parent folder is created first so ImageIO has somewhere
        // to write.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "receipt.png");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Registering MediaProvider under MediaStore.AUTHORITY routes the screen's query on the
        // picked content URI to it. Setting path makes every row it returns name the file written
        // above.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY).path = picture.getPath();
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        DeliveryFormTest.installApp(pick);

        UploadPODActivity activity = Robolectric.setupActivity(UploadPODActivity.class);
        activity.findViewById(R.id.btnPickPicture).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(pick.getAction(), started.intent.getAction());
        assertEquals(pick.getData(), started.intent.getData());
        // The row id 7 is arbitrary. MediaProvider ignores the URI and answers any query with the
        // same single path.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        assertNotNull(image(activity).getDrawable());

        awb(activity).setText("50010003");
        DeliveryFormTest.save(activity);
        BufferedImage sent = DeliveryFormTest.image(server.shipment("50010003").getString("PodImage"));
        // These are the full 60x40 sides, not 1/8 of them. A gallery pick skips the preview
        // shrinking that a camera capture gets.
        assertEquals(60, sent.getWidth());
        assertEquals(40, sent.getHeight());
    }

    /** Save needs an AWB and a photo (a cancelled capture gives none); an AWB the server refuses keeps the form. */
    @Test
    public void saveNeedsAwbAndPhotoAndKeepsARefusedForm() throws Exception {
        DeliveryFormTest.installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        UploadPODActivity activity = Robolectric.setupActivity(UploadPODActivity.class);
        // Saving an empty form stops at the AWB check first, before any photo check or network
        // call.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals("Please Enter AwbNo", ShadowToast.getTextOfLatestToast());

        awb(activity).setText("59999999");
        activity.findViewById(R.id.btnTakePicture).performClick();
        // A cancelled capture returns RESULT_CANCELED with null data. The screen must handle the
        // null data, show the cancel toast, and keep no photo, so the next save reaches the photo
        // check.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("User Cancel Image Capture", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals("Please Take Photo .", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnTakePicture).performClick();
        DeliveryFormTest.answerCamera(activity, 160, 120);
        AlertDialog status = DeliveryFormTest.save(activity);
        // The server answers Status 0 with this Result when it holds no shipment for the posted
        // AWBNo.
        assertEquals("AWB No. 59999999 not found.", shadowOf(status).getMessage().toString());
        status.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DeliveryFormTest.idle();
        // After OK on a refusal the AWB text and the photo both stay, so the user can correct the
        // AWB and save again.
        assertEquals("59999999", awb(activity).getText().toString());
        assertNotNull(image(activity).getDrawable());
    }

    /** A photo taken while the screen was recreated is still read; an empty one asks for another. */
    @Test
    public void photoSurvivesRecreationAndAnEmptyOneIsRefused() throws Exception {
        DeliveryFormTest.installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        ActivityController<UploadPODActivity> screen = Robolectric.buildActivity(UploadPODActivity.class).setup();
        screen.get().findViewById(R.id.btnTakePicture).performClick();
        // A 0x0 capture counts as an empty photo. The screen asks for another capture instead of
        // showing a preview.
        DeliveryFormTest.answerCamera(screen.get(), 0, 0);
        assertEquals("Please capture image again.", ShadowToast.getTextOfLatestToast());

        screen.get().findViewById(R.id.btnTakePicture).performClick();
        // recreate() runs before the camera answers, so the result reaches a new activity
        // instance. That instance must still find the captured photo, and 160/8 gives the width of
        // 20 checked below.
        DeliveryFormTest.answerCamera(screen.recreate().get(), 160, 120);
        assertEquals(20, ((BitmapDrawable) image(screen.get()).getDrawable()).getBitmap().getWidth());
    }

    /** An upload the server answers with an error, or one the network fails, is told to the user. */
    @Test
    public void failedUploadIsTold() throws Exception {
        DeliveryFormTest.installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        UploadPODActivity activity = Robolectric.setupActivity(UploadPODActivity.class);
        awb(activity).setText("50010002");
        activity.findViewById(R.id.btnTakePicture).performClick();
        DeliveryFormTest.answerCamera(activity, 160, 120);
        // The next answers carry an Error field. The screen shows that text in its dialog instead
        // of a Status result.
        DeliveryFormTest.answerAll("[{\"Error\":\"Invalid DeviceToken\"}]");
        assertEquals("Invalid DeviceToken", shadowOf(DeliveryFormTest.save(activity)).getMessage().toString());

        // A null answer stands for a failed request. Its toast is posted from Volley's threads, so
        // waitFor keeps idling the main looper until the toast appears, for up to 10 seconds.
        DeliveryFormTest.answerAll(null);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        TestServer.waitFor(() -> "Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Without storage permission the gallery waits for it: a grant opens it, a final refusal offers the settings. */
    @Test
    public void galleryWaitsForStoragePermission() {
        // With READ_EXTERNAL_STORAGE denied, tapping GALLERY must request the permission instead
        // of starting the picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UploadPODActivity granted = Robolectric.setupActivity(UploadPODActivity.class);
        ShadowActivity.PermissionsRequest request = askForGallery(granted);
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(granted).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        // The grant starts the picker with request code 3. That is the code the screen matches
        // when the picked result comes back.
        assertEquals(3, started.requestCode);

        // a new screen: Activity answers a second request at once while the first is not dispatched
        UploadPODActivity refused = Robolectric.setupActivity(UploadPODActivity.class);
        request = askForGallery(refused);
        // A denied answer must not open the picker. After idle() the latest dialog is the one that
        // points to the app settings.
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        DeliveryFormTest.idle();
        assertEquals("This functionality requires camera and write permission.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Null here means no activity was started for a result after the refusal.
        assertNull(shadowOf(refused).getNextStartedActivityForResult());
    }

    /** Taps GALLERY and checks that the system is asked for storage permission, not the gallery. */
    private static ShadowActivity.PermissionsRequest askForGallery(Activity activity) {
        activity.findViewById(R.id.btnPickPicture).performClick();
        // Robolectric records a permission request as a started ACTION_REQUEST_PERMISSIONS intent,
        // and that intent is consumed here. The following getNextStartedActivityForResult
        // therefore sees only what the grant or refusal starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the storage permission is requested, and the returned request supplies the code and
        // permissions for onRequestPermissionsResult.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        return request;
    }

    private static EditText awb(Activity activity) {
        return activity.findViewById(R.id.txtUploadtTx);
    }

    /**
     * The view is looked up on each call. After recreate() it reads the view of whatever instance
     * is passed, here the new one from the controller.
     */
    private static ImageView image(Activity activity) {
        return activity.findViewById(R.id.image);
    }

    /** The gallery's media provider: every image row gives the file path of the picture. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Package-private so the test can set it on the instance setupContentProvider returns. It
         * is null until then, which would give rows with a null path.
         */
        String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns are whatever projection the caller asks for, but each row holds
            // one value. MatrixCursor.addRow throws unless the projection has exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Always PNG, whatever the URI, to match the file the test writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update do nothing. The screen only queries this provider.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
