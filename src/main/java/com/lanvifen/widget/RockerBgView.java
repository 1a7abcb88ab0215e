/*
 * Turns finger drags into a knob offset in pixels and converts that offset into a 0..255 point for
 * the RudderListener. measureWheel sets the centre and travel from the view size; moveKnob clamps
 * the offset to travel, and report scales it by the speed's half range. Two UI-thread runnables
 * share the knob state: one repeats the last report while the knob is held, the other replays a
 * drawn path segment by segment. touching and replayIndex together tell getState whether the knob
 * is busy.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fh.listener.RudderListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Joystick drawn as a ring with a knob. A drag reports the knob as a Point, each axis 0..255 with
 * the centre (128, 128), x growing to the right and y growing upwards. The speed narrows the
 * reported range around the centre: speed 0 gives 90..166, 1 gives 50..206, 2 the full 0..255.
 * On release the knob springs back, except the y axis while hold is off. In draw-line mode a drag
 * draws a path instead, and on release the knob flies it: one step along each segment every 50 ms.
 */
public class RockerBgView extends View {
    /**
     * Half widths of the reported range per speed: full travel reports 128 ± the value, so speed 0
     * gives 90..166.
     */
    private static final int[] HALF_RANGE = {38, 78, 128};
    private static final int STEP_MS = 50;

    private RudderListener rudderListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<PointF> pathPoints = new ArrayList<>();
    /** Knob offset from the centre in px, y downwards as on screen. */
    private float knobX, knobY;
    /**
     * travel is the knob's largest distance from the centre, in px.
     */
    private float centerX, centerY, travel;
    private int halfRange = 128;
    /**
     * hold starts true, so by default both axes spring back on release.
     */
    private boolean touching, rightHand, motion, drawLine, pathVisible, hold = true;
    private boolean wheelVisible = true;
    /**
     * -1 while no path is being flown; otherwise the index of the path point the next replay step
     * heads for.
     */
    private int replayIndex = -1;
    /** Only the x axis moves (LeftRockerBgView). */
    protected boolean horizontalOnly;
    /** While held, the position is reported again every 50 ms (TranRockerBgView). */
    protected boolean repeatWhileHeld;

    public RockerBgView(Context context) {
        super(context);
    }

    public RockerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRudderListener(RudderListener listener) {
        rudderListener = listener;
    }

    /** Marks the throttle stick: a bar is drawn across its centre. */
    public void setRightHandBackground(boolean isThrottle) {
        rightHand = isThrottle;
        postInvalidate();
    }

    /** Marks the stick that mirrors the phone's tilt. */
    public void setMotionBackground(boolean isMotion) {
        motion = isMotion;
        postInvalidate();
    }

    public void setDrawLineEnable(boolean enable) {
        drawLine = enable;
        // Turning draw-line off drops any path and stops a running replay.
        if (!enable) setPosi();
    }

    public void setWheelVisib(boolean visible) {
        wheelVisible = visible;
        postInvalidate();
    }

    public void setPathViwVisib(boolean visible) {
        pathVisible = visible;
        postInvalidate();
    }

    public void setHold(boolean isHold) {
        hold = isHold;
    }

    public void setSpeed(int speed) {
        // Speeds outside 0..2 are ignored and keep the previous range.
        if (speed >= 0 && speed < HALF_RANGE.length) halfRange = HALF_RANGE[speed];
    }

    /** Shows the point (0..255 per axis) without reporting it. */
    public void setCtrlPoint(Point p) {
        // Maps 0..255 over the full travel whatever the speed, so below speed 2 it is not the
        // inverse of report: (255, 128) puts the knob 127/128 of travel to the right.
        knobX = (p.x - 128) / 128f * travel;
        knobY = horizontalOnly ? 0 : -(p.y - 128) / 128f * travel;
        postInvalidate();
    }

    /** True while a finger holds the knob or a drawn path is being flown. */
    public boolean getState() {
        return touching || replayIndex >= 0;
    }

    /** True when the tilt stick is free to follow the phone: not held and no path being flown. */
    public boolean getMotionReady() {
        return motion && !getState();
    }

    /** Drops the drawn path and puts the knob back in the centre. */
    public void setPosi() {
        removeCallbacks(replayStep);
        replayIndex = -1;
        path.reset();
        pathPoints.clear();
        // Resets without calling report, so the listener is not told that the knob returned.
        resetRocker();
    }

    /** A drag that started outside this view, at this point in its coordinates. */
    public void onTouchHide(float x, float y) {
        // The coordinates are made relative to this view's centre, and moveKnob still clamps them
        // to travel.
        moveKnob(x - centerX, y - centerY);
        report(MotionEvent.ACTION_MOVE);
    }

    public void resetRocker() {
        touching = false;
        knobX = knobY = 0;
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureWheel();
    }

