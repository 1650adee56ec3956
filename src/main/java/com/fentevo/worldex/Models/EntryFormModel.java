/*
 * Holds one locally stored entry as thirty-one public String fields, with no logic. RTOFragment
 * reads the fields directly: it shows AwbNo, Amount, Address and Phone and treats the Address text
 * "null" as empty. It reads IsUpdatedOnLive "0" as NO and "1" as already sent, and passes AwbNo to
 * BackgroundService. Values such as Amount and Latitude stay text.
 */
package com.fentevo.worldex.Models;

public class EntryFormModel {
    public String AwbNo;
    public String Consignee;
    public String DeliveryStatus;
    public String RcRelation;
    public String RcName;
    public String RcPhone;
    public String PaymentType;
    public String Amount;
    public String ReceivedAmount;
    public String IdProof;
    public String IdProofNo;
    public String Remarks;
    public String RcRemark;
    public String NegativeRemarks;
    public String Image;
    public String Signature;
    public String TotalRecord;
    public String RunSheetNo;
    public String Address;
    public String ConsigneePin;
    public String RcTime;
    public String Phone;
    public String CreatedDate;
    public String ServerDate;
    public String IsUpdatedOnLive;
    public String Latitude;
    public String Longitude;
    public String DeliveryTime;
    public String BoxNo;
    public String BoxWeight;
    public String Ecode;
}
