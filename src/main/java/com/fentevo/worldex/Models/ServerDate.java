/*
 * Plain holder of one public String field, SERVERDATE, kept as text.
 */
package com.fentevo.worldex.Models;

public class ServerDate {
    public String SERVERDATE;
}
