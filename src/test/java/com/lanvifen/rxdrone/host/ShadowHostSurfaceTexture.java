/*
 * Holds at most one waiting picture per SurfaceTexture between the producer and the GL thread.
 * ShadowHostSurface queues a bitmap and raises the frame-available event. The consumer's
 * updateTexImage then copies the bitmap into the GL texture named at creation and recycles it. A
 * newer picture replaces and recycles one not yet consumed, so only the latest frame reaches the
 * texture.
 */
package com.lanvifen.rxdrone.host;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

/**
 * Host part for Robolectric: a SurfaceTexture's buffer queue. A picture posted to its Surface
 * waits here and the frame-available listener is told; updateTexImage hands the picture to the
 * GL texture it was made for (ShadowHostGles20), with the usual top-down transform. The default
 * buffer is 1280x720 until the producer sets a size. Registered in robolectric.properties.
 */
@Implements(value = SurfaceTexture.class, isInAndroidSdk = false)
public class ShadowHostSurfaceTexture {
    @RealObject
    private SurfaceTexture real;
    private int texName;
    /**
     * volatile because the producer thread writes the size and picture while the GL thread reads
     * them.
     */
    private volatile int width = 1280, height = 720;
    private volatile Bitmap pending;

    @Implementation
    protected void nativeInit(boolean isDetached, int texName, boolean singleBufferMode, WeakReference<SurfaceTexture> weakSelf) {
        this.texName = texName;
    }

    @Implementation
    protected void nativeSetDefaultBufferSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void nativeUpdateTexImage() {
        Bitmap picture = pending;
        // The picture is taken and cleared first, so an update with nothing new leaves the
        // texture's last picture in place.
        pending = null;
        if (picture != null) {
            ShadowHostGles20.texImage(texName, picture);
            picture.recycle();
        }
    }

    @Implementation
    protected void nativeGetTransformMatrix(float[] m) {
        // This column-major matrix maps t to 1 - t and leaves s unchanged.
        float[] flip = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};
        System.arraycopy(flip, 0, m, 0, 16);
    }

    static int[] bufferSize(SurfaceTexture texture) {
        ShadowHostSurfaceTexture s = Shadow.extract(texture);
        return new int[]{s.width, s.height};
    }

    static void queue(SurfaceTexture texture, Bitmap picture) {
        ShadowHostSurfaceTexture s = Shadow.extract(texture);
        Bitmap old = s.pending;
        s.pending = picture;
        if (old != null) old.recycle();
        // postEventFromNative is the platform's path to onFrameAvailable, so the listener runs as
        // it would for a real frame.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
    }
}
