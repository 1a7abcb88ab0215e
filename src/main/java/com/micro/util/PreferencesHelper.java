/*
 * Opens one private preferences file under a fixed name, so every caller reads and writes the same
 * keys. remove applies its change asynchronously and returns at once.
 */
package com.micro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app-wide preferences file (root path name, remembered Wi-Fi, device version text, flash).
 */
public class PreferencesHelper {
    private static final String NAME = "app_preferences";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void remove(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }
}
