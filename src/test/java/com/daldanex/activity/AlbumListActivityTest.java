package com.daldanex.activity;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.service.ScanLocationService;
import com.fh.hdutil.AppUtils;
import com.fh.util.ClientManager;
import com.lanvifen.bean.FileInfo;
import com.lanvifen.drone.DroneStandIn;
import com.lanvifen.rxdrone.MainActivity;
import com.lanvifen.rxdrone.MainApplication;
import com.lanvifen.rxdrone.R;
import com.lanvifen.rxdrone.host.Host;
import com.lanvifen.service.hdservice.CommunicationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album, opened from the main screen's album button: the app's saved photos and videos, the drone's files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AlbumListActivityTest {

    /**
     * Set only by linkDrone; tests that never link leave it null, which tearDown checks.
     */
    private DroneStandIn drone;
    private MainActivity main;
    private AlbumListActivity album;

    @Before
    public void setUp() throws Exception {
        Host.phone();
    }

    @After
    public void tearDown() {
        // Releases the shared client and its manager, so the next test creates a fresh connection.
        ClientManager.getClient().release();
        ClientManager.release();
        if (drone != null) drone.close();
    }

    @Test
    public void tabsListSavedPhotosVideosAndDroneFiles() throws Exception {
        save("IMG_1.jpg");
        save("VID_1.mp4");
        linkDrone();
        shootOnDrone();
        openAlbum();
        // The drone tab fills asynchronously; waiting on its count avoids reading a half-loaded
        // list.
        waitFor(() -> page(2).getAdapter().getCount() == 3);
        assertEquals("[IMG_1.jpg]", names(page(0)));
        assertEquals("[VID_1.mp4]", names(page(1)));
        // Files appear in shooting order: the first photo, the video recorded between start and
        // stop, then the second photo.
        assertEquals("[IMG_0001.JPG, VID_0002.MOV, IMG_0002.JPG]", names(page(2)));
    }

    @Test
    public void rowsAndEmptyTextAreLightOnTheBlackAlbum() throws Exception {
        save("IMG_1.jpg");
        openAlbum();
        // Child 1 of a row is its name text; the video tab's empty view is checked because no
        // video was listed there for the first page.
        assertTrue(light(((TextView) ((ViewGroup) page(0).getChildAt(0)).getChildAt(1)).getCurrentTextColor()));
        assertTrue(light(((TextView) page(1).getEmptyView()).getCurrentTextColor()));
    }

    @Test
    public void backDeleteShareAndFormatShowTheirOwnPictures() throws Exception {
        openAlbum();
        HashSet<Integer> pictures = new HashSet<>();
        for (int id : new int[]{R.id.con_back, R.id.iv_del, R.id.share_recod, R.id.sdcard_format, R.id.cancel_select, R.id.select_all_photo}) {
            pictures.add(shadowOf(((ImageView) album.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        // Six distinct resource ids means no two of these buttons share an image.
        assertEquals(6, pictures.size());
    }

    @Test
    public void tapOnDroneFileOpensItFromTheDroneServer() throws Exception {
        droneTabWithThreeFiles();
        Intent photo = tapRow(0);
        assertEquals("image/*", photo.getType());
        assertEquals("http://127.0.0.1:8080/DCIM/1/IMG_0001.JPG", photo.getDataString());
        HttpURLConnection http = (HttpURLConnection) new URL(photo.getDataString()).openConnection();
        assertEquals(200, http.getResponseCode());
        http.disconnect();
        Intent video = tapRow(1);
        assertEquals("video/*", video.getType());
        assertEquals("http://127.0.0.1:8080/DCIM/1/VID_0002.MOV", video.getDataString());
    }

    @Test
    public void deletesSelectedDroneFileOnTheDrone() throws Exception {
        droneTabWithThreeFiles();
        // cancel_select switches the tab into selection mode, so the row tap below selects
        // VID_0002 instead of opening it.
        tap(R.id.cancel_select);
        tapRow(1);
        tap(R.id.iv_del);
        waitFor(() -> page(2).getAdapter().getCount() == 2);
        assertEquals("[IMG_0001.JPG, IMG_0002.JPG]", names(page(2)));
        // Checks that the delete reached the drone as a FILES_DELETE command, not just the local
        // list.
        assertTrue(drone.received().contains("FILES_DELETE"));
    }

    @Test
    public void deviceTabWordsEmptyListAndMissingSelection() throws Exception {
        openAlbum();
        toTab(2);
        // With no drone linked the device tab stays empty, and delete with nothing selected only
        // shows a toast.
        assertEquals("No files", ((TextView) page(2).getEmptyView()).getText().toString());
        tap(R.id.iv_del);
        assertEquals("Select files first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionModeSelectsAllAndNonePerTab() throws Exception {
        save("IMG_1.jpg");
        save("IMG_2.jpg");
        save("VID_1.mp4");
        openAlbum();
        tap(R.id.cancel_select);
        tap(R.id.select_all_photo);
        // Select-all marks every saved photo, and each row's check box (child 0) becomes visible.
        assertEquals("[true, true]", selected(app().snapshot_list));
        View check = ((ViewGroup) page(0).getChildAt(0)).getChildAt(0);
        assertTrue(check.isShown());
        // A second select-all tap clears the selection again.
        tap(R.id.select_all_photo);
        assertEquals("[false, false]", selected(app().snapshot_list));
        toTab(1);
        tap(R.id.select_all_video);
        assertEquals("[true]", selected(app().record_list));
        // Leaving selection mode clears the tab's selection and hides the check boxes.
        tap(R.id.cancel_select);
        assertEquals("[false]", selected(app().record_list));
        assertFalse(((ViewGroup) page(1).getChildAt(0)).getChildAt(0).isShown());
    }

    @Test
    public void deletesSelectedPhotosAfterConfirm() throws Exception {
        final File a = save("IMG_1.jpg");
        final File b = save("IMG_2.jpg");
        File video = save("VID_1.mp4");
        openAlbum();
        tap(R.id.select_all_photo);
        tap(R.id.iv_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_sure).performClick();
        // Gives the confirm handler time to show its progress dialog, so the latest dialog is the
        // progress one.
        idle(10);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !a.exists() && !b.exists() && app().snapshot_list.isEmpty());
        idle(100);
        // The progress dialog must close once deleting ends, and the video on the other tab must
        // be untouched.
        assertFalse(progress.isShowing());
        assertTrue(video.exists());
        assertEquals(0, page(0).getAdapter().getCount());
    }

    @Test
    public void sharesSelectedPhotoAndVideosThroughFileProvider() throws Exception {
        save("IMG_1.jpg");
        save("VID_1.mp4");
        save("VID_2.mp4");
        openAlbum();
        tap(R.id.select_all_photo);
        tap(R.id.share_recod);
        // The started activity is a chooser, and the share intent itself is its EXTRA_INTENT.
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lanvifen.rxdrone.fileProvider", uri.getAuthority());
        // A single file goes out as ACTION_SEND with a FileProvider content URI under the app's
        // authority.
        assertTrue(uri.getPath().endsWith("/DCIM/Camera/IMG_1.jpg"));

        toTab(1);
        tap(R.id.select_all_video);
        tap(R.id.share_recod);
        send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Several files go out as ACTION_SEND_MULTIPLE with one URI each.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void photoTabSharesAndDeletesOnlyItsOwnUsableSelection() throws Exception {
        File gone = save("IMG_1.jpg");
        save("IMG_2.jpg");
        save("VID_1.mp4");
        openAlbum();
        // Gives the video a media-store URI so it could be shared, to show that the photo tab
        // still ignores it.
        app().record_list.get(0).setUri(Uri.parse("content://media/external/video/media/1"));
        tap(R.id.select_all_photo);
        toTab(1);
        tap(R.id.select_all_video);
        toTab(0);
        // Removes one selected photo from disk, so only IMG_2 remains usable.
        gone.delete();
        tap(R.id.share_recod);
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/IMG_2.jpg"));
        tap(R.id.select_all_photo);
        tap(R.id.iv_del);
        // Once the photos are deselected, the video still selected on the other tab does not count
        // for delete.
        assertEquals("Select files first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formatsDroneCardAfterConfirm() throws Exception {
        linkDrone();
        openAlbum();
        toTab(2);
        tap(R.id.sdcard_format);
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals(album.getString(R.string.format_sdcard),
                ((TextView) sure.findViewById(R.id.confirm_title)).getText().toString());
        int toasts = ShadowToast.shownToastCount();
        sure.findViewById(R.id.confirm_sure).performClick();
        waitFor(() -> drone.received().contains("TF_CARD_FORMAT"));
        idle(200);
        assertFalse(sure.isShowing());
        // A successful format shows no toast, so the toast count stays as it was before
        // confirming.
        assertEquals(toasts, ShadowToast.shownToastCount());
        tap(R.id.sdcard_format);
        // The format button opens its dialog again afterwards.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void formatRefusedWhenCardTakenOutShowsFailure() throws Exception {
        linkDrone();
        openAlbum();
        toTab(2);
        tap(R.id.sdcard_format);
        // The card is taken out while the confirm dialog is open, and the app must notice before
        // confirm is clicked.
        drone.setSdCard(false);
        waitFor(() -> !app().isSdcardExist());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_sure).performClick();
        waitFor(() -> album.getString(R.string.manage_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backClosesAlbum() throws Exception {
        openAlbum();
        tap(R.id.con_back);
        assertTrue(album.isFinishing());
    }

    private static MainApplication app() {
        return MainApplication.getApplication();
    }

    private static File save(String name) throws Exception {
        File file = new File(AppUtils.getCameraPath(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the name as the content, so the file is not empty.
            out.write(name.getBytes());
        }
        return file;
    }

    /** The phone joins the HD drone's Wi-Fi; the main screen links to it and learns its card is in. */
    private void linkDrone() throws Exception {
        drone = DroneStandIn.start(DroneStandIn.Kind.HD);
        Host.joinWifi("xx_HD");
        // The main screen is built only after the Wi-Fi join, and the service it asked to start is
        // then run by hand.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runStarted(CommunicationService.class);
        waitFor(() -> app().isSdcardExist());
    }

    /** The drone shoots a photo, records a video and shoots another: three files on its card. */
    private void shootOnDrone() throws Exception {
        final AtomicInteger answered = new AtomicInteger();
        // The four commands are sent without waiting on each other; the counter reaches 4 only
        // after every one has been answered.
        ClientManager.getClient().tryToTakePhoto(code -> answered.incrementAndGet());
        ClientManager.getClient().tryToRecordVideo(true, code -> answered.incrementAndGet());
        ClientManager.getClient().tryToRecordVideo(false, code -> answered.incrementAndGet());
        ClientManager.getClient().tryToTakePhoto(code -> answered.incrementAndGet());
        waitFor(() -> answered.get() == 4);
    }

    /** The album opened on its device tab, listing the three files shot on the linked drone. */
    private void droneTabWithThreeFiles() throws Exception {
        linkDrone();
        shootOnDrone();
        openAlbum();
        toTab(2);
        waitFor(() -> page(2).getAdapter().getCount() == 3);
    }

    private void openAlbum() throws Exception {
        // Reuses the main screen built by linkDrone, so the album opens on the linked app.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // Lets the main screen's delayed startup work run before clicking.
        idle(1000);
        main.findViewById(R.id.albumBtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumListActivity.class.getName(), intent.getComponent().getClassName());
        album = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        final List<FileInfo> before = app().snapshot_list;
        runStarted(ScanLocationService.class);
        // Compares by reference: the scan is done once it replaces the list object, even if the
        // new list has the same contents.
        waitFor(() -> app().snapshot_list != before);
        idle(100);
    }

    /** Runs the last start the app asked of that service (Robolectric only records them). */
    private static void runStarted(Class<? extends Service> service) {
        Intent last = null;
        // Drains every recorded start, keeping the last one for this service and discarding the
        // rest; if none matched, the service is built with a null intent.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) last = i;
        }
        Robolectric.buildService(service, last).create().startCommand(0, 1);
    }

    private void toTab(int tab) {
        ((ViewGroup) album.findViewById(R.id.st_tab_layout)).getChildAt(tab).performClick();
        idle(100);
    }

    private void tap(int id) {
        // Advances the app's clock 1.6 s before every click, so consecutive taps are always at
        // least that far apart in app time.
        idle(1600);
        album.findViewById(id).performClick();
        idle(100);
    }

    private ListView page(int tab) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", and the
        // list is the first child of the page's root view.
        Fragment f = album.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_content + ":" + tab);
        return (ListView) ((ViewGroup) f.getView()).getChildAt(0);
    }

    /** Taps a row of the device tab; returns what it asked to view (the chooser's intent), if anything. */
    private Intent tapRow(int row) {
        ListView list = page(2);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle(100);
        Intent chooser = shadowOf(album).getNextStartedActivity();
        // Returns null when the tap started nothing, as happens in selection mode.
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static boolean light(int color) {
        // The channel sum must exceed 384: white (765) passes, while black (0) and mid-grey
        // 0x808080 (exactly 384) do not.
        return Color.red(color) + Color.green(color) + Color.blue(color) > 3 * 0x80;
    }

    private static String names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileInfo) list.getAdapter().getItem(i)).getName());
        }
        return names.toString();
    }

    private static String selected(List<FileInfo> list) {
        List<Boolean> flags = new ArrayList<>();
        for (FileInfo info : list) {
            flags.add(info.isSelected);
        }
        return flags.toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times, sleeping 20 ms of real time for background threads and advancing
        // the main looper 20 ms, about 5 s in all. The final assertion fails the test if the
        // condition never holds.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks that fall due within the given span of Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
