// Stand-in for com.utility.MatUtil of the native utility library, which filled an OpenCV Mat from
// a YUV frame. This one keeps the frame's luminance (the gray picture) in Java under the Mat's
// native address, where the com.opencv.openCVJni stand-in reads it.
package com.utility;

import com.opencv.openCVJni;

public class MatUtil {
    /** Puts the Y plane (the first width*height bytes of an I420/NV21 frame) in the gray Mat. */
    public static void getMat(byte[] yuv, int width, int height, long matAddr) {
        byte[] gray = new byte[width * height];
        System.arraycopy(yuv, 0, gray, 0, gray.length);
        // The Mat's own pixels stay unwritten, unlike the native getMat.
        openCVJni.putFrame(matAddr, gray, width, height);
    }
}
