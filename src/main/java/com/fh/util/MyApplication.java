/*
 * Process-wide registry of screens reached through a lazily created singleton. Screens are held
 * weakly, so a finished one can be garbage collected; its emptied reference stays in the list. The
 * list is a plain ArrayList, so additions should come from one thread, normally the main thread.
 */
package com.fh.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that registered themselves, so that they can be found later.
 */
public class MyApplication {

    private static MyApplication instance;
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }
}
