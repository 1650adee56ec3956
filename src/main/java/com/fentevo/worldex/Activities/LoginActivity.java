/*
 * Lets a user sign in only after the server recognises this device and returns its account record.
 * The login button checks that both fields are filled and the network is up, then goes through
 * LoginActivityPermissionsDispatcher, which calls getCredentialsOnBehalfOfIMEINo once both phone
 * permissions are granted. That request sends the device ID, tokens, app version and typed
 * credentials as headers. On a usable reply the record is written to the local database, the typed
 * credentials are validated, and the record is copied into shared preferences before the dashboard
 * opens. isActivityOnFront, kept by the lifecycle callbacks, gates the progress dialog, and onStop
 * cancels every queued request tagged with TAG.
 */
package com.fentevo.worldex.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.fentevo.worldex.CommonClasses.AlertDialogManager;
import com.fentevo.worldex.CommonClasses.ConnectionDetector;
import com.fentevo.worldex.CommonClasses.ICustomClickListener;
import com.fentevo.worldex.Database.DatabaseHandlerDelete;
import com.fentevo.worldex.Database.DatabaseHandlerInsert;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Database.DatabaseHandlerUpdate;
import com.fentevo.worldex.FirebaseCloudMessaging.MyFirebaseInstanceIDService;
import com.fentevo.worldex.Models.PODUser;
import com.fentevo.worldex.R;
import com.fentevo.worldex.broadCast.LocationServicesReceiver;

