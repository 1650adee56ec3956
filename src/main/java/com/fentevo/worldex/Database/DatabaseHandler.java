/*
 * Defines the app's on-device SQLite database: its file name, version, and the names of nine
 * tables and their columns. These are kept as protected constants so the insert and delete
 * subclasses address one shared schema. SQLiteOpenHelper opens the file lazily: the first
 * getWritableDatabase call on a fresh install runs onCreate, which builds every table, and a
 * raised version runs onUpgrade, which reruns the same create statements. Every table has an
 * autoincrementing integer _ID key, and every other column is TEXT except the login table's
 * integer LoggedInStatus.
 */
package com.fentevo.worldex.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base for the insert and delete handlers; each of their methods opens and closes its own
 * connection through getWritableDatabase rather than holding one open.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	protected static final int DATABASE_VERSION = 1;
	/**
	 * File created in the app's private database directory; every subclass instance opens this
	 * same file.
	 */
	protected static final String DATABASE_NAME = "B4EDatabase.db";

	// Table Names
	protected static final String Table_Login = "LoginDetail";
	/**
	 * Holds one row per entry; the insert handler writes either a full row or a six-column row,
	 * and the delete handler prunes it by CreatedDate or Ecode.
	 */
	protected static final String Table_Entry_Form = "EntryFormModel";
	/**
	 * This and the six tables below are master lists with one layout: _ID, a code column, then one
	 * or two text columns; the insert handler loads each from a list in one transaction.
	 */
	protected static final String Table_Client_Master = "ClientMaster";
	protected static final String Table_Destination_Master = "DestinationMaster";
	protected static final String Table_Branch_Master = "BranchMaster";
	protected static final String Table_Packet_Status_Master = "PacketStatusMaster";
	protected static final String Table_Rc_Relation_Master = "RcRelationMaster";
	protected static final String Table_Rc_Remarks_Master = "RcRemarksMaster";
	protected static final String Table_Payment_Mode_Master = "PaymentModeMaster";

	/*Login Table Column*/
	protected static final String Key_Login_login_ID = "_ID";
	/**
	 * Column constants are only names; the CREATE statement in onCreate decides each column's
	 * order and type, so a new constant needs a matching entry there.
	 */
	protected static final String Key_Login_ECode = "ECode";
	protected static final String Key_Login_EName = "EName";
	protected static final String Key_Login_User_Password = "UserPassword";
	protected static final String Key_Login_IEMINO = "IMEINo";
	protected static final String Key_Login_AppVersion = "AppVersion";
	protected static final String Key_Login_Created_Date = "CreatedDate";
	protected static final String Key_Login_ServerDate = "ServerDate";
	/**
	 * Declared INTEGER, so the "1" string written at login is stored as the integer 1 by SQLite's
	 * type affinity.
	 */
	protected static final String Key_Login_LoggedInStatus = "LoggedInStatus";
	protected static final String Key_Login_Result = "Result";

	/*Entry form Table Column*/
	protected static final String Key_Entry_Form_ID = "_ID";
	protected static final String Key_Awb_No = "AwbNo";
	protected static final String Key_Consignee = "Consignee";
	protected static final String Key_Delivery_Status = "DeliveryStatus";
	protected static final String Key_Rc_Relation = "RcRelation";
	protected static final String Key_Rc_Name = "RcName";
	protected static final String Key_Rc_Phone = "RcPhone";
	protected static final String Key_Payment_Type = "PaymentType";
	/**
	 * Amounts, like every entry-form column except _ID, are declared TEXT, so SQL ordering on them
	 * compares strings: "100" sorts before "20".
	 */
	protected static final String Key_Cod_Amount = "CodAmount";
	protected static final String Key_Received_Amount = "ReceivedAmount";
	protected static final String Key_Id_Proof = "IdProof";
	protected static final String Key_Id_Proof_No = "IdProofNo";
	protected static final String Key_Remarks = "Remarks";
	protected static final String Key_Rc_Remark = "RcRemark";
	protected static final String Key_Negative_Remarks = "NegativeRemarks";
	protected static final String Key_Image = "Image";
	protected static final String Key_Signature = "Signature";
	protected static final String Key_TotalRecord = "TotalRecord";
	protected static final String Key_RunSheetNo = "RunSheetNo";
	protected static final String Key_ConsigneeAddress = "ConsigneeAddress";
	protected static final String Key_ConsigneePin = "ConsigneePin";
	protected static final String Key_RcTime = "RcTime";
	protected static final String Key_Phone = "Phone";
	/**
	 * Same column name as the login table's CreatedDate but in the entry-form table; the delete
	 * handler keeps only rows whose value equals a given string, so callers must pass the exact
	 * text stored at insert.
	 */
	protected static final String Key_P_CreatedDate = "CreatedDate";
	protected static final String Key_P_ServerDate = "ServerDate";
	/**
	 * SQLite matches column names without regard to case, so the lowercase "isupdate" is found
	 * under any capitalisation; new full entry rows start with "0" here.
	 */
	protected static final String Key_IsUpdate = "isupdate";
	protected static final String Key_IsUpdatedOnLive = "IsUpdatedOnLive";
	protected static final String Key_Latitude = "Latitude";
	protected static final String Key_Longitude = "Longitude";
	protected static final String Key_DeliveryTime = "DeliveryTime";
	protected static final String Key_BoxNo = "BoxNo";
	protected static final String Key_BoxWeight = "BoxWeight";
	/**
	 * Distinct from the login table's ECode column; the delete handler removes entry rows whose
	 * Ecode differs from a given code.
	 */
	protected static final String Key_Ecode = "Ecode";

	/*Client Master Table Column*/
	protected static final String Key_Client_ID = "_ID";
	protected static final String Key_Client_CName = "CName" ;
    protected static final String Key_Client_CCode = "CCode" ;
    protected static final String Key_Client_Client = "Client" ;

	/*Destination Master Table Column*/
	protected static final String Key_Destination_ID = "_ID";
	protected static final String Key_Destination_DName = "DName" ;
	protected static final String Key_Destination_DCode = "DCode" ;
	protected static final String Key_Destination_Destination = "Destination" ;

	/*Branch Master Column*/
	protected static final String Key_Branch_ID = "_ID";
	protected static final String Key_Branch_BName = "BName" ;
	protected static final String Key_Branch_BCode = "BCode" ;
	protected static final String Key_Branch_Branch = "Branch" ;

	/*Packet Status Master*/
	protected static final String Key_Packet_Status_ID = "_ID";
	protected static final String Key_Packet_Status = "PacketStatus" ;
	protected static final String Key_Packet_Status_Code = "PacketStatusCode" ;

	/*Rc Relation Master*/
	protected static final String Key_Rc_Relation_ID = "_ID";
	protected static final String Key_Rc_Relation_Name = "RcRelationName" ;
	protected static final String Key_Rc_Relation_Code = "RcRelationCode" ;

	/*RC Remarks Master*/
	protected static final String Key_Rc_Remarks_ID = "_ID";
	protected static final String Key_Rc_Remarks_Code = "RcRemarksCode" ;
	protected static final String Key_Rc_Remarks = "RcRemarks" ;
	protected static final String Key_Rc_Remarks_PktStatus = "PktStatus" ;

	/*Payment Mode Master*/
	protected static final String Key_Payment_Mode_ID = "_ID";
	protected static final String Key_Payment_Mode_Code = "PMCode" ;
	protected static final String Key_Payment_Mode_Name = "PMName" ;

	/**
	 * Passes no CursorFactory, so the default cursor is used; no file is opened until a subclass
	 * asks for a database.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once, on the first open of a missing file; SQLiteOpenHelper wraps it in a transaction
	 * and records the version only after it returns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			/*Create login table*/
			String CREATE_LOGIN_TABLE = "CREATE TABLE IF NOT EXISTS " + Table_Login + " ("
					+ Key_Login_login_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ Key_Login_ECode + " TEXT,"
					+ Key_Login_EName + " TEXT,"
					+ Key_Login_IEMINO + " TEXT,"
					+ Key_Login_User_Password + " TEXT,"
					+ Key_Login_AppVersion + " TEXT,"
					+ Key_Login_Created_Date + " TEXT,"
					+ Key_Login_ServerDate + " TEXT, "
					+ Key_Login_LoggedInStatus + " INTEGER, "
					+ Key_Login_Result + " TEXT" +  " )";

			/*Create Entry From Table*/
			String CREATE_ENTRY_FORM_TABLE = "CREATE TABLE IF NOT EXISTS "+Table_Entry_Form+" ("
					+ Key_Entry_Form_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ Key_Awb_No +" TEXT,"
					+ Key_Consignee +" TEXT,"
					+ Key_Delivery_Status +" TEXT,"
					+ Key_Rc_Relation +" TEXT,"
					+ Key_Rc_Name +" TEXT,"
					+ Key_Rc_Phone +" TEXT,"
					+ Key_Payment_Type +" TEXT,"
					+ Key_Cod_Amount +" TEXT,"
					+Key_Received_Amount +" TEXT,"
					+ Key_Id_Proof +" TEXT,"
					+ Key_Id_Proof_No +" TEXT,"
					+ Key_Remarks +" TEXT,"
					+ Key_Rc_Remark +" TEXT,"
					+ Key_Negative_Remarks +" TEXT,"
					+ Key_Image +" TEXT,"
					+Key_Signature +" TEXT, "
					+Key_TotalRecord +" TEXT, "
					+Key_RunSheetNo +" TEXT, "
					+Key_ConsigneeAddress +" TEXT, "
					+Key_ConsigneePin +" TEXT, "
					+Key_RcTime +" TEXT, "
					+Key_Phone +" TEXT, "
					+Key_P_CreatedDate +" TEXT, "
					+Key_P_ServerDate+" TEXT, "
                    +Key_IsUpdate+" TEXT, "
					+Key_IsUpdatedOnLive+" TEXT, "
                    +Key_Latitude+" TEXT, "
					+Key_Longitude+" TEXT, "
                    +Key_DeliveryTime+" TEXT, "
					+Key_BoxNo+" TEXT, "
					+Key_BoxWeight+" TEXT, "
					+Key_Ecode+" TEXT "
					+" )" ;

            /*Create Client Master Table*/
		   String CREATE_CLIENT_MASTER_TABLE = "CREATE TABLE IF NOT EXISTS "+Table_Client_Master+" ("
                    +Key_Client_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
					+Key_Client_CCode +" TEXT,"
					+Key_Client_CName +" TEXT,"
                    +Key_Client_Client +" TEXT"
			        +" )";

            /*Create Destination Master Table*/
            String CREATE_DESTINATION_MASTER_TABLE = "CREATE TABLE IF NOT EXISTS "+Table_Destination_Master+" ("
                    +Key_Destination_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
			        +Key_Destination_DCode +" TEXT,"
					+Key_Destination_DName +" TEXT,"
                    +Key_Destination_Destination +" TEXT"
			        +" )";

            /*Create Branch Master Table*/
            String CREATE_BRANCH_MASTER_TABLE = "CREATE TABLE IF NOT EXISTS "+Table_Branch_Master+" ("
                    +Key_Branch_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
			        +Key_Branch_BCode +" TEXT,"
					+Key_Branch_BName +" TEXT,"
                    +Key_Branch_Branch +" TEXT"
			        +" )";

			/*Create Packet Status Master Table*/
			String CREATE_PACKET_STATUS_MASTER_TABLE = "CREATE TABLE IF NOT EXISTS "+Table_Packet_Status_Master+" ("
					+Key_Packet_Status_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
					+Key_Packet_Status_Code +" TEXT,"
					+ Key_Packet_Status +" TEXT"
					+" )";

			/*Create Rc Relation Master Table*/
			String CREATE_RC_RELATION_MASTER_TABLE = "CREATE TABLE IF NOT EXISTS "+Table_Rc_Relation_Master+" ("
					+Key_Rc_Relation_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
					+Key_Rc_Relation_Code +" TEXT,"
					+ Key_Rc_Relation_Name +" TEXT"
					+" )";

			/*Create Rc Remarks Master Table*/
			String CREATE_RC_REMARKS_MASTER_TABLE = "CREATE TABLE IF NOT EXISTS "+Table_Rc_Remarks_Master+" ("
					+Key_Rc_Remarks_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
					+Key_Rc_Remarks_Code +" TEXT,"
					+ Key_Rc_Remarks +" TEXT,"
					+ Key_Rc_Remarks_PktStatus +" TEXT"
					+" )";

			/*Create Payment Mode Master Table*/
			String CREATE_PAYMENT_MODE_MASTER_TABLE = "CREATE TABLE IF NOT EXISTS "+Table_Payment_Mode_Master+" ("
					+Key_Payment_Mode_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
					+Key_Payment_Mode_Code +" TEXT,"
					+Key_Payment_Mode_Name +" TEXT"
					+" )";

			// The tables have no foreign keys, so creation order does not matter; IF NOT EXISTS
			// lets onUpgrade rerun these statements without failing on tables that are already
			// there.
			db.execSQL(CREATE_PAYMENT_MODE_MASTER_TABLE);
			db.execSQL(CREATE_RC_REMARKS_MASTER_TABLE);
			db.execSQL(CREATE_RC_RELATION_MASTER_TABLE);
			db.execSQL(CREATE_PACKET_STATUS_MASTER_TABLE);
            db.execSQL(CREATE_BRANCH_MASTER_TABLE);
            db.execSQL(CREATE_DESTINATION_MASTER_TABLE);
            db.execSQL(CREATE_CLIENT_MASTER_TABLE);
			db.execSQL(CREATE_LOGIN_TABLE);
			db.execSQL(CREATE_ENTRY_FORM_TABLE);

		}catch (Exception e){
			// Letting the exception escape makes SQLiteOpenHelper roll back its transaction and
			// leave the version unset, so the next open runs onCreate again.
			throw e;
		}
	}

	/**
	 * Because every statement is CREATE TABLE IF NOT EXISTS, an upgrade adds only absent tables;
	 * existing tables keep their current columns and rows, and a changed column list in onCreate
	 * does not reach them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Create any missing tables
		onCreate(db);
	}

}
