/*
 * Shows the pending delivery entries kept in the local database and tops them up from a server
 * request whose headers carry a device token and the phone's device id. On view creation, on the
 * refresh button and on swipe, getPacketInfoOnIEMI fetches a JSON array, inserts each row whose
 * AwbNo and BoxNo pair is not stored yet, then reloads the whole list from the database into a new
 * PendingListAdapter. The search button instead fills the list with local rows for an entered Awb
 * number. Each row can open a details screen or place a call, and calls go through
 * PendingListFragmentPermissionsDispatcher, which calls back into the annotated permission methods
 * below. The field pendingDtaList is shared by fetching, searching and the total-records label.
 */
package com.fentevo.worldex.Fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.worldex.Activities.DetailActivity;
import com.fentevo.worldex.ApplicationClass.ApplicationClass;
import com.fentevo.worldex.ApplicationURLS.ApplicationConfiguration;
import com.fentevo.worldex.ApplicationURLS.ApplicationUrls;
import com.fentevo.worldex.CommonClasses.AlertDialogManager;
import com.fentevo.worldex.CommonClasses.ConnectionDetector;
import com.fentevo.worldex.CommonClasses.ICustomClickListener;
import com.fentevo.worldex.Database.DatabaseHandlerInsert;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Models.EntryFormModel;
import com.fentevo.worldex.R;
import com.fentevo.worldex.SharedPreferenceManager.SharedPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
 * The four annotated methods below are reached by name from
 * PendingListFragmentPermissionsDispatcher, so renaming or changing their parameters means
 * changing that class too.
 */
@RuntimePermissions
public class PendingListFragment extends Fragment{

    /**
     * Passed as the Volley request tag when the fetch is queued.
     */
    private static final String TAG = PendingListFragment.class.getSimpleName();

    private RecyclerView recPendinglist;
    /**
     * A new adapter is built on every reload or search rather than updating this one.
     */
    private PendingListAdapter pendingListAdapter;
    /**
     * Created once in onCreateView and handed to the RecyclerView again on each reload.
     */
    RecyclerView.LayoutManager linearLayoutManager;

    AlertDialogManager alertDialog;
    private View view;
    /**
     * Non-cancelable progress dialog, shown at the start of each fetch and dismissed in both the
     * success and the error callback.
     */
    ProgressDialog dialog;
    SwipeRefreshLayout srlDelivery;
    /**
     * llNoRecords is shown in place of the RecyclerView whenever there is nothing to list or the
     * fetch failed.
     */
    LinearLayout llNoRecords,llRefresh,llSearch;
    TextView txtTotalRecords,txtDate;
    DatabaseHandlerInsert dbInsert;
    DatabaseHandlerSelect dbSelect;

