/*
 * Inflates a four-button choice layout; every button shares one click path that plays sound 3,
 * dismisses and reports its own index with out_value, while cancel only dismisses and reports
 * nothing. show(count, ...) labels the buttons and hides the unused ones before showing, and the
 * same listener serves every later showing of the dialog.
 */
package com.lanvifen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.Util.SoundPoolUtil;
import com.lanvifen.rxdrone.R;

/**
 * Choice dialog with up to four buttons. A button reports its index (0 to 3) together with
 * out_value to the listener and closes the dialog; cancel reports nothing.
 */
public class GpsCaliDialog extends Dialog {

    public interface GpsDialogListener {
        void on_gps_dialog_listener(int state, int value);
    }

    private Button[] items = new Button[4];
    private Button cancel;
    private LayoutInflater inflater;

    private GpsDialogListener m_listener;
    private Activity m_context;
    private int out_value;

    public GpsCaliDialog(Activity context, GpsDialogListener listener, int in_value) {
        super(context, R.style.Dialog);
        setTitle("");
        m_listener = listener;
        m_context = context;
        out_value = in_value;

        // 加载自定义的对话框布局
        inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_gpscali_choice, null, false);
        setContentView(view);

        items[0] = (Button) findViewById(R.id.cali_item0);
        items[1] = (Button) findViewById(R.id.cali_item1);
        items[2] = (Button) findViewById(R.id.cali_item2);
        items[3] = (Button) findViewById(R.id.cali_item3);
        cancel = (Button) findViewById(R.id.cali_cancel);

        for (int i = 0; i < items.length; i++) {
            // A final copy of the loop index is captured, so each anonymous listener reports the
            // index of its own button, 0 to 3, rather than the loop's end value.
            final int state = i;
            items[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPoolUtil.getInstance(m_context.getApplicationContext()).play(3);
                    dismiss();
                    // The listener is called without a null check, so one must be given.
                    m_listener.on_gps_dialog_listener(state, out_value);
                }
            });
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtil.getInstance(m_context.getApplicationContext()).play(3);
                dismiss();
            }
        });
    }

    /**
     * Shows the first count buttons with the given texts; the others are hidden.
     */
    public void show(int count, String t0, String t1, String t2, String t3) {
        String[] texts = {t0, t1, t2, t3};
        // Every button gets its text even when hidden. count 2 shows items 0 and 1 and hides 2 and
        // 3; count 0 or less hides all four, and 4 or more shows all of them.
        for (int i = 0; i < items.length; i++) {
            items[i].setText(texts[i]);
            items[i].setVisibility(i < count ? View.VISIBLE : View.GONE);
        }
        show();
    }
}
