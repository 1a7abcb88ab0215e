/*
 * Callback contract through which a joystick view hands its stick position and an action code to a
 * listener.
 */
package com.fh.listener;

import android.graphics.Point;

/**
 * Joystick views report the stick position, each axis 0..255 with the centre at (128, 128).
 */
public interface RudderListener {
    void onSteeringWheelChanged(int action, Point rockerPosition);
}
