/*
 * Edits the beginner-protection limits (flight distance, flight height and return height) with
 * three RxSeekBars and a switch, and reports them through a GpsWSListener when the dialog closes.
 * A seek position p stands for the value p + 20, so the default 30 sits at position 10. While the
 * switch is on, the bars are disabled and the values are forced back to 30; turning it off enables
 * them. A separate light button toggles isLight and reports it at once. setHuiyuan changes both
 * what is shown and how dismiss scales the values it sends.
 */
package com.lanvifen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvifen.rxdrone.R;
import com.lanvifen.widget.RxSeekBar;
import com.kyleduo.switchbutton.SwitchButton;

public class GpsNewerDialog extends Dialog {


    /**
     * Beginner-mode flag; true by default and kept in step with newer_switch once its listener is
     * attached.
     */
    private boolean isNewer = true;
    private boolean isLight = false;
    private boolean isHuiyuan = false;

    // 新手保护参数
    private int flightDistance = 30;
    private int flightHeight = 30;
    private int returnHeight = 30;

    private GpsWSListener mGpsWSListener;


    TextView title;
    SwitchButton newer_switch;
    TextView text_mode;
    TextView text_message;
    TextView text_distance;
    TextView text_height;
    TextView text_return;

    ImageButton exit;
    ImageButton con_light;
    LinearLayout linear_rth;

    RxSeekBar distance_seek;
    RxSeekBar height_seek;
    RxSeekBar return_seek;

    private LayoutInflater inflater;
    private Activity m_context;

    public GpsNewerDialog(Activity context) {
        super(context, R.style.Dialog);
        setTitle("");

        m_context = context;

        // 加载自定义的对话框布局
        inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_seekbar, null, false);

        title = (TextView) view.findViewById(R.id.title);
        newer_switch = (SwitchButton) view.findViewById(R.id.newer_switch);
        text_mode = (TextView) view.findViewById(R.id.newer_mode);
        text_message = (TextView) view.findViewById(R.id.newer_message);
        text_distance = (TextView) view.findViewById(R.id.gpsdistance);
        text_height = (TextView) view.findViewById(R.id.gpsheight);
        text_return = (TextView) view.findViewById(R.id.gpsreturn);
        exit = (ImageButton) view.findViewById(R.id.exit);
        con_light = (ImageButton) view.findViewById(R.id.con_light);
        linear_rth = (LinearLayout) view.findViewById(R.id.linear_rth);

        distance_seek = (RxSeekBar) view.findViewById(R.id.distance_seek);
        height_seek = (RxSeekBar) view.findViewById(R.id.height_seek);
        return_seek = (RxSeekBar) view.findViewById(R.id.return_seek);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        con_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGpsWSListener != null){
                    // Toggled only when a listener is set, so the stored state never differs from
                    // the one last reported.
                    isLight = !isLight;
                    mGpsWSListener.OnLightState( isLight );
                }
            }
        });


        distance_seek.onClickEvent( new RxSeekBar.ICallBack() {
            @Override
            public void onClickButton(int position) {

                // Position to value: for example, position 10 shows and stores 30.
                text_distance.setText(""+(position+20));
                flightDistance = position+20 ;
            }
        });

        height_seek.onClickEvent( new RxSeekBar.ICallBack() {
            @Override
            public void onClickButton(int position) {

                text_height.setText(""+(position+20));
                flightHeight = position+20 ;
            }
        });

        return_seek.onClickEvent( new RxSeekBar.ICallBack() {
            @Override
            public void onClickButton(int position) {

                text_return.setText(""+(position+20));
                returnHeight = position+20 ;
            }
        });

        // 把seekbar默认的值 刷新一次
        setContentView(view);

        // Value to position: 30 - 20 = 10, the inverse of the callbacks' + 20.
        distance_seek.setPosition(flightDistance-20);
        height_seek.setPosition(flightHeight-20);
        return_seek.setPosition(returnHeight-20);

        // 监听开关
        newer_switch.setChecked(true);
        distance_seek.setEnable(false);
        height_seek.setEnable(false);
        return_seek.setEnable(false);

        newer_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                distance_seek.setEnable(!isChecked);
                height_seek.setEnable(!isChecked);
                return_seek.setEnable(!isChecked);

                isNewer = isChecked ;
                // Turning beginner mode back on resets all three values to 30 and moves each bar
                // to position 10.
                if( isNewer ) {
                    flightDistance = 30 ;
                    flightHeight = 30 ;
                    returnHeight = 30 ;
                    distance_seek.setPosition(10);
                    height_seek.setPosition(10);
                    return_seek.setPosition(10);
                }
            }
        });


        // isHuiyuan is still false during construction, so only a later setHuiyuan call hides the
        // return-height row.
        if ( isHuiyuan ){
            linear_rth.setVisibility(View.GONE);
        }

        newer_switch.setChecked(isNewer);
    }

    @Override
    public void show() {
        super.show();

        // Applied after super.show, making the window fill the screen with the decor padding
        // removed.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void dismiss() {

        if(mGpsWSListener != null){

            if ( isHuiyuan ){
                // With isHuiyuan the three values are sent unchanged.
                mGpsWSListener.OnNewerParam( isNewer , flightDistance  , flightHeight  , returnHeight );

            } else {
                // Otherwise distance and height are divided by 4 with integer division (30 becomes
                // 7, 21 becomes 5), while return height is sent as is.
                mGpsWSListener.OnNewerParam( isNewer , flightDistance/4  , flightHeight/4  , returnHeight );
            }
        }

        super.dismiss();
    }


    public interface GpsWSListener {

        void OnNewerParam(boolean newer, int distance , int height, int rth);
        void OnLightState(boolean on);

    }

    public void setListener(GpsWSListener mListener) {
        this.mGpsWSListener = mListener;
    }

    // isHuiyuan 为真时隐藏返航高度的设置
    public void setHuiyuan( boolean v ){

        isHuiyuan = v ;

        if ( isHuiyuan  ){
            // The null check covers a call made before the row has been looked up.
            if ( linear_rth != null ){
                linear_rth.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The argument order is height, distance, return height, unlike the field order. With
     * isHuiyuan, isNewer becomes true only when distance and height are both exactly 30, and the
     * switch is set to match.
     */
    public void setData( int h  , int d , int rth){

        flightDistance = d ;
        flightHeight = h ;
        returnHeight = rth ;

        if ( isHuiyuan ){
            if ( flightDistance == 30 && flightHeight == 30  ){
                isNewer = true ;
            }else {
                isNewer = false ;
            }

            if ( newer_switch != null ){
                newer_switch.setChecked(isNewer);
            }
        }

        if ( distance_seek != null ) {

            // Positions are value - 20, so for example 50 moves the bar to 30, and a value below
            // 20 gives a negative position.
            distance_seek.setPosition(flightDistance-20);
            height_seek.setPosition(flightHeight-20);
            return_seek.setPosition(returnHeight-20);
        }
    }

    public void setNewer( boolean v){
        // Changes only the field, not newer_switch or the enabled state of the bars; dismiss
        // reports this value.
        isNewer = v ;
    }

}
