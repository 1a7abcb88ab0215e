/*
 * One-shot job that decodes a JPEG, scales it, writes it at quality 95 and reports the outcome. It
 * runs on whatever thread executes it, and the listener is called on that thread, once, with
 * either the saved path or an error.
 */
package com.fh.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jieli.lib.stream.udp.IActionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Rescales one JPEG to width x height and saves it as savePath/filename; the listener gets the
 * saved file's path.
 */
public class ZoomJpgThread implements Runnable {
    public static final int ERROR_DECODE = 1;
    public static final int ERROR_WRITE = 2;
    private final byte[] data;
    private final String savePath;
    private final String filename;
    private final int width;
    private final int height;
    private final IActionListener<String> listener;

    public ZoomJpgThread(byte[] data, String savePath, String filename, int width, int height,
                         IActionListener<String> listener) {
        this.data = data;
        this.savePath = savePath;
        this.filename = filename;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Null data is treated like data that cannot be decoded.
        Bitmap src = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (src == null) {
            if (listener != null) listener.onError(ERROR_DECODE, "frame is not an image");
            return;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
        File dir = new File(savePath);
        File file = new File(dir, filename);
        boolean ok;
        // The mkdirs result is ignored; if the folder cannot be made, opening the file throws and
        // the run ends in ERROR_WRITE.
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // compress returns false when encoding fails, which is reported the same way as an
            // IOException.
            ok = scaled.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        } catch (IOException e) {
            ok = false;
        }
        // The scaled bitmap may be the source itself, so it is recycled only when it is a separate
        // object.
        if (scaled != src) scaled.recycle();
        src.recycle();
        // Both bitmaps are freed before this point, even when nobody listens for the result.
        if (listener == null) return;
        if (ok) {
            listener.onSuccess(file.getPath());
        } else {
            listener.onError(ERROR_WRITE, "cannot write " + file.getPath());
        }
    }
}
