/*
 * Tests the FLAG_DEBUGGABLE bit of the running app's ApplicationInfo and hands the result to
 * Dbug.openOrCloseDebug, so a build without that flag turns the log off.
 */
package com.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.fh.util.Dbug;

/**
 * Turns the app's debug log on for debuggable builds only.
 */
public class LogUtil {

    public static void registUtil(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Dbug.openOrCloseDebug(debuggable);
    }
}
