/*
 * Presents a grid of drone function buttons and reports the chosen one as an int code, together
 * with the in_value given at construction, to a GpsCaliDialog.GpsDialogListener. Callers open it
 * through show(boolean, int), which clears the result to -1, records whether the link is online
 * and highlights the button for the currently active code. onCreate then binds all views to one
 * shared click listener. Each click plays sound 3 and then either sets state to the button's code
 * and dismisses, or, for a button that needs a connection while offline, only shows a pairing
 * toast and leaves the dialog open. The overridden dismiss hands state and out_value to the
 * listener before closing.
 */
package com.lanvifen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Util.SoundPoolUtil;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.lanvifen.rxdrone.R;

public class GpsFuncDialog extends Dialog {
    private Activity m_context;
    /**
     * Value from the constructor, passed back unchanged with every result.
     */
    private int out_value ;
    /**
     * Code of the chosen function, 0 to 17, or -1 when the dialog closes without a button choice
     * after show or resetState.
     */
    private int state = -1 ;
    /**
     * Speed level cycled by the speed button, always 0, 1 or 2 with labels 30%, 60% and 100%; it
     * starts at 1 and is kept across showings.
     */
    private int speed = 1;

    private ImageView imgvCali; // 校准
    private ImageView imgvVr; // vr
    private ImageView imgvSwitch; // 切换
    private ImageView imgvFlip; // 翻转
    private ImageView imgvPip; // 画中画
    private ImageView imgvPoint; // 定点
    private ImageView imgvPoints; // 定点巡航
    private ImageView imgvSelf; // 自拍
    private TextView imgvSpeed; // 速度
    private ImageView imgvFollow; // 跟随
    private ImageView imgvNoHead; // 无头

    private ImageView imgvGesture;// 手势
    private ImageView imgvMusic; // 音乐
    private ImageView imgvFilter; // 滤镜
    private ImageView imgvRotate; // 360

    private ImageView imgvPano; // 全景
    private ImageView imgvYun; // 云台
    private ImageView imgvFind; // 找不到

    /**
     * Set by show(boolean, int); when false, the connection-dependent buttons only toast instead
     * of returning a code.
     */
    private boolean online = false ;
    private LayoutInflater inflater;
    private GpsCaliDialog.GpsDialogListener m_listener;


