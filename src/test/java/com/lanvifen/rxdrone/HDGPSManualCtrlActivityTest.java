/*
 * Drives the GPS control screen under Robolectric, either offline or linked to a DroneStandIn on a
 * drone Wi-Fi, and checks what the screen shows as well as what the drone logged as received.
 * Every test reaches the screen through open, which goes through the main screen's start button,
 * so the screen gets its real intent extras. Online, open also runs the link service by hand until
 * the application reports a connection. Two clocks run side by side: the main looper's host clock,
 * moved by idle, and real time, which the drone and background senders need. The helpers wait,
 * holdEnds and replied mix the two in different amounts.
 */
package com.lanvifen.rxdrone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fh.util.ProtocolOfGPS;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.lanvifen.drone.DroneStandIn;
import com.lanvifen.rxdrone.host.Host;
import com.lanvifen.widget.IjkVideoView;
import com.task.UDPClientGPS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The GPS control screen (droneType 0), opened from the main screen's start button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class HDGPSManualCtrlActivityTest {

    /**
     * Set only by online opens and null offline, which is why tearDown checks it before closing.
     */
    private DroneStandIn drone;
    private HDGPSManualCtrlActivity screen;
    /**
     * Kept so tearDown can end the screen's lifecycle; a test that destroys the screen itself sets
     * this to null so it is not destroyed twice.
     */
    private ActivityController<HDGPSManualCtrlActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of any activity that open builds.
        Host.phone();
    }

    @After
    public void tearDown() {
        // The screen closes its stream and players as it does when the user leaves it.
        if (controller != null) controller.pause().stop().destroy();
        // Closed only after the screen has been destroyed, so the screen never outlives the drone
        // it talks to.
        if (drone != null) drone.close();
    }

    /** Main screen → start button (GPS type is the default) → the GPS screen, online on a drone's Wi-Fi. */
    private HDGPSManualCtrlActivity open(boolean online) throws Exception {
        if (online) {
            // The drone and its Wi-Fi are up before the main screen is built, so the first start
            // tap can find them.
            drone = DroneStandIn.start(DroneStandIn.Kind.HD);
            Host.joinWifi("Drone_GPS");
        }
        // setup runs create, start and resume; the idle that follows lets the main screen's
        // startup timers run for 1000 ms of host time.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        if (online) {
            // The first tap connects (the link service runs it), a later one opens the screen.
            tap(main, R.id.startBtn);
            // The link service arrives only as a started-service intent, which Robolectric does
            // not run, so every queued intent is popped and the CommunicationService one is built
            // and started by hand, found by class name.
            for (Intent svc; (svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (svc.getComponent().getClassName().endsWith("hdservice.CommunicationService")) {
                    Robolectric.buildService(Class.forName(svc.getComponent().getClassName()).asSubclass(Service.class), svc)
                            .create().startCommand(0, 1);
                }
            }
            // The connection is made on real threads, so it is polled with wait: up to 100 × 50
            // ms, about 5 s of both real and host time.
            for (int i = 0; i < 100 && !MainApplication.getApplication().getConncetion(); i++) wait(50);
            assertTrue(MainApplication.getApplication().getConncetion());
            while (shadowOf(main).getNextStartedActivity() != null) ;
        }
        // Offline this is the only tap; online it is the second one, made once the link is up.
        tap(main, R.id.startBtn);
        // Started intents that carry no component are skipped until the explicit one for the GPS
        // screen turns up.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(main).getNextStartedActivity();
        assertEquals(HDGPSManualCtrlActivity.class.getName(), next.getComponent().getClassName());
        // The default passed is the opposite of the expected value, so a missing extra fails
        // rather than passing by chance.
        assertEquals(online, next.getBooleanExtra("online", !online));
        // The screen is built from the very intent the main screen started, so it sees the same
        // extras.
        controller = Robolectric.buildActivity(HDGPSManualCtrlActivity.class, next);
        screen = controller.setup().get();
        // 500 ms of host time lets the screen's startup work posted to the looper run before the
        // test goes on.
        idle(500);
        return screen;
    }

    private static void tap(android.app.Activity a, int id) {
        // Every click lands at least 1600 ms of host time after the previous step, and the 100 ms
        // after it lets the click's posted work run.
        idle(1600);
        a.findViewById(id).performClick();
        idle(100);
    }

    private static void idle(long ms) {
        // Moves only the host clock; no real time passes, so work on other threads is not waited
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void wait(int ms) throws InterruptedException {
        // Real time goes first so background threads can act, then the host clock moves by the
        // same amount so main-thread timers keep pace; n calls cost n × ms of each clock.
        Thread.sleep(ms);
        idle(ms);
    }

    /**
     * A one-key command's hold time runs on the host's clock: it is passed, then the work thread
     * gets the time to put the info request back before the next command.
     */
    private static void holdEnds() throws InterruptedException {
        // Each call costs 1000 ms of host time and 200 ms of real time; the sleep comes second so
        // the hold has already passed when the work thread runs.
        idle(1000);
        Thread.sleep(200);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void cameraControls() throws Exception {
        // Offline: no drone is started and the screen gets online=false.
        open(false);
        tap(screen, R.id.con_takeparam);
        // The latest popup is the resolution menu that con_takeparam opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Picking 1080P sets the button text to the resolution and the format, on two lines.
        popup.getContentView().findViewById(R.id.save_1080P).performClick();
        assertEquals("1080P\n JPEG", text(R.id.con_takeparam));
        // The stabilisation toggle works without a drone: it only selects the button.
        tap(screen, R.id.con_stab);
        assertTrue(screen.findViewById(R.id.con_stab).isSelected());
        // Offline the camera buttons do nothing.
        tap(screen, R.id.con_video);
        // rl_rec_time shows only while recording, so GONE means no recording was started.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_rec_time).getVisibility());
    }

    /**
     * Waypoint flight: three points planned on the map area (one at the phone's position, two
     * around the drone's, one moved by edit, a fourth deleted), the parameters set, uploaded and
     * started; the board holds what was planned and its replies are shown.
     */
    @Test
    public void waypointFlight() throws Exception {
        open(true);
        // Up to 60 × 50 ms for telemetry to show 12 satellites, so the drone's position is known
        // before points are placed around it.
        for (int i = 0; i < 60 && !"12".equals(text(R.id.text_satelite)); i++) wait(50);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.6);
        phone.setLongitude(114.0);
        // The permission is granted and the fix set as the last known one, so the location button
        // can read the phone's position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        tap(screen, R.id.relative_function);
        // The function dialog's points item brings up the waypoint panel that the draw buttons
        // belong to.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgv_points).performClick();
        tap(screen, R.id.btn_draw_gps);
        // The location button centres the map on the phone, so a tap at the layer's centre lands
        // on (22.6, 114.0), the first planned point.
        tap(screen, R.id.btn_location_gps);
        View layer = screen.findViewById(R.id.gps_drawline_touch);
        // Taps are measured from the layer's centre, since its size comes from the landscape
        // qualifier in the config.
        float cx = layer.getWidth() / 2f, cy = layer.getHeight() / 2f;
        // The same start and end point make a tap rather than a drag.
        touch(layer, cx, cy, cx, cy);
        // Centred on the drone from here. The expected values put 100 px at 0.001 degree around
        // (22.5, 113.9), so a tap 100 px to the right gives (22.5, 113.901).
        tap(screen, R.id.btn_navigeta_gps);
        touch(layer, cx + 100, cy, cx + 100, cy);
        touch(layer, cx, cy - 100, cx, cy - 100);
        // A fourth point, down and right, placed only to be removed by the delete below.
        touch(layer, cx + 50, cy + 50, cx + 50, cy + 50);
        // Delete takes the last point, the one at (cx + 50, cy + 50), leaving three.
        tap(screen, R.id.btn_delet_gps);
        tap(screen, R.id.btn_edit_gps);
        // The drag starts 5 px off the point placed 100 px up and ends 100 px left of centre,
        // moving that point to (22.501, 113.899).
        touch(layer, cx + 5, cy - 95, cx - 100, cy - 100);
        // hover 5 s, height 10 m, speed 1 m/s; the board gets them, then is asked for them back
        tap(screen, R.id.waypoint_time);
        tap(screen, R.id.waypoint_heigt);
        tap(screen, R.id.waypoint_speed);
        // One tap on each of the three buttons gives exactly these values.
        assertEquals("5s 10m 1m/s", text(R.id.waypoint_time) + " " + text(R.id.waypoint_heigt) + " " + text(R.id.waypoint_speed));
        // The drone keeps the parameters as speed, hover, height, hence {1, 5, 10}. They are sent
        // from another thread, so only real time is waited for.
        for (int i = 0; i < 100 && !Arrays.equals(new int[]{1, 5, 10}, drone.waypointParam()); i++) Thread.sleep(50);
        assertArrayEquals(new int[]{1, 5, 10}, drone.waypointParam());
        // Host time lets the reply's toast be posted.
        idle(500);
        replied(R.string.gps_waypoint_setsucc);
        tap(screen, R.id.btn_uploadmission_gps);
        // Up to 5 s of real time for the upload to reach the drone as three points.
        for (int i = 0; i < 100 && drone.waypoints().size() != 3; i++) Thread.sleep(50);
        double[][] planned = {{22.6, 114.0}, {22.5, 113.901}, {22.501, 113.899}};
        assertEquals(3, drone.waypoints().size());
        for (int i = 0; i < 3; i++) {
            int[] p = drone.waypoints().get(i);
            // Coordinates arrive as integers of degrees × 1e7, e.g. 22.6 becomes 226000000, and
            // are compared to within 1e-6 degree.
            assertEquals(planned[i][0], p[0] / 1e7, 1e-6);
            assertEquals(planned[i][1], p[1] / 1e7, 1e-6);
            // Each point carries the height (10) and then the hover time (5) set above.
            assertEquals(10, p[2]);
            assertEquals(5, p[3]);
        }
        // Start sends the mission start; the drone's reply is the toast checked next.
        tap(screen, R.id.btn_sendmission_gps);
        replied(R.string.gps_waypoint_s);
        // The received log is the failure message, so a miss shows every command the drone saw.
        assertTrue(drone.received().toString(), drone.received().contains("gps 104 16"));
    }

    /** Upload with no points: the board holds none and answers that the waypoints are not set. */
    @Test
    public void waypointUploadWithNoPoints() throws Exception {
        open(true);
        tap(screen, R.id.relative_function);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgv_points).performClick();
        tap(screen, R.id.btn_draw_gps);
        View layer = screen.findViewById(R.id.gps_drawline_touch);
        // One point is placed so that delete-all has something to clear before the upload.
        touch(layer, 10, 10, 10, 10);
        tap(screen, R.id.btn_deleteall_gps);
        tap(screen, R.id.btn_uploadmission_gps);
        replied(R.string.gps_waypoint_setfail);
        // The upload still goes out, with a count of 0, and the drone stores nothing.
        assertTrue(drone.received().toString(), drone.received().contains("gps 108 0"));
        assertTrue(drone.waypoints().isEmpty());
    }

    /** Offline, upload and start say that the drone isn't connected. */
    @Test
    public void waypointMissionOffline() throws Exception {
        open(false);
        tap(screen, R.id.relative_function);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgv_points).performClick();
        tap(screen, R.id.btn_uploadmission_gps);
        // Offline, both mission buttons toast the pairing text instead of sending.
        assertEquals(screen.getString(R.string.pair_txt), ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion cannot pass on the first button's toast.
        ShadowToast.reset();
        tap(screen, R.id.btn_sendmission_gps);
        assertEquals(screen.getString(R.string.pair_txt), ShadowToast.getTextOfLatestToast());
    }

    /** A finger down at (x, y), moved to and lifted at (x2, y2). */
    private static void touch(View v, float x, float y, float x2, float y2) {
        // Down time 0 and event times 0, 10 and 20 ms; a down and up at one spot is a tap, at two
        // spots a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * The board's reply to the command in the slot: the host clock stands still (the command
     * stays in the slot, its hold time doesn't pass) while real time passes, until it is toasted.
     */
    private static void replied(int text) throws InterruptedException {
        String want = RuntimeEnvironment.getApplication().getString(text);
        // idle() runs only tasks that are already due and never moves the host clock. The loop
        // gives the reply up to 100 × 50 ms of real time.
        for (int i = 0; i < 100 && !want.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(want, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flyingOfflineSendsNothingButSpeedCycles() throws Exception {
        open(false);
        // One tap on the speed control shows 100%.
        tap(screen, R.id.relative_speed);
        assertEquals("100%", text(R.id.con_speed));
        tap(screen, R.id.con_takeoff);
        // Offline the takeoff button stays; online it is hidden after takeoff, as the online test
        // checks.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.con_takeoff).getVisibility());
    }

    /** The function dialog's speed (code 5) is the screen's speed: it shows it and steps it. */
    @Test
    public void functionDialogSpeedIsTheScreensSpeed() throws Exception {
        open(false);
        tap(screen, R.id.relative_speed);
        tap(screen, R.id.relative_function);
        android.app.Dialog func = ShadowDialog.getLatestDialog();
        // The dialog's speed label shows the screen's value when the dialog opens.
        assertEquals("100%", ((TextView) func.findViewById(R.id.imgv_speed)).getText().toString());
        // One step from 100% wraps round to 30%.
        func.findViewById(R.id.imgv_speed).performClick();
        assertEquals("30%", text(R.id.con_speed));
        tap(screen, R.id.relative_function);
        // The same dialog object is shown again, with its label refreshed from the screen.
        assertEquals("30%", ((TextView) func.findViewById(R.id.imgv_speed)).getText().toString());
    }

    @Test
    public void telemetryAndCommandsOnline() throws Exception {
        open(true);
        // Takeoff is tapped before the first telemetry frame has arrived.
        tap(screen, R.id.con_takeoff);
        // Waits up to 3 s for the satellite count to leave 0, then 1.5 s more for later frames.
        for (int i = 0; i < 60 && "0".equals(text(R.id.text_satelite)); i++) wait(50);
        wait(1500);
        // The takeoff's hold ends so that info requests, and with them telemetry, resume.
        holdEnds();
        assertTrue(drone.received().toString(), drone.received().contains("gps 104 1"));
        assertTrue(text(R.id.text_altitude_h).endsWith("m"));
        assertEquals(View.GONE, screen.findViewById(R.id.con_takeoff).getVisibility());
        // The voltage and satellite count are the drone's telemetry values as shown; the toast is
        // the located message.
        assertEquals("100", text(R.id.text_voltage));
        assertEquals("12", text(R.id.text_satelite));
        assertEquals("GPS已定位", ShadowToast.getTextOfLatestToast());
        // One-key commands: land, return home, lock, unlock, calibrate, stop (confirmed), roll, return.
        // Roll and the second return button send flag packets with the roll / return bit, to the same board.
        for (int id : new int[]{R.id.con_land, R.id.con_rthome, R.id.con_lock, R.id.con_lock, R.id.con_calibration_gps, R.id.con_stop, R.id.con_roll, R.id.con_return}) {
            tap(screen, id);
            // Stop asks for confirmation, and only the confirm button sends it.
            if (id == R.id.con_stop) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_sure).performClick();
            // Each command gets 300 ms of both clocks and then its hold ends, so the next tap
            // never meets a held slot.
            wait(300);
            holdEnds();
        }
        // Gimbal: the up button moves the pitch slider, which sends the tilt (func 107).
        tap(screen, R.id.gps_yun_up);
        // A single up tap puts the pitch slider at 144.
        assertEquals(144, ((SeekBar) screen.findViewById(R.id.gps_yun_pitch)).getProgress());
        wait(300);
        // These are the frames the taps above lead to, along with the slider's tilt and the two
        // flag packets; each is looked up by exact text in the drone's log.
        for (String cmd : new String[]{"gps 104 2", "gps 104 8", "gps 103 1", "gps 103 0", "gps 102 1", "gps 104 4", "gps 107 128", "flags 10 00", "flags 00 80"}) {
            assertTrue(cmd + " " + drone.received(), drone.received().contains(cmd));
        }
        // Follow modes: face and body exclude each other, a second press stops; palm toggles.
        tap(screen, R.id.face_follow);
        tap(screen, R.id.body_follow);
        assertTrue(screen.findViewById(R.id.body_follow).isSelected() && !screen.findViewById(R.id.face_follow).isSelected());
        tap(screen, R.id.body_follow);
        assertTrue(!screen.findViewById(R.id.body_follow).isSelected());
        tap(screen, R.id.palm_follow);
        assertTrue(screen.findViewById(R.id.palm_follow).isSelected());
        // GPS follow sends the phone's last known position (func 109).
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5);
        here.setLongitude(114.1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The follow frame carries the last known position set just above.
        tap(screen, R.id.gps_follow);
        // 1200 ms of both clocks covers one follow-frame second.
        wait(1200);
        assertTrue(screen.findViewById(R.id.gps_follow).isSelected());
        assertTrue(drone.received().toString(), drone.received().stream().anyMatch(r -> r.startsWith("gps 109 ")));
    }

    /** The board's short version frame (the first reply after a command) is not read as telemetry. */
    @Test
    public void versionFrameIsNotTelemetry() throws Exception {
        open(true);
        for (int i = 0; i < 100 && !"12".equals(text(R.id.text_satelite)); i++) wait(50);
        // The toast count is taken once telemetry shows a fix, so any later toast would mean a
        // frame was misread.
        int toasts = ShadowToast.shownToastCount();
        tap(screen, R.id.con_lock);
        wait(300);
        holdEnds();
        // A further second of telemetry, so a misread version frame would have had time to show.
        wait(1000);
        // read as telemetry it would show 0 satellites and toast "not located", then "located" again
        assertEquals("12", text(R.id.text_satelite));
        // Unchanged, so no "not located" or "located" toast followed the command.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * GPS follow: the info request comes back between follow frames, and a one-key command tapped
     * while following keeps its hold (follow frames go out once a second on the host's clock).
     */
    @Test
    public void gpsFollowLeavesTelemetryAndCommands() throws Exception {
        open(true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5);
        here.setLongitude(114.1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        tap(screen, R.id.gps_follow);
        // Real time lets the follow sender run; the 500 ms of host time in between is where the
        // info request can come back.
        Thread.sleep(800);
        idle(500);
        Thread.sleep(800);
        List<String> got = drone.received();
        // The index of the first follow frame, or -1 when there is none, since indexOf("") finds
        // nothing in this log.
        int follow = got.indexOf(got.stream().filter(r -> r.startsWith("gps 109 ")).findFirst().orElse(""));
        // An info request after the first follow frame shows that following does not stop
        // telemetry.
        assertTrue(got.toString(), follow >= 0 && got.lastIndexOf("gps 100 1") > follow);
        // return home, then the next follow second passes within its hold
        screen.findViewById(R.id.con_rthome).performClick();
        Thread.sleep(800);
        idle(600);
        Thread.sleep(800);
        got = drone.received();
        assertTrue(got.toString(), got.contains("gps 104 8"));
        // Nothing after the return-home command is a follow frame, so the hold was kept.
        assertTrue(got.toString(), got.subList(got.lastIndexOf("gps 104 8"), got.size()).stream().noneMatch(r -> r.startsWith("gps 109 ")));
    }

    /** The face button starts face follow, and a second press stops it. */
    @Test
    public void faceButtonTogglesFaceFollow() throws Exception {
        open(true);
        tap(screen, R.id.con_face);
        // The face button drives the same state as face_follow, and body_follow stays off.
        assertTrue(screen.findViewById(R.id.face_follow).isSelected());
        assertFalse(screen.findViewById(R.id.body_follow).isSelected());
        tap(screen, R.id.con_face);
        assertFalse(screen.findViewById(R.id.face_follow).isSelected());
    }

    /** The centred stick frame goes out before the sticks are first on, and again when they go off with a stick held. */
    @Test
    public void sticksOffSendTheCentredFrame() throws Exception {
        open(true);
        // The centred frame as ProtocolOfGPS builds it, with no stick moved.
        byte[] centred = new ProtocolOfGPS().packagingRocker();
        // Read through reflection: the sender's buffer already holds the centred frame before the
        // sticks are ever turned on.
        assertArrayEquals(centred, (byte[]) ReflectionHelpers.getField(UDPClientGPS.getInstance(), "rockerBuf"));
        tap(screen, R.id.con_rockercon);
        View stick = screen.findViewById(R.id.leftRudder);
        long t = SystemClock.uptimeMillis();
        // Down at the middle of the left stick, then moved to its top-right corner, which is full
        // travel on both axes; no up event follows.
        stick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, stick.getHeight() / 2f, 0));
        stick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, stick.getWidth(), 0, 0));
        // the stick sender starts 1500 ms after the sticks are on
        holdEnds();
        holdEnds();
        // The held stick has replaced the centred frame in the buffer.
        assertFalse(Arrays.equals(centred, (byte[]) ReflectionHelpers.getField(UDPClientGPS.getInstance(), "rockerBuf")));
        // The sticks go off while the stick is still held down.
        tap(screen, R.id.con_rockercon);
        holdEnds();
        // Turning them off puts the centred frame back even though no up event was sent.
        assertArrayEquals(centred, (byte[]) ReflectionHelpers.getField(UDPClientGPS.getInstance(), "rockerBuf"));
    }

    /** Online the stream is opened; the function dialog switches the camera and turns picture-in-picture on, whose button swaps the cameras. */
    @Test
    public void streamCameraSwitchAndPipOnline() throws Exception {
        open(true);
        // Up to 3 s for the drone to log the opening of the front stream.
        for (int i = 0; i < 60 && !drone.received().contains("OPEN_RT_STREAM"); i++) wait(50);
        assertTrue(drone.received().toString(), drone.received().contains("OPEN_RT_STREAM"));
        tap(screen, R.id.relative_function);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgv_switch).performClick();
        // The camera switch opens the other stream.
        for (int i = 0; i < 60 && !drone.received().contains("OPEN_PULL_RT_STREAM"); i++) wait(50);
        assertTrue(drone.received().toString(), drone.received().contains("OPEN_PULL_RT_STREAM"));
        tap(screen, R.id.relative_function);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgv_pip).performClick();
        // Picture-in-picture opens the fixed stream and shows change_fix, the button that swaps
        // them.
        for (int i = 0; i < 60 && !drone.received().contains("OPEN_FIX_RT_STREAM"); i++) wait(50);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.change_fix).getVisibility());
        tap(screen, R.id.change_fix);
        for (int i = 0; i < 60 && !drone.received().contains("CHG_FIX_RT_STREAM"); i++) wait(50);
        assertTrue(drone.received().toString(), drone.received().contains("CHG_FIX_RT_STREAM"));
    }

    /** After picture-in-picture (cameras swapped) is turned off, the camera switch opens the other camera. */
    @Test
    public void cameraSwitchAfterPip() throws Exception {
        open(true);
        for (int i = 0; i < 60 && !drone.received().contains("OPEN_RT_STREAM"); i++) wait(50);
        tap(screen, R.id.con_pip_gps);
        for (int i = 0; i < 60 && !drone.received().contains("OPEN_FIX_RT_STREAM"); i++) wait(50);
        tap(screen, R.id.change_fix);
        for (int i = 0; i < 60 && !drone.received().contains("CHG_FIX_RT_STREAM"); i++) wait(50);
        // The log's size after the swap marks where the opens to count begin.
        int pipOff = drone.received().size();
        tap(screen, R.id.con_pip_gps);
        // Turning picture-in-picture off reopens a single camera.
        for (int i = 0; i < 60 && opens(pipOff).size() < 1; i++) wait(50);
        tap(screen, R.id.hd_con_vga);
        for (int i = 0; i < 60 && opens(pipOff).size() < 2; i++) wait(50);
        List<String> opens = opens(pipOff);
        assertEquals(opens.toString(), 2, opens.size());
        // The switch then opens the other camera, not the one just reopened.
        assertNotEquals(opens.get(0), opens.get(1));
    }

    /** The front or rear streams the drone was asked to open since the given point. */
    private List<String> opens(int from) {
        List<String> got = drone.received();
        // Only single-camera opens are counted; the picture-in-picture streams are left out.
        return got.subList(from, got.size()).stream()
                .filter(r -> r.equals("OPEN_RT_STREAM") || r.equals("OPEN_PULL_RT_STREAM")).collect(Collectors.toList());
    }

    /**
     * Online the live picture is drawn by the video view's renderer: a photo is that picture read
     * back (the stand-in's blue frame), a recording hands its pictures to the encoder's file.
     */
    @Test
    public void photoAndVideoThroughTheRenderer() throws Exception {
        liveOnline();
        tap(screen, R.id.con_takephoto);
        // The thumbnail becomes visible once the photo is saved; polled for up to 6 s.
        for (int i = 0; i < 60 && screen.findViewById(R.id.gesture_thum).getVisibility() != View.VISIBLE; i++) wait(100);
        byte[] jpeg = Files.readAllBytes(Host.camera(".jpg")[0].toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The pixel at (20, 20) must be the drone's blue; the hex value is the failure message.
        assertTrue(Integer.toHexString(photo.getPixel(20, 20)), Host.isStandInBlue(photo.getPixel(20, 20)));
        tap(screen, R.id.con_video);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_rec_time).getVisibility());
        // Two seconds of both clocks so the recording has pictures to hand on.
        wait(2000);
        // recording goes on until the renderer's pictures have reached the encoder
        for (int i = 0; i < 300 && ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "avcCodec"), "lastPicture") == null; i++) wait(100);
        tap(screen, R.id.con_video);
        // the waiting sign stays until the encoder has closed the file
        assertEquals(View.VISIBLE, screen.findViewById(R.id.waitting).getVisibility());
        // Up to 10 s for the encoder to close the file, which hides the waiting sign.
        for (int i = 0; i < 100 && screen.findViewById(R.id.waitting).getVisibility() == View.VISIBLE; i++) wait(100);
        assertEquals(View.GONE, screen.findViewById(R.id.waitting).getVisibility());
        byte[] luma = new byte[16];
        try (java.io.InputStream in = new java.io.FileInputStream(Host.camera(".mp4")[0])) {
            // The first 16 bytes of the recording are read.
            assertEquals(16, in.read(luma));
        }
        // a picture's luma first: the stand-in's blue (92), or 110 from the host's red-blue swap
        int y = luma[15] & 0xff;
        // Within 8 on either side: 85 to 99 passes as blue, 103 to 117 as the swapped value.
        assertTrue(String.valueOf(y), Math.abs(y - 92) < 8 || Math.abs(y - 110) < 8);

        // a photo asked for while the camera switch has the player closed, on a new picture
        // surface that no renderer draws yet, is not taken and does not end the screen
        tap(screen, R.id.hd_con_vga);
        // A fresh picture surface is shown, one that no renderer draws on yet.
        Host.showTexture((TextureView) ((IjkVideoView) screen.findViewById(R.id.videoview1)).getRenderView().getView());
        // The clock moves 1600 ms as tap would, but without running the looper's queued work, so
        // the player is still closed when the photo is asked for.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1600));
        screen.findViewById(R.id.con_takephoto).performClick();
        // No assertion follows: the test fails only if the click or the idle throws.
        idle(100);
    }

    @Test
    public void dialogsAndPanels() throws Exception {
        open(false);
        tap(screen, R.id.text_gps_mode);
        // Hold mode hides the waypoint panel.
        ShadowDialog.getLatestDialog().findViewById(R.id.gps_hold).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.waypoint_layout).getVisibility());
        tap(screen, R.id.relative_function);
        // The points item brings the panel back.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgv_points).performClick();
        idle(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.waypoint_layout).getVisibility());
        tap(screen, R.id.con_follow_gps);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.con_follow_gps_menu).getVisibility());
        // Newer-pilot dialog: the screen's isNewer is its switch, and its limits stay as set on the next show.
        tap(screen, R.id.gps_setting);
        android.app.Dialog newer = ShadowDialog.getLatestDialog();
        // The field read by reflection must match the switch as the dialog opens.
        assertEquals(((CompoundButton) newer.findViewById(R.id.newer_switch)).isChecked(), ReflectionHelpers.getField(screen, "isNewer"));
        assertEquals("30", ((TextView) newer.findViewById(R.id.gpsdistance)).getText().toString());
        // exit closes the dialog; the next show must keep its limits.
        newer.findViewById(R.id.exit).performClick();
        tap(screen, R.id.gps_setting);
        // The same dialog object comes back, so it is reused and not rebuilt.
        assertTrue(newer.isShowing());
        assertEquals("30", ((TextView) newer.findViewById(R.id.gpsdistance)).getText().toString());
    }

    @Test
    public void musicAlbumMenuBack() throws Exception {
        open(false);
        tap(screen, R.id.relative_music);
        // The music picker is opened for a result.
        Intent music = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.daldanex.activity.MusicLibraryActivity", music.getComponent().getClassName());
        // The picker's reply hands back a Song, whose name the screen then shows.
        shadowOf(screen).receiveResult(music, android.app.Activity.RESULT_OK,
                new Intent().putExtra("data", new com.daldanex.bean.Song("Song A", "/a.mp3", 1)));
        assertEquals("Song A", text(R.id.tv_music_name));
        tap(screen, R.id.con_file);
        // The file button opens the album list, matched by class-name suffix.
        assertTrue(shadowOf(screen).getNextStartedActivity().getComponent().getClassName().endsWith("AlbumListActivity"));
        tap(screen, R.id.con_menu);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toolbar_gps).getVisibility());
        tap(screen, R.id.back_gps);
        // The back button finishes the screen.
        assertTrue(screen.isFinishing());
    }

    /** Online, the stream open and its picture drawn by the video view's renderer. */
    private void liveOnline() throws Exception {
        open(true);
        for (int i = 0; i < 60 && !drone.received().contains("OPEN_RT_STREAM"); i++) wait(50);
        // The video view's texture is shown so the renderer has a surface to draw on; 1.5 s of
        // both clocks then lets frames arrive.
        Host.showTexture((TextureView) ((IjkVideoView) screen.findViewById(R.id.videoview1)).getRenderView().getView());
        wait(1500);
    }

    private void function(int id) {
        // Opens the function dialog, clicks one item and gives its work 100 ms of host time.
        tap(screen, R.id.relative_function);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(100);
    }

    /** The function dialog's flip, VR, point, self, gesture, filter and 360 do what the screen's controls of that name do. */
    @Test
    public void functionDialogCodes() throws Exception {
        liveOnline();
        function(R.id.imgv_flip);
        // Flip sends the same flag frame as the roll button does in the telemetry test.
        for (int i = 0; i < 60 && !drone.received().contains("flags 10 00"); i++) wait(50);
        assertTrue(drone.received().toString(), drone.received().contains("flags 10 00"));
        // The hold ends before the next command.
        holdEnds();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5);
        here.setLongitude(114.1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Self sends its own frame, which the drone logs as "gps 110 10"; it goes out once the
        // last known position has been set just above.
        function(R.id.imgv_self);
        for (int i = 0; i < 60 && !drone.received().contains("gps 110 10"); i++) wait(50);
        assertTrue(drone.received().toString(), drone.received().contains("gps 110 10"));
        holdEnds();
        // Point brings up the button that sends a GPS point.
        function(R.id.imgv_point);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.send_gps_point).getVisibility());
        function(R.id.imgv_gesture);
        // Gesture sets palmVideo, read by reflection.
        assertTrue((Boolean) ReflectionHelpers.getField(screen, "palmVideo"));
        function(R.id.imgv_filter);
        // Filter opens a RenderDialog, which is dismissed so the next function tap is not covered
        // by it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.lanvifen.dialog.RenderDialog);
        ShadowDialog.getLatestDialog().dismiss();
        View video = screen.findViewById(R.id.videoview1);
        function(R.id.imgv_rotate);
        // After 400 ms the 360 turn is under way, so the rotation is above 0.
        idle(400);
        assertTrue(String.valueOf(video.getRotation()), video.getRotation() > 0);
        // Up to 10 s of host time for the turn to finish at exactly 0.
        for (int i = 0; i < 100 && video.getRotation() > 0; i++) idle(100);
        assertEquals(0f, video.getRotation(), 0f);
        // VR: the renderer draws the picture at half the view's width, twice across it
        function(R.id.imgv_vr);
        Object renderer = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(
                com.lanvifen.widget.media.GLTextureRenderView.class, "internalSurfaceHolder"), "rendererInter");
        // The renderer is reached through the static surface holder; its videoWidth is half the
        // view's width, e.g. 640 px becomes 320.
        assertEquals(video.getWidth() / 2, (int) (Integer) ReflectionHelpers.getField(renderer, "videoWidth"));
    }

    /** Panorama: a shot a second while the drone turns, 8 shots joined into one picture (QJ_); the dialog's panorama starts it too. */
    @Test
    public void panoramaJoinsEightShots() throws Exception {
        open(true);
        tap(screen, R.id.con_panorama);
        // camera("") lists every saved file, and the joined picture is found by its QJ_ prefix; up
        // to 20 s, since there are 8 shots a second apart.
        for (int i = 0; i < 200 && !java.util.Arrays.toString(Host.camera("")).contains("QJ_"); i++) wait(100);
        assertTrue(java.util.Arrays.toString(Host.camera("")).contains("QJ_"));
        wait(500);
        // The dialog's panorama item starts one too; isPanorama is read by reflection.
        function(R.id.imgv_pano);
        assertTrue((Boolean) ReflectionHelpers.getField(screen, "isPanorama"));
    }

    /** Palm photo mode: a V sign counts down (tv_time) to a photo, a held palm counts down to a recording. */
    @Test
    public void palmPhotoModeCountsDown() throws Exception {
        liveOnline();
        // The V sign is shown before palm mode is turned on.
        drone.showVSign();
        tap(screen, R.id.con_palm);
        View countdown = screen.findViewById(R.id.hd_con_time);
        for (int i = 0; i < 100 && countdown.getVisibility() != View.VISIBLE; i++) wait(100);
        // The countdown is visible while no photo has been taken yet.
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(0, Host.camera(".jpg").length);
        for (int i = 0; i < 100 && Host.camera(".jpg").length == 0; i++) wait(100);
        assertTrue(Host.camera(".jpg").length > 0);
        // A V sign gives a photo, not a recording.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_rec_time).getVisibility());
        // A held palm starts the recording countdown.
        drone.showPalm(true);
        for (int i = 0; i < 100 && screen.findViewById(R.id.rl_rec_time).getVisibility() != View.VISIBLE; i++) wait(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_rec_time).getVisibility());
    }

    /**
     * An MV recording plays the picked song and is remade with it (REC_); leaving the screen while
     * it is still being saved closes the screen cleanly and the file is still written.
     */
    @Test
    public void mvRecordingWithSongSavedAfterLeaving() throws Exception {
        liveOnline();
        tap(screen, R.id.relative_music);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putExtra("data", new com.daldanex.bean.Song("Song A", "/music/a.mp3", 60000)));
        tap(screen, R.id.con_video);
        Intent music;
        // Other started services are skipped until the music player's intent turns up.
        do {
            music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!com.daldanex.service.MusicPlayerService.class.getName().equals(music.getComponent().getClassName()));
        // The service gets the picked song's path.
        assertEquals("/music/a.mp3", music.getStringExtra(com.daldanex.service.MusicPlayerService.EXTRA_PATH));
        wait(2000);
        // Up to 30 s for the encoder to have pictures before stopping.
        for (int i = 0; i < 300 && ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "avcCodec"), "lastPicture") == null; i++) wait(100);
        tap(screen, R.id.con_video);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.waitting).getVisibility());
        // The screen is destroyed while the recording is still being saved.
        controller.pause().stop().destroy();
        // Set to null so tearDown does not destroy the screen again.
        controller = null;
        // Up to 10 s for the remade REC_ file to be written, then 500 ms more.
        for (int i = 0; i < 100 && !java.util.Arrays.toString(Host.camera(".mp4")).contains("REC_"); i++) wait(100);
        wait(500);
        assertTrue(java.util.Arrays.toString(Host.camera(".mp4")).contains("REC_"));
    }

    /** The remote's short key frames: 102 key 1 takes a photo, 90 key 2 starts and key 4 stops a recording. */
    @Test
    public void remoteKeysTakePhotoAndVideo() throws Exception {
        liveOnline();
        try (java.net.DatagramSocket remote = new java.net.DatagramSocket()) {
            java.net.InetAddress phone = java.net.InetAddress.getByName("127.0.0.2");
            // Eight-byte frames: one starting 102 with the key in its third byte, two starting 90
            // with the key in their fifth.
            byte[][] keys = {{102, 0, 1, 0, 0, 0, 0, 0}, {90, 0, 0, 0, 2, 0, 0, 0}, {90, 0, 0, 0, 4, 0, 0, 0}};
            remote.send(new java.net.DatagramPacket(keys[0], 8, phone, 3456));
            // Up to 6 s for the photo from key 1.
            for (int i = 0; i < 60 && Host.camera(".jpg").length == 0; i++) wait(100);
            assertTrue(Host.camera(".jpg").length > 0);
            // 1600 ms of host time between keys, as tap leaves between clicks.
            idle(1600);
            remote.send(new java.net.DatagramPacket(keys[1], 8, phone, 3456));
            for (int i = 0; i < 60 && screen.findViewById(R.id.rl_rec_time).getVisibility() != View.VISIBLE; i++) wait(100);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_rec_time).getVisibility());
            // The recording runs for 2 s before key 4 stops it.
            wait(2000);
            idle(1600);
            remote.send(new java.net.DatagramPacket(keys[2], 8, phone, 3456));
            for (int i = 0; i < 60 && screen.findViewById(R.id.rl_rec_time).getVisibility() == View.VISIBLE; i++) wait(100);
            assertEquals(View.GONE, screen.findViewById(R.id.rl_rec_time).getVisibility());
        }
    }

    /** The gimbal panel's pan knob sends the pan with the slider's tilt. */
    @Test
    public void panKnobSendsThePan() throws Exception {
        open(true);
        // The function dialog's gimbal item shows the pan knob.
        function(R.id.imgv_yun);
        View knob = screen.findViewById(R.id.tranRudder);
        idle(100);
        // A press 1 px inside the knob's right edge at mid-height, with no up event, sends pan 255
        // with the slider's tilt.
        knob.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, knob.getWidth() - 1, knob.getHeight() / 2f, 0));
        for (int i = 0; i < 60 && !drone.received().contains("gps 107 255"); i++) wait(50);
        assertTrue(drone.received().toString(), drone.received().contains("gps 107 255"));
    }

    /**
     * With stabilisation on, a live frame moved a few pixels from the one before it is drawn moved
     * back: the photo of the picture shows the bar where the first frame had it.
     */
    @Test
    public void stabilisationHoldsThePictureStill() throws Exception {
        liveOnline();
        // Stabilisation is turned on before any test frame is fed.
        tap(screen, R.id.con_stab);
        // from here on the stream's listener gets these two frames only: a white bar, then the same 6 px to the right
        OnRealTimeListener live = ReflectionHelpers.getField(screen, "realtimeListener");
        ((RealtimeStream) ReflectionHelpers.getField(screen, "mRealtimeStream")).unregisterStreamListener(live);
        // The stabiliser is the render view's mVideoThread, read by reflection.
        Object stabiliser = ReflectionHelpers.getField(((IjkVideoView) screen.findViewById(R.id.videoview1)).getRenderView().getView(), "mVideoThread");
        Mat reference = null;
        for (int left : new int[]{200, 206}) {
            // the photo is the next picture drawn: the second frame's
            if (left == 206) tap(screen, R.id.con_takephoto);
            // A 640 × 480 black frame with a white bar 60 px wide starting at left, i.e. 200 to
            // 260 and then 206 to 266.
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLACK);
            android.graphics.Canvas canvas = new android.graphics.Canvas(frame);
            canvas.clipRect(left, 0, left + 60, 480);
            canvas.drawColor(Color.WHITE);
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
            // The frame goes to the listener as JPEG bytes, as the stream would deliver it.
            live.onVideo(0, 0, jpeg.toByteArray(), 0, 0);
            wait(500);
            // The first frame's Mat is kept so the test can check that it is let go.
            if (left == 200) reference = ReflectionHelpers.getField(stabiliser, "mMat0");
        }
        // the first frame's Mat is let go once the next frame has been compared with it
        assertTrue(reference.empty());
        // Up to 6 s for the photo, then 500 ms for the file to be complete.
        for (int i = 0; i < 60 && Host.camera(".jpg").length == 0; i++) wait(100);
        wait(500);
        byte[] jpeg = Files.readAllBytes(Host.camera(".jpg")[0].toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Test columns are scaled from 640 to the photo's width, e.g. 203 becomes 406 in a 1280 px
        // photo; y is the middle row.
        int w = photo.getWidth(), y = photo.getHeight() / 2;
        // 203: inside the first bar only; 263: inside the moved bar only
        assertTrue(Color.green(photo.getPixel(w * 203 / 640, y)) > 128);
        // Column 263 is inside the moved bar only, so black there means the shifted frame was not
        // drawn as received.
        assertTrue(Color.green(photo.getPixel(w * 263 / 640, y)) < 128);
    }

    /** The menu button hides the toolbar's other buttons and, staying itself, brings them back. */
    @Test
    public void menuTogglesTheToolbar() throws Exception {
        open(false);
        tap(screen, R.id.con_menu);
        // With the toolbar folded, the back button is hidden while the menu button stays shown.
        assertFalse(screen.findViewById(R.id.back_gps).isShown());
        assertTrue(screen.findViewById(R.id.con_menu).isShown());
        tap(screen, R.id.con_menu);
        // A second tap on the menu brings the back button back.
        assertTrue(screen.findViewById(R.id.back_gps).isShown());
    }
}
