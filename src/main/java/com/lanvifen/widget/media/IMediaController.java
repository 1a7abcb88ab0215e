/*
 * Lets a video view drive a controls overlay through these calls only. The view hands over its
 * player with setMediaPlayer and places the overlay with setAnchorView.
 */
package com.lanvifen.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * Playback controls a video view can show over itself.
 */
public interface IMediaController {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();

    void showOnce(View view);
}
