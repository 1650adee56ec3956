/*
 * Shows the routes the server returns for the current user, each as a numbered card whose
 * comma-separated client names expand or collapse on tap. onCreate wires the views, then the first
 * load, the swipe gesture and the Refresh button all call getRoutesInfo. getRoutesInfo either
 * shows the no-internet panel or sends a Volley GET whose response is parsed into listOfRoute and
 * bound to a new RoutesRecyclerAdapter. listOfRoute is shared by reference between the activity
 * and the adapter. Every outcome shows one of three views (no-internet panel, no-records panel or
 * the list) and rewrites the total label from listOfRoute's size.
 */
package com.fentevo.worldex.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.fentevo.worldex.CommonClasses.ConnectionDetector;
import com.fentevo.worldex.Models.RoutesModel;
import com.fentevo.worldex.R;
import com.fentevo.worldex.SharedPreferenceManager.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutesActivity extends AppCompatActivity {

    //region TAG
    private static final String TAG = RoutesActivity.class.getSimpleName();
    //endregion

    //region Declaration
    SwipeRefreshLayout srlRoutes;
    /**
     * Rewritten on every load outcome as "Total Routes : N", where N is listOfRoute's current
     * size, so it can show a count from an earlier load when the new one fails.
     */
    TextView txtTotalRoutes;

    /**
     * getRoutesInfo switches llNoRecords, llNoInternet and rvTotalRoutes so that only one of them
     * is visible at a time.
     */
    LinearLayout llRoutes, llNoRecords, llNoInternet;

    Button btnRefresh;

    RecyclerView rvTotalRoutes;

    /**
     * Filled by the response handler and handed to the adapter without copying, so clearing or
     * refilling it changes what the adapter shows.
     */
    List<RoutesModel> listOfRoute;

    ConnectionDetector connectionDetector;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routes);

        // getSupportActionBar returns null when the theme has no action bar; the up arrow enabled
        // here is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Created before the first request so the offline branch can read its size (0) for the
        // label.
        listOfRoute = new ArrayList<>();

        //region Controls
        srlRoutes = (SwipeRefreshLayout) findViewById(R.id.srlRoutes);

        llRoutes = (LinearLayout) findViewById(R.id.llRoutes);

        llNoRecords = (LinearLayout) findViewById(R.id.llNoRecords);
        llNoInternet = (LinearLayout) findViewById(R.id.llNoInternet);

        btnRefresh = (Button) findViewById(R.id.btnRefresh);

        connectionDetector = new ConnectionDetector(this);

        txtTotalRoutes = (TextView) findViewById(R.id.txtTotalRoutes);

        rvTotalRoutes = (RecyclerView) findViewById(R.id.rvTotalRoutes);
        //endregion



        //region Button Click Events
        srlRoutes.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture shows the spinner by itself; both response callbacks turn it
                // off again.
                getRoutesInfo();
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button press does not start the spinner by itself, so it is turned on here;
                // the isRefreshing checks in the callbacks then turn it off.
                srlRoutes.setRefreshing(true);
                getRoutesInfo();
            }
        });
        //endregion

        getRoutesInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            // The up arrow closes this screen; returning true marks the event as handled.
            case android.R.id.home:
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    //region Get Routes information from host
    public void getRoutesInfo() {

        // Offline: no request is sent and listOfRoute is not cleared, so the label keeps the
        // previous load's count, which is 0 on first launch.
        if (!connectionDetector.isConnectingToInternet()) {

            if (srlRoutes.isRefreshing()) {
                srlRoutes.setRefreshing(false);
            }

            llNoRecords.setVisibility(View.GONE);
            llNoInternet.setVisibility(View.VISIBLE);
            rvTotalRoutes.setVisibility(View.GONE);

            txtTotalRoutes.setText("Total Routes : "+listOfRoute.size());

            Toast.makeText(this, "Please enable internet and try again.", Toast.LENGTH_LONG).show();
        } else {
            // Read once per call and captured by getHeaders below as the UserCode header.
            String ECode = SharedPreferenceManager.getECode(this);

            // Plain GET with no body; the user and device are identified only through the headers.
            // Volley delivers both listeners on the main thread, so they update views directly.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, ApplicationUrls.GET_ROUTES_INFO,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Cleared first so that every failure path below reports a count of 0,
                            // except a partial parse.
                            listOfRoute.clear();

                            if (srlRoutes.isRefreshing()) {
                                srlRoutes.setRefreshing(false);
                            }

                            if (response != null) {
                                if (!response.isEmpty()) {
                                    try {
                                        JSONArray jsonArray = new JSONArray(response);

                                        // The server marks "no data" with an "Error" key in the
                                        // first element. An empty array "[]" makes
                                        // getJSONObject(0) throw, so that case ends in the catch
                                        // block and shows the no-records panel.
                                        JSONObject obj = jsonArray.getJSONObject(0);
                                        if (obj.has("Error")) {
                                            llNoRecords.setVisibility(View.VISIBLE);
                                            llNoInternet.setVisibility(View.GONE);
                                            rvTotalRoutes.setVisibility(View.GONE);

                                            txtTotalRoutes.setText("Total Routes : "+listOfRoute.size());
                                            Toast.makeText(RoutesActivity.this, "No records found.", Toast.LENGTH_SHORT).show();
                                        } else {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                RoutesModel info = new RoutesModel();

                                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                // Serial numbers are 1-based positions kept as
                                                // strings; for example, the third element becomes
                                                // "3".
                                                info.setSrno(String.valueOf(i+1));
                                                // getString throws JSONException when "Route" or
                                                // "Client" is missing, which abandons the loop;
                                                // items added so far stay in listOfRoute and are
                                                // counted by the catch block.
                                                info.setRouteName(jsonObject.getString("Route"));
                                                info.setClientName(jsonObject.getString("Client"));

                                                listOfRoute.add(info);
                                            }

                                            if (listOfRoute.size() > 0) {
                                                llNoRecords.setVisibility(View.GONE);
                                                llNoInternet.setVisibility(View.GONE);
                                                rvTotalRoutes.setVisibility(View.VISIBLE);

                                                //region Bind the route information with RecyclerView
                                                RoutesRecyclerAdapter adapter = new RoutesRecyclerAdapter(RoutesActivity.this, listOfRoute);
                                                // Each successful load builds a new adapter and
                                                // layout manager around the same listOfRoute
                                                // instance.
                                                rvTotalRoutes.setAdapter(adapter);
                                                LinearLayoutManager layoutManager = new LinearLayoutManager(RoutesActivity.this);
                                                rvTotalRoutes.setLayoutManager(layoutManager);

                                                txtTotalRoutes.setText("Total Routes : "+listOfRoute.size());

                                                adapter.notifyDataSetChanged();
                                                //endregion
                                            } else {
                                                llNoRecords.setVisibility(View.VISIBLE);
                                                llNoInternet.setVisibility(View.GONE);
                                                rvTotalRoutes.setVisibility(View.GONE);

                                                txtTotalRoutes.setText("Total Routes : "+listOfRoute.size());
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // Malformed JSON ends here and is shown as "no records",
                                        // not as a network problem.
                                        e.printStackTrace();
                                        llNoRecords.setVisibility(View.VISIBLE);
                                        llNoInternet.setVisibility(View.GONE);
                                        rvTotalRoutes.setVisibility(View.GONE);

                                        txtTotalRoutes.setText("Total Routes : "+listOfRoute.size());
                                    }
                                } else {
                                    // An empty body is treated the same as no data.
                                    llNoRecords.setVisibility(View.VISIBLE);
                                    llNoInternet.setVisibility(View.GONE);
                                    rvTotalRoutes.setVisibility(View.GONE);

                                    txtTotalRoutes.setText("Total Routes : "+listOfRoute.size());
                                }
                            } else {
                                llNoRecords.setVisibility(View.VISIBLE);
                                llNoInternet.setVisibility(View.GONE);
                                rvTotalRoutes.setVisibility(View.GONE);

                                txtTotalRoutes.setText("Total Routes : "+listOfRoute.size());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String message = error.getMessage();

                    // Any Volley failure, such as a timeout or an HTTP error status, shows the
                    // no-records panel. listOfRoute is not cleared here, so the label still shows
                    // the last successful count.
                    if (srlRoutes.isRefreshing()) {
                        srlRoutes.setRefreshing(false);
                    }

                    llNoRecords.setVisibility(View.VISIBLE);
                    llNoInternet.setVisibility(View.GONE);
                    rvTotalRoutes.setVisibility(View.GONE);

                    txtTotalRoutes.setText("Total Routes : "+listOfRoute.size());
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // Volley calls getHeaders when it performs the request; the token comes from
                    // ApplicationConfiguration and the user code from SharedPreferenceManager.
                    params.put("DeviceToken", ApplicationConfiguration.GetToken());
                    params.put("UserCode", ECode);

                    return params;
                }
            };

            // Queued under this activity's tag without cancelling earlier requests, so overlapping
            // refreshes all run and whichever response arrives last decides what is shown.
            ApplicationClass.getInstance().addToRequestQueue(stringRequest, TAG);
        }
    }

    //region RecyclerView Adapter
    public class RoutesRecyclerAdapter extends RecyclerView.Adapter<RoutesRecyclerAdapter.ViewHolder> {
        Context context;

        /**
         * Holds the list it was given, so getItemCount follows listOfRoute as it is cleared and
         * refilled.
         */
        List<RoutesModel> routeList;

        public RoutesRecyclerAdapter(Context context, List<RoutesModel> routeList) {
            this.context = context;
            this.routeList = routeList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row layout's root must be a CardView, or this cast throws ClassCastException.
            CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.totalroutes_row, parent, false);

            return new ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final CardView cv = holder.cardView;

            final RoutesModel info = routeList.get(position);

            // Recycled holders may still be expanded from another row, so every bind starts
            // collapsed.
            holder.llClientNames.setVisibility(View.GONE);

            holder.txtSNo.setText(info.getSrno());
            holder.txtRouteName.setText(info.getRouteName());

            String client = "";

            // Only the whole string is trimmed, not each piece; for example, "A, B" yields "A" and
            // " B", giving "A\n B\n" with a trailing newline. An empty string yields one empty
            // piece and a single "\n".
            String[] clients = info.getClientName().trim().split(",");

            for (int i = 0; i < clients.length; i++) {
                client = client + clients[i]+"\n";
            }

            holder.txtClientNames.setText(client);
            // A fresh listener on each bind toggles only this holder's client panel.
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.llClientNames.getVisibility() == View.GONE) {
                        holder.llClientNames.setVisibility(View.VISIBLE);
                    } else {
                        holder.llClientNames.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return routeList.size();
        }

        /**
         * Looks up the row's child views once, so binding does not repeat findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;

            TextView txtSNo, txtRouteName, txtClientNames;

            LinearLayout llClientNames;

            public ViewHolder(CardView itemView) {
                super(itemView);
                cardView = itemView;

                txtSNo = (TextView) itemView.findViewById(R.id.txtSNo);
                txtRouteName = (TextView) itemView.findViewById(R.id.txtRouteName);

                llClientNames = (LinearLayout) itemView.findViewById(R.id.llClientNames);
                txtClientNames = (TextView) itemView.findViewById(R.id.txtClientNames);
            }
        }
    }
    //endregion
    //endregion
}
