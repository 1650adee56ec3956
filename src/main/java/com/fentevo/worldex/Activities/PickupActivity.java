/*
 * Lets a user record a pickup and post it to the server. onCreate looks up the views and fills the
 * payment-mode spinner from the local database. It then either pre-fills the form from the
 * launching intent (the assigned-pickups flow) or leaves it blank with closing forced on. Client,
 * origin, destination and pincode are picked through SearchActivity, and the AWB number can be
 * scanned; each result comes back through onActivityResult, routed by request code. Saving runs a
 * connectivity check, then validateForm, then savePickup, which queues a Volley POST under TAG;
 * onStop passes that same tag to cancelPendingRequests.
 */
package com.fentevo.worldex.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fentevo.worldex.ApplicationClass.ApplicationClass;
import com.fentevo.worldex.ApplicationURLS.ApplicationConfiguration;
import com.fentevo.worldex.ApplicationURLS.ApplicationUrls;
import com.fentevo.worldex.CommonClasses.AlertDialogManager;
import com.fentevo.worldex.CommonClasses.ConnectionDetector;
import com.fentevo.worldex.CommonClasses.DatePickerDialogManager;
import com.fentevo.worldex.CommonClasses.ICustomClickListener;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Models.PaymentModeInfo;
import com.fentevo.worldex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * The activity is its own click listener for the scan button and for the date, client, origin,
 * destination and pincode fields, so all of these clicks are routed through onClick.
 */
