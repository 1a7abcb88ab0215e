package com.lanvifen.rxdrone;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import com.Util.SoundPoolUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.lanvifen.bean.FileInfo;
import com.lanvifen.bean.MediaTaskInfo;
import com.lanvifen.dialog.RenderDialog;
import com.lanvifen.dialog.WaitingDialog;
import com.lanvifen.widget.IjkVideoView;
import com.lanvifen.widget.TranRockerBgView;
import com.lanvifen.widget.VerticalSeekBar;
import com.opencvstitcher.OpencvStitcher;
import com.task.IGpsListener;
import com.task.MediaTask;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.daldanex.bean.Song;
import com.daldanex.utils.DateUtil;
import com.daldanex.utils.VideoManager;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions,
        VideoManager.Callback {

	public static MainApplication mApplication;
	private Handler mUIHandler, mWorkHandler;
	private final Handler mHandler;
	private boolean canRecord = true;// 是否可以进行录像操作，录像的时候不

	// 可停止新的任务
	public int MAX_VID_DURATION; // 音乐总时长

	public IjkVideoView mStreamView;
	public IjkVideoView mStreamView1;
	private VideoCapture mVideoCapture;
	private OpencvStitcher opencvStitcher;
	private IGpsListener iGpsListener;

	private int detectMode;
	private boolean isRecordPrepared;
	private boolean isRecording;
	private boolean mDetectionHand;
	private boolean mDetectionFace;
	private boolean followFaceMode;
	private boolean followPalm;
	private boolean flyMode;
	private boolean isRotate;
	private boolean isFilter;
	private boolean isMVMode;
	private int filterNumber;
	int panoN;

	@Bind(R.id.toolbar_function_b)
	View toolbar_function_b;
	@Bind(R.id.tvRecTime)
	TextView tvRecTime;

	private void showOrHideSelectedMuisc(boolean isShow) {
		// The music choice cannot change once a recording is prepared.
		if (isRecordPrepared) {
			return;
		}
		if (isShow) {
			if (song != null) {
				selectedMusic = true;
				MAX_VID_DURATION = song.duration;
				// Songs longer than 100000 ms are shortened by 15000 ms before being used as the
				// recording length. For example, a 180000 ms song gives 165000 ms, while a 90000
				// ms song stays at 90000 ms.
				if (MAX_VID_DURATION > 100000) {
					MAX_VID_DURATION -= 15000;
				}
				tvMusicName
						.setText(TextUtils.isEmpty(song.songName) ? ""
								: song.songName);
				tvMusicName.setSelected(true);
				// 显示标题
				con_music_select.setVisibility(View.GONE);
				ivMusicDel.setVisibility(View.VISIBLE);
			}
		} else {
			selectedMusic = false;
			tvMusicName.setText(R.string.select_music);
			MAX_VID_DURATION = 0;
			con_music_select.setVisibility(View.VISIBLE);
			ivMusicDel.setVisibility(View.GONE);
		}
	}

	// 抓拍
	private int fileOp;
	private int retryNum;
	private MediaTask photoTask;
	private List<FileInfo> photoInfoList;
	private String downloadDir;
	private List<FileInfo> selectedList;

	private void download(FileInfo mediaFile) {
		// The directory is resolved once and then reused.
		if (mApplication.getUUID() != null && TextUtils.isEmpty(downloadDir)) {
			downloadDir = AppUtils.splicingFilePath(PathUtil.PICTURE_PATH, null,
					null, null);
		}
		String filePath = AppUtils.getCameraPath() + File.separator + AppUtils.getLocalPhotoName("te");// 本地

		if (!AppUtils.checkFileExist(filePath)) {
			selectedList.add(mediaFile);
			// The photo is missing locally, so it is queued with operation 163 and the queue is
			// started.
			fileOp = 163;
			handlerTaskList(false);
		} else {
			ArrayList<String> pathList = new ArrayList<String>();
			for (FileInfo selectedInfo : photoInfoList) {
				if (selectedInfo == null) {
					continue;
				}
				String itemFilePath = downloadDir + File.separator
						+ AppUtils.getDownloadFilename(selectedInfo);
				if (AppUtils.checkFileExist(itemFilePath)) {
					pathList.add(itemFilePath);
				}
			}
			// The result is -1 when filePath is not among the downloaded paths.
			int position = pathList.indexOf(filePath);
			// The viewer opens only when at least one downloaded photo exists.
			if (pathList.size() > 0) {
				Intent intentImage = new Intent(HDManualCtrlActivity.this,
						GenericActivity.class);
				intentImage.putExtra("key_fragment_tag", 7);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("path_list", pathList);
				bundle.putInt("position", position);
				intentImage.putExtra("key_data", bundle);
				startActivity(intentImage);
			}
		}
	}

	private void handlerTaskList(boolean ok) {
		// A fresh task replaces a missing or interrupted one. Its UI handler is set before start
		// so no result is lost.
		if (photoTask == null || photoTask.isInterrupted()) {
			Dbug.i("handlerTask", "handlerTaskList-null: ");
			photoTask = new MediaTask(HDManualCtrlActivity.this, "photo_task");
			photoTask.setUIHandler(mHandler);
			photoTask.start();
		}

		if (selectedList != null) {
			int taskSize = selectedList.size();
			// The head of selectedList is the item in progress. A success removes it and clears
			// the retry count.
			if (ok) {
				if (taskSize > 0) {
					FileInfo removeItem = selectedList.remove(0);
					// Only operation 164 updates the delete UI, and only after a success.
					if (fileOp == 164) {
						updateDeleteUI(removeItem);
					}
				}
				retryNum = 0;
			} else {
				retryNum++;
				// The third unsuccessful call in a row drops the head item and resets the count.
				// The call from download that starts the queue also counts as one of these.
				if (retryNum > 2) {
					retryNum = 0;
					if (taskSize > 0) {
						selectedList.remove(0);
					}
				}
			}

			// While items remain, the new head is sent to the task, so items are processed one at
			// a time in list order.
			if (selectedList.size() > 0) {
				setSelectNum(selectedList.size());
				FileInfo item = selectedList.get(0);
				if (item != null && photoTask != null) {
					MediaTaskInfo taskInfo = new MediaTaskInfo();
					taskInfo.setInfo(item);
					taskInfo.setOp(fileOp);
					photoTask.tryToStartTask(taskInfo);
				}
			} else {
				setSelectNum(selectedList.size());
			}
		}
	}

	private void setSelectNum(int size) {

	}

	private void updateDeleteUI(FileInfo adapterItem) {

	}

	public void release() {
		// Passing null removes every pending callback and message from the handler.
		if (mWorkHandler != null) {
			mWorkHandler.removeCallbacksAndMessages(null);
		}
		if (mUIHandler != null) {
			mUIHandler.removeCallbacksAndMessages(null);
		}
		System.gc();
	}

	private WaitingDialog waitingDialog;

	private void showWaitingDialog(String msg) {
		// The dialog is built once. Later calls only replace its text, and only with a non-empty
		// message.
		if (waitingDialog == null) {
			waitingDialog = new WaitingDialog();
			waitingDialog.setCancelable(false);
			waitingDialog.setNotifyContent(msg);
			waitingDialog.setOnWaitingDialog(new WaitingDialog.OnWaitingDialog() {
				@Override
				public void onCancelDialog() {
				}
			});
		}
		if (!TextUtils.isEmpty(msg)) {
			waitingDialog.updateNotifyContent(msg);
		}
		if (!waitingDialog.isShowing()) {
			waitingDialog.showToastShort("wait_dialog");
		}
	}

	private void cancelLoading() {
		if (selectedList != null && selectedList.size() > 0) {
			// Only the file of the item at the head of the queue is deleted. The queue itself is
			// left unchanged.
			FileInfo mediaFile = selectedList.get(0);
			if (mApplication.getUUID() != null
					&& TextUtils.isEmpty(downloadDir)) {
				downloadDir = AppUtils.splicingFilePath(PathUtil.PICTURE_PATH,
						null, null, null);
			}
			String downloadFile = downloadDir + File.separator
					+ AppUtils.getDownloadFilename(mediaFile);
			if (AppUtils.checkFileExist(downloadFile)) {
				File removeFile = new File(downloadFile);
				if (removeFile.exists()) {
					if (removeFile.delete()) {
					}
				}
			}
		}
	}

	Song song;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 10086:
					// Request 10086 returns the chosen Song under the "data" extra.
					if (data != null && data.getParcelableExtra("data") != null) {
						song = data.getParcelableExtra("data");
						showOrHideSelectedMuisc(true);
					}
					break;
				default:
					break;
			}
		}
	}

	boolean selectedMusic;

	private boolean isRoker;
	private boolean isVga;// 是否是VGA模式
	private boolean isVr;
	private boolean drawline;// 是否是画线飞行模式
	private boolean isFix;
	// 录像倒计时显示
	private void startTimer() {
		// The length is fixed when the Countdown is built. A new duration only takes effect after
		// cancelTimer has nulled it.
		if (mCountdown == null) {
			mCountdown = new Countdown(MAX_VID_DURATION, 1000);
		}
		musicProgress.setVisibility(View.VISIBLE);
		total_time.setVisibility(View.VISIBLE);
		current_time.setVisibility(View.VISIBLE);
		mCountdown.start();
	}

	private void cancelTimer() {
		if (mCountdown != null) {
			musicProgress.setVisibility(View.GONE);
			total_time.setVisibility(View.GONE);
			current_time.setVisibility(View.GONE);
			mCountdown.cancel();
			// Nulling makes the next startTimer build a timer from the current MAX_VID_DURATION.
			mCountdown = null;
		}
	}

	@Bind(R.id.tv_music_name)
	TextView tvMusicName;
	@Bind(R.id.iv_music_del)
	ImageButton ivMusicDel;

	@Bind(R.id.tranRudder)
	TranRockerBgView tranRudder;
	@Bind(R.id.gps_big_pitch)
	VerticalSeekBar gps_big_pitch;

	private Countdown mCountdown;

	@Bind(R.id.current_time)
	TextView current_time;

	@Bind(R.id.total_time)
	TextView total_time;

	private SeekBar musicProgress; // 倒计时

	private int splitNumber;
	private int frameTotalEnd;
	private int frameRateTime;

	private class Countdown extends CountDownTimer {

		public Countdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tvRecTime.setText(DateUtil.getTime((int) millisUntilFinished));
			con_takevparam.setText(DateUtil.getTime((int) millisUntilFinished));
			con_takevparam1.setText(DateUtil.getTime((int) millisUntilFinished));
			// Elapsed time is the full duration minus what remains. For example, 165000 - 120000 =
			// 45000 ms, which shows as 45 s of progress.
			int i = MAX_VID_DURATION - (int) millisUntilFinished;// 倒计时
			musicProgress.setProgress((Math.round(i / 1000.0f)));
			String total_time = Common.intToTime2(Math.round(i / 1000.0f));
			// Integer division, so frameRateTime must be nonzero whenever the timer ticks.
			frameTotalEnd = i / frameRateTime;
			current_time.setText("" + total_time);
		}

		@Override
		public void onFinish() {
			musicProgress.setVisibility(View.GONE);
			total_time.setVisibility(View.GONE);
			current_time.setVisibility(View.GONE);
			tvRecTime.setText("00:00");
			con_takevparam.setText("00:00");
			con_takevparam1.setText("00:00");
			// Both branches stop the recording when the countdown ends.
			if (isRotate) {
				takeVideo(null);
			} else {
				takeVideo(null);// 停止录像
			}
		}
	}

	@Bind(R.id.con_file)
	ImageButton con_file;
	@Bind(R.id.con_file1)
	ImageButton con_file1;
	@Bind(R.id.con_hide)
	ImageButton con_hide;
	@Bind(R.id.con_rotate)
	ImageButton con_rotate;
	@Bind(R.id.con_panorama)
	ImageButton con_panorama;
	@Bind(R.id.con_body)
	ImageButton con_body;
	@Bind(R.id.con_face)
	ImageButton con_face;
	@Bind(R.id.con_music_select)
	ImageButton con_music_select;
	@Bind(R.id.view_bottom)
	View view_bottom;
	@Bind(R.id.con_filter)
	ImageButton con_filter;

	@Bind(R.id.con_big)
	ImageButton con_big;

	private PopupWindow mPopWindowPhoto;
	private boolean isShowPop;
	@Bind(R.id.con_takeparam)
	TextView con_takeparam;
	@Bind(R.id.con_takevparam)
	TextView con_takevparam;

	@Bind(R.id.con_takevparam1)
	TextView con_takevparam1;

	@Bind(R.id.con_takeparam1)
	TextView con_takeparam1;
	boolean firstRotate;

	@OnClick({ R.id.ptz, R.id.con_return_control, R.id.con_rotate, R.id.con_music_select, R.id.tv_music_name, R.id.iv_music_del, R.id.con_file, R.id.con_file1, R.id.con_takeparam, R.id.con_hide, R.id.con_face,
			R.id.con_body, R.id.con_panorama, R.id.con_filter, R.id.con_music, R.id.con_big,R.id.con_takeparam1 })
	void onClick(View view) {
		SoundPoolUtil.getInstance(this).play(3);
		switch (view.getId()) {
			case R.id.ptz:
				if (isVr) {
					ToastUtils.show(R.string.VRMode);
					return;
				}
				if (followPalm || mDetectionHand || mDetectionFace) {
					ToastUtils.show(R.string.dete_mode);
					return;
				}
				showPtz();
				break;

			case R.id.con_return_control:
				returnCtrl();
				break;

			case R.id.con_face:
				// With detection already on, pressing the other target switches to it through
				// chooseMode. Pressing the current target again goes to setMode.
				if (mDetectionFace) {
					if (!followFaceMode) {
						followFaceMode = true;
						chooseMode(null);
					} else {
						setMode(null);
					}
				} else {
					followFaceMode = true;
					// With detection off, 1 selects face and 2 selects body before setMode.
					detectMode = 1;
					setMode(null);
				}
				break;
			case R.id.con_body:
				if (mDetectionFace) {
					if (followFaceMode) {
						followFaceMode = false;
						chooseMode(null);
					} else {
						setMode(null);
					}
				} else {
					followFaceMode = false;
					detectMode = 2;
					setMode(null);
				}
				break;

			case R.id.con_panorama:
				if (!online)// 设备未连接，不做操作
					return;
				// Presses less than 1200 ms apart are ignored.
				if (AppUtils.isFastDoubleClick(1200))// 防止连续点击
					return;
				if (MainApplication.VIDEO_SIZE != 720) {
					ToastUtils.show(R.string.only_720);
					return;
				}
				// Panorama cannot be toggled in fix, VR or VGA mode, or while panoN is above zero.
				if (isFix || isVr || isVga || panoN > 0) {
					return;
				}

				isPanorama = !isPanorama;
				if (isPanorama) {
					// The capture object is initialised before setPano is called on it.
					initVideoC();
					mVideoCapture.setPano(true);
					mHandler.sendEmptyMessage(35);
					ToastUtils.show(R.string.pano_tip);
				} else {
					if (mVideoCapture != null) {
						mVideoCapture.setPano(false);
					}
					// Stitcher resources are released when leaving panorama.
					OpencvStitcher.stitchImageRelease();
				}
				break;
			case R.id.con_rotate: // 旋转
				if (!MainApplication.hasReadPixel) {
					ToastUtils.show(R.string.recordtip);
					return;
				}
				setRotate();
				break;

			case R.id.tv_music_name:
			case R.id.con_music_select:
				selsectMusic(null);
				break;
			case R.id.iv_music_del:
				if (canRecord) {
					showOrHideSelectedMuisc(false);
				}
				break;
			case R.id.con_file1:
			case R.id.con_file:// 打开相册
				openAlbum(view);
				break;

			case R.id.con_big:
				if (gps_big_pitch.getVisibility() == View.VISIBLE) {
					gps_big_pitch.setVisibility(View.GONE);
				} else {
					gps_big_pitch.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.con_takeparam1:
			case R.id.con_takeparam:// 显示或隐藏模式设置界面
				// The mode popup cannot be opened or closed while a video is being taken.
				if (isTakeVideo) {// 录制中不显示模式选择
					return;
				}
				isShowPop = !isShowPop;// 记录是否显示模式选择框
				if (isShowPop) {
					// 获取工具栏的坐标
					int[] location = new int[2];
					toolbar_function_b.getLocationOnScreen(location);
					int popupHeight = toolbar_function_b.getHeight();// 获取工具栏的高度
					int activity_top_x = location[0];
					int activity_top_y = location[1];
					view_bottom.setVisibility(View.INVISIBLE);
					// Below API 24 the popup is placed by hand at half the toolbar height minus
					// 20. For example, a 200 px toolbar gives an 80 px popup drawn 200 px below
					// the toolbar's top.
					if (Build.VERSION.SDK_INT < 24) {
						// 设置模式选择框的高度
						mPopWindowPhoto.setHeight(popupHeight / 2 - 20);
						mPopWindowPhoto.showAtLocation(toolbar_function_b, Gravity.NO_GRAVITY,
								activity_top_x, activity_top_y + popupHeight);
					} else {
						mPopWindowPhoto.showAsDropDown(toolbar_function_b);
					}
				} else {
					view_bottom.setVisibility(View.GONE);
					mPopWindowPhoto.dismiss();
				}
				SoundPoolUtil.getInstance(this).play(3);
				break;

			case R.id.con_music:
				if (MainApplication.STREAM_SIZE == 1080) {
					ToastUtils.show(R.string.nosupport);
					return;
				}
				if (followPalm || mDetectionHand || mDetectionFace) {
					ToastUtils.show(R.string.dete_mode);
					return;
				}
				if (drawline) {
					ToastUtils.show(R.string.lineMode);
					return;
				}
				if (isVr) {
					ToastUtils.show(R.string.VRMode);
					return;
				}

				// MV mode cannot be toggled once a recording is prepared.
				if (!isRecordPrepared) {
					isMVMode = !isMVMode;
					visibleMusic(isMVMode);
				}
				break;

			case R.id.con_filter:
				if (!MainApplication.hasReadPixel) {
					ToastUtils.show(R.string.recordtip);
					return;
				}
				isFilter = !isFilter;
				new RenderDialog(HDManualCtrlActivity.this, filterNumber,
						splitNumber, new RenderDialog.FilterCallback() {

					@Override
					public void onFilteSuccess(int i) {
						filterNumber = i;
						// Filter 0 means no filter, shown with the unpressed icon.
						if (filterNumber != 0) {
							con_filter
									.setImageResource(R.drawable.bg_filter_select_press);
						} else {
							con_filter
									.setImageResource(R.drawable.bg_filter_select);
						}
						mStreamView1.setFilter(filterNumber);
						mStreamView.setFilter(filterNumber);
					}

					@Override
					public void onSplitSuccess(int i) {
						splitNumber = i;
					}
				}).show();
				break;
			case R.id.con_hide:// 摇杆开关
				rockercon(null);
				if (!isRoker)
					con_hide.setImageResource(R.drawable.btn_rockeroff);
				else
					con_hide.setImageResource(R.drawable.btn_rockeron);
				break;
			default:
				break;
		}
	}

	/**
	 * 用户点击了退出的按钮，就直接初始化所有的模式
	 */
	private void returnCtrl() {
		if (!flyMode) {
			setMode(null);
		}
		if (followPalm) {
			setPalmFollow(null);
		}
		if (!isRoker) {
		}
		// Any recording is stopped before the rotation and filter state are reset.
		if (isRecording || isRecordPrepared) {
			stopLocalRecording();// 停止录像
		}
		// Same reset as turning rotation off in setRotate: size, zoom, pending rotation callback
		// and angle.
		if (isRotate) {
			isRotate = false;
			mStreamView1.setSize(1.0f, 1.0f);
			gps_big_pitch.setProgress(0);
			scaleWidth = 1f;
			videoScale = scaleWidth;
			mHandler.removeCallbacks(xuanRunnable);
			mStreamView1.setRotation(0);
			videoAngle = 0;
			con_rotate.setImageResource(R.drawable.btn_rotate);
		}
		isMVMode = false;
		showOrHideSelectedMuisc(false); // 隐藏选择的音乐
		visibleMusic(false);
		filterNumber = 0;
		splitNumber = 0;
		mStreamView1.setFilter(filterNumber);
		con_filter.setImageResource(R.drawable.bg_filter_select);
	}

	private boolean isShowPtz;
	private float videoAngle;
	private float videoScale;
	private float rudderLessX;
	private float rudderLessY;
	private float initWidth;
	float scaleWidth;
	private Runnable xuanRunnable;

	/**
	 * 显示或隐藏载重操作
	 */
	private void showPtz() {
		isShowPtz = !isShowPtz;
		if (isShowPtz) {
			rudderLessX = 0f;
			rudderLessY = 0f;
			setScaleOfIjk(3.0f);
			tranRudder.setVisibility(View.VISIBLE);
			// initWidth is posted so that it runs after the now-visible view has been laid out.
			tranRudder.post(new Runnable() {
				@Override
				public void run() {
					tranRudder.initWidth();
				}
			});
		} else {
			setScaleOfIjk(1.0f);
			tranRudder.setVisibility(View.GONE);
		}
	}

	private boolean isPanorama;
	private boolean isTakeVideo;

	/**
	 * 旋转
	 */
	private void setRotate() {
		isRotate = !isRotate;
		if (isRotate) {
			// Rotation and rocker control are exclusive, so turning rotation on switches the
			// rocker off.
			if (isRoker) { // 在摇杆遥控中
				isRoker = false;
				rokerOff();
				con_hide.setImageResource(R.drawable.btn_rockeroff);
			}
			con_rotate.setImageResource(R.drawable.btn_rotate_press);
			if (firstRotate) {
				firstRotate = false;
			}
			resetRS();
		} else {
			mStreamView1.setSize(1.0f, 1.0f);
			gps_big_pitch.setProgress(0);
			scaleWidth = 1f;
			videoScale = scaleWidth;
			mHandler.removeCallbacks(xuanRunnable);
			mStreamView1.setRotation(0);
			videoAngle = 0;
			con_rotate.setImageResource(R.drawable.btn_rotate);
		}
	}

	private void startGpsUdp(){
		// Nothing starts while the device is offline.
		if(!online)
			return;
		// The client is fetched and the listener registered only once until closeGpsUdp clears
		// them.
		if (clientGPS == null){
				clientGPS = UDPClientGPS.getInstance();
				clientGPS.registerGpsUdpListener(iGpsListener);
		}
		clientGPS.setUpdate(false);
		clientGPS.startGpsUdp(20);
		clientGPS.resume();
	}

	private void closeGpsUdp(){
		if(clientGPS == null)
			return;
		clientGPS.setUpdate(false);
		clientGPS.pause();
		// The listener is unregistered before the client is dropped, so the next start registers
		// it again.
		clientGPS.unregisterGpsUdpListener(iGpsListener);
		clientGPS.releaseListener();
		clientGPS = null;

	}

	/*GPS*/
	private boolean online;
	private UDPClientGPS clientGPS;
}
