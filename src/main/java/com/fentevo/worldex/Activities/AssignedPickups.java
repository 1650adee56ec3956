/*
 * Shows the pickups assigned to this device and user as a swipe-to-refresh card list, and lets the
 * user open a pickup form or phone the consignor from each card. getPickupInfoOnIEMI does the
 * loading and is called from onCreate, onStart, the swipe gesture and the Refresh button. Each
 * caller first checks connectivity and otherwise shows the no-internet panel. Every path then
 * makes one of three views visible: the list, the no-records panel or the no-internet panel. All
 * requests are queued under TAG, so onStop cancels any pending load together with the update sent
 * by updateReqIDToLive. The call button goes through AssignedPickupsPermissionsDispatcher, which
 * calls back into callPhone or one of the three permission-outcome methods.
 * onRequestPermissionsResult must forward results to that dispatcher for a parked call to
 * complete.
 */
package com.fentevo.worldex.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.fentevo.worldex.Models.AssignedPickupsInfo;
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

/**
 * The permission methods below are called by name from AssignedPickupsPermissionsDispatcher, so
 * their names and parameters must stay in step with the calls there.
 */
@RuntimePermissions
public class AssignedPickups extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = AssignedPickups.class.getSimpleName();

    SwipeRefreshLayout srlPickups;
    RecyclerView rvPickups;
    LinearLayoutManager layoutManager;
    LinearLayout llNoRecords, llNoInternet;
    Button btnRefresh;

    /**
     * pickupList is handed to the adapter by reference, so clearing or refilling it changes what
     * the adapter shows. It is created once in onCreate and reused by every load.
     */
    AssignedPickupsRecyclerAdapter pickupAdapter;
    List<AssignedPickupsInfo> pickupList;

    AlertDialogManager alertDialog;
    /**
     * cd gates every network call; when it reports no connection, no request is queued at all.
     */
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assigned_pickups);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The list must exist before any load is started, because onResponse clears it first
        // thing.
        pickupList = new ArrayList<>();

        alertDialog = new AlertDialogManager(this);
        cd = new ConnectionDetector(this);

        // Binds the views and the Refresh button; the listener setup and the load below
        // dereference these fields, so this call has to come first.
        getControlsByID();

        // Only when FROMPAGE equals "NOTIFICATION" (ignoring case) is the REQUESTID extra
        // reported. The null checks keep equalsIgnoreCase from being called on a missing extra.
        if (getIntent() != null && getIntent().getStringExtra("FROMPAGE") != null &&
                getIntent().getStringExtra("FROMPAGE").equalsIgnoreCase("NOTIFICATION")) {
            String reqID = getIntent().getStringExtra("REQUESTID");
            updateReqIDToLive(reqID);
        }

        // A swipe turns the spinner on by itself, so only the offline branch has to switch it off.
        // A successful start leaves that to the response handlers.
        srlPickups.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (cd.isConnectingToInternet())
                {
                    getPickupInfoOnIEMI();
                }
                else
                {
                    if (srlPickups.isRefreshing())
                    {
                        srlPickups.setRefreshing(false);
                    }

                    llNoInternet.setVisibility(View.VISIBLE);
                    rvPickups.setVisibility(View.GONE);
                    llNoRecords.setVisibility(View.GONE);


                    Toast.makeText(AssignedPickups.this, "Please enable internet, then try again.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Initial load: the spinner is switched on by hand because no gesture started it, and
        // onResponse or onErrorResponse switches it off.
        if (cd.isConnectingToInternet())
        {
            srlPickups.setRefreshing(true);

            getPickupInfoOnIEMI();
        }
        else
        {
            if (srlPickups.isRefreshing())
            {
                srlPickups.setRefreshing(false);
            }

            rvPickups.setVisibility(View.GONE);
            llNoInternet.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);

            Toast.makeText(this, "Please enable internet, then try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onStart runs after onCreate and again each time the screen becomes visible, for example on
     * returning from PickupActivity or the settings page. The list is therefore reloaded then,
     * which also redoes any load that onStop cancelled.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        if (cd.isConnectingToInternet())
        {
            srlPickups.setRefreshing(true);

            getPickupInfoOnIEMI();
        }
        else
        {
            if (srlPickups.isRefreshing())
            {
                srlPickups.setRefreshing(false);
            }

            rvPickups.setVisibility(View.GONE);
            llNoInternet.setVisibility(View.VISIBLE);
            llNoRecords.setVisibility(View.GONE);

            Toast.makeText(this, "Please enable internet, then try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the views by id and registers this activity as the Refresh button's listener, which
     * routes its clicks to onClick below.
     */
    public void getControlsByID()
    {
        srlPickups = (SwipeRefreshLayout) findViewById(R.id.srlPickups);
        rvPickups = (RecyclerView) findViewById(R.id.rvPickups);
        llNoRecords = (LinearLayout) findViewById(R.id.llNoRecords);
        llNoInternet = (LinearLayout) findViewById(R.id.llNoInternet);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);

        btnRefresh.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back simply closes the screen, the same as the Up arrow above.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The Refresh button follows the same connectivity check as the initial load, so
            // pressing it while offline just keeps the no-internet panel up.
            case R.id.btnRefresh:
                if (cd.isConnectingToInternet())
                {
                    srlPickups.setRefreshing(true);

                    getPickupInfoOnIEMI();
                }
                else
                {
                    if (srlPickups.isRefreshing())
                    {
                        srlPickups.setRefreshing(false);
                    }

                    rvPickups.setVisibility(View.GONE);
                    llNoInternet.setVisibility(View.VISIBLE);
                    llNoRecords.setVisibility(View.GONE);

                    Toast.makeText(this, "Please enable internet, then try again.", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     * Sends a GET with no body. The device and user are identified only through the headers built
     * in getHeaders, and Volley delivers the listeners below on the main thread.
     */
    public void getPickupInfoOnIEMI()
    {
        String url = ApplicationUrls.GET_PICKUP_INFO_ON_IEMI;

        StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // The list is made visible first as a default; each branch below overrides this
                // where needed. In the catch path this default is what remains.
                rvPickups.setVisibility(View.VISIBLE);
                llNoInternet.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.GONE);

                // Clearing first makes a reload replace the previous entries instead of appending
                // to them.
                pickupList.clear();

                if (srlPickups.isRefreshing())
                {
                    srlPickups.setRefreshing(false);
                }

                try
                {
                    // An empty body is treated as "no pickups" rather than as an error.
                    if (response == null || response.equalsIgnoreCase(""))
                    {
                        rvPickups.setVisibility(View.GONE);
                        llNoInternet.setVisibility(View.GONE);
                        llNoRecords.setVisibility(View.VISIBLE);

                        Toast.makeText(AssignedPickups.this, "No Pickups assigned.", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        JSONArray jsonArray = new JSONArray(response);

                        // A failure is recognised only by the first element having an "Error" key.
                        // An empty array passes this test, adds nothing in the loop and ends in
                        // the no-records branch. For example, "[]" shows "No Pickups assigned.",
                        // while "[{\"Error\":\"x\"}]" shows "Please try again.".
                        if (jsonArray.length() == 0 || !jsonArray.getJSONObject(0).has("Error"))
                        {
                            for (int i=0; i<jsonArray.length(); i++)
                            {
                                JSONObject pickupObject = jsonArray.getJSONObject(i);

                                AssignedPickupsInfo pickupsInfo = new AssignedPickupsInfo();

                                // Each getString throws a JSONException when its key is absent,
                                // jumping to the catch with the list possibly only partly filled.
                                // A JSON null comes back as the text "null", which
                                // onBindViewHolder checks for.
                                pickupsInfo.PICKUPID = pickupObject.getString("PickupID");
                                pickupsInfo.PICKUPREQNO = pickupObject.getString("PickupReqNo");
                                pickupsInfo.AWBNO = pickupObject.getString("AwbNo");
                                pickupsInfo.CLIENT = pickupObject.getString("Client");
                                pickupsInfo.CONSIGNORMOBILENO = pickupObject.getString("ConsignorMobileNo");
                                pickupsInfo.ORIGIN = pickupObject.getString("Origin");
                                pickupsInfo.DESTINATION = pickupObject.getString("Destination");
                                pickupsInfo.PDATE = pickupObject.getString("PDate");
                                pickupsInfo.PICKUPSTATUS = pickupObject.getString("PickupStatus");
                                pickupsInfo.CONSIGNEEADDRESS = pickupObject.getString("ConsignorAddress");

                                pickupsInfo.CONSIGNORPIN = pickupObject.getString("ConsigneePin");
                                pickupsInfo.PAYMENTTYPE = pickupObject.getString("PaymentType");
                                pickupsInfo.PICKUPWEIGHT = pickupObject.getString("PickupWeight");
                                pickupsInfo.PIECES = pickupObject.getString("Pieces");
                                pickupsInfo.PICKUPTIME = pickupObject.getString("PickupTime");

                                pickupList.add(pickupsInfo);
                            }

                            if (pickupList.size() > 0)
                            {
                                rvPickups.setVisibility(View.VISIBLE);
                                llNoInternet.setVisibility(View.GONE);
                                llNoRecords.setVisibility(View.GONE);

                                // A fresh adapter and layout manager are attached on every
                                // successful load, both wrapping the same pickupList.
                                pickupAdapter = new AssignedPickupsRecyclerAdapter(AssignedPickups.this, pickupList);
                                rvPickups.setAdapter(pickupAdapter);
                                layoutManager = new LinearLayoutManager(AssignedPickups.this);
                                rvPickups.setLayoutManager(layoutManager);
                                pickupAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                rvPickups.setVisibility(View.GONE);
                                llNoInternet.setVisibility(View.GONE);
                                llNoRecords.setVisibility(View.VISIBLE);

                                Toast.makeText(AssignedPickups.this, "No Pickups assigned.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            rvPickups.setVisibility(View.GONE);
                            llNoInternet.setVisibility(View.GONE);
                            llNoRecords.setVisibility(View.VISIBLE);

                            Toast.makeText(AssignedPickups.this, "Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (Exception e)
                {
                    // The catch only logs and shows a toast; the visibility set at the top of
                    // onResponse stays, so the list view remains shown.
                    e.printStackTrace();
                    Toast.makeText(AssignedPickups.this, "Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

        },
        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (srlPickups.isRefreshing()) {
                    srlPickups.setRefreshing(false);
                }

                rvPickups.setVisibility(View.GONE);
                llNoInternet.setVisibility(View.GONE);
                llNoRecords.setVisibility(View.VISIBLE);

                volleyError.printStackTrace();
                Toast.makeText(AssignedPickups.this, "Please try again.", Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> params = new HashMap<>();
                params.put("DeviceToken", ApplicationConfiguration.GetToken());
                params.put("IEMINo", getDeviceId_2());
                params.put("UserCode", SharedPreferenceManager.getECode(AssignedPickups.this));

                return params;
            }
        };

        // Adding request to request queue
        ApplicationClass.getInstance().addToRequestQueue(strRequest, TAG);
    }

    /**
     * Inner, non-static class, so its click handlers can pass AssignedPickups.this to the
     * permission dispatcher.
     */
    public class AssignedPickupsRecyclerAdapter extends RecyclerView.Adapter<AssignedPickupsRecyclerAdapter.ViewHolder>
    {
        Context context;
        List<AssignedPickupsInfo> pickupList;

        public AssignedPickupsRecyclerAdapter(Context context, List<AssignedPickupsInfo> pickupList)
        {
            this.context = context;
            this.pickupList = pickupList;
        }

        /**
         * Holds each card's child views, looked up once per card instead of on every bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder
        {
            CardView cardView;
            TextView txtPickupReqNo;
            TextView txtClient;
            TextView txtConsignorAdd;
            TextView txtMobileNo;
            TextView txtOrigin;
            TextView txtDestination;
            TextView txtPickUpTime;
            Button btnPickupForm;
            Button btnCall;

            public ViewHolder(CardView view)
            {
                super(view);
                cardView = view;

                txtPickupReqNo = (TextView) view.findViewById(R.id.txtPickupReqNo);
                txtClient = (TextView) view.findViewById(R.id.txtClient);
                txtConsignorAdd = (TextView) view.findViewById(R.id.txtConsignorAdd);
                txtMobileNo = (TextView) view.findViewById(R.id.txtMobileNo);
                txtOrigin = (TextView) view.findViewById(R.id.txtOrigin);
                txtDestination = (TextView) view.findViewById(R.id.txtDestination);
                txtPickUpTime = (TextView) view.findViewById(R.id.txtPickUpTime);
                btnPickupForm = (Button) view.findViewById(R.id.btnPickupForm);
                btnCall = (Button) view.findViewById(R.id.btnCall);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView attaches the card itself. The cast
            // requires the layout's root element to be a CardView, or a ClassCastException
            // follows.
            CardView view = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.assigned_pickups_recycler_adapter, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            // Final so the click listeners capture this position's item. Both listeners are
            // reassigned on every bind, so a recycled card never acts on the item it showed
            // before.
            final AssignedPickupsInfo info = pickupList.get(position);

            // The request number is shown without the "null" check used for the fields below.
            holder.txtPickupReqNo.setText("Pickup Req No : " + info.PICKUPREQNO);

            // Fields holding the text "null", which org.json produces for JSON null, show only
            // their label. A null Client, for example, reads "Client :" with no value.
            if (!info.CLIENT.equalsIgnoreCase("null"))
            {
                holder.txtClient.setText("Client : " + info.CLIENT);
            }
            else
            {
                holder.txtClient.setText("Client :" );
            }

            if (!info.CONSIGNEEADDRESS.equalsIgnoreCase("null"))
            {
                holder.txtConsignorAdd.setText("Pickup Address : " + info.CONSIGNEEADDRESS);
            }
            else
            {
                holder.txtConsignorAdd.setText("Pickup Address :");
            }

            if (!info.CONSIGNORMOBILENO.equalsIgnoreCase("null"))
            {
                holder.txtMobileNo.setText("Mobile No : " + info.CONSIGNORMOBILENO);
            }
            else
            {
                holder.txtMobileNo.setText("Mobile No :");
            }

            if (!info.ORIGIN.equalsIgnoreCase("null"))
            {
                holder.txtOrigin.setText("Origin : " + info.ORIGIN);
            }
            else
            {
                holder.txtOrigin.setText("Origin :");
            }

            if (!info.DESTINATION.equalsIgnoreCase("null"))
            {
                holder.txtDestination.setText("Destination : " + info.DESTINATION);
            }
            else
            {
                holder.txtDestination.setText("Destination :");
            }

            if (!info.PICKUPTIME.equalsIgnoreCase("null"))
            {
                holder.txtPickUpTime.setText("PickupTime : " + info.PICKUPTIME);
            }
            else
            {
                holder.txtPickUpTime.setText("PickupTime :");
            }

            // Copies the item's fields into extras for PickupActivity. FROMPAGE set to
            // "ASSIGNEDPICKUPS" tells it which screen opened it.
            holder.btnPickupForm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PickupActivity.class);
                    intent.putExtra("PICKUPREQNO", info.PICKUPREQNO);
                    intent.putExtra("CLIENT", info.CLIENT);
                    intent.putExtra("AWBNO", info.AWBNO);
                    intent.putExtra("ORIGIN", info.ORIGIN);
                    intent.putExtra("DESTINATION", info.DESTINATION);
                    intent.putExtra("PDATE", info.PDATE);
                    intent.putExtra("PICKUPSTATUS", info.PICKUPSTATUS);
                    intent.putExtra("CONSIGNORPIN", info.CONSIGNORPIN);
                    intent.putExtra("PAYMENTTYPE", info.PAYMENTTYPE);
                    intent.putExtra("PICKUPWEIGHT", info.PICKUPWEIGHT);
                    intent.putExtra("PIECES", info.PIECES);
                    intent.putExtra("PICKUPTIME", info.PICKUPTIME);
                    intent.putExtra("FROMPAGE", "ASSIGNEDPICKUPS");
                    context.startActivity(intent);
                }
            });

            // The item and context go through the dispatcher, so the call can still be placed
            // after a permission prompt returns.
            holder.btnCall.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    AssignedPickupsPermissionsDispatcher.callPhoneWithPermissionCheck(AssignedPickups.this, context, info);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // The count follows the shared list, so it drops to zero as soon as a reload clears
            // pickupList.
            return pickupList.size();
        }
    }

    /**
     * Reading the device id needs READ_PHONE_STATE. Without it getDeviceId throws a
     * SecurityException, which is logged, and the empty initial value is returned.
     */
    public String getDeviceId_2()
    {
        String IMEINo = "";

        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(AssignedPickups.TELEPHONY_SERVICE);
            IMEINo = telephonyManager.getDeviceId();
        }
        catch (SecurityException e)
        {
            Log.e("Error ", e.getMessage());
        }

        return IMEINo;
    }

        @Override
    protected void onStop()
    {
        super.onStop();
        // Cancels every request queued under TAG, so no response arrives while the screen is
        // stopped. onStart queues a fresh load when it comes back.
        ApplicationClass.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * Fire-and-forget GET. The request id travels in a header named "startActivity" next to the
     * device token, and both listeners are empty, so the outcome is never checked. Being queued
     * under TAG, it is cancelled if the screen stops before it completes.
     */
    public void updateReqIDToLive(final String ReqID) {
        if (cd.isConnectingToInternet()) {
            String url = ApplicationUrls.UPDATE_REQUEST_ID;


            StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }

            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("DeviceToken", ApplicationConfiguration.GetToken());
                    params.put("startActivity", ReqID);

                    return params;
                }
            };

            // Adding request to request queue
            ApplicationClass.getInstance().addToRequestQueue(strRequest, TAG);

        } else {
            Toast.makeText(this, "Please connect to internet and try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @NeedsPermission({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
    public void callPhone(final Context context, AssignedPickupsInfo info) {
        Toast.makeText(context, "calling... " + info.CONSIGNORMOBILENO, Toast.LENGTH_SHORT).show();
        final String number = info.CONSIGNORMOBILENO;
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setData(Uri.parse("tel:" + number));
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(callIntent);
    }

    @OnShowRationale({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
    void callPhoneOnShowRationale(final PermissionRequest request) {
        alertDialog.showDialog("App Permission Required", "Phone permission required for calling.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.proceed();
            }
        }, new ICustomClickListener() {
            @Override
            public void onClick() {
                request.cancel();
                finish();
            }
        });
    }

    @OnPermissionDenied({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
    void callPhoneOnPermissionDenied() {
        Toast.makeText(this, "Phone permission denied.", Toast.LENGTH_SHORT).show();
        finish();
    }

    @OnNeverAskAgain({Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE})
    void callPhoneOnNeverAskAgain()
    {
        alertDialog.showDialog("App Permission Required", "Phone permission denied with never ask again.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                //Open app settings so user can manually allow permission
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                finish();
            }
        }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AssignedPickupsPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
