/*
 * Writes two solid-colour PNGs to the app's files directory, opens GenericActivity with a fragment
 * tag of 7 and a bundle holding path_list and position, then reads a pixel of the shown bitmap to
 * find out which photo is displayed.
 */
package com.lanvifen.rxdrone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The photo viewer, opened as the control screen's thumbnail opens it, shows the photo at "position". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GenericActivityTest {

    /**
     * An 8×6 bitmap filled with one colour, so any pixel tells which file is shown.
     */
    private static String photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void showsPhotoAtPosition() throws Exception {
        ArrayList<String> pathList = new ArrayList<>();
        pathList.add(photo("a.png", Color.RED));
        pathList.add(photo("b.png", Color.BLUE));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class);
        intent.putExtra("key_fragment_tag", 7);
        Bundle bundle = new Bundle();
        // The path list and position travel in a nested Bundle under key_data, not as top-level
        // extras.
        bundle.putStringArrayList("path_list", pathList);
        // Position 1 selects b.png, so blue is expected; red would mean the first path was shown.
        bundle.putInt("position", 1);
        intent.putExtra("key_data", bundle);

        GenericActivity viewer = Robolectric.buildActivity(GenericActivity.class, intent).setup().get();
        ImageView image = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // Pixel (4, 3) is the centre of the 8×6 image. The cast only works if the image holds a
        // BitmapDrawable.
        assertEquals(Color.BLUE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(4, 3));
    }
}
