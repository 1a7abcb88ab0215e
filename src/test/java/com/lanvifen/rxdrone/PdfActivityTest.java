/*
 * Drives the help button through to the manual screen: with English stored in the preferences
 * (languageMode 1), the click must start PdfActivity. That activity is then built from the
 * captured intent, shows the page counter 1/5, and finishes when its exit button is clicked.
 */
package com.lanvifen.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lanvifen.rxdrone.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The main screen's help button opens the bundled manual of the chosen language on page 1 of its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PdfActivityTest {

    @Test
    public void helpShowsFirstPageOfEnglishManualAndExits() {
        // Host.phone() has to run before any activity is built, because it resets statics left
        // from the previous test.
        Host.phone();
        // commit() writes synchronously, so MainActivity sees the language when setup() runs on
        // the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .edit().putInt("languageMode", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_help).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), help.getComponent().getClassName());

        // Robolectric only records the start, so the manual screen is built by hand from that
        // intent to get the same extras.
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, help).setup().get();
        assertEquals("1/5", ((TextView) activity.findViewById(R.id.text)).getText().toString());

        activity.findViewById(R.id.img_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
