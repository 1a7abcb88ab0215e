// Stand-in for com.opencvstitcher.OpencvStitcher, a native OpenCV panorama stitcher. This one
// joins the shots it was given side by side, in the order given, scaled to a common height, and
// saves the result as a JPEG file.
package com.opencvstitcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OpencvStitcher {
    private static final List<Bitmap> images = new ArrayList<>();

    public void setImage(Bitmap bitmap) {
        synchronized (images) {
            images.add(bitmap);
        }
    }

    /** Adds the last shot and writes the panorama to path. 0 on success, -1 without shots, -2 when the file cannot be written. */
    public int finishStitcher(Bitmap last, String path) {
        synchronized (images) {
            if (last != null) images.add(last);
            if (images.isEmpty()) return -1;
            int height = Integer.MAX_VALUE, width = 0;
            for (Bitmap b : images) height = Math.min(height, b.getHeight());
            for (Bitmap b : images) width += b.getWidth() * height / b.getHeight();
            Bitmap pano = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(pano);
            int x = 0;
            for (Bitmap b : images) {
                int w = b.getWidth() * height / b.getHeight();
                // Shots are only scaled and laid edge to edge, with no feature matching, warping
                // or blending, unlike OpenCV's stitcher, which aligns overlapping shots.
                canvas.drawBitmap(b, null, new Rect(x, 0, x + w, height), null);
                x += w;
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                return pano.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -2;
            } catch (IOException e) {
                return -2;
            } finally {
                pano.recycle();
            }
        }
    }

    public static void stitchImageRelease() {
        synchronized (images) {
            images.clear();
        }
    }
}
