/*
 * Shows two radio groups, filters and split layouts, with the caller's current choices checked,
 * and reports each new pick through the callback as the position of the checked button in its
 * group. Close only dismisses, with no sound and no report; the picks already reported stay in
 * effect.
 */
package com.lanvifen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.Util.SoundPoolUtil;
import com.lanvifen.rxdrone.R;

/**
 * Filter and split-screen picker. Each row is a radio group whose position is the number: filter
 * 0 is no filter, 1-7 the video filters; split 0 is one picture. A pick is reported at once.
 */
public class RenderDialog extends Dialog {

    public interface FilterCallback {
        void onFilteSuccess(int filterNumber);

        void onSplitSuccess(int splitNumber);
    }

    private RadioGroup filterGroup;
    private RadioGroup splitGroup;
    private Button close;
    private LayoutInflater inflater;

    private FilterCallback m_callback;
    private Context m_context;

    public RenderDialog(Context context, int filterNumber, int splitNumber, FilterCallback callback) {
        super(context, R.style.Dialog);
        m_context = context;
        m_callback = callback;

        // 加载自定义的对话框布局
        inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_render_filter, null, false);
        setContentView(view);

        filterGroup = (RadioGroup) findViewById(R.id.render_filters);
        splitGroup = (RadioGroup) findViewById(R.id.render_splits);
        close = (Button) findViewById(R.id.render_close);

        // The current choice is checked before the listeners are attached, so it is not reported.
        check(filterGroup, filterNumber);
        check(splitGroup, splitNumber);

        // Attached after the initial check, so only later changes reach the callback, each also
        // playing sound 3.
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundPoolUtil.getInstance(m_context.getApplicationContext()).play(3);
                // The number is the child position, so each group must hold only its radio
                // buttons, in order; any other child placed before a button would shift that
                // button's number.
                m_callback.onFilteSuccess(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        splitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundPoolUtil.getInstance(m_context.getApplicationContext()).play(3);
                m_callback.onSplitSuccess(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        // Closing reports nothing, because each pick was already reported when it was made.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Leaves the group unchecked when the index is out of range: a filterNumber of 9 in a group of
     * eight buttons checks nothing.
     */
    private void check(RadioGroup group, int index) {
        if (index >= 0 && index < group.getChildCount()) {
            ((RadioButton) group.getChildAt(index)).setChecked(true);
        }
    }
}
