/*
 * Runs the GLES20 calls the app's renderers make in Java, so their output can be read back on the
 * JVM. Pictures arrive through texImage from ShadowHostSurfaceTexture. Binding and uniform calls
 * record state in the calling thread's Context, glViewport sizes that thread's frame, and
 * glDrawArrays paints the bound picture into the frame for glReadPixels to return. Texture pixels
 * and names are shared by all threads, while frame, viewport, bound texture and uniforms are per
 * thread. A draw paints nothing unless a picture is bound and uMvp, uTex, uColor and uOffset are
 * all set.
 */
package com.lanvifen.rxdrone.host;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Host part for Robolectric: the GPU, in Java, for what the app draws with GLES20: one textured
 * quad (triangle strip of 4) through the vertex mapping uMvp (x, y) and uTex (s, t), an external
 * texture's picture, colour uColor * rgba + uOffset; clear, viewport and glReadPixels (RGBA rows
 * bottom-up). Each thread has its own framebuffer, as each EGL context does; the quad is the one
 * the app's shaders use ((-1,-1)..(1,1) with coordinates (0,0)..(1,1)). Other GL calls do nothing.
 * Registered in robolectric.properties.
 */
@Implements(value = GLES20.class, isInAndroidSdk = false)
public class ShadowHostGles20 {
    /**
     * Textures, shaders and programs share one counter, which starts at 1 so no name is ever 0.
     */
    private static final AtomicInteger names = new AtomicInteger(1);
    /**
     * Keyed by texture name; textureSizes holds {width, height} for the same key, and each
     * texImage replaces both.
     */
    private static final Map<Integer, int[]> textures = new ConcurrentHashMap<>();
    private static final Map<Integer, int[]> textureSizes = new ConcurrentHashMap<>();
    private static final ThreadLocal<Context> contexts = ThreadLocal.withInitial(Context::new);

    private static final class Context {
        int[] frame = new int[0];
        /**
         * frame holds frameWidth x frameHeight ARGB ints with row 0 first; the clear colour starts
         * as opaque black.
         */
        int frameWidth, frameHeight, vx, vy, vw, vh, texture, clear = 0xff000000;
        final Map<Integer, float[]> uniforms = new HashMap<>();
    }

    static void texImage(int name, Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        textureSizes.put(name, new int[]{w, h});
        textures.put(name, pixels);
    }

    @Implementation
    protected static void glGenTextures(int n, int[] out, int offset) {
        for (int i = 0; i < n; i++) out[offset + i] = names.getAndIncrement();
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return names.getAndIncrement();
    }

    @Implementation
    protected static int glCreateProgram() {
        return names.getAndIncrement();
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        // Only "aPos" gets location 0 and every other attribute gets 1; attribute data is never
        // read, because draws always use the fixed quad.
        return "aPos".equals(name) ? 0 : 1;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        // A uniform's location is its name's hashCode, so glDrawArrays finds the values again by
        // hashing the same names.
        return name.hashCode();
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        // Only the first 16 floats from offset are kept, whatever count says.
        contexts.get().uniforms.put(location, java.util.Arrays.copyOfRange(value, offset, offset + 16));
    }

    @Implementation
    protected static void glUniform4fv(int location, int count, float[] value, int offset) {
        contexts.get().uniforms.put(location, java.util.Arrays.copyOfRange(value, offset, offset + 4));
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        contexts.get().texture = texture;
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        Context c = contexts.get();
        c.vx = x;
        c.vy = y;
        c.vw = width;
        c.vh = height;
        // The frame only grows, to cover the largest viewport seen. Growing allocates a new zeroed
        // array, so earlier pixels are lost until the next clear or draw.
        if (x + width > c.frameWidth || y + height > c.frameHeight) {
            c.frameWidth = Math.max(c.frameWidth, x + width);
            c.frameHeight = Math.max(c.frameHeight, y + height);
            c.frame = new int[c.frameWidth * c.frameHeight];
        }
    }

    @Implementation
    protected static void glClearColor(float r, float g, float b, float a) {
        contexts.get().clear = argb(a, r, g, b);
    }

