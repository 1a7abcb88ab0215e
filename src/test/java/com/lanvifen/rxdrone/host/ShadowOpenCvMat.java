package com.lanvifen.rxdrone.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Host part for Robolectric: OpenCV's Android library ships its natives for Android only, so on
 * the JVM a Mat gets a distinct handle from here instead of a native allocation. OpenCV's other
 * natives on the instrumented class return their defaults. Registered in robolectric.properties.
 */
@Implements(className = "org.opencv.core.Mat", isInAndroidSdk = false)
public class ShadowOpenCvMat {

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x1000);

    @Implementation
    protected static long n_Mat() {
        return NEXT_HANDLE.getAndAdd(16);
    }

    @Implementation
    protected static long n_Mat(int rows, int cols, int type) {
        return NEXT_HANDLE.getAndAdd(16);
    }

    @Implementation
    protected static void n_delete(long nativeObj) {
    }
}
