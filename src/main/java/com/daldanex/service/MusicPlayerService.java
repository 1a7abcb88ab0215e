/*
 * Takes commands only through startService intents carrying EXTRA_CMD, as MusicControlUtils sends
 * them, and holds at most one MediaPlayer at a time.
 */
package com.daldanex.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the chosen music track while a video is recorded; stops on CMD_STOP or when destroyed.
 */
public class MusicPlayerService extends Service {
    public static final String EXTRA_CMD = "cmd";
    public static final String EXTRA_PATH = "path";
    public static final int CMD_START = 1;
    public static final int CMD_STOP = 2;

    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int cmd = intent.getIntExtra(EXTRA_CMD, 0);
            if (cmd == CMD_START) {
                start(intent.getStringExtra(EXTRA_PATH));
            } else if (cmd == CMD_STOP) {
                stop();
            }
        }
        // With START_NOT_STICKY, a service the system kills is not restarted to resume playback.
        return START_NOT_STICKY;
    }

    private void start(String path) {
        // Releasing the old player first means a second start replaces the track instead of
        // playing over it.
        stop();
        if (path == null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare blocks the calling thread until the file is ready. A read failure releases
            // the player and leaves it null.
            player.prepare();
            player.start();
        } catch (IOException e) {
            stop();
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
