/*
 * Reads a local SQLite store for a delivery workflow: login details, shipment entry rows keyed by
 * AwbNo, and master lists for payment modes, packet statuses, receiver relations and remarks. Each
 * method gets a readable database from the inherited helper, runs one raw query, and copies cursor
 * columns by position into model objects or strings. Caller values are bound as parameters, except
 * the table name in getRecordCount. IFNULL in the SELECT lists turns missing values into empty
 * strings, or '0' for flags, so mapped fields are not null. The isupdate and IsUpdatedOnLive
 * flags, together with today's date from getCurrentDate, split entry rows into pending work, rows
 * updated on the device, and rows already sent; most methods catch errors and return an empty or
 * partial result.
 */
package com.fentevo.worldex.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fentevo.worldex.Models.EntryFormModel;
import com.fentevo.worldex.Models.PacketStatusMaster;
import com.fentevo.worldex.Models.PaymentModeInfo;
import com.fentevo.worldex.Models.RcRelation;
import com.fentevo.worldex.Models.RcRemarks;

import java.util.ArrayList;
import java.util.List;

/**
 * All methods only read; no method here writes a row. The ones that change the flags used in the
 * WHERE clauses live outside this class.
 */
public class DatabaseHandlerSelect extends DatabaseHandler {
    public DatabaseHandlerSelect(Context context) {
        super(context);
    }

    /**
     * Returns the ECode of the single LoginDetail row. It returns "" when the table is empty or
     * the query fails. LIMIT 1 means the loop runs at most once.
     */
    public String getUserID() {
        String UserID = "";
        String Query = "Select ECode From LoginDetail  limit 1";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                do {

                    UserID = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();

            db.close();

        } catch (Exception e) {
            Log.e("Error ", e.getMessage());

        }
        return UserID;

    }

    /**
     * Builds one EntryFormModel per AwbNo whose DeliveryStatus equals the given text. With GROUP
     * BY AwbNo, duplicate rows for the same AwbNo, such as one per box, collapse to one, and the
     * other columns come from one of the grouped rows. IsUpdatedOnLive defaults to '0', so an
     * unsent row reads as "0" rather than "".
     */
    public List<EntryFormModel> getEntryFormData(String status) {
        List<EntryFormModel> deliveredDtaList = new ArrayList<EntryFormModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "Select IfNull (AwbNo,'') As AwbNo," +
                "IfNull (Consignee,'') As Consignee," +
                "IfNull(DeliveryStatus,'') As DeliveryStatus," +
                "IfNull(RcRelation,'') As RcRelation," +
                "IfNull(RcName,'') As RcName," +
                "IfNull(RcPhone,'') As RcPhone," +
                "IfNull(PaymentType,'') As PaymentType," +
                "IfNull(CodAmount,'') As CodAmount," +
                "IfNull(ReceivedAmount,'') As ReceivedAmount," +
                "IfNull(IdProof,'') As IdProof,IfNull(IdProofNo,'') As IdProofNo ," +
                "IfNull(Remarks,'') As Remarks,IfNull(RcRemark,'') As RcRemark," +
                "IfNull (NegativeRemarks,'') As NegativeRemarks," +
                "IfNull (Image,'') As Image," +
                "IfNull (Signature,'') As Signature," +
                " IFNULL(IsUpdatedOnLive,'0') AS IsUpdatedOnLive," +
                " IFNULL(ConsigneeAddress,'') AS ConsigneeAddress," +
                " IFNULL(Phone,'') AS Phone" +
                " from EntryFormModel where DeliveryStatus=? GROUP BY AwbNo ORDER BY AwbNo";
        try {

            // status is bound as a parameter, so any quotes in it are matched literally.
            Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(status)});
            if (cursor.moveToFirst()) {
                do {
                    EntryFormModel info = new EntryFormModel();
                    // The indices follow the SELECT order exactly. CodAmount lands in Amount and
                    // ConsigneeAddress in Address, so adding or reordering a column means shifting
                    // every index after it.
                    info.AwbNo = cursor.getString(0);
                    info.Consignee = cursor.getString(1);
                    info.DeliveryStatus = cursor.getString(2);
                    info.RcRelation = cursor.getString(3);
                    info.RcName = cursor.getString(4);
                    info.RcPhone = cursor.getString(5);
                    info.PaymentType = cursor.getString(6);
                    info.Amount = cursor.getString(7);
                    info.ReceivedAmount = cursor.getString(8);
                    info.IdProof = cursor.getString(9);
                    info.IdProofNo = cursor.getString(10);
                    info.Remarks = cursor.getString(11);
                    info.RcRemark = cursor.getString(12);
                    info.NegativeRemarks = cursor.getString(13);
                    info.Image = cursor.getString(14);
                    info.Signature = cursor.getString(15);

                    info.IsUpdatedOnLive = cursor.getString(16);
                    info.Address=cursor.getString(17);
                    info.Phone=cursor.getString(18);

                    deliveredDtaList.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex){
            // If the failure comes after some rows were read, the rows already added are still
            // returned.
            ex.printStackTrace();
        }
        return deliveredDtaList;
    }

