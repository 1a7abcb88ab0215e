/*
 * Builds the player lazily: start creates an IjkMediaPlayer for the URI stored by setVideoURI. The
 * render surface may appear before or after that, and both paths bind: onSurfaceCreated binds an
 * existing player, and start binds a new player to a surface already held. release drops the
 * player so the next start builds a fresh one, and release(true) also forgets the URI. setSize and
 * setXY use the render view's View scale and pivot, transforming the view as a whole, while the
 * other controls forward to the GL renderer.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.jieli.lib.stream.udp.IActionListener;
import com.lanvifen.widget.media.GLTextureRenderView;
import com.lanvifen.widget.media.IMediaController;
import com.lanvifen.widget.media.IRenderView;
import com.lanvifen.widget.media.VideoTextureRenderer;

import org.opencv.core.Mat;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The HD screen's video view: plays a stream URI with IjkMediaPlayer into a GLTextureRenderView
 * and passes the renderer's controls (filter, rotation and scale, recording, photo) through.
 * setSize zooms and setXY moves the zoom centre of the render view.
 */
public class IjkVideoView extends FrameLayout {
    /**
     * Created in the constructor and filling this layout, so it exists before any player does.
     */
    private final GLTextureRenderView mRenderView;
    private IRenderView.ISurfaceHolder mSurfaceHolder;
    private IjkMediaPlayer mMediaPlayer;
    private IMediaController mMediaController;
    private Uri mUri;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderView = new GLTextureRenderView(context);
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mRenderView.addRenderCallback(new IRenderView.IRenderCallback() {
            @Override
            public void onSurfaceCreated(IRenderView.ISurfaceHolder holder, int width, int height) {
                // Kept so that a player created later by start can bind to it.
                mSurfaceHolder = holder;
                if (mMediaPlayer != null) holder.bindToMediaPlayer(mMediaPlayer);
            }

            @Override
            public void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void onSurfaceDestroyed(IRenderView.ISurfaceHolder holder) {
                mSurfaceHolder = null;
                // The player outlives its surface; a new surface is bound again in
                // onSurfaceCreated.
                if (mMediaPlayer != null) mMediaPlayer.setSurface(null);
            }
        });
    }

    /** The player always plays the stream as it arrives, so live streams need nothing else. */
    public void setRealtime(boolean realtime) {
    }

    public void setVideoURI(Uri uri) {
        // Only stored: a player that already exists keeps its old source until it is released.
        mUri = uri;
    }

    public void start() {
        // Without a URI, start does nothing, and the controller is not enabled.
        if (mUri == null) return;
        if (mMediaPlayer == null) {
            mMediaPlayer = new IjkMediaPlayer();
            mMediaPlayer.setDataSource(mUri);
            mMediaPlayer.prepareAsync();
            if (mSurfaceHolder != null) mSurfaceHolder.bindToMediaPlayer(mMediaPlayer);
        }
        // With a player already made, this only calls start on it again, without a new source or
        // prepare.
        mMediaPlayer.start();
        if (mMediaController != null) mMediaController.setEnabled(true);
    }

    public void stopPlayback() {
        // The player object is kept; only release frees it.
        if (mMediaPlayer != null) mMediaPlayer.stop();
    }

    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Cleared, so the next start creates a new player from mUri.
            mMediaPlayer = null;
        }
        // With true, start does nothing until a new URI is set.
        if (clearTargetState) mUri = null;
    }

    /** Playing on in the background is not offered: the callers then stop and release. */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void stopBackgroundPlay() {
    }

    public void enterBackground() {
        stopPlayback();
    }

    public void setMediaController(IMediaController controller) {
        // The old controller is hidden before being replaced. The new one is enabled only if a
        // player exists, and start enables it later otherwise.
        if (mMediaController != null) mMediaController.hide();
        mMediaController = controller;
        if (controller != null) {
            controller.setAnchorView(this);
            controller.setEnabled(mMediaPlayer != null);
        }
    }

    public IRenderView getRenderView() {
        return mRenderView;
    }

    public void setAspectRatio(int aspectRatio) {
        mRenderView.setAspectRatio(aspectRatio);
    }

    public void setRS(float rotation, float scale, float x, float y) {
        mRenderView.setRAS(rotation, scale, x, y);
    }

    public void setSize(float sx, float sy) {
        // Scales around the pivot set by setXY, by default the view centre. Example: in a 1000 px
        // wide view, after setXY(250, y) and setSize(2, 2), a point at x = 500 is drawn at 250 +
        // (500 − 250) × 2 = 750.
        mRenderView.setScaleX(sx);
        mRenderView.setScaleY(sy);
    }

    public void setXY(float x, float y) {
        // Pivot in the render view's own pixels; it moves the fixed point of the next setSize
        // scale, not the picture itself.
        mRenderView.setPivotX(x);
        mRenderView.setPivotY(y);
    }

    public void setGLSize(int w, int h) {
        mRenderView.setGLSize(w, h);
    }

    public void setFilter(int number) {
        mRenderView.setGLFilter(number);
    }

    public void setRecordCallback(VideoTextureRenderer.RecordingCallback callback, boolean photo) {
        mRenderView.setRecordCallback(callback, photo);
    }

    public void setVideoSize(int srcW, int srcH, int dstW, int dstH) {
        mRenderView.setVSize(srcW, srcH, dstW, dstH);
    }

    public void startRecord(IActionListener<Mat> listener) {
        mRenderView.startRecord(listener);
    }

    public void endRecord() {
        mRenderView.endRecord();
    }

    public int getCacheSize() {
        return mRenderView.getCacheSize();
    }

    public void take() {
        mRenderView.take();
    }
}
