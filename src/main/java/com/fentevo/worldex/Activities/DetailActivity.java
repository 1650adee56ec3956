/*
 * Shows the details of one record handed in as Intent string extras and lists the box rows that
 * the local database returns for its AWBNO value. onCreate reads the extras into fields, writes
 * them into labelled text views and loads the box list once through
 * DatabaseHandlerSelect.getBagList before handing it to the nested DetailListAdapter. The
 * entry-form button forwards the same fields to EntryFormActivity and closes this screen, so the
 * fields read in onCreate are the state that display and navigation share.
 */
package com.fentevo.worldex.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fentevo.worldex.Database.DatabaseHandlerSelect;
import com.fentevo.worldex.Fragments.PendingListFragment;
import com.fentevo.worldex.Models.EntryFormModel;
import com.fentevo.worldex.R;

import java.util.List;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {

    DetailListAdapter detailListAdapter;
    private static final String TAG = PendingListFragment.class.getSimpleName();

    DatabaseHandlerSelect dbSelect;

    TextView AwBno, Runsheetno, Consignee, ConsigneeAddress, Phone, Amount;

    /**
     * RUNSHEETNO holds the keyPaymentType extra and is shown as the payment type, while the
     * lowercase runsheetno holds keyRunsheetNo; each is forwarded to EntryFormActivity under the
     * key it came in with.
     */
    String AWBNO, RUNSHEETNO, CONSIGNEE, CONSIGNEEADDRESS, PHONE, AMOUNT, runsheetno;

    Button EntryFormButton;

    ProgressDialog dialog;

    List<EntryFormModel> detailList;

    RecyclerView recDetaillist;
    RecyclerView.LayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        dbSelect = new DatabaseHandlerSelect(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // getStringExtra returns null for any extra that was not supplied, and the string
        // concatenation below then shows it as the text null.
        if (getIntent() != null) {
            AWBNO = getIntent().getStringExtra("keyAwbno");
            RUNSHEETNO = getIntent().getStringExtra("keyPaymentType");
            CONSIGNEE = getIntent().getStringExtra("keyConsignee");
            CONSIGNEEADDRESS = getIntent().getStringExtra("keyaddress");
            PHONE = getIntent().getStringExtra("keyphone");
            AMOUNT = getIntent().getStringExtra("keyAmount");
            runsheetno = getIntent().getStringExtra("keyRunsheetNo");
        }

        dialog = new ProgressDialog(this);

        AwBno = (TextView) findViewById(R.id.txtDeAwbno);
        Runsheetno = (TextView) findViewById(R.id.txtDeRunsheetNo);
        Consignee = (TextView) findViewById(R.id.txtDeConsignee);
        ConsigneeAddress = (TextView) findViewById(R.id.txtDeConsineeAdd);
        Phone = (TextView) findViewById(R.id.txtDePhone);
        Amount = (TextView) findViewById(R.id.txtDeAmount);
        EntryFormButton = (Button) findViewById(R.id.btnDeEntryForm);

        AwBno.setText("Awbno : " + AWBNO);
        Runsheetno.setText("Payment Type : " + RUNSHEETNO);
        Consignee.setText("Consignee : " + CONSIGNEE);
        // The address may arrive as the literal word null, in any letter case; that value is shown
        // as an empty address instead.
        ConsigneeAddress.setText("Address : " + (CONSIGNEEADDRESS.equalsIgnoreCase("null") ? "" : CONSIGNEEADDRESS));
        Phone.setText("Phone : " + PHONE);
        Amount.setText("Amount : " + AMOUNT);

        EntryFormButton.setOnClickListener(this);

        recDetaillist = (RecyclerView) findViewById(R.id.recDetaillist);
        linearLayoutManager = new LinearLayoutManager(this);
        recDetaillist.setLayoutManager(linearLayoutManager);
        // The list is read once here, keyed by AWBNO, and is not reloaded while this screen stays
        // open.
        detailList = dbSelect.getBagList(AWBNO);

        detailListAdapter = new DetailListAdapter(this, detailList);
        recDetaillist.setAdapter(detailListAdapter);
        detailListAdapter.notifyDataSetChanged();


    }

    /**
     * Binds each EntryFormModel to one row that shows its BoxNo and BoxWeight; it keeps the list
     * reference it is given, so getItemCount reports the size of that same list object.
     */
    public class DetailListAdapter extends RecyclerView.Adapter<DetailListAdapter.DetailListHolder> {

        private Context ctx;
        private List<EntryFormModel> detailDtaList;

        public DetailListAdapter(Context ctx, List<EntryFormModel> detailDtaList) {
            this.ctx = ctx;
            this.detailDtaList = detailDtaList;
        }

        @Override
        public DetailListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detaillist_row, parent, false);

            return new DetailListHolder(itemView);

        }

        @Override
        public void onBindViewHolder(DetailListHolder holder, int position) {

            // position runs from 0 to getItemCount() - 1, so it always indexes a valid list entry.
            EntryFormModel info = detailDtaList.get(position);
            holder.txtBoxNo.setText(info.BoxNo);
            holder.txtBoxWeight.setText(info.BoxWeight);


        }

        @Override
        public int getItemCount() {
            return detailDtaList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Delegating to the default gives every row the same view type, so only the
            // detaillist_row layout is ever inflated.
            return super.getItemViewType(position);
        }

        /**
         * Looks up the two TextViews once for each inflated row, so onBindViewHolder can set their
         * text without searching the view tree again.
         */
        public class DetailListHolder extends RecyclerView.ViewHolder {


            TextView txtBoxNo, txtBoxWeight;

            public DetailListHolder(View view) {
                super(view);

                txtBoxNo = (TextView) view.findViewById(R.id.txtBoxNo);
                txtBoxWeight = (TextView) view.findViewById(R.id.txtBoxWeight);

            }
        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Only AWBNO, consignee, amount, payment type and runsheet number are passed on;
            // address and phone are not.
            case R.id.btnDeEntryForm:

                Intent intentdetail = new Intent(this, EntryFormActivity.class);

                intentdetail.putExtra("keyAwbno", AWBNO);
                intentdetail.putExtra("keyConsignee", CONSIGNEE);
                intentdetail.putExtra("keyAmount", AMOUNT);
                intentdetail.putExtra("keyPaymentType", RUNSHEETNO);
                intentdetail.putExtra("keyRunsheetNo", runsheetno);
                startActivity(intentdetail);
                // Finishing here means that pressing back on the entry form does not return to
                // this screen.
                finish();

                break;


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // The action bar up arrow closes this screen just as the back button does.
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the TelephonyManager device id, or an empty string when any exception is thrown
     * while reading it; the error is only logged.
     */
    public String getDeviceId_2() {
        String IMEINo = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);

            IMEINo = telephonyManager.getDeviceId();
        } catch (Exception e) {
            Log.e("Error ", e.getMessage());
        }

        return IMEINo;
    }

}
