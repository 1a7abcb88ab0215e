// Stand-in for org.opencv.android.BaseLoaderCallback, dropped from OpenCV 4.9.0 (OpenCV Manager
// loader callback). Subclasses handle SUCCESS; any other status is logged here.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    public BaseLoaderCallback(Context context) {
    }

    @Override
    public void onManagerConnected(int status) {
        // Failures are only logged here; OpenCV's class showed an error dialog instead.
        if (status != SUCCESS) {
            Log.e("OpenCVLoader/BaseLoaderCallback", "OpenCV loading failed, status " + status);
        }
    }
}
