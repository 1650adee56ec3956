/*
 * Plain holder of fifteen public String fields with no logic. Every value, including PICKUPWEIGHT,
 * PIECES and PDATE, is text, so callers must parse any number or date themselves.
 */
package com.fentevo.worldex.Models;

public class AssignedPickupsInfo {
    public String PICKUPID;
    public String PICKUPREQNO;
    public String AWBNO;
    public String CLIENT;
    public String CONSIGNORMOBILENO;
    public String ORIGIN;
    public String DESTINATION;
    public String PDATE;
    public String PICKUPSTATUS;
    public String CONSIGNEEADDRESS;
    public String CONSIGNORPIN;
    public String PAYMENTTYPE;
    public String PICKUPWEIGHT;
    public String PIECES;
    public String PICKUPTIME;
}
