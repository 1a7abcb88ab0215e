/*
 * Runs firmware uploads one at a time on its own looper thread so the UI thread never blocks on
 * FTP. start() must run and the looper must be prepared before upload; until then workHandler is
 * null and requests are dropped silently. The UI handler is read only when an upload runs, so it
 * may be set after upload is called but before the task executes.
 */
package com.fh.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.fh.hdutil.FTPClientUtil;
import com.lanvifen.rxdrone.MainApplication;

/**
 * Worker thread for firmware uploads: upload(fileName) runs FTPClientUtil.uploadFile on this
 * thread's looper, and the result reaches the UI handler as what 260 (see FTPClientUtil).
 */
public class FtpHandlerThread extends HandlerThread {
    private final Context context;
    private Handler uiHandler;
    private Handler workHandler;

    public FtpHandlerThread(String name, Context context, MainApplication application) {
        super(name);
        this.context = context;
    }

    public void setUIHandler(Handler handler) {
        uiHandler = handler;
    }

    @Override
    protected void onLooperPrepared() {
        // Runs on this thread once start() has prepared its looper, which is what makes upload
        // usable.
        workHandler = new Handler(getLooper());
    }

    public void upload(final String fileName) {
        // Calls made before the looper is ready are discarded, not queued.
        if (workHandler == null) return;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each posted upload finishes before the next begins, since they share one looper.
                FTPClientUtil.getInstance().uploadFile(fileName, "", uiHandler, context);
            }
        });
    }
}
