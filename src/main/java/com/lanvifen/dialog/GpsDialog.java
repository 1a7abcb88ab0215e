/*
 * Shows a confirm/cancel dialog with a title, message, image and two buttons, and reports one
 * boolean to the DialogListener given at construction. Both buttons play sound 3, set the shared
 * state flag (true for the confirm button, false for cancel) and then dismiss. The overridden
 * dismiss is the single place the listener is called, so any dismissal, including one not started
 * by a button, reports the flag's current value.
 */
package com.lanvifen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Util.SoundPoolUtil;
import com.lanvifen.rxdrone.R;

public class GpsDialog  extends Dialog {
    private TextView title;
    private TextView message;
    private ImageView mImageView;
    private Button sure;
    private Button cancel;
    private LayoutInflater inflater;

    private DialogListener m_listener;
    private Activity m_context;
    /**
     * Result handed to the listener on dismiss; it starts false and is never reset, so it keeps
     * the last button's value across showings.
     */
    private boolean state = false ;

    public interface DialogListener {
        void on_dialog_listener(boolean state);
    }

    public GpsDialog(Activity context, DialogListener listener) {
        super(context, R.style.Dialog);
        setTitle("");

        m_listener = listener;
        m_context = context;

        // 加载自定义的对话框布局
        inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The content view is set in the constructor, so the findViewById lookups below succeed
        // before the dialog is shown and the setd* setters can be used right after construction.
        View view = inflater.inflate(R.layout.gps_dialog, null, false);
        setContentView(view);

        // 获取自定义对话框中的控件

        title = (TextView) findViewById(R.id.title_d);
        message = (TextView) findViewById(R.id.message_tip);
        mImageView = (ImageView) findViewById(R.id.dialog_warrimg);
        sure = (Button) findViewById(R.id.sure);
        cancel = (Button) findViewById(R.id.cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SoundPoolUtil.getInstance( m_context.getApplicationContext()).play(3);
                state = true ;
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SoundPoolUtil.getInstance( m_context.getApplicationContext()).play(3);
                state = false ;
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss on every dismissal path, reporting state as the last button
        // left it, or false if no button has been pressed yet.
        m_listener.on_dialog_listener(state);

    }

    // 设置标题字符
    public void setdTitle(int t){
        // The setd* setters take string resource ids, not literal text.
        title.setText(t);
    }
    // 设置消息文字
    public void setdMessage(int m){
        message.setText(m);

    }
    // 设置确定按钮文字
    public void setdPositiveButton(int s){
        sure.setText(s);
    }

    // 设置取消按钮文字
    public void setdNegativeButton(int n){
        cancel.setText(n);
    }
}