    /**
     * Lists the pending deliveries, one entry per AwbNo, sorted by AwbNo. Only the summary fields
     * needed for a list are filled; the rest of each model keeps its defaults.
     */
    public List<EntryFormModel> GetPODList() {
        List<EntryFormModel> podlist = new ArrayList<EntryFormModel>();
        String Qstr = "SELECT ifnull(AwbNo,'') as AwbNo," +
                "ifnull(RunSheetNo,'') as RunSheetNo," +
                "ifnull(Consignee,'') as Consignee," +
                "ifnull(ConsigneeAddress,'') as ConsigneeAddress," +
                "ifnull(Phone,'') as Phone," +
                "ifnull(CodAmount,'') as CodAmount," +
                " IFNULL(PaymentType,'') AS PaymentType " +
                "FROM EntryFormModel " +
                "WHERE isupdate='0' " +
                "GROUP BY AwbNo " +
                "ORDER BY AwbNo";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(Qstr, null);
            if (cursor.moveToFirst()) {
                do {
                    EntryFormModel info = new EntryFormModel();
                    info.AwbNo = cursor.getString(0);
                    info.RunSheetNo = cursor.getString(1);
                    info.Consignee = cursor.getString(2);
                    info.Address = cursor.getString(3);
                    info.Phone = cursor.getString(4);
                    info.Amount = cursor.getString(5);
                    info.PaymentType=cursor.getString(6);
                    podlist.add(info);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        } catch (Exception exc) {

            // The exception is swallowed, and the caller gets whatever rows were read before the
            // failure.
            exc.getMessage();
        }
        return podlist;

    }

    /**
     * Same projection and filter as GetPODList, narrowed to one AwbNo. GROUP BY means the list has
     * at most one entry, so an empty list means the AwbNo is unknown or no longer has isupdate
     * '0'.
     */
    public List<EntryFormModel> getPODListAwbNo(String AwbNo) {
        List<EntryFormModel> podlist = new ArrayList<EntryFormModel>();
        String sql = "SELECT ifnull(AwbNo,'') as AwbNo," +
                "ifnull(RunSheetNo,'') as RunSheetNo," +
                "ifnull(Consignee,'') as Consignee," +
                "ifnull(ConsigneeAddress,'') as ConsigneeAddress," +
                "ifnull(Phone,'') as Phone," +
                "ifnull(CodAmount,'') as CodAmount," +
                " IFNULL(PaymentType,'') AS PaymentType " +
                "FROM EntryFormModel " +
                "WHERE isupdate='0' " +
                "AND AwbNo=? " +
                "GROUP BY AwbNo";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(AwbNo)});
            if (cursor.moveToFirst()) {
                do {
                    EntryFormModel info = new EntryFormModel();
                    info.AwbNo = cursor.getString(0);
                    info.RunSheetNo = cursor.getString(1);
                    info.Consignee = cursor.getString(2);
                    info.Address = cursor.getString(3);
                    info.Phone = cursor.getString(4);
                    info.Amount = cursor.getString(5);
                    info.PaymentType=cursor.getString(6);
                    podlist.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception exc) {
            exc.getMessage();
        }
        return podlist;

    }