    public GpsFuncDialog(Activity context, GpsCaliDialog.GpsDialogListener listener, int in_value) {
        super(context, R.style.Dialog);
        setTitle("");

        m_listener = listener;
        m_context = context;
        // 加载自定义的对话框布局
        inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_gpsfunc, null, false);
        out_value = in_value ;
        // The content view is set here, but the views are looked up in initUI from onCreate, so
        // the view fields stay null until the dialog is first shown.
        setContentView(view);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    /**
     * Every button, including the TextView used for speed, shares onClickListener, whose switch
     * dispatches on the view id.
     */
    private void initUI() {
        imgvSpeed = (TextView) findViewById(R.id.imgv_speed);
        imgvCali = (ImageView) findViewById(R.id.imgv_cali);
        imgvSwitch = (ImageView) findViewById(R.id.imgv_switch);
        imgvFlip = (ImageView) findViewById(R.id.imgv_flip);
        imgvPip = (ImageView) findViewById(R.id.imgv_pip);
        imgvVr = (ImageView) findViewById(R.id.imgv_vr);
        imgvPoint = (ImageView) findViewById(R.id.imgv_point);
        imgvPoints = (ImageView) findViewById(R.id.imgv_points);
        imgvSelf = (ImageView) findViewById(R.id.imgv_self);
        imgvFollow = (ImageView) findViewById(R.id.imgv_follow);
        imgvNoHead = (ImageView) findViewById(R.id.imgv_nohead);
        imgvGesture = (ImageView) findViewById(R.id.imgv_gesture);
        imgvMusic = (ImageView) findViewById(R.id.imgv_music);
        imgvFilter = (ImageView) findViewById(R.id.imgv_filter);
        imgvRotate = (ImageView) findViewById(R.id.imgv_rotate);
        imgvPano = (ImageView) findViewById(R.id.imgv_pano);
        imgvYun = (ImageView) findViewById(R.id.imgv_yun);
        imgvFind = (ImageView) findViewById(R.id.imgv_find);

        imgvSpeed.setOnClickListener(onClickListener);
        imgvCali.setOnClickListener(onClickListener);
        imgvSwitch.setOnClickListener(onClickListener);
        imgvFlip.setOnClickListener(onClickListener);
        imgvPip.setOnClickListener(onClickListener);
        imgvVr.setOnClickListener(onClickListener);
        imgvPoint.setOnClickListener(onClickListener);
        imgvPoints.setOnClickListener(onClickListener);
        imgvSelf.setOnClickListener(onClickListener);
        imgvFollow.setOnClickListener(onClickListener);
        imgvNoHead.setOnClickListener(onClickListener);
        imgvGesture.setOnClickListener(onClickListener);
        imgvMusic.setOnClickListener(onClickListener);
        imgvFilter.setOnClickListener(onClickListener);
        imgvRotate.setOnClickListener(onClickListener);
        imgvPano.setOnClickListener(onClickListener);
        imgvYun.setOnClickListener(onClickListener);
        imgvFind.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The sound plays for every click, including offline clicks that only toast.
            SoundPoolUtil.getInstance( m_context).play(3);

            switch (view.getId()) {

                case R.id.imgv_cali: // 校准

                    // Codes 0-4 and 9-15 need online; when offline the inner break leaves the
                    // switch at once, so state stays unchanged and the dialog stays open.
                    if (!online) {
                        ToastUtils.show(R.string.pair_txt);
                        break;
                    }
                    state = 0;
                    dismiss();
                    break;
                case R.id.imgv_switch: // 切换

                    if (!online) {
                        ToastUtils.show(R.string.pair_txt);
                        break;
                    }
                    state = 1;
                    dismiss();
                    break;
                case R.id.imgv_flip: // 翻转

                    if (!online) {
                        ToastUtils.show(R.string.pair_txt);
                        break;
                    }
                    state = 2;
                    dismiss();
                    break;
                case R.id.imgv_pip: // 画中画

                    if (!online) {
                        ToastUtils.show(R.string.pair_txt);
                        break;
                    }
                    state = 3;
                    dismiss();
                    break;
                case R.id.imgv_vr: // vr

                    if (!online) {
                        ToastUtils.show(R.string.pair_txt);
                        break;
                    }
                    state = 4;
                    dismiss();
                    break;
                case R.id.imgv_speed: // 速度

                    // Cycles 1 -> 2 (label 100%), 2 -> 0 (30%), 0 -> 1 (60%), so the label names
                    // the level just chosen; the listener receives only code 5, not the level.
                    state = 5;
                    if (speed == 0)
                    {
                        speed ++ ;
                        imgvSpeed.setText("60%");
                    }
                    else if (speed == 1)
                    {
                        speed ++ ;
                        imgvSpeed.setText("100%");
                    }
                    else if (speed == 2)
                    {
                        speed = 0 ;
                        imgvSpeed.setText("30%");
                    }

                    Dbug.i("FunctionDialog","speed = "+speed);

                    dismiss();
                    break;
                case R.id.imgv_point: // 定点

                    // Codes 6, 7, 8, 16 and 17, like speed, are returned without checking online.
                    state = 6;
                    dismiss();
                    break;
                case R.id.imgv_points: // 定点巡航

                    state = 7;
                    dismiss();
                    break;
                case R.id.imgv_self: // 自拍

                    state = 8;
                    dismiss();
                    break;
                case R.id.imgv_follow: // 跟随

                    if (!online) {
                        ToastUtils.show(R.string.pair_txt);
                        break;
                    }
                    state = 9;
                    dismiss();
                    break;
                case R.id.imgv_nohead: // 无头模式

                    if (!online) {
                        ToastUtils.show(R.string.pair_txt);
                        break;
                    }
                    state = 10;
                    dismiss();
                    break;
                case R.id.imgv_gesture: // 手势

                    if (!online) {
                        ToastUtils.show(R.string.pair_txt);
                        break;
                    }
                    state = 11;
                    dismiss();
                    break;
                case R.id.imgv_music: // 音乐

                    if (!online) {
                        ToastUtils.show(R.string.pair_txt);
                        break;
                    }
                    state = 12;
                    dismiss();
                    break;
                case R.id.imgv_filter: // 滤镜

                    if (!online) {
                        ToastUtils.show(R.string.pair_txt);
                        break;
                    }
                    state = 13;
                    dismiss();
                    break;
                case R.id.imgv_rotate: // 360

                    if (!online) {
                        ToastUtils.show(R.string.pair_txt);
                        break;
                    }
                    state = 14;
                    dismiss();
                    break;

                case R.id.imgv_pano: // 全景

                    if (!online) {
                        ToastUtils.show(R.string.pair_txt);
                        break;
                    }
                    state = 15;
                    dismiss();
                    break;
                case R.id.imgv_yun: // 云台

                    state = 16;
                    dismiss();
                    break;

                case R.id.imgv_find: // 找不到

                    state = 17;
                    dismiss();
                    break;
            }
        }
    };

    // 显示对话框,设置在线状态和选中的功能
    public void show(boolean is_online , int n ) {

        // Cleared first so a dismissal with no button pressed reports -1 rather than the previous
        // choice.
        state = -1 ;
        online = is_online ;
        setBtnSelected(n);
        super.show();
    }

    @Override
    public void dismiss() {

        // The listener is told before super.dismiss; since Dialog.cancel also ends in dismiss, a
        // back-press close reports the current state too, normally -1.
        m_listener.on_gps_dialog_listener(state,out_value);
        super.dismiss();
    }

    public void resetState(){
        // Lets a caller clear the pending code so the next dismissal reports -1.
        state = -1 ;
    }

    /**
     * n uses the same codes as state; the highlights are cleared first, leaving at most the button
     * for n, if it has one, selected.
     */
    public void setBtnSelected(int n ){

        // imgvFind is bound last in initUI, so a non-null value means onCreate has run; before
        // that, for example when show calls this ahead of the first super.show, the method does
        // nothing.
        if (imgvFind != null) {

            imgvCali.setSelected(false);
            imgvSwitch.setSelected(false);
            imgvFlip.setSelected(false);
            imgvPip.setSelected(false);
            imgvVr.setSelected(false);
            imgvPoint.setSelected(false);
            imgvPoints.setSelected(false);
            imgvSelf.setSelected(false);
            imgvFollow.setSelected(false);
            imgvNoHead.setSelected(false);
            imgvGesture.setSelected(false);
            imgvMusic.setSelected(false);
            imgvFilter.setSelected(false);
            imgvRotate.setSelected(false);
            imgvPano.setSelected(false);
            imgvFind.setSelected(false);

            // Codes 0, 1, 2, 5 and 16, and any value outside 0-17 such as -1, have no highlight
            // and just leave every cleared button unselected.
            switch (n) {
                case 1: // 切换

                    break;
                case 2: // 翻转

                    break;
                case 3: // 画中画

                    imgvPip.setSelected(true);
                    break;
                case 4: // vr

                    imgvVr.setSelected(true);
                    break;
                case 5: // 速度

                    break;
                case 6: // 定点

                    imgvPoint.setSelected(true);
                    break;
                case 7: // 定点巡航

                    imgvPoints.setSelected(true);
                    break;
                case 8: // 自拍

                    imgvSelf.setSelected(true);

                    break;
                case 9: // 跟随

                    imgvFollow.setSelected(true);
                    break;
                case 10: // 无头模式

                    imgvNoHead.setSelected(true);
                    break;
                case 11: // 手势

                    imgvGesture.setSelected(true);
                    break;
                case 12: // 音乐

                    imgvMusic.setSelected(true);
                    break;
                case 13: // 滤镜

                    imgvFilter.setSelected(true);
                    break;
                case 14: // 360

                    imgvRotate.setSelected(true);
                    break;
                case 15: // 全景

                    imgvPano.setSelected(true);
                    break;
                case 16: // 云台

                    break;
                case 17: // 找不到

                    imgvFind.setSelected(true);
                    break;

            }
        }

    }
}
