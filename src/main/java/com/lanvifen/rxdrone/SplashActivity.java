/*
 * Plays an intro animation on the app-name text over a black background, then opens MainActivity
 * and finishes itself. The incoming and outgoing animation sets share one rotation object, and
 * that rotation's end listener starts the delayed switch to MainActivity. Tapping the update_l
 * image toggles between the two sets while showing or hiding the text and background.
 */
package com.lanvifen.rxdrone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView update_l;
    private TextView text_logo;
    private View bg_black;
    private AnimationSet animationSetIn;
    private AnimationSet animationSetOut;

    private int mWidth;
    private int mHeight;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        bg_black = findViewById(R.id.bg_black);
        update_l = (ImageView) findViewById(R.id.update_l);
        text_logo = (TextView) findViewById(R.id.app_name);

        update_l.setOnClickListener(this);
        text_logo.setOnClickListener(this);


        //获取屏幕的宽高
        mWidth = getWindowManager().getDefaultDisplay().getWidth();
        mHeight = getWindowManager().getDefaultDisplay().getHeight();
        initAnimation();
        text_logo.setVisibility(View.VISIBLE);
        bg_black.setVisibility(View.VISIBLE);
        text_logo.startAnimation(animationSetIn);
    }

    @Override
    public void onClick(View v) {
        // Clicks on text_logo also arrive here but match no case, so they do nothing.
        switch (v.getId()) {
            case R.id.update_l:
                // Visibility decides the direction: visible text plays the outgoing set and is
                // hidden, hidden text plays the incoming set and is shown.
                if (text_logo.getVisibility() == View.VISIBLE) {
                    text_logo.startAnimation(animationSetOut);

                    text_logo.setVisibility(View.GONE);
                    bg_black.setVisibility(View.GONE);
                } else {
                    text_logo.startAnimation(animationSetIn);
                    bg_black.setVisibility(View.VISIBLE);

                    text_logo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    //建立每个动画，然后把动画装载到AnimationSet里
    private void initAnimation() {
        // true makes each set share one interpolator across all of its child animations.
        animationSetIn = new AnimationSet(true);
        animationSetOut = new AnimationSet(true);

        AlphaAnimation alpha = new AlphaAnimation(0.4f, 1);
        alpha.setDuration(1000);

        // The pivot is in absolute pixels at half the screen size, for example 540,960 on a
        // 1080x1920 screen. The text grows from 10% to full size around that point.
        ScaleAnimation scale = new ScaleAnimation(0.1f, 1, 0.1f, 1, mWidth / 2, mHeight / 2);
        scale.setDuration(1000);

        AlphaAnimation alphaout = new AlphaAnimation(1, 0.4f);
        alphaout.setDuration(1000);

        // Mirrors the incoming scale, shrinking from full size to 10% around the same pixel pivot.
        ScaleAnimation scaleout = new ScaleAnimation(1, 0.1f, 1, 0.1f, mWidth / 2, mHeight / 2);
        scaleout.setDuration(1000);

        //第一个参数表示开始的角度
        //第二个参数表示结束后的角度
        //第三个参数表示x轴的中心点位置
        //第四个参数表示y轴的中心点位置

        RotateAnimation rotate = new RotateAnimation(0, 360, mWidth / 2, mHeight / 2);
        // At 1400 ms the rotation outlasts the 1000 ms alpha and scale, so its end marks the end
        // of the whole set.
        rotate.setDuration(1400);
        rotate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startActivity();
            }
        });

        TranslateAnimation translate = new TranslateAnimation(0, mWidth / 2, 0, mHeight / 2);
        translate.setDuration(1500);

        animationSetIn.addAnimation(alpha);
        animationSetIn.addAnimation(scale);
        // Alpha, scale and rotation run together within the set.
        animationSetIn.addAnimation(rotate);

        animationSetOut.addAnimation(alphaout);
        animationSetOut.addAnimation(scaleout);
        // The same RotateAnimation instance is added to both sets, so its end listener is attached
        // in both.
        animationSetOut.addAnimation(rotate);
    }

    //启动MainActivity
    private void startActivity() {

        //添加转场动画
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The Handler is created on the thread running onAnimationEnd. After the 1000 ms delay,
        // about 2400 ms after the intro starts, MainActivity is launched and the splash is
        // finished so Back does not return to it.
        android.os.Handler rcHandler = new android.os.Handler();
        rcHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Activity之间协调跳转

                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }, 1000);
    }

    View preLoadMain = null;

    /**
     * 预加载资源
     */
    protected void preLoadResource() {
        // Inflates the main layout only once and keeps it in preLoadMain; later calls reuse the
        // cached view.
        if (preLoadMain == null) {
            preLoadMain = View.inflate(this, R.layout.activity_main,
                    null);
        }
    }

}
