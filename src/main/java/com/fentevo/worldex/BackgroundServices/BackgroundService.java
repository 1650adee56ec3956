/*
 * Reads the AWB number extra on each start, opens the three database helpers and, when there is
 * something to send, posts saveDataOnLive to the main thread. saveDataOnLive loads the matching
 * rows and queues one Volley POST per row. Each success marks the AWB in the local database,
 * refreshes the delivered or RTO fragment through its static instance and posts a notification.
 * awbNo, updateList and updatedPackets live on the service instance, so they carry over between
 * start commands.
 */
package com.fentevo.worldex.BackgroundServices;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.worldex.ApplicationClass.ApplicationClass;
import com.fentevo.worldex.ApplicationURLS.ApplicationConfiguration;
import com.fentevo.worldex.ApplicationURLS.ApplicationUrls;
import com.fentevo.worldex.Database.DatabaseHandlerDelete;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Database.DatabaseHandlerUpdate;
import com.fentevo.worldex.Fragments.DeliveredListFragment;
import com.fentevo.worldex.Fragments.RTOFragment;
import com.fentevo.worldex.Models.EntryFormModel;
import com.fentevo.worldex.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Uploads locally stored POD entries to the server, either all pending ones
 * or only the one for the AWB number passed in the "Awbno" extra.
 */
public class BackgroundService extends Service {

    public static final String TAG = BackgroundService.class.getSimpleName();

    List<EntryFormModel> updateList = new ArrayList<>();
    DatabaseHandlerSelect dbSelect;
    DatabaseHandlerDelete dbDelete;
    DatabaseHandlerUpdate dbUpdate;
    String awbNo;
    int updatedPackets=0;
    Handler hand = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // A null intent, which a sticky restart delivers, leaves awbNo as it was; on a new
        // instance it stays null and nothing is uploaded.
        if(intent !=null){

            // A missing extra becomes "", which means upload every pending row.
            awbNo = intent.getStringExtra("Awbno") == null ? "" : intent.getStringExtra("Awbno");

        }

        dbSelect = new DatabaseHandlerSelect(this);
        dbDelete = new DatabaseHandlerDelete(this);
        dbUpdate = new DatabaseHandlerUpdate(this);

        // Empty awbNo sends all pending rows, an AWB with pending rows sends just that one, and
        // any other AWB only shows a toast.
        if (awbNo != null) {
            if (awbNo.trim().isEmpty()) {
                // Posting to the main looper runs the upload after onStartCommand returns, still
                // on the main thread, so the database reads in saveDataOnLive run there too.
                hand.post(new Runnable() {
                    @Override
                    public void run() {
                        saveDataOnLive();
                    }
                });

            } else if (dbSelect.getPODInsertedResultOnLive(awbNo).size() != 0) {

                hand.post(new Runnable() {
                    @Override
                    public void run() {
                        saveDataOnLive();
                    }
                });

            } else {
                Toast.makeText(this, "Packet already updated.", Toast.LENGTH_SHORT).show();
            }
        }

        // START_STICKY asks the system to restart the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // The service is only started, never bound; bindService on it would throw.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void saveDataOnLive() {

        if (awbNo.trim().isEmpty()) {
            updateList.clear();
            // clear() empties the old list object, and the assignment then replaces it with the
            // freshly queried rows.
            updateList = dbSelect.getPODInsertedResultOnLive();
        } else {

            updateList.clear();
            updateList = dbSelect.getPODInsertedResultOnLive(awbNo);
        }

        // Requests are queued together and answered in any order; each response is handled on its
        // own, with no batching or waiting.
        for (int i = 0; i < updateList.size(); i++) {

            // Final so getParams can read it later, when Volley builds the request body.
            final EntryFormModel info=updateList.get(i);

            StringRequest stringRequest=new StringRequest(Request.Method.POST,
                    ApplicationUrls.POST_PACKET_UPDATE_ENTRY_FORM_POD, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if(response!=null && !response.trim().isEmpty())
                    {
                        try{

                            JSONArray jsonArray=new JSONArray(response);
                            if(jsonArray.length()>0)
                            {
                                // Only the first array element is read, and only Status "1" counts
                                // as success; any other status leaves the local row unchanged.
                                if(jsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("1"))
                                {
                                    updatedPackets++;
                                    // Uses the AwbNo echoed by the server, not info.AwbNo, to pick
                                    // the row to update.
                                    dbUpdate.upDatePodDeliver(jsonArray.getJSONObject(0).getString("AwbNo"));
                                    // Any DeliveryStatus other than "Delivered" (case-insensitive)
                                    // refreshes the RTO list. A null static instance means that
                                    // fragment is not alive, so the refresh is skipped.
                                    if(jsonArray.getJSONObject(0).getString("DeliveryStatus").equalsIgnoreCase("Delivered"))
                                    {
                                        if (DeliveredListFragment.instance != null) {
                                            DeliveredListFragment.instance.toggleList();
                                        }
                                    }
                                    else
                                    {
                                        if (RTOFragment.instance != null) {
                                            RTOFragment.instance.toggleRtoList();
                                        }
                                    }
                                    Notification();
                                }
                            }

                        }
                        catch (Exception ex)
                        {
                            // Non-JSON bodies or missing keys end up here; the error is printed
                            // and the row is left as it was.
                            ex.printStackTrace();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network and server errors are not reported and leave the local row
                    // untouched.
                    String errorMessage=error.getMessage();
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Volley calls this when building the form body, so the keys must match the
                    // server's field names; the device token goes with every row.
                    Map<String,String> params=new HashMap<>();
                    params.put("DeviceToken", ApplicationConfiguration.GetToken());
                    params.put("RunsheetNo",info.RunSheetNo);
                    params.put("AWBNo",info.AwbNo);
                    params.put("Delivery_Status",info.DeliveryStatus);
                    params.put("RCName",info.RcName);
                    params.put("RcRelation",info.RcRelation);
                    params.put("RcPhoneNo",info.RcPhone);
                    params.put("RcTime",info.DeliveryTime);
                    params.put("Rto_Reason",info.RcRemark);
                    params.put("PositiveRemarks",info.Remarks);
                    params.put("DeliveryBoy",info.Ecode);
                    params.put("Latitude",info.Latitude);
                    params.put("Longitude",info.Longitude);
                    params.put("IDProof",info.IdProof);
                    params.put("IDProofNo",info.IdProofNo);
                    params.put("PodImage",info.Image);
                    params.put("Signature",info.Signature);

                    return params;
                }
            };
            // Queued through the application-wide request queue, tagged with this class's name.
            ApplicationClass.getInstance().addToRequestQueue(stringRequest,TAG);
        }
    }

    /**
     * Uses notification id 0 every time, so each success replaces the previous notification rather
     * than stacking. The text shows updatedPackets, which counts successes since the service was
     * created; after three it reads "3 Packet(s) Updated On Live."
     */
    public void Notification(){

        int requestCode = (int) (new Date().getTime() / 1000L % 2147483647L);

        Uri sound= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Plays the default notification sound, and auto-cancel removes the notification when it
        // is tapped.
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setTicker("B4Express App")
                .setContentTitle("B4Express App")
                .setContentText(updatedPackets+" Packet(s) Updated On Live.")
                .setSound(sound)
                .setAutoCancel(true);

        NotificationManager notificationmanager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationmanager.notify(0,builder.build());

    }
}
