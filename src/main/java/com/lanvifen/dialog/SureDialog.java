/*
 * A reusable yes/no panel on the confirm-box layout: the caller sets the question with setTitle
 * and may turn the panel red with setBackground before showing. Answers go through DeleteDialog's
 * listener with both selection flags false, the pressed button as state and in_value handed back,
 * after sound 3 and dismiss.
 */
package com.lanvifen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Util.SoundPoolUtil;
import com.lanvifen.rxdrone.R;

/**
 * Generic OK/cancel question. setTitle sets the question text; OK reports state true and cancel
 * state false through a DeleteDialog listener (with no selection, both flags false).
 */
public class SureDialog extends Dialog {

    private TextView title;
    private Button sure;
    private Button cancel;
    private View panel;
    private LayoutInflater inflater;

    private DeleteDialog.DeleteDialogListener m_listener;
    private Context m_context;
    private int out_value;

    public SureDialog(Context context, DeleteDialog.DeleteDialogListener listener, int in_value) {
        super(context, R.style.Dialog);
        m_context = context;
        m_listener = listener;
        out_value = in_value;

        // 加载自定义的对话框布局
        inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated root is kept as panel so setBackground can recolour it later.
        panel = inflater.inflate(R.layout.dialog_confirm_box, null, false);
        setContentView(panel);

        title = (TextView) findViewById(R.id.confirm_title);
        sure = (Button) findViewById(R.id.confirm_sure);
        cancel = (Button) findViewById(R.id.confirm_cancel);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtil.getInstance(m_context.getApplicationContext()).play(3);
                dismiss();
                // The listener is called without a null check, so one must be given.
                m_listener.on_delete_dialog_listener(false, false, true, out_value);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtil.getInstance(m_context.getApplicationContext()).play(3);
                dismiss();
                m_listener.on_delete_dialog_listener(false, false, false, out_value);
            }
        });
    }

    /**
     * Writes into the layout's text view instead of the window title; title is only found after
     * setContentView, so the constructor does not call setTitle the way the other dialogs do.
     */
    @Override
    public void setTitle(CharSequence t) {
        title.setText(t);
    }

    // true: warning (red) panel, false: the plain one
    public void setBackground(boolean warn) {
        panel.setBackgroundColor(warn ? 0xEE8B1A1A : 0xEE263238);
    }
}
