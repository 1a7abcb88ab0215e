/*
 * Inflates the master-mode help layout and wires its two buttons; each plays sound 3, dismisses
 * and tells the listener whether the user agreed. Its listener type shares the name of
 * DeleteDialog's but is a separate interface carrying only that boolean.
 */
package com.lanvifen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.Util.SoundPoolUtil;
import com.lanvifen.rxdrone.R;

/**
 * Explains master (follow) mode before it is switched on. OK reports true, cancel reports false.
 */
public class MasterHelpDialog extends Dialog {

    public interface DeleteDialogListener {
        void on_delete_dialog_listener(boolean state);
    }

    private Button sure;
    private Button cancel;
    private LayoutInflater inflater;

    /**
     * Required: both buttons call it without a null check.
     */
    private DeleteDialogListener m_listener;
    private Context m_context;

    /**
     * Takes any Context, not only an Activity; the sound pool is reached through its application
     * context.
     */
    public MasterHelpDialog(Context context, DeleteDialogListener listener) {
        super(context, R.style.Dialog);
        m_context = context;
        m_listener = listener;

        // 加载自定义的对话框布局
        inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_master_help, null, false);
        setContentView(view);

        sure = (Button) findViewById(R.id.master_sure);
        cancel = (Button) findViewById(R.id.master_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtil.getInstance(m_context.getApplicationContext()).play(3);
                dismiss();
                // true for OK; cancel sends false, so one callback handles both outcomes.
                m_listener.on_delete_dialog_listener(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtil.getInstance(m_context.getApplicationContext()).play(3);
                dismiss();
                m_listener.on_delete_dialog_listener(false);
            }
        });
    }
}
