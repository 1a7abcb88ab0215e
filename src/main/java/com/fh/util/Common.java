/*
 * Formats second counts as clock text. intToTime(3725) gives "01:02:05", hours never wrap at 24;
 * intToTime2(3725) gives "62:05".
 */
package com.fh.util;

import java.util.Locale;

public class Common {

    /** Seconds as "HH:mm:ss" (recording timer). */
    public static String intToTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Seconds as "mm:ss" (music progress); minutes keep counting past 59. */
    public static String intToTime2(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
