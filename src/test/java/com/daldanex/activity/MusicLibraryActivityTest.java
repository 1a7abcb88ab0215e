/*
 * Robolectric tests for picking and playing music. A ContentProvider registered under the media
 * store authority stands in for the phone's audio table, and it is seeded with one music row and
 * one ringtone before each test. The first test walks from the main screen to an offline control
 * screen, opens the library for a result, picks the only listed song and returns it. The second
 * drives the player service directly through MusicControlUtils and follows the shadow
 * MediaPlayer's state. Robolectric does not run started services, so runService delivers each
 * start by hand.
 */
package com.daldanex.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.bean.Song;
import com.daldanex.service.MusicPlayerService;
import com.daldanex.utils.MusicControlUtils;
import com.lanvifen.rxdrone.HDManualCtrlActivity;
import com.lanvifen.rxdrone.MainActivity;
import com.lanvifen.rxdrone.R;
import com.lanvifen.rxdrone.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A control screen's music button opens the phone's music library (request 10086); the picked song
 * comes back to the screen, and is played while a music recording runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MusicLibraryActivityTest {

    /** The phone's media store as the library reads it: audio rows in an in-memory table. */
    public static class AudioStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path creates an in-memory database, so every test starts with a fresh, empty
            // table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (title TEXT, _data TEXT, duration INTEGER, is_music INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored; every query reads the single audio table with the caller's
            // projection, filter and sort order.
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the store URI with the new row id appended.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates are accepted and change nothing.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phoneWithSongs() {
        // Registered under the media store authority, so the app's MediaStore queries reach this
        // table.
        Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);
        addAudio("Sky", "/sdcard/Music/sky.mp3", 1);
        // This ringtone has is_music 0, so a library that filters on that flag lists only Sky.
        addAudio("Ring", "/sdcard/Ringtones/ring.ogg", 0);
    }

    private static void addAudio(String title, String path, int music) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATA, path);
        // 95000 ms is 1:35.
        values.put(MediaStore.Audio.Media.DURATION, 95000);
        values.put(MediaStore.Audio.Media.IS_MUSIC, music);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Main screen, WIFI type, start button: the control screen, offline. */
    private static HDManualCtrlActivity controlScreen() {
        Host.phone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        main.findViewById(R.id.drone_h5_gps).performClick();
        main.findViewById(R.id.startBtn).performClick();
        idle(100);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<HDManualCtrlActivity> c = Robolectric.buildActivity(HDManualCtrlActivity.class, intent);
        // The screen hides the theme's action bar (onCreate); the manifest's AppTheme has none yet.
        c.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        HDManualCtrlActivity screen = c.setup().get();
        idle(1000);
        // Cleared so that a test's next started-activity lookup sees only what the control screen
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return screen;
    }

    @Test
    public void pickedSongIsShownOnControlScreen() {
        HDManualCtrlActivity screen = controlScreen();
        screen.findViewById(R.id.con_music).performClick();
        idle(100);
        screen.findViewById(R.id.con_music_select).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(10086, request.requestCode);

        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class, request.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) library.findViewById(android.R.id.content)).getChildAt(0);
        // Only the song flagged as music is listed.
        assertEquals(1, list.getAdapter().getCount());
        // A null view is enough here: position 0 selects the first row.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
        Intent result = shadowOf(library).getResultIntent();
        assertEquals("/sdcard/Music/sky.mp3", ((Song) result.getParcelableExtra("data")).path);

        // Delivers the library's result to the screen, as the system would for request 10086.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("Sky", ((TextView) screen.findViewById(R.id.tv_music_name)).getText().toString());
    }

    /** The control screens' music recording starts and stops the song through MusicControlUtils. */
    @Test
    public void musicServicePlaysSongUntilStopped() {
        Context context = RuntimeEnvironment.getApplication();
        // Cleared so that runService's first lookup finds the music service start and no earlier
        // one.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        String path = "/sdcard/Music/sky.mp3";
        // Registers a 95 s duration and zero preparation delay for that path, so the shadow player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(95000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player that the service creates.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);

        MusicControlUtils.getInstance().cmd_start(context, path);
        runService();
        assertEquals(DataSource.toDataSource(path), player[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        MusicControlUtils.getInstance().cmd_stop(context);
        runService();
        // END means the player was released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    /**
     * Kept across runService calls, so the stop command reaches the same instance that holds the
     * player.
     */
    private MusicPlayerService service;

    /** Delivers the next start request to the music service, as the system does. */
    private void runService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicPlayerService.class.getName(), intent.getComponent().getClassName());
        // Built and created only once; later requests reuse it, as the system does for a running
        // service.
        if (service == null) {
            service = Robolectric.buildService(MusicPlayerService.class, intent).create().get();
        }
        service.onStartCommand(intent, 0, 1);
    }
}
