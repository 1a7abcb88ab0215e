/*
 * Formats milliseconds in the device's default time zone, building a new formatter per call
 * because SimpleDateFormat is not thread-safe.
 */
package com.fh.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormate {

    /** Display form, e.g. "2024-05-01 13:02:03" (file create time in the album). */
    public static String formatYMD_HMS(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
