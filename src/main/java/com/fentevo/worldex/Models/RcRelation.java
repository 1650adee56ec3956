/*
 * Plain holder of two public String fields: RCRELATIONCODE and RCRELATIONNAME.
 */
package com.fentevo.worldex.Models;

public class RcRelation {
    public String RCRELATIONCODE;
    public String RCRELATIONNAME;
}
