/*
 * Opens GpsNewerDialog over a plain Activity with setData, closes it with the exit button, and
 * checks the single OnNewerParam call it makes.
 */
package com.lanvifen.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import com.lanvifen.rxdrone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Closing the beginner-protection dialog hands its values to the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land", application = Application.class)
public class GpsNewerDialogTest {

    @Test
    public void exitReportsTheLimits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<>();
        GpsNewerDialog dialog = new GpsNewerDialog(activity);
        // Only OnNewerParam is recorded; light-state calls are ignored.
        dialog.setListener(new GpsNewerDialog.GpsWSListener() {
            @Override
            public void OnNewerParam(boolean newer, int distance, int height, int rth) {
                got.add(newer + " " + distance + " " + height + " " + rth);
            }

            @Override
            public void OnLightState(boolean on) {
            }
        });
        // height 40, distance 50, return height 60; outside Huiyuan mode distance and height go out /4
        dialog.setData(40, 50, 60);
        dialog.show();
        dialog.findViewById(R.id.exit).performClick();
        assertFalse(dialog.isShowing());
        // Distance 50 / 4 truncates to 12 and height 40 / 4 gives 10, while the return height 60
        // is passed through. They arrive in the order distance, height, return height.
        assertEquals("[true 12 10 60]", got.toString());
    }
}
