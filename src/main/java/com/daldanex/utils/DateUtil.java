/*
 * Formats a millisecond count as minutes and seconds.
 */
package com.daldanex.utils;

import java.util.Locale;

public class DateUtil {

    /**
     * Milliseconds as "mm:ss", rounded up to the second so a countdown ends on 00:00.
     */
    public static String getTime(int ms) {
        // For example, 1500 ms gives (1500 + 999) / 1000 = 2, shown as "00:02", and 61000 ms gives
        // "01:01".
        int seconds = (ms + 999) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
