/*
 * Joystick whose knob and reported x move only sideways; every report keeps y at 128.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A stick that slides left and right only; the reported y stays at the centre, 128.
 */
public class LeftRockerBgView extends RockerBgView {
    public LeftRockerBgView(Context context) {
        super(context);
        // Set after super; measureWheel runs later from onSizeChanged, so travel is already worked
        // out from the width.
        horizontalOnly = true;
    }

    public LeftRockerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalOnly = true;
    }
}
