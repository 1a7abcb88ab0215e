// Stand-in for the gesture library's result type (com.thinkjoy.zhthinkjoygesturedetectlib):
// type 0 none, 1 palm, 2 OK, 3 V sign; gestureRectangle = top-left and bottom-right corners.
package com.thinkjoy.zhthinkjoygesturedetectlib;

import android.graphics.Point;

public class GestureInfo {
    public int type;
    public Point[] gestureRectangle = {new Point(), new Point()};
}
