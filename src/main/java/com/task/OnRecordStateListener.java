/*
 * Callbacks through which a recording reports its lifecycle; VideoRecord delivers each one on the
 * main thread.
 */
package com.task;

/**
 * States of a VideoRecord: the output file is open, the file is finished, or recording failed.
 */
public interface OnRecordStateListener {
    void onPrepared();

    void onStop(String outputPath);

    void onError(String error);
}
