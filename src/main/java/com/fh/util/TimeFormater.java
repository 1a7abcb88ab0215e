/*
 * Same per-call formatter approach; Locale.US keeps ASCII digits, so file names stay the same on
 * every device locale.
 */
package com.fh.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormater {

    /** File-name form, e.g. "20240501_130203" (photo names). */
    public static String formatYMD_HMS(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }
}
