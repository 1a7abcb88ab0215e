/*
 * Shows one image fitted to the screen in an ImageView built in code; only fragment tag 7 with a
 * bundle and a non-empty path list loads a picture, and any other start shows an empty view. The
 * chosen path is decoded straight from file, and when decoding fails the view stays empty.
 */
package com.lanvifen.rxdrone;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Generic viewer page. Fragment tag 7 shows the photo at "position" of the "path_list" in the
 * "key_data" bundle (the first one when the position is not in the list).
 */
public class GenericActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bundle data = getIntent().getBundleExtra("key_data");
        if (getIntent().getIntExtra("key_fragment_tag", -1) == 7 && data != null) {
            ArrayList<String> paths = data.getStringArrayList("path_list");
            // A missing position reads as 0, and an out-of-range one also falls back to index 0.
            int position = data.getInt("position");
            if (paths != null && !paths.isEmpty()) {
                String path = paths.get(position >= 0 && position < paths.size() ? position : 0);
                imageView.setImageBitmap(BitmapFactory.decodeFile(path));
            }
        }
        setContentView(imageView);
    }
}