    /**
     * Returns every row for the AwbNo without grouping, so a shipment with three boxes gives three
     * models. Each carries its own BoxNo and BoxWeight.
     */
    public List<EntryFormModel> getBagList(String Awbno) {
        List<EntryFormModel> podList = new ArrayList<EntryFormModel>();

        String sql = "SELECT IFNULL(AwbNo,'') AS AwbNo, IFNULL(RunSheetNo,'') AS RunSheetNo, IFNULL(BoxNo,'') AS BoxNo, IFNULL(BoxWeight,'') AS BoxWeight FROM EntryFormModel WHERE AwbNo=?";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(Awbno)});

            if (cursor.moveToFirst()) {
                do {
                    EntryFormModel info = new EntryFormModel();
                    info.AwbNo = cursor.getString(0);
                    info.RunSheetNo = cursor.getString(1);
                    info.BoxNo = cursor.getString(2);
                    info.BoxWeight = cursor.getString(3);

                    podList.add(info);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();

        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return podList;

    }

    /**
     * Collects the rows for one AwbNo that have not yet been sent (IsUpdatedOnLive NULL or '0')
     * and were created today. Unlike the no-argument overload, it does not check isupdate.
     */
    public List<EntryFormModel> getPODInsertedResultOnLive(String awbNo) {
        List<EntryFormModel> podList = new ArrayList<EntryFormModel>();

        String query = "SELECT _ID, " +
                "IFNULL(AwbNo,'') AS AwbNo, " +
                "IFNULL(Consignee,'') AS Consignee, " +
                "IFNULL(DeliveryStatus,'') AS DeliveryStatus, " +
                "IFNULL(RcRelation,'') AS RcRelation, " +
                "IFNULL(RcName,'') AS RcName, " +
                "IFNULL(RcPhone,'') AS RcPhone, " +
                "IFNULL(PaymentType,'') AS PaymentType, " +
                "IFNULL(CodAmount,'') AS CodAmount, " +
                "IFNULL(ReceivedAmount,'') AS ReceivedAmount, " +
                "IFNULL(IdProof,'') AS IdProof, " +
                "IFNULL(IdProofNo,'') AS IdProofNo, " +
                "IFNULL(Remarks,'') AS Remarks, " +
                "IFNULL(RcRemark,'') AS RcRemark, " +
                "IFNULL(NegativeRemarks,'') AS NegativeRemarks, " +
                "IFNULL(Image,'') AS Image, " +
                "IFNULL(Signature,'') AS Signature, " +
                "IFNULL(RunSheetNo,'') AS RunSheetNo, " +
                "IFNULL(ConsigneeAddress,'') AS ConsigneeAddress, " +
                "IFNULL(ConsigneePin,'') AS ConsigneePin, " +
                "IFNULL(RcTime,'') AS RcTime, " +
                "IFNULL(Phone,'') AS Phone, " +
                "IFNULL(Latitude,'') AS Latitude, " +
                "IFNULL(Longitude,'') AS Longitude, " +
                "IFNULL(DeliveryTime,'') AS DeliveryTime, " +
                "IFNULL(Ecode,'') AS Ecode " +
                " FROM EntryFormModel " +
                "WHERE IFNULL(IsUpdatedOnLive,'0')='0' " +
                "AND AwbNo=?" +
                " AND CreatedDate='" + getCurrentDate() + "'" +
                " ORDER BY AwbNo";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Column 0 is _ID, which is selected but never read, so every mapped index below is
            // one higher than its position among the data fields.
            Cursor curse = db.rawQuery(query, new String[]{String.valueOf(awbNo)});
            if (curse.moveToFirst()) {

                do {
                    EntryFormModel info = new EntryFormModel();
                    // Indices 1 to 25 map in SELECT order. RunSheetNo, ConsigneePin, RcTime, the
                    // coordinates, DeliveryTime and Ecode sit after Signature here, unlike in
                    // getEntryFormData.
                    info.AwbNo = curse.getString(1);
                    info.Consignee = curse.getString(2);
                    info.DeliveryStatus = curse.getString(3);
                    info.RcRelation = curse.getString(4);
                    info.RcName = curse.getString(5);
                    info.RcPhone = curse.getString(6);
                    info.PaymentType = curse.getString(7);
                    info.Amount = curse.getString(8);
                    info.ReceivedAmount = curse.getString(9);
                    info.IdProof = curse.getString(10);
                    info.IdProofNo = curse.getString(11);
                    info.Remarks = curse.getString(12);
                    info.RcRemark = curse.getString(13);
                    info.NegativeRemarks = curse.getString(14);

                    info.Image = curse.getString(15);
                    info.Signature = curse.getString(16);
                    info.RunSheetNo = curse.getString(17);
                    info.Address = curse.getString(18);
                    info.ConsigneePin = curse.getString(19);
                    info.RcTime = curse.getString(20);
                    info.Phone = curse.getString(21);
                    info.Latitude = curse.getString(22);
                    info.Longitude = curse.getString(23);
                    info.DeliveryTime = curse.getString(24);
                    info.Ecode = curse.getString(25);

                    podList.add(info);
                } while (curse.moveToNext());
            }
            curse.close();
            db.close();
        } catch (Exception exc) {
            // The database is closed on failure as well, and rows read before the exception are
            // still returned.
            db.close();
            exc.getMessage();
        }
        return podList;
    }

    /**
     * Collects every row that has been updated on the device (isupdate '1', NULL counted as '0')
     * but not yet sent (IsUpdatedOnLive NULL or '0') and was created today. Results are ordered by
     * AwbNo, with no grouping, so multi-box shipments give several entries.
     */
    public List<EntryFormModel> getPODInsertedResultOnLive() {
        List<EntryFormModel> podList = new ArrayList<EntryFormModel>();

        String query = "SELECT _ID, " +
                "IFNULL(AwbNo,'') AS AwbNo, " +
                "IFNULL(Consignee,'') AS Consignee, " +
                "IFNULL(DeliveryStatus,'') AS DeliveryStatus, " +
                "IFNULL(RcRelation,'') AS RcRelation, " +
                "IFNULL(RcName,'') AS RcName, " +
                "IFNULL(RcPhone,'') AS RcPhone, " +
                "IFNULL(PaymentType,'') AS PaymentType, " +
                "IFNULL(CodAmount,'') AS CodAmount, " +
                "IFNULL(ReceivedAmount,'') AS ReceivedAmount, " +
                "IFNULL(IdProof,'') AS IdProof, " +
                "IFNULL(IdProofNo,'') AS IdProofNo, " +
                "IFNULL(Remarks,'') AS Remarks, " +
                "IFNULL(RcRemark,'') AS RcRemark, " +
                "IFNULL(NegativeRemarks,'') AS NegativeRemarks, " +
                "IFNULL(Image,'') AS Image, " +
                "IFNULL(Signature,'') AS Signature, " +
                "IFNULL(RunSheetNo,'') AS RunSheetNo, " +
                "IFNULL(ConsigneeAddress,'') AS ConsigneeAddress, " +
                "IFNULL(ConsigneePin,'') AS ConsigneePin, " +
                "IFNULL(RcTime,'') AS RcTime, " +
                "IFNULL(Phone,'') AS Phone, " +
                "IFNULL(Latitude,'') AS Latitude, " +
                "IFNULL(Longitude,'') AS Longitude, " +
                "IFNULL(DeliveryTime,'') AS DeliveryTime, " +
                "IFNULL(Ecode,'') AS Ecode " +
                " FROM EntryFormModel " +
                "WHERE IFNULL(IsUpdatedOnLive,'0')='0' " +
                "AND IFNULL(isupdate,'0')='1' " +
                " AND CreatedDate='" + getCurrentDate() + "'" +
                " ORDER BY AwbNo";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // No parameters are bound because the only variable part, today's date, is already
            // concatenated into the text.
            Cursor curse = db.rawQuery(query, null);
            if (curse.moveToFirst()) {

                do {
                    EntryFormModel info = new EntryFormModel();
                    info.AwbNo = curse.getString(1);
                    info.Consignee = curse.getString(2);
                    info.DeliveryStatus = curse.getString(3);
                    info.RcRelation = curse.getString(4);
                    info.RcName = curse.getString(5);
                    info.RcPhone = curse.getString(6);
                    info.PaymentType = curse.getString(7);
                    info.Amount = curse.getString(8);
                    info.ReceivedAmount = curse.getString(9);
                    info.IdProof = curse.getString(10);
                    info.IdProofNo = curse.getString(11);
                    info.Remarks = curse.getString(12);
                    info.RcRemark = curse.getString(13);
                    info.NegativeRemarks = curse.getString(14);

                    info.Image = curse.getString(15);
                    info.Signature = curse.getString(16);
                    info.RunSheetNo = curse.getString(17);
                    info.Address = curse.getString(18);
                    info.ConsigneePin = curse.getString(19);
                    info.RcTime = curse.getString(20);
                    info.Phone = curse.getString(21);
                    info.Latitude = curse.getString(22);
                    info.Longitude = curse.getString(23);
                    info.DeliveryTime = curse.getString(24);
                    info.Ecode = curse.getString(25);

                    podList.add(info);
                } while (curse.moveToNext());
            }
            curse.close();
            db.close();
        } catch (Exception exc) {
            db.close();
            exc.getMessage();
        }
        return podList;
    }

    /**
     * Returns true if at least one row already has this exact AwbNo and BoxNo pair. The same AwbNo
     * with a different BoxNo is not counted. A query failure yields false.
     */
    public boolean checkAwbNoForDuplication(String AwbNo,String Boxno) {
        boolean result = false;
        String Query = "Select * from EntryFormModel Where AwbNo=? AND BoxNo=?";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(AwbNo), String.valueOf(Boxno)});
            // getCount forces the whole result to be counted. The value only matters as zero
            // versus non-zero.
            if (cursor.getCount() > 0) {
                result = true;
            } else {
                result = false;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.getMessage();
        }
        return result;
    }

    /**
     * Reports whether the LoginDetail row has LoggedInStatus 1. Any other value, an empty table or
     * a query error all give false.
     */
    public boolean getLoginStatus() {
        String Query = "Select LoggedInStatus From LoginDetail limit 1";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {

                // getInt reads the column as an integer, so a stored text "1" also converts to 1
                // under SQLite's conversion rules.
                int status = cursor.getInt(0); // LoggedInStatus
                // The cursor and database are closed before the early return, since the shared
                // cleanup below is skipped on this path.
                cursor.close();
                db.close();

                if (status == 1)
                    return true;
                else
                    return false;
            }
            cursor.close();
            db.close();

        } catch (Exception e) {
            Log.e("Error ", e.getMessage());
        }
        return false;
    }

    /**
     * Returns the stored UserPassword from the single LoginDetail row, or "" when there is no row
     * or the query fails.
     */
    public String getUserPassword() {
        String Password = "";
        String Query = "Select UserPassword From LoginDetail  limit 1";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                do {

                    Password = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

        } catch (Exception e) {
            Log.e("Error ", e.getMessage());

        }
        return Password;
    }

    /**
     * Asks SQLite for today's date as dd-mm-yyyy. For example, day 5 of month 3 formats as
     * "05-03-" followed by the four-digit year. DATE('now') is evaluated in UTC, so near midnight
     * it can differ from the device's local date.
     */
    public String getCurrentDate() {
        String Date = "";
        SQLiteDatabase db = this.getReadableDatabase();

        String Query = "SELECT STRFTIME('%d-%m-%Y',DATE('now')) As CDATE";
        // The query runs outside the try block, so a failure opening the cursor reaches the caller
        // instead of returning "".
        Cursor cursor = db.rawQuery(Query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Date = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error ", e.getMessage());

        }
        cursor.close();

        db.close();
        return Date;
    }
    /**
     * Returns the ServerDate of the LoginDetail row with the highest _id, or "" if there is none.
     * The text is passed back exactly as stored.
     */
    public String getCurrentServerDate() {
        String Date = "";
        SQLiteDatabase db = this.getReadableDatabase();

        String Query = "Select ServerDate From LoginDetail  Order by _id Desc Limit 1";
        Cursor cursor = db.rawQuery(Query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Date = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error ", e.getMessage());

        }
        cursor.close();

        db.close();
        return Date;
    }
    /**
     * Counts rows by fetching the whole table, then reading getCount. It returns 0 on an empty
     * table or any error, such as an unknown table name.
     */
    public int getRecordCount(String TABLE_NAME) {
        int cnt = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // TABLE_NAME is concatenated into the SQL, not bound, because SQLite cannot bind
            // identifiers. The caller must pass an exact table name.
            String countQuery = "SELECT  * FROM " + TABLE_NAME;

            Cursor cursor = db.rawQuery(countQuery, null);
            cnt = cursor.getCount();
            cursor.close();
            db.close();

        } catch (Exception e) {
            db.close();
            Log.e("Error ", e.getMessage());
        }
        return cnt;

    }

    /**
     * Checks the credentials against LoginDetail with an exact, parameter-bound match on both
     * ECode and UserPassword. It returns true when at least one row matches. There is no try
     * block, so database errors propagate to the caller.
     */
    public boolean ValidateUser(String UserId, String Password) {
        List<EntryFormModel> localLogin = new ArrayList<EntryFormModel>();

        int records = 0;
        String Qstr = "Select  ECode,UserPassword From LoginDetail";

        Qstr += " where ECode=? and UserPassword=?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(Qstr, new String[]{String.valueOf(UserId), String.valueOf(Password)});
        records = cursor.getCount();
        cursor.close();
        db.close();
        if (records > 0) // username and password matched now login
            return true;
        else
            return false;

    }


    /**
     * Searches ClientMaster for entries whose code or name contains the text and returns each as
     * "Name : Code". For example, searchItem "AB" becomes the pattern "%AB%". LIKE ignores case
     * for ASCII letters, and an empty search gives "%%", which matches every row with a non-null
     * value.
     */
    public List<String> getClientCode(String searchItem) {
        List<String> list = new ArrayList<String>();
        String Query = "Select CName,CCode  From ClientMaster Where CCode like ? OR CName like ?";
        String pattern = "%" + searchItem + "%";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(Query, new String[]{pattern, pattern});
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 is CName and column 1 is CCode, so the name comes first. A caller
                    // splitting on " : " gets the code from the second part.
                    list.add(cursor.getString(0) + " : " + cursor.getString(1));
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Error ", e.getMessage());
        }

        return list;

    }

    /**
     * Same substring search and "Name : Code" output as getClientCode, run against
     * DestinationMaster's DName and DCode.
     */
    public List<String> getDestinationNames(String searchItem) {
        List<String> list = new ArrayList<String>();
        String Query = "Select DName,DCode  From DestinationMaster Where DCode like ? OR DName like ?";
        String pattern = "%" + searchItem + "%";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(Query, new String[]{pattern, pattern});
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(0) + " : " + cursor.getString(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Error ", e.getMessage());
        }
        return list;

    }

    // Get Payment Mode
    public List<PaymentModeInfo> getPaymentMode() {
        // Reads every payment mode without filtering or ordering. The SELECT puts the name in
        // column 0 and the code in column 1, so the indices here are reversed relative to
        // getPaymentTypeList, yet both fill the same fields.
        List<PaymentModeInfo> list = new ArrayList<PaymentModeInfo>();
        String Query = "Select PMName,PMCode  From PaymentModeMaster";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                do {
                    PaymentModeInfo info = new PaymentModeInfo();
                    info.PAYMENTMODECODE = cursor.getString(1);
                    info.PAYMENTMODENAME = cursor.getString(0);
                    list.add(info);
                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Error ", e.getMessage());
        }

        return list;

    }

    /**
     * Loads all packet status code and name pairs in the order SQLite returns them.
     */
    public List<PacketStatusMaster>getDeliveryStatusList()
    {
        List<PacketStatusMaster> DeliveryStatusList=new ArrayList<PacketStatusMaster>();
        String Query="select PacketStatusCode,PacketStatus from PacketStatusMaster";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor=db.rawQuery(Query,null);

            // On a fresh cursor, moveToNext moves to the first row just as moveToFirst would, so
            // an empty table skips the loop.
            if(cursor.moveToNext())
            {   do
                {
                    PacketStatusMaster info=new PacketStatusMaster();
                    info.PACKETSTATUSCODE=cursor.getString(0);
                    info.PACKETSTATUS=cursor.getString(1);
                    DeliveryStatusList.add(info);

                }while(cursor.moveToNext());
            }
            cursor.close();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return DeliveryStatusList;

    }
    /**
     * Loads all receiver relation code and name pairs, code in column 0 and name in column 1,
     * using the same moveToNext start as the status list.
     */
    public List<RcRelation> getRcRelationList() {
        List<RcRelation> RcRelationList = new ArrayList<RcRelation>();
        String Query = "select RcRelationCode,RcRelationName from RcRelationMaster";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(Query, null);

            if (cursor.moveToNext()) {
                do {
                    RcRelation info = new RcRelation();
                    info.RCRELATIONCODE = cursor.getString(0);
                    info.RCRELATIONNAME = cursor.getString(1);
                    RcRelationList.add(info);

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return RcRelationList;

    }
    /**
     * Loads every remark with its code and the PktStatus it belongs to. The list is unfiltered, so
     * any matching of remarks to a chosen status happens in the caller.
     */
    public List<RcRemarks> getRcRemarksList() {
        List<RcRemarks> RcRemarksList = new ArrayList<RcRemarks>();
        String Query = "select RcRemarksCode,RcRemarks,PktStatus from RcRemarksMaster";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(Query, null);

            if (cursor.moveToNext()) {
                do {
                    RcRemarks info = new RcRemarks();
                    info.RCREMARKSCODE = cursor.getString(0);
                    info.RCREMARKS = cursor.getString(1);
                    info.PKTSTATUS = cursor.getString(2);
                    RcRemarksList.add(info);

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return RcRemarksList;

    }

    /**
     * Reads the same PaymentModeMaster table as getPaymentMode, with code in column 0 and name in
     * column 1, and produces equivalent models.
     */
    public List<PaymentModeInfo> getPaymentTypeList() {
        List<PaymentModeInfo> PaymentTypeList = new ArrayList<PaymentModeInfo>();
        String Query = "select PMCode,PMName from PaymentModeMaster";

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(Query, null);

            if (cursor.moveToNext()) {
                do {
                    PaymentModeInfo info = new PaymentModeInfo();
                    info.PAYMENTMODECODE = cursor.getString(0);
                    info.PAYMENTMODENAME = cursor.getString(1);
                    PaymentTypeList.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return PaymentTypeList;

    }
    /**
     * Returns the Ecode from whichever EntryFormModel row the unordered query yields last, since
     * the loop overwrites it on each row. It returns "" when the table is empty or the query
     * fails.
     */
    public String GetEcode() {
        String Ecode = "";
        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            String SelectQuery = "SELECT Ecode FROM EntryFormModel;";

            Cursor cursor = db.rawQuery(SelectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Ecode= cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        catch (Exception e)
        {
            db.close();
        }
        return Ecode;
    }
}
