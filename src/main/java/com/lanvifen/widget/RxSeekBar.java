/*
 * Maps the x of a touch onto a whole-step position between 0 and max and draws a filled track up
 * to a round knob. Touch and setPosition both end in setPosition, which clamps, redraws and calls
 * back. The same radius-based inset is used for hit-testing and drawing, so the knob lands under
 * the finger.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider that stops on whole steps 0..max (android:max, default 100). Every new position, by
 * touch or by setPosition, is reported to the ICallBack; while disabled it is drawn grey and
 * ignores touches.
 */
public class RxSeekBar extends View {

    public interface ICallBack {
        void onClickButton(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ICallBack callBack;
    private int max = 100;
    private int position;
    private boolean enable = true;

    public RxSeekBar(Context context) {
        this(context, null);
    }

    public RxSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
            // At least 1, since onDraw divides by max.
            max = Math.max(1, a.getInt(0, max));
            a.recycle();
        }
    }

    public void onClickEvent(ICallBack callBack) {
        this.callBack = callBack;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = Math.max(0, Math.min(max, position));
        invalidate();
        // Called back even when the value is unchanged; touch avoids that by checking first.
        if (callBack != null) callBack.onClickButton(this.position);
    }

    private float radius() {
        // The track is inset by this radius at both ends so the knob never crosses the edge.
        return getHeight() / 3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float left = radius(), width = getWidth() - 2 * radius();
            // Example: 300 wide and 60 high gives radius 20 and a 260 px track; a touch at x = 150
            // gives 130 / 260 * 100 = 50.
            int p = Math.round((event.getX() - left) / Math.max(width, 1) * max);
            p = Math.max(0, Math.min(max, p));
            if (p != position) setPosition(p);
            // Stops a scrolling parent from taking over the drag once it starts here.
            if (action == MotionEvent.ACTION_DOWN) getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        // CANCEL is consumed without moving the position; other actions are passed on.
        return action == MotionEvent.ACTION_CANCEL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius(), cy = getHeight() / 2f, width = getWidth() - 2 * r;
        float x = r + width * position / max;
        int color = enable ? Color.rgb(0, 170, 255) : Color.GRAY;
        paint.setStrokeWidth(r / 3);
        paint.setColor(Color.LTGRAY);
        // The grey remainder is drawn first, then the coloured part and the knob on top.
        canvas.drawLine(x, cy, getWidth() - r, cy, paint);
        paint.setColor(color);
        canvas.drawLine(r, cy, x, cy, paint);
        canvas.drawCircle(x, cy, r, paint);
    }
}
