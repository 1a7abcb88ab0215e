/*
 * Replaces Imgproc's colour-conversion and resize natives with loops over the bytes
 * ShadowOpenCvMat keeps under each Mat handle. Both read the source through ShadowOpenCvMat.pixels
 * and size the destination with create, which keeps the destination's array when size and type
 * already match. A gray result is also passed to openCVJni.putFrame, together with its handle and
 * size.
 */
package com.lanvifen.rxdrone.host;

import com.opencv.openCVJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part for Robolectric: the org.opencv.imgproc.Imgproc natives the app calls, in Java, on
 * 8-bit Mats: cvtColor from RGB/RGBA to GRAY (BT.601 luma) and to YUV I420 (BT.601 studio range,
 * chroma from each 2x2 block's first pixel, as OpenCV does), and bilinear resize. A gray Mat made
 * here from a frame is handed to the com.opencv.openCVJni stand-in as com.utility.MatUtil does.
 * Registered in robolectric.properties.
 */
@Implements(className = "org.opencv.imgproc.Imgproc", isInAndroidSdk = false)
public class ShadowOpenCvImgproc {

    /**
     * These are OpenCV's numbers for the four conversions; any other code throws
     * UnsupportedOperationException.
     */
    private static final int RGB2GRAY = 7, RGBA2GRAY = 11, RGB2YUV_I420 = 127, RGBA2YUV_I420 = 129;

    @Implementation
    protected static void cvtColor_1(long src, long dst, int code) {
        ShadowOpenCvMat.Pixels s = ShadowOpenCvMat.pixels(src);
        int w = s.cols, h = s.rows, n = s.channels();
        byte[] in = s.data;
        if (code == RGB2GRAY || code == RGBA2GRAY) {
            byte[] gray = ShadowOpenCvMat.create(dst, h, w, 0 /* CV_8UC1 */).data;
            for (int i = 0; i < w * h; i++) {
                // The weights sum to 16384 (2^14), so adding 8192 and shifting right by 14 rounds
                // to the nearest value; white 255,255,255 stays 255. Only the first three channels
                // are read, so alpha is ignored.
                gray[i] = (byte) (((in[i * n] & 0xff) * 4899 + (in[i * n + 1] & 0xff) * 9617
                        + (in[i * n + 2] & 0xff) * 1868 + 8192) >> 14);
            }
            openCVJni.putFrame(dst, gray, w, h);
        } else if (code == RGB2YUV_I420 || code == RGBA2YUV_I420) {
            // I420 keeps everything in one single-channel Mat of 3h/2 rows: a w*h Y plane, then a
            // quarter-size U plane, then V.
            byte[] yuv = ShadowOpenCvMat.create(dst, h * 3 / 2, w, 0 /* CV_8UC1 */).data;
            // u and v are write cursors that start at the two chroma planes. For a 4x2 image, Y
            // takes bytes 0 to 7, U starts at 8 and V at 10.
            int u = w * h, v = u + u / 4;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = (y * w + x) * n, r = in[i] & 0xff, g = in[i + 1] & 0xff, b = in[i + 2] & 0xff;
                    yuv[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    // Only even x and even y write chroma, so with even w and h each chroma plane
                    // receives exactly w*h/4 bytes.
                    if ((x & 1) == 0 && (y & 1) == 0) {
                        yuv[u++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                        yuv[v++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    }
                }
            }
        } else {
            throw new UnsupportedOperationException("cvtColor code " + code);
        }
    }

    /** resize(src, dst, dsize) with the default bilinear interpolation, pixel centres aligned. */
    @Implementation
    protected static void resize_3(long src, long dst, double width, double height) {
        ShadowOpenCvMat.Pixels s = ShadowOpenCvMat.pixels(src);
        int w = (int) width, h = (int) height, n = s.channels();
        byte[] out = ShadowOpenCvMat.create(dst, h, w, s.type).data;
        for (int y = 0; y < h; y++) {
            // This maps the destination pixel's centre into the source and clamps it to the image.
            // For example, 4 rows shrunk to 2 gives fy 0.5 for y 0 and 2.5 for y 1.
            double fy = Math.min(s.rows - 1, Math.max(0, (y + 0.5) * s.rows / h - 0.5));
            // y1 is clamped, so the last row blends with itself instead of reading past the end.
            int y0 = (int) fy, y1 = Math.min(s.rows - 1, y0 + 1);
            double dy = fy - y0;
            for (int x = 0; x < w; x++) {
                double fx = Math.min(s.cols - 1, Math.max(0, (x + 0.5) * s.cols / w - 0.5));
                int x0 = (int) fx, x1 = Math.min(s.cols - 1, x0 + 1);
                double dx = fx - x0;
                for (int c = 0; c < n; c++) {
                    double top = at(s, y0, x0, c) * (1 - dx) + at(s, y0, x1, c) * dx;
                    double bottom = at(s, y1, x0, c) * (1 - dx) + at(s, y1, x1, c) * dx;
                    out[(y * w + x) * n + c] = (byte) Math.round(top * (1 - dy) + bottom * dy);
                }
            }
        }
    }

    private static int at(ShadowOpenCvMat.Pixels p, int y, int x, int c) {
        return p.data[(y * p.cols + x) * p.channels() + c] & 0xff;
    }
}
