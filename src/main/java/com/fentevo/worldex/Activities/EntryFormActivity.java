/*
 * A delivery entry form for one consignment. It fills its spinners from lists in the local
 * database and prefills the AWB number, consignee and amount from the starting intent. A signature
 * comes back from SignatureActivity and a photo from the camera app through a FileProvider file.
 * On save it checks the GPS provider, then runs MyAsyncTaskToSaveData: SavePodEntry validates,
 * writes the record through DatabaseHandlerUpdate and, when online, posts to UploadonLive on the
 * main thread, which sends the form with Volley and marks the record as uploaded on success. The
 * fields bitmapPhoto, bitmapSignature, gps and flag carry state between these steps.
 */
package com.fentevo.worldex.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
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
import com.fentevo.worldex.CommonClasses.ICustomClickListener;
import com.fentevo.worldex.CommonClasses.ImageCaptureClass;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Database.DatabaseHandlerUpdate;
import com.fentevo.worldex.Fragments.DeliveredListFragment;
import com.fentevo.worldex.Fragments.RTOFragment;
import com.fentevo.worldex.GpsTracker.GPSTracker;
import com.fentevo.worldex.Models.EntryFormModel;
import com.fentevo.worldex.Models.PacketStatusMaster;
import com.fentevo.worldex.Models.PaymentModeInfo;
import com.fentevo.worldex.Models.RcRelation;
import com.fentevo.worldex.Models.RcRemarks;
import com.fentevo.worldex.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates EntryFormActivityPermissionsDispatcher from the annotated
 * methods below, so captureImage is only reached through captureImageWithPermissionCheck and the
 * result callback delegated in onRequestPermissionsResult.
 */
