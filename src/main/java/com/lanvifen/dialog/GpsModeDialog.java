/*
 * Offers three flight-mode buttons (codes 0, 1 and 2, as listed at the state field) and reports
 * the pick, along with the in_value from the constructor, to a GpsCaliDialog.GpsDialogListener.
 * Each button plays sound 3, sets state, calls the listener itself and then dismisses. dismiss
 * adds nothing, so closing the dialog any other way reports nothing.
 */
package com.lanvifen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.Util.SoundPoolUtil;
import com.lanvifen.rxdrone.R;

public class GpsModeDialog extends Dialog {

    private Button hold;
    private Button guang;
    private Button gps;

    // 当前选择的模式
    // -1 表示本窗口被取消
    // 0 表示悬停模式
    // 1 表示光流模式
    // 2 表示gps模式

    private int state = -1 ;
    /**
     * Set by setText so onCreate knows to copy the stored labels onto the buttons.
     */
    private boolean refresh = false;
    private LayoutInflater inflater;

    private GpsCaliDialog.GpsDialogListener m_listener;
    private Activity m_context;
    private int out_value ;

    private String text_1 ;
    private String text_2 ;
    private String text_3 ;


    public GpsModeDialog(Activity context,  GpsCaliDialog.GpsDialogListener listener, int in_value) {
        super(context, R.style.Dialog);
        setTitle("");
        m_listener = listener;
        m_context = context;
        // 加载自定义的对话框布局
        inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_gpsmode, null, false);

        out_value  = in_value ;

        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 悬停
        hold =  (Button) findViewById(R.id.gps_hold);
        hold.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundPoolUtil.getInstance( m_context.getApplicationContext()).play(3);
                state = 0;
                // The listener gets the result before dismiss, directly from the click handler
                // rather than from dismiss.
                m_listener.on_gps_dialog_listener(state, out_value);
                dismiss();
            }
        });

        // 光流
        guang =  (Button) findViewById(R.id.gps_guang);
        guang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundPoolUtil.getInstance( m_context.getApplicationContext()).play(3);
                state = 1;
                m_listener.on_gps_dialog_listener(state, out_value);
                dismiss();
            }
        });

        // gps
        gps =  (Button) findViewById(R.id.gps_gps);
        gps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundPoolUtil.getInstance( m_context.getApplicationContext()).play(3);
                state = 2;
                m_listener.on_gps_dialog_listener(state, out_value);
                dismiss();
            }
        });

        // 可视化数据
        if ( refresh ){

            refresh = false ;
            hold.setText(text_1);
            guang.setText(text_2);
            gps.setText(text_3);

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void resetState(){
        // Only resets the field; each shown path that reports state sets it to 0, 1 or 2 first.
        state = -1 ;
    }

    // 可视化数据
    public void setText(String t1 , String t2 , String t3){
        // Only stores the labels and flags them; no button text changes here.
        refresh = true ;
        text_1 = t1 ;
        text_2 = t2 ;
        text_3 = t3 ;

    }
}