    /**
     * Replaced as a whole, never edited in place, by each fetch or search; its size feeds the
     * "Total Records" label even on error, so the label keeps the last loaded count.
     */
    private List<EntryFormModel> pendingDtaList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pending_list, container, false);

        // Cancelable is false so the user cannot dismiss the dialog while a request is in flight.
        dialog=new ProgressDialog(getContext());
        dialog.setCancelable(false);
        srlDelivery=(SwipeRefreshLayout)view.findViewById(R.id.srlDelivery);
        llNoRecords=(LinearLayout)view.findViewById(R.id.llNoRecords);
        dialog.setMessage("Please wait...");

        alertDialog=new AlertDialogManager(getContext());
        dbInsert = new DatabaseHandlerInsert(getActivity());
        dbSelect = new DatabaseHandlerSelect(getActivity());
        Date date = new Date();
        // Day, short month name and four-digit year; Locale.ENGLISH keeps the month name in
        // English whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        String datestr = sdf.format(date);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtTotalRecords = (TextView) view.findViewById(R.id.txtTotalRecords);
        llRefresh = (LinearLayout) view.findViewById(R.id.llRefresh);
        llSearch = (LinearLayout) view.findViewById(R.id.llSearch);
        // Starts empty so the error and empty-response paths can read a size of 0 before anything
        // has loaded.
        pendingDtaList=new ArrayList<>();
        recPendinglist=(RecyclerView)view.findViewById(R.id.recPendinglist);

        // Unlike the swipe listener, the refresh button fetches without checking connectivity
        // first.
        llRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                srlDelivery.setRefreshing(true);
                getPacketInfoOnIEMI();
            }
        });

        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchThroughAwbNo();
            }
        });

            txtDate.setText(datestr);

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        // The swipe gesture turns on the spinner itself, so only the fetch is started here; when
        // offline, the no-records view replaces the list.
        srlDelivery.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ConnectionDetector cd = new ConnectionDetector(getActivity());
                if (cd.isConnectingToInternet()) {
                    getPacketInfoOnIEMI();
                }else{
                    Toast.makeText(getActivity(), "Please enable internet and try again.", Toast.LENGTH_SHORT).show();
                    llNoRecords.setVisibility(View.VISIBLE);
                    recPendinglist.setVisibility(View.GONE);
                }
            }
        });

        // Initial load when the view is created, with the same offline handling as the swipe
        // listener.
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        if (cd.isConnectingToInternet()) {
            srlDelivery.setRefreshing(true);
            getPacketInfoOnIEMI();
        }else{
            Toast.makeText(getActivity(), "Please enable internet and try again.", Toast.LENGTH_SHORT).show();
            llNoRecords.setVisibility(View.VISIBLE);
            recPendinglist.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Queues a GET whose callbacks update the UI. A non-empty response is parsed and its new rows
     * are inserted before the list is rebuilt from the database, so the screen shows stored rows
     * and not only the ones just received.
     */
    public void getPacketInfoOnIEMI(){
        dialog.show();

        String url = ApplicationUrls.GET_PACKET_INFO_ON_IMEI;

        StringRequest Stringrequest = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                dialog.dismiss();
                // Stops the swipe spinner, whichever trigger started it.
                if(srlDelivery.isRefreshing())
                {
                    srlDelivery.setRefreshing(false);
                }
                // A null response changes nothing on screen; an empty string shows the no-records
                // view with the previous count.
                if(response!=null) {
                    if(!response.isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Only the first element is checked for an Error key. An empty array
                            // makes getJSONObject(0) throw, and the catch below then lets the
                            // method fall through to the reload from the database.
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            if (jsonObject1.has("Error")) {
                                // an error response leaves the current list as it is
                                return;
                            } else {
                                for (int ik = 0; ik < jsonArray.length(); ik++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(ik);

                                      // Rows are skipped when the AwbNo and BoxNo pair is already
                                      // stored. For example, one AwbNo with boxes 1 and 2 gives
                                      // two rows, and fetching the same data again adds none.
                                      if(!dbSelect.checkAwbNoForDuplication(jsonObject.getString("AwbNo"),jsonObject.getString("BoxNo")) ) {
                                    EntryFormModel info = new EntryFormModel();
                                    info.AwbNo = jsonObject.getString("AwbNo");
                                    info.Consignee = jsonObject.getString("Consignee");

                                        // isNull is true for a missing key as well as a JSON null,
                                        // so either case stores an empty address; the other fields
                                        // use getString, which throws when the key is missing.
                                        info.Address = !jsonObject.isNull("ConsigneeAddress") ? jsonObject.getString("ConsigneeAddress") : "";

                                    info.Amount = jsonObject.getString("Amount");
                                    info.TotalRecord = jsonObject.getString("TotalRecord");
                                    info.RunSheetNo = jsonObject.getString("RunSheetNo");
                                    info.Phone = jsonObject.getString("Phone");
                                    info.ConsigneePin = jsonObject.getString("ConsigneePin");
                                    info.PaymentType = jsonObject.getString("PaymentType");
                                    info.BoxNo = jsonObject.getString("BoxNo");
                                    info.BoxWeight = jsonObject.getString("BoxWeight");
                                    // Both dates come from the database helper, not from the
                                    // response.
                                    info.CreatedDate = dbSelect.getCurrentDate();
                                    info.ServerDate=dbSelect.getCurrentServerDate();
                                    // Each inserted row is tagged with the code stored in shared
                                    // preferences.
                                    info.Ecode=SharedPreferenceManager.getECode(getActivity());
                                    dbInsert.addRecordIntoEntryForm(info);
                                }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        //show into recyclerview
                        pendingDtaList=dbSelect.GetPODList();
                        if(pendingDtaList.size()>0)
                        {
                            txtTotalRecords.setText("Total Records "+pendingDtaList.size());
                            recPendinglist.setLayoutManager(linearLayoutManager);
                            pendingListAdapter=new PendingListAdapter(getContext(),pendingDtaList);
                            recPendinglist.setAdapter(pendingListAdapter);
                            pendingListAdapter.notifyDataSetChanged();
                            recPendinglist.setVisibility(View.VISIBLE);
                            llNoRecords.setVisibility(View.GONE);
                        }else{
                            txtTotalRecords.setText("Total Records "+pendingDtaList.size());
                            llNoRecords.setVisibility(View.VISIBLE);
                            recPendinglist.setVisibility(View.GONE);
                        }
                    }else{
                        // Empty response: the label keeps the size of whatever list was loaded
                        // before.
                        txtTotalRecords.setText("Total Records "+pendingDtaList.size());
                        llNoRecords.setVisibility(View.VISIBLE);
                        recPendinglist.setVisibility(View.GONE);
                    }
                }
            }},new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On any network or HTTP error the list is hidden even if rows were loaded
                // earlier, while the label still shows their count.
                error.printStackTrace();
                dialog.dismiss();
                srlDelivery.setRefreshing(false);
                llNoRecords.setVisibility(View.VISIBLE);
                recPendinglist.setVisibility(View.GONE);
                txtTotalRecords.setText("Total Records "+pendingDtaList.size());

            }}){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley sends these as request headers; the device id is an empty string when
                // getDeviceId could not read it.
                Map<String, String> params = new HashMap<String, String>();
                params.put("DeviceToken", ApplicationConfiguration.GetToken());
                params.put("IEMINo",getDeviceId());
                return params;
            }
        };
        ApplicationClass.getInstance().addToRequestQueue(Stringrequest, TAG);
    }

    //getDeviceId
    public String getDeviceId(){
        // Returned unchanged when TelephonyManager throws SecurityException, which happens when
        // READ_PHONE_STATE has not been granted.
        String IMEINo="";
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
             IMEINo=telephonyManager.getDeviceId();
        } catch(SecurityException e) {
            Log.e("Error ", e.getMessage());
        }
        return IMEINo;
    }

    @NeedsPermission({Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE})
    public void callPhone(Context ctx, final EntryFormModel info){
        Toast.makeText(ctx, "calling... "+info.Phone, Toast.LENGTH_SHORT).show();
        String number=info.Phone;
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // FLAG_ACTIVITY_NEW_TASK lets the call start from a Context that need not be an Activity.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setData(Uri.parse("tel:" + number));
        // CALL_PHONE is checked again before starting, and the call starts only if it is granted.
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

        }else{
            ctx.startActivity(callIntent);
        }
    }

    @OnShowRationale({Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE})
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
                getActivity().finish();
            }
        });
    }

    @OnPermissionDenied({Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE})
    void callPhoneOnPermissionDenied() {
        Toast.makeText(getActivity(), "Phone permission denied.", Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @OnNeverAskAgain({Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE})
    void callPhoneOnNeverAskAgain() {
        alertDialog.showDialog("App Permission Required", "Phone permission denied with never ask again.", true, new ICustomClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package",getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                getActivity().finish();

            }
        }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the dispatcher never learns the result, and a granted permission
        // would not lead to the call.
        PendingListFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // Pending list adapter for maintain data
    public class PendingListAdapter extends RecyclerView.Adapter<PendingListAdapter.PendingListHolder> {

        private Context ctx;
        /**
         * Hides the outer field of the same name and holds the list passed in at construction.
         */
        private List<EntryFormModel> pendingDtaList;

        public PendingListAdapter(Context ctx, List<EntryFormModel> pendingDtaList) {

            this.ctx = ctx;
            this.pendingDtaList = pendingDtaList;
        }

        @Override
        public PendingListHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pendinglist_row, parent, false);
            return new PendingListAdapter.PendingListHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final PendingListHolder holder, final int position) {
            // The view held as Runsheetno shows the payment type, while the run sheet number only
            // travels to DetailActivity as an extra.
            final EntryFormModel info = pendingDtaList.get(position);
            holder.AwBno.setText("Awbno : " + info.AwbNo);
            holder.Runsheetno.setText("Payment Mode : " + info.PaymentType);
            holder.Consignee.setText("Consignee : " + info.Consignee);
            holder.ConsigneeAddress.setText("Address : " + info.Address);
            holder.Phone.setText("Phone : " + info.Phone);
            holder.Amount.setText("Amount : " + info.Amount);

                // Hands the row's fields to DetailActivity as string extras under these keys, then
                // finishes the host activity, so pressing back does not return to this list.
                holder.DetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentpending = new Intent(ctx, DetailActivity.class);
                        intentpending.putExtra("keyAwbno", info.AwbNo);
                        intentpending.putExtra("keyPaymentType", info.PaymentType);
                        intentpending.putExtra("keyConsignee", info.Consignee);
                        intentpending.putExtra("keyaddress", info.Address);
                        intentpending.putExtra("keyphone", info.Phone);
                        intentpending.putExtra("keyAmount", info.Amount);
                        intentpending.putExtra("keyRunsheetNo", info.RunSheetNo);
                         ctx.startActivity(intentpending);
                            getActivity().finish();
                    }
                });

            holder.CallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dispatcher checks CALL_PHONE and READ_PHONE_STATE before callPhone runs,
                    // and keeps ctx and info in case the user has to grant them first.
                    PendingListFragmentPermissionsDispatcher.callPhoneWithPermissionCheck(PendingListFragment.this,ctx,info);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the default type, so every row uses the one layout inflated in
            // onCreateViewHolder.
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return pendingDtaList.size();
        }


        public class PendingListHolder extends RecyclerView.ViewHolder {

            TextView AwBno;
            TextView Runsheetno;
            TextView Consignee;
            TextView ConsigneeAddress;
            TextView Phone;
            TextView Amount;
            Button CallButton;
            Button DetailsButton;

            public PendingListHolder(View view) {
                super(view);
                AwBno = (TextView) view.findViewById(R.id.txtPeAwbno);
                Runsheetno = (TextView) view.findViewById(R.id.txtPeRunsheetNo);
                Consignee = (TextView) view.findViewById(R.id.txtPeConsignee);
                ConsigneeAddress = (TextView) view.findViewById(R.id.txtPeConsineeAdd);
                Phone = (TextView) view.findViewById(R.id.txtPePhone);
                Amount = (TextView) view.findViewById(R.id.txtPeAmount);
                CallButton = (Button) view.findViewById(R.id.btnPeCall);
                DetailsButton = (Button) view.findViewById(R.id.btnPeDetails);

            }
        }
    }

    //search through awb no
    public void searchThroughAwbNo()
    {
        // Prompts for an Awb number and replaces the shown list with the local rows
        // getPODListAwbNo returns; the next refresh brings back the full list.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle("Awb No. Search");
        alert.setMessage("Enter Awb No. to search.");
        final EditText input = new EditText(getActivity());
        // The EditText is wrapped in a FrameLayout so that its FrameLayout.LayoutParams margins
        // take effect inside the dialog.
        FrameLayout container = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins, height and padding here are raw pixels, not density-independent units.
        params.leftMargin = 20;
        params.rightMargin = 20;
        input.setLayoutParams(params);
        input.setHeight(80);
        input.setPadding(10,10,10,10);
        input.setBackgroundResource(R.drawable.roundedcorneredittext);
        container.addView(input);

        alert.setView(container);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Blank or whitespace-only input shows a toast and leaves the list as it is.
                if(!input.getEditableText().toString().trim().equals("")) {
                    String awbno=input.getEditableText().toString().trim();
                    // The trimmed text is what gets searched, so surrounding spaces do not matter.
                    pendingDtaList=dbSelect.getPODListAwbNo(awbno);
                    if(pendingDtaList.size()>0)
                    {
                        txtTotalRecords.setText("Total Records "+pendingDtaList.size());
                        recPendinglist.setLayoutManager(linearLayoutManager);
                        pendingListAdapter=new PendingListAdapter(getContext(),pendingDtaList);
                        recPendinglist.setAdapter(pendingListAdapter);
                        pendingListAdapter.notifyDataSetChanged();
                        recPendinglist.setVisibility(View.VISIBLE);
                        llNoRecords.setVisibility(View.GONE);
                    }else{
                        txtTotalRecords.setText("Total Records "+pendingDtaList.size());
                        llNoRecords.setVisibility(View.VISIBLE);
                        recPendinglist.setVisibility(View.GONE);
                    }
                }else{
                    Toast.makeText(getActivity(), "Please enter Awb No. to search.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog1 = alert.create();
        alertDialog1.show();
    }
}
