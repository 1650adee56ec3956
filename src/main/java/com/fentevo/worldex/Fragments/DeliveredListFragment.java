/*
 * Shows the records DatabaseHandlerSelect.getEntryFormData returns for "DELIVERED" and lets the
 * user upload any one of them. The list is read in onCreateView and again in toggleList. Both
 * paths choose between the RecyclerView and the no-records panel by list size and attach a new
 * adapter. The inner adapter binds each EntryFormModel to a row, and its button starts
 * BackgroundService with that row's AWB number when a connection is detected. A static field holds
 * the most recent fragment, through which toggleList can be reached.
 */
package com.fentevo.worldex.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevo.worldex.BackgroundServices.BackgroundService;
import com.fentevo.worldex.CommonClasses.AlertDialogManager;
import com.fentevo.worldex.CommonClasses.ConnectionDetector;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Models.EntryFormModel;
import com.fentevo.worldex.R;

import java.util.ArrayList;
import java.util.List;

public class DeliveredListFragment extends Fragment {


    View view;
    private RecyclerView recdeliveredList;
    private List<EntryFormModel> deliveredDtaList;
    public DeliveredListAdapter deliveredListAdapter;
    /**
     * Assigned in both onCreateView and onStart, so it points at the last fragment created or
     * started. It is never cleared here.
     */
    public static DeliveredListFragment instance;
    ProgressDialog dialog;
    AlertDialogManager alertDialog;
    ConnectionDetector cd;
    DatabaseHandlerSelect dbSelect;
    LinearLayout llNoRecords;
    EntryFormModel info;
    RecyclerView.LayoutManager linearLayoutManager;

    @Override
    public void onStart() {
        super.onStart();
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_delivered_list,
                container, false);
        instance = this;
        deliveredDtaList = new ArrayList<>();
        dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        llNoRecords = (LinearLayout) view.findViewById(R.id.llNoRecords);
        recdeliveredList = (RecyclerView) view.findViewById(R.id.recDeliveredList);
        dialog.setMessage("Please wait...");
        dbSelect = new DatabaseHandlerSelect(getActivity());
        cd = new ConnectionDetector(getActivity());
        info = new EntryFormModel();
        // Replaces the empty list created above. An empty result shows llNoRecords and hides the
        // list.
        deliveredDtaList = dbSelect.getEntryFormData("DELIVERED");
        if (deliveredDtaList.size() > 0) {
            llNoRecords.setVisibility(View.GONE);
            recdeliveredList.setVisibility(View.VISIBLE);
        } else {
            llNoRecords.setVisibility(View.VISIBLE);
            recdeliveredList.setVisibility(View.GONE);
        }
        // Vertical and not reversed, so the first record returned by the query is drawn at the
        // top.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recdeliveredList.setLayoutManager(linearLayoutManager);
        deliveredListAdapter = new DeliveredListAdapter(getContext(), deliveredDtaList);
        recdeliveredList.setAdapter(deliveredListAdapter);
        deliveredListAdapter.notifyDataSetChanged();

