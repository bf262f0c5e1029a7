/*
 * Reads and writes string, int and boolean settings in one private preferences file named
 * "datarecovery", looked up through the application's context on every call. Writes use apply, so
 * they are queued to disk in the background, while reads in the same process see the new value at
 * once.
 */
package com.valdebex.datarecovery.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdebex.datarecovery.DataRecoveryApp;

/**
 * The app's settings, in SharedPreferences of the application context.
 */
public class SharedUtil {
    /**
     * Every getter and setter resolves the file here; the platform hands back the same instance
     * for the same name.
     */
    private static SharedPreferences preferences() {
        return DataRecoveryApp.getContext().getSharedPreferences("datarecovery", Context.MODE_PRIVATE);
    }

    /** null when unset */
    public static String getString(String key) {
        return preferences().getString(key, null);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /** 0 when unset */
    public static int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    /** false when unset */
    public static boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
