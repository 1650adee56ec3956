/*
 * Runs the driver's home screen: it shows the driver's name, code and the current date, and opens
 * the other work screens from its buttons. Logout clears the stored login state and closes the
 * app's screens. The master refresh downloads reference tables over Volley and parses each one
 * into an in-memory list; a background task then empties the matching local tables and reinserts
 * the lists. The lifecycle callbacks keep the isActivityOnFront flag current, and the progress
 * dialog methods check it. They also register the location-provider receiver while the screen is
 * started and cancel network requests tagged with TAG when it stops.
 */
package com.fentevo.worldex.Activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.worldex.ApplicationClass.ApplicationClass;
import com.fentevo.worldex.ApplicationURLS.ApplicationConfiguration;
import com.fentevo.worldex.ApplicationURLS.ApplicationUrls;
import com.fentevo.worldex.BackgroundServices.BackgroundService;
import com.fentevo.worldex.CommonClasses.AlertDialogManager;
import com.fentevo.worldex.CommonClasses.ConnectionDetector;
import com.fentevo.worldex.CommonClasses.ICustomClickListener;
import com.fentevo.worldex.Database.DatabaseHandlerDelete;
import com.fentevo.worldex.Database.DatabaseHandlerInsert;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Database.DatabaseHandlerUpdate;
import com.fentevo.worldex.Models.AndroidVersion;
import com.fentevo.worldex.Models.BranchMaster;
import com.fentevo.worldex.Models.ClientMaster;
import com.fentevo.worldex.Models.DestinationMaster;
import com.fentevo.worldex.Models.PacketStatusMaster;
import com.fentevo.worldex.Models.PaymentModeInfo;
import com.fentevo.worldex.Models.RcRelation;
import com.fentevo.worldex.Models.RcRemarks;
import com.fentevo.worldex.Models.ServerDate;
import com.fentevo.worldex.R;
import com.fentevo.worldex.SharedPreferenceManager.SharedPreferenceManager;
import com.fentevo.worldex.broadCast.LocationServicesReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Driver dashboard. The lists declared below carry downloaded master rows from the Volley response
 * callback to the background insert task, so they are shared across two threads in sequence.
 */
public class DashboardActivity extends AppCompatActivity {

