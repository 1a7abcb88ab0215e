/*
 * A lazily created singleton with no state of its own: each method builds an Intent and either
 * starts a service or sends a local broadcast. Music commands go to MusicPlayerService by explicit
 * class, and scan requests go to ScanLocationService with cmd 2000. Album messages reach every
 * AlbumPageFragment receiver registered in this process.
 */
package com.daldanex.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.daldanex.service.MusicPlayerService;
import com.daldanex.service.ScanLocationService;

/**
 * Starts and stops the background music, and carries the album screen's messages to its pages
 * (local broadcast ACTION_ALBUM, extra "msg") and to ScanLocationService (rescan).
 */
public class MusicControlUtils {
    /**
     * Receivers must register for this exact action, and LocalBroadcastManager delivers only
     * within this process.
     */
    public static final String ACTION_ALBUM = "com.daldanex.album";
    public static final String EXTRA_MSG = "msg";
    public static final String EXTRA_STATUS = "status";
    /** Lists changed: pages redraw. */
    public static final int MSG_CHANGE = 1;
    /** Device page deletes its selected files. */
    public static final int MSG_DELETE = 2;
    /** Selection mode on/off ("status"). */
    public static final int MSG_SELECT_MODE = 3;
    /** Device page selects or clears all its files ("status"). */
    public static final int MSG_SELECT_ALL_DEV = 4;

    /**
     * Guarded by the synchronized getInstance.
     */
    private static MusicControlUtils instance;

    public static synchronized MusicControlUtils getInstance() {
        if (instance == null) {
            instance = new MusicControlUtils();
        }
        return instance;
    }

    public void cmd_start(Context context, String path) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra(MusicPlayerService.EXTRA_CMD, MusicPlayerService.CMD_START);
        intent.putExtra(MusicPlayerService.EXTRA_PATH, path);
        // A null path makes the service stop the current track and play nothing.
        context.startService(intent);
    }

    public void cmd_stop(Context context) {
        Intent intent = new Intent(context, MusicPlayerService.class);
        intent.putExtra(MusicPlayerService.EXTRA_CMD, MusicPlayerService.CMD_STOP);
        // startService creates the service if it is not running, and it then finds no player to
        // stop.
        context.startService(intent);
    }

    public void changeNotify(Context context) {
        send(context, MSG_CHANGE, false);
    }

    public void deleteNotify(Context context) {
        // Only the device page acts on it, and the local pages just redraw.
        send(context, MSG_DELETE, false);
    }

    /**
     * Rescans the local photo and video folders; the pages redraw when the scan is done.
     */
    public void sedScanMsg(Context context) {
        Intent intent = new Intent("com.daldanex.service.scanlocation");
        // setClass makes the intent explicit, so the action string does not decide the target.
        intent.setClass(context, ScanLocationService.class);
        // 2000 is one of the two cmd values ScanLocationService accepts.
        intent.putExtra("cmd", 2000);
        context.startService(intent);
    }

    public void sedSelectSwitchStatusMsg(Context context, boolean open) {
        send(context, MSG_SELECT_MODE, open);
    }

    public void cancelSelectSwitchStatusMsg(Context context, boolean selectAll) {
        // Sends MSG_SELECT_ALL_DEV, where true selects every device file and false clears them.
        send(context, MSG_SELECT_ALL_DEV, selectAll);
    }

    private void send(Context context, int msg, boolean status) {
        Intent intent = new Intent(ACTION_ALBUM);
        intent.putExtra(EXTRA_MSG, msg);
        // The status is always sent, and messages that give it no meaning send false.
        intent.putExtra(EXTRA_STATUS, status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
