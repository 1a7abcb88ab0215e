package com.lanvifen.rxdrone;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldanex.activity.AlbumListActivity;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.daldanex.service.MusicPlayerService;
import com.fh.hdutil.AppUtils;
import com.fh.util.ClientManager;
import com.lanvifen.drone.DroneStandIn;
import com.lanvifen.rxdrone.host.Host;
import com.lanvifen.widget.IjkVideoView;
import com.lanvifen.widget.media.VideoTextureRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The HD camera screen (WIFI type on the main screen), offline and against the HD drone stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class HDManualCtrlActivityTest {

    private DroneStandIn drone;
    /**
     * The screen under test, replaced on each call to open().
     */
    private HDManualCtrlActivity screen;
    /**
     * The controller is kept so tearDown, and a second open(), can take the screen through pause,
     * stop and destroy.
     */
    private ActivityController<HDManualCtrlActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Resets the host to a phone before each test, then closes and releases the shared client
        // so no link from an earlier test is still open when MainActivity starts.
        Host.phone();
        ClientManager.getClient().close();
        ClientManager.release();
    }

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        // The screen closes its stream and threads as it does when the user leaves it.
        if (controller != null) controller.pause().stop().destroy();
        if (drone != null) drone.close();
    }

    /**
     * Moves only the main looper's clock forward and runs whatever becomes due; no real time
     * passes, so background threads get no time from this call.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the drone's and the app's threads run while the main looper keeps up. */
    private static long lastGc;

    /**
     * The loop runs ms / 50 rounds, each a 50 ms real sleep followed by a 50 ms looper advance.
     * For example, run(1500) gives 30 rounds, while any value under 50 gives none. The collection
     * at the top is asked for at most once every 2000 ms of wall time.
     */
    private static void run(int ms) throws InterruptedException {
        // Bitmaps the screen decodes per frame hold native memory the host's heap does not count,
        // so a collection is asked for, as the device's runtime does on native allocations.
        if (System.currentTimeMillis() - lastGc > 2000) {
            System.gc();
            lastGc = System.currentTimeMillis();
        }
        // Integer division drops the remainder, so run(120) covers only 100 ms.
        for (int i = 0; i < ms / 50; i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    /** A tap past the app's double-click guards. */
    private void tap(int id) {
        // Advancing 1600 ms first makes the click land outside the time window left by the
        // previous click.
        idle(1600);
        screen.findViewById(id).performClick();
        idle(100);
    }

    /**
     * Main screen, WIFI type, start button. Online, on an HD drone's access point the first tap
     * connects (through the service it starts) and a later tap asks for the screen.
     */
    private HDManualCtrlActivity open(boolean online) throws Exception {
        // Offline, no drone starts and no Wi-Fi is joined, so the start button opens the screen
        // straight away.
        if (online) {
            drone = DroneStandIn.start(DroneStandIn.Kind.HD);
            // The joined SSID is what tells MainActivity it is on an HD drone's network.
            Host.joinWifi("HD_drone");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        // Picks the drone type before the start button is pressed.
        main.findViewById(R.id.drone_h5_gps).performClick();
        idle(1600);
        main.findViewById(R.id.startBtn).performClick();
        if (online) {
            // Only the last started service is kept, so earlier starts in the queue are drained
            // and skipped.
            Intent svc = null;
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) svc = i;
            // Robolectric does not run started services by itself, so the class named in the
            // intent is built, created and given one start command, with startId 1.
            Robolectric.buildService(Class.forName(svc.getComponent().getClassName()).asSubclass(Service.class), svc)
                    .create().startCommand(0, 1);
            // Waits up to 100 rounds of run(50), about 5 s, for the application to report a
            // connection, then presses start again to ask for the screen.
            for (int i = 0; i < 100 && !MainApplication.getApplication().getConncetion(); i++) run(50);
            idle(1600);
            main.findViewById(R.id.startBtn).performClick();
        }
        idle(100);
        Intent intent;
        // Started intents that carry no component are skipped until the screen's explicit intent
        // is reached.
        while ((intent = shadowOf(main).getNextStartedActivity()) != null && intent.getComponent() == null) { }
        assertEquals(HDManualCtrlActivity.class.getName(), intent.getComponent().getClassName());
        // The default is the opposite of the expected value, so an intent that lacks the "online"
        // extra fails the check.
        assertEquals(online, intent.getBooleanExtra("online", !online));
        // Destroys any screen from an earlier open() in the same test before the new one is built.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(HDManualCtrlActivity.class, intent);
        screen = controller.setup().get();
        // Online, two seconds let the stream and the first commands reach the drone; offline, only
        // 100 ms is given.
        run(online ? 2000 : 100);
        return screen;
    }

    @Test
    public void opensOfflineAndOnline() throws Exception {
        open(false);
        assertFalse(screen.isFinishing());
        assertFalse(ClientManager.getClient().isConnected());

        open(true);
        // The message prints the whole received list when the check fails.
        assertTrue(drone.received().toString(), drone.received().contains("OPEN_RT_STREAM"));
        assertTrue(drone.received().contains("VIDEO_CTRL"));
        assertTrue(drone.received().contains("FORWARD_MEDIA_FILES_LIST"));
    }

    @Test
    public void liveVideoSwitchesCameraPipAndVr() throws Exception {
        open(true);
        // the player draws the stream into the view's renderer; in MV mode a photo reads that picture back
        Host.showTexture((TextureView) ((IjkVideoView) screen.findViewById(R.id.videoview1)).getRenderView().getView());
        // Gives the player time to draw frames into the shown texture before MV mode is entered.
        run(1500);
        tap(R.id.con_music);
        tap(R.id.con_take);
        // The thumbnail appears once the photo is saved; this polls for at most 60 × 100 ms.
        for (int i = 0; i < 60 && screen.findViewById(R.id.gesture_thum).getVisibility() != View.VISIBLE; i++) run(100);
        byte[] jpeg = Files.readAllBytes(Host.camera(".jpg")[0].toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Checks the saved photo's pixel at (20, 20); the hex string is shown when the colour is
        // wrong.
        assertTrue(Integer.toHexString(photo.getPixel(20, 20)), Host.isStandInBlue(photo.getPixel(20, 20)));
        tap(R.id.con_music);
        // VR with the front camera: the left view plays the second player port, the same picture
        IjkVideoView left = screen.findViewById(R.id.videoview);
        tap(R.id.con_vr);
        assertEquals(View.VISIBLE, left.getVisibility());
        Host.showTexture((TextureView) left.getRenderView().getView());
        AtomicInteger seen = new AtomicInteger();
        left.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {
            @Override
            public void onBuffer(IntBuffer buffer) {
                // Samples the pixel three quarters of the way through the buffer; with a limit of
                // 1000, that is index 750. Any non-zero value ends the wait below.
                seen.set(buffer.get(buffer.limit() * 3 / 4));
            }

            @Override
            public void onError(String error) {
            }
        }, true);
        // take() asks the renderer for one picture, which arrives through onBuffer on another
        // thread; the AtomicInteger carries the value back.
        left.take();
        for (int i = 0; i < 60 && seen.get() == 0; i++) run(100);
        assertTrue(Integer.toHexString(seen.get()), Host.isStandInBlue(seen.get()));
        tap(R.id.con_vr);
        assertEquals(View.GONE, left.getVisibility());
        // the left picture's surface goes too; the camera switch then binds the right view's new player
        TextureView gone = (TextureView) left.getRenderView().getView();
        // The view's own listener is called with its own texture, the same call it gets when that
        // surface is torn down. The later camera switch then binds only the right view.
        gone.getSurfaceTextureListener().onSurfaceTextureDestroyed(gone.getSurfaceTexture());
        // Marks how many messages came before the switch, so only later traffic is searched for
        // the pull stream.
        int n = drone.received().size();
        tap(R.id.hd_con_vga);
        run(1000);
        List<String> got = drone.received();
        assertTrue(got.toString(), got.subList(n, got.size()).contains("OPEN_PULL_RT_STREAM"));
        tap(R.id.con_fix);
        run(500);
        tap(R.id.change_fix);
        run(500);
        assertTrue(drone.received().toString(), drone.received().containsAll(Arrays.asList("OPEN_FIX_RT_STREAM", "CHG_FIX_RT_STREAM")));
        tap(R.id.con_fix);
        run(500);
    }

    @Test
    public void fliesWithSticksAndOneKeyCommands() throws Exception {
        open(true);
        // The land button starts hidden and is expected to show once take-off has been tapped.
        assertEquals(View.GONE, screen.findViewById(R.id.con_land).getVisibility()); // until take-off
        tap(R.id.hd_con_rev);
        run(500);
        assertTrue(drone.received().toString(), drone.received().contains("FLIGHT_FLIP"));
        tap(R.id.con_rockercon);
        run(2000);
        // Stick frames are recorded with a "udp " prefix, which sets them apart from the plain
        // FLIGHT_CONTROL that take-off sends.
        assertTrue(drone.received().toString(), drone.received().contains("udp FLIGHT_CONTROL"));
        // the stick frames reach the drone's GPS port too
        assertTrue(drone.received().toString(), drone.received().stream().anyMatch(s -> s.startsWith("flags ")));
        tap(R.id.con_takeoff);
        run(300);
        assertTrue(drone.received().contains("FLIGHT_CONTROL"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.con_land).getVisibility());
        // land, one-key rise, calibrate, the confirmed stop and headless each set their flag in
        // the frame (the hold time, on the send thread, has cleared the last one-key flag first)
        com.fh.util.Protocol1 frame = (com.fh.util.Protocol1) field(screen, "protocol1");
        for (int id : new int[]{R.id.con_land, R.id.con_rising, R.id.con_calibration, R.id.con_stop, R.id.con_nohead}) {
            // Each round clears the click guard, then sleeps 200 ms of real time so the send
            // thread can drop the previous one-key flag before the baseline byte is read.
            idle(1600);
            Thread.sleep(200);
            byte rest = frame.packaging()[5];
            screen.findViewById(id).performClick();
            // The stop button asks for confirmation first; the flag only changes after the
            // dialog's confirm button is clicked.
            if (id == R.id.con_stop) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_sure).performClick();
            assertTrue(String.valueOf(id), frame.packaging()[5] != rest);
        }
        tap(R.id.con_rising); // after the stop the combined button takes off again
        assertEquals(View.VISIBLE, screen.findViewById(R.id.con_land).getVisibility());
        tap(R.id.con_speed);
        // The speed button's text is expected to read 100% after one tap.
        assertEquals("100%", ((TextView) screen.findViewById(R.id.con_speed)).getText().toString());
    }

    /** With "save parameters" on, a tap on a trim moves that channel's trim in the frame and keeps it for the next start. */
    @Test
    public void trimIsSavedWithSaveParam() throws Exception {
        // The screen reads saved trims from the "data" preferences. commit() writes them
        // synchronously, so the flag is in place before open() builds the screen.
        android.content.SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
        data.edit().putBoolean("saveparam", true).commit();
        open(false);
        byte[] before = ((com.fh.util.Protocol1) field(screen, "protocol1")).packaging();
        View trim = screen.findViewById(R.id.trim_1);
        // A down event one pixel from the trim view's right edge presses that side of the trim.
        // This view is touched directly rather than clicked.
        trim.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, trim.getWidth() - 1, 1, 0));
        // getInt returns the default 128 only if no trim was stored, so a saved change shows up as
        // any other value.
        assertTrue(data.getInt("trim1", 128) != 128);
        assertFalse(Arrays.equals(before, ((com.fh.util.Protocol1) field(screen, "protocol1")).packaging()));
    }

    @Test
    public void photoSavesTheLiveFrameAsJpeg() throws Exception {
        open(true);
        // With no SD card, the photo comes only from the live stream.
        drone.setSdCard(false);
        run(300);
        int before = Host.camera(".jpg").length;
        tap(R.id.con_take);
        run(1500);
        // Every frame that arrives before the first capture completes is saved too (onVideo).
        assertTrue(Host.camera(".jpg").length > before);
        assertTrue(drone.received().contains("PHOTO_CTRL"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gesture_thum).getVisibility());
        // a second photo while the thumbnail shows: the shown bitmap stays drawable until replaced
        screen.findViewById(R.id.con_take).performClick();
        idle(100);
        Thread.sleep(1000);
        ImageView thumb = screen.findViewById(R.id.gesture_thum);
        assertFalse(((BitmapDrawable) thumb.getDrawable()).getBitmap().isRecycled());
        tap(R.id.con_takeparam);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // With the SD card in the drone shoots too; its photo is fetched over HTTP and saved.
        drone.setSdCard(true);
        run(300);
        File cameraDir = new File(AppUtils.getCameraPath());
        tap(R.id.con_take);
        // Polls up to 60 × 100 ms for a downloaded file, named with the "dl_" prefix, in the
        // camera folder, then expects exactly one.
        for (int i = 0; i < 60 && cameraDir.list((d, n) -> n.startsWith("dl_")).length == 0; i++) run(100);
        assertEquals(1, cameraDir.list((d, n) -> n.startsWith("dl_")).length);
    }

    /** A photo whose file cannot be written is reported as failed, from the stream and in MV mode. */
    @Test
    public void photoThatCannotBeWrittenIsReportedFailed() throws Exception {
        open(true);
        drone.setSdCard(false);
        File cam = new File(AppUtils.getCameraPath());
        // Moving the camera folder aside and creating a plain file at its path makes every photo
        // write fail; both steps must succeed for the test to mean anything.
        assertTrue(cam.renameTo(new File(cam.getParent(), "Camera.old")) && cam.createNewFile());
        String failed = screen.getString(R.string.take_photo_failed);
        tap(R.id.con_take);
        run(1500);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        Host.showTexture((TextureView) ((IjkVideoView) screen.findViewById(R.id.videoview1)).getRenderView().getView());
        tap(R.id.con_music);
        tap(R.id.con_take);
        // Waits, for at most 6 s, until the "Taking..." toast is replaced by the outcome.
        for (int i = 0; i < 60 && "Taking...".equals(ShadowToast.getTextOfLatestToast()); i++) run(100);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoRecordsAFileAndBackStopsIt() throws Exception {
        open(true);
        int before = Host.camera(".mp4").length;
        // Switches the capture button from photo to video before recording.
        tap(R.id.take_switch);
        tap(R.id.con_take);
        run(2000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_rec_time).getVisibility());
        tap(R.id.con_take);
        // Waits up to 160 × 250 ms, 40 s, for the finished clip to be listed in the application's
        // record list.
        for (int i = 0; i < 160 && MainApplication.getApplication().record_list.isEmpty(); i++) run(250);
        assertEquals(before + 1, Host.camera(".mp4").length);
        assertEquals(1, MainApplication.getApplication().record_list.size());
        // A third press starts a second recording, which the back button below has to end and
        // save.
        tap(R.id.con_take);
        run(1000);
        tap(R.id.con_backc);
        for (int i = 0; i < 160 && MainApplication.getApplication().record_list.size() < 2; i++) run(250);
        assertEquals(before + 2, Host.camera(".mp4").length);
        // Back both saves the second clip and closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void viewToolsZoomPanRotateAndReset() throws Exception {
        open(false);
        View video = ((IjkVideoView) screen.findViewById(R.id.videoview1)).getRenderView().getView();
        tap(R.id.con_big);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gps_big_pitch).getVisibility());
        ((SeekBar) screen.findViewById(R.id.gps_big_pitch)).setProgress(20);
        assertEquals(3f, video.getScaleX(), 0.01f);
        tap(R.id.ptz);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tranRudder).getVisibility());
        tap(R.id.con_rotate);
        tap(R.id.con_filter);
        // The filter button is expected to open a dialog.
        assertNotNull(ShadowDialog.getLatestDialog());
        tap(R.id.con_return_control);
        assertEquals(1f, video.getScaleX(), 0.01f);
    }

    /** Face follow boxes what the detector finds in the live picture; a tapped box is followed. */
    @Test
    public void faceFollowBoxesAndFollowsATappedTarget() throws Exception {
        open(true);
        tap(R.id.con_face);
        // Face follow asks for confirmation before the box view is shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.master_sure).performClick();
        View rects = screen.findViewById(R.id.rect_view);
        idle(1300);
        assertEquals(View.VISIBLE, rects.getVisibility());
        Rect box = new Rect();
        for (int i = 0; i < 100 && box.isEmpty(); i++) {
            run(100);
            // The list is copied before it is read, because the detector thread keeps replacing
            // it; a null first entry counts as no box yet.
            List<Rect> found = new ArrayList<>((List<Rect>) field(rects, "mRects"));
            if (!found.isEmpty() && found.get(0) != null) box.set(found.get(0));
        }
        assertFalse(box.isEmpty());
        // A down event at the exact centre of the first box picks it as the target.
        rects.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, box.exactCenterX(), box.exactCenterY(), 0));
        // Following is judged by the screen's colorG field turning to "G", polled for at most 5 s.
        for (int i = 0; i < 50 && !"G".equals(field(screen, "colorG")); i++) run(100);
        assertEquals("G", field(screen, "colorG"));
    }

    /**
     * In palm mode (fly mode) a V sign counts down to a photo and a held palm to a recording;
     * palm follow steers the yaw channel once the palm moves. (The host's SystemClock.sleep, by
     * which the detector pauses through a countdown, moves the clock at once, so the countdown
     * is seen by its end: the photo, the recording.)
     */
    @Test
    public void palmGestures() throws Exception {
        open(true);
        drone.showVSign();
        tap(R.id.con_palm);
        // The countdown is seen by its end: some photo in the camera folder.
        for (int i = 0; i < 100 && Host.camera(".jpg").length == 0; i++) run(100);
        assertTrue(Host.camera(".jpg").length > 0);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_rec_time).getVisibility());
        drone.showPalm(true);
        for (int i = 0; i < 100 && screen.findViewById(R.id.rl_rec_time).getVisibility() != View.VISIBLE; i++) run(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_rec_time).getVisibility());
        // Stops the palm-started recording before palm mode is left.
        tap(R.id.con_take);
        tap(R.id.con_palm);
        // flag2 is read before palm follow starts, so the check at the end shows that leaving palm
        // mode restores it.
        Object flag2 = field(field(screen, "protocol1"), "flag2");
        tap(R.id.con_palm_follow);
        drone.moveHand(0.2f);
        // channel4 holds -128 until the hand moves; any other value means palm follow has started
        // to steer.
        for (int i = 0; i < 50 && (byte) field(field(screen, "protocol1"), "channel4") == -128; i++) run(100);
        assertTrue((byte) field(field(screen, "protocol1"), "channel4") != -128);
        tap(R.id.con_palm); // palm video ends palm follow, on the drone too
        assertEquals(flag2, field(field(screen, "protocol1"), "flag2"));
    }

    /** Panorama: a shot a second while the drone turns, 8 shots stitched into one picture. */
    @Test
    public void panoramaStitchesEightShots() throws Exception {
        open(true);
        tap(R.id.con_panorama);
        // An empty suffix lists every camera file; the stitched picture is named with "QJ_", and
        // the poll waits at most 20 s.
        for (int i = 0; i < 200 && !Arrays.toString(Host.camera("")).contains("QJ_"); i++) run(100);
        assertTrue(Arrays.toString(Host.camera("")).contains("QJ_"));
    }

    /**
     * Reads a private field by name. getDeclaredField looks only at the object's own class, not
     * its superclasses, so the field must be declared there.
     */
    private static Object field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void followIsRefusedOnThe1080Stream() throws Exception {
        open(true);
        // The saved level is set before the camera switch, which reads it when the stream reopens.
        AppUtils.saveStreamResolutionLevel(2);
        tap(R.id.hd_con_vga);
        run(1000);
        tap(R.id.con_face);
        // Face follow is refused with the nosupport toast on this stream level.
        assertEquals(screen.getString(R.string.nosupport), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicRecordingAlbumAndBack() throws Exception {
        open(true);
        Host.showTexture((TextureView) ((IjkVideoView) screen.findViewById(R.id.videoview1)).getRenderView().getView());
        tap(R.id.con_music);
        tap(R.id.con_music_select);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicLibraryActivity.class.getName(), pick.getComponent().getClassName());
        // Hands the screen a picked song as though the library returned RESULT_OK; it is a 60000
        // ms song.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", new Song("Song A", "/music/a.mp3", 60000)));
        TextView name = screen.findViewById(R.id.tv_music_name);
        assertEquals("Song A", name.getText().toString());
        // a recording in MV mode plays the song, its progress bar as long as the song
        tap(R.id.take_switch);
        tap(R.id.con_take);
        Intent music;
        // Other services may have been started first, so the queue is drained until the music
        // player's start intent turns up.
        do {
            music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!MusicPlayerService.class.getName().equals(music.getComponent().getClassName()));
        assertEquals("/music/a.mp3", music.getStringExtra(MusicPlayerService.EXTRA_PATH));
        // The bar's maximum is the song length in seconds: 60000 ms gives 60.
        assertEquals(60, ((SeekBar) screen.findViewById(R.id.music_player_progress)).getMax());
        run(2000);
        // recording goes on until the renderer's pictures have reached the encoder
        for (int i = 0; i < 300 && field(field(screen, "avcCodec"), "lastPicture") == null; i++) run(100);
        tap(R.id.con_take);
        // the renderer's pictures are encoded, then the clip is remade with the song (REC_)
        for (int i = 0; i < 160 && MainApplication.getApplication().record_list.isEmpty(); i++) run(250);
        // The first listed clip is the remade one, whose path carries "REC_".
        assertTrue(MainApplication.getApplication().record_list.get(0).getPath().contains("REC_"));
        tap(R.id.iv_music_del);
        // Deleting the song restores the select_music prompt.
        assertEquals(screen.getString(R.string.select_music), name.getText().toString());
        tap(R.id.con_file);
        assertEquals(AlbumListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The first back is handled by the screen without finishing it; only the second closes it.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void remoteKeyTakesAPhoto() throws Exception {
        open(true);
        // The socket sends one datagram to the address and port the screen listens on for a remote
        // key, and is closed by try-with-resources.
        try (DatagramSocket remote = new DatagramSocket()) {
            byte[] key = {102, 0, 1, 0, 0, 0, 0, 0};
            remote.send(new DatagramPacket(key, key.length, InetAddress.getByName("127.0.0.2"), 3456));
        }
        run(1500);
        assertTrue(drone.received().toString(), drone.received().contains("PHOTO_CTRL"));
    }
}
