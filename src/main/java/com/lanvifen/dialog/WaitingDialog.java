/*
 * A progress dialog created on the application context rather than an activity, so it can be made
 * without one; its text can be set or changed while it is showing. Only a cancel, not a plain
 * dismiss, reaches the optional listener.
 */
package com.lanvifen.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lanvifen.rxdrone.MainApplication;
import com.lanvifen.rxdrone.R;

/**
 * Spinner with a message. Built without an owner, so it uses the application context; a cancel
 * (when cancelable) is reported through OnWaitingDialog.
 */
public class WaitingDialog extends Dialog {

    public interface OnWaitingDialog {
        void onCancelDialog();
    }

    private TextView content;
    private OnWaitingDialog m_listener;

    public WaitingDialog() {
        super(MainApplication.getApplication(), R.style.Dialog);
        View view = View.inflate(getContext(), R.layout.dialog_waiting_box, null);
        setContentView(view);
        content = (TextView) view.findViewById(R.id.waiting_text);
        // Android calls OnCancelListener for back-key or outside-touch cancels and for cancel(),
        // not for dismiss(), so hiding the dialog in code reports nothing.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (m_listener != null) {
                    m_listener.onCancelDialog();
                }
            }
        });
    }

    public void setNotifyContent(String msg) {
        content.setText(msg);
    }

    public void updateNotifyContent(String msg) {
        content.setText(msg);
    }

    public void setOnWaitingDialog(OnWaitingDialog listener) {
        m_listener = listener;
    }

    /**
     * Shows the dialog; the tag is not used.
     */
    public void showToastShort(String tag) {
        show();
    }
}
