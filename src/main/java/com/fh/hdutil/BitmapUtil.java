package com.fh.hdutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

/**
 * Renders a frame into a new bitmap of the target size the way the preview shows it: stretched
 * to the size, then rotated and zoomed about the centre and moved by the preview offset.
 */
public class BitmapUtil {

    /**
     * @param flipY true for pixels read back from GL, whose rows run bottom-up
     */
    public static Bitmap adjustBitmapSizeByC(Bitmap src, int width, int height, float dx, float dy,
                                             int angle, float scale, Paint paint, boolean flipY) {
        return draw(src, 0, 0, src == null ? 0 : src.getWidth(), src == null ? 0 : src.getHeight(),
                width, height, dx, dy, angle, scale, paint, flipY);
    }

    /**
     * Like adjustBitmapSizeByC for the part of src at (x, y) sized cropW x cropH (-1 = to the
     * edge), with no offset.
     */
    public static Bitmap adjustPhotoRotationByC(Bitmap src, int width, int height, int x, int y,
                                                int cropW, int cropH, int angle, int scale,
                                                Paint paint, boolean flipY) {
        if (src == null) return null;
        int w = cropW < 0 ? src.getWidth() - x : cropW;
        int h = cropH < 0 ? src.getHeight() - y : cropH;
        return draw(src, x, y, w, h, width, height, 0, 0, angle, scale, paint, flipY);
    }

    private static Bitmap draw(Bitmap src, int x, int y, int w, int h, int width, int height,
                               float dx, float dy, int angle, float scale, Paint paint, boolean flipY) {
        if (src == null || w <= 0 || h <= 0) return null;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        m.setTranslate(-x, -y);
        m.postScale((float) width / w, (float) height / h * (flipY ? -1 : 1));
        if (flipY) m.postTranslate(0, height);
        m.postRotate(angle, width / 2f, height / 2f);
        m.postScale(scale, scale, width / 2f, height / 2f);
        m.postTranslate(dx, dy);
        Paint p = paint != null ? paint : new Paint(Paint.FILTER_BITMAP_FLAG);
        new Canvas(out).drawBitmap(src, m, p);
        return out;
    }

    public static Bitmap getBitmapSizeByC(Bitmap src, int width, int height) {
        if (src == null) return null;
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    public static byte[] bitmap2bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }
}
