/*
 * Builds an on-screen flight control panel and turns touches into four byte channels, using four
 * switchable layouts: classical buttons, motion, two-stick rocker and hidden sticks. Two
 * RockerBgView sticks, a top LeftRockerBgView stick, two sets of classical buttons and several
 * touch areas all write into the shared channel1 to channel4 fields. sendValue packs those fields
 * into a Message for the MsgCallback, and resetValue reports releases through onReset instead.
 * isRight swaps which stick feeds channels 1 and 2 and which feeds 3 and 4, speed rescales channel
 * 4 and the classical button values, and isDrawline hands the channel 1 and 2 side to a
 * path-drawing stick. Each mode setter switches the other modes off before showing its own views,
 * and setDrawLineEnable reapplies whichever mode rockerMode records.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fh.listener.RudderListener;
import com.fh.util.MsgCallback;
import com.lanvifen.rxdrone.R;
import com.micro.ViewUtils;

/**
 * 说明: 摇杆模式、体感模式、经典模式、隐藏模式
 */
public class ManualView extends RelativeLayout {
    /**
     * Channel values start at bit pattern 0x80, which is 128 read unsigned. That is the same
     * centre the code uses when it recentres a stick with Point(128, 128) and when a button
     * release writes (byte) 0x80.
     */
    private byte channel1 = -0x80;
    private byte channel2 = -0x80;
    private byte channel3 = -0x80;
    private byte channel4 = -0x80;

    /**
     * High and low values that the classical roll and pitch buttons write. Read unsigned, the
     * starting pair is 165 and 85, which matches the speed 0 pair in setSpeed, and it stays that
     * way until setSpeed is called.
     */
    private byte channelClassical_max = (byte) (-91);
    private byte channelClassical_min = (byte) (85);


    private Context mContext;
    /**
     * Speed level 0, 1 or 2. It picks the channel 4 scaling in the stick listeners and the
     * classical button pair in setSpeed.
     */
    private int speed = 2;
    /**
     * Chooses the hand layout. When true, the left stick drives channels 1 and 2 and the right
     * stick drives channels 3 and 4; when false, the roles swap. It is read at each stick event
     * and at each mode setter call, so a change only shows after the next mode setter call.
     */
    private boolean isRight;
    /**
     * When set, the stick on the channel 1 and 2 side draws a path instead of a wheel, and the
     * mode setters show that stick in place of that side's buttons or touch area.
     */
    private boolean isDrawline;

    private RockerBgView leftRudder;
    private RockerBgView rightRudder;
    /**
     * Top stick that only feeds channel 3. Its listener ignores input while it is not visible.
     */
    private LeftRockerBgView topRudder;

    private View leftPress;
    private View rightPress;

    private View hide_left;
    private View hide_right;

    /**
     * Half of this view's width. setRightWheelPosition adds it to x, so the touch coordinates it
     * receives are treated as starting from the horizontal middle of this view.
     */
    private int manualViewWidth;

    /**
     * Half the stick width, so the wheel can be laid out centred on a touch point. It is
     * recomputed from the stick's own width each time a hidden-mode stick is placed.
     */
    private int mWheelRadius;

    /**
     * Number of hidden-mode touch areas currently held down. It goes up on DOWN and down on UP or
     * CANCEL, and the touch area is only raised to the front when the count is back to zero.
     */
    private int mClickhide = 0;

    /**
     * Touch position minus the wheel radius, saved on DOWN. Subtracting it from later MOVE
     * coordinates gives positions relative to the wheel's top-left corner.
     */
    private float xLeftEvent, yLeftEvent, xRightEvent, yRightEvent;

    private MsgCallback msgCallback;

    /**
     * classicLeft and classicRight hold the left-hand button set, shown when isRight is false.
     * rightClassicLeft and rightClassicRight hold the right-hand set; both sets share
     * touchListener and map to the same indices.
     */
    RelativeLayout classicLeft;
    RelativeLayout classicRight;
    ImageView leftUp;
    ImageView leftDown;
    ImageView leftRLeft;
    ImageView leftRRight;
    ImageView leftRUp;
    ImageView leftRDown;
    RelativeLayout rightClassicLeft;
    RelativeLayout rightClassicRight;
    ImageView rightUp;
    ImageView rightDown;
    ImageView rightLLeft;
    ImageView rightLRight;
    ImageView rightLUp;
    ImageView rightLDown;

