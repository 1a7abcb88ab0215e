/*
 * Builds a plain ListView in code from the audio rows flagged as music, sorted by title, and
 * finishes with the picked Song as a Parcelable extra. loadSongs must fill songs before the
 * adapter is built. The display names are copied only once, and a row's position indexes songs
 * directly, so both lists must keep the same order.
 */
package com.daldanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldanex.bean.Song;
import com.lanvifen.rxdrone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the music tracks of the media store; a tap returns RESULT_OK with the Song under "data".
 */
public class MusicLibraryActivity extends Activity {
    /**
     * Filled once in onCreate, and its order is the order of the rows.
     */
    private final List<Song> songs = new ArrayList<>();

    public static void startForResult(Activity activity, int reqCode) {
        activity.startActivityForResult(new Intent(activity, MusicLibraryActivity.class), reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText(R.string.no_file);
        // Runs on the main thread. An empty result shows the text view instead of the list.
        loadSongs();
        List<String> names = new ArrayList<>();
        for (Song song : songs) {
            names.add(song.songName);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Song is Parcelable, which lets it travel in the result Intent.
                setResult(RESULT_OK, new Intent().putExtra("data", songs.get(position)));
                finish();
            }
        });
        setContentView(songs.isEmpty() ? empty : listView);
    }

    private void loadSongs() {
        // The column order TITLE, DATA, DURATION is what getString(0), getString(1) and getInt(2)
        // below rely on.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TITLE);
        // A null cursor leaves songs empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
            cursor.close();
        }
    }
}