@RuntimePermissions
public class EntryFormActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Request code for the camera intent started in captureImage; onActivityResult routes on it.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    /**
     * Passed to ImageCaptureClass when building the photo file and when finding its folder again
     * in onActivityResult, so both calls must use the same value.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    Uri fileUri; // file url to store image

    AlertDialogManager alertDialog;

    /**
     * Request code for SignatureActivity. It is only compared with requestCode in
     * onActivityResult, so it does not clash with MEDIA_TYPE_IMAGE, which has the same value but
     * is never used as a request code.
     */
    public static final int SIGNATURE_ACTIVITY = 1;
    /**
     * Read from the starting intent in onCreate; AwbNo and Consignee prefill the form, and
     * RunsheetNo is sent unchanged as the RunsheetNo parameter of the upload.
     */
    String AwbNo,Consignee,RunsheetNo,paymentmode;
    ConnectionDetector cd;

    /**
     * Each display list below is built in the same order as the model list under it, so spinner
     * position i shows the name from model i.
     */
    List<String> packetStatus;
    List<PacketStatusMaster> packetStatusList;

    List<String> relation;
    List<RcRelation> relationList;

    List<String> remarks;
    List<RcRemarks> remarksList;

    List<String> paymentMode;
    List<PaymentModeInfo> paymentModeList;

    /**
     * Fixed ID proof choices added in onCreate; the chosen text is saved and uploaded as the
     * IDProof value.
     */
    List<String> listIDProofType;

    DatabaseHandlerSelect dbselect;
    DatabaseHandlerUpdate dbUpdate;

    /**
     * Wrapper rows that the delivery-status listener shows or hides as a group; hiding a row does
     * not clear the EditText inside it.
     */
    LinearLayout linearlayoutSignature, linearlayoutImage,
    tvEnAwbno,tvEnConsignee,tvspnEnDeStatus,tvspnEnRcRelation,tvEnRcname,tvEnRcPhone,
    tvspnEnPaymenttype,tvEnCodAmount,tvEnRecivedAmount,tvspnEnIdProof,tvEnIdproofNo,
    tvEnRemarks,tvspnEnRcremarks,tvEnNegativeRemarks;

    EditText txtAwbno, txtConsignee, txtRcname, txtRcPhone,txtCodAmount,txtRecivedAmount,
    txtIdproofNo,txtRemarks,txtNegativeRemarks;

    Spinner spnDeStatus,spnRcRelation,spnPaymenttype,spnIdProof,spnRcremarks;
    ImageView imgSignature,imgPhoto;
    /**
     * Null means not captured yet. SavePodEntry and UploadonLive turn a null bitmap into an empty
     * string, and ValidateEntryForm requires bitmapSignature for the first status.
     */
    Bitmap bitmapSignature,bitmapPhoto;
    Button btnSignature,btnPhoto;
    ProgressDialog progressDialog;
    String amount;
    public static final String TAG = EntryFormActivity.class.getSimpleName();
    /**
     * Content URI from FileProvider that the camera app writes to; it is saved in
     * onSaveInstanceState so onActivityResult can still find the photo if the activity is
     * recreated while the camera is open.
     */
    Uri uriFile;
    /**
     * Counts the uploads the server accepted during this activity's life; Notification shows this
     * running total.
     */
    int updatedPackets=0;
    /**
     * Set after a photo is captured: the Base64 text of a separately decoded copy of the photo,
     * and the photo file's name.
     */
    String bitmapBase64 = "", imageNaam = "";
    String picturePath;
    /**
     * Set to true by SavePodEntry only after both local database updates report more than zero
     * rows; onPostExecute reads it to decide whether to show the success dialog.
     */
    boolean flag = false;
    GPSTracker gps;
    /**
     * Coordinates as decimal strings; they stay empty until CheckGPS finds a location and are
     * refreshed from gps at each save.
     */
    String latitude = "", longitude = "";
    //In order to update UI on main thread
    Handler hand = new Handler(Looper.getMainLooper());

    /**
     * Sets up the form in this order: helpers, a GPS check, view binding, intent prefill, then the
     * spinners filled from the database together with their listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_form);

        dbUpdate = new DatabaseHandlerUpdate(EntryFormActivity.this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        alertDialog = new AlertDialogManager(EntryFormActivity.this);
        progressDialog = new ProgressDialog(EntryFormActivity.this);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);
        cd = new ConnectionDetector(EntryFormActivity.this);

        // Runs before the views are bound. If location is unavailable it shows a dialog whose OK
        // opens location settings and finishes this activity.
        CheckGPS();
        packetStatusList = new ArrayList<>();
        packetStatus = new ArrayList<>();

        relationList = new ArrayList<>();
        relation = new ArrayList<>();

        remarksList = new ArrayList<>();
        remarks = new ArrayList<>();

        paymentModeList = new ArrayList<>();
        paymentMode = new ArrayList<>();

        listIDProofType=new ArrayList<>();
        listIDProofType.add("Voter ID");
        listIDProofType.add("Driving License");
        listIDProofType.add("Pan Card");
        listIDProofType.add("Adhar Card");
        listIDProofType.add("Other");

        // Initiating EntryForm Layouts
        tvEnAwbno=findViewById(R.id.tvEnAwbno);
        tvEnConsignee=findViewById(R.id.tvEnConsignee);
        tvspnEnDeStatus=findViewById(R.id.tvspnEnDeStatus);
        tvspnEnRcRelation=findViewById(R.id.tvspnEnRcRelation);
        tvEnRcname=findViewById(R.id.tvEnRcname);
        tvEnRcPhone=findViewById(R.id.tvEnRcPhone);
        tvspnEnPaymenttype=findViewById(R.id.tvspnEnPaymenttype);
        tvEnCodAmount=findViewById(R.id.tvEnCodAmount);
        tvEnRecivedAmount=findViewById(R.id.tvEnRecivedAmount);
        tvspnEnIdProof=findViewById(R.id.tvspnEnIdProof);
        tvEnIdproofNo=findViewById(R.id.tvEnIdproofNo);
        tvEnRemarks=findViewById(R.id.tvEnRemarks);
        tvspnEnRcremarks=findViewById(R.id.tvspnEnRcremarks);
        tvEnNegativeRemarks=findViewById(R.id.tvEnNegativeRemarks);

        linearlayoutImage=findViewById(R.id.linearlayoutImage);
        linearlayoutSignature=findViewById(R.id.linearlayoutSignature);

        // Initiating EntryForm TextEditBoxes
        txtAwbno = (EditText) findViewById(R.id.txtEnAwbno);
        txtConsignee=(EditText)findViewById(R.id.txtEnConsignee);
        txtRcname=(EditText)findViewById(R.id.txtEnRcname);
        txtRcPhone=(EditText)findViewById(R.id.txtEnRcPhone);
        txtCodAmount=(EditText)findViewById(R.id.txtEnCodAmount);
        txtRecivedAmount=(EditText)findViewById(R.id.txtEnRecivedAmount);
        txtIdproofNo=(EditText)findViewById(R.id.txtEnIdproofNo);
        txtRemarks=(EditText)findViewById(R.id.txtEnRemarks);
        txtNegativeRemarks=(EditText)findViewById(R.id.txtEnNegativeRemarks);

        // Initiating EntryForm Spinners
        spnDeStatus=(Spinner)findViewById(R.id.spnEnDeStatus);
        spnRcRelation=(Spinner)findViewById(R.id.spnEnRcRelation);
        spnPaymenttype=(Spinner)findViewById(R.id.spnEnPaymenttype);
        spnIdProof=(Spinner)findViewById(R.id.spnEnIdProof);
        spnRcremarks=(Spinner)findViewById(R.id.spnEnRcremarks);

        // Initiating EntryForm ImageViews
        imgPhoto=(ImageView)findViewById(R.id.imgEnPhoto);
        imgSignature=(ImageView)findViewById(R.id.imgEnSignature);

        // Initiating EntryForm Buttons
        btnSignature=(Button)findViewById(R.id.btnSignature);
        btnPhoto=(Button)findViewById(R.id.btnEnImage);

        //Set Default Colors to EditTextBoxes
        txtCodAmount.setTextColor(Color.BLACK);
        txtAwbno.setTextColor(Color.BLACK);
        txtConsignee.setTextColor(Color.BLACK);

        //Set Click Listeners to Buttons
        btnSignature.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);

        // A missing extra gives null, and setText(null) shows an empty box, so the form still
        // opens without prefilled values.
        if (getIntent() != null) {
            AwbNo = getIntent().getStringExtra("keyAwbno");
            Consignee = getIntent().getStringExtra("keyConsignee");
            amount = getIntent().getStringExtra("keyAmount");
            RunsheetNo = getIntent().getStringExtra("keyRunsheetNo");
            paymentmode = getIntent().getStringExtra("keyPaymentType");

            txtAwbno.setText(AwbNo);
            txtConsignee.setText(Consignee);
            txtCodAmount.setText(amount);
        }

        //Initiating the select db handler
        dbselect = new DatabaseHandlerSelect(EntryFormActivity.this);

        //Get the delivery status list from Database
        packetStatusList = dbselect.getDeliveryStatusList();

        //Get relation list
        relationList = dbselect.getRcRelationList();

        //Get remarks list
        remarksList = dbselect.getRcRemarksList();

        //Get paymentModelist
        paymentModeList = dbselect.getPaymentTypeList();

        packetStatus.clear();

        // The adapter is only set when the database returned rows. With no rows the spinner has no
        // selection, and the save and upload paths, which call toString on the selected item,
        // expect one.
        if(packetStatusList.size()>0)
        {
            for (int i = 0; i < packetStatusList.size(); i++) {
                String status = packetStatusList.get(i).PACKETSTATUS;
                packetStatus.add(status);
            }

            //Creating the ArrayAdapter instance having the packet status list
            ArrayAdapter<String> PacketstatusAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, packetStatus);
            spnDeStatus.setAdapter(PacketstatusAdapter);
        }

        if(relationList.size()>0){
            for (int i = 0; i < relationList.size(); i++) {
                String RcRelation = relationList.get(i).RCRELATIONNAME;
                relation.add(RcRelation);
            }

            //Creating the ArrayAdapter instance having the relation list
            ArrayAdapter<String> RcRelationAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, relation);
            spnRcRelation.setAdapter(RcRelationAdapter);
        }

        // Called When item selected from Packet status
        spnDeStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 of the status list is treated as the positive outcome. It shows the
            // receiver, payment, ID, remarks and signature rows and hides the negative-remark
            // rows; any other position does the reverse. SavePodEntry and ValidateEntryForm use
            // the same position-0 test, so the row order returned by getDeliveryStatusList decides
            // which status counts as delivered.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long arg3) {
                if (spnDeStatus.getSelectedItemPosition()== 0) {
                    tvEnNegativeRemarks.setVisibility(View.GONE);
                    tvspnEnRcremarks.setVisibility(View.GONE);

                    // show the receiver details for the first status
                    tvspnEnRcRelation.setVisibility(View.VISIBLE);
                    tvEnRcname.setVisibility(View.VISIBLE);
                    tvEnRcPhone.setVisibility(View.VISIBLE);
                    tvspnEnPaymenttype.setVisibility(View.VISIBLE);
                    tvEnCodAmount.setVisibility(View.VISIBLE);
                    tvEnRecivedAmount.setVisibility(View.VISIBLE);
                    tvspnEnIdProof.setVisibility(View.VISIBLE);
                    tvEnIdproofNo.setVisibility(View.VISIBLE);
                    tvEnRemarks.setVisibility(View.VISIBLE);
                    linearlayoutSignature.setVisibility(View.VISIBLE);
                } else {
                    tvspnEnRcRelation.setVisibility(View.GONE);
                    tvEnRcname.setVisibility(View.GONE);
                    tvEnRcPhone.setVisibility(View.GONE);
                    tvspnEnPaymenttype.setVisibility(View.GONE);
                    tvEnCodAmount.setVisibility(View.GONE);
                    tvEnRecivedAmount.setVisibility(View.GONE);
                    tvspnEnIdProof.setVisibility(View.GONE);
                    tvEnIdproofNo.setVisibility(View.GONE);
                    tvEnRemarks.setVisibility(View.GONE);
                    linearlayoutSignature.setVisibility(View.GONE);

                    tvEnNegativeRemarks.setVisibility(View.VISIBLE);
                    tvspnEnRcremarks.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spnRcRelation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long arg3) {
                // When the relation is SELF the receiver-name box is hidden and cleared, so a name
                // typed earlier for another relation is not saved or uploaded.
                if (spnRcRelation.getSelectedItem().toString().equalsIgnoreCase("SELF")) {
                    tvEnRcname.setVisibility(View.GONE);
                    txtRcname.setVisibility(View.GONE);
                    txtRcname.setText("");
                } else {
                    tvEnRcname.setVisibility(View.VISIBLE);
                    txtRcname.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        if(remarksList.size()>0){
            for (int i = 0; i < remarksList.size(); i++) {
                String Remarks = remarksList.get(i).RCREMARKS;
                remarks.add(Remarks);
            }

            //Creating the ArrayAdapter instance having the remarks list
            ArrayAdapter<String> RemarksAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, remarks);
            spnRcremarks.setAdapter(RemarksAdapter);
        }

        if(paymentModeList.size()>0){
            for (int i = 0; i < paymentModeList.size(); i++) {
                String PaymentType = paymentModeList.get(i).PAYMENTMODENAME;
                paymentMode.add(PaymentType);
            }

            //Creating the ArrayAdapter instance having the payment type list
            ArrayAdapter<String> PaymentTypeAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, paymentMode);
            spnPaymenttype.setAdapter(PaymentTypeAdapter);
        }

        // Always set, because the ID proof list is filled in code rather than read from the
        // database.
        ArrayAdapter<String> IdProofTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, listIDProofType);
        spnIdProof.setAdapter(IdProofTypeAdapter);

    }


    // When button clicked
    @Override
    public void onClick(View view) {
        // The photo button goes through the permission dispatcher, which calls captureImage once
        // CAMERA and WRITE_EXTERNAL_STORAGE are granted. The signature button waits for a result
        // handled under SIGNATURE_ACTIVITY.
        switch (view.getId()) {
            case R.id.btnEnImage:
                EntryFormActivityPermissionsDispatcher.captureImageWithPermissionCheck(EntryFormActivity.this);
                break;
            case R.id.btnSignature:
                Intent intent = new Intent(EntryFormActivity.this, SignatureActivity.class);
                startActivityForResult(intent, SIGNATURE_ACTIVITY);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home finishes the screen. Save first requires the GPS provider to be enabled; if it is off,
     * the dialog's OK finishes the activity and the entered data is lost.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                boolean GpsStatus = CheckGPSSetting();
                //Check for gps enable or not
                if (GpsStatus) {
                    // The save runs off the main thread. The task shows progressDialog before
                    // SavePodEntry and shows the outcome afterwards.
                    new MyAsyncTaskToSaveData().execute();

                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(EntryFormActivity.this);
                    dialog.setTitle("GPS Error.");
                    dialog.setMessage("Sorry GPS not enabled,Please enable and Try Again.");
                    dialog.setIcon(R.drawable.fail);
                    dialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    EntryFormActivity.this.finish();
                                }
                            });
                    Dialog alert = dialog.create();
                    // With outside touches not cancelling the dialog, OK is the usual way to close
                    // it.
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }

                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Creates the GPSTracker that SavePodEntry and UploadonLive later read. It stores the first
     * coordinates and returns true when a location can be obtained; otherwise it shows a settings
     * dialog and returns false.
     */
    private boolean CheckGPS() {
        Boolean result = false;
        gps = new GPSTracker(EntryFormActivity.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            latitude = Double.toString(gps.getLatitude());
            longitude = Double.toString(gps.getLongitude());
            result = true;
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            AlertDialog.Builder dialog = new AlertDialog.Builder(EntryFormActivity.this);
            dialog.setTitle("GPS Error.");
            dialog.setMessage("Sorry GPS not enabled,Please enable and Try Again.");
            dialog.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            // After the settings screen opens, this activity finishes, so the form
                            // must be opened again once location is turned on.
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            EntryFormActivity.this.finish();
                        }
                    });
            Dialog alert = dialog.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }
        return result;
    }

    // Save Pod entry
    public void SavePodEntry() {

        //If delivered
        if (spnDeStatus.getSelectedItemPosition() == 0) {
            // On failure ValidateEntryForm has already posted a toast explaining why, so nothing
            // more is done here.
            if (ValidateEntryForm()) {

                EntryFormModel info = new EntryFormModel();
                info.AwbNo = txtAwbno.getText().toString();
                info.Consignee = txtConsignee.getText().toString();
                info.DeliveryStatus = spnDeStatus.getSelectedItem().toString();
                info.RcRelation = spnRcRelation.getSelectedItem().toString();
                info.RcName = txtRcname.getText().toString();
                info.RcPhone = txtRcPhone.getText().toString();
                info.PaymentType = spnPaymenttype.getSelectedItem().toString();
                info.Amount = txtCodAmount.getText().toString();
                info.ReceivedAmount = txtRecivedAmount.getText().toString();
                info.IdProof = spnIdProof.getSelectedItem().toString();
                info.IdProofNo = txtIdproofNo.getText().toString();
                info.Remarks = txtRemarks.getText().toString();
                info.NegativeRemarks = txtNegativeRemarks.getText().toString();

                //Get the location and set it to info
                gps.getLocation();
                latitude = Double.toString(gps.getLatitude());
                longitude = Double.toString(gps.getLongitude());
                info.Latitude = latitude;
                info.Longitude = longitude;


                //set the bitmapPhoto
                if (bitmapPhoto != null) {
                    info.Image = BitmapFactoryClass.BitmapToBase64StringConvertion(bitmapPhoto);
                } else {
                    info.Image = "";
                }

                //set the bitmapSignature
                if (bitmapSignature != null) {
                    info.Signature = BitmapFactoryClass.BitmapToBase64StringConvertion(bitmapSignature);
                } else {
                    info.Signature = "";
                }
                //update the values in pod details table

                long result = dbUpdate.updatePODDetailTable(info);
                if (result > 0) {
                    // Changes the packet's status by AWB number. The success check requires at
                    // least one row changed, so an AWB number missing from the table leaves flag
                    // false and nothing is uploaded.
                    long result2 = dbUpdate.upDatePodDeliveryStatus(txtAwbno.getText().toString(), spnDeStatus.getSelectedItem().toString());

                    if (result2 > 0) {
                        flag = true;
                        if (cd.isConnectingToInternet()) {
                            // UploadonLive reads the views and queues the Volley request, so it is
                            // posted to the main-thread handler instead of running on the worker
                            // thread.
                            hand.post(new Runnable() {
                                @Override
                                public void run() {
                                    UploadonLive();
                                }
                            });

                        } else {
                            hand.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EntryFormActivity.this, "Internet connection Unavailable, Please Update Later", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }

                } else {
                    hand.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EntryFormActivity.this, "Error in filling form", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }

        //In any other status
        else {
            // Negative outcome: no validation runs, and the model carries the chosen reason and
            // negative remarks instead of receiver, payment, ID and signature data.
            EntryFormModel info = new EntryFormModel();
            info.AwbNo = txtAwbno.getText().toString();
            info.Consignee = txtConsignee.getText().toString();
            info.DeliveryStatus = spnDeStatus.getSelectedItem().toString();
            info.RcRemark = spnRcremarks.getSelectedItem().toString();
            info.NegativeRemarks = txtNegativeRemarks.getText().toString();


            //Get the location and set it to info
            gps.getLocation();
            latitude = Double.toString(gps.getLatitude());
            longitude = Double.toString(gps.getLongitude());
            info.Latitude = latitude;
            info.Longitude = longitude;

            if (bitmapPhoto != null) {
                info.Image = BitmapFactoryClass.BitmapToBase64StringConvertion(bitmapPhoto);
            } else {
                info.Image = "";
            }

            long result = dbUpdate.updatePODDetailTable(info);
            if (result > 0) {
                long result2 = dbUpdate.upDatePodDeliveryStatus(txtAwbno.getText().toString(), spnDeStatus.getSelectedItem().toString());
                if (result2 > 0) {
                    flag = true;
                    if (cd.isConnectingToInternet()) {
                        hand.post(new Runnable() {
                            @Override
                            public void run() {
                                UploadonLive();
                            }
                        });
                    } else {
                        hand.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(EntryFormActivity.this, "Internet connection Unavailable, Please Update Later", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            }
        }
        // Dismissed here as well as in onPostExecute, which checks isShowing first, so dismissing
        // twice does no harm.
        progressDialog.dismiss();

    }

    /**
     * Collects every field whatever the chosen status, so rows hidden for the current status still
     * send whatever they contain. It sends the form as a POST to
     * POST_PACKET_UPDATE_ENTRY_FORM_POD. The response decides whether the local record is marked
     * as uploaded.
     */
    public void UploadonLive() {
        String Awbno = txtAwbno.getText().toString();
        String Consignee = txtConsignee.getText().toString();
        String DeStatus = spnDeStatus.getSelectedItem().toString();
        String RcRelation = spnRcRelation.getSelectedItem().toString();
        String Rcname = txtRcname.getText().toString();
        String RcPhone = txtRcPhone.getText().toString();
        String PaymentType = spnPaymenttype.getSelectedItem().toString();
        String Amount = txtCodAmount.getText().toString();
        String ReceivedAmt = txtRecivedAmount.getText().toString();
        String IdProof = spnIdProof.getSelectedItem().toString();
        String IdproofNo = txtIdproofNo.getText().toString();
        String Remarks = txtRemarks.getText().toString();
        String RcRemarks = spnRcremarks.getSelectedItem().toString();

        //Get the location
        gps.getLocation();
        String latitude = Double.toString(gps.getLatitude());
        String longitude = Double.toString(gps.getLongitude());

        String photo;
        if (bitmapPhoto != null) {
            photo = BitmapFactoryClass.BitmapToBase64StringConvertion(bitmapPhoto);
        } else {
            photo = "";
        }
        //set the bitmapSignature
        String Signature;
        if (bitmapSignature != null) {
            Signature = BitmapFactoryClass.BitmapToBase64StringConvertion(bitmapSignature);
        } else {
            Signature = "";
        }

        // The value stored in the local database is sent as the DeliveryBoy parameter.
        String Ecode = dbselect.GetEcode();

        Date date = new Date();
        // Only the device's local hour and minute are sent, for example "14:05", with no date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String RcTime = simpleDateFormat.format(date);

        final String podImage = photo;
        final String signatureImage = Signature;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                ApplicationUrls.POST_PACKET_UPDATE_ENTRY_FORM_POD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //call when response received

                        if (response != null && !response.isEmpty()) {
                            try {
                                //converting response string to Json Array
                                JSONArray jsonArray = new JSONArray(response);
                                if (jsonArray.length() > 0) {
                                    // Status "1" means the server accepted the entry; any other
                                    // value only shows the server's Result text.
                                    if (jsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("1")) {
                                        Toast.makeText(EntryFormActivity.this, jsonArray.getJSONObject(0).getString("Result").toString(), Toast.LENGTH_SHORT).show();
                                        updatedPackets = updatedPackets + 1;
                                        String awbno = jsonArray.getJSONObject(0).getString("AwbNo");
                                        // Marks the local record by the AWB number the server
                                        // echoes back, not the one typed in the form.
                                        dbUpdate.upDatePodDeliver(awbno);
                                        String deliverystatus = jsonArray.getJSONObject(0).getString("DeliveryStatus");
                                        // A "Delivered" status refreshes the delivered list and
                                        // any other status refreshes the RTO list, each only if
                                        // that fragment's static instance is currently set.
                                        if (deliverystatus.equalsIgnoreCase("Delivered")) {
                                            if (DeliveredListFragment.instance != null) {
                                                DeliveredListFragment.instance.toggleList();
                                            }
                                        } else {
                                            if (RTOFragment.instance != null) {
                                                RTOFragment.instance.toggleRtoList();
                                            }
                                        }

                                        Notification();

                                    } else {
                                        Toast.makeText(EntryFormActivity.this, jsonArray.getJSONObject(0).getString("Result").toString(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception Ex) {
                                Ex.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the record stays saved locally but is not
                        // marked as uploaded.
                        Toast.makeText(EntryFormActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                //Adding parameters to request
                Map<String, String> params = new HashMap<String, String>();

                params.put("DeviceToken", ApplicationConfiguration.GetToken());
                params.put("RunsheetNo", RunsheetNo);
                params.put("AWBNo", Awbno);
                params.put("Delivery_Status", DeStatus);
                params.put("RCName", Rcname);
                params.put("RcRelation", RcRelation);
                params.put("RcPhoneNo", RcPhone);
                params.put("RcTime", RcTime);
                params.put("Rto_Reason", RcRemarks);
                params.put("PositiveRemarks", Remarks);
                params.put("DeliveryBoy", Ecode);
                params.put("Latitude", latitude);
                params.put("Longitude", longitude);
                params.put("IDProof", IdProof);
                params.put("IDProofNo", IdproofNo);
                // Sends empty strings when no photo or signature exists, so both keys are always
                // present.
                if (bitmapPhoto != null) {
                    params.put("PodImage", podImage);
                } else {
                    params.put("PodImage", "");
                }
                if (bitmapSignature != null) {
                    params.put("Signature", signatureImage);
                } else {
                    params.put("Signature", "");
                }


                //returning parameters
                return params;
            }
        };

        // Tagging the request with TAG lets the application's queue find it later by that tag.
        ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);

    }

    /**
     * The notification id is the current time in whole seconds modulo Integer.MAX_VALUE; for
     * example, 1234567890 seconds gives id 1234567890. Two uploads finishing within the same
     * second get the same id, so the second notification replaces the first.
     */
    public void Notification() {
        int m = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setTicker("B4Express App")
                .setContentTitle("B4Express App")
                .setContentText(updatedPackets + " Packet(s) Updated On Live.")
                .setSound(alarmSound)
                .setAutoCancel(true);
        NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationmanager.notify(m++, mBuilder.build());
    }

    /*Validations*/
    public boolean ValidateEntryForm() {
        boolean result = false;
        if (spnDeStatus.getSelectedItemPosition() == 0) {

            if (!(spnRcRelation.getSelectedItem().equals("SELF")) && (txtRcname.getText().toString().trim().equalsIgnoreCase(""))) {
                hand.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EntryFormActivity.this,"Please Enter RcName.",Toast.LENGTH_LONG).show();
                    }
                });

                return result;
            } else {
                if ((bitmapSignature == null)) {
                    hand.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EntryFormActivity.this,"Please take All POD pic.",Toast.LENGTH_LONG).show();
                        }
                    });

                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
        } else {
            return true;
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes at once, discarding anything entered that has not been saved.
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SIGNATURE_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String status = bundle.getString("status");
                    if (status.equalsIgnoreCase("done")) {
                        ByteArrayInputStream imageStreamClient = new ByteArrayInputStream(data.getExtras().getByteArray("draw"));
                        imgSignature.setImageBitmap(BitmapFactory.decodeStream(imageStreamClient));
                        byte[] position = data.getExtras().getByteArray("draw");
                        Bitmap bitmapImage = BitmapFactory.decodeByteArray(position, 0, position.length);
                        bitmapSignature = bitmapImage;
                    }
                }
                break;
            // if the result is capturing Image
            case (CAMERA_CAPTURE_IMAGE_REQUEST_CODE): {
                if (resultCode == RESULT_OK) {
                    if (uriFile == null) {
                        Toast.makeText(EntryFormActivity.this, "Please capture image again.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Now we can set the image data to ImageView
                    getContentResolver().notifyChange(uriFile, null);
                    // uriFile's path is the FileProvider's, not the file's: the photo is the file of
                    // that name in ImageCaptureClass's folder.
                    Uri UriImage = Uri.fromFile(new File(new ImageCaptureClass().getOutputMediaFile(MEDIA_TYPE_IMAGE).getParentFile(), uriFile.getLastPathSegment()));

                    try {
                        // The stream is opened (and closed) only so that a missing file throws
                        // FileNotFoundException. That skips decoding and leaves the previous photo
                        // in place.
                        FileInputStream fis = new FileInputStream(UriImage.getPath());
                        fis.close();
                        // Decoded at BitmapFactoryClass's required size and rotated; this bitmap
                        // is the one shown and the one later encoded for save and upload.
                        bitmapPhoto = BitmapFactoryClass.decodeSampledBitmapFromResourceRotated(UriImage.getPath(), BitmapFactoryClass.REQUIRE_WIDTH, BitmapFactoryClass.REQUIRE_HEIGHT);
                        // An empty or broken file decodes to no bitmap.
                        if (bitmapPhoto == null) {
                            imgPhoto.setImageBitmap(null);
                            Toast.makeText(EntryFormActivity.this, "Please capture image again.", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        picturePath = UriImage.getPath();

                        imageNaam = UriImage.getLastPathSegment();


                        //convert uri of original image to base 64 bytes
                        Bitmap bm = BitmapFactoryClass.decodeSampledBitmapFromResourceForUploadRotated(picturePath);
                        bitmapBase64 = BitmapFactoryClass.ByteToBase64StringConversion(bm);
                        imgPhoto.setImageBitmap(bitmapPhoto);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(EntryFormActivity.this, "Please capture image again.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
        }
    }

    /**
     * The camera app can cause this activity to be destroyed while it is open. Keeping the URI
     * lets onActivityResult locate the photo after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (uriFile != null) {

            outState.putString("cameraImageUri", uriFile.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // get the file url
        if (savedInstanceState.containsKey("cameraImageUri")) {
            uriFile = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    /**
     * Does nothing if no app can handle the capture intent. Otherwise it creates the output file,
     * wraps it in a FileProvider content URI, grants read and write on that URI to every app that
     * can handle the intent, and starts the camera.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void captureImage() {
        // launching camera: To capture image
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            File photoFile = null;
            // Assigned here but not read anywhere else in this class; the camera and the result
            // handling use uriFile.
            fileUri = new ImageCaptureClass().getOutputMediaFileUri(MEDIA_TYPE_IMAGE);

            try {
                photoFile = new ImageCaptureClass().getOutputMediaFile(MEDIA_TYPE_IMAGE);
            } catch (Exception ex) {
                ex.getMessage();
            }
            // The authority string has to match the one declared for the FileProvider, or
            // getUriForFile throws IllegalArgumentException.
            uriFile = FileProvider.getUriForFile(EntryFormActivity.this, "com.fentevo.worldex.fileprovider", photoFile);

            // Grants access to each matching camera app explicitly, in addition to the flags on
            // the intent, so whichever app the user picks can write the photo.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uriFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // Store Image Temporarily in file and access via ContentResolver in original Resolution

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);

            // selfie
            intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);

            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

        }
    }

    /**
     * Shown before the system permission prompt when a rationale is due. The positive action
     * continues the request and the negative one cancels it, which leads to showDeniedForCamera.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForCamera(final PermissionRequest request) {
        Toast.makeText(EntryFormActivity.this, "Camera Permission Required.", Toast.LENGTH_LONG).show();
        alertDialog.showDialog("App Permission", "Camera Permission Required.", true, new ICustomClickListener() {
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
        Toast.makeText(EntryFormActivity.this, "Camera Permission Denied.", Toast.LENGTH_LONG).show();
    }

    /**
     * Once the user has chosen never to be asked again, the system prompt no longer appears, so
     * the dialog only offers this app's details settings page, where the permissions can be
     * granted by hand.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskForCamera() {
        alertDialog.showDialog("App Permission", "Camera Permission Denied with never ask again.", true, new ICustomClickListener() {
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
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        EntryFormActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Only the GPS provider counts, so network location alone does not allow a save. It also
     * replaces gps with a new tracker, which SavePodEntry then reads.
     */
    private boolean CheckGPSSetting() {
        boolean result = false;
        gps = new GPSTracker(EntryFormActivity.this);
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        result = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return result;
    }

    /**
     * Shows the progress dialog on the main thread, runs SavePodEntry on a worker thread, then
     * back on the main thread shows the success dialog only if flag was set. On failure no dialog
     * appears; the toasts posted by SavePodEntry or ValidateEntryForm explain why.
     */
    public class MyAsyncTaskToSaveData extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SavePodEntry();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if (flag) {
                // Confirming opens DeliveryList and finishes this form, so a saved entry cannot be
                // submitted twice from the same screen.
                alertDialog.showDialog("STATUS", "The AwbNo has been saved successfully.", false, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(EntryFormActivity.this, DeliveryList.class);
                        startActivity(intent);
                        EntryFormActivity.this.finish();
                    }
                }, null);
            }

        }
    }

}
