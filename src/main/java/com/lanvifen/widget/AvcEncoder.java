/*
 * Runs one recording per StartThread: the encoder and the muxer are set up on the calling thread,
 * then owned by the worker thread until it ends. Callers feed RGBA or RGB Mats through MATQueue,
 * and setDoubles may re-queue the last I420 picture into BYTEQueue. StopThread only clears the
 * running flag. The worker keeps encoding until both input queues are empty, sends end of stream,
 * drains, stops codec and muxer, then clears all three queues and makes a single onSuccess or
 * onFailed call. Timestamps come from a frame counter, not the clock, so the video's pace is set
 * by how many pictures are fed.
 */
package com.lanvifen.widget;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.fh.hdutil.AppUtils;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records the RGBA Mats put into MATQueue as an H.264 MP4 in the camera folder. One thread turns
 * Mats into I420 pictures (BYTEQueue), feeds them to a MediaCodec encoder and muxes what comes
 * out; encoded frames also go to onFrame (cByteQueue holds them until muxed), onRate follows each
 * picture fed. StopThread finishes the queued frames, closes the file and reports onSuccess(path),
 * or onFailed.
 */
public class AvcEncoder {

    /**
     * Also used by AvcDecoder, which calls only onFrame and onFailed.
     */
    public interface H264CallBack {
        void onFrame(byte[] buf);

        void onRate();

        void onSuccess(String path);

        void onFailed();
    }

    public LinkedBlockingQueue<Mat> MATQueue = new LinkedBlockingQueue<>();
    public LinkedBlockingQueue<byte[]> BYTEQueue = new LinkedBlockingQueue<>();
    /**
     * An encoded frame is offered here before onFrame and polled right after it is muxed, so the
     * queue holds a frame only while it is being written.
     */
    public LinkedBlockingQueue<byte[]> cByteQueue = new LinkedBlockingQueue<>();

    private final int width, height, frameRate, bitRate;
    private H264CallBack callBack;
    private volatile boolean running;
    /**
     * The last I420 picture handed to the codec; null until the first one is fed.
     */
    private byte[] lastPicture;
    private Thread thread;
    private MediaCodec codec;
    private MediaMuxer muxer;
    private String path;

    public AvcEncoder(int width, int height, int frameRate, int bitRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }

    public void setH264CallBack(H264CallBack callBack) {
        this.callBack = callBack;
    }

    /** Frames come from the JPEG stream; they are encoded the same way. */
    public void setJpeg(boolean jpeg) {
    }

    /** Queues the last picture once more, so the video keeps its pace while frames are late. */
    public void setDoubles() {
        // Read once into a local, so the null check and the offer use the same picture. The repeat
        // joins the tail, behind any pictures already waiting.
        byte[] last = lastPicture;
        if (last != null) BYTEQueue.offer(last);
    }

