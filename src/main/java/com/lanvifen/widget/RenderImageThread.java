/*
 * Holds only two static display flags, one shared copy for the whole process.
 */
package com.lanvifen.widget;

/**
 * Display flags shared by the control screens: iSMVmode while the MV (filter) mode is on, isRev
 * while the picture is shown turned round.
 */
public class RenderImageThread {
    public static boolean iSMVmode;
    public static boolean isRev;
}
