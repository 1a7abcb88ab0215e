// Stand-in for the stream SDK's contrast compressor: pulls each colour channel of a mutable
// bitmap a quarter of the way towards mid-grey, in place.
package com.jieli.lib.stream.tools;

import android.graphics.Bitmap;

public class ContrastCompress {
    public void compress(Bitmap bitmap) {
        if (bitmap == null || !bitmap.isMutable()) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i], out = c & 0xff000000;
            for (int shift = 0; shift < 24; shift += 8) {
                int v = (c >> shift) & 0xff;
                out |= (128 + (v - 128) * 3 / 4) << shift;
            }
            px[i] = out;
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    public void release() {
    }
}
