/*
 * Exercises the settings screen as it is reached from the main screen. Each test opens the screen
 * through open(), which builds one MainActivity per test and clicks its settings button. The tests
 * then check which panels are visible and what lands in the "data" preferences and in the static
 * fields of MainApplication and SoundPoolUtil. They also check the debug-log share flow and the
 * GPS module versions read from a drone on the local network. Because the tests change
 * process-wide statics, restoreAppFields puts them back after every test.
 */
package com.lanvifen.rxdrone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Util.SoundPoolUtil;
import com.fh.hdutil.PathUtil;
import com.lanvifen.drone.DroneStandIn;
import com.lanvifen.rxdrone.host.Host;
import com.lanvifen.widget.RxSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the main screen's settings button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SettingActivityTest {

    /**
     * JUnit makes a new instance per test, so this starts null in each test; the first open()
     * builds it and later opens reuse the same main screen.
     */
    private ActivityController<MainActivity> main;

    private SettingActivity open() {
        // Host.phone() runs once per test, before the first activity is built, so the reset
        // statics and the GL and codec setup are in place when MainActivity starts.
        if (main == null) {
            Host.phone();
            main = Robolectric.buildActivity(MainActivity.class).setup();
        }
        main.get().findViewById(R.id.mian_setting).performClick();
        // The settings screen is built from the recorded intent, so a reopened screen receives the
        // same extras as the first.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * Robolectric keeps statics between tests, so without this a choice made in one test, such as
     * 1080 video or sound off, would carry into the next; main.destroy() assumes open() was
     * called.
     */
    @After
    public void restoreAppFields() {
        main.destroy();
        MainApplication.VIDEO_SIZE = 720;
        MainApplication.PICTURE_SIZE = 1;
        MainApplication.PICTURE_WIDTH = 4096;
        MainApplication.PICTURE_HEIGHT = 2160;
        MainApplication.APP_BAIDU_MAP = false;
        SoundPoolUtil.enable = true;
    }

    @Test
    public void tabsShowTheirPanelsAndBackCloses() {
        SettingActivity set = open();
        assertTrue(set.findViewById(R.id.hand).isShown());
        set.findViewById(R.id.set_video).performClick();
        assertTrue(set.findViewById(R.id.photo_bg).isShown());
        assertTrue(set.findViewById(R.id.video_bg).isShown());
        assertFalse(set.findViewById(R.id.hand).isShown());
        set.findViewById(R.id.set_language).performClick();
        assertTrue(set.findViewById(R.id.lan_bg).isShown());
        assertTrue(set.findViewById(R.id.set_sound).isShown());
        set.findViewById(R.id.set_update).performClick();
        assertTrue(set.findViewById(R.id.set_bg).isShown());
        assertTrue(set.findViewById(R.id.gps_update).isShown());
        assertFalse(set.findViewById(R.id.photo_bg).isShown());
        set.findViewById(R.id.set_rocker).performClick();
        assertTrue(set.findViewById(R.id.operation).isShown());

        set.findViewById(R.id.set_back).performClick();
        assertTrue(set.isFinishing());
    }

    @Test
    public void choicesAreKeptForTheControlScreensAndShownOnReopen() {
        SettingActivity set = open();
        set.findViewById(R.id.right_mode).performClick();
        set.findViewById(R.id.sensery_mode).performClick();
        set.findViewById(R.id.save_2m).performClick();
        set.findViewById(R.id.save_1080P).performClick();
        // save_1m is refused with the "Do not choose" toast and save_2m stays checked, so
        // PICTURE_WIDTH keeps the 1920 that save_2m set.
        set.findViewById(R.id.save_1m).performClick();
        assertEquals("Do not choose", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) set.findViewById(R.id.save_2m)).isChecked());
        assertEquals(1920, MainApplication.PICTURE_WIDTH);
        set.findViewById(R.id.baidu_map).performClick();
        ((CompoundButton) set.findViewById(R.id.switch_save)).setChecked(true);
        ((CompoundButton) set.findViewById(R.id.sound_switch)).setChecked(false);

        // Each choice is stored at once, with no save step. The fallbacks passed to the getters
        // are the opposite of the expected values, so a key that was never written fails the
        // assert.
        assertTrue(data().getBoolean("right", false));
        assertEquals(1, data().getInt("operateMode", 2));
        assertTrue(data().getBoolean("saveparam", false));
        assertFalse(data().getBoolean("sound", true));
        assertFalse(SoundPoolUtil.enable);
        assertEquals(1080, MainApplication.VIDEO_SIZE);
        assertEquals(1, MainApplication.PICTURE_SIZE);
        assertTrue(MainApplication.APP_BAIDU_MAP);

        // The reopened SettingActivity is a fresh instance, so its checked states can only come
        // from what was stored.
        set.finish();
        set = open();
        assertTrue(((RadioButton) set.findViewById(R.id.right_mode)).isChecked());
        assertTrue(((RadioButton) set.findViewById(R.id.sensery_mode)).isChecked());
        assertTrue(((RadioButton) set.findViewById(R.id.save_1080P)).isChecked());
        assertTrue(((RadioButton) set.findViewById(R.id.baidu_map)).isChecked());
        assertTrue(((CompoundButton) set.findViewById(R.id.switch_save)).isChecked());
        assertFalse(((CompoundButton) set.findViewById(R.id.sound_switch)).isChecked());
    }

    @Test
    public void choosingALanguageReappliesItsTexts() {
        // With languageMode 1 the title reads "Settings"; clicking chinese must store 0 and
        // relabel the open screen without rebuilding it.
        data().edit().putInt("languageMode", 1).commit();
        SettingActivity set = open();
        assertEquals("Settings", ((TextView) set.findViewById(R.id.setting)).getText().toString());
        set.findViewById(R.id.chinese).performClick();
        assertEquals(0, data().getInt("languageMode", 1));
        assertEquals("设置", ((TextView) set.findViewById(R.id.setting)).getText().toString());
    }

    @Test
    public void resetTrimsWrites128() {
        // The three trims start at unrelated values, including 3, to show that reset writes 128 to
        // each whatever it held; the toast text is looked up from resources so it matches the
        // current language.
        data().edit().putInt("trim1", 90).putInt("trim2", 170).putInt("trim4", 3).commit();
        SettingActivity set = open();
        set.findViewById(R.id.set_resetparm).performClick();
        assertEquals(128, data().getInt("trim1", 0));
        assertEquals(128, data().getInt("trim2", 0));
        assertEquals(128, data().getInt("trim4", 0));
        assertEquals(set.getString(R.string.reset_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsSlidersShowDistanceAndHeight() {
        SettingActivity set = open();
        ((RxSeekBar) set.findViewById(R.id.distance_seek)).setPosition(10);
        ((RxSeekBar) set.findViewById(R.id.height_seek)).setPosition(5);
        // Calling setPosition alone must update both labels with no touch events: distance
        // position 10 shows 60m and height position 5 shows 15m.
        assertEquals("60m", ((TextView) set.findViewById(R.id.gpsdistance_p)).getText().toString());
        assertEquals("15m", ((TextView) set.findViewById(R.id.gpsheight_p)).getText().toString());
    }

    @Test
    public void debugLogIsSharedOrNoError() throws Exception {
        SettingActivity set = open();
        set.findViewById(R.id.debug_send).performClick();
        // With no GPS log written yet, the first dialog item gives the "No Error" toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.cali_item0).performClick();
        assertEquals("No Error", ShadowToast.getTextOfLatestToast());

        // Once GPS_Message.txt exists in PathUtil.TXT_PATH, the second item wraps an ACTION_SEND
        // of that file in a chooser, and the stream URI ends with the file name.
        File txt = new File(PathUtil.TXT_PATH, "GPS_Message.txt");
        try (FileWriter out = new FileWriter(txt)) {
            out.write("gps\n");
        }
        set.findViewById(R.id.debug_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cali_item1).performClick();
        Intent chooser = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("GPS_Message.txt"));
    }

    @Test
    public void gpsModuleVersionsOfDeviceAndBundledFile() throws Exception {
        Host.joinWifi("drone_5a1b");
        try (DroneStandIn drone = DroneStandIn.start(DroneStandIn.Kind.HD)) {
            SettingActivity set = open();
            TextView device = set.findViewById(R.id.de_version);
            // The device version arrives asynchronously and reads "-" until then. Each round
            // advances the main looper by 500 ms of virtual time and sleeps 100 ms of real time.
            // After 50 rounds (about 5 s real) the loop stops and the assert below reports the
            // failure.
            for (int i = 0; i < 50 && "-".equals(device.getText().toString()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(100);
            }
            assertEquals("1-01000002", device.getText().toString());
            assertEquals("1-01000005", ((TextView) set.findViewById(R.id.ap_version)).getText().toString());
        }
    }
}
