/*
 * Shows each GPS dialog over a plain Activity, clicks one of its buttons, and checks what reaches
 * the listener and whether the dialog closed. The int-pair dialogs share one listener that records
 * each call as {state, value}, where value is the int given to the constructor; GpsDialog reports
 * a boolean instead. setUp builds a fresh activity and initialises ToastUtils before every test,
 * because GpsFuncDialog toasts when it refuses a click.
 */
package com.lanvifen.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.fh.util.ToastUtils;
import com.lanvifen.rxdrone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The GPS dialogs hand the user's choice to their listener. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land", application = Application.class)
public class GpsDialogsTest {
    private Activity activity;
    private final List<int[]> got = new ArrayList<>();
    /**
     * Each callback is appended in order, so got.get(0) is the first choice made.
     */
    private final GpsCaliDialog.GpsDialogListener listener = new GpsCaliDialog.GpsDialogListener() {
        @Override
        public void on_gps_dialog_listener(int state, int value) {
            got.add(new int[]{state, value});
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // MainApplication.onCreate does this in the app.
        ToastUtils.init(activity);
    }

    @Test
    public void modeButtonsReportTheirMode() {
        // The constructor's 7 comes back unchanged as value; this button reports state 2 and
        // dismisses the dialog.
        GpsModeDialog dialog = new GpsModeDialog(activity, listener, 7);
        dialog.show();
        dialog.findViewById(R.id.gps_gps).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, got.size());
        assertEquals(2, got.get(0)[0]);
        assertEquals(7, got.get(0)[1]);
    }

    @Test
    public void functionNeedsTheDroneOnline() {
        GpsFuncDialog dialog = new GpsFuncDialog(activity, listener, 3);
        // With false as the first argument, the click is refused: the dialog stays open, nothing
        // is reported, and a pair_txt toast is shown.
        dialog.show(false, -1);
        dialog.findViewById(R.id.imgv_cali).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(got.isEmpty());
        assertEquals(activity.getString(R.string.pair_txt), ShadowToast.getTextOfLatestToast());

        // The same dialog is shown again with true, and now the click closes it and reports state
        // 0 with value 3.
        dialog.show(true, -1);
        dialog.findViewById(R.id.imgv_cali).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, got.get(0)[0]);
        assertEquals(3, got.get(0)[1]);
    }

    @Test
    public void confirmReportsSureOrCancel() {
        final List<Boolean> answers = new ArrayList<>();
        GpsDialog dialog = new GpsDialog(activity, new GpsDialog.DialogListener() {
            @Override
            public void on_dialog_listener(boolean state) {
                answers.add(state);
            }
        });
        // One dialog is shown twice; sure reports true and cancel reports false, in that order.
        dialog.show();
        dialog.findViewById(R.id.sure).performClick();
        dialog.show();
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(2, answers.size());
        assertTrue(answers.get(0));
        assertFalse(answers.get(1));
    }

    @Test
    public void choiceShowsOnlyTheGivenButtons() {
        GpsCaliDialog dialog = new GpsCaliDialog(activity, listener, -1);
        // With these arguments the second item is hidden; clicking the first reports state 1 and
        // the constructor's -1.
        dialog.show(2, "app", "device", " ", " ");
        assertEquals(View.GONE, dialog.findViewById(R.id.cali_item2).getVisibility());
        dialog.findViewById(R.id.cali_item1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, got.get(0)[0]);
        assertEquals(-1, got.get(0)[1]);
    }
}
