/*
 * Shows video frames in a TextureView by two routes. In one, a media player is bound through a
 * surface holder whose GL renderer draws into the view's texture; that holder sits in a static
 * field shared by every instance and takes the filter, transform, photo and recording calls. In
 * the other, raw frames pass through two worker threads: the first decodes compressed image bytes
 * or NV21 data and can stabilise each frame against the previous one, and the second applies a
 * GPUImage filter, feeds a recording listener and draws onto the renderer's input surface or the
 * view's own canvas. initVideoThread must run before frames are queued or setStab and setDataSize
 * are called, and release stops both workers. A nested listener follows the texture's lifecycle,
 * publishes holders and decides who releases the texture.
 */
package com.lanvifen.widget.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.Util.WF_Record;
import com.fh.beans.StreamInfo;
import com.fh.util.Dbug;
import com.lanvifen.widget.Nv21ToBitmap;
import com.jieli.lib.stream.tools.ContrastCompress;
import com.jieli.lib.stream.udp.IActionListener;
import com.opencv.openCVJni;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.ISurfaceTextureHolder;
import tv.danmaku.ijk.media.player.ISurfaceTextureHost;

public class GLTextureRenderView extends TextureView implements IRenderView {
    private static final String TAG = "GLTextureRenderView";
    private MeasureHelper mMeasureHelper;
    /**
     * Static, so it is shared by all instances. The newest holder made by getSurfaceHolder,
     * addRenderCallback or onSurfaceTextureAvailable wins, and every forwarding method below acts
     * on its renderer even if another view made it. It is cleared when a surface texture is
     * destroyed.
     */
    private static InternalSurfaceHolder internalSurfaceHolder = null;
    private Paint mPaint;
    private PaintFlagsDrawFilter mDrawFilter;
    /**
     * Decoding worker. initVideoThread creates it and release sets it back to null.
     */
    private TextureVideoThread mVideoThread;
    /**
     * Display worker, fed by the decoding worker and by drawBitmap(Bitmap). It recycles each
     * bitmap it draws.
     */
    private DisplayVideoThread mTextureVideoThread;
    /**
     * Set through setDataSize. Used as the NV21 frame size when isOptimize is on, and by
     * resizeRect.
     */
    private int viewWidth, viewHeight;
    private Rect mSrcRect, mDstRect;
    GPUImage gpuImage;
    private BitmapFactory.Options bitmapOptions;
    private SurfaceCallback mSurfaceCallback;
    /**
     * Compression also needs the decoding worker's compressor to be present. This flag alone does
     * nothing.
     */
    private boolean isCompress = false;//是否需要压缩 true:需要压缩
    /**
     * Every drawBitmapOnCanvas(byte[], boolean) call writes this flag, and the decoding worker
     * reads it when it takes a frame. The latest caller's flag therefore applies, even to frames
     * that were queued before it.
     */
    private boolean isOptimize = false;//视频优化，true:数据按NV21格式转换

    //WF_Record录像
    WF_Record wf_record;
    /**
     * The display worker reads this. While it is true and a video callback is set, every drawn
     * frame is copied to that callback.
     */
    boolean isRecording = false;
    //每次录像都会清零
    int frameNum;
    int frameTime = 50;

    public GLTextureRenderView(Context context) {
        super(context);
        initView(context);
    }

