/*
 * Feeds VideoCapture single JPEG frames and records its listener callbacks as words in one string.
 * Each test can then check both which callbacks ran and in what order. Photos must be handed over
 * and written to a file unchanged, panorama shots only handed over, and a corrupt JPEG must report
 * failure.
 */
package com.task;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.fh.hdutil.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * NATIVE graphics mode gives real bitmap encoding, so Bitmap.compress below yields a decodable
 * JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class VideoCaptureTest {
    private final StringBuilder events = new StringBuilder();
    private byte[] picture;
    private String saved;
    private VideoCapture capture;

    @Before
    public void setUp() {
        // The camera folder must exist before capture writes a photo into it.
        new File(AppUtils.getCameraPath()).mkdirs();
        // downloadSuccess is static, so it is reset here to keep one test's value from reaching
        // the next.
        VideoCapture.downloadSuccess = false;
        capture = new VideoCapture(RuntimeEnvironment.getApplication(), 1280f, 720f);
        capture.setOnCaptureListener(new OnVideoCaptureListener() {
            @Override
            public void onSuccess(byte[] data, boolean isBmp) {
                events.append(isBmp ? "photo " : "pano ");
                picture = data;
            }

            @Override
            public void onFailed() {
                events.append("failed ");
            }

            @Override
            public void onCompleted(String filePath) {
                events.append("completed ");
                saved = filePath;
            }
        });
    }

    private static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void jpegFrameIsSavedAsPhoto() throws Exception {
        byte[] frame = jpeg();
        capture.capture(frame, true);

        assertEquals("photo completed ", events.toString());
        assertArrayEquals(frame, picture);
        // The saved file matches the input byte for byte, so the frame is written as it came, not
        // re-encoded.
        assertArrayEquals(frame, Files.readAllBytes(new File(saved).toPath()));
    }

    @Test
    public void panoramaShotIsOnlyHandedOver() {
        capture.setPano(true);
        capture.capture(jpeg(), true);

        assertEquals("pano ", events.toString());
        assertNull(saved);
    }

    @Test
    public void brokenJpegFails() {
        // FF D8 is the JPEG start marker, but the rest is not a valid image. Decoding fails, so
        // only onFailed runs.
        capture.capture(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4}, true);

        assertTrue(events.toString().equals("failed "));
    }
}
