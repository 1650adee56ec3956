/*
 * Starts the app by clearing delivery-list data for the current date and optionally reporting a
 * notification's request ID. It then checks connectivity, location permission and device location
 * settings, in that order. Only when all three pass does it fetch the master data from the server.
 * The data is parsed into the list fields on the main thread and written into empty local tables
 * on a background task. Once that task finishes, the screen opens either the dashboard or the
 * login screen and closes itself. Each failure along the way shows a message and closes the
 * screen, or the whole task when there is no connection.
 */
package com.fentevo.worldex.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fentevo.worldex.ApplicationClass.ApplicationClass;
import com.fentevo.worldex.ApplicationURLS.ApplicationConfiguration;
import com.fentevo.worldex.ApplicationURLS.ApplicationUrls;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Tag shared by both network requests, so onStop can cancel whichever is still queued.
     */
    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    DatabaseHandlerSelect dbSelect;
    DatabaseHandlerInsert dbInsert;
    DatabaseHandlerDelete dbDelete;
    DatabaseHandlerUpdate dbUpdate;
    /**
     * Buffers filled by the server response on the main thread and read by the background insert
     * task. The task only starts after parsing has returned, so the two never touch the lists at
     * the same time.
     */
    List<AndroidVersion> androidVersionList;
    List<ServerDate> serverDateList;
    List<RcRemarks> remarksList;
    List<RcRelation> relationList;
    List<PacketStatusMaster> packetStatusList;
    List<BranchMaster> branchList;
    List<DestinationMaster> destinationList;
    List<ClientMaster> clientList;
    List<PaymentModeInfo> paymentModeList;
    ConnectionDetector cd;
    AlertDialogManager adm;

    //--Location
    LocationRequest mLocationRequestHighAccuracy;
    LocationRequest mLocationRequestBalancedPowerAccuracy;
    /**
     * Ties the location-settings dialog started in checkGps to its answer in onActivityResult.
     */
    final static int REQUEST_CHECK_SETTINGS = 999;
    static final int CONNECTION_SETTING_REQUEST_CODE = 9999;


    /**
     * Builds the helpers first, since every later step uses them, then runs the start-up chain. No
     * data loading happens here directly: it is reached only through the permission and settings
     * checks.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        androidVersionList = new ArrayList<>();
        serverDateList = new ArrayList<>();
        remarksList = new ArrayList<>();
        relationList = new ArrayList<>();
        packetStatusList = new ArrayList<>();
        branchList = new ArrayList<>();
        destinationList = new ArrayList<>();
        clientList = new ArrayList<>();
        paymentModeList = new ArrayList<>();
        dbSelect = new DatabaseHandlerSelect(this);
        dbInsert = new DatabaseHandlerInsert(this);
        dbDelete = new DatabaseHandlerDelete(this);
        dbUpdate = new DatabaseHandlerUpdate(this);
        cd = new ConnectionDetector(this);
        adm = new AlertDialogManager(this);

        // Runs on every creation, before connectivity is checked, so it happens even when the
        // screen later closes for lack of internet.
        dbDelete.deleteDeliveryListData(dbSelect.getCurrentDate());


        // When opened from a notification, the REQUESTID extra is reported to the server in
        // parallel with the normal start-up. Any other FROMPAGE value, or none, skips it; the
        // comparison ignores case.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("FROMPAGE") != null) {
                if (getIntent().getStringExtra("FROMPAGE").equalsIgnoreCase("NOTIFICATION")) {
                    String ReqID = getIntent().getStringExtra("REQUESTID");
                    updateReqIDToLive(ReqID);
                }
            }
        }

        // Without a connection, the permission and settings checks are never started, because the
        // data fetch they lead to needs the network anyway.
        if (cd.isConnectingToInternet()) {
            //--Check Permissions
            SplashScreenActivityPermissionsDispatcher.locationPermissionWithPermissionCheck(SplashScreenActivity.this);
        } else {
            adm.showDialog("NO INTERNET CONNECTION", "Please enable internet and try again.", false, new ICustomClickListener() {
                @Override
                public void onClick() {
                    // Closes every activity in this task, not just the splash screen, so the app
                    // exits entirely.
                    finishAffinity();
                }
            }, null);
        }
    }

    /**
     * Reached from the dispatcher only once both location permissions are granted, either at once
     * or after the system prompt.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void locationPermission() {
        checkGps();
    }

    /**
     * Shown by the dispatcher when the system says an explanation is due before asking again. The
     * positive button re-requests the permissions; the negative one cancels.
     */
    @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void showPermissionRationale(final PermissionRequest request) {
        adm.showDialog("App Permission Required", "Location permission required for calling.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.proceed();
            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {
                // cancel() routes through locationPermissionDenied, which shows its own toast and
                // closes the screen as well.
                request.cancel();
                finish();
            }
        });
    }

    /**
     * Called for a plain refusal, where the system would still allow asking again later.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void locationPermissionDenied() {
        Toast.makeText(SplashScreenActivity.this, "Location permission denied.", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Called when the refusal can no longer be undone by a prompt, so the only way forward is the
     * app's system settings page. The screen closes either way, and the user must relaunch after
     * changing the permission.
     */
    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    void locationNeverAskAgain() {
        adm.showDialog("App Permission Required", "Location permission denied with never ask again.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a package URI for this app, so the settings screen opens on this app's
                // details rather than the general list.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                finish();
            }
        }, null);
    }

    /**
     * Without this forwarding, the dispatcher never sees the prompt's answer and the chain stalls
     * after the system dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        SplashScreenActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Asks Play services whether the device settings can satisfy both a high-accuracy and a
     * balanced-power location request. Both are added to one settings request, so a single check
     * covers them. No location updates are started here; the requests exist only to describe what
     * the settings check must satisfy.
     */
    private void checkGps() {
        mLocationRequestHighAccuracy = LocationRequest.create();
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // 30 s normal interval and 1 s fastest interval, in milliseconds (30 * 1000 = 30000).
        mLocationRequestHighAccuracy.setInterval(30 * 1000);
        mLocationRequestHighAccuracy.setFastestInterval(1 * 1000);

        mLocationRequestBalancedPowerAccuracy = LocationRequest.create();
        mLocationRequestBalancedPowerAccuracy.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequestBalancedPowerAccuracy.setInterval(30 * 1000);
        mLocationRequestBalancedPowerAccuracy.setFastestInterval(1 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequestHighAccuracy)
                .addLocationRequest(mLocationRequestBalancedPowerAccuracy);

        // Bluetooth LE scanning is not required, so it won't be part of what the settings check
        // demands.
        builder.setNeedBle(false);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // Success moves straight on to loading data. RESOLUTION_REQUIRED opens the system dialog,
        // and its answer comes back through onActivityResult under REQUEST_CHECK_SETTINGS. Any
        // other status code closes the screen as a refused dialog does; a failure to send the
        // dialog intent leaves the splash screen showing with nothing further started.
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws ApiException when the settings are not met, so reaching the
                    // next line means success.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied.
                    goAhead();
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                resolvable.startResolutionForResult(
                                        SplashScreenActivity.this,
                                        REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            break;
                        default:
                            // Any status other than RESOLUTION_REQUIRED cannot be fixed from
                            // inside the app, so the screen gives up.
                            Toast.makeText(SplashScreenActivity.this, "GPS is OFF!", Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings-dialog answer is handled. A result code other than RESULT_OK or
        // RESULT_CANCELED falls through both branches and leaves the screen open with nothing
        // further started.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(SplashScreenActivity.this, "GPS is ON!", Toast.LENGTH_SHORT).show();
                    goAhead();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(SplashScreenActivity.this, "GPS is OFF!", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Single entry point after the location checks pass, used by both the immediate-success path
     * and the dialog-accepted path.
     */
    private void goAhead() {
        downLocalDataFromLive();
    }

    /**
     * Fetches every master table in one GET and parses it into the list fields. It then seeds the
     * local database and navigates. On a normal body, parsing and seeding both run. A null body
     * skips parsing but still seeds from the lists as they stand and navigates. A network error
     * shows a dialog and never navigates.
     */
    public void downLocalDataFromLive() {
        final StringRequest strReq = new StringRequest(Request.Method.GET, ApplicationUrls.GET_ALL_PROPERTIES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null body skips all parsing, and control falls through to the insert task with
                // whatever the lists already hold; on a fresh screen they are empty.
                if (response != null) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // A body carrying an ERROR key returns from onResponse here. Neither
                        // seeding nor navigation starts; the dialog's OK closes the screen.
                        if (jObj.has("ERROR")) {
                            adm.showDialog("ERROR", "Server Error, Please try again", false, new ICustomClickListener() {
                                @Override
                                public void onClick() {
                                    finish();
                                }
                            }, null);
                            return;
                        } else {
                            // getJSONArray throws if a key is absent, which jumps to the catch
                            // below. Tables parsed before the failing one keep their new rows;
                            // later lists keep their earlier contents.
                            JSONArray jsonArray = jObj.getJSONArray("ClientMasterTable");
                            // Each list is cleared just before its own table is read, so a
                            // repeated call replaces rather than appends.
                            clientList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObject = jsonArray.getJSONObject(i);
                                ClientMaster clientMasterInfo = new ClientMaster();
                                clientMasterInfo.CCODE = jObject.getString("CCode");
                                clientMasterInfo.CNAME = jObject.getString("CName");
                                clientMasterInfo.CLIENT = jObject.getString("Client");
                                clientList.add(clientMasterInfo);
                            }
                            JSONArray jsonArray1 = jObj.getJSONArray("DestinationMasterTable");
                            destinationList.clear();
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jObject = jsonArray1.getJSONObject(i);
                                DestinationMaster destinationMasterInfo = new DestinationMaster();
                                destinationMasterInfo.DESTINATIONCODE = jObject.getString("DestinationCode");
                                destinationMasterInfo.DESTINATIONNAME = jObject.getString("DestinationName");
                                destinationMasterInfo.DESTINATION = jObject.getString("Destination");
                                destinationList.add(destinationMasterInfo);
                            }
                            JSONArray jsonArray2 = jObj.getJSONArray("BranchMasterTable");
                            branchList.clear();
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject jObject = jsonArray2.getJSONObject(i);
                                BranchMaster branchMasterInfo = new BranchMaster();
                                branchMasterInfo.BCODE = jObject.getString("BCode");
                                branchMasterInfo.BNAME = jObject.getString("BName");
                                branchMasterInfo.BRANCH = jObject.getString("Branch");
                                branchList.add(branchMasterInfo);
                            }
                            JSONArray jsonArray3 = jObj.getJSONArray("PacketStatusMasterTable");
                            packetStatusList.clear();
                            for (int i = 0; i < jsonArray3.length(); i++) {
                                JSONObject jObject = jsonArray3.getJSONObject(i);
                                PacketStatusMaster packetStatusMasterInfo = new PacketStatusMaster();
                                packetStatusMasterInfo.PACKETSTATUSCODE = jObject.getString("PacketStatusCode");
                                packetStatusMasterInfo.PACKETSTATUS = jObject.getString("PacketStatus");
                                packetStatusList.add(packetStatusMasterInfo);
                            }
                            JSONArray jsonArray4 = jObj.getJSONArray("RCRelationTable");
                            relationList.clear();
                            for (int i = 0; i < jsonArray4.length(); i++) {
                                JSONObject jObject = jsonArray4.getJSONObject(i);
                                RcRelation rcRelationInfo = new RcRelation();
                                rcRelationInfo.RCRELATIONCODE = jObject.getString("RcRelationCode");
                                rcRelationInfo.RCRELATIONNAME = jObject.getString("RcRelationName");
                                relationList.add(rcRelationInfo);
                            }
                            JSONArray jsonArray5 = jObj.getJSONArray("RCRemarksTable");
                            remarksList.clear();
                            for (int i = 0; i < jsonArray5.length(); i++) {
                                JSONObject jObject = jsonArray5.getJSONObject(i);
                                RcRemarks rcRemarksInfo = new RcRemarks();
                                rcRemarksInfo.RCREMARKSCODE = jObject.getString("RcRemarksCode");
                                rcRemarksInfo.RCREMARKS = jObject.getString("RcRemarks");
                                rcRemarksInfo.PKTSTATUS = jObject.getString("PktStatus");
                                remarksList.add(rcRemarksInfo);
                            }
                            JSONArray jsonArray6 = jObj.getJSONArray("ServerDateTable");
                            serverDateList.clear();
                            for (int i = 0; i < jsonArray6.length(); i++) {
                                JSONObject jObject = jsonArray6.getJSONObject(i);
                                ServerDate serverDateInfo = new ServerDate();
                                serverDateInfo.SERVERDATE = jObject.getString("ServerDate");
                                serverDateList.add(serverDateInfo);
                            }
                            JSONArray jsonArray7 = jObj.getJSONArray("AndroidVersionTable");
                            androidVersionList.clear();
                            for (int i = 0; i < jsonArray7.length(); i++) {
                                JSONObject jObject = jsonArray7.getJSONObject(i);
                                AndroidVersion androidVersionInfo = new AndroidVersion();
                                androidVersionInfo.ANDROIDVERSION = jObject.getString("AndroidVersion");
                                androidVersionList.add(androidVersionInfo);
                            }
                            // Payment modes arrive under a generic key, with ValuePart mapped to
                            // the code and TextPart to the name.
                            JSONArray jsonArray8 = jObj.getJSONArray("Table8");
                            paymentModeList.clear();
                            for (int i = 0; i < jsonArray8.length(); i++) {
                                JSONObject jObject = jsonArray8.getJSONObject(i);
                                PaymentModeInfo paymentModeInfo = new PaymentModeInfo();
                                paymentModeInfo.PAYMENTMODECODE = jObject.getString("ValuePart");
                                paymentModeInfo.PAYMENTMODENAME = jObject.getString("TextPart");
                                paymentModeList.add(paymentModeInfo);
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged; execution continues past the catch into
                        // the insert task and the navigation that follows it.
                        e.printStackTrace();
                    }
                }
                // The inserts run on a background thread to keep database writes off the main
                // thread. onPostExecute then brings control back to the main thread for
                // navigation.
                AsyncTask<Void, Void, Void> myTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        if (clientList.size() > 0) {
                            // Seeds a table only when the server sent rows and the local table is
                            // empty, so existing rows are never refreshed here. Example: 3 clients
                            // received and 5 rows already stored means no insert; 3 received and 0
                            // stored inserts all 3.
                            if (dbSelect.getRecordCount("ClientMaster") == 0) {
                                dbInsert.addRecordInClientTable(clientList);
                            }
                        }
                        if (destinationList.size() > 0) {
                            if (dbSelect.getRecordCount("DestinationMaster") == 0) {
                                dbInsert.addRecordInDestinationTable(destinationList);
                            }
                        }
                        if (branchList.size() > 0) {
                            if (dbSelect.getRecordCount("BranchMaster") == 0) {
                                dbInsert.addRecordInBranchTable(branchList);
                            }
                        }
                        if (packetStatusList.size() > 0) {
                            if (dbSelect.getRecordCount("PacketStatusMaster") == 0) {
                                dbInsert.addRecordInPacketStatusTable(packetStatusList);
                            }
                        }
                        if (relationList.size() > 0) {
                            if (dbSelect.getRecordCount("RcRelationMaster") == 0) {
                                dbInsert.addRecordInRcRelationTable(relationList);
                            }
                        }
                        if (remarksList.size() > 0) {
                            if (dbSelect.getRecordCount("RcRemarksMaster") == 0) {
                                dbInsert.addRecordInRcRemarksTable(remarksList);
                            }
                        }
                        if (paymentModeList.size() > 0) {
                            if (dbSelect.getRecordCount("PaymentModeMaster") == 0) {
                                dbInsert.addRecordInPaymentModeTable(paymentModeList);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Navigation waits for the inserts, so the next screen finds the tables
                        // already seeded.
                        checkSharedPreference();
                    }
                };
                // Started inside onResponse, which Volley delivers on the main thread, as
                // AsyncTask.execute requires.
                myTask.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On any Volley error, including a timeout, the dialog's OK closes the screen
                // without seeding or navigating.
                adm.showDialog("TIMEOUT", "Server Timeout, Please try again", false, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                }, null);
                Toast.makeText(SplashScreenActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Every request carries the device token in a DeviceToken header; no query parameters
            // or body are sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("DeviceToken", ApplicationConfiguration.GetToken());
                return headers;
            }
        };
        // Queued under TAG so onStop can cancel it if the user leaves before the answer arrives.
        ApplicationClass.getInstance().addToRequestQueue(strReq, TAG);
    }

    /**
     * Chooses the next screen from whether the stored preferences exist: the dashboard if they do,
     * the login screen if not.
     */
    private void checkSharedPreference() {
        boolean status = SharedPreferenceManager.getSharedPreferenceExistence(SplashScreenActivity.this);
        if (status) {
            Intent i = new Intent(SplashScreenActivity.this, DashboardActivity.class);
            startActivity(i);
            // Finishing in both branches removes the splash screen from the back stack, so Back
            // from the next screen does not return here.
            finish();
        } else {
            Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Cancels any request still queued under TAG, including the notification update, once the
     * screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ApplicationClass.getInstance().cancelPendingRequests(TAG);
    }


    /**
     * Reports the notification's request ID in a header of a GET request. The result is not
     * awaited and does not affect start-up.
     */
    public void updateReqIDToLive(final String ReqID) {
        if (cd.isConnectingToInternet()) {
            final StringRequest strReq = new StringRequest(Request.Method.GET, ApplicationUrls.UPDATE_REQUEST_ID,
                    new Response.Listener<String>() {
                        // Both listeners are empty, so success and failure look the same to the
                        // user.
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("DeviceToken", ApplicationConfiguration.GetToken());
                    // The request ID travels in a header named startActivity, next to the device
                    // token.
                    headers.put("startActivity", ReqID);
                    return headers;
                }
            };
            ApplicationClass.getInstance().addToRequestQueue(strReq, TAG);
        } else {
            // Only a toast is shown here; start-up still goes on to its own connectivity check in
            // onCreate.
            Toast.makeText(SplashScreenActivity.this, "Please connect to internet and try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
