/*
 * Runs a CountDownTimer whose ticks render a number-plus-text label into an ImageView bitmap and
 * whose end sends one of two broadcasts, chosen by isPhoto.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

/**
 * Countdown before a gesture photo or video: every tick the seconds left (then the text) are
 * drawn into the ImageView, and at the end the broadcast "time_finish" (photo) or
 * "time_finish_video" (video) is sent.
 */
public class MyCountTimer extends CountDownTimer {
    private final Context mContext;
    private final ImageView mImageView;
    private final String mText;
    private final boolean isPhoto;

    public MyCountTimer(Context context, long millisInFuture, long countDownInterval,
                        ImageView imageView, String text, boolean isPhoto) {
        super(millisInFuture, countDownInterval);
        mContext = context;
        mImageView = imageView;
        // Null text is treated as empty, so the label is just the number.
        mText = text == null ? "" : text;
        this.isPhoto = isPhoto;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds rounded down: 2999 ms left shows 2.
        String label = (millisUntilFinished / 1000) + mText;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(120);
        paint.setTextAlign(Paint.Align.CENTER);
        // The bitmap is sized to the measured text plus 20 px; the 160 px height fits 120 px text
        // with its baseline at 130.
        int w = (int) Math.max(paint.measureText(label), 1) + 20;
        Bitmap bitmap = Bitmap.createBitmap(w, 160, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(label, w / 2f, 130, paint);
        mImageView.setImageBitmap(bitmap);
        mImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinish() {
        // An action-only broadcast with no extras; the receiver learns only which kind finished.
        mContext.sendBroadcast(new Intent(isPhoto ? "time_finish" : "time_finish_video"));
    }
}
