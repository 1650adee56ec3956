/*
 * Plain holder for one public String field, with no behaviour.
 */
package com.fentevo.worldex.Models;

public class AndroidVersion {
    public String ANDROIDVERSION;
}
