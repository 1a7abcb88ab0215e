/*
 * Checks that ViewUtils.inject fills @ViewInject fields and wires @OnClick methods on a view, both
 * declared private, by looking the ids up inside that view.
 */
package com.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.lanvifen.rxdrone.R;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewUtilsTest {

    static class Panel extends FrameLayout {
        @ViewInject(R.id.m_ssid)
        private TextView ssid;
        /**
         * No child carries this id, so injection must leave the field null rather than fail.
         */
        @ViewInject(R.id.how_to)
        private TextView missing;
        private View clicked;

        Panel(Context context) {
            super(context);
            TextView child = new TextView(context);
            child.setId(R.id.m_ssid);
            addView(child);
        }

        @OnClick(R.id.m_ssid)
        private void onSsid(View view) {
            clicked = view;
        }
    }

    @Test
    public void injectFillsFieldsAndWiresClicks() {
        // An application context is enough, because the panel is never attached to an activity.
        Panel panel = new Panel(RuntimeEnvironment.getApplication());
        ViewUtils.inject(panel);

        assertSame(panel.findViewById(R.id.m_ssid), panel.ssid);
        assertEquals(null, panel.missing);
        // performClick runs the injected listener, which must pass the clicked view itself to
        // onSsid.
        panel.ssid.performClick();
        assertSame(panel.ssid, panel.clicked);
    }
}
