/*
 * Collects a delivery update for one shipment, whose AWB number arrives in the "awbNo" extra, and
 * posts it to the server. onCreate fills the status and relation spinners from the local database,
 * and the listeners on the status and NDR spinners show or hide the receiver, NDR and remarks
 * rows. The photo comes back from a camera app through the FileProvider URI kept in uriFile, and
 * the signature comes back from SignatureActivity; onActivityResult turns both into bitmap fields.
 * Saving from the menu runs the validation that matches the chosen status. Then updatePOD encodes
 * both bitmaps as Base64 and sends them in a Volley POST with the form fields, the GPS position
 * and the stored user code.
 */
package com.fentevo.worldex.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.worldex.ApplicationClass.ApplicationClass;
import com.fentevo.worldex.ApplicationURLS.ApplicationConfiguration;
import com.fentevo.worldex.ApplicationURLS.ApplicationUrls;
import com.fentevo.worldex.CommonClasses.AlertDialogManager;
import com.fentevo.worldex.CommonClasses.BitmapFactoryClass;
import com.fentevo.worldex.CommonClasses.ConnectionDetector;
import com.fentevo.worldex.CommonClasses.Gps;
import com.fentevo.worldex.CommonClasses.ICustomClickListener;
import com.fentevo.worldex.CommonClasses.ImageCaptureClass;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Models.PacketStatusMaster;
import com.fentevo.worldex.Models.RcRelation;
import com.fentevo.worldex.R;
import com.fentevo.worldex.SharedPreferenceManager.SharedPreferenceManager;
import com.fentevo.worldex.broadCast.LocationServicesReceiver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher annotation generates DeliveryFormActivityPermissionsDispatcher, which
 * is called from onClick and onRequestPermissionsResult and routes to the methods annotated below.
 */
