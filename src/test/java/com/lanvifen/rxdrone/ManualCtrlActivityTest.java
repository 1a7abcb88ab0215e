/*
 * Robolectric tests that drive ManualCtrlActivity the way the app reaches it. MainActivity's start
 * button produces the intent, which is replayed into an ActivityController kept in screen. For
 * online runs, the recorded CommunicationService start is run by hand against an H5 DroneStandIn
 * held in drone. Tests act through clicks, built touch and sensor events, and a datagram. They
 * check visibility, drawn pixels, files under AppUtils.getCameraPath(), private fields read by
 * reflection, Protocol1's packed frame and the messages the drone received. The main looper only
 * runs when idled, so every wait alternates real sleeps, for the stream and detector threads, with
 * looper time.
 */
package com.lanvifen.rxdrone;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daldanex.activity.AlbumListActivity;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.daldanex.service.MusicPlayerService;
import com.fh.hdutil.AppUtils;
import com.fh.util.Protocol1;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.tools.CommandHub;
import com.lanvifen.drone.DroneStandIn;
import com.lanvifen.rxdrone.host.Host;
import com.lanvifen.service.CommunicationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi camera control screen (droneType 2), opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class ManualCtrlActivityTest {
    /**
     * Set only by start. tearDown pauses, stops and destroys only this last controller, so a test
     * that opens a second screen must finish the first one itself.
     */
    private ActivityController<ManualCtrlActivity> screen;
    /**
     * Set only by openOnline, so it stays null in offline-only paths and tearDown skips it.
     */
    private DroneStandIn drone;

    @After
    public void tearDown() {
        // The screen goes through pause, stop and destroy in lifecycle order first, while the
        // drone is still open; the drone is closed after it.
        if (screen != null) screen.pause().stop().destroy();
        if (drone != null) drone.close();
    }

    /** Main screen, H5 type, start button: the intent the app starts, or null. */
    private static Intent startFromMain() throws Exception {
        Host.phone();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets MainActivity's posted set-up run on the paused main looper before the buttons are
        // clicked.
        idle(1000);
        c.get().findViewById(R.id.drone_h5).performClick();
        c.get().findViewById(R.id.startBtn).performClick();
        idle(100);
        Intent intent;
        // getNextStartedActivity consumes the recorded starts one by one. Implicit intents have no
        // component and are passed over, so the first explicit start is returned, or null once the
        // queue is empty.
        do {
            intent = shadowOf(c.get()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null); // skips the permission request
        // MainActivity is finished here so only the ManualCtrlActivity under test stays alive.
        c.pause().stop().destroy();
        return intent;
    }

    private ManualCtrlActivity start(Intent intent) {
        // setup() runs create, start, post-create, resume and makes the window visible. The 2500
        // ms idle then runs the screen's delayed main-thread work.
        screen = Robolectric.buildActivity(ManualCtrlActivity.class, intent).setup();
        idle(2500);
        return screen.get();
    }

    /**
     * Online: on a Wi-Fi camera's access point the start button opens this screen online, against
     * the H5 drone stand-in; the live stream is waited for.
     */
    private ManualCtrlActivity openOnline() throws Exception {
        // The drone is started before the network is joined and the button pressed, so it is
        // listening when the app first reaches it.
        drone = DroneStandIn.start(DroneStandIn.Kind.H5);
        Host.joinWifi("wifi_camera_52_01");
        Intent intent = startFromMain();
        // Pins the rule that a start made while joined to this access point carries online true,
        // while opensOfflineAndOnline sees false with no network joined.
        assertTrue(intent.getBooleanExtra("online", false));
        ManualCtrlActivity a = start(intent);
        // Without this the app's service start stays a record, and no connection to the drone is
        // opened.
        runStarted(CommunicationService.class);
        // Opening counts as done only when the command link is active and the video view has drawn
        // a received frame.
        waitFor(() -> CommandHub.getInstance().isActive() && shows(a, R.id.jpegview));
        return a;
    }

    /** Runs the last start the app asked of that service (Robolectric only records them). */
    private static void runStarted(Class<? extends Service> service) {
        // The loop drains every recorded service start, keeping the last one whose component
        // matches, so starts of other services are discarded as well. Each recorded intent must
        // name a component; last stays null if none matched.
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) last = i;
        }
        // create() then startCommand with flags 0 and start id 1 replays what the system would
        // have done for that start.
        Robolectric.buildService(service, last).create().startCommand(0, 1);
    }

    /** The view shows a stand-in frame (its blue background) in its centre. */
    private static boolean shows(Activity a, int id) {
        View v = a.findViewById(id);
        // Before layout the view has no size and createBitmap needs positive dimensions, so an
        // unlaid view counts as not showing a frame.
        if (v.getWidth() == 0 || v.getHeight() == 0) return false;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Samples one pixel at the horizontal centre, three quarters of the way down. For example,
        // p = 0xFF2040C0 has blue 192 and red 32; 192 - 32 = 160 > 60, so it counts as the blue
        // background.
        int p = b.getPixel(v.getWidth() / 2, v.getHeight() * 3 / 4);
        return (p & 0xff) - ((p >> 16) & 0xff) > 60;
    }

    /** The view shows white (the stand-in frame's number) between those shares of its width, in the number's rows. */
    private static boolean numberIn(View v, float from, float to) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        for (int x = (int) (v.getWidth() * from); x < v.getWidth() * to; x++) {
            for (int y = v.getHeight() * 3 / 10; y < v.getHeight() / 2; y++) {
                if ((b.getPixel(x, y) >> 8 & 0xff) > 200) return true;
            }
        }
        return false;
    }

    private static void idle(long ms) {
        // idleFor moves the paused looper's clock forward and runs every task that falls due,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Up to 400 rounds of 20 ms real sleep plus 20 ms looper time, so about 8 s of each. The final
     * assertion evaluates the condition once more, so a late success still passes and a timeout
     * fails here.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * listFiles gives null for a missing directory, which is treated as empty, so the result is
     * null when nothing matches. With >=, a file sharing the newest time wins if it is listed
     * later.
     */
    private static File newest(String prefix) {
        File newest = null;
        File[] files = new File(AppUtils.getCameraPath()).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().startsWith(prefix) && (newest == null || f.lastModified() >= newest.lastModified())) newest = f;
        }
        return newest;
    }

    private static byte[] frame(ManualCtrlActivity a) throws Exception {
        // Reads the screen's private Protocol1 and packs its current frame. The tests check byte 5
        // for one-shot commands (0x40 land, 0x20 stop, 0x01 calibration) and byte 1 against -128,
        // the centred channel 1.
        Field f = ManualCtrlActivity.class.getDeclaredField("protocol1");
        f.setAccessible(true);
        return ((Protocol1) f.get(a)).packaging();
    }

    /**
     * getDeclaredField searches only the runtime class, not its superclasses, so the field must be
     * declared on the object's own class.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Turns reflective failure into an unchecked test failure, so field can be called
            // inside BooleanSupplier lambdas.
            throw new AssertionError(e);
        }
    }

    /** The first box the detection overlay draws. */
    private static Rect target(View rectView) {
        return (Rect) field(rectView, "mRect");
    }

    /** One touch event on v, a pointer at each (x, y) pair. */
    private static void touch(View v, int action, float... xy) {
        // Each pair of values is one pointer; an odd trailing value is ignored. Pointer ids follow
        // array order, so the second pair is pointer 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // Arguments after the coordinates are meta state 0, button state 0, x and y precision 1,
        // device 0, edge flags 0, source 0 and flags 0. Both down and event time are 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The 100 ms idle runs UI updates the click posts before the caller asserts.
        idle(100);
    }

    @Test
    public void opensOfflineAndOnline() throws Exception {
        // No Wi-Fi is joined yet, so the start intent carries online false.
        Intent intent = startFromMain();
        assertFalse(intent.getBooleanExtra("online", true));
        ManualCtrlActivity a = start(intent);
        // Offline, the video view stays invisible because no frame has arrived.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.jpegview).getVisibility());
        // a first frame that does not decode leaves the set-up to the next frame
        OnRTStreamListener stream = (OnRTStreamListener) field(a, "onRTStreamListener");
        stream.onVideo(new byte[]{1, 2, 3}, 2, 1);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A blank 64x48 JPEG decodes, so the second onVideo call performs the set-up the
        // undecodable one skipped.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        stream.onVideo(jpeg.toByteArray(), 2, 1);
        assertTrue((float) field(a, "mWidthRatio") > 0);
        // This screen is finished here because openOnline replaces screen, and tearDown only
        // reaches the newest controller.
        screen.pause().stop().destroy();

        openOnline();
        // Turning the card on at the drone must reach MainApplication.isSdcardExist through the
        // live connection.
        drone.setSdCard(true);
        waitFor(() -> ((MainApplication) RuntimeEnvironment.getApplication()).isSdcardExist());
    }

    @Test
    public void liveVideoAndVrCopy() throws Exception {
        ManualCtrlActivity a = openOnline();
        // VR mode shows the second video view, which must also draw received frames.
        click(a, R.id.con_vr);
        assertEquals(View.VISIBLE, a.findViewById(R.id.jpegview1).getVisibility());
        waitFor(() -> shows(a, R.id.jpegview1));
        // each view draws the picture once: its number in the left half only
        View left = a.findViewById(R.id.jpegview);
        waitFor(() -> numberIn(left, 0, 0.5f));
        // Starting at 0.53 rather than 0.5 leaves a margin, so a number drawn in the left half
        // cannot bleed into the scanned right part.
        assertFalse(numberIn(left, 0.53f, 1));
    }

    @Test
    public void flyingFrameGoesToTheDrone() throws Exception {
        ManualCtrlActivity a = openOnline();
        // at open: sticks hidden until the rocker button, land hidden, speed at Protocol1's 30 % level
        View sticks = a.findViewById(R.id.manualView);
        assertTrue(sticks.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.con_land).getVisibility());
        assertEquals("30%", ((TextView) a.findViewById(R.id.con_speed)).getText().toString());
        click(a, R.id.con_takeoff);
        // Takeoff sets a flag in byte 5 and swaps in the land button.
        assertTrue(frame(a)[5] != 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.con_land).getVisibility());
        waitFor(() -> drone.received().contains("0139"));
        // A second of looper time clears the takeoff flag back to 0. Each later command likewise
        // gets a second, so every assertion sees only its own bit.
        idle(1000);
        assertEquals(0, frame(a)[5]);
        click(a, R.id.con_land);
        assertEquals(0x40, frame(a)[5]);
        assertEquals(View.VISIBLE, a.findViewById(R.id.con_takeoff).getVisibility());
        idle(1000);
        click(a, R.id.con_stop);
        assertEquals(0x20, frame(a)[5]);
        idle(1000);
        click(a, R.id.con_calibration);
        assertEquals(0x01, frame(a)[5]);
        idle(1000);
        assertEquals(0, frame(a)[5]);
        click(a, R.id.con_nohead);
        idle(1000);
        assertTrue(frame(a)[5] != 0);
        // Two speed clicks take the level from 30 % to 100 %.
        click(a, R.id.con_speed);
        click(a, R.id.con_speed);
        assertEquals("100%", ((TextView) a.findViewById(R.id.con_speed)).getText().toString());
        // rocker panel on and off again: on shows the sticks and asks the drone for stick mode ("068")
        int n = drone.received().size();
        click(a, R.id.con_rockercon);
        assertEquals(View.VISIBLE, sticks.getVisibility());
        click(a, R.id.con_rockercon);
        assertTrue(sticks.getVisibility() != View.VISIBLE);
        waitFor(() -> drone.received().subList(n, drone.received().size()).contains("068"));
        // gravity mode: with the motion area held, a tilt moves channel 1
        SensorManager sm = (SensorManager) field(field(a, "motionView"), "sensorManager");
        Sensor tilt = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(tilt);
        click(a, R.id.con_zhongli);
        idle(800);
        // A single down on the press area holds it, which this mode needs before a tilt counts.
        sticks.findViewById(R.id.leftmotion_press).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // An event of (4, 4, 8) with timestamp 1 must move channel 1 away from its centre of -128.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(tilt, new float[]{4, 4, 8}).setTimestamp(1).build());
        assertTrue(frame(a)[1] != -128);
        // draw-line flight on shows the sticks; off centres the channels
        click(a, R.id.con_drawline);
        assertEquals(View.VISIBLE, sticks.getVisibility());
        assertTrue(frame(a)[1] != -128);
        click(a, R.id.con_drawline);
        // Leaving draw-line mode brings channel 1 back to -128, the centre as a signed byte
        // (0x80).
        waitFor(() -> (byte) field(field(a, "protocol1"), "channel1") == -128);
    }

    @Test
    public void photoSavesTheFrameAtTheChosenSize() throws Exception {
        ManualCtrlActivity a = openOnline();
        // May be null when no JPG_ file exists yet.
        File before = newest("JPG_");
        click(a, R.id.con_takeparam);
        // The resolution menu opens as a popup window, not a dialog, so the choice is clicked in
        // its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.save_1080P).performClick();
        assertEquals("1080P\n JPEG", ((TextView) a.findViewById(R.id.con_takeparam)).getText().toString());
        click(a, R.id.img_btn_contorl);
        waitFor(() -> a.findViewById(R.id.gesture_thum).getVisibility() == View.VISIBLE);
        assertTrue(!newest("JPG_").equals(before));
        byte[] jpeg = Files.readAllBytes(newest("JPG_").toPath());
        // A 1080P choice saves a picture 1920 pixels wide, whatever size the stream has.
        assertEquals(1920, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    /** The host's encoder writes each picture as it gets it (I420): the file starts with a frame's luma. */
    @Test
    public void videoStartsAndStopsARecording() throws Exception {
        ManualCtrlActivity a = openOnline();
        ((CompoundButton) a.findViewById(R.id.take_switch)).setChecked(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.con_takevparam).getVisibility());
        click(a, R.id.img_btn_contorl);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_rec_time).getVisibility());
        idle(1600);
        // 1280 * 720 * 3 / 2 = 1,382,400 bytes is one I420 frame: a 921,600-byte Y plane plus two
        // 230,400-byte chroma planes.
        waitFor(() -> newest("VID_") != null && newest("VID_").length() >= 1280 * 720 * 3 / 2);
        // The second shutter press ends the recording and hides the timer.
        click(a, R.id.img_btn_contorl);
        assertEquals(View.GONE, a.findViewById(R.id.rl_rec_time).getVisibility());
        byte[] luma = new byte[16];
        try (java.io.InputStream in = new java.io.FileInputStream(newest("VID_"))) {
            // The first 16 bytes are the start of the first frame's top luma row.
            assertEquals(16, in.read(luma));
        }
        // The sixteenth sample must lie within 84..100.
        assertEquals(92, luma[15] & 0xff, 8); // the stand-in frame's blue background
    }

    /** A palm in palm mode: the detector fires, a countdown runs, then a recording starts. */
    @Test
    public void palmCountsDownThenRecords() throws Exception {
        ManualCtrlActivity a = openOnline();
        click(a, R.id.con_palm);
        drone.showPalm(true);
        waitFor(() -> a.findViewById(R.id.con_time).getVisibility() == View.VISIBLE);
        // While the countdown shows, recording has not begun yet.
        assertEquals(View.GONE, a.findViewById(R.id.rl_rec_time).getVisibility());
        waitFor(() -> a.findViewById(R.id.rl_rec_time).getVisibility() == View.VISIBLE);
        // Leaving palm mode stops the detector; the short sleep gives its thread time to end
        // before tearDown.
        click(a, R.id.con_palm);
        Thread.sleep(300);
    }

    /** Palm follow: the palm's box steers the yaw channel; in palm mode a V sign counts down to a photo. */
    @Test
    public void palmFollowAndVSignPhoto() throws Exception {
        ManualCtrlActivity a = openOnline();
        drone.showPalm(true);
        drone.moveHand(0.05f); // left of the centre's dead zone at either scale of the box
        click(a, R.id.con_palm_follow);
        // the follow value holds 100 ms before the work thread centres it again: watched closely
        long end = System.currentTimeMillis() + 10000;
        while ((byte) field(field(a, "protocol1"), "channel4") == -128 && System.currentTimeMillis() < end) Thread.sleep(1);
        // The message carries followPalm and the box, so a failure shows why following did not
        // steer.
        assertTrue("followPalm " + field(a, "followPalm") + ", box " + field(a, "mRect"),
                (byte) field(field(a, "protocol1"), "channel4") != -128);
        drone.showVSign();
        Thread.sleep(1000); // the detector's last frame shows the V sign
        click(a, R.id.con_palm_follow);
        File before = newest("JPG_");
        // In palm mode the V sign leads to a countdown and then a photo, not a recording.
        click(a, R.id.con_palm);
        waitFor(() -> a.findViewById(R.id.con_time).getVisibility() == View.VISIBLE);
        // Objects.equals allows before to be null when the folder had no photo yet.
        waitFor(() -> !java.util.Objects.equals(newest("JPG_"), before));
        assertEquals(View.GONE, a.findViewById(R.id.rl_rec_time).getVisibility());
        click(a, R.id.con_palm);
        Thread.sleep(300); // the detector's loop ends before the screen frees its frame
    }

    @Test
    public void masterModeSurvivesResume() throws Exception {
        ManualCtrlActivity a = openOnline();
        // Body mode needs its confirm dialog accepted before the overlay appears.
        click(a, R.id.con_body);
        ShadowDialog.getLatestDialog().findViewById(R.id.master_sure).performClick();
        idle(1600);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rect_view).getVisibility());
        // a body in the frame (the stand-in's drawn number) is boxed on the overlay; a tap on the
        // box makes it the target, which is followed (colorG is set as its follow data is sent)
        View rects = a.findViewById(R.id.rect_view);
        waitFor(() -> target(rects).width() > 0);
        // A boxed body that has not been tapped leaves colorG at "R".
        assertEquals("R", field(a, "colorG"));
        // The box moves with the frames, so each round re-reads it and taps its current centre
        // until colorG turns "G".
        waitFor(() -> {
            Rect r = target(rects);
            rects.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
            return "G".equals(field(a, "colorG"));
        });
        // A pause and resume must not drop body mode: the overlay is still shown afterwards.
        screen.pause().resume();
        idle(1600);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rect_view).getVisibility());
    }

    @Test
    public void viewTools() throws Exception {
        ManualCtrlActivity a = openOnline();
        View video = a.findViewById(R.id.jpegview);
        // rotate mode: a one-finger drag turns the video; leaving the mode turns it back
        click(a, R.id.con_rotate);
        assertTrue((boolean) field(video, "rotateMode"));
        // A drag from x 500 to x 100 with one finger rotates the view.
        touch(video, MotionEvent.ACTION_DOWN, 500, 100);
        touch(video, MotionEvent.ACTION_MOVE, 100, 100);
        assertTrue(video.getRotation() != 0);
        touch(video, MotionEvent.ACTION_UP, 100, 100);
        click(a, R.id.con_rotate);
        // Leaving rotate mode resets the rotation to exactly 0.
        assertEquals(0, video.getRotation(), 0);
        // pinch zooms in; one tap keeps the zoom, a double tap resets it (downs 300 ms apart are two taps)
        Thread.sleep(300);
        touch(video, MotionEvent.ACTION_DOWN, 300, 200);
        // The second pointer goes down 40 px from the first. The move spreads them to 300 px
        // apart, which zooms in and shows the scale label.
        touch(video, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 200, 340, 200);
        touch(video, MotionEvent.ACTION_MOVE, 200, 200, 500, 200);
        assertEquals(View.VISIBLE, a.findViewById(R.id.scale_num).getVisibility());
        touch(video, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 200, 500, 200);
        touch(video, MotionEvent.ACTION_UP, 200, 200);
        Thread.sleep(300);
        // One tap alone keeps the zoom; the next down follows within the double-tap window and
        // resets scaleX to 1 at the down itself.
        touch(video, MotionEvent.ACTION_DOWN, 400, 200);
        touch(video, MotionEvent.ACTION_UP, 400, 200);
        assertTrue((float) field(video, "scaleX") > 1);
        touch(video, MotionEvent.ACTION_DOWN, 400, 200);
        assertEquals(1, (float) field(video, "scaleX"), 0);
        touch(video, MotionEvent.ACTION_UP, 400, 200);
        // the next pinch starts from the reset size
        Thread.sleep(300);
        touch(video, MotionEvent.ACTION_DOWN, 300, 200);
        touch(video, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 200, 340, 200);
        // Pointers keep their 40 px spacing, so scaleX stays 1 only if this pinch started from the
        // reset size.
        touch(video, MotionEvent.ACTION_MOVE, 300, 200, 340, 200);
        assertEquals(1, (float) field(video, "scaleX"), 0);
        touch(video, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 200, 340, 200);
        touch(video, MotionEvent.ACTION_UP, 300, 200);
        // The next clicks each open a panel or dialog, and the last two send commands the drone
        // must receive.
        click(a, R.id.con_big);
        assertEquals(View.VISIBLE, a.findViewById(R.id.gps_big_pitch).getVisibility());
        click(a, R.id.ptz);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tranRudder).getVisibility());
        click(a, R.id.con_filter);
        assertNotNull(ShadowDialog.getLatestDialog());
        click(a, R.id.hd_con_rev);
        waitFor(() -> drone.received().contains("3100"));
        click(a, R.id.hd_con_vga);
        waitFor(() -> drone.received().contains("0051") && shows(a, R.id.jpegview));
        // back from VGA: the app's size index 1, a 1280x720 stream
        click(a, R.id.hd_con_vga);
        waitFor(() -> field(video, "frame") != null && ((Bitmap) field(video, "frame")).getWidth() == 1280);
    }

    @Test
    public void mvModeWithMusic() throws Exception {
        ManualCtrlActivity a = openOnline();
        click(a, R.id.con_music);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_function_music).getVisibility());
        click(a, R.id.tv_music_name);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(MusicLibraryActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's result carries the chosen Song under "data", and its name then labels the
        // music button.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", new Song("Song A", "/x.mp3", 1000)));
        assertEquals("Song A", ((TextView) a.findViewById(R.id.tv_music_name)).getText().toString());
        ((CompoundButton) a.findViewById(R.id.take_switch2)).setChecked(true);
        click(a, R.id.img_btn_start);
        // Other services may have been started earlier, so recorded starts are consumed until the
        // music player's start. This loop expects such a start to be recorded.
        Intent music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!MusicPlayerService.class.getName().equals(music.getComponent().getClassName())) {
            music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals("/x.mp3", music.getStringExtra(MusicPlayerService.EXTRA_PATH));
        idle(1600);
        // Return control leaves MV mode and shows the normal toolbar again.
        click(a, R.id.con_return_control);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar_function_t).getVisibility());
    }

    @Test
    public void remoteKeyAlbumMenuAndBack() throws Exception {
        ManualCtrlActivity a = openOnline();
        File before = newest("JPG_");
        // A datagram sent to the drone's GPS port acts as a remote shutter key. The photo shows up
        // as a new JPG_ file and the thumbnail.
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(new byte[]{0x66, 0, 1, 0, 0}, 5, InetAddress.getByName("127.0.0.2"), DroneStandIn.GPS_PORT));
        }
        waitFor(() -> a.findViewById(R.id.gesture_thum).getVisibility() == View.VISIBLE);
        assertTrue(!newest("JPG_").equals(before));
        click(a, R.id.con_menu);
        assertEquals(View.VISIBLE, a.findViewById(R.id.con_body).getVisibility());
        click(a, R.id.con_file);
        assertEquals(AlbumListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Back is handled without finishing; only the back button on the screen ends the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        click(a, R.id.con_backc);
        assertTrue(a.isFinishing());
    }
}
