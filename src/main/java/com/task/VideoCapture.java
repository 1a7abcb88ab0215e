/*
 * capture first turns the frame into JPEG bytes. A JPEG is checked by decoding only its header.
 * Anything else goes to a native decoder created on first use, and its I420 output is reordered to
 * NV21 and compressed. The JPEG then goes straight to the listener in panorama mode; for a normal
 * photo it is optionally written to disk and announced before the callbacks. capture and destroy
 * are synchronized on the object, so the decoder and the shared buffers are never destroyed or
 * reused while another call is decoding.
 */
package com.task;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.libyuv.util.YuvUtil;
import com.utility.WF_VCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo from a live stream frame. A JPEG frame is used as it is; an H.264 frame goes
 * through this object's decoder (kept until destroy, so frames after a key frame decode too) and
 * is compressed to JPEG. A normal photo is saved in the camera folder and reported with
 * onSuccess(jpeg, true) and onCompleted(path); a panorama shot is only handed over with
 * onSuccess(jpeg, false).
 */
public class VideoCapture {
    private static final String TAG = "VideoCapture";
    /** Set when the device's own photo has been downloaded: no local copy is saved then. */
    public static boolean downloadSuccess;
    private final Context context;
    /**
     * Decoder handle in element 0; -1 means none has been created yet.
     */
    private final int[] decoder = {-1};
    /**
     * Holds one decoded I420 frame of up to 2048 × 1152, that is 2048 × 1152 × 3 / 2 = 3,538,944
     * bytes.
     */
    private final byte[] yuv = new byte[2048 * 1152 * 3 / 2];
    /**
     * Output parameters filled by each native decode call: the output size and the frame
     * dimensions.
     */
    private final int[] yuvSize = new int[1];
    private final int[] width = new int[1];
    private final int[] height = new int[1];
    private OnVideoCaptureListener listener;
    private boolean pano;

    public VideoCapture(Context context, float screenWidth, float screenHeight) {
        this.context = context;
    }

    public void setOnCaptureListener(OnVideoCaptureListener listener) {
        this.listener = listener;
    }

    public void setPano(boolean pano) {
        this.pano = pano;
    }

    /**
     * @param frame JPEG or H.264 (Annex-B) frame
     * @param save  save a normal photo to the camera folder
     */
    public synchronized void capture(byte[] frame, boolean save) {
        if (listener == null || frame == null || frame.length < 4) {
            return;
        }
        byte[] jpeg;
        // 0xFF 0xD8 is the JPEG start-of-image marker; the length check above keeps these reads in
        // range.
        if ((frame[0] & 0xFF) == 0xFF && (frame[1] & 0xFF) == 0xD8) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(frame, 0, frame.length, options);
            // A header-only decode leaves outWidth at -1 or 0 when the bytes are not a readable
            // JPEG.
            if (options.outWidth <= 0) {
                listener.onFailed();
                return;
            }
            jpeg = frame;
        } else {
            // Created on the first non-JPEG frame and kept across calls, so later inter frames
            // decode against earlier ones.
            if (decoder[0] < 0) {
                WF_VCodec.WFVC_Create(decoder);
            }
            int n = WF_VCodec.WFVC_Decode(decoder[0], frame, frame.length, yuv, yuvSize,
                    null, null, null, null, width, height);
            if (n == 0) {
                // no picture yet (a frame before the first key frame): wait for the next frame
                return;
            }
            // A full I420 frame needs width × height × 3 / 2 bytes (for example 1280 × 720 gives
            // 1,382,400), so a shorter result counts as a failure.
            if (n < 0 || n < width[0] * height[0] * 3 / 2) {
                listener.onFailed();
                return;
            }
            byte[] nv21 = new byte[n];
            // YuvImage takes NV21 rather than I420, so the chroma planes are reordered before
            // compressing at quality 90.
            YuvUtil.yuvI420ToNV21(yuv, nv21, width[0], height[0]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new YuvImage(nv21, ImageFormat.NV21, width[0], height[0], null)
                    .compressToJpeg(new Rect(0, 0, width[0], height[0]), 90, out);
            jpeg = out.toByteArray();
        }
        // Panorama shots skip both saving and onCompleted.
        if (pano) {
            listener.onSuccess(jpeg, false);
            return;
        }
        String path = null;
        // When save is false or the device's own photo was downloaded, path stays null and
        // onCompleted(null) is reported.
        if (save && !downloadSuccess) {
            path = AppUtils.getCameraPath() + File.separator + AppUtils.getLocalPhotoName();
            try {
                FileOutputStream out = new FileOutputStream(path);
                out.write(jpeg);
                out.close();
            } catch (IOException e) {
                Dbug.e(TAG, "Cannot save " + path + ": " + e);
                listener.onFailed();
                return;
            }
            FileUtil.notifyUpdate(context, new File(path), "image/jpeg");
        }
        listener.onSuccess(jpeg, true);
        listener.onCompleted(path);
    }

    /**
     * Clearing the listener makes any later capture return at its first check.
     */
    public synchronized void destroy() {
        if (decoder[0] >= 0) {
            WF_VCodec.WFVC_Destroy(decoder);
        }
        listener = null;
    }
}
