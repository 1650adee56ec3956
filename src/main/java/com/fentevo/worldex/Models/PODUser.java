/*
 * Plain holder of seven public String fields, with no logic or validation.
 */
package com.fentevo.worldex.Models;

public class PODUser {
    public String ECode;
    public String EName;
    public String UserPassword;
    public String IMEINo;
    public String AppVersion;
    public String ServerDate;
    public String Result;
}
