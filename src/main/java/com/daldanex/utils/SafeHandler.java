/*
 * Runs on the main looper whichever thread builds it, and forwards each message to a weakly held
 * callback.
 */
package com.daldanex.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that passes each message to a callback it holds weakly, so a pending
 * message does not keep a finished activity alive.
 */
public class SafeHandler extends Handler {
    private final WeakReference<Handler.Callback> callback;

    public SafeHandler(Handler.Callback callback) {
        super(Looper.getMainLooper());
        // The caller must hold the callback strongly elsewhere. A callback nothing else refers to
        // can be collected, after which messages are dropped without notice.
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
