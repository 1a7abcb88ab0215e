/*
 * Each start command runs the scan on its own thread, which reads the folder, the media store and
 * each video's length. Only the finished lists are handed to the main thread. Two media-store
 * queries build maps from absolute path to content Uri, and the loop uses them to attach a Uri to
 * each FileInfo. The application's lists are replaced whole, never changed in place, so album
 * pages reading them on the main thread see either the old list or the new one.
 */
package com.daldanex.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.daldanex.utils.MusicControlUtils;
import com.fh.hdutil.AppUtils;
import com.lanvifen.bean.FileInfo;
import com.lanvifen.rxdrone.MainApplication;

import io.microshow.rxffmpeg.VideoUitls;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Scans the app's camera folder (cmd 2000 from the album, 2002 at start-up) into
 * MainApplication's snapshot_list (photos) and record_list (videos), newest first, then tells the
 * album pages to redraw. Files the media store has indexed keep its Uri.
 */
public class ScanLocationService extends Service {
    /**
     * Bound to the main looper, so the list swap and the redraw run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int cmd = intent == null ? 0 : intent.getIntExtra("cmd", 0);
        // Each accepted command starts a new thread, so two quick commands scan twice and the scan
        // that finishes last sets the lists.
        if (cmd == 2000 || cmd == 2002) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    scan();
                }
            }, "scan_location").start();
        }
        return START_NOT_STICKY;
    }

    private void scan() {
        File dir = new File(AppUtils.getCameraPath());
        File[] files = dir.listFiles();
        // A missing or unreadable folder scans as empty, which still replaces both lists with
        // empty ones.
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Descending lastModified puts the newest first, and that order is kept when the
                // files are split into the two lists.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        Map<String, Uri> photoUris = indexedUris(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dir);
        Map<String, Uri> videoUris = indexedUris(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, dir);
        // A new instance per scan, since SimpleDateFormat instances must not be shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        final List<FileInfo> photos = new ArrayList<>();
        final List<FileInfo> videos = new ArrayList<>();
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            boolean isPhoto = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            boolean isVideo = name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".mov");
            // Directories and other extensions are skipped.
            if (!file.isFile() || !(isPhoto || isVideo)) {
                continue;
            }
            FileInfo info = new FileInfo(file.getName(), file.getAbsolutePath(), isVideo, file.length(),
                    format.format(new Date(file.lastModified())), 1, false, 1);
            // Looked up by absolute path. A file the store has not indexed gets a null Uri, and
            // the album then opens it through FileProvider.
            info.setUri((isVideo ? videoUris : photoUris).get(file.getAbsolutePath()));
            if (isVideo) {
                // The cast applies before the division, so the value is truncated to int and then
                // divided by 1000 with integer division, e.g. 12500 becomes 12.
                info.setDuration((int) VideoUitls.getDuration(file.getAbsolutePath()) / 1000);
            }
            (isVideo ? videos : photos).add(info);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainApplication app = MainApplication.getApplication();
                app.snapshot_list = photos;
                app.record_list = videos;
                MusicControlUtils.getInstance().changeNotify(ScanLocationService.this);
            }
        });
    }

    private Map<String, Uri> indexedUris(Uri table, File dir) {
        Map<String, Uri> uris = new HashMap<>();
        Cursor cursor = getContentResolver().query(table,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{dir.getAbsolutePath() + "/%"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // DATA is the key, and appending the row id to the table gives the Uri.
                uris.put(cursor.getString(1), ContentUris.withAppendedId(table, cursor.getLong(0)));
            }
            cursor.close();
        }
        return uris;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
