/*
 * Turns accelerometer readings into two 0..255 stick channels plus a compass heading, and sends
 * them to the MsgCallback. startSensor registers for accelerometer and magnetometer events, and
 * the latest of each is kept so heading can combine them. Each accelerometer event is remapped to
 * the screen's rotation, passed through the dead zone and scaled by toChannel, then stored for
 * onDraw and sent. Events still arrive while the gray flag is off, but then they only update the
 * stored readings.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.fh.util.MsgCallback;

/**
 * Tilt control. While the gray (gravity) flag is on, every accelerometer reading is sent as
 * Message what 0x20005 (131077): "Channel1" the sideways tilt (right side down above 128),
 * "Channel2" the forward tilt (top edge down above 128), both 0..255 with the centre 128 and
 * full travel at 5 m/s² (about 30°); "degreeCurrent" the phone's compass heading 0..359; "step"
 * true while the tilt is past the 1 m/s² dead zone, inside which both channels are 128. Turning
 * the flag off sends onReset. The view draws the tilt as a dot in a ring.
 */
public class MotionView extends View implements SensorEventListener {
    /**
     * The tilt, in m/s² along one screen axis, that takes a channel to its end.
     */
    private static final float FULL_TILT = 5f;
    private static final float DEAD_ZONE = 1f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SensorManager sensorManager;
    private MsgCallback msgCallback;
    private boolean grayFlag;
    private float[] gravity, geomagnetic;
    private int channel1 = 128, channel2 = 128;

    public MotionView(Context context) {
        this(context, null);
    }

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setMsgCallback(MsgCallback callback) {
        msgCallback = callback;
    }

    public void startSensor() {
        if (sensorManager == null) return;
        // Unregistering first means a repeated call leaves no duplicate registrations.
        sensorManager.unregisterListener(this);
        Sensor acc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (acc != null) sensorManager.registerListener(this, acc, SensorManager.SENSOR_DELAY_GAME);
        if (mag != null) sensorManager.registerListener(this, mag, SensorManager.SENSOR_DELAY_GAME);
    }

    public void finishSensor() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    public void setGrayFlagr(boolean on) {
        boolean wasOn = grayFlag;
        grayFlag = on;
        // Only a change from on to off resets; turning the flag on sends nothing until the next
        // accelerometer event.
        if (wasOn && !on) {
            channel1 = channel2 = 128;
            postInvalidate();
            if (msgCallback != null) {
                Message msg = new Message();
                msg.what = 0x20005;
                msg.setData(new Bundle());
                // The reset message carries an empty Bundle, unlike the data messages.
                msgCallback.onReset(msg);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Copied so the stored readings do not change with later events.
            geomagnetic = event.values.clone();
            return;
        }
        gravity = event.values.clone();
        // The reading is kept even while the flag is off, so heading has gravity as soon as the
        // flag turns on.
        if (!grayFlag) return;
        float x = gravity[0], y = gravity[1], right, up;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
        // Remaps device axes to screen axes: at ROTATION_90 the screen's right is the device's +y
        // and its up is the device's -x.
        switch (rotation) {
            case Surface.ROTATION_90:
                right = y;
                up = -x;
                break;
            case Surface.ROTATION_180:
                right = -x;
                up = -y;
                break;
            case Surface.ROTATION_270:
                right = -y;
                up = x;
                break;
            default:
                right = x;
                up = y;
        }
        // An edge tilted down reads less of the upward reaction to gravity on its axis.
        boolean step = Math.hypot(right, up) > DEAD_ZONE;
        channel1 = step ? toChannel(-right) : 128;
        channel2 = step ? toChannel(-up) : 128;
        postInvalidate();

        if (msgCallback == null) return;
        Bundle bundle = new Bundle();
        // Stored as signed bytes: a channel of 200 arrives as -56 unless the reader masks it with
        // 0xFF.
        bundle.putByte("Channel1", (byte) channel1);
        bundle.putByte("Channel2", (byte) channel2);
        bundle.putInt("degreeCurrent", heading());
        bundle.putBoolean("step", step);
        Message msg = new Message();
        msg.what = 0x20005;
        msg.setData(bundle);
        msgCallback.onCallback(msg);
    }

    private static int toChannel(float tilt) {
        // Example: a tilt of 2.5 gives 128 + 63.5, rounded to 192; 5 gives 255 and -5 gives 1, so
        // 0 is reached only past full tilt.
        int v = Math.round(128 + tilt / FULL_TILT * 127);
        return Math.max(0, Math.min(255, v));
    }

    private int heading() {
        if (gravity == null || geomagnetic == null) return 0;
        float[] r = new float[9];
        float[] orientation = new float[3];
        // Returns 0 when either reading is missing or the rotation matrix cannot be built.
        if (!SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) return 0;
        SensorManager.getOrientation(r, orientation);
        // The azimuth in -180..180 is shifted into 0..359: -90 becomes 270.
        return ((int) Math.round(Math.toDegrees(orientation[0])) + 360) % 360;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.argb(160, 255, 255, 255));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayFlag ? Color.rgb(255, 160, 0) : Color.GRAY);
        // A channel of 128 puts the dot at the centre; Channel2 above 128 moves it up, since
        // screen y grows downwards.
        canvas.drawCircle(cx + (channel1 - 128) / 128f * r, cy - (channel2 - 128) / 128f * r, r / 5, paint);
    }
}