    public GLTextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GLTextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GLTextureRenderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Shared setup for all four constructors. The paint built here is the one drawBitmapOnCanvas
     * draws with, so setFilterC's colour filter lands on it. The texture listener is registered
     * here so that surface events reach the callback from the start.
     */
    private void initView(Context context) {
        gpuImage = new GPUImage(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mSrcRect = new Rect();
        mDstRect = new Rect();
        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapOptions.inPurgeable = true;

        mMeasureHelper = new MeasureHelper(this);
        mSurfaceCallback = new SurfaceCallback(this);
        mSurfaceCallback.setParams(context);
        setSurfaceTextureListener(mSurfaceCallback);

    }

    private VideoTextureRenderer rendererGl;

    private void setGLRender(VideoTextureRenderer renderer) {

        rendererGl = renderer;

    }

    @Override

    public View getView() {

        return this;

    }

    @Override

    public boolean shouldWaitForResize() {

        // The player is never asked to wait for a resize before rendering.
        return false;

    }

    @Override
    protected void onDetachedFromWindow() {
        // Order matters: the callback is told both before and after detaching.
        // releaseSurfaceTexture uses these two flags to decide whether a texture the player hands
        // back is released or returned to the view.
        mSurfaceCallback.willDetachFromWindow();
        super.onDetachedFromWindow();
        mSurfaceCallback.didDetachFromWindow();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Non-positive sizes are ignored, so the measure helper never gets a zero dimension. A
        // valid size triggers a new layout, which reaches setGLSize through onMeasure.
        if (videoWidth > 0 && videoHeight > 0) {
            mMeasureHelper.setVideoSize(videoWidth, videoHeight);


            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        // As with the video size, a zero or negative ratio part leaves the previous sample aspect
        // ratio in place.
        if (videoSarNum > 0 && videoSarDen > 0) {
            mMeasureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        // The view itself is rotated, and the angle is also stored in both workers. Only the
        // display worker's copy leaves this class, in the StreamInfo given to the video callback.
        mMeasureHelper.setVideoRotation(degree);

        setRotation(degree);
        if (mVideoThread != null) {
            mVideoThread.videoAngle = degree;
        }
        if (mTextureVideoThread != null) {
            mTextureVideoThread.videoAngle = degree;
        }

    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        // Takes effect on the next measure pass, which requestLayout schedules.
        mMeasureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size is also pushed to the current holder's renderer, so the GL output
        // follows each layout pass.
        mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
        setGLSize(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
    }

    /**
     * Like the other forwarders below, this does nothing when no holder is published. The holder
     * in turn ignores the call until a player is bound through openSurface.
     */
    public void setGLFilter(int number) {

        if (internalSurfaceHolder != null)

            internalSurfaceHolder.setFilter(number);

    }

    /**
     * Rotation, scale and translation go to the renderer as one call, so all four values are given
     * each time.
     */
    public void setRAS(float ro, float sc, float x, float y) {

        if (internalSurfaceHolder != null)

            internalSurfaceHolder.setRAS(ro, sc, x, y);

    }


    public void setGLSize(int w, int h) {

        if (internalSurfaceHolder != null)

            internalSurfaceHolder.setVideoSize(w, h);

    }

    //绑定录像
    public void setRecordWF(WF_Record wFRecord) {
        // Only the first recorder is kept; a later call does not replace it.
        if (wf_record == null)
            wf_record = wFRecord;
    }

    //开始WF_Record录像
    public void startRecord(String path, int width, int height, int rate) {
        // isRecording and frameNum change even when no recorder is bound, so the display worker
        // still feeds the video callback in that case.
        if (!isRecording) {
            if (wf_record != null)
                wf_record.API_RecordStart(path,width,height,8,86018,rate);
            isRecording = true;
            frameNum = 0;//每次录像都会清零
        }
    }

    //开始录像
    public void startRecord() {
        // Starts only the callback-based recording in the display worker; no recorder is touched.
        if (!isRecording) {
            isRecording = true;
            frameNum = 0;
        }
    }

    //停止WF_Record录像
    public void stopRecord() {
        // Ends both kinds of recording. The recorder is stopped only if one is bound.
        if (isRecording) {
            isRecording = false;
            frameNum = 0;
            if (wf_record != null)
                wf_record.RecordStop();
        }
    }

    //设置录像回调
    public void setRecordCallback(VideoTextureRenderer.RecordingCallback callback, boolean flag) {

        if (internalSurfaceHolder != null)

            internalSurfaceHolder.setCallback(callback, flag);

    }

    /**
     * Renderer-side recording, independent of isRecording and of the display worker.
     */
    public void startRecord(IActionListener<Mat> listener) {

        if (internalSurfaceHolder != null)

            internalSurfaceHolder.startRenderRecord(listener);

    }

    public void endRecord() {

        if (internalSurfaceHolder != null)

            internalSurfaceHolder.endRenderRecord();

    }

    public void take() {

        if (internalSurfaceHolder != null)

            internalSurfaceHolder.take();

    }

    /**
     * Source and destination sizes go to the renderer together.
     */
    public void setVSize(int srcW, int srcH, int dstW, int dstH) {

        if (internalSurfaceHolder != null)

            internalSurfaceHolder.setSize(srcW, srcH, dstW, dstH);

    }

    public int getCacheSize() {

        // 0 is returned when there is no holder, as well as when the holder has no renderer.
        return internalSurfaceHolder != null ? internalSurfaceHolder.getCacheSize() : 0;

    }


    public IRenderView.ISurfaceHolder getSurfaceHolder() {
        // This holder has no surface size or context, and it replaces the static holder for all later
        // control calls.
        internalSurfaceHolder = new InternalSurfaceHolder(this, mSurfaceCallback.mSurfaceTexture, mSurfaceCallback);
        return internalSurfaceHolder;
    }



    /**
     * Holds the view's texture and, once a player without its own texture holder is bound, the GL
     * renderer built over that texture. Every control method forwards to that renderer and does
     * nothing until openSurface has built it.
     */
    private static final class InternalSurfaceHolder implements IRenderView.ISurfaceHolder {

        /**
         * Size handed to the renderer in openSurface. It stays 0 unless it is given by the
         * six-argument constructor or by setParams.
         */
        private int surfaceWidth = 0, surfaceHeight = 0;
        private Context inContext;
        public InternalSurfaceHolder(@NonNull GLTextureRenderView view, @Nullable SurfaceTexture surfaceTexture, @NonNull ISurfaceTextureHost surfaceTextureHost) {
            mTextureView = view;
            mSurfaceTexture = surfaceTexture;
            mSurfaceTextureHost = surfaceTextureHost;
        }

        public InternalSurfaceHolder(@NonNull GLTextureRenderView view, @Nullable SurfaceTexture surfaceTexture, @NonNull ISurfaceTextureHost surfaceTextureHost, int w, int h, Context context) {

            mTextureView = view;
            mSurfaceTexture = surfaceTexture;
            mSurfaceTextureHost = surfaceTextureHost;
            surfaceWidth = w;
            surfaceHeight = h;
            inContext = context;
        }
/**
 * Lets a holder from getSurfaceHolder receive a size and context before openSurface builds the
 * renderer.
 */
public void setParams(int w,int h,Context context){
    surfaceWidth = w;
    surfaceHeight = h;
    inContext = context;
}
        @Override

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void bindToMediaPlayer(IMediaPlayer mp) {

            // A null player leaves the holder unbound.
            if (mp == null)

                return;

            // A player that manages its own SurfaceTexture keeps that texture. The view gives up
            // ownership, so onSurfaceTextureDestroyed returns false and TextureView does not
            // release the texture.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (mp instanceof ISurfaceTextureHolder)) {
                ISurfaceTextureHolder textureHolder = (ISurfaceTextureHolder) mp;

                mTextureView.mSurfaceCallback.setOwnSurfaceTexture(false);

                SurfaceTexture surfaceTexture = textureHolder.getSurfaceTexture();

                // If the player already has a texture, the view adopts it. Otherwise the view's
                // texture is handed to the player, with the listener as host, so
                // releaseSurfaceTexture decides later what happens to it.
                if (surfaceTexture != null) {
                    mTextureView.setSurfaceTexture(surfaceTexture);

                } else {


                    textureHolder.setSurfaceTexture(mSurfaceTexture);


                    textureHolder.setSurfaceTextureHost(mTextureView.mSurfaceCallback);


                }

            } else {

                // Any other player renders into the GL renderer's input surface. mPlayer and
                // mSurface are kept so that setStab can detach and re-attach the player, and
                // drawBitmapOnCanvas can draw into the same surface.
                Surface surface = openSurface();

                mp.setSurface(surface);
                mPlayer = mp;
                mSurface = surface;

            }

        }


        @NonNull

        public IRenderView getRenderView() {

            return mTextureView;

        }


        /**
         * TextureView has no SurfaceHolder, so this always returns null.
         */
        @Nullable

        public SurfaceHolder getSurfaceHolder() {

            return null;

        }


        @Nullable

        public SurfaceTexture getSurfaceTexture() {

            return mSurfaceTexture;

        }

        @Nullable

        public Surface openSurface() {

            // Without a view texture there is nothing to render into, and null is returned.
            if (mSurfaceTexture == null) {

                return null;

            } else {

                // A running renderer of the holder now in the static field is paused and given
                // 250 ms before a new renderer is built over the same view texture.
                if (internalSurfaceHolder != null && internalSurfaceHolder.getRunning()) {
                    internalSurfaceHolder.onPause();
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The renderer is built with surfaceWidth/surfaceHeight. These stay 0 for holders made
                // by getSurfaceHolder() unless setParams is called.
                rendererInter = new VideoTextureRenderer(null, mTextureView.getSurfaceTexture(), surfaceWidth, surfaceHeight);
                SurfaceTexture surfaceTexture = rendererInter.getVideoTexture();

                // 等待渲染线程创建视频纹理
                while (surfaceTexture == null) {
                    try {
                        Thread.sleep(50);
                        surfaceTexture = rendererInter.getVideoTexture();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                // The player writes into this Surface, whose texture belongs to the renderer built
                // over the view's texture.
                return new Surface(surfaceTexture);

            }

        }
        /**
         * Set only by openSurface, and each call replaces it.
         */
        private VideoTextureRenderer rendererInter;
        private IMediaPlayer mPlayer;
        private Surface mSurface;
        private GLTextureRenderView mTextureView;
        private SurfaceTexture mSurfaceTexture;

        private ISurfaceTextureHost mSurfaceTextureHost;
        public void setFilter(int number) {
            if (rendererInter != null) {

                rendererInter.setFilterNumb(number);

            }

        }

        public void setCallback(VideoTextureRenderer.RecordingCallback ic, boolean flag) {

            if (rendererInter != null) {

                rendererInter.setRecordingCallback(ic, flag);

            }

        }

        public void startRenderRecord(IActionListener<Mat> listener) {

            if (rendererInter != null) {

                rendererInter.startVideoRecord(listener);

            }

        }

        public void endRenderRecord() {

            if (rendererInter != null) {

                rendererInter.endVideoRecord();

            }

        }

        public void setSize(int srcW, int srcH, int dstW, int dstH) {

            if (rendererInter != null) {

                rendererInter.setSize(srcW, srcH, dstW, dstH);

            }

        }

        public void setRAS(float ro, float sc, float x, float y) {


            if (rendererInter != null) {

                rendererInter.setRoSc(ro, sc, x, y);

            }

        }

        public void setVideoSize(int w, int h) {

            if (rendererInter != null) {

                rendererInter.setVideoSize(w, h);

            }

        }

        /**
         * Called before a replacing renderer is built and when the view's texture is destroyed.
         */
        public void onPause() {

            if (rendererInter != null) {

                rendererInter.onPause();

            }

        }

        public boolean getRunning() {

            // No renderer yet (no player bound through this holder) counts as not running.
            return rendererInter != null && rendererInter.getRunning();

        }

        public void take() {
            // Like the other calls, this does nothing before a player is bound through this holder.
            if (rendererInter != null)
                rendererInter.takePhoto();
        }

        public int getCacheSize() {

            return rendererInter != null ? rendererInter.getCacheSize() : 0;

        }

    }

    @Override

    public void addRenderCallback(@NonNull IRenderCallback callback) {

        // The listener may call the callback back at once if a texture already exists.
        mSurfaceCallback.addRenderCallback(callback);

    }


    @Override
    public void removeRenderCallback(@NonNull IRenderCallback callback) {
        mSurfaceCallback.removeRenderCallback(callback);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(GLTextureRenderView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(GLTextureRenderView.class.getName());
    }

    //Bitmap绘制到canvas
    private void drawBitmapOnCanvas(Bitmap bitmap) {
        // Runs on the display worker.
        long startTime = SystemClock.currentThreadTimeMillis();
        // The frame goes into the renderer's input (the player's surface) while this view has one,
        // so the renderer draws it, and its photos and recordings take it.
        Surface input = internalSurfaceHolder != null && internalSurfaceHolder.mTextureView == this ? internalSurfaceHolder.mSurface : null;
        // The renderer's input is locked over its whole area, while the view's own canvas is
        // locked over the view's width and height.
        Canvas canvas = input != null ? input.lockCanvas(null) : lockCanvas(new Rect(0, 0, getWidth(), getHeight()));
        if (canvas != null) {
            // The whole bitmap is stretched over the whole canvas, without keeping its aspect
            // ratio. For example, a 1280×720 frame fills a 1080×1920 canvas.
            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dstRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bitmap, srcRect, dstRect, mPaint);
            Dbug.i("Decodec测试", "显示耗时 = " + (SystemClock.currentThreadTimeMillis() - startTime) + " ,isHardwareAccelerated = " + canvas.isHardwareAccelerated());
            // The canvas must be posted back to the same target it was locked from.
            if (input != null) {
                input.unlockCanvasAndPost(canvas);
            } else {
                unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Builds a destination rectangle inside the view size set by setDataSize. returnType 0, and
     * any value not listed, gives the full view.
     */
    private Rect resizeRect(int w, int h, int returnType) {
        double widthScale = viewWidth * 1.0 / w;
        double heightScale = viewHeight * 1.0 / h;
        double rate = w * 1.0 / h;
        double rateScreen = viewWidth * 1.0 / viewHeight;
        Rect rect;
        if (returnType == 0) {
            rect = new Rect(0, 0, viewWidth, viewHeight);
        } else if (returnType == 1) {
            int width = (int) (w * heightScale);
            int x = (viewWidth - width) / 2;
            rect = new Rect(0, x, width, viewHeight);
        } else if (returnType == 2) {
            int height = (int) (h * widthScale);
            int y = (viewHeight - height) / 2;
            rect = new Rect(0, 0, viewWidth, y);
        } else if (returnType == 3) {
            // Type 3 takes the left half of the view's width. For a 1920×1080 view that gives
            // (0,0)-(960,1080).
            rect = new Rect(0, 0, viewWidth / 2, viewHeight);
        } else {
            rect = new Rect(0, 0, viewWidth, viewHeight);
        }
        return rect;
    }

    /**
     * Each worker is created only if it is absent, and started only while it is still NEW, so
     * repeated calls never start a thread twice. Both workers get the view's single GPUImage
     * instance.
     */
    public void initVideoThread() {
        if (mVideoThread == null) {
            mVideoThread = new TextureVideoThread();
            mVideoThread.setGpuImage(gpuImage);
        }
        if (mTextureVideoThread == null) {
            mTextureVideoThread = new DisplayVideoThread();
            mTextureVideoThread.setGpuImage(gpuImage);
        }

        if (mVideoThread.getState() == Thread.State.NEW) {
            mVideoThread.start();
        }
        if (mTextureVideoThread.getState() == Thread.State.NEW) {
            mTextureVideoThread.start();
        }
    }

    /**
     * Needs initVideoThread first. The size is stored in the view's own fields, not in the worker.
     */
    public void setDataSize(int size_w, int size_h) {
        mVideoThread.setSize(size_w, size_h);
    }

    /**
     * The threads are dropped after stopping because a finished Thread cannot be started again. A
     * later initVideoThread builds new ones.
     */
    public void release() {
        if (mVideoThread != null) {
            mVideoThread.stopRunning();
            mVideoThread = null;
        }
        if (mTextureVideoThread != null) {
            mTextureVideoThread.stopRunning();
            mTextureVideoThread = null;
        }
    }

    /**
     * Returns false until the decoding worker has actually entered run(), even right after
     * initVideoThread.
     */
    public boolean isRunning() {
        return mVideoThread != null && mVideoThread.isRunning();
    }

    //添加一帧视频数据
    public void drawBitmapOnCanvas(byte[] bitmap_data, boolean isOptimize) {
        if (mVideoThread != null && bitmap_data != null) {
            mVideoThread.addData(bitmap_data, isOptimize);
        }
    }

    /**
     * The bitmap passes to the display worker, which recycles it after drawing, so the caller must
     * not use it afterwards.
     */
    public void drawBitmap(Bitmap bitmap) {
        if (mTextureVideoThread != null && bitmap != null) {
            mTextureVideoThread.addData(bitmap);
        }
    }

    //滤镜效果
    public void setFilter(int index) {
        if (mTextureVideoThread != null) {
            if (index == 0) {
                mTextureVideoThread.filterMode = false;
            } else {
                mTextureVideoThread.filterMode = true;
            }
            switch (index) {
                case 0:
                    mTextureVideoThread.setFilter(new GPUImageFilter());
                    break;
                case 1:
                    mTextureVideoThread.setFilter(new GPUImageSepiaToneFilter(1.5f));
                    break;
                case 2:
                    mTextureVideoThread.setFilter(new GPUImageRGBFilter(1.2f, 1.2f, 1.2f));
                    break;
                case 3:
                    mTextureVideoThread.setFilter(new GPUImageRGBFilter(1.1f, 1.2f, 1.0f));
                    break;
                case 4:
                    mTextureVideoThread.setFilter(new GPUImageSaturationFilter(1.6f));
                    break;
                case 5:
                    mTextureVideoThread.setFilter(new GPUImageRGBFilter(1.0f, 1.1f, 1.2f));
                    break;
                case 6:
                    mTextureVideoThread.setFilter(new GPUImageExposureFilter());
                    break;
                case 7:
                    mTextureVideoThread.setFilter(new GPUImageColorInvertFilter());
                    break;
            }
        }
    }

    /**
     * Colour filtering through the drawing paint instead of GPUImage: the matrix is applied in
     * drawBitmapOnCanvas to every later frame of this view. This method still toggles filterMode
     * like setFilter, so a non-zero index also runs whatever GPUImage filter is set. Index 0 and
     * any unlisted index leave the identity matrix.
     */
    public void setFilterC(int index) {
        if (mTextureVideoThread != null) {
            if (index == 0) {
                mTextureVideoThread.filterMode = false;
            } else {
                mTextureVideoThread.filterMode = true;
            }
            ColorMatrix colorMatrix = new ColorMatrix();
            switch (index) {
                case 0:
                    break;
                case 1:
                    // Each output channel is a weighted sum of the input RGB. For a pixel (100,
                    // 50, 30), whose sum is 180, the result is R 90, G 60, B 45, with alpha
                    // unchanged.
                    colorMatrix.set(new float[]{0.5f, 0.5f, 0.5f, 0, 0,
                            1 / 3f, 1 / 3f, 1 / 3f, 0, 0,
                            1 / 4f, 1 / 4f, 1 / 4f, 0, 0,
                            0, 0, 0, 1, 0});
                    break;
                case 2:
                    // RGB are scaled by 1.2 and alpha is kept. A channel value of 200 becomes 240,
                    // and results above 255 are clamped.
                    colorMatrix.setScale(1.2f, 1.2f, 1.2f, 1.0f);
                    break;
                case 3:
                    // A hue rotation of 20 degrees about the red axis. Cases 4 and 5 rotate about
                    // the green axis instead, by 90 and 20 degrees.
                    colorMatrix.setRotate(0, 20);
                    break;
                case 4:
                    colorMatrix.setRotate(1, 90);
                    break;
                case 5:
                    colorMatrix.setRotate(1, 20);
                    break;
                case 6:
                    colorMatrix.setScale(1.4f, 1.4f, 1.4f, 1.0f);
                    break;
                // Each colour channel becomes 255 minus itself, so (100, 50, 30) gives (155, 205,
                // 225).
                case 7:
                    // 反色
                    colorMatrix.set(new float[]{
                            -1, 0, 0, 0, 255,
                            0, -1, 0, 0, 255,
                            0, 0, -1, 0, 255,
                            0, 0, 0, 1, 0});
                    break;
            }
            // A new filter object replaces the previous one on the shared paint.
            mPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    }

    /**
     * Switches the GPUImage pass on or off without changing the filter.
     */
    public void setFilterMode(boolean flag) {
        if (mTextureVideoThread != null) {
            mTextureVideoThread.filterMode = flag;
        }
    }

    /**
     * Needs initVideoThread first. The decoding worker reads the flag for every frame, so a change
     * takes effect from the next frame.
     */
    public void setStab(boolean isStab) {
        mVideoThread.stabImage = isStab;
        // While stabilising, the player lets go of the renderer's input: the stabilised frames
        // (drawBitmapOnCanvas(byte[], boolean)) are drawn there instead.
        if (internalSurfaceHolder != null && internalSurfaceHolder.mTextureView == this && internalSurfaceHolder.mPlayer != null) {
            internalSurfaceHolder.mPlayer.setSurface(isStab ? null : internalSurfaceHolder.mSurface);
        }
    }

    //平移
    public void setTranslate(float x, float y) {
        if (mVideoThread != null) {
            mVideoThread.videoTranX = x;
            mVideoThread.videoTranY = y;
        }
    }

    //缩放
    public void setSize(float x, float y) {
        // Scales the view itself. The display worker's X scale goes into each StreamInfo for the
        // video callback. mTextureVideoThread is not checked here because initVideoThread and
        // release set both workers together.
        if (mVideoThread != null) {
            getView().setScaleX(x);
            getView().setScaleY(y);
            mVideoThread.videoScaleX = x;
            mVideoThread.videoScaleY = y;
            mTextureVideoThread.videoScaleX = x;
            mTextureVideoThread.videoScaleY = y;
        }
    }

    /**
     * Receives a copy of each drawn frame while isRecording is true. The copy is made before
     * drawing because the original is recycled afterwards.
     */
    private IActionListener<StreamInfo> listenerRecord;

    public void setVideoCallback(IActionListener<StreamInfo> actionListener) {
        listenerRecord = actionListener;
    }

    //解码线程
    private class TextureVideoThread extends Thread {
        private boolean isVideoThreadRunning = false;
        /**
         * The capacity is 3, but addData drops the oldest frame whenever one slot or fewer is
         * free, so at most two frames wait. With two queued, one is dropped and the new one added,
         * which still leaves two.
         */
        private final LinkedBlockingQueue<byte[]> mBufList = new LinkedBlockingQueue<>(3);
        /**
         * The worker sets this before it waits. The producer takes the monitor to notify only in
         * that case, because otherwise the worker holds the monitor while processing.
         */
        private volatile boolean isWaiting = false;
        boolean filterMode = false;
        private ContrastCompress mContrastCompress;
        GPUImage gpuImage;
        /**
         * On by default, and read for every frame.
         */
        public boolean stabImage = true;
        /**
         * mMat0 keeps the previous raw frame as the stabilisation reference, and mMat1 holds the
         * current one.
         */
        Mat mMat0, mMat1, mMatDst;

        public void setSize(int size_w, int size_h) {
            viewWidth = size_w;
            viewHeight = size_h;
        }

        public void addData(byte[] bitmap_data, boolean isOptimize) {
            GLTextureRenderView.this.isOptimize = isOptimize;
            Dbug.i("Decodec测试", "mBufList=" + mBufList.size() + ", remainingCapacity=" + mBufList.remainingCapacity());
            if (mBufList.remainingCapacity() <= 1) {
                mBufList.poll();
            }
            try {
                // With a single producer this put never blocks, since a slot has just been freed
                // when needed.
                mBufList.put(bitmap_data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isWaiting) {
                synchronized (mBufList) {
                    mBufList.notify();
                }
            }
        }

        public void setFilter(GPUImageFilter filter) {
            gpuImage.setFilter(filter);
        }

        public void setGpuImage(GPUImage gpuImage) {
            this.gpuImage = gpuImage;
        }

        /**
         * The notify needs the monitor, which the worker holds until it waits or leaves its loop,
         * so this call can block until the current frame is finished. Clearing the queue
         * afterwards discards any pending frames.
         */
        public void stopRunning() {
            isVideoThreadRunning = false;
            synchronized (mBufList) {
                mBufList.notify();
                mBufList.clear();
            }
            if (mContrastCompress != null) {
                mContrastCompress.release();
                mContrastCompress = null;
            }
        }

        public boolean isRunning() {
            return isVideoThreadRunning;
        }

        public float videoAngle;
        public float videoScaleX;
        public float videoScaleY;
        public float videoTranX;
        public float videoTranY;

        /**
         * The monitor on mBufList is held for the whole loop and released only inside wait.
         */
        @Override
        public void run() {
            super.run();
            isVideoThreadRunning = true;
            synchronized (mBufList) {
                while (isVideoThreadRunning) {
                    if (mBufList.isEmpty()) {
                        try {
                            isWaiting = true;
                            mBufList.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isWaiting = false;
                        byte[] data = mBufList.remove();
                        Bitmap bitmap;

                        // NV21 data carries no size, so it is converted with viewWidth and
                        // viewHeight from setDataSize.
                        if (isOptimize) {//NV21数据转换
                            bitmap = Nv21ToBitmap.getInstance().nv21ToBitmap(data, viewWidth, viewHeight);
                        } else {//视频解码
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        }

                        // Data that cannot be decoded is skipped without drawing anything.
                        if (bitmap == null) {
                            Dbug.i("Decodec测试", "bitmap == null");
                            continue;
                        }

                        //对比度压缩
                        if (mContrastCompress != null && isCompress) {
                            mContrastCompress.compress(bitmap);
                        }

                        // The first frame only becomes the reference and is drawn as it is. Each
                        // later frame is stabilised against the previous one. If the native call
                        // throws, reports false or gives an empty result, the frame is drawn
                        // unstabilised.
                        if (stabImage) {//图片增稳
                            long s1 = SystemClock.currentThreadTimeMillis();
                            if (mMat0 == null) {
                                mMat0 = new Mat(bitmap.getWidth(), bitmap.getHeight(), CvType.CV_8UC3);
                                Utils.bitmapToMat(bitmap, mMat0, true);
                            } else {
                                Mat mMatDst = new Mat();
                                mMat1 = new Mat(bitmap.getWidth(), bitmap.getHeight(), CvType.CV_8UC3);
                                Utils.bitmapToMat(bitmap, mMat1, false);
                                Dbug.i("Decodec测试", "增稳耗时 0= " + (SystemClock.currentThreadTimeMillis() - s1));
                                boolean isStab = false;
                                try {
                                    isStab = openCVJni.stabImage(mMat0.getNativeObjAddr(), mMat1.getNativeObjAddr(), mMatDst.getNativeObjAddr());
                                } catch (Exception e) {

                                }
                                Dbug.i("Decodec测试", "增稳耗时 1= " + (SystemClock.currentThreadTimeMillis() - s1));
                                if (isStab && !mMatDst.empty()) {
                                    Bitmap bitmap0 = Bitmap.createBitmap(mMatDst.width(), mMatDst.height(), Bitmap.Config.ARGB_8888);
                                    Utils.matToBitmap(mMatDst, bitmap0);
                                    bitmap = bitmap0;
                                    Dbug.i("Decodec测试", "增稳耗时 2= " + (SystemClock.currentThreadTimeMillis() - s1) + " ,width = " + mMatDst.width());
                                }
                                // The released previous Mat is replaced by the current one, so
                                // each frame is compared with the raw frame before it, not with
                                // the stabilised output.
                                mMatDst.release();
                                mMat0.release();
                                mMat0 = mMat1;
                            }
                        }

                        drawBitmap(bitmap);
                    }
                }
            }
        }

    }

    //显示线程，通过lockCanvas绘制Bitmap
    private class DisplayVideoThread extends Thread {
        private boolean isVideoThreadRunning = false;
        private final LinkedBlockingQueue<Bitmap> mBufList = new LinkedBlockingQueue<>(3);
        private volatile boolean isWaiting = false;
        boolean filterMode = false;
        GPUImage gpuImage;

        public void addData(Bitmap bitmap_data) {
            Dbug.i("Decodec测试", "mBufList=" + mBufList.size() + ", remainingCapacity=" + mBufList.remainingCapacity());
            if (mBufList.remainingCapacity() <= 1) {
                mBufList.poll();
            }
            try {
                mBufList.put(bitmap_data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isWaiting) {
                synchronized (mBufList) {
                    mBufList.notify();
                }
            }
        }

        public void setFilter(GPUImageFilter filter) {
            gpuImage.setFilter(filter);
        }

        public void setGpuImage(GPUImage gpuImage) {
            this.gpuImage = gpuImage;
        }

        public void stopRunning() {
            isVideoThreadRunning = false;
            synchronized (mBufList) {
                mBufList.notify();
                mBufList.clear();
            }
        }

        public boolean isRunning() {
            return isVideoThreadRunning;
        }

        public float videoAngle;
        /**
         * Starts at 1, so the StreamInfo carries an unscaled value until setSize is called.
         */
        public float videoScaleX = 1f;
        public float videoScaleY = 1f;

        @Override
        public void run() {
            super.run();
            isVideoThreadRunning = true;
            synchronized (mBufList) {
                while (isVideoThreadRunning) {
                    if (mBufList.isEmpty()) {
                        try {
                            isWaiting = true;
                            mBufList.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isWaiting = false;
                        Bitmap bitmap = mBufList.remove();
                        if (bitmap == null) {
                            Dbug.i("Decodec测试", "bitmap == null");
                            continue;
                        }

                        // GPUImage returns a new filtered bitmap, and that result is what is
                        // recorded, drawn and recycled.
                        if (filterMode) {
                            long start = SystemClock.currentThreadTimeMillis();
                            bitmap = gpuImage.getBitmapWithFilterApplied(bitmap);
                            Dbug.i("Decodec测试", "gpuImage耗时 = " + (SystemClock.currentThreadTimeMillis() - start));
                        }
                        // The listener gets its own mutable ARGB_8888 copy, since the frame itself
                        // is recycled right after drawing.
                        if (isRecording && listenerRecord != null) {//录像状态
                            listenerRecord.onSuccess(new StreamInfo(bitmap.copy(Bitmap.Config.ARGB_8888, true), videoAngle, videoScaleX, 0, 0));
                        }

                        if (bitmap != null) {
                            drawBitmapOnCanvas(bitmap);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * Listens to the view's texture lifecycle and acts as host for a texture handed to a player.
     * It keeps the latest texture and size, publishes new holders to the static field, and replays
     * that state to callbacks added late. Through mOwnSurfaceTexture and the detach flags, it
     * decides who releases the texture.
     */
    private static final class SurfaceCallback implements TextureView.SurfaceTextureListener, ISurfaceTextureHost {

        private SurfaceTexture mSurfaceTexture;

        private boolean mIsFormatChanged;

        private int mWidth;

        private int mHeight;

        /**
         * True while the view owns the texture. onSurfaceTextureDestroyed returns it, and true
         * lets TextureView release the texture.
         */
        private boolean mOwnSurfaceTexture = true;

        private boolean mWillDetachFromWindow = false;

        private boolean mDidDetachFromWindow = false;

        /**
         * Weak, so the listener does not keep the view alive. Holders built after the view is
         * collected get null as their view.
         */
        private WeakReference<GLTextureRenderView> mWeakRenderView;

        /**
         * Used as a concurrent set: adding the same callback again just overwrites its entry, and
         * the set can be iterated while callbacks are added or removed.
         */
        private Map<IRenderView.IRenderCallback, Object> mRenderCallbackMap = new ConcurrentHashMap<>();


        public SurfaceCallback(@NonNull GLTextureRenderView renderView) {

            mWeakRenderView = new WeakReference<>(renderView);

        }

        private Context callbackContext;

        public void setParams(Context context) {
            callbackContext = context;
        }

        public void setOwnSurfaceTexture(boolean ownSurfaceTexture) {

            mOwnSurfaceTexture = ownSurfaceTexture;

        }


        /**
         * Replays the current state to a callback registered late. It gets onSurfaceCreated with
         * the real size if a texture exists, and onSurfaceChanged if a size change has happened
         * since the texture became available. The holder built here replaces the static one.
         */
        public void addRenderCallback(@NonNull IRenderView.IRenderCallback callback) {

            mRenderCallbackMap.put(callback, callback);


            ISurfaceHolder surfaceHolder = null;

            if (mSurfaceTexture != null) {

                surfaceHolder = new InternalSurfaceHolder(mWeakRenderView.get(), mSurfaceTexture, this, mWidth, mHeight, callbackContext);
                internalSurfaceHolder = (InternalSurfaceHolder) surfaceHolder;

                callback.onSurfaceCreated(surfaceHolder, mWidth, mHeight);
            }

            if (mIsFormatChanged) {

                if (surfaceHolder == null)

                    surfaceHolder = new InternalSurfaceHolder(mWeakRenderView.get(), mSurfaceTexture, this, mWidth, mHeight, callbackContext);

                callback.onSurfaceChanged(surfaceHolder, 0, mWidth, mHeight);

            }

        }


        public void removeRenderCallback(@NonNull IRenderView.IRenderCallback callback) {

            mRenderCallbackMap.remove(callback);

        }


        @Override

        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            mSurfaceTexture = surface;

            // A fresh texture resets the size-change flag, so a callback added later gets only
            // onSurfaceCreated.
            mIsFormatChanged = false;

            mWidth = width;

            mHeight = height;

            ISurfaceHolder surfaceHolder = new InternalSurfaceHolder(mWeakRenderView.get(), mSurfaceTexture, this, mWidth, mHeight, callbackContext);
            // Published to the static field so that the view's control methods reach this holder.
            internalSurfaceHolder = (InternalSurfaceHolder) surfaceHolder;

            // Callbacks get 0×0 here. The real size is carried in the holder's
            // surfaceWidth/surfaceHeight.
            for (IRenderCallback renderCallback : mRenderCallbackMap.keySet()) {

                renderCallback.onSurfaceCreated(surfaceHolder, 0, 0);

            }

        }


        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            mSurfaceTexture = surface;

            // Remembered so that callbacks added later also get onSurfaceChanged.
            mIsFormatChanged = true;

            mWidth = width;

            mHeight = height;

            Log.i(TAG, "onSurfaceTextureSizeChanged: " + width);

            // This holder is not published, so the static one keeps its renderer.
            ISurfaceHolder surfaceHolder = new InternalSurfaceHolder(mWeakRenderView.get(), mSurfaceTexture, this, mWidth, mHeight, callbackContext);

            for (IRenderCallback renderCallback : mRenderCallbackMap.keySet()) {

                renderCallback.onSurfaceChanged(surfaceHolder, 0, width, height);

            }

        }


        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

            mSurfaceTexture = surface;

            mIsFormatChanged = false;

            mWidth = 0;

            mHeight = 0;

            ISurfaceHolder surfaceHolder = new InternalSurfaceHolder(mWeakRenderView.get(), mSurfaceTexture, this, mWidth, mHeight, callbackContext);
            // The running renderer is paused before callbacks hear of the destruction. The static
            // holder is then cleared, so control calls do nothing until a new texture arrives.
            if (internalSurfaceHolder != null) {
                internalSurfaceHolder.onPause();
            }
            for (IRenderCallback renderCallback : mRenderCallbackMap.keySet()) {

                renderCallback.onSurfaceDestroyed(surfaceHolder);

            }

            internalSurfaceHolder = null;
            return mOwnSurfaceTexture;

        }


        @Override

        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }


        /**
         * Called when a player gives back a texture. A texture other than the current one is
         * always released. The current one is released only after the view has detached and does
         * not own it. Before detaching, ownership returns to the view, so
         * onSurfaceTextureDestroyed later lets TextureView release it.
         */
        @Override

        public void releaseSurfaceTexture(SurfaceTexture surfaceTexture) {

            if (surfaceTexture == null) {

            } else if (mDidDetachFromWindow) {

                if (surfaceTexture != mSurfaceTexture) {

                    surfaceTexture.release();

                } else if (!mOwnSurfaceTexture) {

                    surfaceTexture.release();

                }

            } else if (mWillDetachFromWindow) {

                if (surfaceTexture != mSurfaceTexture) {

                    surfaceTexture.release();

                } else if (!mOwnSurfaceTexture) {

                    setOwnSurfaceTexture(true);

                }

            } else {

                if (surfaceTexture != mSurfaceTexture) {

                    surfaceTexture.release();

                } else if (!mOwnSurfaceTexture) {

                    setOwnSurfaceTexture(true);

                }

            }

        }


        public void willDetachFromWindow() {

            mWillDetachFromWindow = true;

        }


        public void didDetachFromWindow() {

            mDidDetachFromWindow = true;

        }

    }

}
