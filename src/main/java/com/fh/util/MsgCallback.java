/*
 * Interface for views that report stick input and the release of the stick.
 */
package com.fh.util;

import android.os.Message;

/**
 * Stick/motion views report channel values (onCallback) and release (onReset) through this.
 */
public interface MsgCallback {
    void onCallback(Message msg);

    void onReset(Message msg);
}
