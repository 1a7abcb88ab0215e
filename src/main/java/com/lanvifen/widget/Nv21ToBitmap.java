/*
 * Converts NV21 camera frames to ARGB bitmaps and back again. The RenderScript path needs
 * initNv21ToBitmap, or the context constructor, to run first. That call creates the RenderScript
 * context and the YUV-to-RGB intrinsic, and both public conversion methods return null while they
 * are missing. nv21ToBitmap builds its input and output allocations on first use and keeps reusing
 * them until reset clears the cached type. bitmapToNv21 encodes in plain Java with integer BT.601
 * formulas.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.fh.util.Dbug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Nv21ToBitmap {

    /**
     * One table entry for each possible 8-bit sample value, 0 to 255.
     */
    private static int COLORSIZE = 256;

    private int[] R_Y, G_Y, B_Y, R_V, G_U, G_V, B_U;  //YUV每份对应的表格

    /**
     * getInstance creates this instance without a context, so its rs stays null and both
     * conversions return null until initNv21ToBitmap is called on it.
     */
    private static Nv21ToBitmap nv21ToBitmap;
    private Context nContext;

    private RenderScript rs;
    private ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic;
    private Type.Builder yuvType, rgbaType;
    private Allocation in, out;

    public static Nv21ToBitmap getInstance(){
        if(nv21ToBitmap == null){
            nv21ToBitmap = new Nv21ToBitmap();
        }
        return nv21ToBitmap;
    }

    public Nv21ToBitmap(){}

    public Nv21ToBitmap(Context context){
        initNv21ToBitmap(context);
    }

    /**
     * Registers this object as the shared instance only when none exists yet. It then creates the
     * RenderScript context and an intrinsic that outputs 4 bytes per pixel.
     */
    public void initNv21ToBitmap(Context context){
        this.nContext = context;
        if(nv21ToBitmap== null){
            nv21ToBitmap = this;
        }
        rs = RenderScript.create(context);
        yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
    }

    /**
     * Clears only the static reference, so the next getInstance call builds a new instance without
     * a context.
     */
    public static void releaseNv21ToBitmap(){
        if(nv21ToBitmap != null){
            nv21ToBitmap = null;
        }
    }

    /**
     * Makes the next nv21ToBitmap call rebuild both allocations. The allocations are sized from
     * the first frame's length, width and height, so call this whenever the frame size changes.
     */
    public void reset(){
        yuvType = null;
    }

    /**
     * Copies the frame into a byte allocation, runs the intrinsic into the RGBA allocation, then
     * copies the result into a new ARGB_8888 bitmap of width x height.
     */
    public Bitmap nv21ToBitmap(byte[] nv21, int width, int height){
        Bitmap bmpout;
        if (rs == null){
            bmpout = null;
        } else {
            if (yuvType == null){
                // The input is sized in bytes from the frame itself; a 640x480 NV21 frame has
                // 640*480*3/2 = 460800 bytes.
                yuvType = new Type.Builder(rs, Element.U8(rs)).setX(nv21.length);
                in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);
                rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height);
                out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);
            }
            in.copyFrom(nv21);
            yuvToRgbIntrinsic.setInput(in);
            yuvToRgbIntrinsic.forEach(out);
            bmpout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            out.copyTo(bmpout);
        }
        return bmpout;
    }

    /**
     * Returns null without a RenderScript context, even though the conversion below does not use
     * it. The output is width*height luma bytes followed by width*height/2 interleaved V,U bytes,
     * so 4x2 gives 8 + 4 = 12 bytes. The bitmap must cover at least width x height pixels for
     * getPixels to succeed.
     */
    public byte[] bitmapToNv21(Bitmap bitmap, int width, int height){
        byte[] in2;
        if (rs == null){
            in2 = null;
        } else {
            long bf = SystemClock.currentThreadTimeMillis();
            in2 = new byte[width * height * 3 / 2];
            int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            // BT.601: the Y plane, then V and U interleaved, one pair for each 2x2 block.
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    int c = argb[j * width + i], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                    // White (255,255,255) gives (220*255 + 128) >> 8 = 219, plus 16 = 235.
                    in2[j * width + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    // Only the top-left pixel of each 2x2 block supplies chroma; the other three
                    // pixels are not averaged in.
                    if ((j & 1) == 0 && (i & 1) == 0) {
                        // Chroma row j/2 starts after the Y plane, and i is even, so V lands at i
                        // and U at i+1. For width 4, height 2 and pixel (2,0): 8 + 0 + 2 = 10.
                        int vu = width * height + j / 2 * width + i;
                        // The V weights sum to 0, so any grey such as white gives (0 + 128) >> 8 +
                        // 128 = 128.
                        in2[vu] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                        in2[vu + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    }
                }
            }
            // Thread CPU time is measured, not wall-clock time.
            Dbug.i("Decodec测试", "yuvType: " + (SystemClock.currentThreadTimeMillis()-bf));
        }
        return in2;
    }

    /**
     * Converts without RenderScript by compressing the frame to an in-memory JPEG at quality 80
     * and decoding it, so the bitmap carries JPEG loss.
     */
    private static Bitmap nv21ToBitmapYuvImage(byte[] nv21, int width, int height) {
        Bitmap bitmap = null;
        try {
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 80, stream);
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static byte[] BitmapTonv21YuvImage(byte[] data, int width, int height) {
        YuvImage image = new YuvImage(data, ImageFormat.JPEG, width, height, null);
        return image.getYuvData();
    }

    /**
     * Each table holds a scaled offset from 128, so a chroma sample of 128 maps to 0 in all four
     * tables.
     */
    private void initYUVTable() {

        R_V = new int[COLORSIZE];
        G_U = new int[COLORSIZE];
        G_V = new int[COLORSIZE];
        B_U = new int[COLORSIZE];

        for (int i = 0; i < COLORSIZE; i++) {
            R_V[i] = (int) (91.402 * (i - 128));
            G_U[i] = (int) (0.34413 * (i - 128));
            G_V[i] = (int) (0.71414 * (i - 128));
            B_U[i] = (int) (1.772 * (i - 128));
        }
    }

    /**
     * Reads a planar layout: a width*height Y plane, then a quarter-size U plane, then the V
     * plane. It writes 4 bytes per pixel with alpha first.
     */
    private byte[] yuvToARGB(byte[] yuv, int width, int height) {
        int SIZEY = width * height ;
        int SIZEU = width * height / 4 ;
        byte[] rgb = new byte[SIZEY * 4];

        if (yuv == null || yuv.length < 1) {
            return null;
        }

        int index = 0;
        for (int y = 0; y < height; y++) {
            int rowY = y * width;
            // The chroma planes are half width and half height; for width 4 and y = 3 the row
            // starts at 1*4/2 = 2.
            int rowUV = y / 2 * width / 2;
            for (int x = 0; x < width; x++) {
                int indexY = rowY + x;
                int indexU = SIZEY + rowUV + x / 2;
                int indexV = SIZEY + SIZEU + rowUV + x / 2;
                int Y = yuv[indexY] & 0xff;
                int U = yuv[indexU] & 0xff;
                int V = yuv[indexV] & 0xff;

                //ARGB：只写入不透明的alpha，颜色分量为0
                rgb[index++] = (byte) 0xff;
                rgb[index++] = 0;
                rgb[index++] = 0;
                rgb[index++] = 0;
            }
        }
        return rgb;
    }

}
