// Stand-in for com.libyuv.util.YuvUtil, a JNI wrapper around libyuv. The pixel-format conversions
// the app calls are done here in Java.
package com.libyuv.util;

public class YuvUtil {
    /** Planar I420 (Y, U, V) to NV21 (Y, then interleaved V/U). */
    public static void yuvI420ToNV21(byte[] i420, byte[] nv21, int width, int height) {
        int ySize = width * height, cSize = ySize / 4;
        System.arraycopy(i420, 0, nv21, 0, ySize);
        for (int i = 0; i < cSize; i++) {
            nv21[ySize + 2 * i] = i420[ySize + cSize + i];
            nv21[ySize + 2 * i + 1] = i420[ySize + i];
        }
    }

    /**
     * libyuv ARGB (bytes B, G, R, A per pixel, stride pixels per row) to NV12 (Y, then
     * interleaved U/V), BT.601 limited range.
     */
    public static void ARGBToNV12(byte[] argb, byte[] nv12, int stride, int width, int height) {
        int ySize = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * stride + x) * 4;
                int b = argb[p] & 0xFF, g = argb[p + 1] & 0xFF, r = argb[p + 2] & 0xFF;
                nv12[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2x2 block only, unlike libyuv,
                // which averages all four pixels.
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int c = ySize + (y / 2) * width + x;
                    nv12[c] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    nv12[c + 1] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}
