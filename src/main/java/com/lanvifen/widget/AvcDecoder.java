/*
 * Decodes on a worker thread that startMediaCodec creates. Callers push encoded frames with
 * addFrame into a bounded queue, and the loop polls it, feeds the codec and drains every ready
 * picture before polling again. Of the AvcEncoder.H264CallBack methods, only onFrame and onFailed
 * are called. The size given to the constructor or to initDecoder takes effect only at the next
 * startMediaCodec. stopDecode ends the thread and drops the queued frames, and the loop itself
 * stops and releases the codec.
 */
package com.lanvifen.widget;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Decodes H.264 frames with MediaCodec on its own thread and hands every picture to the
 * callback's onFrame as I420 bytes (Y plane, then U, then V).
 */
public class AvcDecoder {
    /**
     * Holds at most 60 frames. When the queue is full, addFrame blocks until the loop takes one,
     * or throws if the caller is interrupted.
     */
    private final LinkedBlockingQueue<byte[]> frameList = new LinkedBlockingQueue<>(60);
    private AvcEncoder.H264CallBack callBack;
    private MediaCodec codec;
    private int width, height;
    private volatile boolean decoding;
    private Thread decodeThread;

    public AvcDecoder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean checkCallback() {
        return callBack != null;
    }

    public void setH264CallBack(AvcEncoder.H264CallBack callBack) {
        this.callBack = callBack;
    }

    public synchronized void initDecoder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void addFrame(byte[] frame) throws InterruptedException {
        frameList.put(frame);
    }

    public void clearFrameList() {
        frameList.clear();
    }

    public synchronized void startMediaCodec() {
        // A second start while decoding is ignored, even if the size has changed in between.
        if (decoding) return;
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height), null, null, 0);
            codec.start();
        } catch (Exception e) {
            // On setup failure decoding stays false, so a later call can try again.
            if (callBack != null) callBack.onFailed();
            return;
        }
        decoding = true;
        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The codec is passed in, so the loop keeps the instance it started with even if
                // the field is replaced by a later start.
                decodeLoop(codec);
            }
        }, "AvcDecoder");
        decodeThread.start();
    }

    public synchronized void stopDecode() {
        // The flag is cleared before the interrupt. The loop ends after its current pass or, when
        // woken from a blocked poll, through InterruptedException. The join waits at most 500 ms,
        // and the codec is released in the loop's finally either way.
        decoding = false;
        if (decodeThread != null) {
            decodeThread.interrupt();
            try {
                decodeThread.join(500);
            } catch (InterruptedException ignored) {
            }
            decodeThread = null;
        }
        frameList.clear();
    }

    private void decodeLoop(MediaCodec codec) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long pts = 0;
        try {
            while (decoding) {
                // The 50 ms wait lets the loop re-check the flag and drain output even when no
                // frames arrive.
                byte[] frame = frameList.poll(50, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    // Waits up to 10 ms for an input buffer. If none is free, this frame is not
                    // fed and is not put back in the queue.
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        buffer.clear();
                        buffer.put(frame);
                        codec.queueInputBuffer(in, 0, frame.length, pts, 0);
                        // Timestamps advance 40000 µs per fed frame, a 25 fps timeline by arrival
                        // order: the first frame is at 0 and the third at 80000.
                        pts += 40000;
                    }
                }
                int out;
                // A zero timeout takes only the pictures already ready. Any negative code, such as
                // try-again or format-changed, ends the inner loop.
                while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
                    Image image = codec.getOutputImage(out);
                    if (image != null && callBack != null) callBack.onFrame(toI420(image));
                    if (image != null) image.close();
                    // Nothing is rendered to a surface; the picture reaches callers only as bytes
                    // through onFrame.
                    codec.releaseOutputBuffer(out, false);
                }
            }
        } catch (InterruptedException ignored) {
        } catch (RuntimeException e) {
            if (callBack != null) callBack.onFailed();
        } finally {
            codec.stop();
            codec.release();
        }
    }

    /**
     * Copies each plane by its row and pixel stride, so padded rows and interleaved chroma (pixel
     * stride 2) both come out as packed I420. Example: 640×480 gives 307200 Y bytes plus 76800 U
     * and 76800 V, 460800 in all.
     */
    private static byte[] toI420(Image image) {
        int w = image.getWidth(), h = image.getHeight();
        byte[] out = new byte[w * h * 3 / 2];
        int offset = 0;
        Image.Plane[] planes = image.getPlanes();
        for (int p = 0; p < 3; p++) {
            int pw = p == 0 ? w : w / 2, ph = p == 0 ? h : h / 2;
            ByteBuffer buf = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride(), pixelStride = planes[p].getPixelStride();
            for (int y = 0; y < ph; y++) {
                for (int x = 0; x < pw; x++) {
                    out[offset++] = buf.get(y * rowStride + x * pixelStride);
                }
            }
        }
        return out;
    }
}
