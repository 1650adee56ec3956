/*
 * Collects an AWBNO value plus either a single box number or a from/to range of box numbers,
 * checks them, and posts them to the POST_GENERATE_BOXES endpoint through the app's shared Volley
 * queue. The save menu action runs a connectivity check, then validate, then postGeneratedBoxes.
 * The server replies with a JSON array whose first object carries Status and Msg. Msg is shown in
 * a dialog, and a Status of 1 clears the form once that dialog is acknowledged.
 */
package com.fentevo.worldex.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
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
import com.fentevo.worldex.CommonClasses.ConnectionDetector;
import com.fentevo.worldex.CommonClasses.ICustomClickListener;
import com.fentevo.worldex.R;
import com.fentevo.worldex.SharedPreferenceManager.SharedPreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateBoxesActivity extends AppCompatActivity {

    /**
     * This TAG will use for Volley
     */
    private static final String TAG = GenerateBoxesActivity.class.getSimpleName();

    /**
     * Either txtBoxNo or the pair txtBoxNoFrom/txtBoxNoTo may be filled in, but not both; validate
     * enforces this.
     */
    EditText txtAWBNo, txtBoxNo, txtBoxNoFrom, txtBoxNoTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_boxes);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        txtAWBNo = (EditText) findViewById(R.id.txtAWBNo);
        txtBoxNo = (EditText) findViewById(R.id.txtBoxNo);
        txtBoxNoFrom = (EditText) findViewById(R.id.txtBoxNoFrom);
        txtBoxNoTo = (EditText) findViewById(R.id.txtBoxNoTo);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();

                return true;

            // When the device is offline, or when validation fails, no request is sent and only a
            // toast is shown; the event is consumed in every case.
            case R.id.action_save:

                ConnectionDetector detector = new ConnectionDetector(this);
                if (!detector.isConnectingToInternet()) {


                    Toast.makeText(this, "Please enable internet and try again.", Toast.LENGTH_SHORT).show();

                } else {
                    if (validate()) {

                        postGeneratedBoxes();
                    }

                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This method will clear all the fields on the request screen
     */
    public void clearForm() {
        txtAWBNo.getText().clear();
        txtBoxNo.getText().clear();
        txtBoxNoFrom.getText().clear();
        txtBoxNoTo.getText().clear();
        // Focus goes back to the AWB field so the next entry can start there.
        txtAWBNo.requestFocusFromTouch();
    }

    public void postGeneratedBoxes() {

        // The values are captured as finals when the request is built, so getParams sends what the
        // fields held at that moment even if they are edited while the request is in flight.
        final String AwbNo = txtAWBNo.getText().toString().trim();
        final String BoxNo = txtBoxNo.getText().toString().trim();
        final String BoxNoF = txtBoxNoFrom.getText().toString().trim();
        final String BoxNoT = txtBoxNoTo.getText().toString().trim();
        final String Createdby = SharedPreferenceManager.getECode(this);

        String PostGeneratedBoxesURL = ApplicationUrls.POST_GENERATE_BOXES;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, PostGeneratedBoxesURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null or empty reply is ignored without any message to the user.
                        if (response != null && !response.isEmpty()) {
                            try {

                                JSONArray jsonArray = new JSONArray(response);
                                // A first object carrying Error still goes on to the Msg and
                                // Status reads below; if either key is missing, getString throws
                                // the JSONException caught at the end, so only the toast appears.
                                if (jsonArray.getJSONObject(0).has("Error")) {
                                    Toast.makeText(GenerateBoxesActivity.this, "Record not found.", Toast.LENGTH_SHORT).show();
                                }
                                JSONObject jo = jsonArray.getJSONObject(0);

                                String msg = jo.getString("Msg");

                                // Status is compared as text, ignoring case; only "1" attaches a
                                // listener that clears the form when the dialog is dismissed. Any
                                // other status leaves the inputs in place so they can be
                                // corrected.
                                if (jo.getString("Status").equalsIgnoreCase("1")) {

                                    new AlertDialogManager(GenerateBoxesActivity.this).showDialog("Status", msg,

                                            false, new ICustomClickListener() {
                                                @Override
                                                public void onClick() {
                                                    clearForm();
                                                }
                                            }, null);

                                } else {
                                    new AlertDialogManager(GenerateBoxesActivity.this).showDialog("Status", msg,
                                            false,
                                            null, null);
                                }

                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.getMessage();
                        // Any Volley failure, whether network or server, ends in the same generic
                        // toast, and the form keeps its values.
                        Toast.makeText(GenerateBoxesActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Every request carries the token from ApplicationConfiguration.GetToken; empty
                // box fields are sent as empty strings.
                params.put("DeviceToken", ApplicationConfiguration.GetToken());
                params.put("AwbNo", AwbNo);
                params.put("BoxNo", BoxNo);
                params.put("BoxNoF", BoxNoF);
                params.put("BoxNoT", BoxNoT);
                params.put("Createdby", Createdby);
                return params;
            }
        };

        // The request is tagged with this class's name, because Volley lets queued requests be
        // grouped and cancelled by tag.
        ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * The checks run in order and the first failure wins: it shows one toast, moves focus to the
     * offending field and returns false.
     */
    public boolean validate() {

        boolean valid = true;

        if (txtAWBNo.getText().toString().trim().isEmpty()) {
            valid = false;
            Toast.makeText(GenerateBoxesActivity.this, "Please Enter Awb No..!", Toast.LENGTH_SHORT).show();
            txtAWBNo.requestFocusFromTouch();
        } else if (txtBoxNo.getText().toString().trim().isEmpty() &&
                txtBoxNoFrom.getText().toString().trim().isEmpty() &&
                txtBoxNoTo.getText().toString().trim().isEmpty()) {

            valid = false;
            Toast.makeText(GenerateBoxesActivity.this, "Please Enter Either Box No. Or a Range of Box Nos..", Toast.LENGTH_SHORT).show();
            txtBoxNo.requestFocusFromTouch();
        } else if (!txtBoxNo.getText().toString().trim().isEmpty() &&
                (!txtBoxNoFrom.getText().toString().trim().isEmpty() ||
                !txtBoxNoTo.getText().toString().trim().isEmpty())) {

            valid = false;
            Toast.makeText(GenerateBoxesActivity.this, "Please Enter Only Box No. Or a Range of Box Nos..!", Toast.LENGTH_SHORT).show();
            txtBoxNo.requestFocusFromTouch();
        } else if (Integer.valueOf(txtBoxNoFrom.getText().toString().trim().isEmpty() ? "0" : txtBoxNoFrom.getText().toString().trim()) > Integer.valueOf(txtBoxNoTo.getText().toString().trim().isEmpty() ? "0" : txtBoxNoTo.getText().toString().trim())) {
            valid = false;
            Toast.makeText(GenerateBoxesActivity.this, "Box No. From must be Smaller Than Box No. To.!", Toast.LENGTH_SHORT).show();
            txtBoxNoFrom.requestFocusFromTouch();
        }

        return valid;
    }

}
