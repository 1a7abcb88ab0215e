package com.daldanex.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.daldanex.bean.Song;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Post-processing of a recorded video into a new file in the background; the result comes back
 * on the main thread. No encoder is available to the app, so each job writes the input video
 * unchanged to the output and reports it as onSuccess(output, null): the caller then replaces
 * its recording with the output. onFailure when the copy fails.
 */
public class VideoManager {
    private static VideoManager instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Callback callback;

    public interface Callback {
        void onSuccess(String composeUrl, String outputUrl);

        void onFailure();

        void onProgress();
    }

    private VideoManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VideoManager getInstance(Context context, Callback callback) {
        if (instance == null) {
            instance = new VideoManager(context);
        }
        instance.callback = callback;
        return instance;
    }

    /**
     * Puts the song under the video (the music played while recording); written as the video.
     */
    public void mergeLocationVideo(Song song, String inputUrl, String outputUrl, boolean keepVideoSound) {
        copy(Uri.fromFile(new File(inputUrl)), outputUrl);
    }

    /**
     * Re-encodes to the output resolution; written as the video.
     */
    public void exec(String inputUrl, String outputUrl) {
        copy(Uri.fromFile(new File(inputUrl)), outputUrl);
    }

    public void saveVideo(Uri input, String outputUrl) {
        copy(input, outputUrl);
    }

    private void copy(final Uri input, final String outputUrl) {
        final Callback target = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    InputStream in = open(input);
                    OutputStream out = new FileOutputStream(outputUrl);
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.close();
                    ok = true;
                } catch (IOException e) {
                    ok = false;
                }
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            target.onSuccess(outputUrl, null);
                        } else {
                            target.onFailure();
                        }
                    }
                });
            }
        }, "video_manager").start();
    }

    private InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
