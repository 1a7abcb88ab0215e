/*
 * A RockerBgView that turns on repeat-while-held in both constructors, and that can take its size
 * again and recentre when asked.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pan stick of the zoomed picture. While held it reports its position again every 50 ms, so
 * a stick kept off centre keeps moving the picture.
 */
public class TranRockerBgView extends RockerBgView {
    public TranRockerBgView(Context context) {
        super(context);
        // Set after super, so the flag is in place before any touch. Layout inflation uses the
        // two-argument constructor, so both constructors set it.
        repeatWhileHeld = true;
    }

    public TranRockerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        repeatWhileHeld = true;
    }

    /** Takes the current size again (the view may have been laid out while gone) and centres. */
    public void initWidth() {
        measureWheel();
        resetRocker();
    }
}
