/*
 * Shows each AssignedPickupsInfo in the given list as an inflated card with its request number,
 * client, pickup address, mobile number, origin and destination. The list is held by reference and
 * its size drives getItemCount, so the caller owns it and must notify the adapter after changing
 * it. Each card has two buttons. One opens PickupActivity with the pickup's fields as extras. The
 * other places a phone call to the consignor's mobile number.
 */
package com.fentevo.worldex.Adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevo.worldex.Activities.PickupActivity;
import com.fentevo.worldex.Models.AssignedPickupsInfo;
import com.fentevo.worldex.R;

import java.util.List;

public class AssignedPickupsRecyclerAdapter extends RecyclerView.Adapter<AssignedPickupsRecyclerAdapter.ViewHolder> {

    /**
     * Kept for the adapter's lifetime so the click listeners can start activities and show toasts
     * long after construction.
     */
    Context context;

    List<AssignedPickupsInfo> pickupList;

    public AssignedPickupsRecyclerAdapter(Context context, List<AssignedPickupsInfo> pickupList) {
        this.context = context;
        this.pickupList = pickupList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches item views itself; the cast requires
        // the layout's root element to be a CardView, otherwise it throws ClassCastException.
        CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.assigned_pickups_recycler_adapter,parent,false);

        ViewHolder viewHolder = new ViewHolder(cv);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final CardView cardView=holder.cardView;

        // Declared final so the anonymous listeners can capture it; every bind sets fresh
        // listeners, replacing those a recycled holder carried for its previous item.
        final AssignedPickupsInfo info=pickupList.get(position);

        // The request number is shown as is, so a "null" value prints literally as "Pickup Req No
        // : null".
        holder.txtPickupReqNo.setText("Pickup Req No : "+info.PICKUPREQNO);
        // The text "null" in any letter case counts as no value and leaves only the label, e.g.
        // CLIENT "NULL" gives "Client :"; each field must be non-null because equalsIgnoreCase is
        // called on it.
        holder.txtClient.setText(!info.CLIENT.equalsIgnoreCase("null") ? "Client : "+info.CLIENT : "Client :");
        holder.txtConsignorAdd.setText(!info.CONSIGNEEADDRESS.equalsIgnoreCase("null") ? "Pickup Address : "+info.CONSIGNEEADDRESS : "Pickup Address :");
        holder.txtMobileNo.setText(!info.CONSIGNORMOBILENO.equalsIgnoreCase("null") ? "Mobile No : "+info.CONSIGNORMOBILENO : "Mobile No :");
        holder.txtOrigin.setText(!info.ORIGIN.equalsIgnoreCase("null") ? "Origin : "+info.ORIGIN : "Origin :");
        holder.txtDestination.setText(!info.DESTINATION.equalsIgnoreCase("null") ? "Destination : "+info.DESTINATION : "Destination :");

        holder.btnPickupForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the pickup's fields under keys named after them, plus a fixed FROMPAGE
                // value of ASSIGNEDPICKUPS.
                Intent intent=new Intent(context,PickupActivity.class);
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
                intent.putExtra("FROMPAGE","ASSIGNEDPICKUPS");
                context.startActivity(intent);
            }
        });

        holder.btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toast appears on every tap, even when the permission check below stops the
                // call.
                Toast.makeText(context, "calling... "+info.CONSIGNORMOBILENO, Toast.LENGTH_SHORT).show();

                String number=info.CONSIGNORMOBILENO;
                // ACTION_CALL dials straight away without the dialer's confirmation;
                // FLAG_ACTIVITY_NEW_TASK lets the call start from a context that may not be an
                // Activity.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                callIntent.setData(Uri.parse("tel:" + number));

                // Without CALL_PHONE granted the tap does nothing beyond the toast, since no
                // permission request is made here.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                {
                    context.startActivity(callIntent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return pickupList.size();
    }

    /**
     * Looks up each child view once per inflated card, so binding only sets text and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        CardView cardView;

        TextView txtPickupReqNo,txtClient,txtConsignorAdd,txtMobileNo,txtOrigin,txtDestination;

        Button btnPickupForm,btnCall;

        public ViewHolder(CardView itemView) {
            super(itemView);

            cardView=itemView;

            txtPickupReqNo= (TextView) itemView.findViewById(R.id.txtPickupReqNo);
            txtClient= (TextView) itemView.findViewById(R.id.txtClient);
            txtConsignorAdd= (TextView) itemView.findViewById(R.id.txtConsignorAdd);
            txtMobileNo= (TextView) itemView.findViewById(R.id.txtMobileNo);
            txtOrigin= (TextView) itemView.findViewById(R.id.txtOrigin);
            txtDestination= (TextView) itemView.findViewById(R.id.txtDestination);

            btnPickupForm= (Button) itemView.findViewById(R.id.btnPickupForm);
            btnCall= (Button) itemView.findViewById(R.id.btnCall);

        }
    }
}
