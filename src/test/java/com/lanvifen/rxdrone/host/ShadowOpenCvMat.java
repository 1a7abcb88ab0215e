/*
 * Keeps each Mat's pixels in a Java map keyed by a handle this class hands out. Because of that,
 * Mat methods, ShadowOpenCvImgproc and ShadowOpenCvUtils can share pixels through the handle
 * alone. Handles come from n_Mat, and create makes or replaces a handle's pixels. The accessors
 * and nGetB read them back, nPutB writes into them, and n_delete or n_release drops them. A handle
 * with no entry behaves as an empty 0x0 Mat.
 */
package com.lanvifen.rxdrone.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Host part for Robolectric: OpenCV's Android library ships its natives for Android only, so on
 * the JVM a Mat gets a distinct handle from here instead of a native allocation, and its 8-bit
 * pixels (rows, cols, type, data) are kept here under that handle. Only the Mat natives the app
 * calls are done here; ShadowOpenCvUtils and ShadowOpenCvImgproc fill Mats too. OpenCV's other
 * natives on the instrumented classes return their defaults. Registered in robolectric.properties.
 */
@Implements(className = "org.opencv.core.Mat", isInAndroidSdk = false)
public class ShadowOpenCvMat {

    /**
     * Handles step by 16 from this start, so none is 0 and no two are equal.
     */
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x1000);
    private static final Map<Long, Pixels> PIXELS = new ConcurrentHashMap<>();
    /**
     * Every unknown handle gets this same object; its data has length 0, so nPutB can write
     * nothing into it.
     */
    private static final Pixels EMPTY = new Pixels(0, 0, 0);

    /** A Mat's pixels: rows x cols x channels bytes, row after row. */
    static final class Pixels {
        final int rows, cols, type;
        final byte[] data;

        Pixels(int rows, int cols, int type) {
            this.rows = rows;
            this.cols = cols;
            this.type = type;
            // The array is sized for one byte per channel value, so only 8-bit depths are stored
            // correctly.
            data = new byte[rows * cols * channels()];
        }

        int channels() {
            // OpenCV packs channels-1 above the low 3 depth bits, so type 0 (CV_8UC1) gives 1
            // channel and 16 (CV_8UC3) gives 3.
            return (type >> 3) + 1;
        }
    }

    static Pixels pixels(long mat) {
        Pixels p = PIXELS.get(mat);
        return p == null ? EMPTY : p;
    }

    /** Like Mat::create: the Mat gets new pixels of that size and type unless it has them. */
    static Pixels create(long mat, int rows, int cols, int type) {
        Pixels p = PIXELS.get(mat);
        // When size and type match, the array and its contents are kept; any other request
        // replaces them with zeroed bytes.
        if (p == null || p.rows != rows || p.cols != cols || p.type != type) {
            p = new Pixels(rows, cols, type);
            PIXELS.put(mat, p);
        }
        return p;
    }

    @Implementation
    protected static long n_Mat() {
        // A Mat made this way has a handle but no pixels until create or n_create runs.
        return NEXT_HANDLE.getAndAdd(16);
    }

    @Implementation
    protected static long n_Mat(int rows, int cols, int type) {
        long mat = NEXT_HANDLE.getAndAdd(16);
        create(mat, rows, cols, type);
        return mat;
    }

    @Implementation
    protected static void n_delete(long nativeObj) {
        PIXELS.remove(nativeObj);
    }

    @Implementation
    protected static void n_release(long nativeObj) {
        PIXELS.remove(nativeObj);
    }

    @Implementation
    protected static void n_create(long nativeObj, int rows, int cols, int type) {
        create(nativeObj, rows, cols, type);
    }

    @Implementation
    protected static int n_rows(long nativeObj) {
        return pixels(nativeObj).rows;
    }

    @Implementation
    protected static int n_cols(long nativeObj) {
        return pixels(nativeObj).cols;
    }

    @Implementation
    protected static int n_type(long nativeObj) {
        return pixels(nativeObj).type;
    }

    @Implementation
    protected static int n_channels(long nativeObj) {
        return pixels(nativeObj).channels();
    }

    @Implementation
    protected static boolean n_empty(long nativeObj) {
        return pixels(nativeObj).data.length == 0;
    }

    /** Copies count bytes from (row, col) on, as far as the Mat goes; returns the bytes copied. */
    @Implementation
    protected static int nGetB(long nativeObj, int row, int col, int count, byte[] vals) {
        Pixels p = pixels(nativeObj);
        // This is the byte offset of (row, col). For example, row 1, col 2 of a 4-column,
        // 3-channel Mat gives (4+2)*3 = 18.
        int from = (row * p.cols + col) * p.channels();
        // n is clamped to the bytes left, and to 0 when from is past the end, so a request that
        // runs over the Mat copies only the bytes that exist.
        int n = Math.max(0, Math.min(count, p.data.length - from));
        System.arraycopy(p.data, from, vals, 0, n);
        return n;
    }

    /** Copies count bytes to (row, col) on, as far as the Mat goes; returns the bytes copied. */
    @Implementation
    protected static int nPutB(long nativeObj, int row, int col, int count, byte[] vals) {
        Pixels p = pixels(nativeObj);
        // The offset and clamp match nGetB, so a write that runs over the Mat stores only the
        // bytes that fit.
        int from = (row * p.cols + col) * p.channels();
        int n = Math.max(0, Math.min(count, p.data.length - from));
        System.arraycopy(vals, 0, p.data, from, n);
        return n;
    }
}
