// Stand-in for the stream SDK's AVI recorder: writes the JPEG video frames (type 2) and PCM audio
// (type 1) it is given into an MJPEG/PCM AVI file in the configured directory, cutting a new file
// every setDuration seconds.
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRecordListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AVIStreamer {
    private static final int HEADER = 12 + 8 + 4 + 64 + 2 * 12 + 64 + 48 + 64 + 24 + 12;
    private OnRecordListener listener;
    private int fps = 15, width = 640, height = 480, sampleRate = 8000, bits = 16, channels = 1;
    private String dir;
    private int durationSec;
    private RandomAccessFile file;
    private String path;
    private long startMs;
    private int videoFrames, audioBytes;
    private final ByteArrayOutputStream index = new ByteArrayOutputStream();

    public void setOnRecordListener(OnRecordListener l) { listener = l; }
    public void configureAudio(int rate, int bits, int channels) { sampleRate = rate; this.bits = bits; this.channels = channels; }
    public void configureVideo(int fps, int w, int h) { this.fps = Math.max(1, fps); width = w; height = h; }
    public void setFilePath(String dir) { this.dir = dir; }
    public void setDuration(int sec) { durationSec = sec; }

    public synchronized boolean isRecording() { return file != null; }

    public synchronized void startRecording() {
        if (file != null) return;
        path = new File(dir, "AVI_" + System.currentTimeMillis() + ".avi").getPath();
        try {
            file = new RandomAccessFile(path, "rw");
            file.setLength(0);
            file.write(new byte[HEADER]);
        } catch (IOException e) {
            file = null;
            if (listener != null) listener.onError(1, e.getMessage());
            return;
        }
        videoFrames = audioBytes = 0;
        index.reset();
        startMs = System.currentTimeMillis();
        if (listener != null) listener.onStart(path);
    }

    public synchronized boolean addData(int type, byte[] data, int len) {
        if (file == null || data == null) return false;
        try {
            long offset = file.getFilePointer() - (HEADER - 4);
            file.write(chunk(type == 1 ? "01wb" : "00dc", len));
            file.write(data, 0, len);
            if ((len & 1) == 1) file.write(0);
            index.write(le(16).put(ascii(type == 1 ? "01wb" : "00dc")).putInt(0x10).putInt((int) offset).putInt(len).array());
            if (type == 1) audioBytes += len; else videoFrames++;
        } catch (IOException e) {
            if (listener != null) listener.onError(2, e.getMessage());
            return false;
        }
        if (durationSec > 0 && System.currentTimeMillis() - startMs >= durationSec * 1000L) {
            finish(true);
            startRecording();
        }
        return true;
    }

    public synchronized void stopRecording() {
        finish(false);
    }

    private void finish(boolean cutting) {
        if (file == null) return;
        try {
            long moviEnd = file.getFilePointer();
            file.write(chunk("idx1", index.size()));
            file.write(index.toByteArray());
            long end = file.getFilePointer();
            int block = channels * bits / 8;
            ByteBuffer h = le(HEADER);
            h.put(ascii("RIFF")).putInt((int) end - 8).put(ascii("AVI "));
            h.put(ascii("LIST")).putInt(4 + 64 + 2 * 12 + 64 + 48 + 64 + 24).put(ascii("hdrl"));
            h.put(ascii("avih")).putInt(56).putInt(1000000 / fps).putInt(0).putInt(0).putInt(0x10)
                    .putInt(videoFrames).putInt(0).putInt(2).putInt(0).putInt(width).putInt(height)
                    .putInt(0).putInt(0).putInt(0).putInt(0);
            h.put(ascii("LIST")).putInt(4 + 64 + 48).put(ascii("strl"));
            h.put(ascii("strh")).putInt(56).put(ascii("vids")).put(ascii("MJPG")).putInt(0).putInt(0).putInt(0)
                    .putInt(1).putInt(fps).putInt(0).putInt(videoFrames).putInt(0).putInt(-1).putInt(0)
                    .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
            h.put(ascii("strf")).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
                    .putShort((short) 24).put(ascii("MJPG")).putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
            h.put(ascii("LIST")).putInt(4 + 64 + 24).put(ascii("strl"));
            h.put(ascii("strh")).putInt(56).put(ascii("auds")).putInt(0).putInt(0).putInt(0).putInt(0)
                    .putInt(block).putInt(sampleRate * block).putInt(0).putInt(audioBytes / Math.max(1, block))
                    .putInt(0).putInt(-1).putInt(block).putLong(0);
            h.put(ascii("strf")).putInt(16).putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                    .putInt(sampleRate * block).putShort((short) block).putShort((short) bits);
            h.put(ascii("LIST")).putInt((int) (moviEnd - (HEADER - 4))).put(ascii("movi"));
            file.seek(0);
            file.write(h.array());
            file.close();
            if (listener != null) listener.onCompletion(path, cutting, !cutting);
        } catch (IOException e) {
            if (listener != null) listener.onError(3, e.getMessage());
        }
        file = null;
    }

    private static byte[] chunk(String id, int len) {
        return le(8).put(ascii(id)).putInt(len).array();
    }

    private static ByteBuffer le(int n) {
        return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }
}