    /**
     * Active mode: 0 classical, 1 motion, 2 rocker, 3 hidden. setDrawLineEnable uses it to reapply
     * the current mode.
     */
    private int rockerMode = 0;

    /**
     * isMotion is only written by setMotionMode. While it is true, external stick points are only
     * applied while one of the motion press areas is held, which is what motionPress tracks.
     */
    private boolean isMotion = false;
    private boolean motionPress = false;

    /**
     * Field initialisers, including touchListener, run before this body, so initView and
     * initClassicalBtn can attach the listener. initView must come first because the inflate it
     * performs creates every view the later lookups find.
     */
    public ManualView(Context context) {
        super(context);
        mContext = context;
        initView(mContext);
        //初始化经典模式按钮
        initClassicalBtn();
        //初始化顶部摇杆
        topRudderInit();
    }

    public ManualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(mContext);
        initClassicalBtn();
        topRudderInit();
    }

    public ManualView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(mContext);
        initClassicalBtn();
        topRudderInit();
    }

    /**
     * Scratch value shared by both stick listeners. It holds the scaled channel 4 value before the
     * range check and the byte cast.
     */
    int channel4Value;

    /**
     * Inflates the layout, looks up the sticks and touch areas, and wires each stick so that every
     * movement updates its channels and is sent at once.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.view_rx_manual, this);
        ViewUtils.inject(this);
        hide_left = findViewById(R.id.hide_left);
        hide_right = findViewById(R.id.hide_right);
        leftPress = findViewById(R.id.leftmotion_press);
        rightPress = findViewById(R.id.rightmotion_press);
        leftRudder = (RockerBgView) findViewById(R.id.leftRudder);
        rightRudder = (RockerBgView) findViewById(R.id.rightRudder);
        leftRudder.setRudderListener(new RudderListener() {

            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                // With isRight this left stick is the channel 1 and 2 stick and its x and y go
                // through unchanged. Otherwise it sets channel 3 from x and channel 4 from a y
                // scaled by speed.
                if (isRight) {
                    channel1 = (byte) rockerPosition.x;
                    channel2 = (byte) rockerPosition.y;
                } else {
                    channel3 = (byte) rockerPosition.x;
                    if (speed == 0) {
                        // Maps y from 90 to 166 onto 0 to 256, truncating toward zero. For
                        // example, y 128 gives 38 / 38 * 128 = 128, which is the 0x80 centre, and
                        // y 100 gives 10 / 38 * 128 = 33.
                        channel4Value = (int) (((double) (rockerPosition.y) - 90) / 38 * 128);
                        // The top of travel works out to exactly 256, and (byte) 256 would wrap to
                        // 0, so it is written as -1, which is 0xFF.
                        if (channel4Value == 256)
                            channel4 = -1;
                        else
                            channel4 = (byte) channel4Value;
                    }
                    if (speed == 1) {
                        // Maps y from 50 to 206 onto 0 to 256. For example, y 128 gives 78 / 78 *
                        // 128 = 128, y 206 gives 256, which is stored as 0xFF, and y 50 gives 0.
                        channel4Value = (int) (((double) (rockerPosition.y) - 50) / 78 * 128);
                        if (channel4Value == 256)
                            channel4 = -1;
                        else
                            channel4 = (byte) channel4Value;
                    }
                    if (speed == 2) {
                        // At full speed the stick y is used unscaled, and for a speed outside 0 to
                        // 2, channel 4 keeps its previous value.
                        channel4 = (byte) rockerPosition.y;
                    }
                }
                //发送数据
                sendValue();
            }
        });

        rightRudder.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                // Mirror of the left stick listener: with isRight this stick feeds channels 3 and
                // 4 with the same speed scaling, and otherwise it feeds channels 1 and 2 directly.
                if (isRight) {
                    channel3 = (byte) rockerPosition.x;

                    if (speed == 0) {
                        channel4Value = (int) (((double) (rockerPosition.y) - 90) / 38 * 128);
                        if (channel4Value == 256)
                            channel4 = -1;
                        else
                            channel4 = (byte) channel4Value;
                    }
                    if (speed == 1) {
                        channel4Value = (int) (((double) (rockerPosition.y) - 50) / 78 * 128);
                        if (channel4Value == 256)
                            channel4 = -1;
                        else
                            channel4 = (byte) channel4Value;
                    }
                    if (speed == 2) {
                        channel4 = (byte) rockerPosition.y;
                    }
                } else {
                    channel1 = (byte) rockerPosition.x;
                    channel2 = (byte) rockerPosition.y;
                }
                sendValue();
            }
        });

        // All press areas, hidden-mode areas and classical buttons share one listener, which tells
        // them apart by view id.
        leftPress.setOnTouchListener(touchListener);
        rightPress.setOnTouchListener(touchListener);
        hide_left.setOnTouchListener(touchListener);
        hide_right.setOnTouchListener(touchListener);
    }

    /**
     * Must run after initView, because topRudder is only found in the inflated layout.
     */
    private void topRudderInit() {
        topRudder = (LeftRockerBgView) findViewById(R.id.topRudder);
        topRudder.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                // Only classical and motion mode make the top stick visible, so in any other mode
                // its movements do not touch channel 3.
                if (topRudder.getVisibility() == View.VISIBLE) {
                    channel3 = (byte) rockerPosition.x;
                    //发送数据
                    sendValue();
                }
            }
        });
    }

    /**
     * Caches both hand layouts and all twelve buttons and attaches touchListener to each button.
     * The mode setters need these references to switch between the left-hand and right-hand sets.
     */
    private void initClassicalBtn() {
        classicLeft = (RelativeLayout) findViewById(R.id.classic_left_layout);
        classicRight = (RelativeLayout) findViewById(R.id.classic_right_layout);
        rightClassicLeft = (RelativeLayout) findViewById(R.id.righthand_classic_left_layout);
        rightClassicRight = (RelativeLayout) findViewById(R.id.righthand_classic_right_layout);
        //左手
        leftUp = (ImageView) findViewById(R.id.left_up_img);
        leftDown = (ImageView) findViewById(R.id.left_down_img);
        leftRLeft = (ImageView) findViewById(R.id.roll_left_img);
        leftRRight = (ImageView) findViewById(R.id.roll_right_img);
        leftRUp = (ImageView) findViewById(R.id.pitch_up_img);
        leftRDown = (ImageView) findViewById(R.id.pitch_down_img);
        //右手
        rightUp = (ImageView) findViewById(R.id.left_up_imgr);
        rightDown = (ImageView) findViewById(R.id.left_down_imgr);
        rightLLeft = (ImageView) findViewById(R.id.roll_left_imgr);
        rightLRight = (ImageView) findViewById(R.id.roll_right_imgr);
        rightLUp = (ImageView) findViewById(R.id.pitch_up_imgr);
        rightLDown = (ImageView) findViewById(R.id.pitch_down_imgr);
        //左手监听
        leftUp.setOnTouchListener(touchListener);
        leftDown.setOnTouchListener(touchListener);
        leftRLeft.setOnTouchListener(touchListener);
        leftRRight.setOnTouchListener(touchListener);
        leftRUp.setOnTouchListener(touchListener);
        leftRDown.setOnTouchListener(touchListener);
        //右手监听
        rightUp.setOnTouchListener(touchListener);
        rightDown.setOnTouchListener(touchListener);
        rightLLeft.setOnTouchListener(touchListener);
        rightLRight.setOnTouchListener(touchListener);
        rightLUp.setOnTouchListener(touchListener);
        rightLDown.setOnTouchListener(touchListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshed here and again in onSizeChanged so that the offset for the right stick follows
        // the current width.
        manualViewWidth = getWidth() / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The wheel radius is taken from the stick widths at this moment, and setLeftWheelPosition
        // and setRightWheelPosition refresh it again before placing a wheel.
        manualViewWidth = getWidth() / 2;
        mWheelRadius = leftRudder.getWidth() / 2;
        mWheelRadius = rightRudder.getWidth() / 2;
    }

    public void setMsgCallback(MsgCallback callback) {
        msgCallback = callback;
    }

    /**
     * Only stores the flag. Call a mode setter afterwards so that backgrounds, button sets and
     * press areas follow the new hand.
     */
    public void setRight(boolean isR) {
        isRight = isR;
    }

    //接收数据并发送出去
    private void sendValue() {
        // Does nothing until setMsgCallback has been called. Each call sends all four current
        // channel values at once, whichever one changed.
        if (msgCallback != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putByte("Channel1", channel1);
            bundle.putByte("Channel2", channel2);
            bundle.putByte("Channel3", channel3);
            bundle.putByte("Channel4", channel4);
            // Both sendValue and resetValue use this same what code, and the callback method
            // chosen, onCallback or onReset, is what tells them apart.
            msg.what = 0x20006;
            msg.setData(bundle);
            msgCallback.onCallback(msg);
        }
    }

    /**
     * Sends an empty Bundle through onReset, so the receiver gets no channel values. Any channel
     * recentred just before this call reaches the receiver with the next sendValue.
     */
    private void resetValue() {
        if (msgCallback != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            msg.what = 0x20006;
            msg.setData(bundle);
            msgCallback.onReset(msg);
        }
    }

    /**
     * Records the mode without touching any view, and it takes effect the next time
     * setDrawLineEnable reapplies the mode.
     */
    public void setMode(int mode) {
        rockerMode = mode;
    }

    //rocktype 0-经典 1-体感 2-摇杆 3-隐藏
    public void setRockerMode(boolean isRocker) {  //摇杆模式
        // The other modes are switched off before the views are shown. Their false branches hide
        // sticks and buttons, so doing this afterwards would undo the setup, and because those
        // false branches call no other setter, there is no recursion.
        if (isRocker) {
            rockerMode = 2;
            setHiddenMode(false);
            setClassicalMode(false);
            setMotionMode(false);
            setGun(true);
            topRudder.setVisibility(View.INVISIBLE);
            rightRudder.setVisibility(View.VISIBLE);
            leftRudder.setVisibility(View.VISIBLE);
            // The stick that feeds channels 3 and 4 gets the right-hand background: the right
            // stick when isRight, the left stick otherwise.
            if (isRight) {
                rightRudder.setRightHandBackground(true);
                leftRudder.setRightHandBackground(false);
            } else {
                rightRudder.setRightHandBackground(false);
                leftRudder.setRightHandBackground(true);
            }
        } else {
            // Hides all three sticks and clears both right-hand backgrounds. The other mode
            // setters rely on this when they switch rocker mode off.
            topRudder.setVisibility(View.INVISIBLE);
            rightRudder.setVisibility(View.INVISIBLE);
            leftRudder.setVisibility(View.INVISIBLE);
            rightRudder.setRightHandBackground(false);
            leftRudder.setRightHandBackground(false);
        }
    }

    /**
     * Stores isMotion before anything else so that setLeftRudderPoint and setRightRudderPoint gate
     * on motionPress only while motion mode is on.
     */
    public void setMotionMode(boolean isMotion) {
        this.isMotion = isMotion;
        if (isMotion) {
            rockerMode = 1;
            setHiddenMode(false);
            setRockerMode(false);
            setClassicalMode(false);
            setGun(false);
            topRudder.setVisibility(View.VISIBLE);
            rightRudder.setVisibility(View.VISIBLE);
            leftRudder.setVisibility(View.VISIBLE);
            // The press area sits on the channel 1 and 2 side, which is left when isRight. It is
            // hidden while path drawing is on, and the other side's press area is always hidden.
            if (isRight) {
                rightRudder.setMotionBackground(true);
                leftRudder.setMotionBackground(false);
                rightPress.setVisibility(View.GONE);
                if (!isDrawline)
                    leftPress.setVisibility(View.VISIBLE);
                else
                    leftPress.setVisibility(View.GONE);
            } else {
                leftRudder.setMotionBackground(true);
                rightRudder.setMotionBackground(false);
                leftPress.setVisibility(View.GONE);
                if (!isDrawline)
                    rightPress.setVisibility(View.VISIBLE);
                else
                    rightPress.setVisibility(View.GONE);
            }
        } else {
            // Clears both motion backgrounds and hides both press areas, which ends any
            // motion-mode state a later mode might otherwise show.
            topRudder.setVisibility(View.INVISIBLE);
            leftRudder.setMotionBackground(false);
            rightRudder.setMotionBackground(false);
            leftPress.setVisibility(View.GONE);
            rightPress.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the top stick and one hand's button set. The sticks stay hidden because of
     * setRockerMode(false) unless path drawing brings the channel 1 and 2 stick back.
     */
    public void setClassicalMode(boolean isClassical) {  //经典模式
        if (isClassical) {
            rockerMode = 0;
            setHiddenMode(false);
            setRockerMode(false);
            setMotionMode(false);
            topRudder.setVisibility(View.VISIBLE);
            // Right-hand layout: the left-hand set is hidden, and while path drawing is on, the
            // left stick replaces the right-hand roll and pitch block.
            if (isRight) {
                classicLeft.setVisibility(View.INVISIBLE);
                classicRight.setVisibility(View.GONE);
                rightClassicRight.setVisibility(View.VISIBLE);
                if (isDrawline) {
                    rightClassicLeft.setVisibility(View.INVISIBLE);
                    leftRudder.setVisibility(View.VISIBLE);
                } else {
                    rightClassicLeft.setVisibility(View.VISIBLE);

                }
            } else {
                // Left-hand layout: the right-hand set is removed, and while path drawing is on,
                // the right stick replaces the left-hand classicRight block.
                rightClassicLeft.setVisibility(View.GONE);
                rightClassicRight.setVisibility(View.GONE);
                classicRight.setVisibility(View.VISIBLE);
                classicLeft.setVisibility(View.VISIBLE);
                if (isDrawline) {
                    classicRight.setVisibility(View.INVISIBLE);
                    rightRudder.setVisibility(View.VISIBLE);
                } else {
                    classicRight.setVisibility(View.VISIBLE);
                }
            }
        } else {
            topRudder.setVisibility(View.INVISIBLE);
            classicLeft.setVisibility(View.INVISIBLE);
            classicRight.setVisibility(View.GONE);
            rightClassicLeft.setVisibility(View.GONE);
            rightClassicRight.setVisibility(View.GONE);
        }
    }

    /**
     * Hides all sticks and shows two full touch areas. A stick only appears while its area is
     * held, and it is placed by LongTouchSendCmd.
     */
    public void setHiddenMode(boolean isHidden) {  //隐藏模式
        if (isHidden) {
            rockerMode = 3;
            setRockerMode(false);
            setMotionMode(false);
            setClassicalMode(false);
            setGun(true);

            topRudder.setVisibility(View.INVISIBLE);
            rightRudder.setVisibility(View.INVISIBLE);
            leftRudder.setVisibility(View.INVISIBLE);

            // Both areas start visible, then the channel 1 and 2 side swaps its area for a
            // permanently shown path-drawing stick when isDrawline is set.
            hide_left.setVisibility(View.VISIBLE);
            hide_right.setVisibility(View.VISIBLE);
            if (isRight) {
                rightRudder.setRightHandBackground(true);
                leftRudder.setRightHandBackground(false);
                if (isDrawline) {
                    hide_left.setVisibility(View.INVISIBLE);
                    leftRudder.setVisibility(View.VISIBLE);
                }
            } else {
                rightRudder.setRightHandBackground(false);
                leftRudder.setRightHandBackground(true);
                if (isDrawline) {
                    hide_right.setVisibility(View.INVISIBLE);
                    rightRudder.setVisibility(View.VISIBLE);
                }
            }
        } else {
            topRudder.setVisibility(View.INVISIBLE);
            rightRudder.setVisibility(View.INVISIBLE);
            leftRudder.setVisibility(View.INVISIBLE);

            hide_left.setVisibility(View.GONE);
            hide_right.setVisibility(View.GONE);

        }
    }

    /**
     * Turning path drawing on reapplies the mode first and then sets up the sticks; turning it off
     * restores the stick first and then reapplies the mode. In both cases the mode setter sees the
     * new isDrawline.
     */
    public void setDrawLineEnable(boolean isLine) {
        if (isLine) {
            isDrawline = true;

            // Reapplies whichever mode was last chosen, so the stick on the channel 1 and 2 side
            // is shown or hidden to match the new isDrawline. A rockerMode outside 0 to 3
            // reapplies nothing.
            if (rockerMode == 0)
                setClassicalMode(true);
            else if (rockerMode == 1)
                setMotionMode(true);
            else if (rockerMode == 2)
                setRockerMode(true);
            else if (rockerMode == 3)
                setHiddenMode(true);

            // The channel 1 and 2 stick switches its wheel for a path view, and the other stick is
            // forced back to a normal wheel.
            if (isRight) {
                leftRudder.setDrawLineEnable(isLine);
                leftRudder.setWheelVisib(!isLine);
                leftRudder.setPathViwVisib(isLine);
                rightRudder.setDrawLineEnable(false);
                rightRudder.setWheelVisib(true);
                rightRudder.setPathViwVisib(false);
            } else {
                rightRudder.setDrawLineEnable(isLine);
                rightRudder.setWheelVisib(!isLine);
                rightRudder.setPathViwVisib(isLine);
                leftRudder.setDrawLineEnable(false);
                leftRudder.setWheelVisib(true);
                leftRudder.setPathViwVisib(false);
            }
        } else {
            isDrawline = false;
            // Only the channel 1 and 2 stick is switched back to a wheel; the other one was
            // already set to a wheel when path drawing was turned on.
            if (isRight) {
                leftRudder.setDrawLineEnable(isLine);
                leftRudder.setWheelVisib(!isLine);
                leftRudder.setPathViwVisib(isLine);
            } else {
                rightRudder.setDrawLineEnable(isLine);
                rightRudder.setWheelVisib(!isLine);
                rightRudder.setPathViwVisib(isLine);
            }
            // Mode is reapplied after the stick is restored, so the mode setter hides or shows a
            // stick that already has its wheel back.
            if (rockerMode == 0)
                setClassicalMode(true);
            else if (rockerMode == 1)
                setMotionMode(true);
            else if (rockerMode == 2)
                setRockerMode(true);
            else if (rockerMode == 3)
                setHiddenMode(true);
        }
    }

    /**
     * Decides which stick gets the right-hand background from isRight alone: the right stick when
     * isRight, the left stick otherwise.
     */
    public void setGun(boolean isR) {
        if (isRight) {
            rightRudder.setRightHandBackground(true);
            leftRudder.setRightHandBackground(false);
        } else {
            leftRudder.setRightHandBackground(true);
            rightRudder.setRightHandBackground(false);
        }
    }

    /**
     * The hold setting reaches only the stick that feeds channels 3 and 4.
     */
    public void setHold(boolean isH) {
        if (isRight)
            rightRudder.setHold(isH);
        else
            leftRudder.setHold(isH);
    }

    /**
     * Passes the level on to all three sticks, then picks the classical button pair.
     */
    public void setSpeed(int s) {
        speed = s;
        leftRudder.setSpeed(speed);
        rightRudder.setSpeed(speed);
        topRudder.setSpeed(speed);

        // Read unsigned, the pairs are 165 and 85 for speed 0, 192 and 64 for speed 1, and 255 and
        // 0 for speed 2. Any other speed leaves the pair unchanged.
        if (speed == 0) {
            channelClassical_max = (byte) (-91);
            channelClassical_min = (byte) (85);
        } else if (speed == 1) {
            channelClassical_max = (byte) (-64);
            channelClassical_min = (byte) (64);
        } else if (speed == 2) {
            channelClassical_max = (byte) (-1);
            channelClassical_min = (byte) (0);
        }
    }

    /**
     * Outside motion mode every point is applied; in motion mode, points are dropped unless a
     * motion press area is held.
     */
    public void setRightRudderPoint(Point p) {
        if (isMotion) {
            if (motionPress)
                rightRudder.setCtrlPoint(p);
        } else
            rightRudder.setCtrlPoint(p);
    }

    public void setLeftRudderPoint(Point p) {
        if (isMotion) {
            if (motionPress)
                leftRudder.setCtrlPoint(p);
        } else
            leftRudder.setCtrlPoint(p);
    }

    /**
     * True while no motion press area is held.
     */
    public boolean getMotionState() {
        return !motionPress;
    }

    /**
     * True if either stick reports true.
     */
    public boolean getRockerState() {
        return leftRudder.getState() || rightRudder.getState();
    }

    public boolean getLeftMotionReady() {
        return leftRudder.getMotionReady();
    }

    public boolean getRightMotionReady() {
        return rightRudder.getMotionReady();
    }

    public void setPosi() {
        leftRudder.setPosi();
        rightRudder.setPosi();
    }

    //按钮及触摸区域监听
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Looks up the pressed background and an action index for the touched view. Index 7
            // covers both motion press areas, 8 and 9 the hidden-mode areas, and 0 to 5 the
            // classical buttons of either hand, which therefore act the same.
            if (v != null) {
                int index = -1;
                // The pressed drawable is set on every event, including MOVE and UP, but on UP and
                // CANCEL the handler called below then restores every normal drawable, so the
                // released button ends unpressed.
                switch (v.getId()) {
                    case R.id.left_up_img://1
                        index = 0;
                        leftUp.setBackgroundResource(R.drawable.btn_on1_pre);
                        break;
                    case R.id.left_down_img://2
                        index = 1;
                        leftDown.setBackgroundResource(R.drawable.btn_under_the1_pre);
                        break;
                    case R.id.roll_left_img://3
                        index = 2;
                        leftRLeft.setBackgroundResource(R.drawable.btn_left_pre);
                        break;
                    case R.id.roll_right_img://4
                        index = 3;
                        leftRRight.setBackgroundResource(R.drawable.btn_right_pre);
                        break;
                    case R.id.pitch_up_img://5
                        index = 4;
                        leftRUp.setBackgroundResource(R.drawable.btn_on2_pre);
                        break;
                    case R.id.pitch_down_img://6
                        leftRDown.setBackgroundResource(R.drawable.btn_under_the_pre);
                        index = 5;
                        break;
                    case R.id.leftmotion_press:
                        index = 7;
                        break;
                    case R.id.rightmotion_press:
                        index = 7;
                        break;
                    case R.id.hide_left:
                        index = 8;
                        break;
                    case R.id.hide_right:
                        index = 9;
                        break;
                    case R.id.left_up_imgr://1
                        index = 0;
                        rightUp.setBackgroundResource(R.drawable.btn_on1_pre);
                        break;
                    case R.id.left_down_imgr://2
                        index = 1;
                        rightDown.setBackgroundResource(R.drawable.btn_under_the1_pre);
                        break;
                    case R.id.roll_left_imgr://3
                        index = 2;
                        rightLLeft.setBackgroundResource(R.drawable.btn_left_pre);
                        break;
                    case R.id.roll_right_imgr://4
                        index = 3;
                        rightLRight.setBackgroundResource(R.drawable.btn_right_pre);
                        break;
                    case R.id.pitch_up_imgr://5
                        index = 4;
                        rightLUp.setBackgroundResource(R.drawable.btn_on2_pre);
                        break;
                    case R.id.pitch_down_imgr://6
                        index = 5;
                        rightLDown.setBackgroundResource(R.drawable.btn_under_the_pre);
                        break;

                    default:
                        break;
                }
                // An unknown view keeps index -1, which matches no case in the second handler, but
                // a DOWN still sends the current channels and an UP still restores the button
                // drawables.
                if (index == 7)
                    LongTouchSendCmd(event);
                else
                    LongTouchSendCmd(index, event, v);
            }
            // Consumes every event, so each touched view keeps receiving the MOVE and UP events of
            // its gesture.
            return true;
        }
    };

    /**
     * Tracks whether a motion press area is held. On release it sends a reset and recentres the
     * channel 1 and 2 stick, which is the left stick when isRight.
     */
    private void LongTouchSendCmd(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                motionPress = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                motionPress = false;
                resetValue();
                if (isRight)
                    leftRudder.setCtrlPoint(new Point(128, 128));
                else
                    rightRudder.setCtrlPoint(new Point(128, 128));
                break;

            default:
                break;
        }

    }

    //经典模式按钮和隐藏模式触摸区域的处理
    private void LongTouchSendCmd(int index, MotionEvent event, View view) {
        // Only DOWN, MOVE and UP act here, and CANCEL releases as UP does. Every other action code
        // is ignored, including the ACTION_POINTER_* values that the unmasked getAction() returns.
        switch (event.getAction()) {
            // For 8 and 9 it shows and centres a stick under the finger. For 0 to 5 it writes a
            // fixed channel value: up is 0xFF and down is 0x00 on channel 4, roll changes channel
            // 1 and pitch changes channel 2. Either way, the result is sent afterwards.
            case MotionEvent.ACTION_DOWN:// 响应按下事件
                switch (index) {
                    case 8:
                        mClickhide += 1;
                        leftRudder.setVisibility(View.VISIBLE);
                        setLeftWheelPosition(event.getX(), event.getY());
                        // Example: radius 100 and DOWN at (300, 400) place the wheel from (200,
                        // 300) and store (200, 300). A MOVE to (320, 410) then calls
                        // onTouchHide(120, 110), which is 20 right of and 10 below the wheel
                        // centre at (100, 100).
                        xLeftEvent = event.getX() - mWheelRadius;
                        yLeftEvent = event.getY() - mWheelRadius;
                        break;
                    case 9:
                        mClickhide += 1;
                        rightRudder.setVisibility(View.VISIBLE);
                        setRightWheelPosition(event.getX(), event.getY());
                        // No manualViewWidth is added here, so although the wheel is laid out
                        // shifted by half the width, the MOVE coordinates stay relative to the
                        // wheel the same way as for the left stick.
                        xRightEvent = event.getX() - mWheelRadius;
                        yRightEvent = event.getY() - mWheelRadius;
                        break;
                    case 0://1
                        channel4 = (byte) (0xFF);
                        break;
                    case 1://2
                        channel4 = (byte) (0x00);
                        break;
                    case 2://3
                        // Roll left writes the low value and roll right the high one, while pitch
                        // up writes the high value and pitch down the low one. At speed 1 those
                        // are 64 and 192 read unsigned.
                        channel1 = channelClassical_min;
                        break;
                    case 3://4
                        channel1 = channelClassical_max;
                        break;
                    case 4://5
                        channel2 = channelClassical_max;
                        break;
                    case 5://6
                        channel2 = channelClassical_min;
                        break;
                }
                sendValue();
                break;
            // Only the hidden-mode sticks follow the finger; classical buttons hold their DOWN
            // value until release.
            case MotionEvent.ACTION_MOVE:
                switch (index) {
                    case 8:
                        leftRudder.onTouchHide(event.getX() - xLeftEvent, event.getY() - yLeftEvent);
                        break;
                    case 9:
                        rightRudder.onTouchHide(event.getX() - xRightEvent, event.getY() - yRightEvent);
                        break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Releasing a button recentres only the channel it drives and then calls resetValue
            // instead of sendValue.
            case MotionEvent.ACTION_UP:// 响应抬起事件
                switch (index) {
                    case 8:
                        // The stick is hidden and, once no hidden area is held, the touch area is
                        // raised above the sticks. The stick is then recentred and a reset is
                        // sent.
                        mClickhide -= 1;
                        leftRudder.setVisibility(View.INVISIBLE);
                        if (mClickhide == 0)
                            view.bringToFront();
                        leftRudder.setCtrlPoint(new Point(128, 128));
                        leftRudder.resetRocker();
                        resetValue();
                        break;
                    case 9:
                        mClickhide -= 1;
                        rightRudder.setVisibility(View.INVISIBLE);
                        if (mClickhide == 0)
                            view.bringToFront();
                        rightRudder.setCtrlPoint(new Point(128, 128));
                        rightRudder.resetRocker();
                        resetValue();
                        break;
                    case 0:
                    case 1://2
                        // Up and down share channel 4, so releasing either one returns it to 0x80.
                        channel4 = (byte) (0x80);
                        resetValue();
                        break;
                    case 2:
                    case 3://4
                        channel1 = (byte) (0x80);
                        resetValue();
                        break;
                    case 4:
                    case 5://6
                        channel2 = (byte) (0x80);
                        resetValue();
                        break;

                }
                // Every button of both hands is set back to its normal drawable on any release,
                // not just the button that was released.
                leftUp.setBackgroundResource(R.drawable.btn_on1);
                leftDown.setBackgroundResource(R.drawable.btn_under_the1);
                leftRLeft.setBackgroundResource(R.drawable.btn_left);
                leftRRight.setBackgroundResource(R.drawable.btn_right);
                leftRUp.setBackgroundResource(R.drawable.btn_on2);
                leftRDown.setBackgroundResource(R.drawable.btn_under_the);

                rightUp.setBackgroundResource(R.drawable.btn_on1);
                rightDown.setBackgroundResource(R.drawable.btn_under_the1);
                rightLLeft.setBackgroundResource(R.drawable.btn_left);
                rightLRight.setBackgroundResource(R.drawable.btn_right);
                rightLUp.setBackgroundResource(R.drawable.btn_on2);
                rightLDown.setBackgroundResource(R.drawable.btn_under_the);
                break;
            default:
                break;
        }
    }

    /**
     * Centres the left stick on the touch point by calling layout() directly. A later layout pass
     * of this RelativeLayout may place it again from its layout parameters.
     */
    private void setLeftWheelPosition(float x, float y) {
        mWheelRadius = leftRudder.getWidth() / 2;
        int left = (int) x - mWheelRadius;
        int top = (int) y - mWheelRadius;
        int right = (int) x + mWheelRadius;
        int bottom = (int) y + mWheelRadius;
        // The child is placed directly, then both the stick and this view are invalidated so the
        // new position is drawn.
        leftRudder.layout(left, top, right, bottom);
        leftRudder.postInvalidate();
        postInvalidate();
    }

    private void setRightWheelPosition(float x, float y) {
        mWheelRadius = rightRudder.getWidth() / 2;

        // x is shifted by half of this view's width, so a touch at x 0 in the right touch area
        // centres the wheel on the middle of this view.
        int left = (int) x - mWheelRadius + manualViewWidth;
        int top = (int) y - mWheelRadius;
        int right = (int) x + mWheelRadius + manualViewWidth;
        int bottom = (int) y + mWheelRadius;
        rightRudder.layout(left, top, right, bottom);
        rightRudder.postInvalidate();
        postInvalidate();
    }

}
