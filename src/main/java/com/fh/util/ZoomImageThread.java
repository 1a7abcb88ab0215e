/*
 * Background worker that decodes queued JPEG frames, scales them, re-encodes them and passes each
 * one on. Producers call addData from any thread; run takes frames one at a time and calls the
 * listener on this thread. stopThread only ends intake: frames already queued are still processed,
 * and only then does the stop error go out.
 */
package com.fh.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fh.beans.StreamInfo;
import com.jieli.lib.stream.udp.IActionListener;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Rescales queued JPEG frames to width x height and hands each result (type 2, JPEG) to the
 * listener. When stopped it reports ERROR_STOPPED, which the recorders take as "finish the file".
 */
public class ZoomImageThread extends Thread {
    public static final int ERROR_DECODE = 1579;
    public static final int ERROR_STOPPED = 1580;
    private static final String TAG = "ZoomImageThread";
    /**
     * Capacity 30: when the worker falls behind, addData returns false and the frame is dropped
     * instead of blocking the producer.
     */
    private final LinkedBlockingQueue<StreamInfo> queue = new LinkedBlockingQueue<>(30);
    private final int width;
    private final int height;
    private final IActionListener<StreamInfo> listener;
    private volatile boolean running = true;

    public ZoomImageThread(int width, int height, IActionListener<StreamInfo> listener) {
        super(TAG);
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    /** false when the thread is stopping or the queue is full. */
    public boolean addData(StreamInfo info) {
        return running && info != null && info.getData() != null && queue.offer(info);
    }

    public void stopThread() {
        running = false;
        // The interrupt wakes a poll that is waiting, so the loop notices the stop without waiting
        // out the 100 ms timeout.
        interrupt();
    }

    @Override
    public void run() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Continuing while the queue is non-empty drains frames accepted before the stop.
        while (running || !queue.isEmpty()) {
            StreamInfo info;
            try {
                info = queue.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // The interrupt from stopThread lands here; the loop condition then decides
                // whether to drain or end.
                continue;
            }
            if (info == null) continue;
            byte[] data = info.getData();
            Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
            // An undecodable frame is reported and skipped; the thread keeps running.
            if (src == null) {
                if (listener != null) listener.onError(ERROR_DECODE, "frame is not an image");
                continue;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
            // The buffer is reused across frames; reset empties it, and toByteArray hands each
            // listener its own copy.
            out.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // createScaledBitmap can return the source itself when the size already matches, so
            // recycling both without this check would free the same bitmap twice.
            if (scaled != src) scaled.recycle();
            src.recycle();
            if (listener != null) listener.onSuccess(new StreamInfo(2, width, height, out.toByteArray()));
        }
        Dbug.i(TAG, "zoom thread stopped");
        // Sent exactly once, after the last frame, so listeners know no onSuccess follows.
        if (listener != null) listener.onError(ERROR_STOPPED, "zoom thread stopped");
    }
}
