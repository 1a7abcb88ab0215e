/*
 * Shows toasts from any thread by running the work inline on the main thread or posting it there.
 * Nothing is shown when init was never called.
 */
package com.fh.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * App-wide toasts from any thread; init(Context) must run first (MainApplication.onCreate).
 * show() reuses one toast so quick repeats replace each other instead of queueing.
 */
public class ToastUtils {
    private static Context sContext;
    /**
     * Created on first show and reused afterwards; it is only touched on the main thread, where
     * post runs every task.
     */
    private static Toast sToast;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void show(int resId) {
        if (sContext != null) show(sContext.getString(resId));
    }

    /**
     * Before init, sContext is null and post drops the message.
     */
    public static void show(final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (sToast == null) {
                    sToast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
                } else {
                    sToast.setText(msg);
                }
                sToast.show();
            }
        });
    }

    public static void showToastShort(final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                // A new toast every time, so several calls queue and show one after another,
                // unlike show.
                Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void post(Runnable r) {
        if (sContext == null) return;
        // Running inline on the main thread shows the toast at once instead of waiting one loop
        // turn.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sHandler.post(r);
        }
    }
}
