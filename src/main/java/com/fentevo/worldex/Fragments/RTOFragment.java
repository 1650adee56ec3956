/*
 * onCreateView inflates the layout, looks up the empty notice and the list, creates the database
 * and connection helpers, and then calls toggleRtoList to fill the list. toggleRtoList and every
 * row's click handler read those four fields. The adapter only displays the rows from one query;
 * it never changes its own list, so the rows on screen change only when toggleRtoList runs again.
 */
package com.fentevo.worldex.Fragments;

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
import com.fentevo.worldex.CommonClasses.ConnectionDetector;
import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Models.EntryFormModel;
import com.fentevo.worldex.R;

import java.util.List;

/**
 * Lists locally stored entries with status "RTO", in the delivered list's layouts. Each row can be
 * sent to the server again through BackgroundService.
 */
public class RTOFragment extends Fragment {

    /**
     * Set in both onCreateView and onStart so other code can reach the current fragment to call
     * toggleRtoList.
     */
    public static RTOFragment instance;
    private RecyclerView recRtoList;
    private LinearLayout llNoRecords;
    /**
     * Package-private so the inner adapter's click handler can use it.
     */
    ConnectionDetector cd;
    DatabaseHandlerSelect dbSelect;

    @Override
    public void onStart() {
        super.onStart();
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the delivered list's layout, so its ids (llNoRecords, recDeliveredList) are the
        // ones looked up here.
        View view = inflater.inflate(R.layout.fragment_delivered_list, container, false);
        instance = this;
        llNoRecords = (LinearLayout) view.findViewById(R.id.llNoRecords);
        recRtoList = (RecyclerView) view.findViewById(R.id.recDeliveredList);
        dbSelect = new DatabaseHandlerSelect(getActivity());
        cd = new ConnectionDetector(getActivity());
        // Called last, after every field it reads has been set.
        toggleRtoList();
        return view;
    }

    /**
     * Reloads the RTO entries from the database into a fresh adapter. It relies on the views set
     * up in onCreateView, so it must run only after that method.
     */
    public void toggleRtoList() {
        // Read synchronously on the calling thread each time the list is reloaded.
        List<EntryFormModel> rtoDataList = dbSelect.getEntryFormData("RTO");
        // With no rows, the notice shows and the list hides; the empty adapter is still set below,
        // so the hidden list keeps no old rows.
        if (rtoDataList.size() > 0) {
            llNoRecords.setVisibility(View.GONE);
            recRtoList.setVisibility(View.VISIBLE);
        } else {
            llNoRecords.setVisibility(View.VISIBLE);
            recRtoList.setVisibility(View.GONE);
        }
        // Each call replaces both the layout manager and the adapter instead of updating the
        // existing adapter.
        recRtoList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recRtoList.setAdapter(new RtoListAdapter(rtoDataList));
    }

    public class RtoListAdapter extends RecyclerView.Adapter<RtoListAdapter.RtoListHolder> {
        private List<EntryFormModel> rtoDataList;

        public RtoListAdapter(List<EntryFormModel> rtoDataList) {
            this.rtoDataList = rtoDataList;
        }

        @Override
        public RtoListHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.deliveredlist_row, viewGroup, false);
            return new RtoListHolder(view);
        }

        @Override
        public void onBindViewHolder(RtoListHolder holder, int position) {
            // Final so the click listener below can capture this row's entry.
            final EntryFormModel info = rtoDataList.get(position);
            holder.AwBno.setText("Awbno : " + info.AwbNo);
            holder.Amount.setText("Amount : " + info.Amount);
            // The stored text "null" is shown as blank. Address and IsUpdatedOnLive must be
            // non-null, since equalsIgnoreCase is called on them.
            holder.Address.setText("Address : " + (info.Address.equalsIgnoreCase("null") ? "" : info.Address));
            holder.Phone.setText("Phone : " + info.Phone);
            // Only "0" reads NO; any other value, "1" included, reads YES.
            holder.IsUpdatedOnLive.setText("IsUpdated On Live : " + (info.IsUpdatedOnLive.equalsIgnoreCase("0") ? "NO" : "YES"));

            // Set again on every bind because holders are recycled, so the button always carries
            // the entry now shown.
            holder.btnRtoUploadLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connection is checked at click time; offline, no service starts and only
                    // the toast appears.
                    if (cd.isConnectingToInternet()) {
                        Intent in = new Intent(getActivity(), BackgroundService.class);
                        // The service receives only the Awbno; this list is not reloaded here.
                        in.putExtra("Awbno", info.AwbNo);
                        getActivity().startService(in);
                    } else {
                        Toast.makeText(getActivity(), "Please connect to intenet and try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Red marks a record already sent ("1") and blue one that is not.
            if (info.IsUpdatedOnLive.equalsIgnoreCase("1")) {
                // Both branches must set the colour, or a recycled row would keep the previous
                // row's colour.
                holder.btnRtoUploadLive.setBackground(new ColorDrawable(Color.RED));
            } else {
                holder.btnRtoUploadLive.setBackground(new ColorDrawable(Color.BLUE));
            }
        }

        @Override
        public int getItemCount() {
            return rtoDataList.size();
        }

        public class RtoListHolder extends RecyclerView.ViewHolder {
            TextView AwBno, Amount, Address, Phone, IsUpdatedOnLive;
            Button btnRtoUploadLive;

            public RtoListHolder(View view) {
                super(view);
                AwBno = (TextView) view.findViewById(R.id.txtdeAwbno);
                Amount = (TextView) view.findViewById(R.id.txtdeInvoiceAmount);
                Address = (TextView) view.findViewById(R.id.txtdeAddress);
                Phone = (TextView) view.findViewById(R.id.txtdePhone);
                IsUpdatedOnLive = (TextView) view.findViewById(R.id.txtdeIsUpdatedOnLive);
                btnRtoUploadLive = (Button) view.findViewById(R.id.btnDeliverylist);
            }
        }
    }
}
