/*
 * Seeds local reference tables from the server. downLocalDataFromLive queues one GET carrying a
 * DeviceToken header, and its listener parses the response's eight JSON arrays into the model
 * lists held in this object's fields. After parsing, the client, destination, branch, packet
 * status, relation and remarks lists are each written through the insert handler, but only into a
 * table that the select handler reports as empty. Everything after queuing runs asynchronously in
 * the Volley listeners, so callers get no completion signal. getDeviceId is a separate helper that
 * reads the telephony identifier.
 */
package com.fentevo.worldex.CommonFillClasses;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.worldex.ApplicationClass.ApplicationClass;
import com.fentevo.worldex.ApplicationURLS.ApplicationConfiguration;
import com.fentevo.worldex.ApplicationURLS.ApplicationUrls;
import com.fentevo.worldex.Database.DatabaseHandlerDelete;
import com.fentevo.worldex.Database.DatabaseHandlerInsert;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Database.DatabaseHandlerUpdate;
import com.fentevo.worldex.Models.AndroidVersion;
import com.fentevo.worldex.Models.BranchMaster;
import com.fentevo.worldex.Models.ClientMaster;
import com.fentevo.worldex.Models.DestinationMaster;
import com.fentevo.worldex.Models.PacketStatusMaster;
import com.fentevo.worldex.Models.RcRelation;
import com.fentevo.worldex.Models.RcRemarks;
import com.fentevo.worldex.Models.ServerDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FillRecordsInLocalDatabase {

    Context context;

    /**
     * Parsed results are kept in these fields across calls, and each list is cleared only just
     * before its own JSON array is parsed.
     */
    List<ClientMaster> clientList;
    List<DestinationMaster> destinationList;
    List<BranchMaster> branchList;
    List<PacketStatusMaster> packetStatusList;
    List<RcRelation> relationList;
    List<RcRemarks> remarksList;
    List<ServerDate> serverDateList;
    List<AndroidVersion> androidVersionList;

    /**
     * All four handlers share the caller's context; select counts existing rows and insert writes
     * the parsed lists.
     */
    DatabaseHandlerSelect dbSelect;
    DatabaseHandlerInsert dbInsert;
    DatabaseHandlerDelete dbDelete;
    DatabaseHandlerUpdate dbUpdate;


    /**
     * All lists start empty, so if the first response fails before any array is parsed, the insert
     * steps in downLocalDataFromLive write nothing.
     */
    public FillRecordsInLocalDatabase(Context context) {
        this.context = context;

        androidVersionList = new ArrayList<>();
        serverDateList = new ArrayList<>();
        remarksList = new ArrayList<>();
        relationList = new ArrayList<>();
        packetStatusList = new ArrayList<>();
        branchList = new ArrayList<>();
        destinationList = new ArrayList<>();
        clientList = new ArrayList<>();

        dbSelect = new DatabaseHandlerSelect(this.context);
        dbInsert = new DatabaseHandlerInsert(this.context);
        dbDelete = new DatabaseHandlerDelete(this.context);
        dbUpdate = new DatabaseHandlerUpdate(this.context);
    }

    /**
     * Sends one asynchronous GET and returns at once; all parsing and database writes happen later
     * in the response listener, and nothing is returned to the caller.
     */
    public void downLocalDataFromLive()
    {
        final String url = ApplicationUrls.GET_ALL_PROPERTIES;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null response skips parsing, but the insert steps below still run with
                // whatever the lists hold from an earlier call.
                if(response != null)
                {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Any response object containing an ERROR key ends the listener early, so
                        // no table is touched.
                        if (!obj.has("ERROR")) {

                            // getJSONArray and getString throw when a key is missing; the throw
                            // jumps to the catch block and leaves the later arrays unparsed.
                            JSONArray clientArray = obj.getJSONArray("ClientMasterTable");
                            clientList.clear();
                            // Each array below follows this pattern: clear the list, then map
                            // every element to a new model through its string fields. An empty
                            // array leaves its list empty, so its table is skipped later.
                            for (int index = 0 ; index < clientArray.length() ; index++){
                                JSONObject clientObj = clientArray.getJSONObject(index);
                                // create a modal class object
                                ClientMaster master = new ClientMaster();
                                // set values
                                master.CCODE = clientObj.getString("CCode");
                                master.CNAME = clientObj.getString("CName");
                                master.CLIENT = clientObj.getString("Client");
                                // add to array list
                                clientList.add(master);
                            }

                            // Destination array
                            JSONArray destinationArray = obj.getJSONArray("DestinationMasterTable");
                            destinationList.clear();
                            for (int index = 0 ; index < destinationArray.length() ; index++){
                                JSONObject destinationObj = destinationArray.getJSONObject(index);
                                // create a modal class object
                                DestinationMaster master = new DestinationMaster();
                                // set values
                                master.DESTINATIONCODE = destinationObj.getString("DestinationCode");
                                master.DESTINATIONNAME = destinationObj.getString("DestinationName");
                                master.DESTINATION = destinationObj.getString("Destination");
                                // add to array list
                                destinationList.add(master);
                            }
                            // Branch array
                            JSONArray branchArray = obj.getJSONArray("BranchMasterTable");
                            branchList.clear();
                            for (int index = 0 ; index < branchArray.length() ; index++){
                                JSONObject branchObj = branchArray.getJSONObject(index);
                                // create a model class object
                                BranchMaster master = new BranchMaster();
                                // set values
                                master.BCODE = branchObj.getString("BCode");
                                master.BNAME = branchObj.getString("BName");
                                master.BRANCH = branchObj.getString("Branch");
                                // add to array list
                                branchList.add(master);
                            }
                            // Packet Status Master array
                            JSONArray packetStatusArray = obj.getJSONArray("PacketStatusMasterTable");
                            packetStatusList.clear();
                            for (int index = 0 ; index < packetStatusArray.length() ; index++){
                                JSONObject pktStsObj = packetStatusArray.getJSONObject(index);
                                // create a model class object
                                PacketStatusMaster master = new PacketStatusMaster();
                                // set values
                                master.PACKETSTATUSCODE = pktStsObj.getString("PacketStatusCode");
                                master.PACKETSTATUS = pktStsObj.getString("PacketStatus");
                                // add to array list
                                packetStatusList.add(master);
                            }
                            // RcRelation array
                            JSONArray relationArray = obj.getJSONArray("RCRelationTable");
                            relationList.clear();
                            for (int index = 0 ; index < relationArray.length() ; index++){
                                JSONObject relationObj = relationArray.getJSONObject(index);
                                // create a model class object
                                RcRelation master = new RcRelation();
                                master.RCRELATIONCODE = relationObj.getString("RcRelationCode");
                                master.RCRELATIONNAME = relationObj.getString("RcRelationName");
                                // add to array list
                                relationList.add(master);
                            }
                            // RcRemarks array
                            JSONArray remarksArray = obj.getJSONArray("RCRemarksTable");
                            remarksList.clear();
                            for (int index = 0 ; index < remarksArray.length() ; index++){
                                JSONObject remarksObj = remarksArray.getJSONObject(index);
                                // create a model class object
                                RcRemarks master = new RcRemarks();
                                master.RCREMARKSCODE = remarksObj.getString("RcRemarksCode");
                                master.RCREMARKS = remarksObj.getString("RcRemarks");
                                master.PKTSTATUS = remarksObj.getString("PktStatus");
                                // add to array list
                                remarksList.add(master);
                            }
                            // Server date array
                            JSONArray serverDateArray = obj.getJSONArray("ServerDateTable");
                            // The server date and Android version lists stay in package-visible
                            // fields of this object after parsing; the insert steps below do not
                            // cover them.
                            serverDateList.clear();
                            for (int index = 0 ; index < serverDateArray.length() ; index++){
                                JSONObject serverDateObj = serverDateArray.getJSONObject(index);
                                // create a model class object
                                ServerDate master = new ServerDate();
                                master.SERVERDATE = serverDateObj.getString("ServerDate");
                                // add to array list
                                serverDateList.add(master);
                            }
                            // Android version array
                            JSONArray androidVersionArray = obj.getJSONArray("AndroidVersionTable");
                            androidVersionList.clear();
                            for (int index = 0 ; index < androidVersionArray.length() ; index++){
                                JSONObject androidVersionObj = androidVersionArray.getJSONObject(index);
                                // create a model class object
                                AndroidVersion master = new AndroidVersion();
                                master.ANDROIDVERSION = androidVersionObj.getString("AndroidVersion");
                                // add to array list
                                androidVersionList.add(master);
                            }
                        } else {
                            // server reported an error: skip the local database update
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Insertion still runs after a parse failure. Lists parsed before the failing
                // array hold new data, the failing one may be partly filled, and later ones keep
                // their previous contents. Each table is seeded only while it is empty, so with 5
                // rows already in ClientMaster and 7 clients received, nothing is inserted and
                // existing rows are not refreshed.
                if(clientList.size() > 0)
                {
                    int count = dbSelect.getRecordCount("ClientMaster");
                    if(count == 0)
                    {
                        dbInsert.addRecordInClientTable(clientList);
                    }
                }
                if(destinationList.size() > 0)
                {
                    int count = dbSelect.getRecordCount("DestinationMaster");
                    if(count == 0)
                    {
                        dbInsert.addRecordInDestinationTable(destinationList);
                    }
                }
                if(branchList.size() > 0)
                {
                    int count = dbSelect.getRecordCount("BranchMaster");
                    if(count == 0)
                    {
                        dbInsert.addRecordInBranchTable(branchList);
                    }
                }
                if(packetStatusList.size() > 0)
                {
                    int count = dbSelect.getRecordCount("PacketStatusMaster");
                    if(count == 0)
                    {
                        dbInsert.addRecordInPacketStatusTable(packetStatusList);
                    }
                }
                if(relationList.size() > 0)
                {
                    // The relation and remarks lists are counted against RcRelationMaster and
                    // RcRemarksMaster, whose names differ from the JSON keys they were read from.
                    int count = dbSelect.getRecordCount("RcRelationMaster");
                    if(count == 0)
                    {
                        dbInsert.addRecordInRcRelationTable(relationList);
                    }
                }
                if(remarksList.size() > 0)
                {
                    int count = dbSelect.getRecordCount("RcRemarksMaster");
                    if(count == 0)
                    {
                        dbInsert.addRecordInRcRemarksTable(remarksList);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures only print the stack trace, leaving the lists and local
                // tables as they were.
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The DeviceToken value is fetched when Volley builds the request headers, not
                // when this request object is created.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("DeviceToken", ApplicationConfiguration.GetToken());
                return headers;
            }
        };
        // Add the request to the RequestQueue.
        ApplicationClass.getInstance().addToRequestQueue(stringRequest,"LOCALDATA");
    }

    /**
     * Returns the telephony device identifier, or an empty string when the lookup throws, for
     * example a SecurityException without phone-state permission. A null from getDeviceId is
     * passed through unchanged.
     */
    public String getDeviceId() {
        String IMEINo = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            IMEINo = telephonyManager.getDeviceId();
        } catch (Exception e) {
            Log.e("Error ", e.getMessage());
        }
        return IMEINo;
    }
}
