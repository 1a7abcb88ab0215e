/*
 * Builds the connection help dialog from its layout and fills every text from resources resolved
 * in the requested language. The status line formats the chosen drone type's name into the online
 * or offline string, and the close button plays sound 3 and dismisses.
 */
package com.lanvifen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Util.SoundPoolUtil;
import com.lanvifen.rxdrone.R;

import java.util.Locale;

/**
 * How to connect to the drone's Wi-Fi, in English or Chinese, with the current link state and
 * the selected drone type (0 GPS, 1 Wi-Fi, 2 H5).
 */
public class ConnectDialog extends Dialog {

    private TextView state;
    private TextView steps;
    private Button close;
    private LayoutInflater inflater;

    private Activity m_context;

    public ConnectDialog(Activity context, boolean online, int droneType, boolean english) {
        super(context, R.style.Dialog);
        setTitle("");
        m_context = context;

        // 加载自定义的对话框布局
        inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_connect_help, null, false);
        setContentView(view);

        state = (TextView) findViewById(R.id.connect_state);
        steps = (TextView) findViewById(R.id.connect_steps);
        close = (Button) findViewById(R.id.connect_close);

        // The texts follow the language asked for, not the phone's.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        // Only this copy changes, not the context's own configuration, so just the Resources from
        // createConfigurationContext below use this locale and the activity keeps its language.
        conf.setLocale(english ? Locale.ENGLISH : Locale.CHINESE);
        Resources res = context.createConfigurationContext(conf).getResources();
        String[] types = res.getStringArray(R.array.dui_drone_types);
        // An index outside the array falls back to the first name: with three types, droneType 5
        // or -1 both show types[0].
        String type = types[droneType >= 0 && droneType < types.length ? droneType : 0];
        ((TextView) findViewById(R.id.connect_title)).setText(res.getString(R.string.how_connect));
        // The type name is the format argument of both the online and the offline string.
        state.setText(res.getString(online ? R.string.dui_connect_online : R.string.dui_connect_offline, type));
        steps.setText(res.getString(R.string.dui_connect_steps));
        close.setText(res.getString(R.string.dui_close));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtil.getInstance(m_context.getApplicationContext()).play(3);
                dismiss();
            }
        });
    }
}
