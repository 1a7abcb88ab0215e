package com.lanvifen.rxdrone;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvifen.bean.FileInfo;
import com.lanvifen.rxdrone.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's record button opens the flight records: one row per video of record_list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class FlightRecordActivityTest {

    private static FlightRecordActivity openFromMain() {
        Host.phone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.main_record).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FlightRecordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FlightRecordActivity.class, intent).setup().get();
    }

    @Test
    public void listsEachFlightVideo() {
        MainApplication app = MainApplication.getApplication();
        app.record_list.add(new FileInfo("REC_1.mp4", "/sdcard/REC_1.mp4", true, 10, "2024-05-01 10:00:00", 1, false, 1));
        app.record_list.add(new FileInfo("REC_2.mp4", "/sdcard/REC_2.mp4", true, 20, "2024-05-01 11:00:00", 1, false, 1));
        ListView list = (ListView) ((ViewGroup) openFromMain().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("REC_2.mp4"));
    }

    @Test
    public void emptyListSaysSo() {
        TextView empty = (TextView) ((ViewGroup) openFromMain().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(MainApplication.getApplication().getString(R.string.no_file), empty.getText().toString());
    }
}
