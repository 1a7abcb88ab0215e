/*
 * Queues incoming OpenCV Mat frames onto activity.avcCodec.MATQueue, ignoring null frames and
 * dropping every frame while that queue is null. On an error callback it logs, stops the codec
 * thread, and sets canStopAvcCodec.
 */
package com.lanvifen.rxdrone;

import com.fh.util.Dbug;
import com.jieli.lib.stream.udp.IActionListener;

import org.opencv.core.Mat;

class AvcMatListener implements IActionListener<Mat> {

    final HDGPSManualCtrlActivity activity;

    AvcMatListener(HDGPSManualCtrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Mat mat) {
        if (null == activity.avcCodec.MATQueue)
            return;
        if (null == mat)
            return;
        activity.avcCodec.MATQueue.add(mat);
    }

    @Override
    public void onError(int code, String error) {
        Dbug.i("AvcEncoder", "onError: ");
        activity.avcCodec.StopThread();
        activity.canStopAvcCodec = true;
    }
}
