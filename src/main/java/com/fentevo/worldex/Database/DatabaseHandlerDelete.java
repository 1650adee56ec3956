/*
 * Removes rows from the shared database: it can clear a whole table, or keep only those rows whose
 * date or employee-code column equals a given value. Each method opens a writable connection,
 * deletes, closes it, and returns SQLite's count of removed rows, or -1 when the call threw.
 */
package com.fentevo.worldex.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseHandlerDelete extends DatabaseHandler{

    public DatabaseHandlerDelete(Context context) {
        super(context);
    }

    /*delete login table records*/
    public long deleteLoginDetail(String CreatedDate){
        long lastDeletedID =-1;

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // Keeps only login rows whose ServerDate equals the argument; rows with NULL
            // ServerDate also stay, because NULL <> ? is never true.
            lastDeletedID = db.delete(Table_Login, Key_Login_ServerDate+"<>?",new String[]{CreatedDate});
            db.close();
        }catch (Exception e){
            Log.e("Error ",e.getMessage());
        }

        return lastDeletedID;
    }

    /*delete any table records*/
    public long deleteAnyTableData(String TableName){
        long lastDeletedID =-1;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // A null where clause deletes every row; a table name that does not exist throws, is
            // logged, and leaves -1 as the result.
            lastDeletedID = db.delete(TableName, null, null);
            db.close();
        }catch (Exception e){
            Log.e("Error ",e.getMessage());
        }

        return lastDeletedID;
    }

    /*delete Entry form/deliveryHead List Table records*/
    public long deleteDeliveryListData(String createdDate){
        long result =-1;

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // Rows written by addSelfRecordIntoEntryForm have NULL CreatedDate and Ecode, so
            // neither this filter nor the Ecode one below removes them.
            result = db.delete(Table_Entry_Form, Key_P_CreatedDate+"<>?",new String[]{createdDate});
            db.close();
        }catch(Exception exc){
            exc.getMessage();
        }
        return  result;
    }

    public long deleteDeliveryListDataForLogin(String ecode){
        long result =-1;

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            result = db.delete(Table_Entry_Form, Key_Ecode+"<>?",new String[]{ecode});
            db.close();
        }catch(Exception exc){
            exc.getMessage();
        }
        return  result;
    }

}
