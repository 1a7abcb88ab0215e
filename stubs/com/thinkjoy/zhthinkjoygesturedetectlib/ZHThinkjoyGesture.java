// Stand-in for the native hand-gesture detector ZHThinkjoyGesture. This one finds skin-coloured
// pixels (YCbCr skin range) on a coarse grid and, when the skin area is large and dense enough,
// reports it with its bounding box: as a V sign (type 3) when a row near its top crosses two
// separate fingers (runs of two or more cells), else as an open palm (type 1); it tells no other
// gestures apart.
package com.thinkjoy.zhthinkjoygesturedetectlib;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class ZHThinkjoyGesture {
    private static final int GRID = 64;
    private static ZHThinkjoyGesture instance;

    public static synchronized ZHThinkjoyGesture getInstance(Context context) {
        if (instance == null) instance = new ZHThinkjoyGesture();
        return instance;
    }

    /** The native library loaded its models here; the skin test needs none. */
    public void init() {
    }

    public void gestureDetect(Bitmap bitmap, List<GestureInfo> result) {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), step = Math.max(1, w / GRID);
        boolean[] skin = new boolean[(w / step) * (h / step)];
        for (int gy = 0; gy < h / step; gy++) {
            for (int gx = 0; gx < w / step; gx++) {
                int c = bitmap.getPixel(gx * step, gy * step);
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                int cb = 128 + (-43 * r - 85 * g + 128 * b) / 256;
                int cr = 128 + (128 * r - 107 * g - 21 * b) / 256;
                skin[gy * (w / step) + gx] = isSkin(cb, cr);
            }
        }
        detect(skin, w / step, h / step, step, result);
    }

    /** format 1: NV21 (Y plane, then interleaved V/U at half resolution). */
    public void gestureDetect(byte[] yuv, int format, int width, int height, List<GestureInfo> result) {
        int step = Math.max(2, width / GRID) & ~1, ySize = width * height;
        boolean[] skin = new boolean[(width / step) * (height / step)];
        for (int gy = 0; gy < height / step; gy++) {
            for (int gx = 0; gx < width / step; gx++) {
                int c = ySize + (gy * step / 2) * width + gx * step;
                skin[gy * (width / step) + gx] = isSkin(yuv[c + 1] & 0xFF, yuv[c] & 0xFF);
            }
        }
        detect(skin, width / step, height / step, step, result);
    }

    private static boolean isSkin(int cb, int cr) {
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    private static void detect(boolean[] skin, int gw, int gh, int step, List<GestureInfo> result) {
        int x0 = gw, y0 = gh, x1 = -1, y1 = -1, count = 0;
        for (int y = 0; y < gh; y++) {
            for (int x = 0; x < gw; x++) {
                if (!skin[y * gw + x]) continue;
                count++;
                x0 = Math.min(x0, x); x1 = Math.max(x1, x);
                y0 = Math.min(y0, y); y1 = Math.max(y1, y);
            }
        }
        // at least 2% of the frame, filling at least 40% of its box
        if (count * 50 < gw * gh || count * 5 < (x1 - x0 + 1) * (y1 - y0 + 1) * 2) return;
        GestureInfo info = new GestureInfo();
        // fingers: runs of at least two skin cells (a single cell is edge noise)
        int row = y0 + (y1 - y0) / 6, runs = 0, length = 0;
        for (int x = x0; x <= x1 + 1; x++) {
            if (x <= x1 && skin[row * gw + x]) {
                length++;
            } else {
                if (length >= 2) runs++;
                length = 0;
            }
        }
        info.type = runs >= 2 ? 3 : 1;
        info.gestureRectangle[0].set(x0 * step, y0 * step);
        info.gestureRectangle[1].set((x1 + 1) * step, (y1 + 1) * step);
        result.add(info);
    }
}
