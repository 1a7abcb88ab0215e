/*
 * Tests FlightRecordActivity as opened by MainActivity's record button: one row per entry of
 * MainApplication.record_list, a duration read from an AVI header, and a message when there are no
 * records. openFromMain and openRecords share the click-and-follow path. The content view's first
 * child is a ListView when there are records and a TextView otherwise. Entries are added to the
 * application's list before MainActivity is built.
 */
package com.lanvifen.rxdrone;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.service.ScanLocationService;
import com.fh.hdutil.AppUtils;
import com.lanvifen.bean.FileInfo;
import com.lanvifen.rxdrone.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;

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
        return openRecords(main);
    }

    private static FlightRecordActivity openRecords(MainActivity main) {
        // A second of looper time lets MainActivity's posted start-up work run before the button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.main_record).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FlightRecordActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so it gets whatever extras MainActivity
        // put there.
        return Robolectric.buildActivity(FlightRecordActivity.class, intent).setup().get();
    }

    @Test
    public void listsEachFlightVideo() {
        MainApplication app = MainApplication.getApplication();
        app.record_list.add(new FileInfo("REC_1.mp4", "/sdcard/REC_1.mp4", true, 10, "2024-05-01 10:00:00", 1, false, 1));
        app.record_list.add(new FileInfo("REC_2.mp4", "/sdcard/REC_2.mp4", true, 20, "2024-05-01 11:00:00", 1, false, 1));
        ListView list = (ListView) ((ViewGroup) openFromMain().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // Row text starts with the file name, and row 1 is REC_2, so the list order is kept.
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("REC_2.mp4"));
    }

    @Test
    public void rowSaysHowLongTheVideoIs() throws Exception {
        Host.phone();
        // A minimal RIFF AVI header: RIFF size 48, "AVI LIST", list size 36, "hdrlavih", avih size
        // 56. The buffer ends before the avih chunk does, but the two fields read below fit.
        ByteBuffer avi = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
        avi.put("RIFF".getBytes()).putInt(48).put("AVI LIST".getBytes()).putInt(36).put("hdrlavih".getBytes()).putInt(56);
        // Absolute writes: offset 32 is the first avih field, microseconds per frame (100000 = 0.1
        // s), and offset 48 is the total frame count.
        avi.putInt(32, 100000).putInt(48, 120); // 120 frames of 0.1 s: 12 s
        // The file is written before MainActivity is built, so the scan it starts can find it.
        try (FileOutputStream out = new FileOutputStream(new File(AppUtils.getCameraPath(), "REC_1.avi"))) {
            out.write(avi.array());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop below compares by identity, so it waits until the application replaces the list
        // object, not until the list's contents change.
        List<FileInfo> before = MainApplication.getApplication().record_list;
        Intent scan = null;
        // Drains every started service and keeps the last ScanLocationService intent.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ScanLocationService.class.getName().equals(i.getComponent().getClassName())) scan = i;
        }
        // Robolectric only records started services, so the scan service is created and started by
        // hand with that intent.
        Robolectric.buildService(ScanLocationService.class, scan).create().startCommand(0, 1);
        // Up to 250 rounds of 20 ms: the real sleep lets work off the main thread proceed, and
        // idling the looper delivers what it posts.
        for (int i = 0; i < 250 && MainApplication.getApplication().record_list == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        ListView list = (ListView) ((ViewGroup) openRecords(main).findViewById(android.R.id.content)).getChildAt(0);
        // 120 frames × 0.1 s gives the "12 s" at the end of the row.
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("  12 s"));
    }

    @Test
    public void emptyListSaysSo() {
        // Robolectric creates a fresh application for each test, so record_list is empty here and
        // the first child is the no_file text.
        TextView empty = (TextView) ((ViewGroup) openFromMain().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(MainApplication.getApplication().getString(R.string.no_file), empty.getText().toString());
    }
}
