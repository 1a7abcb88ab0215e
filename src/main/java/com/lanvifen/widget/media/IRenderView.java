/*
 * Keeps the video view apart from how frames reach the screen. The view pushes the video size,
 * sample aspect ratio, rotation and mode into the render view. It learns when a surface is
 * created, changed or lost through the callbacks it registers.
 */
package com.lanvifen.widget.media;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view the video player renders into. Aspect ratio 0 fits the video inside the view keeping its
 * shape; 3 stretches it over the whole view.
 */
public interface IRenderView {
    int AR_ASPECT_FIT_PARENT = 0;
    int AR_MATCH_PARENT = 3;

    View getView();

    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(IRenderCallback callback);

    void removeRenderCallback(IRenderCallback callback);

    /**
     * Handed to every IRenderCallback method. bindToMediaPlayer attaches a player to the render
     * view's surface, and openSurface returns a Surface to draw into.
     */
    interface ISurfaceHolder {
        void bindToMediaPlayer(IMediaPlayer mp);

        IRenderView getRenderView();

        SurfaceHolder getSurfaceHolder();

        SurfaceTexture getSurfaceTexture();

        Surface openSurface();
    }

    interface IRenderCallback {
        void onSurfaceCreated(ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(ISurfaceHolder holder);
    }
}
