// Stand-in for the stream SDK's recorder callback (AVIStreamer).
package com.jieli.lib.stream.interfaces;

public interface OnRecordListener {
    void onStart(String path);

    void onCompletion(String path, boolean isCutting, boolean isStopped);

    void onError(int code, String msg);
}
