/*
 * Plain holder of three public String fields, with no logic or checks.
 */
package com.fentevo.worldex.Models;

public class DestinationMaster {
    public String DESTINATIONCODE;
    public String DESTINATIONNAME;
    public String DESTINATION;
}
