/*
 * Builds its view in code from MainApplication's record_list: a single text saying there is no
 * file when the list is empty, otherwise a plain list with one text row per FileInfo. Rows are
 * formatted once in onCreate, so later changes to the list are not shown until the screen is
 * created again.
 */
package com.lanvifen.rxdrone;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvifen.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Flight records: one row per recorded flight video in MainApplication's record_list; an empty
 * list says there is no file.
 */
public class FlightRecordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<FileInfo> records = MainApplication.getApplication().record_list;
        if (records.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(R.string.no_file);
            setContentView(empty);
            return;
        }
        List<String> rows = new ArrayList<>();
        for (FileInfo info : records) {
            rows.add(info.getName() + "  " + info.getCreateTime() + "  " + info.getDuration() + " s");
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
    }
}
