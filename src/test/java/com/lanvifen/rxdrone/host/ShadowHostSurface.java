/*
 * Gives Surfaces made from SurfaceTextures a software canvas path. Creation maps a new id to the
 * texture. Each lock makes a bitmap of the texture's current buffer size under a second id, and
 * the post hands that bitmap to ShadowHostSurfaceTexture.queue. Locks and posts must pair, since
 * the bitmap is held under the lock id only until its post.
 */
package com.lanvifen.rxdrone.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Host part for Robolectric: a Surface made from a SurfaceTexture (what a player draws into). A
 * locked canvas draws on a bitmap of the texture's buffer size; posting it queues the picture on
 * the SurfaceTexture (ShadowHostSurfaceTexture). Registered in robolectric.properties.
 */
@Implements(value = Surface.class, isInAndroidSdk = false)
public class ShadowHostSurface {
    /**
     * Surface ids and lock ids come from one counter, so they never collide in the two maps.
     */
    private static final AtomicLong ids = new AtomicLong(1);
    private static final Map<Long, SurfaceTexture> textures = new ConcurrentHashMap<>();
    private static final Map<Long, Bitmap> buffers = new ConcurrentHashMap<>();

    @Implementation
    protected static long nativeCreateFromSurfaceTexture(SurfaceTexture texture) {
        long id = ids.getAndIncrement();
        textures.put(id, texture);
        return id;
    }

    /** The lock is a new reference to the surface, released after the post (as Surface does). */
    @Implementation
    protected static long nativeLockCanvas(long ptr, Canvas canvas, Rect dirty) {
        SurfaceTexture texture = textures.get(ptr);
        int[] size = ShadowHostSurfaceTexture.bufferSize(texture);
        // A new bitmap is made for every lock and starts fully transparent; the size is read each
        // time, so a size the producer sets later applies from the next frame.
        Bitmap buffer = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        long lock = ids.getAndIncrement();
        textures.put(lock, texture);
        buffers.put(lock, buffer);
        canvas.setBitmap(buffer);
        return lock;
    }

    @Implementation
    protected static void nativeUnlockCanvasAndPost(long ptr, Canvas canvas) {
        canvas.setBitmap(null);
        // Removing the buffer makes a second post of the same lock do nothing; the lock id stays
        // mapped to its texture until nativeRelease.
        Bitmap buffer = buffers.remove(ptr);
        SurfaceTexture texture = textures.get(ptr);
        if (buffer != null && texture != null) ShadowHostSurfaceTexture.queue(texture, buffer);
    }

    @Implementation
    protected static void nativeRelease(long ptr) {
        textures.remove(ptr);
        buffers.remove(ptr);
    }

    @Implementation
    protected static boolean nativeIsValid(long ptr) {
        return textures.containsKey(ptr);
    }
}
