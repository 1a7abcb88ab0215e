/*
 * Reacts to VideoTextureRenderer recording errors for HDGPSManualCtrlActivity. An error text
 * containing "failed" shows a toast and hides waitting. If a recording is prepared, it is stopped.
 * workHandler, when present, receives message 25.
 */
package com.lanvifen.rxdrone;

import android.view.View;

import com.fh.util.ToastUtils;
import com.lanvifen.widget.media.VideoTextureRenderer;

import java.nio.IntBuffer;

// 录像回调
class RecordingCallbackListener implements VideoTextureRenderer.RecordingCallback {

    final HDGPSManualCtrlActivity activity;

    RecordingCallbackListener(HDGPSManualCtrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBuffer(IntBuffer intBuffer) {

    }

    @Override
    public void onError(String error) {
        if (error.contains("failed")) {
            ToastUtils.show(HDGPSManualCtrlActivity.mApplication.getString(R.string.recordtip));
            activity.waitting.setVisibility(View.GONE);
        }
        // takeVideo(null) runs while isRecording still holds its old value, and only then is the
        // flag cleared; error must be non-null for the contains check above.
        if (activity.isRecordPrepared) {
            activity.takeVideo(null);
            activity.isRecording = false;
        }
        if (null != activity.workHandler) activity.workHandler.sendEmptyMessage(25);
    }
}
