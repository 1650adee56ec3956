/*
 * Lets a courier enter an air waybill number, by typing or by scanning it with ZXing. The screen
 * shows that number's consignor, consignee, quantity, charged weight, payment type and amount,
 * fetched from the server. A scan result is written into the number field, and the field's text
 * watcher sends a Volley GET carrying the number in a header. The response fills the six labels,
 * or resets them to their bare prefixes. Update opens DeliveryFormActivity with the number only
 * after check() sees a consignor filled in. A receiver for location-provider changes is registered
 * in onStart and unregistered in onStop.
 */
package com.fentevo.worldex.Activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.fentevo.worldex.CommonClasses.ConnectionDetector;
import com.fentevo.worldex.R;
import com.fentevo.worldex.broadCast.LocationServicesReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryUpdateActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = DeliveryUpdateActivity.class.getSimpleName();
    EditText txtAwbNo;
    TextView txtConsignor, txtConsignee, txtQuantity, txtChargeWeight, txtPaymentType, txtAmount;
    Button btnScan, btnUpdate;
    ConnectionDetector cd;
    List<String> barcodeFormat = new ArrayList<>();
    /**
     * Uses ZXing's own request code so onActivityResult can tell the scan result from any other.
     */
    private static final int BAR_SCANNER_CODE = IntentIntegrator.REQUEST_CODE;
    LocationServicesReceiver locationServicesReceiver;
    IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_update);
        // Created once here. onStart and onStop register and unregister it in pairs, so it only
        // hears provider changes while the screen is visible.
        locationServicesReceiver = new LocationServicesReceiver();
        intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        findViewByID();
    }

    public void startBarcodeScanner() {
        // The scan runs in CustomScannerActivity with rotation allowed and no barcode image kept.
        // Its answer comes back through onActivityResult under BAR_SCANNER_CODE.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setOrientationLocked(false)
                .setBarcodeImageEnabled(false)
                .setDesiredBarcodeFormats(barcodeFormat)
                .setCaptureActivity(CustomScannerActivity.class)
                .initiateScan();
    }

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case BAR_SCANNER_CODE:
                // A result that arrives with no data intent leaves the number field as it was.
                if (data != null) {
                    IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    // The scanner allows rotation, so this screen is put back into portrait once
                    // the scan returns.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    String awbno = scanningResult.getContents();
                    // Setting the text fires the text watcher, so a scanned number is looked up
                    // just as a typed one is.
                    txtAwbNo.setText(awbno);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void findViewByID() {
        cd = new ConnectionDetector(this);
        txtAwbNo = (EditText) findViewById(R.id.txtAwbNo);
        btnScan = (Button) findViewById(R.id.btnScan);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);

        txtConsignor = (TextView) findViewById(R.id.txtConsignor);
        txtConsignee = (TextView) findViewById(R.id.txtConsignee);
        txtQuantity = (TextView) findViewById(R.id.txtQuantity);
        txtChargeWeight = (TextView) findViewById(R.id.txtChargeWeight);
        txtPaymentType = (TextView) findViewById(R.id.txtPaymentType);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        btnScan.setOnClickListener(this);
        // Every edit of the AWB number fetches its details from the server
        txtAwbNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. Typing "AB1" sends lookups for "A", "AB" and "AB1" in
                // turn, and each new one cancels the ones before it by tag.
                getAwbInfoOnScan(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnUpdate.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnScan:
                startBarcodeScanner();
                break;
            case R.id.btnUpdate:
                // Only the number travels to the form. This screen is finished so that going back
                // from the form does not return here.
                if (check()) {
                    Intent deliveryFormIntent = new Intent(DeliveryUpdateActivity.this, DeliveryFormActivity.class);
                    deliveryFormIntent.putExtra("awbNo", txtAwbNo.getText().toString());
                    startActivity(deliveryFormIntent);
                    finish();
                }
                break;
        }
    }

    public void getAwbInfoOnScan(final String awbNo) {
        // When offline, no request is sent and the labels keep whatever they showed before.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(DeliveryUpdateActivity.this, "Please enable internet and try again.", Toast.LENGTH_SHORT).show();
        } else {
            // The URL is fixed. The number being looked up goes in the "AwbNo" header instead,
            // next to the device token.
            String getAwbInfoOnScanUrl = ApplicationUrls.GET_AWBINFO_ON_SCAN;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, getAwbInfoOnScanUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null && !response.isEmpty()) {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    // An empty array throws here and is caught below. The catch and
                                    // an "Error" key on the first object reset the fields as an
                                    // empty body does, so no earlier number's details stay.
                                    if (!jsonArray.getJSONObject(0).has("Error")) {
                                        // Every object in the array writes the same six labels, so
                                        // with two objects the second one's values are what stay
                                        // on screen.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            // A missing key throws before any field of this object
                                            // is set, and the catch resets them all.
                                            String consignor = jsonObject.getString("Consignor");
                                            String consignee = jsonObject.getString("Consignee");
                                            String quantity = jsonObject.getString("Qty");
                                            String chargeWeight = jsonObject.getString("ChargedWeight");
                                            String paymentType = jsonObject.getString("PaymentType");
                                            String amount = jsonObject.getString("Amount");

                                            txtConsignor.setText("Consignor : " + consignor);
                                            txtConsignee.setText("Consignee : " + consignee);
                                            txtQuantity.setText("Qty : " + quantity);
                                            txtChargeWeight.setText("Charge Weight : " + chargeWeight);
                                            txtPaymentType.setText("Payment Type : " + paymentType);
                                            txtAmount.setText("Amount : " + amount);

                                        }
                                    } else {
                                        // Calling itself with null reuses the empty-response
                                        // branch below to clear the labels.
                                        onResponse(null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onResponse(null);
                                }
                            } else {
                                // Each label keeps only its prefix. check() looks for exactly this
                                // consignor text, trimmed to "Consignor :", to reject a number the
                                // server did not recognise.
                                txtConsignor.setText("Consignor : ");
                                txtConsignee.setText("Consignee : ");
                                txtQuantity.setText("Qty : ");
                                txtChargeWeight.setText("Charge Weight : ");
                                txtPaymentType.setText("Payment Type : ");
                                txtAmount.setText("Amount : ");

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors are only logged. No message is shown and the
                    // labels are not changed.
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("DeviceToken", ApplicationConfiguration.GetToken());
                    headers.put("AwbNo", awbNo);
                    return headers;
                }
            };
            // An earlier number's answer still on its way is dropped, so it cannot overwrite this
            // one's.
            ApplicationClass.getInstance().cancelPendingRequests(TAG);
            // The tag ties this request to this screen, so the cancel just above can find it on
            // the next keystroke.
            ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
        }
    }

    // An AWB number is valid only once the server has filled in the consignor
    public boolean check() {
        boolean isSubmitInfo = false;
        // A number made only of spaces counts as empty.
        if (txtAwbNo.getText().toString().trim().isEmpty()) {
            txtAwbNo.requestFocusFromTouch();
            Toast.makeText(DeliveryUpdateActivity.this, "Awb No. cannot be empty.", Toast.LENGTH_LONG).show();
        } else if (txtConsignor.getText().toString().trim().equalsIgnoreCase("Consignor :")) {
            txtAwbNo.requestFocusFromTouch();
            Toast.makeText(DeliveryUpdateActivity.this, "Please enter a valid Awb No.", Toast.LENGTH_SHORT).show();
        } else {
            isSubmitInfo = true;
        }
        return isSubmitInfo;
    }
}
