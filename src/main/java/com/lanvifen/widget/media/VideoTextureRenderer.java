/*
 * The constructor starts a render thread, which sets up EGL on the output texture and only then
 * publishes videoTexture; callers wait until getVideoTexture is non-null and give it to the
 * player. Each frame the player signals through onFrameAvailable wakes the loop in run. The loop
 * takes in the frame, draws it with the current settings, reads the pixels back if a photo or a
 * recording wants them, and swaps. Setters only write volatile fields, which the next frame picks
 * up. A second thread turns recorded frames into Mats, and onPause ends the loop, which then frees
 * GL on the render thread.
 */
package com.lanvifen.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jieli.lib.stream.udp.IActionListener;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Draws the frames a player writes into {@link #getVideoTexture()} onto the output SurfaceTexture
 * with OpenGL ES 2 on its own thread: colour filter 0..7, rotation, scale and shift, and in VR the
 * frame repeated side by side. It can read the drawn picture back once (photo) or for every frame
 * (recording, handed on as Mat).
 */
public class VideoTextureRenderer implements Runnable, SurfaceTexture.OnFrameAvailableListener {

    /**
     * onBuffer gets the photo as an IntBuffer over RGBA bytes, rows top-down, readWidth ×
     * readHeight capped to the surface. onError gets the text of a recording failure.
     */
    public interface RecordingCallback {
        void onBuffer(IntBuffer buffer);

        void onError(String error);
    }

    /**
     * uMvp places the quad on screen; uTex is the SurfaceTexture transform that maps quad corners
     * onto the video frame.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMvp;\nuniform mat4 uTex;\n"
            + "attribute vec4 aPos;\nattribute vec4 aCoord;\nvarying vec2 vCoord;\n"
            + "void main() { gl_Position = uMvp * aPos; vCoord = (uTex * aCoord).xy; }\n";
    /**
     * Each pixel becomes uColor × texel + uOffset, clamped to 0..1, with alpha forced to 1.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nuniform samplerExternalOES sTex;\nuniform mat4 uColor;\n"
            + "uniform vec4 uOffset;\nvarying vec2 vCoord;\n"
            + "void main() { vec4 c = uColor * texture2D(sTex, vCoord) + uOffset; "
            + "gl_FragColor = vec4(clamp(c.rgb, 0.0, 1.0), 1.0); }\n";
    /**
     * Four vertices, each x, y then s, t, in triangle-strip order: bottom-left, bottom-right,
     * top-left, top-right. They cover the whole viewport and the whole texture.
     */
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

    private final SurfaceTexture outTexture;
    /**
     * Guards frameAvailable. It is set on the thread that delivers SurfaceTexture callbacks and
     * cleared on the render thread.
     */
    private final Object frameLock = new Object();
    private volatile SurfaceTexture videoTexture;
    private volatile boolean running = true;
    private boolean frameAvailable;

    /**
     * Fixed at construction; only the render thread uses them after that.
     */
    private int surfaceWidth, surfaceHeight;
    private volatile int videoWidth, videoHeight;
    private volatile int readWidth, readHeight, recordWidth, recordHeight;
    private volatile float rotation, scale = 1f, shiftX, shiftY;
    private volatile int filterNumber;

    private volatile RecordingCallback recordingCallback;
    private volatile boolean photoPending;
    private volatile IActionListener<Mat> recordListener;
    /**
     * An unbounded queue from the render thread to the record thread; getCacheSize shows how far
     * the record thread is behind.
     */
    private final LinkedBlockingQueue<Bitmap> recordCache = new LinkedBlockingQueue<>();

    /**
     * Created, used and destroyed only on the render thread.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int program, textureId;
    private final float[] texMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    public VideoTextureRenderer(Context context, SurfaceTexture texture, int width, int height) {
        outTexture = texture;
        surfaceWidth = videoWidth = readWidth = recordWidth = width;
        surfaceHeight = videoHeight = readHeight = recordHeight = height;
        // The thread starts at once, so getVideoTexture stays null until initGL has run on it.
        new Thread(this, "VideoTextureRenderer").start();
    }

    /** Null until the render thread has made it; the player draws into it. */
    public SurfaceTexture getVideoTexture() {
        return videoTexture;
    }

    public void setFilterNumb(int number) {
        filterNumber = number;
    }

    /** photo true: the callback gets the next picture taken by takePhoto; false: recording errors. */
    public void setRecordingCallback(RecordingCallback callback, boolean photo) {
        recordingCallback = callback;
    }

    public void startVideoRecord(IActionListener<Mat> listener) {
        recordCache.clear();
        recordListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliverRecordFrames(recordListener);
            }
        }, "VideoTextureRecord").start();
    }

    public void endVideoRecord() {
        // The record thread keeps emptying the cache after this and then reports the end.
        recordListener = null;
    }

    /** Picture read back: the src size from the corner of the surface, handed on at dst size. */
    public void setSize(int srcW, int srcH, int dstW, int dstH) {
        readWidth = srcW;
        readHeight = srcH;
        recordWidth = dstW;
        recordHeight = dstH;
    }

    /**
     * rot is in degrees and turns the picture clockwise on screen; sc scales it; x and y shift it
     * by pixels of one drawn picture.
     */
    public void setRoSc(float rot, float sc, float x, float y) {
        rotation = rot;
        scale = sc;
        shiftX = x;
        shiftY = y;
    }

    /** Size of one drawn picture; smaller than the surface, the picture repeats across it (VR). */
    public void setVideoSize(int w, int h) {
        videoWidth = w;
        videoHeight = h;
    }

    /**
     * running is never set back to true, so a paused renderer does not start again. notifyAll
     * wakes the loop at once instead of after its 100 ms wait.
     */
    public void onPause() {
        running = false;
        synchronized (frameLock) {
            frameLock.notifyAll();
        }
    }

    public boolean getRunning() {
        return running;
    }

    public void takePhoto() {
        // The next drawn frame takes the photo, and only if a recording callback is set; until
        // then the request stays pending.
        photoPending = true;
    }

    public int getCacheSize() {
        return recordCache.size();
    }

    /** Colour matrix of filter 0..7 (0 and unknown numbers: unchanged colours). */
    public static ColorMatrix filterMatrix(int index) {
        // Returns a 4×5 ColorMatrix in row order, whose offsets are in 0..255; drawFrame turns it
        // into shader uniforms each frame.
        ColorMatrix m = new ColorMatrix();
        switch (index) {
            case 1:
                // Each output channel is mixed from all three input channels; alpha is kept.
                m.set(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0});
                break;
            case 2:
                m.setScale(1.2f, 1.2f, 1.2f, 1f);
                break;
            case 3:
                m.setScale(1.1f, 1.2f, 1.0f, 1f);
                break;
            case 4:
                m.setSaturation(1.6f);
                break;
            case 5:
                m.setScale(1.0f, 1.1f, 1.2f, 1f);
                break;
            case 6:
                m.setScale(1.4f, 1.4f, 1.4f, 1f);
                break;
            case 7:
                // Each channel becomes 255 − value, so red 40 becomes 215. In the shader the
                // offset is 1.0, so 0.16 becomes 0.84.
                m.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
        }
        return m;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    @Override
    public void run() {
        if (!initGL()) {
            // No GL here: the player still gets a texture to write into, nothing is drawn.
            running = false;
            videoTexture = new SurfaceTexture(false);
            return;
        }
        while (running) {
            synchronized (frameLock) {
                if (!frameAvailable) {
                    try {
                        // The timeout lets the loop check running again even when no frames
                        // arrive.
                        frameLock.wait(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // After a timeout with no frame, or after onPause, the loop goes round again and
                // the while test decides.
                if (!frameAvailable || !running) continue;
                frameAvailable = false;
            }
            // updateTexImage needs this thread's GL context current. It takes in the newest frame
            // and binds it to textureId.
            videoTexture.updateTexImage();
            videoTexture.getTransformMatrix(texMatrix);
            drawFrame();
            // Reads back before the swap, since the back buffer's contents are undefined once it
            // is swapped.
            readBack();
            EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        }
        // Also reached after an interrupt, so GL is always freed on the thread that made it.
        releaseGL();
    }

    private boolean initGL() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the EGL major and minor version into version[0] and version[1].
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1))
            return false;
        // 8 bits each for RGBA, with an ES 2 context; readBack relies on this four-byte layout.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0)
            return false;
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // Drawing goes to a window surface on outTexture, so whatever shows outTexture shows the
        // result.
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], outTexture, new int[]{EGL14.EGL_NONE}, 0);
        if (eglContext == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE
                || !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
            return false;
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        textureId = tex[0];
        // External OES textures allow only these filters and no mipmaps; linear smooths the scaled
        // picture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        SurfaceTexture texture = new SurfaceTexture(textureId);
        // The listener is set before videoTexture is published, so no frame from the player can be
        // missed.
        texture.setOnFrameAvailableListener(this);
        videoTexture = texture;
        return true;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private void drawFrame() {
        // The whole surface is cleared first; in VR mode, or with a picture smaller than the
        // surface, the uncovered parts stay black.
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        int aPos = GLES20.glGetAttribLocation(program, "aPos");
        int aCoord = GLES20.glGetAttribLocation(program, "aCoord");
        // Stride 16 is four floats of 4 bytes per vertex. Moving the position to 2 makes aCoord
        // read s, t from the same buffer.
        GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(aPos);
        quad.position(2);
        GLES20.glVertexAttribPointer(aCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(aCoord);

        float[] cm = filterMatrix(filterNumber).getArray();
        float[] color = new float[16];
        float[] offset = new float[4];
        for (int row = 0; row < 4; row++) {
            // The row-major ColorMatrix becomes a column-major mat4 (transpose false), so the
            // shader's uColor × texel gives the same sums.
            for (int col = 0; col < 4; col++) color[col * 4 + row] = cm[row * 5 + col];
            // The fifth column is the offset in 0..255; dividing by 255 brings it to the shader's
            // 0..1 scale.
            offset[row] = cm[row * 5 + 4] / 255f;
        }
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uColor"), 1, false, color, 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uOffset"), 1, offset, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, texMatrix, 0);

        // One picture is the video size capped to the surface; a size of 0 means the whole
        // surface.
        int w = videoWidth > 0 ? Math.min(videoWidth, surfaceWidth) : surfaceWidth;
        int h = videoHeight > 0 ? Math.min(videoHeight, surfaceHeight) : surfaceHeight;
        Matrix.setIdentityM(mvpMatrix, 0);
        // A viewport spans 2 in GL units, so a shift of 160 pixels on a 640-wide picture moves it
        // by 0.5. y is negated because screen y runs down and GL y runs up.
        Matrix.translateM(mvpMatrix, 0, shiftX * 2 / w, -shiftY * 2 / h, 0);
        // Negated for the same reason, so a positive rotation turns the picture clockwise on
        // screen.
        Matrix.rotateM(mvpMatrix, 0, -rotation, 0, 0, 1);
        // Applied to vertices in reverse order of the calls: scale, then rotate about the centre,
        // then shift.
        Matrix.scaleM(mvpMatrix, 0, scale, scale, 1);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvpMatrix, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Repeats the picture left to right, centred vertically. With w 960 on a 1920-wide surface
        // it is drawn at x 0 and 960. With w 800 it is drawn at 0 and 800, leaving 320 pixels
        // black.
        for (int x = 0; x + w <= surfaceWidth; x += w) {
            GLES20.glViewport(x, (surfaceHeight - h) / 2, w, h);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    private void readBack() {
        RecordingCallback callback = recordingCallback;
        boolean photo = photoPending && callback != null;
        if (!photo && recordListener == null) return;
        // GL pixel (0, 0) is the bottom-left corner, so this is the bottom-left part of the
        // surface, never more than the surface itself.
        int w = Math.min(readWidth, surfaceWidth), h = Math.min(readHeight, surfaceHeight);
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // GL rows run bottom-up; pictures run top-down.
        // rows top-down, in a direct buffer as the Bitmap copies take it
        ByteBuffer flipped = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        byte[] row = new byte[w * 4];
        for (int y = 0; y < h; y++) {
            // Output row y takes GL row h − 1 − y.
            pixels.position((h - 1 - y) * w * 4);
            pixels.get(row);
            flipped.put(row);
        }
        // The puts left the position at the end; rewind lets both consumers read from the first
        // byte. asIntBuffer leaves that position untouched for the Bitmap copy below.
        flipped.rewind();
        if (photo) {
            // Cleared only when a photo is delivered, so each takePhoto gives one picture.
            photoPending = false;
            callback.onBuffer(flipped.asIntBuffer());
        }
        if (recordListener != null) {
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            frame.copyPixelsFromBuffer(flipped);
            // The frame is scaled to recordWidth × recordHeight before it is queued.
            recordCache.offer(Bitmap.createScaledBitmap(frame, recordWidth, recordHeight, true));
        }
    }

    /**
     * Turns cached frames into Mats for the listener until recording ends and the cache is empty,
     * then tells the listener the recording ended (onError with code 0).
     */
    private void deliverRecordFrames(IActionListener<Mat> listener) {
        // Runs while this listener is still the current one, and after that until the cache is
        // empty. The 100 ms poll lets the loop notice endVideoRecord when no frames come.
        while (listener != null && (recordListener == listener || !recordCache.isEmpty())) {
            try {
                Bitmap frame = recordCache.poll(100, TimeUnit.MILLISECONDS);
                if (frame == null) continue;
                Mat mat = new Mat();
                Utils.bitmapToMat(frame, mat);
                // The Mat holds its own copy of the pixels, so the Bitmap can be recycled before
                // the listener gets the Mat.
                frame.recycle();
                listener.onSuccess(mat);
            } catch (InterruptedException e) {
                return;
            } catch (Throwable t) {
                // Any failure stops the recording and drops the queued frames. It is then reported
                // to the listener with code −1 and to the recording callback.
                recordListener = null;
                recordCache.clear();
                listener.onError(-1, String.valueOf(t.getMessage()));
                RecordingCallback callback = recordingCallback;
                if (callback != null) callback.onError("record failed: " + t);
                return;
            }
        }
        // the recording ended and every picture was handed on: the listener closes its file
        if (listener != null) listener.onError(0, "record end");
    }

    private void releaseGL() {
        // The texture and program are deleted while the context is still current; only then is it
        // unbound and the surface, context and display torn down.
        videoTexture.release();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        GLES20.glDeleteProgram(program);
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglTerminate(eglDisplay);
    }
}