        return view;
    }

    /**
     * Re-queries and builds a new adapter instead of changing the old one, so the visible rows
     * always match the latest query. It must only run after onCreateView, because it uses dbSelect
     * and the views assigned there.
     */
    public void toggleList() {
        deliveredDtaList = dbSelect.getEntryFormData("DELIVERED");
        if (deliveredDtaList.size() > 0) {
            llNoRecords.setVisibility(View.GONE);
            recdeliveredList.setVisibility(View.VISIBLE);
        } else {
            llNoRecords.setVisibility(View.VISIBLE);
            recdeliveredList.setVisibility(View.GONE);
        }
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recdeliveredList.setLayoutManager(linearLayoutManager);
        deliveredListAdapter = new DeliveredListAdapter(getContext(), deliveredDtaList);
        recdeliveredList.setAdapter(deliveredListAdapter);
        deliveredListAdapter.notifyDataSetChanged();

    }

    /**
     * A non-static inner class, so the click listener can use the fragment's cd, dialog and
     * getActivity.
     */
    public class DeliveredListAdapter extends
            RecyclerView.Adapter<DeliveredListAdapter.DeliveredListHolder> {
        private Context ctx;
        /**
         * Shadows the fragment's field and keeps the list given at construction. Later queries are
         * shown only through a new adapter.
         */
        private List<EntryFormModel> deliveredDtaList;

        public DeliveredListAdapter(Context ctx, List<EntryFormModel> deliveredDtaList) {
            this.ctx = ctx;
            this.deliveredDtaList = deliveredDtaList;
        }

        @Override
        public DeliveredListHolder onCreateViewHolder(
                ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.deliveredlist_row, viewGroup, false);
            return new DeliveredListAdapter.DeliveredListHolder(view);
        }

        @Override
        public void onBindViewHolder(DeliveredListHolder holder, final int position) {
            // Declared final so each row's click listener captures that row's record, not the
            // current position.
            final EntryFormModel info = deliveredDtaList.get(position);
            holder.AwBno.setText("Awbno : " + info.AwbNo);
            holder.Amount.setText("Amount : " + info.Amount);
            // An Address holding the text "null" in any case, e.g. "NULL", is shown blank as
            // "Address : ".
            holder.Address.setText("Address : "+(info.Address.equalsIgnoreCase("null")?"":info.Address));
            holder.Phone.setText("Phone : " + info.Phone);
            // "0" shows NO and any other value shows YES, matching the flag upDatePodDeliver sets
            // to "1".
            holder.IsUpdatedOnLive.setText("IsUpdated On Live : " + (info.IsUpdatedOnLive.equalsIgnoreCase("0") ? "NO" : "YES"));

            holder.btnDeliveryuploadLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a detected connection only a toast appears and no service is
                    // started.
                    if (cd.isConnectingToInternet()) {
                        dialog.show();
                        Intent in = new Intent(getActivity(), BackgroundService.class);
                        in.putExtra("Awbno", info.AwbNo);
                        // startService returns without waiting for the upload, so the progress
                        // dialog closes right after the request is made, not when the upload ends.
                        getActivity().startService(in);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), "Please connect to intenet and try again.", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // "1" makes the button red and any other non-null value makes it blue. When the value
            // is null, the background is left as the holder last had it.
            if (info.IsUpdatedOnLive != null) {
                if (info.IsUpdatedOnLive.equalsIgnoreCase("1")) {
                    holder.btnDeliveryuploadLive.setBackground(new ColorDrawable(Color.RED));
                } else {
                    holder.btnDeliveryuploadLive.setBackground(new ColorDrawable(Color.BLUE));
                }
            }

        }

        @Override
        public int getItemCount() {
            // Counts the adapter's own list, so the row count changes only when toggleList
            // installs a new adapter.
            return deliveredDtaList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the default type, so every row uses the deliveredlist_row layout.
            return super.getItemViewType(position);
        }

        /**
         * Looks up the row's views once when the holder is created, so binding only sets their
         * text and listener.
         */
        public class DeliveredListHolder extends RecyclerView.ViewHolder {
            TextView AwBno, Amount, Address, Phone, IsUpdatedOnLive;
            Button btnDeliveryuploadLive;

            public DeliveredListHolder(View view) {
                super(view);
                AwBno = (TextView) view.findViewById(R.id.txtdeAwbno);
                Amount = (TextView) view.findViewById(R.id.txtdeInvoiceAmount);
                Address = (TextView) view.findViewById(R.id.txtdeAddress);
                Phone = (TextView) view.findViewById(R.id.txtdePhone);
                IsUpdatedOnLive = (TextView) view.findViewById(R.id.txtdeIsUpdatedOnLive);
                btnDeliveryuploadLive = (Button) view.findViewById(R.id.btnDeliverylist);
            }
        }
    }

}
