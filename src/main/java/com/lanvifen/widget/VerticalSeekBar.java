/*
 * Keeps SeekBar's own horizontal drawing and logic: width and height are swapped in measuring and
 * size changes, and the canvas is rotated for drawing. Vertical touches are turned into progress
 * here rather than in SeekBar. This touch handling calls the listener's start and stop tracking
 * itself, which is why the listener is also kept in mListener.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the bottom is 0, the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // SeekBar lays its track along the width, so it is given the height as its width; the
        // track then runs the length of the upright view.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The bar is measured with swapped specs, and the result is swapped back so the view takes
        // the upright size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb is placed for the swapped size.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // With the translate below, drawing x becomes screen y = height − x. The start of the
        // track (progress 0) therefore lands at the bottom and its end at the top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not consume the touch.
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) mListener.onStartTrackingTouch(this);
                // fall through
            case MotionEvent.ACTION_MOVE:
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                float fromBottom = getHeight() - getPaddingBottom() - event.getY();
                // The distance from the bottom padding is clamped to the track and taken as a
                // share of max. Example: height 200, paddings 10 and 10, touch at y 100 gives
                // fromBottom 90 and a track of 180, so max 100 gives 50. Math.max(height, 1) keeps
                // the divisor above zero when the padding fills the view.
                int progress = Math.round(getMax() * Math.max(0, Math.min(height, fromBottom)) / Math.max(height, 1));
                super.setProgress(progress);
                // super reports the change to the listener.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) mListener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }
}
