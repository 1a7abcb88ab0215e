/*
 * Drives ManualView with synthetic touch events under Robolectric and checks the stick channel
 * values it reports through its MsgCallback. Each test sets a mode, touches child views found by
 * id, then reads the newest captured Message. Channel bytes are read as unsigned values, with 128
 * as the centre.
 */
package com.lanvifen.widget;

import android.app.Activity;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fh.util.MsgCallback;
import com.lanvifen.rxdrone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w640dp-h360dp-land")
public class ManualViewTest {
    private ManualView manualView;
    private final List<Message> sent = new ArrayList<>();
    private final List<Message> resets = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        manualView = new ManualView(activity);
        activity.setContentView(manualView);
        // Measuring and laying out at 1280x720 gives the children real sizes. Without it, getWidth
        // would return 0 and every touch point below would fall at the origin.
        manualView.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        manualView.layout(0, 0, 1280, 720);
        // Stick updates and resets go to separate lists, so a test can count resets apart from
        // ordinary updates.
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                sent.add(msg);
            }

            @Override
            public void onReset(Message msg) {
                resets.add(msg);
            }
        });
    }

    /**
     * Down time and event time are equal and metaState is 0. The event goes through
     * dispatchTouchEvent, so the view's own touch handling runs as it would for a real finger.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * getByte returns a signed byte. Masking maps it to 0..255, so a stored -128 reads as the
     * centre value 128.
     */
    private static int channel(Message msg, String key) {
        return msg.getData().getByte(key) & 0xFF;
    }

    @Test
    public void rockerDragSetsChannelsAndReleaseCentres() {
        manualView.setRockerMode(true);
        View left = manualView.findViewById(R.id.leftRudder);
        // Centre of the left stick in its own coordinates; the width is used for y as well.
        float c = left.getWidth() / 2f;
        touch(left, MotionEvent.ACTION_DOWN, c, c);
        // Moving to (width, 0) reaches the top-right corner, meaning full right and full up. That
        // is why both channels are expected above 200.
        touch(left, MotionEvent.ACTION_MOVE, left.getWidth(), 0);

        Message last = sent.get(sent.size() - 1);
        assertEquals(131078, last.what);
        // Left stick, left-hand layout: x is channel 3, y (up) channel 4; the right stick's
        // channels stay centred.
        assertTrue(channel(last, "Channel3") > 200);
        assertTrue(channel(last, "Channel4") > 200);
        assertEquals(128, channel(last, "Channel1"));
        assertEquals(128, channel(last, "Channel2"));

        touch(left, MotionEvent.ACTION_UP, left.getWidth(), 0);
        last = sent.get(sent.size() - 1);
        assertEquals(128, channel(last, "Channel3"));
        assertEquals(128, channel(last, "Channel4"));
    }

    @Test
    public void hiddenModeDragMovesStickAndReleaseResets() {
        manualView.setHiddenMode(true);
        View hideRight = manualView.findViewById(R.id.hide_right);
        View right = manualView.findViewById(R.id.rightRudder);
        // In hidden mode the stick becomes visible only while a finger is down on its hide area.
        touch(hideRight, MotionEvent.ACTION_DOWN, 300, 300);
        assertEquals(View.VISIBLE, right.getVisibility());
        // A drag to the left of where the finger went down: channel 1 (right stick x) drops.
        touch(hideRight, MotionEvent.ACTION_MOVE, 300 - right.getWidth(), 300);
        Message last = sent.get(sent.size() - 1);
        assertEquals(131078, last.what);
        assertTrue(channel(last, "Channel1") < 50);
        assertEquals(128, channel(last, "Channel2"));

        touch(hideRight, MotionEvent.ACTION_UP, 300 - right.getWidth(), 300);
        // Letting go sends exactly one onReset with an empty Bundle. It carries the same what as
        // stick updates instead of a centred stick message.
        assertEquals(1, resets.size());
        assertEquals(131078, resets.get(0).what);
        assertTrue(resets.get(0).getData().isEmpty());
        assertEquals(View.INVISIBLE, right.getVisibility());

        // a press the system cancels is let go as a release is
        touch(hideRight, MotionEvent.ACTION_DOWN, 300, 300);
        touch(hideRight, MotionEvent.ACTION_CANCEL, 300, 300);
        assertEquals(2, resets.size());
        assertEquals(View.INVISIBLE, right.getVisibility());
    }

    /** Right-hand classical mode while a line is drawn: the left stick draws it, its button group gives way. */
    @Test
    public void rightHandClassicalModeDrawsTheLineOnTheLeftStick() {
        manualView.setRight(true);
        manualView.setClassicalMode(true);
        manualView.setDrawLineEnable(true);
        assertEquals(View.VISIBLE, manualView.findViewById(R.id.leftRudder).getVisibility());
        assertEquals(View.INVISIBLE, manualView.findViewById(R.id.righthand_classic_left_layout).getVisibility());
        assertEquals(View.VISIBLE, manualView.findViewById(R.id.righthand_classic_right_layout).getVisibility());
    }
}
