package com.fh.beans;

import android.graphics.Bitmap;

/**
 * One video frame: either encoded bytes (type, e.g. 2 = JPEG, with size) or a decoded bitmap with
 * the view angle/scale it was shown at and its frame number.
 */
public class StreamInfo {
    private int type;
    private int width;
    private int height;
    private byte[] data;
    private Bitmap bitmap;
    private float angle;
    private float scaleX = 1f;
    private long frameNumber;

    public StreamInfo() {
    }

    public StreamInfo(int type, int width, int height, byte[] data) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public StreamInfo(Bitmap bitmap, float angle, float scaleX, int frameNumber, int type) {
        this.bitmap = bitmap;
        this.angle = angle;
        this.scaleX = scaleX;
        this.frameNumber = frameNumber;
        this.type = type;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public long getFrameNumber() {
        return frameNumber;
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
