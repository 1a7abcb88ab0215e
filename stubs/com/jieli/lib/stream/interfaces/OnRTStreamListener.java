// Stand-in for the stream SDK's live-stream callback (AVPlayer): video frames with type and
// channel (1 front, 2 rear), audio, and photos.
package com.jieli.lib.stream.interfaces;

public interface OnRTStreamListener {
    void onVideo(byte[] data, int type, int channel);

    void onAudio(byte[] data);

    void onPhoto(byte[] data);
}
