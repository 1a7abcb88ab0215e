package com.lanvifen.rxdrone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.Util.FileUtil;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.fh.util.ZoomImageThread;
import com.lanvifen.bean.DeviceSettingInfo;
import com.lanvifen.widget.AvcEncoder;
import com.lanvifen.widget.IjkVideoView;
import com.lanvifen.widget.media.VideoTextureRenderer;
import com.jieli.lib.stream.udp.IActionListener;
import com.libyuv.util.YuvUtil;
import com.opencvstitcher.OpencvStitcher;
import com.task.OnVideoCaptureListener;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.utility.WF_VCodec;
import com.daldanex.utils.VideoManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import org.opencv.core.Mat;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant,
    IActions, VideoManager.Callback {
  public static MainApplication mApplication;
  public IjkVideoView mStreamView1;
  @Bind(R.id.gesture_thum)
  ImageView gesture_thum;
  int w_h;
  byte[] pU;
  byte[] pV;
  boolean canStopAvcCodec;
  @Bind(R.id.waitting)
  TextView waitting;
  private Handler workHandler;
  private String savePathOfmpeg = "";
  private AvcEncoder avcCodec;
  private boolean Recording1;
  private Runnable runnable_scale_video;
  private int pictureWidth;
  private int pictureHeight;
  private Bitmap bmp;
  private int videoWidth;
  private int videoHeight;
  private int dataWidth;
  private int dataHeight;
  private float videoScale;
  private float videoAngle;
  private Runnable thumRunnable;
  private boolean mRefreshData;
  int[] m_handleVideoCodec;
  int[] out_yuv420Size;
  int[] out_width;
  int[] out_heigh;
  byte[] out_yuv420;
  private float pivotoldX;
  private float pivotoldY;
  private final Handler mHandler;
  boolean Recording;
  private Runnable runnable_save_video;
  private IActionListener<StreamInfo> mIActionListener;
  private int frameTotalSave;
  private boolean isPanorama;
  private boolean isPanoramaA;
  int panoN;
  private boolean isMVMode;
  private VideoRecord mRecordVideo;
  /**
   * Any running thread is stopped first, so at most one zoom thread exists. After the stop, the
   * null check always passes.
   */
  private void startZoomImgThread(int width, int height) {
    stopZoomImgThread();
    if (mZoomImageThread == null) {
      mZoomImageThread = new ZoomImageThread(width, height, mIActionListener);
      mZoomImageThread.start();
    }
  }

  private void stopZoomImgThread() {
    if (mZoomImageThread != null) {
      mZoomImageThread.stopThread();
      mZoomImageThread = null;
    }

  }

  private ZoomImageThread mZoomImageThread;
  private boolean isVga, isFrontCamera, isRecording;

  /**
   * A save thread is started only while Recording is false.
   */
  public void saveVideo() {
    if (!Recording) {
      new Thread(this.runnable_save_video).start();
    }
  }

  /**
   * A scale thread is started only while Recording1 is false.
   */
  public void saveSVideo() {
    if (!Recording1) {
      new Thread(this.runnable_scale_video).start();
    }
  }

  private OpencvStitcher opencvStitcher;
  private VideoCapture mVideoCapture;
  private String savePathOfMedia = "";
  private boolean isCapturePrepared;
  /**
   * The capture listener is created only once, but downloadSuccess is reset on every call.
   */
  private void initVideoC() {
    if (mVideoCapture == null) {
      mVideoCapture = new VideoCapture(getApplicationContext(), MainApplication.screenWidth,
              MainApplication.screenHeight);
      if (mVideoCapture != null) {
        mVideoCapture.setOnCaptureListener(new OnVideoCaptureListener() {
          @Override
          public void onSuccess(byte[] data, boolean bmp) {
            if (bmp) {
              if (HDManualCtrlActivity.this.bmp != null && !HDManualCtrlActivity.this.bmp.isRecycled()) {
                HDManualCtrlActivity.this.bmp.recycle();
              }
              BitmapFactory.Options options = new BitmapFactory.Options();
              // The preview is decoded at 1/8 size in RGB_565 to keep memory low. The previous
              // thumbnail is recycled first.
              options.inSampleSize = 8;
              options.inPreferredConfig = Bitmap.Config.RGB_565;
              HDManualCtrlActivity.this.bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
              HDManualCtrlActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  if (HDManualCtrlActivity.this.bmp != null) {
                    HDManualCtrlActivity.this.gesture_thum.setImageBitmap(HDManualCtrlActivity.this.bmp);
                    HDManualCtrlActivity.this.gesture_thum.setVisibility(View.VISIBLE);
                    // The pending hide is removed first, so a new capture restarts the 2000 ms
                    // timer instead of letting an older one hide it early.
                    HDManualCtrlActivity.this.mHandler.removeCallbacks(HDManualCtrlActivity.this.thumRunnable);
                    HDManualCtrlActivity.this.mHandler.postDelayed(HDManualCtrlActivity.this.thumRunnable, 2000);
                  }
                  ToastUtils.show(R.string.take_photo_success);
                }
              });
            } else {
              Dbug.i("ggppptime", "onSuccess-MergePicture: " + HDManualCtrlActivity.this.panoN);
              Bitmap mnewBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
              saveMergePicture(mnewBitmap);
            }
          }
          @Override
          public void onFailed() {
            // Clearing isCapturePrepared on both failure and completion lets another capture be
            // prepared.
            HDManualCtrlActivity.this.isCapturePrepared = false;
            ToastUtils.show(R.string.take_photo_failed);
          }

          @Override
          public void onCompleted(String filePath) {
            Dbug.i("dgpdgp", "onCompleted: " + filePath);
            HDManualCtrlActivity.this.isCapturePrepared = false;
            HDManualCtrlActivity.this.savePathOfMedia = filePath;
          }

        });
      }
    }
    VideoCapture.downloadSuccess = false;
  }

  /**
   * Decodes under the instance lock, converts the shared out_yuv420 to NV21 in place, then saves
   * it as a photo.
   */
  private void takePicture(byte[] data) {
    out_yuv420Size[0] = 1280 * 1080;
    synchronized (this) {
      WF_VCodec.WFVC_Decode(m_handleVideoCodec[0], data, data.length,
              out_yuv420, out_yuv420Size, null, null, null, null, out_width, out_heigh);
    }
    if (out_yuv420 != null && out_yuv420.length > 0) {
      yuv420_nv21(out_yuv420);
      savePicture(out_yuv420);
    }
  }

  private int i;
  private byte[] aData;

  /**
   * Compresses the NV21 frame to JPEG at quality 99 using dataWidth x dataHeight, then decodes it
   * again as a Bitmap for adjustment.
   */
  private void savePicture(byte[] out_yuv) {

    aData = out_yuv;
    YuvImage image = new YuvImage(out_yuv, ImageFormat.NV21, dataWidth, dataHeight, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    //JPG图片的质量[0-100],100最高

    image.compressToJpeg(new Rect(0, 0, dataWidth, dataHeight), 99, baos);

    //将compressToJpeg的结果缓冲到baos
    byte[] bytes = baos.toByteArray();

    Bitmap mBitmap1 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    String localImageName = AppUtils.getLocalPhotoName();
    String outPath = AppUtils.getCameraPath() + File.separator + localImageName;
    savePathOfmpeg = outPath;

    boolean result = false;
    Bitmap dscDataBmp = null;
    // 720-high frames are written unchanged unless WIFI_Name is 1 or the stream is VGA. Other
    // frames are cropped, rotated and scaled around the negated pivot offsets, with the angle cut
    // to an int.
    if (pictureHeight == 720 && MainApplication.WIFI_Name != 1 && !isVga) {
      dscDataBmp = mBitmap1;
    } else {
      if (isFrontCamera) {
        dscDataBmp =
                BitmapUtil.adjustBitmapSizeByC(mBitmap1, pictureWidth, pictureHeight, -pivotoldX,
                        -pivotoldY, (int) videoAngle, videoScale, null, false);
      } else {
        // The rear camera is always adjusted to a fixed 1280x720.
        dscDataBmp =
                BitmapUtil.adjustBitmapSizeByC(mBitmap1, 1280, 720, -pivotoldX, -pivotoldY,
                        (int) videoAngle, videoScale, null, false);
      }
    }
    result = AppUtils.bitmapToFile(getApplicationContext(), dscDataBmp, outPath, localImageName, 99);

    if (bmp != null && !bmp.isRecycled()) {
      bmp.recycle();
      bmp = null;
    }
    // The thumbnail is taken from an RGB_565 copy because dscDataBmp may be recycled below.
    bmp = BitmapUtil.getBitmapSizeByC(dscDataBmp.copy(Bitmap.Config.RGB_565, true), 256, 144);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (bmp != null) {
          gesture_thum.setVisibility(View.VISIBLE);
          gesture_thum.setImageBitmap(bmp);
          mHandler.removeCallbacks(thumRunnable);
          mHandler.postDelayed(thumRunnable, 2000);
        }
      }
    });
    // The media scan runs only for VGA or 720-high photos.
    if (isVga || pictureHeight == 720)
      FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(savePathOfmpeg), "image/jpeg");
    try {
      baos.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // The source bitmaps are recycled only when the file write succeeded.
    if (result) {
      dscDataBmp.recycle();
      if (!mBitmap1.isRecycled()) {
      }
      mBitmap1.recycle();
    }
  }
  /**
   * @param data JPEG数据
   * @decription 保存JPEG照片并显示缩略图
   */
  private void savePictureJPEG(byte[] data) {
    String localImageName = AppUtils.getLocalPhotoName();
    String outPath = AppUtils.getCameraPath() + File.separator + localImageName;
    Bitmap bitmapL = BitmapFactory.decodeByteArray(data, 0, data.length);
    if (bmp != null && !bmp.isRecycled()) {
      bmp.recycle();
      bmp = null;
    }
    // The thumbnail is made from a copy before the full-size adjustment. bmp stays alive for the
    // UI, and both larger bitmaps are recycled at the end.
    bmp = BitmapUtil.getBitmapSizeByC(bitmapL.copy(Bitmap.Config.RGB_565, true), 256, 144);

    Bitmap dscDataBmp =
            BitmapUtil.adjustBitmapSizeByC(bitmapL, pictureWidth, pictureHeight, -pivotoldX,
                    -pivotoldY, (int) videoAngle, videoScale, null, false);
    savePathOfmpeg = outPath;
    AppUtils.bitmapToFile(getApplicationContext(), dscDataBmp, outPath, localImageName, 90);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (bmp != null) {
          gesture_thum.setVisibility(View.VISIBLE);
          gesture_thum.setImageBitmap(bmp);
          mHandler.removeCallbacks(thumRunnable);
          mHandler.postDelayed(thumRunnable, 2000);
        }
        ToastUtils.show(R.string.take_photo_success);
      }
    });
    FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(outPath), "image/jpeg");
    if (bitmapL != null && !bitmapL.isRecycled()) {
      bitmapL.recycle();
    }
    if (dscDataBmp != null && !dscDataBmp.isRecycled()) {
      dscDataBmp.recycle();
    }
    System.gc();
  }
  /**
   * @param mnewBitmap bitmap
   * @decription 保存全景照片
   */
  private void saveMergePicture(final Bitmap mnewBitmap) {
    if (!isPanoramaA) {
    }
    isPanoramaA = false;
    if (opencvStitcher == null) {
      opencvStitcher = new OpencvStitcher();
    }
    panoN++;
    Dbug.i("ggppptime", "全景图片数量" + panoN);
    if (panoN >= 8) {
      mHandler.removeMessages(35);
      mHandler.sendEmptyMessage(18);
      workHandler.sendEmptyMessage(19);
      mVideoCapture.setPano(false);
      new Thread(new Runnable() {
        @Override
        public void run() {
          Dbug.i("ggppptime", "线程-MergePicture: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
          String path = AppUtils.getCameraPath() + File.separator + AppUtils.getQJPhotoName();
          // If finishStitcher throws, result stays -1, so the failure toast shows -1.
          int result = -1;
          try {
            Dbug.i("ggppptime", "MergePicture-pro: ");
            result = opencvStitcher.finishStitcher(mnewBitmap, path);
          } catch (Exception e) {
            mHandler.sendEmptyMessage(17);
          }
          if (result == 0) {
            Dbug.i("ggppptime", "MergePicture-拍照保存成功: ");
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                ToastUtils.show(R.string.take_photo_success);
              }
            });
            // Both outcomes release the stitched images and reset panoN and isPanorama, so the
            // next panorama starts counting from zero.
            OpencvStitcher.stitchImageRelease();
            isPanorama = false;
            panoN = 0;
          } else {
            Dbug.i("ggppptime", "MergePicture-拍照合成失败: ");
            final int t = result;
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                ToastUtils.show(mApplication.getString(R.string.take_photo_failed) + t);
              }
            });
            OpencvStitcher.stitchImageRelease();
            isPanorama = false;
            panoN = 0;
          }
          mHandler.sendEmptyMessage(17);
        }
      }).start();
    } else {
      opencvStitcher.setImage(mnewBitmap);
    }
  }

  private void showPicture() {
  }

  private boolean bFirstFrame_video;
  /**
   * Decodes into a new buffer on each call. Only the NV21 conversion into the shared out_yuv420
   * and the setting of mRefreshData happen under the class lock, so readers of that buffer need
   * the same lock.
   */
  private void h264ToYUV(byte[] data) {
    // until the first key frame arrives, other frames are skipped
    if (data == null
        || (bFirstFrame_video && AppUtils.checkFrameType(data) != 41377)) {
      return;
    }
    byte[] yuv420 = new byte[1382400];
    // Cleared after the first frame that gets through, so later frames are decoded whatever their
    // type.
    bFirstFrame_video = false;
    out_yuv420Size[0] = 1280 * 1080;
    System.currentTimeMillis();
    WF_VCodec.WFVC_Decode(m_handleVideoCodec[0], data, data.length,
        yuv420, out_yuv420Size, null, null, null, null, out_width, out_heigh);

    synchronized (HDManualCtrlActivity.class) {
      YuvUtil.yuvI420ToNV21(yuv420, out_yuv420, out_width[0], out_heigh[0]);
      mRefreshData = true;
    }
  }
  /**
   * Converts a planar I420 frame to NV21 in place. The Y plane stays put and the two chroma planes
   * are rewritten as one interleaved V/U plane. The buffer must hold at least w_h * 3 / 2 bytes,
   * and pU and pV at least w_h / 4 each. For 1280x720, w_h is 921600, each chroma plane is 230400
   * bytes, and the interleaved plane fills bytes 921600 to 1382399.
   */
  private void yuv420_nv21(byte[] byt_yuv420) {
    // out_yuv420数组的前w_h就是Y分量
    // 	w_h ～ w_h+ w_h/4 是U分量
    // 	w_h+ w_h/4 ～ w_h+ w_h/4+ w_h/4， 是V分量

    // 将V、U交替排布，得到NV21
    System.arraycopy(byt_yuv420, w_h, pU, 0, w_h / 4);
    System.arraycopy(byt_yuv420, w_h + w_h / 4, pV, 0, w_h / 4);
    // Both chroma planes are copied out before this loop because writing at w_h + 2i overwrites U
    // bytes that are still needed. NV21 stores V before U in each pair.
    for (i = 0; i < (w_h / 4); i++) {
      byt_yuv420[w_h + (i * 2)] = pV[i];
      byt_yuv420[w_h + (i * 2) + 1] = pU[i];
    }
  }

  /**
   * Type 2 reads the rear setting, and any other type reads the front. Without device info the
   * default is 8000.
   */
  private int getSampleRate(int type) {
    int sampleRate = 8000;
    DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
    if (info != null) {
      if (type == 2) {
        sampleRate = info.getRearSampleRate();
      } else {
        sampleRate = info.getFrontSampleRate();
      }
    }
    return sampleRate;
  }

  /**
   * Type 2 reads the rear rate, and any other type reads the front. Without device info the
   * default is 30.
   */
  private int getVideoRate(int type) {
    int rate = 30;
    DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
    if (info != null) {
      if (type == 2) {
        rate = info.getRearRate();
      } else {
        rate = info.getFrontRate();
      }
    }
    return rate;
  }

  private boolean isNeedZoomImg;
  private boolean recordSrcData;
  private boolean isRecordPrepared;

  /**
   * This condition must match the one in startLocalRecording so that the pipeline which was
   * started is the one torn down. The JPEG, non-MV path only flags canStopAvcCodec for the
   * encoder. The renderer path ends recording and shows the waiting view.
   */
  private void stopLocalRecording() {
    if (mRecordVideo != null) {
    }
    if ((isMVMode && MainApplication.hasReadPixel)
        || MainApplication.getApplication().getJPEG()
        || (videoWidth != dataWidth && MainApplication.hasReadPixel)) {
      if (isRecordPrepared) {
        isRecording = false;
        if (!isMVMode && MainApplication.getApplication().getJPEG()) {
          canStopAvcCodec = true;
        } else {
          mStreamView1.endRecord();
          waitting.setVisibility(View.VISIBLE);
        }
      }
    }
    hideVideoUI();
    isRecordPrepared = false;
    if (isNeedZoomImg) {
    }
  }

  private void startLocalRecording() {
    workHandler.removeMessages(25);
    isRecordPrepared = true;
    frameTotalSave = 0;
    Dbug.i("HDManualCtrlActivityTAG", "startLocalRecording: " + videoWidth);
    // These resolutions only show a warning; recording still goes ahead.
    if ((videoWidth == 1920 && (!mApplication.VIDEO1080P_SUPPORT && !MainApplication.hasReadPixel))) {
      ToastUtils.show(mApplication.getString(R.string.recordtip1));
    } else if (videoWidth == 2048 && !MainApplication.hasReadPixel) {
      ToastUtils.show(mApplication.getString(R.string.recordtip1));
    }
    // Frames are re-encoded through avcCodec only in MV mode with pixel read-back, in JPEG mode,
    // or when pixel read-back is on and the video width differs from the data width. Every other
    // case uses startRecordJL.
    if ((isMVMode && MainApplication.hasReadPixel)
        || MainApplication.getApplication().getJPEG() || (videoWidth != dataWidth
        && MainApplication.hasReadPixel)) {
      initRecord();
      isRecording = true;
      recordSrcData = false;
      if (!isMVMode && MainApplication.getApplication().getJPEG()) {
        recordSrcData = true;
        isRecordPrepared = true;
        saveSVideo();
        // If the encoder thread cannot start, the state is rolled back. Only a 1280-wide stream
        // falls back to startRecordJL.
        if (!avcCodec.StartThread()) {
          Recording1 = false;
          isRecordPrepared = false;
          if (videoWidth == 1280) {
            startRecordJL();
          }
          ToastUtils.show(mApplication.getString(R.string.recordtip));
          isRecording = false;
          return;
        }
      } else {
        mStreamView1.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {
                                         @Override
                                         public void onBuffer(IntBuffer buffer) {
                                         }

                                         @Override
                                         public void onError(String error) {
                                           if (error.contains("failed")) {
                                             ToastUtils.show(
                                                     mApplication.getString(R.string.recordtip));
                                             waitting.setVisibility(View.GONE);
                                           }
                                           // An error during a prepared recording ends it through
                                           // takeVideo(null).
                                           if (isRecordPrepared) {
                                             takeVideo(null);
                                             isRecording = false;
                                           }
                                           if (workHandler != null) {
                                             workHandler.sendEmptyMessage(25);
                                           }
                                         }
                                       }
            , false);
        mStreamView1.setVideoSize(mStreamView1.getWidth(), mStreamView1.getHeight(),
            videoWidth, videoHeight);
        mStreamView1.startRecord(new IActionListener<Mat>() {
          @Override
          public void onSuccess(Mat mat) {
            // Frames that arrive before the queue exists, and null frames, are dropped.
            if (avcCodec.MATQueue == null || mat == null) return;
            avcCodec.MATQueue.add(mat);
          }

          @Override
          public void onError(int i, String err) {
            Log.i("AvcEncoder", "onError: ");
            avcCodec.StopThread();
            canStopAvcCodec = true;
          }
        });
        // If the encoder fails here, renderer recording that has already started is ended, so no
        // frames are queued with no consumer.
        if (!avcCodec.StartThread()) {
          isRecordPrepared = false;
          ToastUtils.show(mApplication.getString(R.string.recordtip));
          mStreamView1.endRecord();
          isRecording = false;
          if (workHandler != null) {
            workHandler.sendEmptyMessage(25);
          }
          return;
        }
      }
      showVideoUI();
    } else {
      startRecordJL();
    }
  }

}
