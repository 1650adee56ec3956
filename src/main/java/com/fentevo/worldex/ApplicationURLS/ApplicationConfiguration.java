package com.fentevo.worldex.ApplicationURLS;

/**
 * The API token the server expects in DeviceToken, as a header of a GET or a form field of a POST.
 */
public class ApplicationConfiguration {

    private static final String DEVICE_TOKEN = "WX-API-7f3c9a2e";

    public static String GetToken() {
        return DEVICE_TOKEN;
    }
}
