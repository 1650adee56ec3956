/*
 * Writes rows into the shared database: single login and entry-form rows built from model objects,
 * and bulk loads of the seven master lists. Each method gets its own writable connection and
 * closes it when done. A bulk load runs all inserts for its list inside one transaction, so the
 * list commits at once or an exception rolls the whole batch back. No method clears a table first,
 * so loading the same list twice stores each item twice unless the table is cleared, for example
 * with deleteAnyTableData.
 */
package com.fentevo.worldex.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fentevo.worldex.Models.BranchMaster;
import com.fentevo.worldex.Models.ClientMaster;
import com.fentevo.worldex.Models.DestinationMaster;
import com.fentevo.worldex.Models.EntryFormModel;
import com.fentevo.worldex.Models.PODUser;
import com.fentevo.worldex.Models.PacketStatusMaster;
import com.fentevo.worldex.Models.PaymentModeInfo;
import com.fentevo.worldex.Models.RcRelation;
import com.fentevo.worldex.Models.RcRemarks;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DatabaseHandlerInsert extends DatabaseHandler {

    public DatabaseHandlerInsert(Context context) {
        super(context);
    }

    public void addRecordIntoLogin(PODUser user) {
        // Stamps the row with the device's current date as two-digit day, two-digit month and
        // four-digit year joined by hyphens, in the default time zone and locale.
        DateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        try {
            values.put(Key_Login_ECode, user.ECode);
            values.put(Key_Login_EName, user.EName);
            values.put(Key_Login_User_Password, user.UserPassword);
            values.put(Key_Login_IEMINO, user.IMEINo);
            values.put(Key_Login_AppVersion, user.AppVersion);
            values.put(Key_Login_Created_Date, dateformat.format(date));
            values.put(Key_Login_ServerDate, user.ServerDate);
            // Stored as the integer 1 because the column is declared INTEGER.
            values.put(Key_Login_LoggedInStatus, "1");
            values.put(Key_Login_Result, user.Result);
            // Inserting Row
            db.insert(Table_Login, null, values);
            //2nd argument is String containing nullColumnHack
            db.close(); // Closing database connection
        } catch (Exception e) {
            // The row is not written on this path; the caller gets no signal beyond the log entry,
            // since the method returns nothing.
            db.close(); // Closing database connection
            Log.e("Error ", e.getMessage());
        }
    }

    /*Add new Record Into Entry From Table*/
    public long addRecordIntoEntryForm(EntryFormModel info) {
        // Stays -1 if the insert throws; otherwise it takes insert's result, which is the new
        // row's _ID, or -1 when SQLite rejects the row without throwing.
        long result = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        try {
            cv.put(Key_Awb_No, info.AwbNo);
            cv.put(Key_Consignee, info.Consignee);
            cv.put(Key_ConsigneeAddress, info.Address);
            cv.put(Key_Cod_Amount, info.Amount);
            cv.put(Key_TotalRecord, info.TotalRecord);
            cv.put(Key_RunSheetNo, info.RunSheetNo);
            cv.put(Key_Phone, info.Phone);
			cv.put(Key_ConsigneePin, info.ConsigneePin);
			cv.put(Key_Payment_Type, info.PaymentType);
            cv.put(Key_P_CreatedDate, info.CreatedDate);
            cv.put(Key_P_ServerDate, info.ServerDate);
			cv.put(Key_BoxNo, info.BoxNo);
			cv.put(Key_BoxWeight, info.BoxWeight);
            // New full rows start with both update flags set to "0".
            cv.put(Key_IsUpdate, "0");
            cv.put(Key_IsUpdatedOnLive, "0");
			cv.put(Key_Ecode, info.Ecode);
            // Inserting Row
            result = db.insert(Table_Entry_Form, null, cv);
            //2nd argument is String containing nullColumnHack
            db.close(); // Closing database connection
        } catch (Exception e) {
            db.close(); // Closing database connection
            Log.e("Error", e.getMessage());
        }
        return result;
    }

    /**
     * Fills only six columns; every other entry-form column, including CreatedDate, Ecode and the
     * update flags, stays NULL.
     */
    public long addSelfRecordIntoEntryForm(EntryFormModel info) {
        long result = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        try {
            cv.put(Key_Awb_No, info.AwbNo);
            cv.put(Key_Consignee, info.Consignee);
            cv.put(Key_Delivery_Status, info.DeliveryStatus);
            cv.put(Key_Rc_Remark, info.RcRemark);
            cv.put(Key_Negative_Remarks, info.NegativeRemarks);
            cv.put(Key_Image, info.Image);
            // Inserting Row
            result = db.insert(Table_Entry_Form, null, cv);
            //2nd argument is String containing nullColumnHack
            db.close(); // Closing database connection
        } catch (Exception e) {
            db.close(); // Closing database connection
            Log.e("Error", e.getMessage());
        }
        return result;
    }

    /*Add Record into Client Master Table*/
    public void addRecordInClientTable( List<ClientMaster> Info) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // One ContentValues is reused for every item; each pass overwrites the same keys, so
            // no value carries over from the previous item, and a null field is stored as NULL.
            ContentValues values = new ContentValues();
            // Batching all inserts in one transaction gives a single commit for the list instead
            // of one per row.
            db.beginTransaction();

            // An empty list commits an empty transaction and adds nothing.
            for (ClientMaster item : Info) {
                values.put(Key_Client_CCode, item.CCODE);
                values.put(Key_Client_CName, item.CNAME);
                values.put(Key_Client_Client, item.CLIENT);

                // Inserting Row
                db.insert(Table_Client_Master, null, values);
            }

            // Marking success before endTransaction is what commits; endTransaction alone would
            // roll the batch back.
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            // Without setTransactionSuccessful, this endTransaction discards every row inserted so
            // far in this call.
            if (db.inTransaction()) db.endTransaction();
            Log.e("Error ", e.getMessage());
        }
        // Runs after both the success and the failure path, so the connection is closed either
        // way.
        db.close(); // Closing database connection
    }

    /*Add Record into Destination Master Table*/
    public void addRecordInDestinationTable( List<DestinationMaster> Info) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            db.beginTransaction();

            // Same batch pattern as the client load: one reused ContentValues, one transaction,
            // commit on success and rollback on exception.
            for (DestinationMaster item : Info) {
                values.put(Key_Destination_DCode, item.DESTINATIONCODE);
                values.put(Key_Destination_DName, item.DESTINATIONNAME);
                values.put(Key_Destination_Destination, item.DESTINATION);
                // Inserting Row
                db.insert(Table_Destination_Master, null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            if (db.inTransaction()) db.endTransaction();
            Log.e("Error ", e.getMessage());
        }
        db.close(); // Closing database connection
    }

    /*Add Record into Branch Master Table*/
    public void addRecordInBranchTable( List<BranchMaster> Info) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            db.beginTransaction();

            // Same batch pattern as the client load, writing code, name and branch text for each
            // item.
            for (BranchMaster item : Info) {
                values.put(Key_Branch_BCode, item.BCODE);
                values.put(Key_Branch_BName, item.BNAME);
                values.put(Key_Branch_Branch, item.BRANCH);
                // Inserting Row
                db.insert(Table_Branch_Master, null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            if (db.inTransaction()) db.endTransaction();
            Log.e("Error ", e.getMessage());
        }
        db.close(); // Closing database connection
    }

	/*Add Record into Packet Status Master Table*/
	public void addRecordInPacketStatusTable( List<PacketStatusMaster> Info) {

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			db.beginTransaction();

			// Only the code and status columns are filled; the reused ContentValues has just these
			// two keys.
			for (PacketStatusMaster item : Info) {
				values.put(Key_Packet_Status_Code, item.PACKETSTATUSCODE);
				values.put(Key_Packet_Status, item.PACKETSTATUS);
				// Inserting Row
				db.insert(Table_Packet_Status_Master, null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			if (db.inTransaction()) db.endTransaction();
			Log.e("Error ", e.getMessage());
		}
		db.close(); // Closing database connection
	}

	/*Add Record into Rc Relation Master Table*/
	public void addRecordInRcRelationTable( List<RcRelation> Info) {

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			db.beginTransaction();

			// Writes a code and a name per item; the same all-or-nothing commit applies.
			for (RcRelation item : Info) {
				values.put(Key_Rc_Relation_Code, item.RCRELATIONCODE);
				values.put(Key_Rc_Relation_Name, item.RCRELATIONNAME);
				// Inserting Row
				db.insert(Table_Rc_Relation_Master, null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			if (db.inTransaction()) db.endTransaction();
			Log.e("Error ", e.getMessage());
		}
		db.close(); // Closing database connection
	}

	/*Add Record into Rc Remarks Master Table*/
	public void addRecordInRcRemarksTable( List<RcRemarks> Info) {

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			db.beginTransaction();

			// Three values per item, including PktStatus, are written together in the same
			// transaction as the rest of the list.
			for (RcRemarks item : Info) {
				values.put(Key_Rc_Remarks_Code, item.RCREMARKSCODE);
				values.put(Key_Rc_Remarks, item.RCREMARKS);
				values.put(Key_Rc_Remarks_PktStatus, item.PKTSTATUS);
				// Inserting Row
				db.insert(Table_Rc_Remarks_Master, null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			if (db.inTransaction()) db.endTransaction();
			Log.e("Error ", e.getMessage());
		}
		db.close(); // Closing database connection
	}

    /*Add Record into Payment Mode Master*/
    public void addRecordInPaymentModeTable( List<PaymentModeInfo> Info) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            db.beginTransaction();

            // Last of the master loads; it follows the same commit, rollback and close order as
            // the others.
            for (PaymentModeInfo item : Info) {
                values.put(Key_Payment_Mode_Code, item.PAYMENTMODECODE);
                values.put(Key_Payment_Mode_Name, item.PAYMENTMODENAME);
                // Inserting Row
                db.insert(Table_Payment_Mode_Master, null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            // Any exception in the loop rolls back every payment-mode row added in this call.
            if (db.inTransaction()) db.endTransaction();
            Log.e("Error ", e.getMessage());
        }
        // Closes the connection after a commit or a rollback.
        db.close(); // Closing database connection
    }
}
