/*
 * Decodes each incoming JPEG on the stream thread, passes it to the recording and photo callbacks
 * when they are armed, then publishes it for onDraw, which paints it on the UI thread through the
 * current transform and colour filter. updatePaint folds the filter choice and the contrast level
 * into one ColorMatrix whenever either changes. The recording and shot flags are set from the UI
 * side and read per frame, so they take effect with the next decoded frame. Audio plays through a
 * streaming AudioTrack created on first use.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.AttributeSet;
import android.view.View;

import com.jieli.lib.stream.udp.IActionListener;
import com.lanvifen.widget.media.VideoTextureRenderer;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * Shows the JPEG frames of the live stream, stretched over the view, with zoom (setSize), shift
 * (setTranslate), a half turn (rotate mode), colour filter 0..7 (filter mode), a contrast level
 * 0..16 and VR (one copy, the second view beside). A device photo shows as a thumbnail in the top
 * right corner for 2 s. While recording each frame goes, at the record size, as an RGBA Mat to
 * the video callback; startShot hands the next frame to the photo callback. Audio arrives as
 * 8 kHz mono 16-bit PCM.
 */
public class MjpegView extends View {
    /**
     * Static, so one flag is shared by every instance.
     */
    private static boolean isGesture;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Volatile because the stream thread writes these and onDraw reads them on the UI thread.
     */
    private volatile Bitmap frame, thumbnail;
    /**
     * The width and height are only stored here and handed back by the getters.
     */
    private int jpegWidth, jpegHeight, lightLevel;
    private float scaleX = 1f, scaleY = 1f, translateX, translateY;
    private boolean filterMode, rotateMode;
    private int filter;
    private int recordWidth = 1280, recordHeight = 720;
    private volatile boolean recording, shot;
    private IActionListener<Mat> videoCallback;
    private IActionListener<Bitmap> photoCallback;
    private AudioTrack audioTrack;

    public MjpegView(Context context) {
        super(context);
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Set while a gesture is being detected on the frames. */
    public static void setIsGesture(boolean gesture) {
        isGesture = gesture;
    }

    public void setJpegWidthAndHeightAndLevel(int width, int height, int level) {
        jpegWidth = width;
        jpegHeight = height;
        updateLightLevel(level);
    }

    public int getContrastCompressWidth() {
        return jpegWidth;
    }

    public int getContrastCompressHeight() {
        return jpegHeight;
    }

    public void updateLightLevel(int level) {
        lightLevel = Math.max(0, Math.min(16, level));
        updatePaint();
    }

    /** Called from the stream thread with one JPEG frame. */
    public void drawBitmap(byte[] data, boolean isJpeg) {
        if (data == null) return;
        // Data that does not decode as an image gives null, and the frame is skipped.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) return;
        if (recording && videoCallback != null) {
            try {
                Mat mat = new Mat();
                // Each recorded frame is a scaled copy at the record size; the displayed frame
                // keeps its own size.
                Utils.bitmapToMat(Bitmap.createScaledBitmap(bitmap, recordWidth, recordHeight, true), mat);
                videoCallback.onSuccess(mat);
            } catch (Throwable t) {
                // Any failure ends recording and reports -1 with the message; String.valueOf turns
                // a null message into "null".
                recording = false;
                videoCallback.onError(-1, String.valueOf(t.getMessage()));
            }
        }
        if (shot && photoCallback != null) {
            // Cleared before the callback so one startShot delivers exactly one frame.
            shot = false;
            photoCallback.onSuccess(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
        // Assigned after the callbacks, so the frame on screen is one that has already been handed
        // out.
        frame = bitmap;
        postInvalidate();
    }

    public void drawThumbnail(byte[] data) {
        if (data == null) return;
        thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length);
        postInvalidate();
        // Each thumbnail is cleared 2000 ms after it arrives; the runnable runs on the UI thread,
        // so it can call invalidate directly.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                thumbnail = null;
                invalidate();
            }
        }, 2000);
    }

    /**
     * Synchronized so the AudioTrack is created once even if chunks come from more than one
     * thread; in stream mode, write waits until the data is queued.
     */
    public synchronized void writeAudioData(byte[] data) {
        if (audioTrack == null) {
            // At least 2048 bytes, about 128 ms of 8 kHz 16-bit mono.
            int size = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048), AudioTrack.MODE_STREAM);
            audioTrack.play();
        }
        audioTrack.write(data, 0, data.length);
    }

    public void setSize(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
        postInvalidate();
    }

    public void setTranslate(float x, float y) {
        translateX = x;
        translateY = y;
        postInvalidate();
    }

    public void setFilterMode(boolean mode) {
        filterMode = mode;
        updatePaint();
    }

    public void setFilter(int number) {
        filter = number;
        updatePaint();
    }

    public void setRotateMode(boolean mode) {
        rotateMode = mode;
        postInvalidate();
    }

    /** In VR each view still draws one copy: the screen shows the second view beside it. */
    public void setVr(boolean isVr) {
        postInvalidate();
    }

    public void clearCanvas() {
        frame = null;
        postInvalidate();
    }

    public void setRecordSize(int width, int height) {
        recordWidth = width;
        recordHeight = height;
    }

    public void setVideoCallback(IActionListener<Mat> callback) {
        videoCallback = callback;
    }

    public void startRecord() {
        recording = true;
    }

    public void stopRecord() {
        recording = false;
    }

    public void setPhotoCallback(IActionListener<Bitmap> callback) {
        photoCallback = callback;
    }

    public void startShot() {
        shot = true;
    }

    private void updatePaint() {
        ColorMatrix m = filterMode ? VideoTextureRenderer.filterMatrix(filter) : new ColorMatrix();
        // Level 0 leaves the filter matrix unchanged.
        if (lightLevel > 0) {
            // Contrast around mid grey, up to twice at level 16.
            float c = 1 + lightLevel / 16f, t = 128 * (1 - c);
            m.postConcat(new ColorMatrix(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0}));
        }
        // Only the live frame is drawn with this paint; the thumbnail is drawn without a filter.
        paint.setColorFilter(new ColorMatrixColorFilter(m));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        Bitmap bitmap = frame;
        if (bitmap != null) {
            int w = getWidth(), h = getHeight();
            float cx = w / 2f, cy = h / 2f;
            canvas.save();
            canvas.clipRect(0, 0, w, h);
            // Canvas steps apply to the bitmap in reverse order: half turn first, then zoom about
            // the centre, then the shift in unscaled pixels.
            canvas.translate(translateX, translateY);
            canvas.scale(scaleX, scaleY, cx, cy);
            if (rotateMode) canvas.rotate(180, cx, cy);
            // The frame is stretched over the whole view, whatever its own aspect ratio.
            canvas.drawBitmap(bitmap, null, new RectF(0, 0, w, h), paint);
            canvas.restore();
        }
        Bitmap thumb = thumbnail;
        if (thumb != null) {
            // A quarter of the view wide, keeping the thumbnail's aspect ratio: a 1280-wide view
            // and a 640x480 thumbnail give 320x240. The max guards against a zero width.
            int w = getWidth() / 4, h = w * thumb.getHeight() / Math.max(thumb.getWidth(), 1);
            canvas.drawBitmap(thumb, null, new Rect(getWidth() - w, 0, getWidth(), h), null);
        }
    }
}
