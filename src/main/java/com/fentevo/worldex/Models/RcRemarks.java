/*
 * Plain holder of three public String fields: RCREMARKSCODE, RCREMARKS and PKTSTATUS.
 */
package com.fentevo.worldex.Models;

public class RcRemarks {
    public String RCREMARKSCODE;
    public String RCREMARKS;
    public String PKTSTATUS;
}
