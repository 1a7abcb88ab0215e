/*
 * A recording runs in three steps. prepare opens the AVI file and reports onPrepared or onError.
 * write is called for each incoming buffer. close finishes the file and reports onStop or onError.
 * All three are synchronized on the object, so a write from the streaming thread never overlaps
 * opening or closing the muxer. The video stream type is fixed by the first video frame and is
 * sent to the muxer only then, after the file is already open. Every result reaches the listener
 * through report, which runs it at once on the main thread and posts it there otherwise.
 */
package com.task;

import android.os.Handler;
import android.os.Looper;

import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.utility.WF_AVRecord;

import java.io.File;

/**
 * Records the live stream to a video file in the camera folder. The frames are written as they
 * come (no re-encoding) into an AVI file through the WF_AVRecord muxer: H.264 frames as an H264
 * stream, JPEG frames as MJPEG, anything else as 16-bit PCM audio (8 kHz mono). The kind of each
 * buffer is read from its first bytes, as the caller's type may still be -1 for early frames.
 * The listener is called on the main thread, as it updates the screen.
 */
public class VideoRecord {
    private static final String TAG = "VideoRecord";
    /**
     * Muxer handle in element 0; -1 means no recording is open, and write refuses input.
     */
    private final int[] handle = {-1};
    private OnRecordStateListener listener;
    private String outputPath;
    private boolean addMusic;
    /**
     * Default stream size, sent to the muxer when prepare runs; setResolution must be called
     * before prepare to take effect.
     */
    private int width = 1280;
    private int height = 720;
    /**
     * Null until the first video frame, then "mjpeg" or "h264"; frames of the other kind are
     * dropped from then on.
     */
    private String videoType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** With music to be mixed in afterwards, the stream's own sound is not recorded. */
    public void setAddMusic(boolean addMusic) {
        this.addMusic = addMusic;
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized void prepare(OnRecordStateListener listener) {
        this.listener = listener;
        // The millisecond timestamp in the name keeps successive recordings from overwriting one
        // another.
        outputPath = AppUtils.getCameraPath() + File.separator + "REC_" + System.currentTimeMillis() + ".avi";
        WF_AVRecord.WFREC_Create(handle);
        WF_AVRecord.WFREC_SetProperty(handle[0], "input_v_stream_width", "" + width);
        WF_AVRecord.WFREC_SetProperty(handle[0], "input_v_stream_heigh", "" + height);
        WF_AVRecord.WFREC_SetProperty(handle[0], "input_a_stream_type", "pcm");
        // On a failed open the handle is destroyed and onError is reported; onPrepared is never
        // called.
        if (WF_AVRecord.WFREC_Open(handle[0], outputPath) < 0) {
            WF_AVRecord.WFREC_Destroy(handle);
            report(new Runnable() {
                @Override
                public void run() {
                    listener.onError("Cannot create " + outputPath);
                }
            });
            return;
        }
        report(new Runnable() {
            @Override
            public void run() {
                listener.onPrepared();
            }
        });
    }

    public synchronized boolean write(int type, byte[] data) {
        if (handle[0] < 0 || data == null || data.length < 4) {
            return false;
        }
        // Frames are stamped with the wall clock in milliseconds at arrival, not with any time
        // carried in the stream.
        long now = System.currentTimeMillis();
        if ((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
            return putVideo("mjpeg", data, now, true);
        }
        int nal = nalStart(data);
        if (nal >= 0) {
            // The low five bits of the NAL header give its type, and 5 (IDR slice) or 7 (SPS)
            // marks a key frame. For example, 00 00 00 01 67 gives index 4, and 0x67 & 0x1F = 7,
            // so the frame is a key frame.
            int nalType = data[nal] & 0x1F;
            return putVideo("h264", data, now, nalType == 5 || nalType == 7);
        }
        // The sound is discarded but reported as written, so callers see no failure.
        if (addMusic) {
            return true;
        }
        return WF_AVRecord.WFREC_PutAudioFrame(handle[0], data, data.length, now) >= 0;
    }

    private boolean putVideo(String type, byte[] data, long now, boolean key) {
        if (videoType == null) {
            videoType = type;
            WF_AVRecord.WFREC_SetProperty(handle[0], "input_v_stream_type", type);
        } else if (!videoType.equals(type)) {
            Dbug.w(TAG, "Dropped a " + type + " frame in a " + videoType + " recording");
            return false;
        }
        return WF_AVRecord.WFREC_PutVideoFrame(handle[0], data, data.length, now, key ? 1 : 0) >= 0;
    }

    /** Index of the first NAL header byte after an Annex-B start code at the start, or -1. */
    private static int nalStart(byte[] d) {
        // The 3-byte start code is tried first; write has already ensured at least 4 bytes, so
        // indexes 0 to 3 are in range.
        if (d[0] == 0 && d[1] == 0 && d[2] == 1) return 3;
        // The length check ensures a NAL header byte follows the 4-byte start code.
        if (d[0] == 0 && d[1] == 0 && d[2] == 0 && d[3] == 1 && d.length > 4) return 4;
        return -1;
    }

    /** Finishes the file and reports it with onStop; a recording without video is deleted. */
    public synchronized void close() {
        if (handle[0] < 0) {
            return;
        }
        int ret = WF_AVRecord.WFREC_Close(handle[0]);
        WF_AVRecord.WFREC_Destroy(handle);
        // A file with only audio, or one whose close failed, is deleted rather than reported.
        if (ret < 0 || videoType == null) {
            new File(outputPath).delete();
            final String error = ret < 0 ? "Cannot write " + outputPath : "No video was recorded";
            report(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
            return;
        }
        Dbug.i(TAG, "Recorded " + outputPath);
        // Copied into a final local for the posted callback.
        final String path = outputPath;
        report(new Runnable() {
            @Override
            public void run() {
                listener.onStop(path);
            }
        });
    }

    private void report(Runnable call) {
        // On the main thread the call runs inline; from any other thread it is posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mainHandler.post(call);
        }
    }
}
