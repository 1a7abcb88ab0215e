// Stand-in for org.opencv.android.LoaderCallbackInterface, dropped from OpenCV 4.9.0 (it belonged
// to the OpenCV Manager loader). Status codes as OpenCV had them.
package org.opencv.android;

public interface LoaderCallbackInterface {
    /**
     * Only SUCCESS is defined here; OpenCV's interface has more status codes.
     */
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