    protected void measureWheel() {
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // Two thirds of the half size: a 300x300 view gives 100 px; horizontal-only uses half the
        // width, so 600 wide gives 200.
        travel = (horizontalOnly ? getWidth() / 2f : Math.min(getWidth(), getHeight()) / 2f) * 2 / 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (drawLine) {
                    // setPosi clears touching along with the old path, so it is set again next.
                    setPosi();
                    touching = true;
                    path.moveTo(x, y);
                    pathPoints.add(new PointF(x, y));
                    return true;
                }
                moveKnob(x - centerX, y - centerY);
                report(MotionEvent.ACTION_DOWN);
                // Only subclasses that set repeatWhileHeld get the repeat loop.
                if (repeatWhileHeld) postDelayed(repeat, STEP_MS);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawLine) {
                    PointF last = pathPoints.get(pathPoints.size() - 1);
                    // Points closer than travel / 8 are skipped, which keeps segments few and,
                    // while travel is positive, of nonzero length for replayStep's division.
                    if (Math.hypot(x - last.x, y - last.y) >= travel / 8) {
                        path.lineTo(x, y);
                        pathPoints.add(new PointF(x, y));
                        invalidate();
                    }
                    return true;
                }
                moveKnob(x - centerX, y - centerY);
                report(MotionEvent.ACTION_MOVE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Stops the repeat loop; its own touching check would also end it.
                removeCallbacks(repeat);
                if (drawLine) {
                    // A single tap gives one point and no segment, so nothing is flown and the
                    // knob stays centred.
                    if (pathPoints.size() > 1) {
                        replayIndex = 1;
                        post(replayStep);
                    }
                    return true;
                }
                knobX = 0;
                // With hold off, the y offset stays where the finger left it and is reported with
                // ACTION_UP.
                if (hold) knobY = 0;
                invalidate();
                report(MotionEvent.ACTION_UP);
                return true;
        }
        return false;
    }

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once the finger is up.
            if (!touching) return;
            report(MotionEvent.ACTION_MOVE);
            postDelayed(this, STEP_MS);
        }
    };

    private final Runnable replayStep = new Runnable() {
        @Override
        public void run() {
            // A replay cancelled by setPosi stops here.
            if (replayIndex < 0) return;
            // Past the last point the knob recentres and ACTION_UP is reported once.
            if (replayIndex >= pathPoints.size()) {
                replayIndex = -1;
                knobX = knobY = 0;
                invalidate();
                report(MotionEvent.ACTION_UP);
                return;
            }
            PointF from = pathPoints.get(replayIndex - 1), to = pathPoints.get(replayIndex);
            float len = (float) Math.hypot(to.x - from.x, to.y - from.y);
            // Each step points the knob half the travel along the segment, whatever its length: a
            // rightward segment at speed 2 reports x = 128 + 64 = 192, y = 128.
            moveKnob((to.x - from.x) / len * travel / 2, (to.y - from.y) / len * travel / 2);
            report(MotionEvent.ACTION_MOVE);
            replayIndex++;
            postDelayed(this, STEP_MS);
        }
    };

    private void moveKnob(float dx, float dy) {
        if (horizontalOnly) dy = 0;
        float len = (float) Math.hypot(dx, dy);
        // Clamped onto the circle of radius travel: with travel 100, a drag of (120, 160), length
        // 200, becomes (60, 80).
        if (len > travel && len > 0) {
            dx = dx * travel / len;
            dy = dy * travel / len;
        }
        knobX = dx;
        knobY = dy;
        invalidate();
    }

    private void report(int action) {
        if (rudderListener == null || travel <= 0) return;
        // Screen y grows downwards, so y is negated to grow upwards; a knobX of half the travel at
        // speed 0 gives 128 + 19 = 147.
        int x = Math.round(128 + knobX / travel * halfRange);
        int y = Math.round(128 - knobY / travel * halfRange);
        rudderListener.onSteeringWheelChanged(action,
                new Point(Math.max(0, Math.min(255, x)), Math.max(0, Math.min(255, y))));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pathVisible && !pathPoints.isEmpty()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            paint.setColor(Color.GREEN);
            canvas.drawPath(path, paint);
        }
        if (!wheelVisible) return;
        // The knob radius is half the travel and the ring sits at travel plus that radius, so a
        // knob at full travel touches the ring.
        float knobRadius = Math.max(travel / 2, 1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.argb(160, 255, 255, 255));
        if (horizontalOnly) {
            canvas.drawLine(centerX - travel, centerY, centerX + travel, centerY, paint);
        } else {
            canvas.drawCircle(centerX, centerY, travel + knobRadius, paint);
        }
        if (rightHand) canvas.drawLine(centerX - travel, centerY, centerX + travel, centerY, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(motion ? Color.argb(200, 255, 160, 0) : Color.argb(200, 255, 255, 255));
        canvas.drawCircle(centerX + knobX, centerY + knobY, knobRadius, paint);
    }
}