    public boolean StartThread() {
        // While a recording runs, this returns true without starting another file.
        if (running) return true;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // Planar YUV 4:2:0 matches the I420 layout that toI420 produces.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // Each recording gets a new file in the camera folder, named by the current time in
            // milliseconds.
            path = AppUtils.getCameraPath() + File.separator + "VID_" + System.currentTimeMillis() + ".mp4";
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            codec.start();
        } catch (Exception e) {
            if (codec != null) codec.release();
            codec = null;
            return false;
        }
        // Set before the thread starts, so the loop condition holds on its first check.
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                encodeLoop();
            }
        }, "AvcEncoder");
        thread.start();
        return true;
    }

    /** Ends the recording once the queued frames are written. */
    public void StopThread() {
        running = false;
    }

    private void encodeLoop() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track = -1;
        long frameIndex = 0;
        boolean ok = true;
        try {
            // After StopThread the loop goes on until both input queues are empty, so frames
            // queued before the stop are still written.
            while (running || !MATQueue.isEmpty() || !BYTEQueue.isEmpty()) {
                Mat mat = MATQueue.poll(20, TimeUnit.MILLISECONDS);
                if (mat != null) {
                    BYTEQueue.offer(toI420(mat));
                    mat.release();
                }
                // The picture is only peeked here and removed once an input buffer is free. A busy
                // codec therefore leaves it at the head to retry on the next pass, rather than
                // losing it.
                byte[] picture = BYTEQueue.peek();
                if (picture != null) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        BYTEQueue.poll();
                        lastPicture = picture;
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        buffer.clear();
                        buffer.put(picture);
                        // Example: at 25 fps the fourth picture (index 3) gets 3 × 1000000 / 25 =
                        // 120000 µs. The long literal keeps the product from overflowing int on
                        // long recordings.
                        codec.queueInputBuffer(in, 0, picture.length, frameIndex++ * 1000000L / frameRate, 0);
                        if (callBack != null) callBack.onRate();
                    }
                }
                // Non-blocking: this only collects the output that is already ready, and it
                // returns the track once the format is known.
                track = drain(info, track, false);
            }
            // End of stream is an empty buffer with the flag set. If no input buffer frees within
            // 10 ms, it is not queued and the final drain ends on its 2 s deadline.
            int in = codec.dequeueInputBuffer(10000);
            if (in >= 0)
                codec.queueInputBuffer(in, 0, 0, frameIndex * 1000000L / frameRate, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(info, track, true);
        } catch (Exception e) {
            // Any failure skips to cleanup, so the file is still closed and the codec released.
            ok = false;
        }
        try {
            codec.stop();
            codec.release();
            // MediaMuxer.stop throws if the muxer was never started, that is, if the codec never
            // reported a format, so such a recording ends as a failure.
            muxer.stop();
        } catch (Exception e) {
            ok = false;
        }
        muxer.release();
        MATQueue.clear();
        BYTEQueue.clear();
        cByteQueue.clear();
        if (callBack == null) return;
        // Success also needs at least one picture fed to the codec.
        if (ok && frameIndex > 0) callBack.onSuccess(path);
        else callBack.onFailed();
    }

    /**
     * Returns the track index, -1 until the format is known. In untilEnd mode each dequeue waits
     * 10 ms and the drain ends at end of stream or 2 s after it began. Otherwise it ends at the
     * first code that is not output.
     */
    private int drain(MediaCodec.BufferInfo info, int track, boolean untilEnd) {
        long deadline = System.currentTimeMillis() + 2000;
        while (true) {
            int out = codec.dequeueOutputBuffer(info, untilEnd ? 10000 : 0);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                // The muxer is started as soon as its single track is added; output before this is
                // dropped by the track check below.
                muxer.start();
            } else if (out >= 0) {
                ByteBuffer data = codec.getOutputBuffer(out);
                // Codec-config buffers are skipped because the format given to addTrack already
                // carries them.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                    byte[] frame = new byte[info.size];
                    data.position(info.offset);
                    data.get(frame);
                    cByteQueue.offer(frame);
                    if (callBack != null) callBack.onFrame(frame);
                    // The copy moved the buffer's position, so it is set back to the frame start
                    // before muxing.
                    data.position(info.offset);
                    muxer.writeSampleData(track, data, info);
                    cByteQueue.poll();
                }
                codec.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return track;
            } else if (!untilEnd || System.currentTimeMillis() > deadline) {
                return track;
            }
        }
    }

    /**
     * Resizes to the encoder size when needed, then converts to I420 (four channels as RGBA,
     * otherwise RGB). Example: 1280×720 yields 1280 × 720 × 3/2 = 1382400 bytes. Temporary Mats
     * are released here; the input Mat is released by the loop.
     */
    private byte[] toI420(Mat rgba) {
        Mat sized = rgba;
        if (rgba.cols() != width || rgba.rows() != height) {
            sized = new Mat();
            Imgproc.resize(rgba, sized, new Size(width, height));
        }
        Mat yuv = new Mat();
        Imgproc.cvtColor(sized, yuv, sized.channels() == 4 ? Imgproc.COLOR_RGBA2YUV_I420 : Imgproc.COLOR_RGB2YUV_I420);
        byte[] out = new byte[width * height * 3 / 2];
        yuv.get(0, 0, out);
        yuv.release();
        if (sized != rgba) sized.release();
        return out;
    }
}
