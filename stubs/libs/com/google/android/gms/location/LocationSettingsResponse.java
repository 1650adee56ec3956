/*
 * Stand-in for Google Play services' LocationSettingsResponse (not Google's code): the result of a
 * settings check that passed.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
