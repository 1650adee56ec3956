/*
 * Plain holder of three public String fields: CCODE, CNAME and CLIENT.
 */
package com.fentevo.worldex.Models;

public class ClientMaster {
    public String CCODE;
    public String CNAME;
    public String CLIENT;
}
