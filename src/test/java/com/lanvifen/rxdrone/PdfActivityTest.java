package com.lanvifen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The help screen opens the bundled manual of the chosen language on page 1 of its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land", application = Application.class)
public class PdfActivityTest {

    @Test
    public void showsFirstPageOfEnglishManualAndExits() {
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .edit().putInt("languageMode", 1).commit();
        ActivityController<PdfActivity> controller = Robolectric.buildActivity(PdfActivity.class).setup();
        PdfActivity activity = controller.get();
        assertEquals("1/5", ((TextView) activity.findViewById(R.id.text)).getText().toString());

        activity.findViewById(R.id.img_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
