package com.fentevo.worldex.FirebaseCloudMessaging;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Gives the push token of this device; LoginActivity sends it as DeviceID so the server can push
 * to this device.
 */
public class MyFirebaseInstanceIDService {

    public String getDeviceToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
