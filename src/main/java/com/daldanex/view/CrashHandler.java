package com.daldanex.view;

import android.content.Context;

import com.lanvifen.bean.FileInfo;
import com.lanvifen.rxdrone.MainApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to crash/crash_<time>.txt in the app's external files folder,
 * then lets the previous handler end the process. checkCrashFile lists those files, newest first,
 * in MainApplication's debug_list (shared from the settings screen).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private File crashDir;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        File base = context.getExternalFilesDir(null);
        crashDir = new File(base != null ? base : context.getFilesDir(), "crash");
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void checkCrashFile() {
        File[] files = crashDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (int i = files.length - 1; i >= 0; i--) {
            File file = files[i];
            MainApplication.getApplication().debug_list.add(new FileInfo(file.getName(), file.getAbsolutePath(),
                    false, file.length(), format.format(new Date(file.lastModified())), 0, false, 0));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        crashDir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(new File(crashDir, "crash_" + time + ".txt")));
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (IOException ignored) {
            // Nothing more can be done while the process is going down.
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
