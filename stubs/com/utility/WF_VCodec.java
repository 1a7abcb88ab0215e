// Stand-in for the native H.264 decoder library com.utility.WF_VCodec. This one decodes with the
// platform decoder (android.media.MediaCodec, "video/avc") and hands the picture back as planar
// I420 with its size, as the native decoder did.
package com.utility;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class WF_VCodec {
    private static final Map<Integer, MediaCodec> codecs = new HashMap<>();
    private static int nextHandle;

    public static void WFVC_Init() {
    }

    public static synchronized void WFVC_Uninit() {
        for (MediaCodec c : codecs.values()) c.release();
        codecs.clear();
    }

    public static synchronized int WFVC_Create(int[] handle) {
        try {
            MediaCodec c = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            c.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720), null, null, 0);
            c.start();
            handle[0] = nextHandle++;
            codecs.put(handle[0], c);
            return 0;
        } catch (Exception e) {
            handle[0] = -1;
            return -1;
        }
    }

    public static synchronized void WFVC_Destroy(int[] handle) {
        MediaCodec c = codecs.remove(handle[0]);
        if (c != null) c.release();
        handle[0] = -1;
    }

    /**
     * Decodes one H.264 access unit (Annex-B). Returns the number of I420 bytes written to out
     * (also put in outSize[0], width and height in outW[0]/outH[0]), 0 when the decoder has no
     * picture yet (e.g. a P frame before the first key frame), -1 on a bad handle or error.
     */
    public static int WFVC_Decode(int handle, byte[] in, int len, byte[] out, int[] outSize,
                                  Object a, Object b, Object c2, Object d, int[] outW, int[] outH) {
        MediaCodec c;
        synchronized (WF_VCodec.class) {
            c = codecs.get(handle);
        }
        if (c == null) return -1;
        try {
            synchronized (c) {
                int inIndex = c.dequeueInputBuffer(20000);
                if (inIndex < 0) return -1;
                c.getInputBuffer(inIndex).put(in, 0, len);
                c.queueInputBuffer(inIndex, 0, len, System.nanoTime() / 1000, 0);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                for (int tries = 0; tries < 10; tries++) {
                    int outIndex = c.dequeueOutputBuffer(info, 10000);
                    if (outIndex < 0) continue;
                    int n = copyI420(c, outIndex, info, out, outW, outH);
                    c.releaseOutputBuffer(outIndex, false);
                    outSize[0] = n;
                    return n;
                }
                return 0;
            }
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int copyI420(MediaCodec c, int index, MediaCodec.BufferInfo info, byte[] out,
                                int[] outW, int[] outH) {
        Image image = c.getOutputImage(index);
        if (image == null) {
            // No image view of the buffer: the bytes are taken as they are.
            MediaFormat f = c.getOutputFormat();
            outW[0] = f.containsKey(MediaFormat.KEY_WIDTH) ? f.getInteger(MediaFormat.KEY_WIDTH) : 0;
            outH[0] = f.containsKey(MediaFormat.KEY_HEIGHT) ? f.getInteger(MediaFormat.KEY_HEIGHT) : 0;
            ByteBuffer src = c.getOutputBuffer(index);
            int n = Math.min(info.size, out.length);
            src.position(info.offset);
            src.get(out, 0, n);
            return n;
        }
        int w = image.getWidth(), h = image.getHeight(), pos = 0;
        outW[0] = w;
        outH[0] = h;
        Image.Plane[] planes = image.getPlanes();
        for (int p = 0; p < 3; p++) {
            int pw = p == 0 ? w : w / 2, ph = p == 0 ? h : h / 2;
            ByteBuffer buf = planes[p].getBuffer();
            int row = planes[p].getRowStride(), pix = planes[p].getPixelStride();
            for (int y = 0; y < ph; y++) {
                for (int x = 0; x < pw && pos < out.length; x++) {
                    out[pos++] = buf.get(y * row + x * pix);
                }
            }
        }
        image.close();
        return pos;
    }
}
