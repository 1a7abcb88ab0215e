/*
 * Copies pixels between Android bitmaps and the Mat byte buffers kept by ShadowOpenCvMat, so code
 * that calls OpenCV's Utils runs without native libraries. One direction unpacks each packed ARGB
 * int into four RGBA bytes; the other packs them back.
 */
package com.lanvifen.rxdrone.host;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part for Robolectric: org.opencv.android.Utils' natives, in Java. bitmapToMat makes the Mat
 * an RGBA picture (CV_8UC4) of the bitmap, as OpenCV does; matToBitmap draws such a Mat back into a
 * bitmap of its size. Registered in robolectric.properties.
 */
@Implements(className = "org.opencv.android.Utils", isInAndroidSdk = false)
public class ShadowOpenCvUtils {

    @Implementation
    protected static void nBitmapToMat2(Bitmap b, long mat, boolean unPremultiplyAlpha) {
        int w = b.getWidth(), h = b.getHeight();
        int[] argb = new int[w * h];
        b.getPixels(argb, 0, w, 0, 0, w, h);
        // The Mat is sized with rows = height and cols = width. Pixel i therefore sits at bytes 4i
        // to 4i+3, in the same row-major order that getPixels used.
        byte[] rgba = ShadowOpenCvMat.create(mat, h, w, 24 /* CV_8UC4 */).data;
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            rgba[i * 4] = (byte) (c >> 16);
            rgba[i * 4 + 1] = (byte) (c >> 8);
            rgba[i * 4 + 2] = (byte) c;
            rgba[i * 4 + 3] = (byte) (c >>> 24);
        }
    }

    @Implementation
    protected static void nMatToBitmap2(long mat, Bitmap b, boolean premultiplyAlpha) {
        ShadowOpenCvMat.Pixels p = ShadowOpenCvMat.pixels(mat);
        int[] argb = new int[p.rows * p.cols];
        for (int i = 0; i < argb.length; i++) {
            // Masking with 0xff undoes Java's sign extension, so a stored byte 0x80 adds 128 to
            // its channel, not -128.
            argb[i] = (p.data[i * 4 + 3] & 0xff) << 24 | (p.data[i * 4] & 0xff) << 16
                    | (p.data[i * 4 + 1] & 0xff) << 8 | (p.data[i * 4 + 2] & 0xff);
        }
        b.setPixels(argb, 0, p.cols, 0, 0, p.cols, p.rows);
    }
}