@RuntimePermissions
public class DeliveryFormActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = DeliveryFormActivity.class.getSimpleName();
    /**
     * These are the display-sized photo and the drawn signature; updatePOD re-encodes whichever is
     * non-null, and clearForm sets both back to null.
     */
    Bitmap bitmapPhoto, bitmapSignature;
    List<PacketStatusMaster> packetStatusList;
    List<RcRelation> relationList;
    List<String> relation;
    ProgressDialog pDialog;
    List<String> packetStatus = new ArrayList<>();
    /**
     * Index 0 is a placeholder: the NDR listener hides remarks for it, and updatePOD sends it as
     * an empty NDRReason.
     */
    String[] ndrArray = {"Select NDR", "Re Attempt", "Not Available", "Wrong Add", "Refused", "Shifted", "Payment Not Ready", "Other"};
    LinearLayout llEnAwbno, llspnEnDeStatus, llEnRcname, llspnEnRcRelation, llEnRcPhone, llEnNDR, llEnRemarks, linearlayoutImage, linearlayoutSignature;
    EditText txtEnAwbno, txtEnRcname, txtEnRcPhone, txtEnRemarks;
    Spinner spnEnDeStatus, spnEnRcRelation, spnEnNDR;
    ImageView imgEnPhoto, imgEnSignature;
    Button btnEnImage, btnSignature;
    Gps googleGps;
    /**
     * awbNo is set only when the launching intent carries it; otherwise the AWB field keeps
     * whatever the user types.
     */
    String awbNo, bitmapBase64 = "", imageNaam = "";
    LocationServicesReceiver locationServicesReceiver;
    IntentFilter intentFilter;
    AlertDialogManager alertDialog;
    DatabaseHandlerSelect dbSelect;
    /**
     * The two request codes differ (1 and 100), so onActivityResult can tell a signature result
     * from a camera result.
     */
    public static final int SIGNATURE_ACTIVITY = 1;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static final int MEDIA_TYPE_IMAGE = 1;
    Uri fileUri;
    /**
     * This is the FileProvider content URI handed to the camera app; onActivityResult maps its
     * last segment back to the real file, and it is saved and restored with instance state.
     */
    Uri uriFile;
    String picturePath;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_form);
        locationServicesReceiver = new LocationServicesReceiver();
        intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // findViewByID also creates dbSelect and the relation lists, so it must run before the
        // database reads and relation.add calls below.
        findViewByID();
        googleGps = new Gps(this);
        cd = new ConnectionDetector(DeliveryFormActivity.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        if (getIntent() != null && getIntent().getStringExtra("awbNo") != null) {
            awbNo = getIntent().getStringExtra("awbNo");
            txtEnAwbno.setText(awbNo);
            txtEnAwbno.setTextColor(Color.BLACK);
        }
        alertDialog = new AlertDialogManager(DeliveryFormActivity.this);
        packetStatusList = dbSelect.getDeliveryStatusList();
        relationList = dbSelect.getRcRelationList();
        // With an empty status table no adapter is set, and spnEnDeStatus.getSelectedItem() stays
        // null, which the save handler checks.
        packetStatus.clear();


        if (packetStatusList.size() > 0) {
            for (int i = 0; i < packetStatusList.size(); i++) {
                String status = packetStatusList.get(i).PACKETSTATUS;
                packetStatus.add(status);
            }
            ArrayAdapter<String> PacketstatusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, packetStatus);
            spnEnDeStatus.setAdapter(PacketstatusAdapter);
        }

        if (relationList.size() > 0) {
            // The placeholder goes first so that index 0 means "nothing chosen"; the status
            // listener and clearForm reset to that index.
            relation.add(0, "Select Rc Relation");
            for (int i = 0; i < relationList.size(); i++) {
                String RcRelation = relationList.get(i).RCRELATIONNAME;
                relation.add(RcRelation);
            }
            ArrayAdapter<String> RcRelationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, relation);
            spnEnRcRelation.setAdapter(RcRelationAdapter);

            // ArrayAdapter.getPosition does an exact, case-sensitive match, so only an entry
            // spelled "SELF" is preselected; it returns -1 when no entry matches.
            int pos = RcRelationAdapter.getPosition("SELF");
            spnEnRcRelation.setSelection(pos, true);
        }

        ArrayAdapter<String> ndrAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ndrArray);
        spnEnNDR.setAdapter(ndrAdapter);

        spnEnDeStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The match is case-insensitive. Setting the adapter above also fires this
                // listener once the spinner lays out, so the rows start out matching the first
                // status.
                if (spnEnDeStatus.getSelectedItem().toString().equalsIgnoreCase("Delivered")) {
                    llEnRcname.setVisibility(View.VISIBLE);
                    llspnEnRcRelation.setVisibility(View.VISIBLE);
                    llEnRcPhone.setVisibility(View.VISIBLE);
                    llEnNDR.setVisibility(View.GONE);
                    llEnRemarks.setVisibility(View.GONE);

                    // Resetting NDR to its placeholder fires the NDR listener, which hides and
                    // clears remarks, so no NDR data is sent for a delivered packet.
                    spnEnNDR.setSelection(0, true);

                } else {
                    llEnRcname.setVisibility(View.GONE);
                    llspnEnRcRelation.setVisibility(View.GONE);
                    llEnRcPhone.setVisibility(View.GONE);
                    llEnNDR.setVisibility(View.VISIBLE);
                    llEnRemarks.setVisibility(View.GONE);

                    // Receiver fields are cleared here because updatePOD sends them whether or not
                    // they are visible.
                    txtEnRcname.getText().clear();
                    txtEnRcPhone.getText().clear();
                    spnEnRcRelation.setSelection(0, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnEnNDR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only "Other" needs free-text remarks; any other choice hides the field and
                // empties it, so stale text is not posted.
                if (spnEnNDR.getSelectedItem().toString().equalsIgnoreCase("Other")) {
                    llEnRemarks.setVisibility(View.VISIBLE);
                } else {
                    llEnRemarks.setVisibility(View.GONE);
                    txtEnRemarks.getText().clear();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * This creates the database helper and the relation lists as well as binding views, which is
     * why onCreate must call it first.
     */
    public void findViewByID() {
        dbSelect = new DatabaseHandlerSelect(DeliveryFormActivity.this);
        relationList = new ArrayList<>();
        relation = new ArrayList<>();

        llEnAwbno = (LinearLayout) findViewById(R.id.llEnAwbno);
        llspnEnDeStatus = (LinearLayout) findViewById(R.id.llspnEnDeStatus);
        llEnRcname = (LinearLayout) findViewById(R.id.llEnRcname);
        llspnEnRcRelation = (LinearLayout) findViewById(R.id.llspnEnRcRelation);
        llEnRcPhone = (LinearLayout) findViewById(R.id.llEnRcPhone);
        llEnNDR = (LinearLayout) findViewById(R.id.llEnNDR);
        llEnRemarks = (LinearLayout) findViewById(R.id.llEnRemarks);
        linearlayoutImage = (LinearLayout) findViewById(R.id.linearlayoutImage);
        linearlayoutSignature = (LinearLayout) findViewById(R.id.linearlayoutSignature);

        txtEnAwbno = (EditText) findViewById(R.id.txtEnAwbno);
        txtEnRcname = (EditText) findViewById(R.id.txtEnRcname);
        txtEnRcPhone = (EditText) findViewById(R.id.txtEnRcPhone);
        txtEnRemarks = (EditText) findViewById(R.id.txtEnRemarks);

        spnEnDeStatus = (Spinner) findViewById(R.id.spnEnDeStatus);
        spnEnRcRelation = (Spinner) findViewById(R.id.spnEnRcRelation);
        spnEnNDR = (Spinner) findViewById(R.id.spnEnNDR);

        imgEnPhoto = (ImageView) findViewById(R.id.imgEnPhoto);
        imgEnSignature = (ImageView) findViewById(R.id.imgEnSignature);

        btnEnImage = (Button) findViewById(R.id.btnEnImage);
        btnSignature = (Button) findViewById(R.id.btnSignature);

        btnEnImage.setOnClickListener(this);
        btnSignature.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Registration here is paired with unregistration in onStop, so the receiver is only live
     * while the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (locationServicesReceiver != null) {
            registerReceiver(locationServicesReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationServicesReceiver != null) {
            unregisterReceiver(locationServicesReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;

            case R.id.action_save:
                // With no statuses in the local table the spinner has no adapter and no selection.
                if (spnEnDeStatus.getSelectedItem() == null) {
                    Toast.makeText(DeliveryFormActivity.this, "Please select delivery status.", Toast.LENGTH_SHORT).show();
                } else if (spnEnDeStatus.getSelectedItem().toString().trim().equalsIgnoreCase("Delivered")) {
                    if (validateDeliveredForm()) {
                        updatePOD();
                    }
                } else {
                    if (validateNotDeliveredForm()) {
                        updatePOD();
                    }
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEnImage:
                // capture picture
                DeliveryFormActivityPermissionsDispatcher.captureImageWithPermissionCheck(this);
                break;

            case R.id.btnSignature:
                Intent intent = new Intent(DeliveryFormActivity.this, SignatureActivity.class);
                startActivityForResult(intent, SIGNATURE_ACTIVITY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case SIGNATURE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // SignatureActivity returns "status" and the PNG-or-other encoded bytes under
                    // "draw"; only a "done" status is taken.
                    String status = data.getExtras().getString("status");
                    if (status.equalsIgnoreCase("done")) {
                        // The same byte array is decoded twice: once for the preview and once for
                        // the bitmap kept for upload.
                        ByteArrayInputStream imageStreamClient = new ByteArrayInputStream(data.getExtras().getByteArray("draw"));
                        imgEnSignature.setImageBitmap(BitmapFactory.decodeStream(imageStreamClient));

                        byte[] b = data.getExtras().getByteArray("draw");
                        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        bitmapSignature = bitmap;
                    }
                }
                break;
            case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // If the activity was recreated while the camera app was open, uriFile comes
                    // from onRestoreInstanceState, which runs before this callback; it is null
                    // only when nothing was saved.
                    if (uriFile == null) {
                        Toast.makeText(DeliveryFormActivity.this, "Please capture image again.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    getContentResolver().notifyChange(uriFile, null);
                    // uriFile's path is the FileProvider's, not the file's: the photo is the file of
                    // that name in ImageCaptureClass's folder.
                    Uri selectedImage = Uri.fromFile(new File(new ImageCaptureClass().getOutputMediaFile(MEDIA_TYPE_IMAGE).getParentFile(), uriFile.getLastPathSegment()));

                    try {
                        // fails with FileNotFoundException when the captured file is missing
                        new FileInputStream(selectedImage.getPath()).close();
                        // The decoder scales the file down to the REQUIRE_WIDTH and REQUIRE_HEIGHT
                        // bounds and rotates it; this smaller bitmap is the one updatePOD later
                        // uploads.
                        bitmapPhoto = BitmapFactoryClass.decodeSampledBitmapFromResourceRotated(selectedImage.getPath(), BitmapFactoryClass.REQUIRE_WIDTH, BitmapFactoryClass.REQUIRE_HEIGHT);
                        // an empty or broken file decodes to no bitmap
                        if (bitmapPhoto == null) {
                            imgEnPhoto.setImageBitmap(null);
                            Toast.makeText(DeliveryFormActivity.this, "Please capture image again.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        picturePath = selectedImage.getPath();
                        imageNaam = selectedImage.getLastPathSegment();
                        // This uses a separate upload-sized decode of the same file; the result
                        // goes into bitmapBase64, while updatePOD encodes bitmapPhoto.
                        bitmapBase64 = BitmapFactoryClass.ByteToBase64StringConversion(BitmapFactoryClass.decodeSampledBitmapFromResourceForUploadRotated(picturePath));

                        imgEnPhoto.setImageBitmap(bitmapPhoto);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(DeliveryFormActivity.this, "Please capture image again.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app on the device handles ACTION_IMAGE_CAPTURE, the method does nothing and
        // gives no message.
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            fileUri = new ImageCaptureClass().getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            File photoFile = null;
            try {
                photoFile = new ImageCaptureClass().getOutputMediaFile(MEDIA_TYPE_IMAGE);
            } catch (Exception ex) {
                ex.getMessage();
            }

            // The authority string must match the provider declared in the app manifest, or
            // getUriForFile throws.
            uriFile = FileProvider.getUriForFile(DeliveryFormActivity.this, "com.fentevo.worldex.fileprovider", photoFile);
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Read and write access is granted on uriFile to every package that can handle the
            // capture intent, so whichever camera app opens can write the photo to it.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uriFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
            // These extras are hints about which camera to open; camera apps that do not read them
            // ignore them.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The camera app may run long enough for this activity to be destroyed, so the pending
        // output URI is kept as a string and parsed back in onRestoreInstanceState.
        if (uriFile != null) {
            outState.putString("cameraImageUri", uriFile.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.containsKey("cameraImageUri")) {
            uriFile = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForCamera(final PermissionRequest request) {
        Toast.makeText(DeliveryFormActivity.this, "Camera Permission Required.", Toast.LENGTH_LONG).show();
        // request.proceed() re-asks the system for both permissions, and request.cancel() goes to
        // the denied handler.
        alertDialog.showDialog("App Permission", "Camera Permission Required.", true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        request.proceed();

                    }
                }, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        request.cancel();

                    }
                });
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showDeniedForCamera() {
        Toast.makeText(DeliveryFormActivity.this, "Camera Permission Denied.", Toast.LENGTH_LONG).show();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskForCamera() {
        // Once the user has chosen never ask again, the system will not show the prompt, so the
        // only route left is the app's details page in system settings.
        alertDialog.showDialog("App Permission", "Camera Permission Denied with never ask again.", true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwards the result to the generated dispatcher, which then calls captureImage,
        // showDeniedForCamera or showNeverAskForCamera.
        DeliveryFormActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void updatePOD() {
        // Without a connection the progress dialog is never shown and no request is queued.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(DeliveryFormActivity.this, "Please enable internet and try again.", Toast.LENGTH_LONG).show();
        } else {

            showPDialog();

            //image conversion

            String image = "";
            String signature = "";
            // A bitmap that is missing is sent as an empty string instead of being left out of the
            // params.
            if (bitmapPhoto != null) {
                image = BitmapFactoryClass.BitmapToBase64StringConvertion(bitmapPhoto);
            }
            if (bitmapSignature != null) {
                signature = BitmapFactoryClass.BitmapToBase64StringConvertion(bitmapSignature);
            }

            // The encoded strings and coordinates are copied into final locals so the anonymous
            // request subclass can read them in getParams.
            final String s = image;
            final String s1 = signature;
            //get latitude and longitude
            final String latitude = googleGps.getLat();
            final String longitude = googleGps.getLng();
            StringRequest request = new StringRequest(Request.Method.POST, ApplicationUrls.POST_UPDATE_POD, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    hideDialog();
                    // An empty or null body only dismisses the progress dialog, and the user sees
                    // no message.
                    if (response != null && !response.isEmpty()) {

                        try {
                            JSONArray array = new JSONArray(response);
                            // The server replies with a JSON array, and only its first object is
                            // read. An "Error" key takes priority; otherwise Status "1" means
                            // success, and any other Status shows Result without closing the form.
                            if (array.getJSONObject(0).has("Error")) {
                                hideDialog();
                                new AlertDialogManager(DeliveryFormActivity.this).showDialog("STATUS", array.getJSONObject(0).getString("Error"), false, null, null);
                            } else {
                                JSONObject jsonObj = array.getJSONObject(0);
                                if (jsonObj.getString("Status").equalsIgnoreCase("1")) {

                                    // The form is cleared and the activity closed only when the
                                    // user dismisses the success dialog, not when the response
                                    // arrives.
                                    new AlertDialogManager(DeliveryFormActivity.this).showDialog("STATUS", jsonObj.getString("Result"), false, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {
                                            clearForm();
                                            DeliveryFormActivity.this.finish();
                                        }
                                    }, null);

                                } else {
                                    new AlertDialogManager(DeliveryFormActivity.this).showDialog("STATUS", jsonObj.getString("Result"), false, null, null);
                                }
                            }
                        } catch (JSONException e) {
                            hideDialog();
                            e.printStackTrace();
                            Toast.makeText(DeliveryFormActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialog();
                    error.printStackTrace();
                    Toast.makeText(DeliveryFormActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("DeviceToken", ApplicationConfiguration.GetToken());
                    params.put("AWBNo", txtEnAwbno.getText().toString().trim());
                    params.put("PacketStatus", spnEnDeStatus.getSelectedItem().toString().trim());
                    params.put("RcName", txtEnRcname.getText().toString().trim());
                    // Placeholder choices are sent as empty strings. For example, a not-delivered
                    // packet with relation still at "Select Rc Relation" sends RcRelation as "".
                    params.put("RcRelation", spnEnRcRelation.getSelectedItem().toString().trim().equalsIgnoreCase("Select Rc Relation") ? "" : spnEnRcRelation.getSelectedItem().toString().trim());
                    params.put("RcPhone", txtEnRcPhone.getText().toString().trim());
                    params.put("NDRReason", spnEnNDR.getSelectedItem().toString().trim().equalsIgnoreCase("Select NDR") ? "" : spnEnNDR.getSelectedItem().toString().trim());
                    params.put("Remarks", txtEnRemarks.getText().toString().trim());
                    params.put("CreatedBy", SharedPreferenceManager.getECode(DeliveryFormActivity.this));
                    params.put("PodImage", s);
                    params.put("Signature", s1);
                    params.put("Latitude", latitude);
                    params.put("Longitude", longitude);
                    return params;
                }
            };
            // The request is queued under this activity's TAG through the application-wide queue.
            ApplicationClass.getInstance().addToRequestQueue(request, TAG);
        }
    }

    public boolean validateDeliveredForm() {
        boolean bln = false;
        // Only the AWB number and the relation are required here; receiver name and phone may be
        // empty.
        if (txtEnAwbno.getText().toString().trim().isEmpty()) {
            txtEnAwbno.requestFocusFromTouch();
            Toast.makeText(DeliveryFormActivity.this, "Please enter Awb No.", Toast.LENGTH_SHORT).show();
        } else if (spnEnRcRelation.getSelectedItem().toString().equalsIgnoreCase("Select Rc Relation")) {
            Toast.makeText(DeliveryFormActivity.this, "Please select Rc Relation.", Toast.LENGTH_SHORT).show();
        } else {
            bln = true;
        }

        return bln;
    }

    public boolean validateNotDeliveredForm() {
        boolean bln = false;
        // Remarks are required only for the "Other" reason. A placeholder NDR passes this check
        // and is then sent as an empty NDRReason.
        if (spnEnNDR.getSelectedItem().toString().trim().equalsIgnoreCase("Other") && txtEnRemarks.getText().toString().trim().isEmpty()) {
            txtEnRemarks.requestFocusFromTouch();
            Toast.makeText(DeliveryFormActivity.this, "Please enter remarks.", Toast.LENGTH_SHORT).show();
        } else {
            bln = true;
        }

        return bln;
    }

    public void clearForm() {
        txtEnAwbno.getText().clear();
        // Each setSelection fires that spinner's listener, so the rows' visibility and the
        // dependent text fields are reset as well.
        spnEnDeStatus.setSelection(0, true);
        txtEnRcname.getText().clear();
        spnEnRcRelation.setSelection(0, true);
        txtEnRcPhone.getText().clear();
        spnEnNDR.setSelection(0, true);
        txtEnRemarks.getText().clear();
        bitmapPhoto = null;
        bitmapSignature = null;
    }

    public void showPDialog() {
        // Each call creates a new dialog and replaces the field, so hideDialog can only dismiss
        // the most recent one.
        pDialog = new ProgressDialog(DeliveryFormActivity.this);
        pDialog.setMessage("Please wait...");
        if (pDialog != null && !pDialog.isShowing())
            pDialog.show();
    }

    public void hideDialog() {
        // The null and isShowing checks make repeated calls harmless, as happens in the response
        // handler, which may call this twice.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