import java.util.HashMap;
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
public class LoginActivity extends AppCompatActivity {
    DatabaseHandlerSelect dbSelect;
    DatabaseHandlerDelete dbDelete;
    DatabaseHandlerInsert dbInsert;
    DatabaseHandlerUpdate dbUpdate;
    Button btnLogin;
    TextView txtVersionName;
    EditText txtUserID, txtPassword;
    AlertDialogManager adm;
    /**
     * Set by the credentials response: false when the first JSON object has an "Error" key, true
     * when the record is accepted. Nothing else in this class reads it.
     */
    boolean deviceAuthorized;
    ProgressDialog pDialog;
    ConnectionDetector cd;
    /**
     * True from onStart/onResume until onPause/onStop. showDialog and dismissDialog do nothing
     * while it is false, so no dialog is created or touched while the screen is not showing.
     */
    boolean isActivityOnFront;
    //Location services
    LocationServicesReceiver locationServicesReceiver;
    /**
     * Every request this activity queues carries this tag, so onStop can cancel all of them with
     * one call.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Built in onCreate for location-provider changes. onStart registers the receiver with a new
     * filter for the same action rather than this one.
     */
    IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        //Check for location setting on
        locationServicesReceiver = new LocationServicesReceiver();
        intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        dbDelete = new DatabaseHandlerDelete(LoginActivity.this);
        dbInsert = new DatabaseHandlerInsert(LoginActivity.this);
        dbSelect = new DatabaseHandlerSelect(LoginActivity.this);
        dbUpdate = new DatabaseHandlerUpdate(LoginActivity.this);
        cd = new ConnectionDetector(LoginActivity.this);
        adm = new AlertDialogManager(LoginActivity.this);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtVersionName= (TextView) findViewById(R.id.txtVersionName);
        txtUserID = (EditText) findViewById(R.id.txtUserID);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        // When the screen is opened from a notification (FROMPAGE equal to NOTIFICATION in any
        // case), the REQUESTID extra is reported to the server before any login. The null checks
        // keep a missing extra from throwing.
        if(getIntent()!=null && getIntent().getStringExtra("FROMPAGE")!=null && getIntent().getStringExtra("FROMPAGE").equalsIgnoreCase("NOTIFICATION")){
            String reqID = getIntent().getStringExtra("REQUESTID");
            updateReqIDToLive(reqID);
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateUser()) {
                    if (cd.isConnectingToInternet()) {
                        // The dispatcher starts the request straight away if both permissions are
                        // already held. Otherwise it asks for them first and runs the request only
                        // after they are granted.
                        LoginActivityPermissionsDispatcher.getCredentialsOnBehalfOfIMEINoWithPermissionCheck(LoginActivity.this);
                    } else {
                        adm.showDialog("NO INTERNET CONNECTION", "Please enable internet and try again.", false, null, null);
                    }
                }
            }
        });

        // Shows the installed versionName, for example "VERSION - 1.2". The text is just "VERSION
        // - " if the lookup fails.
        txtVersionName.setText("VERSION - " + getVersionName());

    }

    /**
     * Sends a GET whose whole payload is two headers: the token, and ReqID under the name
     * "startActivity". The reply and any error are both ignored. When offline, a toast is shown
     * and nothing is sent.
     */
    public void updateReqIDToLive(final String ReqID) {
        if (cd.isConnectingToInternet()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, ApplicationUrls.UPDATE_REQUEST_ID, new Response.Listener<String>() {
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
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("DeviceToken", ApplicationConfiguration.GetToken());
                    headers.put("startActivity", ReqID);
                    return headers;
                }
            };
            // Queued under TAG, so onStop drops it if it is still pending.
            ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
        } else {
            Toast.makeText(LoginActivity.this, "Please connect to internet and try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the telephony device ID, or "" if reading it throws a SecurityException because
     * phone-state permission is missing. The result is sent as the IMEINo header.
     */
    public String getDeviceId_2() {
        String IMEINo = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            IMEINo = telephonyManager.getDeviceId();
        } catch (SecurityException s) {
            Log.e("Error ", s.getMessage());
        }
        return IMEINo;
    }

    /**
     * Returns "" if the package lookup fails. The result is used for the label, the AppVersion
     * header, and the comparison with the server's AndroidVersion.
     */
    public String getVersionName() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
        }
        return version;
    }

    /**
     * Runs only through the dispatcher, after CALL_PHONE and READ_PHONE_STATE have both been
     * granted.
     */
    @NeedsPermission({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
    public void getCredentialsOnBehalfOfIMEINo() {
        // Each path through the listeners below dismisses this dialog: directly before the two
        // early returns, at the end of the try, in the catch, and in the error listener.
        showDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApplicationUrls.GET_CREDENTIALS_ON_BEHALF_OF_IMEI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        // An empty body means the server has no record for this device. The
                        // dialog's only button closes every activity in the task through
                        // finishAffinity.
                        if (response.equalsIgnoreCase("")) {
                            adm.showDialog("Authentication Error", "Your device is not authorized. Please contact your administrator.", false, new ICustomClickListener() {
                                @Override
                                public void onClick() {
                                    finishAffinity();
                                }
                            }, null);
                            dismissDialog();
                            return;
                        } else {
                            // The reply must be a JSON array, and only element 0 is read. A body
                            // that is not JSON, or an empty array, throws and lands in the catch
                            // below.
                            JSONArray jsonArray = new JSONArray(response);
                            // A Result of "Fail" (any case) is rejected the same way as an empty
                            // body.
                            if (jsonArray.getJSONObject(0).getString("Result").equalsIgnoreCase("Fail")) {
                                adm.showDialog("Authentication Error", "Your device is not authorized. Please contact your administrator.", false, new ICustomClickListener() {
                                    @Override
                                    public void onClick() {
                                        finishAffinity();
                                    }
                                }, null);
                                dismissDialog();
                                return;
                            } else {
                                // An "Error" key in the first object also rejects the device, but
                                // unlike the two branches above this one falls through to the
                                // shared dismiss after the if chain.
                                if (jsonArray.getJSONObject(0).has("Error")) {
                                    deviceAuthorized = false;
                                    adm.showDialog("Authentication Error", "Your device is not authorized. Please contact your administrator.", false, new ICustomClickListener() {
                                        @Override
                                        public void onClick() {
                                            finishAffinity();
                                        }
                                    }, null);
                                } else {
                                    deviceAuthorized = true;
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    PODUser info = new PODUser();
                                    // Every field is read with getString, so a missing key throws
                                    // into the catch before anything is stored.
                                    info.ECode = jsonObject.getString("ECode");
                                    info.EName = jsonObject.getString("EName");
                                    info.Result = jsonObject.getString("Result");
                                    info.UserPassword = jsonObject.getString("UserPassword");
                                    info.IMEINo = jsonObject.getString("IMEINo");
                                    info.AppVersion = jsonObject.getString("AndroidVersion");
                                    info.ServerDate = jsonObject.getString("ServerCurrentDate");
                                    // The server's version must equal the installed one, ignoring
                                    // case. For example, server "1.3" against installed "1.2"
                                    // shows the update dialog and no login happens.
                                    if (info.AppVersion.equalsIgnoreCase(getVersionName())) {
                                        // Stored login data is cleared and then the server's
                                        // record is inserted before ValidateUser runs. The typed
                                        // credentials are therefore checked only after this
                                        // insert, so the order of these calls matters.
                                        dbDelete.deleteLoginDetail(dbSelect.getCurrentDate());
                                        dbDelete.deleteAnyTableData("LoginDetail");
                                        dbInsert.addRecordIntoLogin(info);
                                        String Ecode = txtUserID.getText().toString().trim();
                                        String Password = txtPassword.getText().toString().trim();
                                        boolean isValid = dbSelect.ValidateUser(Ecode, Password);
                                        if (isValid) {
                                            // Copies the record into the "LoginCredentials"
                                            // preferences with Initialized set to true. commit
                                            // writes synchronously, so the values are saved before
                                            // the dashboard starts.
                                            SharedPreferences preferences = getApplicationContext().getSharedPreferences("LoginCredentials", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putBoolean("Initialized", true);
                                            editor.putString("ECode", info.ECode);
                                            editor.putString("EName", info.EName);
                                            editor.putString("Result", info.Result);
                                            editor.putString("UserPassword", info.UserPassword);
                                            editor.putString("IMEINo", info.IMEINo);
                                            editor.putString("AndroidVersion", info.AppVersion);
                                            editor.putString("ServerCurrentDate", info.ServerDate);
                                            editor.commit();
                                            goToDashboard();
                                        } else {
                                            // On a mismatch only the password field is cleared.
                                            // The server record just inserted stays in the
                                            // database.
                                            adm.showDialog("LOGIN FAILED", "Invalid UserID or Password", false, new ICustomClickListener() {
                                                @Override
                                                public void onClick() {
                                                    txtPassword.getText().clear();
                                                }
                                            }, null);
                                        }
                                    } else {
                                        // The UPDATE button opens the app's store listing through
                                        // a market: URI and closes this screen. No handler is
                                        // passed for CANCEL.
                                        adm.showDialogWithButtonName("UPDATE", "CANCEL", "UPDATE NEEDED", "You are using an old version of application. Please update your application.", false, new ICustomClickListener() {
                                            @Override
                                            public void onClick() {
                                                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName()));
                                                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(goToMarket);
                                                finish();
                                            }
                                        }, null);
                                    }
                                }
                            }
                        }
                    }
                    // Reached by every branch that did not return early; the two early returns
                    // dismiss the dialog themselves.
                    dismissDialog();
                } catch (Exception exc) {
                    // Any JSON or key error ends here: the dialog is dismissed and a retry toast
                    // is shown.
                    dismissDialog();
                    Toast.makeText(LoginActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                    exc.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or error status leaves nothing stored; the user just sees a
                // retry toast.
                error.printStackTrace();
                Toast.makeText(LoginActivity.this, "Please try again.", Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("IMEINo", getDeviceId_2());
                headers.put("DeviceToken", ApplicationConfiguration.GetToken());
                headers.put("AppVersion", getVersionName());
                String deviceTok= new MyFirebaseInstanceIDService().getDeviceToken();
                headers.put("DeviceID", deviceTok);
                headers.put("UserName", txtUserID.getText().toString().trim());
                headers.put("Password", txtPassword.getText().toString().trim());
                return headers;
            }

        };
        ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityOnFront = false;
        if (locationServicesReceiver != null)
            unregisterReceiver(locationServicesReceiver);
        ApplicationClass.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * Checks the user ID first, then the password, and toasts and focuses the first empty one. The
     * raw text is tested, so whitespace-only input passes here even though it is trimmed before
     * sending.
     */
    public boolean validateUser() {
        boolean isValid = false;
        if (txtUserID.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(LoginActivity.this, "Please enter UserID.", Toast.LENGTH_SHORT).show();
            txtUserID.requestFocus();
        } else if (txtPassword.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(LoginActivity.this, "Please enter Password.", Toast.LENGTH_SHORT).show();
            txtPassword.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
        if (locationServicesReceiver != null)
            registerReceiver(locationServicesReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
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


    /**
     * Creates a new non-cancelable dialog on every call and overwrites pDialog. Nothing is shown
     * while the activity is not in front.
     */
    public void showDialog() {
        if (isActivityOnFront) {
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

    /**
     * Skipped when the activity is not in front or no dialog has been created yet.
     */
    public void dismissDialog() {
        if (isActivityOnFront && pDialog != null)
            pDialog.dismiss();
    }

    /**
     * finish removes the login screen from the back stack, so Back from the dashboard does not
     * return here.
     */
    public void goToDashboard() {
        Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    @OnShowRationale({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
    void callPhoneOnShowRationale(final PermissionRequest request) {
        adm.showDialog("App Permission Required", "Phone permission required for calling.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.proceed();
            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.cancel();
                LoginActivity.this.finish();
            }
        });
    }

    @OnPermissionDenied({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
    void callPhoneOnPermissionDenied() {
        Toast.makeText(LoginActivity.this, "Phone permission denied.", Toast.LENGTH_SHORT).show();
        finish();
    }

    @OnNeverAskAgain({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
    void callPhoneOnNeverAskAgain() {
        adm.showDialog("App Permission Required", "Phone permission denied with never ask again.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                LoginActivity.this.finish();
            }
        }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoginActivityPermissionsDispatcher.onRequestPermissionsResult(LoginActivity.this, requestCode, grantResults);
    }
}
