/*
 * Image view that overlays detection boxes on its picture. The setValue overloads store the first
 * box in mRect, rebuild the corner-bracket segments in points when isLines is set, and invalidate.
 * onDraw then picks one mode from the shared flags: nothing when mRect's left and right are both
 * 0, corner brackets when isLines is set, the single box when isPalm is set, and otherwise every
 * box in mRects. Optional text is drawn at mRect's top-right corner.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RectView extends AppCompatImageView {
    private Paint mPaint;
    /**
     * The list and array overloads store the caller's own first Rect here without copying it, so
     * clean and getShow then zero that caller's object.
     */
    Rect mRect = new Rect();
    private String mColor;
    public String text;
    /**
     * 32 floats describe 16 segments of 4 coordinates each: two 20-pixel strokes for every corner.
     * They stay all zero until a setValue call.
     */
    private float[] points = new float[]{
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0};
    List<Rect> mRects = new ArrayList<>();
    private Rect[] sRect;
    private boolean isVR = false;
    private float screenWidth, screenHeight;
    private boolean isPalm;
    private boolean isShowp = false, isShowf = false, isLines = true, clearL = false;


    public RectView(Context context) {
        super(context);
        init();
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.GREEN);  //color
        mPaint.setStyle(Paint.Style.STROKE);  //stroke
        mPaint.setStrokeWidth(8);
        mPaint.setTextSize(40);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A box whose left and right are both 0 counts as empty. Only a 1-pixel circle in CLEAR
        // mode is painted, so nothing visible appears.
        if (mRect.right == 0 && mRect.left == 0) {
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawCircle(1f, 1f, 1f, paint);
        } else if (isLines) {
            canvas.drawLines(points, mPaint);//角框
        } else if (isPalm) {
            canvas.drawRect(mRect, mPaint);//框
        } else {
            for (int i = 0; i < mRects.size(); i++) {
                canvas.drawRect(mRects.get(i), mPaint);//框
            }
        }
        if (text != null) {
            // The text baseline sits at mRect's top-right corner, using the paint's current colour
            // and its 40-pixel size.
            canvas.drawText(text, mRect.right, mRect.top, mPaint);//文字
        }
    }

    /**
     * 画单个矩形的角
     */
    public void setValue(Rect rect) {
        // Single-box mode always resets the colour to green.
        isPalm = true;
        mPaint.setColor(Color.GREEN);  //color
        if (isVR) {
            // VR halves both horizontal edges and trims a quarter of the height from the top and
            // the bottom. For (100,40,300,240), high = 50, giving (50,90,150,190).
            int high = (rect.bottom - rect.top) / 4;
            mRect.set(rect.left / 2, high + rect.top, rect.right / 2, rect.bottom - high);
        } else {
            mRect.set(rect);
        }
        if (isLines) {
            // Corners come in the order top-right, bottom-right, top-left, bottom-left. Each
            // corner has a vertical and then a horizontal 20-pixel stroke pointing into the box.
            points = new float[]{
                    mRect.right, mRect.top, mRect.right, mRect.top + 20, mRect.right, mRect.top, mRect.right - 20, mRect.top, mRect.right, mRect.bottom, mRect.right, mRect.bottom - 20, mRect.right, mRect.bottom, mRect.right - 20, mRect.bottom,
                    mRect.left, mRect.top, mRect.left, mRect.top + 20, mRect.left, mRect.top, mRect.left + 20, mRect.top, mRect.left, mRect.bottom, mRect.left, mRect.bottom - 20, mRect.left, mRect.bottom, mRect.left + 20, mRect.bottom,
            };
        }
        invalidate();//updates
    }

    /**
     * 画多个矩形
     */
    public void setValue(List<Rect> rects, String color) {
        isPalm = false;
        // A null colour throws here. An empty string keeps the current paint colour, and a code
        // other than "R" or "G" is stored but changes nothing.
        if (!color.isEmpty()) {
            mColor = color;
            if (mColor.equals("R")) {
                mPaint.setColor(Color.GREEN);
            } else if (mColor.equals("G")) {
                mPaint.setColor(Color.RED);
            }
        }

        Log.i("ddggpp111", "setValue00: " + rects.size());
        // An empty list zeroes mRect, which hides the overlay, but mRects still holds the previous
        // list.
        if (rects.size() > 0) {
            // The list is kept by reference, so later caller changes show on the next redraw.
            mRects = rects;
            mRect = rects.get(0);
            Log.i("ddggpp111", "setValue11: " + mRect.toString());
        } else {
            mRect.set(0, 0, 0, 0);
        }
        if (isLines) {
            points = new float[]{
                    mRect.right, mRect.top, mRect.right, mRect.top + 20, mRect.right, mRect.top, mRect.right - 20, mRect.top, mRect.right, mRect.bottom, mRect.right, mRect.bottom - 20, mRect.right, mRect.bottom, mRect.right - 20, mRect.bottom,
                    mRect.left, mRect.top, mRect.left, mRect.top + 20, mRect.left, mRect.top, mRect.left + 20, mRect.top, mRect.left, mRect.bottom, mRect.left, mRect.bottom - 20, mRect.left, mRect.bottom, mRect.left + 20, mRect.bottom,
            };
        }
        invalidate();//updates
    }

    /**
     * 画多个矩形
     */
    public void setValue(Rect[] rects, String color) {
        isPalm = false;
        if (!color.isEmpty()) {
            mColor = color;
            if (mColor.equals("R")) {
                mPaint.setColor(Color.RED);
            } else if (mColor.equals("G")) {
                mPaint.setColor(Color.GREEN);
            }
        }

        // An empty array zeroes mRect, which hides the overlay on the next draw.
        if (rects.length > 0) {
            sRect = rects;
            mRect = rects[0];
            Log.i("ddggpp111", "setValue11: " + mRect.toString());
        } else {
            mRect.set(0, 0, 0, 0);
        }
        if (isLines) {
            points = new float[]{
                    mRect.right, mRect.top, mRect.right, mRect.top + 20, mRect.right, mRect.top, mRect.right - 20, mRect.top, mRect.right, mRect.bottom, mRect.right, mRect.bottom - 20, mRect.right, mRect.bottom, mRect.right - 20, mRect.bottom,
                    mRect.left, mRect.top, mRect.left, mRect.top + 20, mRect.left, mRect.top, mRect.left + 20, mRect.top, mRect.left, mRect.bottom, mRect.left, mRect.bottom - 20, mRect.left, mRect.bottom, mRect.left + 20, mRect.bottom,
            };
        }
        invalidate();
    }

    /**
     * 设置是否为VR模式，并设置宽-高
     */
    public void setVR(boolean isVr, float width, float height) {
        // Only stores the values: setValue(Rect) reads isVR at its next call, and drawVrRect reads
        // screenWidth.
        isVR = isVr;
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * VR模式下向右偏移半屏的角框坐标
     */
    private float[] drawVrRect(Rect rect) {
        Rect vrrect = new Rect(
                (int) (rect.left + screenWidth / 2),
                rect.top,
                (int) (rect.right + screenWidth / 2),
                rect.bottom);
        points = new float[]{
                vrrect.right, vrrect.top, vrrect.right, vrrect.top + 20, vrrect.right, vrrect.top, vrrect.right - 20, vrrect.top, vrrect.right, vrrect.bottom, vrrect.right, vrrect.bottom - 20, vrrect.right, vrrect.bottom, vrrect.right - 20, vrrect.bottom,
                vrrect.left, vrrect.top, vrrect.left, vrrect.top + 20, vrrect.left, vrrect.top, vrrect.left + 20, vrrect.top, vrrect.left, vrrect.bottom, vrrect.left, vrrect.bottom - 20, vrrect.left, vrrect.bottom, vrrect.left + 20, vrrect.bottom,
        };
        return points;
    }

    public void clean() {
        // Zeroes mRect in place. The rebuilt points are then never drawn, because onDraw's
        // empty-box check comes first.
        mRect.set(0, 0, 0, 0);
        if (isLines) {
            points = new float[]{
                    mRect.right, mRect.top, mRect.right, mRect.top + 20, mRect.right, mRect.top, mRect.right - 20, mRect.top, mRect.right, mRect.bottom, mRect.right, mRect.bottom - 20, mRect.right, mRect.bottom, mRect.right - 20, mRect.bottom,
                    mRect.left, mRect.top, mRect.left, mRect.top + 20, mRect.left, mRect.top, mRect.left + 20, mRect.top, mRect.left, mRect.bottom, mRect.left, mRect.bottom - 20, mRect.left, mRect.bottom, mRect.left + 20, mRect.bottom,
            };
        }
        invalidate();//updates
    }

    public void setShowf(boolean show) {
        isShowf = show;
    }

    /**
     * getShow reads this flag.
     */
    public void setShowp(boolean show) {
        isShowp = show;
    }

    /**
     * When isShowp is false, clears mRect like clean does but without invalidate, so the overlay
     * disappears only on the next redraw. It returns true in every case.
     */
    public boolean getShow() {
        if (!isShowp) {
            mRect.bottom = 0;
            mRect.top = 0;
            mRect.left = 0;
            mRect.right = 0;
        }
        if (isLines) {
            points = new float[]{
                    mRect.right, mRect.top, mRect.right, mRect.top + 20, mRect.right, mRect.top, mRect.right - 20, mRect.top, mRect.right, mRect.bottom, mRect.right, mRect.bottom - 20, mRect.right, mRect.bottom, mRect.right - 20, mRect.bottom,
                    mRect.left, mRect.top, mRect.left, mRect.top + 20, mRect.left, mRect.top, mRect.left + 20, mRect.top, mRect.left, mRect.bottom, mRect.left, mRect.bottom - 20, mRect.left, mRect.bottom, mRect.left + 20, mRect.bottom,
            };
        }
        return true;
    }

    /**
     * Turning lines on reuses the points from the last rebuild, so follow it with a setValue call
     * to refresh them.
     */
    public void setLines(boolean islines) {
        isLines = islines;
    }

    public void clearLines(boolean c){
        clearL = c;
    }

}
