/*
 * Draws a trim scale and steps a 0..255 position with taps on its two ends, reporting every new
 * value through ICallBack. Touch and setPosition share one clamp-and-report path, and onDraw reads
 * the same position to place the marker. The orientation, read once in the constructor, decides
 * both how a tap is measured and how the canvas is turned.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Trim control: a "-" end and a "+" end around a scale with the centre 128. A tap on an end
 * moves the position 5 steps within 0..255 and reports it to the ICallBack, as does
 * setPosition. android:orientation="vertical" stands it upright with "+" at the top.
 */
public class MicroTrimView extends View {
    /**
     * From 128, 25 taps reach 253 and the next is clamped to 255; downwards they reach 3, then 0.
     */
    private static final int STEP = 5;

    public interface ICallBack {
        void onClickButton(int pos);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ICallBack callBack;
    private int position = 128;
    private boolean vertical;

    public MicroTrimView(Context context) {
        this(context, null);
    }

    public MicroTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation});
            // Any value other than vertical, or no attribute at all, leaves the control
            // horizontal.
            vertical = a.getInt(0, LinearLayout.HORIZONTAL) == LinearLayout.VERTICAL;
            a.recycle();
        }
    }

    public void onClickEvent(ICallBack callBack) {
        this.callBack = callBack;
    }

    public void setPosition(int pos) {
        // Clamped before the callback, so a listener never sees a value outside 0..255; the
        // callback fires even when the value did not change.
        position = Math.max(0, Math.min(255, pos));
        invalidate();
        if (callBack != null) callBack.onClickButton(position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Along the scale: the first third is "-", the last third "+".
            float along = vertical ? 1 - event.getY() / getHeight() : event.getX() / getWidth();
            if (along < 1 / 3f) setPosition(position - STEP);
            else if (along > 2 / 3f) setPosition(position + STEP);
        }
        // Every event is consumed so the rest of the gesture keeps coming here; only ACTION_DOWN
        // moves the position.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float length = vertical ? getHeight() : getWidth();
        float thick = vertical ? getWidth() : getHeight();
        canvas.save();
        // Rotating by -90 and then shifting by the height maps drawing point (x, y) to screen (y,
        // height - x), so x = 0 lands at the bottom.
        if (vertical) {
            canvas.rotate(-90);
            canvas.translate(-getHeight(), 0);
        }
        float cy = thick / 2, end = Math.min(thick, length / 4);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
        // "-" and "+" ends.
        canvas.drawLine(end / 4, cy, end * 3 / 4, cy, paint);
        canvas.drawLine(length - end * 3 / 4, cy, length - end / 4, cy, paint);
        canvas.drawLine(length - end / 2, cy - end / 4, length - end / 2, cy + end / 4, paint);
        // Scale with its centre mark and the position marker.
        canvas.drawLine(end, cy, length - end, cy, paint);
        canvas.drawLine(length / 2, cy - thick / 4, length / 2, cy + thick / 4, paint);
        paint.setColor(Color.rgb(0, 170, 255));
        // Example: length 400 and thickness 60 give end 60, and position 128 puts the marker at 60
        // + 280 * 128 / 255, about 200.5.
        canvas.drawCircle(end + (length - 2 * end) * position / 255f, cy, thick / 6, paint);
        canvas.restore();
    }
}
