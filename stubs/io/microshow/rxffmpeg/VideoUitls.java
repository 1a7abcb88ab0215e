// Stand-in for io.microshow.rxffmpeg.VideoUitls (the FFmpeg wrapper's media probe). Duration of a
// video file in ms: read from the AVI main header for AVI files, else from the platform's
// MediaMetadataRetriever; 0 when it cannot be read.
package io.microshow.rxffmpeg;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VideoUitls {
    public static long getDuration(String path) {
        byte[] head = new byte[56];
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            f.readFully(head);
        } catch (IOException e) {
            return 0;
        }
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        if (new String(head, 0, 4).equals("RIFF") && new String(head, 8, 4).equals("AVI ")) {
            // avih: microseconds per frame at 32, total frames at 48
            return (long) b.getInt(32) * b.getInt(48) / 1000;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }
}