    private static final String TAG = DashboardActivity.class.getSimpleName();
    Button btnRoutes, btnDeliveryList, btnAssignedPickups, btnLogout, btnPickup, btnGenerateBoxes, btnRefreshMaster,btnDeliveryUpdate,btnUploadPod;
    TextView txtDriverName, txtDriverCode, txtTodayDate;
    ConnectionDetector cd;
    AlertDialogManager alertDialogManager;
    /**
     * Holds only the most recently shown progress dialog; dismissDialog closes this instance and
     * no earlier one.
     */
    ProgressDialog pDialog;
    /**
     * Each list is cleared and refilled while one table of the refresh response is parsed. The
     * background task reads the lists only after every table has parsed without an exception.
     */
    List<ClientMaster> clientList;
    List<DestinationMaster> destinationList;
    List<BranchMaster> branchList;
    List<PacketStatusMaster> packetStatusList;
    List<RcRelation> relationList;
    List<RcRemarks> remarksList;
    List<ServerDate> serverDateList;
    List<AndroidVersion> androidVersionList;
    List<PaymentModeInfo> paymentModeList;
    /**
     * One handler per kind of SQLite operation, each built with this activity as context; the
     * refresh task uses select, insert and delete together.
     */
    DatabaseHandlerSelect dbSelect;
    DatabaseHandlerInsert dbInsert;
    DatabaseHandlerDelete dbDelete;
    DatabaseHandlerUpdate dbUpdate;
    /**
     * Set true in onStart and onResume and false in onPause. A dialog is shown or dismissed only
     * while it is true, so a response that arrives while the screen is paused leaves any open
     * dialog showing.
     */
    boolean isActivityOnFront;
    /**
     * Registered in onStart and unregistered in onStop, so it hears provider-change broadcasts
     * only while the screen is started.
     */
    LocationServicesReceiver locationServicesReceiver;
    /**
     * onStart registers the receiver with a newly built filter for the same action, not with this
     * field.
     */
    IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        locationServicesReceiver = new LocationServicesReceiver();
        intentFilter = new IntentFilter("android.location.PROVIDERS_CHANGED");
        androidVersionList = new ArrayList<>();
        serverDateList = new ArrayList<>();
        remarksList = new ArrayList<>();
        relationList = new ArrayList<>();
        packetStatusList = new ArrayList<>();
        branchList = new ArrayList<>();
        destinationList = new ArrayList<>();
        clientList = new ArrayList<>();
        paymentModeList = new ArrayList<>();
        // The handlers are created before the action bar subtitle is set, because the subtitle is
        // the user ID read through dbSelect.
        dbSelect = new DatabaseHandlerSelect(this);
        dbInsert = new DatabaseHandlerInsert(this);
        dbDelete = new DatabaseHandlerDelete(this);
        dbUpdate = new DatabaseHandlerUpdate(this);
        cd = new ConnectionDetector(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(dbSelect.getUserID());
        }
        alertDialogManager = new AlertDialogManager(this);
        btnRoutes = (Button) findViewById(R.id.btnRoutes);
        btnDeliveryList = (Button) findViewById(R.id.btnDeliveryList);
        // The delivery list button starts hidden, so its click handler and the background-service
        // scheduling it triggers run only if the view is made visible elsewhere.
        btnDeliveryList.setVisibility(View.GONE);
        btnAssignedPickups = (Button) findViewById(R.id.btnAssignedPickups);
        btnPickup = (Button) findViewById(R.id.btnPickup);
        btnLogout = (Button) findViewById(R.id.btnLogout);
        btnGenerateBoxes = (Button) findViewById(R.id.btnGenerateBoxes);
        btnRefreshMaster = (Button) findViewById(R.id.btnRefreshMaster);
        btnDeliveryUpdate=(Button)findViewById(R.id.btnDeliveryUpdate);
        btnUploadPod=(Button)findViewById(R.id.btnUploadPOD);
        txtDriverName = (TextView) findViewById(R.id.txtDriverName);
        txtDriverCode = (TextView) findViewById(R.id.txtDriverCode);
        txtTodayDate = (TextView) findViewById(R.id.txtTodayDate);
        // Name and code come from shared preferences written at login. After logout removes those
        // preferences, a newly created dashboard would show whatever the getters return for
        // missing values.
        txtDriverName.setText("DRIVER NAME : " + SharedPreferenceManager.getEName(this));
        txtDriverCode.setText("DRIVER CODE : " + SharedPreferenceManager.getECode(this));
        // Formats the device's current date, not the server date, as a two-digit day, a
        // three-letter English month and a four-digit year joined by hyphens. Locale.ENGLISH keeps
        // the month abbreviation in English whatever the device language is.
        txtTodayDate.setText("TODAY'S DATE : " + new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date()));
        btnDeliveryList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentDelivery = new Intent(DashboardActivity.this, DeliveryList.class);
                startActivity(intentDelivery);
                // The delivery list is started first, and the background service is then started
                // and scheduled to repeat from this screen's context.
                funToRunBackgroundService();
            }
        });
        btnDeliveryUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentDeliveryUpdate = new Intent(DashboardActivity.this, DeliveryUpdateActivity.class);
                startActivity(intentDeliveryUpdate);
            }
        });
        btnAssignedPickups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAssigned = new Intent(DashboardActivity.this, AssignedPickups.class);
                startActivity(intentAssigned);
            }
        });
        btnPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPickup = new Intent(DashboardActivity.this, PickupActivity.class);
                startActivity(intentPickup);
            }
        });
        // The logout button and the logout menu item both go through the same confirmation dialog.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        // Shows a confirmation before any data is deleted. The download itself happens only after
        // the user confirms and a connection is present.
        btnRefreshMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshMasters();
            }
        });
        btnRoutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentRoutes = new Intent(DashboardActivity.this, RoutesActivity.class);
                startActivity(intentRoutes);
            }
        });
        btnGenerateBoxes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentBoxes = new Intent(DashboardActivity.this, GenerateBoxesActivity.class);
                startActivity(intentBoxes);
            }
        });
        btnUploadPod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentBoxes = new Intent(DashboardActivity.this, UploadPODActivity.class);
                startActivity(intentBoxes);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that contains the logout action, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.logout_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // Returning true for the logout item marks the click as handled; every other item goes to
        // the superclass.
        switch (id) {
            case R.id.action_logout:
                logout();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Asks for confirmation and passes null as the second listener, so only the confirming action
     * runs the logout steps.
     */
    public void logout() {
        alertDialogManager.showDialog("LOGOUT", "Are you sure want to logout from the application?",
                true, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        // The login status is set to "0" before the LoginDetail rows are deleted.
                        // Both steps use new handler instances rather than the fields.
                        new DatabaseHandlerUpdate(DashboardActivity.this).updateLoginStatus("0");
                        new DatabaseHandlerDelete(DashboardActivity.this).deleteAnyTableData("LoginDetail");
                        SharedPreferenceManager.removeSharedPreference(DashboardActivity.this);
                        Toast.makeText(DashboardActivity.this, "Log Out successful", Toast.LENGTH_SHORT).show();
                        // Closes this activity and all activities below it in the same task that
                        // share its affinity, so back navigation cannot return to a logged-in
                        // screen.
                        finishAffinity();
                    }
                }, null);
    }

    /**
     * Warns that local master data will be replaced, then checks connectivity after the user
     * confirms, so nothing is deleted while the device is offline.
     */
    public void refreshMasters() {
        alertDialogManager.showDialog("REFRESH MASTER", "This action will delete all the " +
                        "previous local data and fetch the new data from live. Are you sure want to continue?",
                true, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        Toast.makeText(DashboardActivity.this, "Refreshing Masters", Toast.LENGTH_SHORT).show();
                        // When there is no connection, only a toast is shown and the local tables
                        // are left as they were.
                        if (cd.isConnectingToInternet()) {
                            downLocalDataFromLive();
                        } else {
                            Toast.makeText(DashboardActivity.this, "Please enable internet and try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, null);
    }

    /**
     * Fetches every master table in one GET request and parses it in order into the nine lists.
     * Only if all of that succeeds does it empty and refill the local tables on a worker thread,
     * dismissing the dialog at the end. A parse failure or a network error dismisses the dialog
     * and shows "Try Again" without touching the database.
     */
    public void downLocalDataFromLive() {
        // The dialog is shown before the request is queued. If the screen is not in front, no
        // dialog is created and pDialog keeps any earlier instance.
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ApplicationUrls.GET_ALL_PROPERTIES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // For a null response, parsing is skipped and the delete-and-insert task
                        // still runs, using whatever the lists already hold.
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A top-level ERROR key is treated as a server-side failure: the
                                // method returns before any list is cleared or any table is
                                // touched.
                                if (jsonObject.has("ERROR")) {
                                    dismissDialog();
                                    Toast.makeText(DashboardActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // getJSONArray throws when a table key is missing, and the catch
                                // below handles that. Lists cleared before the failing table stay
                                // changed in memory, but the database is left alone because the
                                // method returns before starting the task.
                                JSONArray jsonArray = jsonObject.getJSONArray("ClientMasterTable");
                                clientList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                                    ClientMaster info = new ClientMaster();
                                    info.CCODE = jsonObj.getString("CCode");
                                    info.CNAME = jsonObj.getString("CName");
                                    info.CLIENT = jsonObj.getString("Client");
                                    clientList.add(info);
                                }
                                JSONArray jsonArray1 = jsonObject.getJSONArray("DestinationMasterTable");
                                destinationList.clear();
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jsonObj = jsonArray1.getJSONObject(i);
                                    DestinationMaster info = new DestinationMaster();
                                    info.DESTINATIONCODE = jsonObj.getString("DestinationCode");
                                    info.DESTINATIONNAME = jsonObj.getString("DestinationName");
                                    info.DESTINATION = jsonObj.getString("Destination");
                                    destinationList.add(info);
                                }
                                JSONArray jsonArray2 = jsonObject.getJSONArray("BranchMasterTable");
                                branchList.clear();
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    JSONObject jsonObj = jsonArray2.getJSONObject(i);
                                    BranchMaster info = new BranchMaster();
                                    info.BCODE = jsonObj.getString("BCode");
                                    info.BNAME = jsonObj.getString("BName");
                                    info.BRANCH = jsonObj.getString("Branch");
                                    branchList.add(info);
                                }
                                JSONArray jsonArray3 = jsonObject.getJSONArray("PacketStatusMasterTable");
                                packetStatusList.clear();
                                for (int i = 0; i < jsonArray3.length(); i++) {
                                    JSONObject jsonObj = jsonArray3.getJSONObject(i);
                                    PacketStatusMaster info = new PacketStatusMaster();
                                    info.PACKETSTATUSCODE = jsonObj.getString("PacketStatusCode");
                                    info.PACKETSTATUS = jsonObj.getString("PacketStatus");
                                    packetStatusList.add(info);
                                }
                                JSONArray jsonArray4 = jsonObject.getJSONArray("RCRelationTable");
                                relationList.clear();
                                for (int i = 0; i < jsonArray4.length(); i++) {
                                    JSONObject jsonObj = jsonArray4.getJSONObject(i);
                                    RcRelation info = new RcRelation();
                                    info.RCRELATIONCODE = jsonObj.getString("RcRelationCode");
                                    info.RCRELATIONNAME = jsonObj.getString("RcRelationName");
                                    relationList.add(info);
                                }
                                JSONArray jsonArray5 = jsonObject.getJSONArray("RCRemarksTable");
                                remarksList.clear();
                                for (int i = 0; i < jsonArray5.length(); i++) {
                                    JSONObject jsonObj = jsonArray5.getJSONObject(i);
                                    RcRemarks info = new RcRemarks();
                                    info.RCREMARKSCODE = jsonObj.getString("RcRemarksCode");
                                    info.RCREMARKS = jsonObj.getString("RcRemarks");
                                    info.PKTSTATUS = jsonObj.getString("PktStatus");
                                    remarksList.add(info);
                                }
                                JSONArray jsonArray6 = jsonObject.getJSONArray("ServerDateTable");
                                serverDateList.clear();
                                for (int i = 0; i < jsonArray6.length(); i++) {
                                    JSONObject jsonObj = jsonArray6.getJSONObject(i);
                                    ServerDate info = new ServerDate();
                                    info.SERVERDATE = jsonObj.getString("ServerDate");
                                    serverDateList.add(info);
                                }
                                JSONArray jsonArray7 = jsonObject.getJSONArray("AndroidVersionTable");
                                androidVersionList.clear();
                                for (int i = 0; i < jsonArray7.length(); i++) {
                                    JSONObject jsonObj = jsonArray7.getJSONObject(i);
                                    AndroidVersion info = new AndroidVersion();
                                    info.ANDROIDVERSION = jsonObj.getString("AndroidVersion");
                                    androidVersionList.add(info);
                                }
                                // Payment modes arrive under the key Table8 with the fields
                                // ValuePart and TextPart, which are mapped to code and name.
                                JSONArray jsonArray8 = jsonObject.getJSONArray("Table8");
                                paymentModeList.clear();
                                for (int i = 0; i < jsonArray8.length(); i++) {
                                    JSONObject jsonObj = jsonArray8.getJSONObject(i);
                                    PaymentModeInfo info = new PaymentModeInfo();
                                    info.PAYMENTMODECODE = jsonObj.getString("ValuePart");
                                    info.PAYMENTMODENAME = jsonObj.getString("TextPart");
                                    paymentModeList.add(info);
                                }
                            } catch (Exception exc) {
                                exc.printStackTrace();
                                dismissDialog();
                                Toast.makeText(DashboardActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Runs the database work off the main thread after parsing is done. The
                        // lists are not copied, so they must not be changed again until
                        // onPostExecute runs.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                // All seven local tables are emptied first, and then each is
                                // refilled from its list. This makes the record-count checks below
                                // pass unless a delete left rows behind.
                                dbDelete.deleteAnyTableData("ClientMaster");
                                dbDelete.deleteAnyTableData("DestinationMaster");
                                dbDelete.deleteAnyTableData("BranchMaster");
                                dbDelete.deleteAnyTableData("PacketStatusMaster");
                                dbDelete.deleteAnyTableData("RcRelationMaster");
                                dbDelete.deleteAnyTableData("RcRemarksMaster");
                                dbDelete.deleteAnyTableData("PaymentModeMaster");
                                // A table is filled only when its downloaded list is non-empty and
                                // the local table is empty. For example, a response with zero
                                // client rows leaves ClientMaster empty after the deletes above.
                                if (clientList.size() > 0 && dbSelect.getRecordCount("ClientMaster") == 0) {
                                    dbInsert.addRecordInClientTable(clientList);
                                }
                                if (destinationList.size() > 0 && dbSelect.getRecordCount("DestinationMaster") == 0) {
                                    dbInsert.addRecordInDestinationTable(destinationList);
                                }
                                if (branchList.size() > 0 && dbSelect.getRecordCount("BranchMaster") == 0) {
                                    dbInsert.addRecordInBranchTable(branchList);
                                }
                                if (packetStatusList.size() > 0 && dbSelect.getRecordCount("PacketStatusMaster") == 0) {
                                    dbInsert.addRecordInPacketStatusTable(packetStatusList);
                                }
                                if (relationList.size() > 0 && dbSelect.getRecordCount("RcRelationMaster") == 0) {
                                    dbInsert.addRecordInRcRelationTable(relationList);
                                }
                                if (remarksList.size() > 0 && dbSelect.getRecordCount("RcRemarksMaster") == 0) {
                                    dbInsert.addRecordInRcRemarksTable(remarksList);
                                }
                                if (paymentModeList.size() > 0 && dbSelect.getRecordCount("PaymentModeMaster") == 0) {
                                    dbInsert.addRecordInPaymentModeTable(paymentModeList);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // Runs on the main thread once all deletes and inserts have
                                // finished, so the dialog stays open for the whole database
                                // rewrite.
                                dismissDialog();
                            }
                        }.execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        dismissDialog();
                        Toast.makeText(DashboardActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    // Adds a DeviceToken header on each send. The value comes from
                    // ApplicationConfiguration.GetToken at the time the request is sent.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("DeviceToken", ApplicationConfiguration.GetToken());
                        return headers;
                    }
                };
        // Tagged with TAG so that onStop and onBackPressed can cancel this request if it is still
        // pending.
        ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
        // Registers in onStart to pair with the unregister in onStop, so each register is matched
        // by exactly one unregister.
        if (locationServicesReceiver != null) {
            registerReceiver(locationServicesReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so that dialog calls made while another screen covers this one do nothing.
        isActivityOnFront = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityOnFront = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationServicesReceiver != null) {
            unregisterReceiver(locationServicesReceiver);
        }
        // Cancels the refresh request if it is still queued or running. A background insert task
        // that has already started is not affected.
        ApplicationClass.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels after the superclass call, which finishes the activity, so a response from a
        // pending refresh is not delivered.
        ApplicationClass.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * Shows the dialog only while the screen is in front, because showing a dialog on a paused
     * activity can fail.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Please wait...");
            // Because the dialog is cancelable, the user can close it with back while the request
            // or the inserts carry on.
            pDialog.setCancelable(true);
            pDialog.show();
        }
    }

    /**
     * The null check covers refreshes that started while the screen was not in front, so
     * showDialog never created a dialog.
     */
    public void dismissDialog() {
        if (isActivityOnFront && pDialog != null) {
            pDialog.dismiss();
        }
    }

    /**
     * Starts BackgroundService once right away, then asks AlarmManager to start it again on a
     * fixed interval while the device sleeps.
     */
    public void funToRunBackgroundService(){
        // The immediate start passes an empty Awbno extra; the intent used for the repeating alarm
        // carries no extras.
        startService(new Intent(this,BackgroundService.class).putExtra("Awbno",""));
        Calendar cal = Calendar.getInstance();
        Intent intent = new Intent(this, BackgroundService.class);
        // Request code 0 with flags 0 gives the same PendingIntent each time this runs, so
        // setRepeating replaces the earlier alarm instead of adding another. The first run fires
        // now, and each later one fires 60000 ms (one minute) after the previous.
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Restart the background service every minute
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 60000, pintent);
    }
}
