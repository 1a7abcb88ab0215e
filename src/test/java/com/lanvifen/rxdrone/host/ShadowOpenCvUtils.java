package com.lanvifen.rxdrone.host;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part for Robolectric: org.opencv.android.Utils' native, in Java. bitmapToMat makes the Mat
 * an RGBA picture (CV_8UC4) of the bitmap, as OpenCV does. Registered in robolectric.properties.
 */
@Implements(className = "org.opencv.android.Utils", isInAndroidSdk = false)
public class ShadowOpenCvUtils {

    @Implementation
    protected static void nBitmapToMat2(Bitmap b, long mat, boolean unPremultiplyAlpha) {
        int w = b.getWidth(), h = b.getHeight();
        int[] argb = new int[w * h];
        b.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgba = ShadowOpenCvMat.create(mat, h, w, 24 /* CV_8UC4 */).data;
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            rgba[i * 4] = (byte) (c >> 16);
            rgba[i * 4 + 1] = (byte) (c >> 8);
            rgba[i * 4 + 2] = (byte) c;
            rgba[i * 4 + 3] = (byte) (c >>> 24);
        }
    }
}
