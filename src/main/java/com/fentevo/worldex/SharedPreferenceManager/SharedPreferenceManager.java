/*
 * Static helpers over one private preferences file, each opened through the application context so
 * that any Context can be passed. Missing keys give false or an empty string, so callers should
 * check getSharedPreferenceExistence before they rely on getECode or getEName.
 */
package com.fentevo.worldex.SharedPreferenceManager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the login that LoginActivity saves in the LoginCredentials preferences.
 */
public class SharedPreferenceManager {

    private static final String PREFERENCE_NAME = "LoginCredentials";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getSharedPreferenceExistence(Context context) {
        return getPreferences(context).getBoolean("Initialized", false);
    }

    public static String getECode(Context context) {
        return getPreferences(context).getString("ECode", "");
    }

    public static String getEName(Context context) {
        return getPreferences(context).getString("EName", "");
    }

    public static void removeSharedPreference(Context context) {
        // commit writes synchronously and removes every key, Initialized included, so
        // getSharedPreferenceExistence returns false afterwards.
        getPreferences(context).edit().clear().commit();
    }
}
