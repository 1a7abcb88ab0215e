package com.daldanex.utils;

import android.content.Context;

/**
 * Holds the application context for UI helpers.
 */
public class UIUtils {
    private static Context context;

    public static void init(Context context) {
        UIUtils.context = context.getApplicationContext();
    }
}
