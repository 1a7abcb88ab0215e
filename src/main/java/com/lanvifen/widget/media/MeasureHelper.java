/*
 * Driven from a view's measuring: the setters store the video properties, doMeasure works out a
 * size from them and the two measure specs, and the getters return it. Both getters return 0 until
 * the first doMeasure.
 */
package com.lanvifen.widget.media;

import android.view.View;

/**
 * Works out a render view's measured size from the video size, its sample aspect ratio, its
 * rotation and the aspect ratio mode of {@link IRenderView}.
 */
public class MeasureHelper {
    private int mVideoWidth, mVideoHeight;
    private int mVideoSarNum, mVideoSarDen;
    private int mVideoRotationDegree;
    private int mAspectRatio = IRenderView.AR_ASPECT_FIT_PARENT;
    private int mMeasuredWidth, mMeasuredHeight;

    /** The size is read from the measure specs handed to doMeasure, not from the view. */
    public MeasureHelper(View view) {
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        mVideoSarNum = videoSarNum;
        mVideoSarDen = videoSarDen;
    }

    public void setVideoRotation(int videoRotationDegree) {
        mVideoRotationDegree = videoRotationDegree;
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size for EXACTLY and AT_MOST, and the video size only for
        // UNSPECIFIED.
        int width = View.getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(mVideoHeight, heightMeasureSpec);
        // When matching the parent, or while the video size is still unknown, the view takes the
        // full space the specs give.
        if (mAspectRatio != IRenderView.AR_MATCH_PARENT && mVideoWidth > 0 && mVideoHeight > 0) {
            double videoRatio = (double) mVideoWidth / mVideoHeight;
            if (mVideoSarNum > 0 && mVideoSarDen > 0)
                videoRatio = videoRatio * mVideoSarNum / mVideoSarDen;
            // A quarter turn shows the picture on its side, so width and height swap places in the
            // ratio.
            if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270)
                videoRatio = 1 / videoRatio;
            // The side that is too long for the ratio is shrunk. Example: a 1920×1080 video (ratio
            // 1.78) in a 1080×1080 space: 1080 is not more than 1080 × 1.78, so the height becomes
            // 1080 / 1.78 = 607.
            if (width > height * videoRatio)
                width = (int) (height * videoRatio);
            else
                height = (int) (width / videoRatio);
        }
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }
}
