/*
 * Shows the confirmation panel with the delete question and returns the caller's two selection
 * flags and in_value unchanged through the listener, adding only which button was pressed. The
 * background flag picks one of two panel colours. Each button plays sound 3, dismisses the dialog
 * and only then calls the listener, so the listener runs with the dialog already closing.
 */
package com.lanvifen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Util.SoundPoolUtil;
import com.lanvifen.rxdrone.R;

/**
 * Asks before deleting the selected photos/videos. Both buttons report to the listener, with
 * state true for delete and false for cancel, and hand back the selection flags and value as given.
 */
public class DeleteDialog extends Dialog {

    public interface DeleteDialogListener {
        void on_delete_dialog_listener(boolean selectedPicsNull, boolean selectedVideosNull, boolean state, int value);
    }

    private TextView message;
    private Button sure;
    private Button cancel;
    private LayoutInflater inflater;

    private DeleteDialogListener m_listener;
    private Activity m_context;
    private boolean picsNull;
    private boolean videosNull;
    /**
     * Opaque to the dialog: it is handed back unchanged so the caller can match the answer to its
     * own request.
     */
    private int out_value;

    public DeleteDialog(Activity context, boolean selectedPicsNull, boolean selectedVideosNull,
                        DeleteDialogListener listener, int in_value, boolean background) {
        super(context, R.style.Dialog);
        setTitle("");
        m_context = context;
        // Both buttons call the listener without a null check, so one must be given.
        m_listener = listener;
        picsNull = selectedPicsNull;
        videosNull = selectedVideosNull;
        out_value = in_value;

        // 加载自定义的对话框布局
        inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then set as content, so the background colour set below
        // applies to this root view.
        View view = inflater.inflate(R.layout.dialog_confirm_box, null, false);
        setContentView(view);

        message = (TextView) findViewById(R.id.confirm_title);
        sure = (Button) findViewById(R.id.confirm_sure);
        cancel = (Button) findViewById(R.id.confirm_cancel);
        message.setText(R.string.dui_delete_selected);
        // true: warning (red) panel, false: the plain one
        view.setBackgroundColor(background ? 0xEE8B1A1A : 0xEE263238);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtil.getInstance(m_context.getApplicationContext()).play(3);
                dismiss();
                m_listener.on_delete_dialog_listener(picsNull, videosNull, true, out_value);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtil.getInstance(m_context.getApplicationContext()).play(3);
                dismiss();
                m_listener.on_delete_dialog_listener(picsNull, videosNull, false, out_value);
            }
        });
    }
}