public class PickupActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = PickupActivity.class.getSimpleName();
    private static final int BAR_SCANNER_CODE = IntentIntegrator.REQUEST_CODE;
    /**
     * These are the request codes for the SearchActivity lookups. onActivityResult switches on
     * them together with BAR_SCANNER_CODE, so all five must differ.
     */
    private static final int CLIENT_REQUEST_CODE = 1;
    private static final int ORIGIN_REQUEST_CODE = 2;
    private static final int DESTINATION_REQUEST_CODE = 3;
    private static final int PINCODE_REQUEST_CODE = 4;
    LinearLayout llAwbNo, llPickUpDate, llClient, llPickUpRequest, llOrigin, llDestination, llConsignee, llAddressLine1, llAddressLine2, llPincode, llPaymentMode, llApproxWeight, llApproxPieces;
    EditText txtAwbNo, txtPickUpDate, txtClient, txtPickupRequest, txtOrigin, txtDestination, txtConsignee, txtAddressLine1, txtAddressLine2, txtPincode, txtApproxWeight, txtApproxPieces;
    Button btnScan;
    Spinner spnPaymentMode;
    CheckBox chkClosePickup;
    /**
     * Most of these are filled from the intent extras only in the assigned-pickups flow; in the
     * normal flow they stay null.
     */
    String AWBNO, PDATE, CLIENT, PICKUPREQNO, ORIGIN, DESTINATION, CONSIGNORPIN, PAYMENTTYPE, PICKUPWEIGHT, PIECES, PICKUPSTATUS,
            CONSIGNEEADDRESS, PICKUPTIME, FROMPAGE;
    List<String> barcodeFormat = new ArrayList<>();
    /**
     * Payment modes read from the local database in getWidgetIDs. Entry i appears at spinner
     * position i + 1, behind the placeholder.
     */
    List<PaymentModeInfo> listDocumentType = new ArrayList<>();
    /**
     * Adapter of the payment-mode spinner, set by bindSpinner; onCreate looks up the incoming
     * payment type in it.
     */
    ArrayAdapter<String> commonAdp;
    DatabaseHandlerSelect dbSelect;
    DatePickerDialogManager datePicker;
    AlertDialogManager adm;
    ProgressDialog pDialog;
    ConnectionDetector cd;
    /**
     * True between onStart/onResume and onPause/onStop. showDialog opens the progress dialog only
     * while it is true.
     */
    boolean isActivityOnFront;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // This must run before the intent is read, because it creates commonAdp, which the payment
        // type lookup below relies on.
        getWidgetIDs();
        if (getIntent() != null) {
            //----When it comes from assigned pickups---//
            if (getIntent().getStringExtra("FROMPAGE") != null) {
                // Only the ASSIGNEDPICKUPS value pre-fills the form. Any other FROMPAGE value
                // leaves every field and the close box untouched.
                if (getIntent().getStringExtra("FROMPAGE").equalsIgnoreCase("ASSIGNEDPICKUPS")) {
                    AWBNO = getIntent().getStringExtra("AWBNO");
                    CLIENT = getIntent().getStringExtra("CLIENT");
                    FROMPAGE = getIntent().getStringExtra("FROMPAGE");
                    PICKUPREQNO = getIntent().getStringExtra("PICKUPREQNO");
                    ORIGIN = getIntent().getStringExtra("ORIGIN");
                    DESTINATION = getIntent().getStringExtra("DESTINATION");
                    PDATE = getIntent().getStringExtra("PDATE");
                    PICKUPSTATUS = getIntent().getStringExtra("PICKUPSTATUS");
                    CONSIGNORPIN = getIntent().getStringExtra("CONSIGNORPIN");
                    PAYMENTTYPE = getIntent().getStringExtra("PAYMENTTYPE");
                    PICKUPWEIGHT = getIntent().getStringExtra("PICKUPWEIGHT");
                    PIECES = getIntent().getStringExtra("PIECES");
                    PICKUPTIME = getIntent().getStringExtra("PICKUPTIME");
                    // Each extra except PICKUPREQNO and PAYMENTTYPE is shown as empty when it
                    // holds the text "null". The literal string is compared here, not a Java null.
                    txtAwbNo.setText(AWBNO.equalsIgnoreCase("null") ? "" : AWBNO);
                    txtClient.setText(CLIENT.equalsIgnoreCase("null") ? "" : CLIENT);
                    // The client is fixed by the assigned pickup, so the field is disabled and
                    // drawn in black to stay readable.
                    txtClient.setEnabled(false);
                    txtClient.setTextColor(Color.BLACK);
                    txtPickupRequest.setText(PICKUPREQNO);
                    txtPickupRequest.setClickable(false);
                    txtOrigin.setText(ORIGIN.equalsIgnoreCase("null") ? "" : ORIGIN);
                    txtDestination.setText(DESTINATION.equalsIgnoreCase("null") ? "" : DESTINATION);
                    txtPickUpDate.setText(PDATE.equalsIgnoreCase("null") ? "" : PDATE);
                    txtPincode.setText(CONSIGNORPIN.equalsIgnoreCase("null") ? "" : CONSIGNORPIN);
                    if (PAYMENTTYPE != null) {
                        // The spinner position is found by matching the display name. Position 0
                        // is the placeholder, so a listed mode lands at position 1 or higher.
                        int position = commonAdp.getPosition(PAYMENTTYPE);
                        spnPaymentMode.setSelection(position);
                    }
                    txtApproxWeight.setText(PICKUPWEIGHT.equalsIgnoreCase("null") ? "" : PICKUPWEIGHT);
                    txtApproxPieces.setText(PIECES.equalsIgnoreCase("null") ? "" : PIECES);
                    // Unticked here, so after a successful save the screen stays open and only the
                    // AWB number is cleared, ready for the next AWB of the same pickup; the user
                    // may still tick the box.
                    chkClosePickup.setChecked(false);
                }

            } else {
                //------Normal flow---//
                chkClosePickup.setChecked(true);
                // In the normal flow the box is ticked and locked, so every successful save clears
                // the form and closes the screen.
                chkClosePickup.setEnabled(false);
                txtClient.setEnabled(true);

            }
        }
        // This runs in both flows after the extras are applied, so the date field always ends up
        // with today's date. The date uses a hyphen-separated day, three-letter English month and
        // four-digit year, and it replaces any PDATE set above.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String dateToday = sdf.format(date);
        txtPickUpDate.setEnabled(false);
        txtPickUpDate.setTextColor(Color.BLACK);
        txtPickUpDate.setText(dateToday);
        btnScan.setOnClickListener(this);
        txtPickUpDate.setOnClickListener(this);
        txtClient.setOnClickListener(this);
        txtOrigin.setOnClickListener(this);
        txtDestination.setOnClickListener(this);
        txtPincode.setOnClickListener(this);
    }


    /**
     * Creates the helper objects and then looks up every view. Finally it fills the payment-mode
     * spinner with a placeholder at position 0, followed by the mode names from the database in
     * the order they are returned.
     */
    private void getWidgetIDs() {
        dbSelect = new DatabaseHandlerSelect(this);
        cd = new ConnectionDetector(this);
        adm = new AlertDialogManager(this);
        datePicker = new DatePickerDialogManager(this);
        llAwbNo = (LinearLayout) findViewById(R.id.llAwbNo);
        txtAwbNo = (EditText) findViewById(R.id.txtAwbNo);
        btnScan = (Button) findViewById(R.id.btnScan);
        llPickUpDate = (LinearLayout) findViewById(R.id.llPickUpDate);
        txtPickUpDate = (EditText) findViewById(R.id.txtPickUpDate);
        llClient = (LinearLayout) findViewById(R.id.llClient);
        txtClient = (EditText) findViewById(R.id.txtClient);
        llPickUpRequest = (LinearLayout) findViewById(R.id.llPickUpRequest);
        txtPickupRequest = (EditText) findViewById(R.id.txtPickupRequest);
        txtPickupRequest.setClickable(false);
        llOrigin = (LinearLayout) findViewById(R.id.llOrigin);
        txtOrigin = (EditText) findViewById(R.id.txtOrigin);
        llDestination = (LinearLayout) findViewById(R.id.llDestination);
        txtDestination = (EditText) findViewById(R.id.txtDestination);
        llConsignee = (LinearLayout) findViewById(R.id.llConsignee);
        txtConsignee = (EditText) findViewById(R.id.txtConsignee);
        llAddressLine1 = (LinearLayout) findViewById(R.id.llAddressLine1);
        txtAddressLine1 = (EditText) findViewById(R.id.txtAddressLine1);
        llAddressLine2 = (LinearLayout) findViewById(R.id.llAddressLine2);
        txtAddressLine2 = (EditText) findViewById(R.id.txtAddressLine2);
        llPincode = (LinearLayout) findViewById(R.id.llPincode);
        txtPincode = (EditText) findViewById(R.id.txtPincode);
        llPaymentMode = (LinearLayout) findViewById(R.id.llPaymentMode);
        spnPaymentMode = (Spinner) findViewById(R.id.spnPaymentMode);
        llApproxWeight = (LinearLayout) findViewById(R.id.llApproxWeight);
        txtApproxWeight = (EditText) findViewById(R.id.txtApproxWeight);
        llApproxPieces = (LinearLayout) findViewById(R.id.llApproxPieces);
        txtApproxPieces = (EditText) findViewById(R.id.txtApproxPieces);
        chkClosePickup = (CheckBox) findViewById(R.id.chkClosePickup);
        listDocumentType = dbSelect.getPaymentMode();
        List<String> listNamePM = new ArrayList<>();
        // The placeholder shifts every mode down one place, so spinner position p matches
        // listDocumentType entry p - 1. validateForm treats position 0 as no choice.
        listNamePM.add(0, "Select Payment Mode");
        for (int i = 0; i < listDocumentType.size(); i++) {
            listNamePM.add(listDocumentType.get(i).PAYMENTMODENAME);
        }
        bindSpinner(listNamePM, spnPaymentMode);
    }


    /**
     * Also stores the adapter in commonAdp, so that field always refers to the last spinner bound.
     */
    protected void bindSpinner(List<String> SpinnerList, Spinner spn) {
        commonAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SpinnerList);
        commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(commonAdp);
    }

    /**
     * Adds the save action that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            //action buttons
            case android.R.id.home:
                // Up navigation just finishes the screen, without saving or clearing anything.
                finish();
                break;
            case R.id.action_save:
                // Connectivity is checked before validation, so an offline user sees the internet
                // message even when the form is incomplete. savePickup runs only once the form is
                // valid.
                if (cd.isConnectingToInternet()) {
                    if (validateForm()) {
                        savePickup();
                    }

                } else {
                    Toast.makeText(this, "Please enable internet and try again.", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true tells the framework that the home and save items were handled here.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each lookup field opens SearchActivity with a Type extra naming what to search for. Each
        // also uses its own request code, so onActivityResult knows which field to fill.
        switch (v.getId()) {
            case R.id.btnScan:
                startBarcodeScanner();
                break;
            case R.id.txtPickUpDate:
                datePicker.showDatePickerDialog(txtPickUpDate);
                break;
            case R.id.txtClient:
                Intent inClient = new Intent(PickupActivity.this, SearchActivity.class);
                inClient.putExtra("Type", "ClientCode");
                startActivityForResult(inClient, CLIENT_REQUEST_CODE);

                break;
            case R.id.txtOrigin:
                Intent inOrigin = new Intent(PickupActivity.this, SearchActivity.class);
                inOrigin.putExtra("Type", "Origin");
                startActivityForResult(inOrigin, ORIGIN_REQUEST_CODE);
                break;

            case R.id.txtDestination:
                Intent inDestination = new Intent(PickupActivity.this, SearchActivity.class);
                inDestination.putExtra("Type", "Destination");
                startActivityForResult(inDestination, DESTINATION_REQUEST_CODE);
                break;
            case R.id.txtPincode:
                // The pincode search is limited to the chosen destination. The destination text
                // must hold a colon, and the text after the first colon is sent as DEST, so "City
                // : C01" sends "C01".
                if (!txtDestination.getText().toString().contains(":")) {
                    Toast.makeText(this, "Please select destination first.", Toast.LENGTH_SHORT).show();
                    break;
                }

                Intent inPincode = new Intent(PickupActivity.this, SearchActivity.class);
                inPincode.putExtra("Type", "Pincode");
                inPincode.putExtra("DEST", txtDestination.getText().toString().trim().split(":")[1].trim());
                startActivityForResult(inPincode, PINCODE_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * Opens CustomScannerActivity without locking the orientation and without keeping the barcode
     * image. The result comes back to onActivityResult under BAR_SCANNER_CODE.
     */
    public void startBarcodeScanner() {
        new IntentIntegrator(this).setOrientationLocked(false).setBarcodeImageEnabled(false)
                .setDesiredBarcodeFormats(barcodeFormat).setCaptureActivity(CustomScannerActivity.class).initiateScan();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the four searches resultCode is not read. A returned intent whose Result extra
        // equals "Success" puts its data extra into the matching field; a null intent or any other
        // result leaves the field unchanged.
        switch (requestCode) {

            case CLIENT_REQUEST_CODE:
                if (data != null) {
                    if (data.getStringExtra("Result").equals("Success")) {
                        txtClient.setText(data.getStringExtra("data"));
                    }
                }
                break;
            case ORIGIN_REQUEST_CODE:
                if (data != null) {
                    if (data.getStringExtra("Result").equals("Success")) {
                        txtOrigin.setText(data.getStringExtra("data"));
                    }
                }
                break;
            case DESTINATION_REQUEST_CODE:
                if (data != null) {
                    if (data.getStringExtra("Result").equals("Success")) {
                        txtDestination.setText(data.getStringExtra("data"));
                    }
                }
                break;
            case PINCODE_REQUEST_CODE:
                if (data != null) {
                    if (data.getStringExtra("Result").equals("Success")) {
                        txtPincode.setText(data.getStringExtra("data"));
                    }
                }
                break;
            case BAR_SCANNER_CODE:

                if (data != null) {
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    // The scanner ran with an unlocked orientation, so portrait is requested again
                    // on return. The scanned text then replaces the AWB number.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    String awbno = result.getContents();
                    txtAwbNo.setText(awbno);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen the same way as the up button, with no confirmation and no save.
        finish();
    }

    /**
     * Fields are checked in screen order, and only the first missing one is reported. Client, origin
     * and destination must hold the colon of a Search choice. The payment mode check opens the
     * spinner instead of moving focus. Consignee, address and pincode are optional.
     */
    public boolean validateForm() {
        boolean isValid = false;
        if (txtAwbNo.getText().toString().trim().isEmpty()) {
            txtAwbNo.requestFocus();
            Toast.makeText(this, "Please enter AwbNo", Toast.LENGTH_SHORT).show();
        } else if (txtPickUpDate.getText().toString().trim().isEmpty()) {
            txtPickUpDate.requestFocus();
            Toast.makeText(this, "Please enter Pickup Date", Toast.LENGTH_SHORT).show();
        } else if (!txtClient.getText().toString().contains(":")) {
            Toast.makeText(this, "Please select client", Toast.LENGTH_SHORT).show();
        } else if (!txtOrigin.getText().toString().contains(":")) {
            Toast.makeText(this, "Please enter origin", Toast.LENGTH_SHORT).show();
            txtOrigin.requestFocus();
        } else if (!txtDestination.getText().toString().contains(":")) {
            Toast.makeText(this, "Please enter destination", Toast.LENGTH_SHORT).show();
            txtDestination.requestFocus();
        } else if (txtApproxWeight.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please enter approx. weight", Toast.LENGTH_SHORT).show();
            txtApproxWeight.requestFocus();
        } else if (spnPaymentMode.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please select payment mode type", Toast.LENGTH_SHORT).show();
            spnPaymentMode.performClick();
        } else if (txtApproxPieces.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please enter approx. pieces", Toast.LENGTH_SHORT).show();
            txtApproxPieces.requestFocus();
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Resets every input field, including the pickup date, and puts the spinner back on its
     * placeholder. The close box is left as it is.
     */
    public void clearForm() {
        txtAwbNo.getText().clear();
        txtPickUpDate.getText().clear();
        txtClient.getText().clear();
        txtPickupRequest.getText().clear();
        txtOrigin.getText().clear();
        txtDestination.getText().clear();
        txtConsignee.getText().clear();
        txtAddressLine1.getText().clear();
        txtAddressLine2.getText().clear();
        txtPincode.getText().clear();
        spnPaymentMode.setSelection(0);
        txtApproxWeight.getText().clear();
        txtApproxPieces.getText().clear();
    }

    /**
     * Called after a successful save with the close box unticked; the rest of the pickup stays
     * filled for the next AWB.
     */
    public void clearAwbNoOnly() {
        txtAwbNo.getText().clear();
    }

    public void savePickup() {
        // The progress dialog opens before the fields are read. Both response listeners and onStop
        // dismiss it.
        showDialog();
        // -----------get values------------------------
        final String AwbNo = txtAwbNo.getText().toString().trim();
        final String PickupDate = txtPickUpDate.getText().toString().trim();
        final String Client = txtClient.getText().toString().trim();
        // Client text must have the form "name : code", as returned by the client search. "ABC :
        // 1001" sends CName "ABC" and CCode "1001". validateForm has rejected text with no colon.
        final String ClientCode = Client.split(":")[1].trim();
        final String ClientName = Client.split(":")[0].trim();
        final String pickupreqno = txtPickupRequest.getText().toString().trim();
        final String PickupRequest;
        if (pickupreqno.equalsIgnoreCase("")) {
            PickupRequest = "";
        } else {
            PickupRequest = pickupreqno;
        }

        // Origin and destination send only the part after the colon, so "City : C01" becomes
        // "C01". validateForm has already required the colon.
        final String Origin = txtOrigin.getText().toString().trim().split(":")[1].trim();
        final String Destination = txtDestination.getText().toString().trim().split(":")[1].trim();
        final String Consignee;
        if (txtConsignee.getText().toString().trim().equalsIgnoreCase("")) {
            Consignee = "";
        } else {
            Consignee = txtConsignee.getText().toString().trim();
        }
        // The two address lines are joined by one space. "12 Main St" and "Block B" give "12 Main
        // St Block B", and two empty lines give a single space.
        final String Address = txtAddressLine1.getText().toString().trim() + " " + txtAddressLine2.getText().toString().trim();
        final String Pincode = txtPincode.getText().toString().trim();
        // The selected spinner name is matched case-insensitively against the database list to get
        // its code. If several entries match, the last one wins; if none matches, the code stays
        // empty.
        String paymentType = "";
        for (int i = 0; i < listDocumentType.size(); i++) {
            if (listDocumentType.get(i).PAYMENTMODENAME.equalsIgnoreCase(spnPaymentMode.getSelectedItem().toString().trim())) {
                paymentType = listDocumentType.get(i).PAYMENTMODECODE;
            }
        }
        final String PaymentMode = paymentType;

        final String ApproxWeight = txtApproxWeight.getText().toString().trim();
        final String ApproxPieces = txtApproxPieces.getText().toString().trim();
        // The user id is read from the local database at the moment of saving.
        final String CreatedBy = new DatabaseHandlerSelect(this).getUserID();
        // Captured once here, so the success handler acts on the box as it was when save was
        // pressed.
        final boolean closePickupIsChecked = chkClosePickup.isChecked();



        // By default Volley calls both listeners on the main thread, which lets them touch the
        // dialog, toasts and views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApplicationUrls.SAVE_PICKUP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                dismissDialog();
                // A null response does nothing more, because the progress dialog has already been
                // dismissed above.
                if (response != null) {
                    try {

                        JSONArray jsonArray = new JSONArray(response);

                        // Only the first element of the response array is read. When it carries an
                        // "Error" key, the user is asked to try again.
                        if (!jsonArray.getJSONObject(0).has("Error")) {

                            // Status "1" marks success. Clicking its dialog either clears the form
                            // and closes the screen or clears only the AWB number, depending on
                            // the captured close box.
                            if (jsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("1")) {
                                adm.showDialog("STATUS", jsonArray.getJSONObject(0).getString("Msg"), false, new ICustomClickListener() {
                                    @Override
                                    public void onClick() {
                                        if(closePickupIsChecked){
                                            clearForm();
                                            finish();
                                        }else{
                                            clearAwbNoOnly();
                                        }

                                    }
                                },null);
                            } else {
                                // Any other status shows the server message with no follow-up
                                // action, so the form keeps its values for correction.
                                adm.showDialog("STATUS", jsonArray.getJSONObject(0).getString("Msg"), false,null,null);

                            }

                        } else {
                            Toast.makeText(PickupActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                        }


                    } catch (Exception exxc) {
                        dismissDialog();
                        exxc.getMessage();
                        Toast.makeText(PickupActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, a timeout or any other kind, shows the same timeout
                // message. The form keeps its values so the user can save again.
                dismissDialog();
                error.getMessage();
                Toast.makeText(PickupActivity.this, "Server TimeOut, Please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("DeviceToken", ApplicationConfiguration.GetToken());
                headers.put("AWBNo", AwbNo);
                headers.put("PDate", PickupDate);
                headers.put("CCode", ClientCode);
                headers.put("CName", ClientName);
                headers.put("PickupReqNo", PickupRequest);
                headers.put("Origin", Origin);
                headers.put("Destination", Destination);
                headers.put("ConsigneeName", Consignee);
                headers.put("ConsigneeAddress", Address);
                headers.put("Pin", Pincode);
                headers.put("Pieces", ApproxPieces);
                headers.put("PickupWt", ApproxWeight);
                headers.put("PaymentMode", PaymentMode);
                headers.put("CreatedBy", CreatedBy);
                headers.put("IsClosed", closePickupIsChecked ? "1" : "0");
                return headers;
            }
        };
        // Queued under TAG, the same tag that onStop passes to cancelPendingRequests.
        ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Together with onResume, onPause and onStop, this keeps isActivityOnFront true only while the
     * screen is started and in front.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityOnFront = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityOnFront = true;
    }

    @Override
    protected void onStop() {
        // Cancelling the tagged requests here means no response callback runs after the screen has
        // stopped, so the progress dialog of a cancelled save is dismissed here.
        super.onStop();
        isActivityOnFront = false;
        ApplicationClass.getInstance().cancelPendingRequests(TAG);
        dismissDialog();
    }

    /**
     * Builds a new non-cancelable dialog on each call, but only while the screen is in front.
     * Otherwise pDialog keeps its previous value.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

    }

    /**
     * Both listeners and onStop call this, so it can run more than once per save. The null check
     * covers the case where no dialog was ever created.
     */
    public void dismissDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
}
