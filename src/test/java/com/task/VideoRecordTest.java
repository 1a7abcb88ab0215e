/*
 * Records H.264 frames and audio through VideoRecord, then reads the resulting AVI headers back at
 * little-endian offsets. A second test checks that a recording with no video is deleted and
 * reported as an error, and that writes fail after close.
 */
package com.task;

import android.app.Application;

import com.fh.hdutil.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoRecordTest {
    private String stopped;
    private String error;
    private final OnRecordStateListener listener = new OnRecordStateListener() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onStop(String outputPath) {
            stopped = outputPath;
        }

        @Override
        public void onError(String e) {
            error = e;
        }
    };

    @Before
    public void setUp() {
        new File(AppUtils.getCameraPath()).mkdirs();
    }

    @Test
    public void h264FramesAndAudioBecomeAnAviFile() throws Exception {
        VideoRecord record = new VideoRecord();
        record.setResolution(1280, 720);
        record.prepare(listener);
        // Annex B data: start code 00 00 00 01, then an SPS (NAL type 7) and a PPS (type 8). The
        // delta frame is a non-IDR slice (type 1).
        byte[] key = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, 1, 2};
        byte[] delta = {0, 0, 0, 1, 0x41, 9, 8, 7, 6};
        record.write(2, key);
        record.write(2, delta);
        record.write(2, delta);
        record.write(1, new byte[320]);
        record.close();

        assertNull(error);
        assertNotNull(stopped);
        byte[] file = Files.readAllBytes(new File(stopped).toPath());
        ByteBuffer b = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(file, 0, 4));
        // The RIFF size field counts every byte after its first 8.
        assertEquals(file.length - 8, b.getInt(4));
        // The RIFF header (12), LIST hdrl header (12) and avih chunk header (8) add up to 32.
        // totalFrames is the fifth avih field, at 32 + 16 = 48, streams is at 56 and width at 64.
        // The key frame plus two deltas make 3.
        assertEquals(3, b.getInt(48));        // avih total frames
        assertEquals(2, b.getInt(56));        // video + audio streams
        assertEquals(1280, b.getInt(64));
        assertEquals(AppUtils.getCameraPath(), new File(stopped).getParent());
    }

    @Test
    public void recordingWithoutVideoIsDeleted() {
        VideoRecord record = new VideoRecord();
        record.prepare(listener);
        record.write(1, new byte[320]);
        record.close();

        assertNull(stopped);
        assertNotNull(error);
        // 0x65 is an IDR slice, yet the write still returns false once the recorder is closed.
        assertFalse(record.write(2, new byte[]{0, 0, 0, 1, 0x65, 1}));
    }
}