    @Implementation
    protected static void glClear(int mask) {
        Context c = contexts.get();
        // The mask is ignored: the whole frame takes the clear colour, including pixels outside
        // the viewport.
        java.util.Arrays.fill(c.frame, c.clear);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        Context c = contexts.get();
        int[] picture = textures.get(c.texture), size = textureSizes.get(c.texture);
        float[] mvp = c.uniforms.get("uMvp".hashCode()), tex = c.uniforms.get("uTex".hashCode());
        float[] color = c.uniforms.get("uColor".hashCode()), offset = c.uniforms.get("uOffset".hashCode());
        if (picture == null || mvp == null || tex == null || color == null || offset == null) return;
        // (x, y) of the quad -> clip (a x + b y + e, c x + d y + f); solved back per pixel
        float a = mvp[0], b = mvp[4], cc = mvp[1], d = mvp[5], e = mvp[12], f = mvp[13];
        float det = a * d - b * cc;
        // A zero determinant squashes the quad to a line or point, which covers no pixel, so
        // nothing is drawn.
        if (det == 0) return;
        for (int py = 0; py < c.vh; py++) {
            for (int px = 0; px < c.vw; px++) {
                // This is the pixel centre in normalised device coordinates, minus the
                // translation. For example, px 0 with vw 100 gives 0.005*2-1 = -0.99.
                float nx = (px + 0.5f) / c.vw * 2 - 1 - e, ny = (py + 0.5f) / c.vh * 2 - 1 - f;
                // Cramer's rule inverts the 2x2 part to get the quad point; pixels whose point
                // falls outside -1..1 lie off the quad.
                float x = (d * nx - b * ny) / det, y = (a * ny - cc * nx) / det;
                if (x < -1 || x > 1 || y < -1 || y > 1) continue;
                float s0 = (x + 1) / 2, t0 = (y + 1) / 2;
                // The 0..1 quad coordinate goes through uTex the same way; it is then scaled to
                // texels and clamped to the picture's edge.
                float s = tex[0] * s0 + tex[4] * t0 + tex[12], t = tex[1] * s0 + tex[5] * t0 + tex[13];
                int sx = Math.min(size[0] - 1, Math.max(0, (int) (s * size[0])));
                int sy = Math.min(size[1] - 1, Math.max(0, (int) (t * size[1])));
                int p = picture[sy * size[0] + sx];
                // Reordered from the ARGB int to r, g, b, a, which matches the columns of uColor.
                float[] in = {(p >> 16 & 0xff) / 255f, (p >> 8 & 0xff) / 255f, (p & 0xff) / 255f, (p >>> 24) / 255f};
                float[] out = new float[3];
                for (int row = 0; row < 3; row++) {
                    float v = offset[row];
                    // color[col*4+row] is row `row` of the column-major matrix; only r, g and b
                    // are computed, and the stored pixel's alpha is always 1.
                    for (int col = 0; col < 4; col++) v += color[col * 4 + row] * in[col];
                    out[row] = Math.min(1, Math.max(0, v));
                }
                int fx = c.vx + px, fy = c.vy + py;
                if (fx < c.frameWidth && fy < c.frameHeight) c.frame[fy * c.frameWidth + fx] = argb(1, out[0], out[1], out[2]);
            }
        }
    }

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        Context c = contexts.get();
        ByteBuffer out = (ByteBuffer) pixels;
        // Row y of the frame, the first row written by a draw, comes out first. Bytes go R, G, B,
        // A from the buffer's current position, and the rewind lets the caller read from the
        // start.
        for (int row = y; row < y + height; row++) {
            for (int col = x; col < x + width; col++) {
                int p = row < c.frameHeight && col < c.frameWidth ? c.frame[row * c.frameWidth + col] : 0;
                out.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p).put((byte) (p >>> 24));
            }
        }
        out.rewind();
    }

    private static int argb(float a, float r, float g, float b) {
        // Each channel is scaled and rounded to 0..255; a = 1 puts 0xff in the top byte.
        return Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
    }
}
