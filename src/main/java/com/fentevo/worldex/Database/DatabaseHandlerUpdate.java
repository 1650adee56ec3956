/*
 * Writes changes to existing rows of the local SQLite store through the writable database
 * inherited from DatabaseHandler. updateLoginStatus changes every LoginDetail row, while the other
 * three methods change only the EntryFormModel row whose AwbNo matches. Each returns the affected
 * row count from SQLiteDatabase.update, or -1 when an exception is caught. The IsUpdatedOnLive
 * flag moves between two methods: updatePODDetailTable resets it to "0" when delivery details are
 * saved, and upDatePodDeliver sets it to "1".
 */
package com.fentevo.worldex.Database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fentevo.worldex.Models.EntryFormModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseHandlerUpdate extends DatabaseHandler {
    public DatabaseHandlerUpdate(Context context) {
        super(context);
    }

    /**
     * Sets the logged-in status on every login detail row.
     *
     * @param status new logged-in status
     * @return number of rows updated, or -1 on error
     */
    public long updateLoginStatus(String status) {
        // Stays -1 only if opening the database, building the values or the update throws; an
        // update that runs but matches no rows returns 0.
        long update = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("LoggedInStatus", status);
            // A null where clause with null arguments applies the update to all rows, so an empty
            // table gives 0.
            update = db.update("LoginDetail", cv, null, null);
            db.close();
        } catch (Exception e) {
            Log.e("Error ", e.getMessage());
        }
        return update;
    }


    /**
     * Sets DeliveryStatus and the isupdate flag "1" on the row keyed by AwbNo. The AWB number is
     * bound through the ? placeholder rather than joined into the SQL text. Returns 0 when no row
     * matches and -1 when an exception is printed.
     */
    public long upDatePodDeliveryStatus(String AwbNo, String DeliveryStatus) {
        long updateAwb = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("DeliveryStatus", DeliveryStatus);
            cv.put("isupdate", "1");
            updateAwb = db.update("EntryFormModel", cv, "AwbNo=?",
                    new String[]{AwbNo});
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateAwb;
    }

    /**
     * Sets IsUpdatedOnLive to "1" on the matching row, the value DeliveredListFragment shows as
     * YES and colours red on the upload button.
     */
    public long upDatePodDeliver(String Awbno) {
        long updateAwb = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("IsUpdatedOnLive", "1");
            updateAwb = db.update("EntryFormModel", cv, "AwbNo=?",
                    new String[]{Awbno});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateAwb;
    }


    /**
     * Overwrites the delivery details of the row keyed by info.AwbNo and resets IsUpdatedOnLive to
     * "0", so the row reads as not yet uploaded. The model's Amount field is stored in the
     * CodAmount column.
     */
    @SuppressLint("SimpleDateFormat")
    public long updatePODDetailTable(EntryFormModel info) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        long updateAwb = -1;
        // Opened outside the try, so a failure to open the database reaches the caller instead of
        // returning -1.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        try {
            cv.put("AwbNo", info.AwbNo);
            cv.put("Consignee", info.Consignee);
            cv.put("DeliveryStatus", info.DeliveryStatus);
            cv.put("RcRelation", info.RcRelation);
            cv.put("RcName", info.RcName);
            cv.put("RcPhone", info.RcPhone);
            cv.put("PaymentType", info.PaymentType);
            cv.put("CodAmount", info.Amount);
            cv.put("ReceivedAmount", info.ReceivedAmount);
            cv.put("IdProof", info.IdProof);
            cv.put("IdProofNo", info.IdProofNo);
            cv.put("Remarks", info.Remarks);
            cv.put("RcRemark", info.RcRemark);
            cv.put("NegativeRemarks", info.NegativeRemarks);
            cv.put("Image", info.Image);
            cv.put("Signature", info.Signature);
            cv.put("IsUpdatedOnLive", "0");
            cv.put("Latitude", info.Latitude);
            cv.put("Longitude", info.Longitude);
            // Date.getTime gives epoch milliseconds as a long, which SimpleDateFormat formats as a
            // Number. Only 24-hour hours and minutes are kept, e.g. 17:45, with no date part.
            cv.put("DeliveryTime", sdf.format(date.getTime()));

            updateAwb = db.update("EntryFormModel", cv, "AwbNo=?",
                    new String[]{info.AwbNo});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return updateAwb;
    }


}
