/*
 * Callbacks for one still capture. A normal photo gets onSuccess and then onCompleted, whose path
 * is null when nothing was saved.
 */
package com.task;

/**
 * Results of a VideoCapture. onSuccess gets the picture as JPEG bytes; isBmp is false for a
 * panorama shot, true for a normal photo. onCompleted gets the path of the saved photo.
 */
public interface OnVideoCaptureListener {
    void onSuccess(byte[] data, boolean isBmp);

    void onFailed();

    void onCompleted(String filePath);
}
