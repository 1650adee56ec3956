/*
 * Plain holder of two public String fields: PAYMENTMODECODE and PAYMENTMODENAME.
 */
package com.fentevo.worldex.Models;

public class PaymentModeInfo {
    public String PAYMENTMODECODE;
    public String PAYMENTMODENAME;
}
