package com.lanvifen.rxdrone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.Util.FileUtil;
import com.Util.SoundPoolUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.TimeFormate;
import com.lanvifen.bean.FileInfo;
import com.lanvifen.service.hdservice.CommunicationService;
import com.lanvifen.widget.AvcDecoder;
import com.lanvifen.widget.IjkVideoView;
import com.lanvifen.widget.ManualView;
import com.lanvifen.widget.MicroTrimView;
import com.lanvifen.widget.MotionView;
import com.lanvifen.widget.RectView;
import com.lanvifen.widget.VerticalSeekBar;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;

import io.microshow.rxffmpeg.VideoUitls;
import java.io.File;
import java.util.Locale;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
	public static MainApplication mApplication;

	private boolean online = false;
	public IjkVideoView mStreamView1;

	private AvcDecoder mAvcDecoder;
	private boolean isManual = false;
	private boolean grayFlag = false;
	private int languageMode = 0, operationgMode;//operationgMode:0 常规模式
	private String news;
	private boolean rightmode = false;
	private boolean canRecord = true;
	private int pictureWidth;
	private int pictureHeight;

	private boolean isRoker = false, menuShow = false, flyMode;
	private Protocol1 protocol1;

	private RectView mRectView;

	private boolean followFlag = false;
	private boolean followPalm;
	private boolean palmVideo;
	private ProtocolOfQuanzhi protocolHuiYuan;
	private boolean followFaceMode = false;

	private SharedPreferences.Editor editor;
	private boolean issave;
	private boolean flightMode;

	private int i;

	private MicroTrimView.ICallBack trim1CB;
	private MicroTrimView.ICallBack trim2CB;
	private MicroTrimView.ICallBack trim3CB;
	private MicroTrimView.ICallBack trim4CB;

	// ==============UI=================
	@Bind(R.id.waitting)
	TextView waitting;
	@Bind(R.id.con_takeparam)
	TextView con_takeparam;//拍照

	@Bind(R.id.con_takeparam1)
	TextView con_takeparam1;//拍照

	@Bind(R.id.hd_con_vga)
	ImageButton switchCamera;//vga切换

	@Bind(R.id.con_vr)
	ImageButton vr;//vr

	@Bind(R.id.con_palm)
	ImageButton open_palmVideo;

	@Bind(R.id.manualView)
	ManualView manualView;//ManualView

	@Bind(R.id.motionView)
	MotionView motionView;//motionView

	@Bind(R.id.trim_1)
	MicroTrimView trim1;//trim1

	@Bind(R.id.trim_2)
	MicroTrimView trim2;//trim2

	@Bind(R.id.trim_3)
	MicroTrimView trim3;//trim3

	@Bind(R.id.trim_4)
	MicroTrimView trim4;//trim4

	@Bind(R.id.con_speed)
	TextView btn_speed;//速度

	@Bind(R.id.con_face)
	ImageButton con_face;
	@Bind(R.id.con_panorama)
	ImageButton con_panorama;
	@Bind(R.id.con_fix)
	ImageButton con_fix;
	@Bind(R.id.con_palm_follow)
	ImageButton palm_follow;

	@Bind(R.id.con_body)
	ImageButton con_body;
	@Bind(R.id.con_drawline)
	ImageButton con_drawline;

	private PopupWindow mPopWindowPhoto;

	@Bind(R.id.hd_con_rev)
	ImageButton hd_con_rev;

	@Bind(R.id.hd_ac)
	RelativeLayout hd_ac;

	private RadioGroup pictureGroup;

	@Bind(R.id.gps_big_pitch)
	VerticalSeekBar gps_big_pitch;

	String recordDir, oldVideoUrl;

	private boolean mDetectionFace;
	private boolean mDetectionHand;
	private boolean decodecRunning;

	private final Handler mHandler;
	private int detectMode;

	private Handler sendHandler;
	private Runnable rcRunnable;
	Runnable holdRunnable;

	private Handler holdHandler;
	private boolean lost_net;

	public void net_lost() {
		hd_ac.setBackgroundResource(R.mipmap.background_ctrl);
		// The mode is reset only outside fly mode, so flight controls stay in place while the link
		// is down.
		if (!flyMode)
			setMode(null);
		closeRTS(8);
		mStreamView1.setVisibility(View.GONE);

		if (sendHandler != null) {

		}

		if (holdHandler != null) {
			// holdRunnable is removed so it cannot fire after the link is lost.
			holdHandler.removeCallbacks(holdRunnable);
		}
		Dbug.i("123456", "net_lost_st");
		lost_net = true;
	}

	public void wifi_scan() {

		news = "unknow";
		WifiManager wifimanage = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);// 获取WifiManager
		WifiInfo wifiinfo = wifimanage.getConnectionInfo();
		if (wifiinfo != null) {
			// Android returns the SSID wrapped in double quotes, so they are stripped before
			// matching.
			news = wifiinfo.getSSID().replace("\"", "");
			LocationManager alm = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			if (news.contains("unknow")) {
				// 判断GPS是否正常启动
				if (!alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				}
			}
			// The device counts as online only when the connected access point's MAC passes ishd.
			// Connection and init run here, and the view update is posted through mHandler.
			if (AppUtils.ishd(AppUtils.getConnectedWifiMacAddress(getApplicationContext()))) {
				online = true;
				connectDevice(null);
				init(online);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						visibleView(true);
					}
				});
			} else {
				online = false;
			}
		} else {
			online = false;
		}
	}

	/**
	 * 通知服务做对应操作
	 *
	 * @param command
	 */
	public void sendCommandToService(int command) {
		Intent intent = new Intent(this.getApplicationContext(), CommunicationService.class);
		intent.putExtra(KEY_SERVICE_CMD, command);

		MainApplication.sendToService(this.getApplicationContext(), intent);
	}

	String KEY_SERVICE_CMD;

	/**
	 * 通知服务做对应操作
	 */
	public void sendCommandToService(int command, String host) {
		Intent intent = new Intent(this.getApplicationContext(), CommunicationService.class);
		intent.putExtra("service_command", command);
		// The host is added only when non-empty, so the service receives no connect_ip key
		// otherwise.
		if (!TextUtils.isEmpty(host)) {
			intent.putExtra("connect_ip", host);
		}
		MainApplication.sendToService(this.getApplicationContext(), intent);
	}

	void zhongliBtnClick(View v) {
		// From manual this goes to gravity mode (1) after a delay. From gravity it goes straight
		// back to rocker mode (2).
		if (isManual) {
			operationgMode = 1;
			manualView.setMotionMode(true);
			// setZhongli runs 800 ms later through mHandler. isManual is still true at that point,
			// so it switches to gravity control unless following is active.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					setZhongli();

				}
			}, 800);

		} else {
			grayFlag = false;
			motionView.setGrayFlagr(isManual);
			isManual = true;
			// Only the stick opposite the throttle side is recentred to (128, 128) before control
			// returns to manual.
			if (rightmode)
				manualView.setLeftRudderPoint(new Point(128, 128));
			else
				manualView.setRightRudderPoint(new Point(128, 128));

			operationgMode = 2;
			manualView.setRockerMode(true);
		}
	}

	// Toggles between manual rudder control and gravity (motion) control
	private void setZhongli() {
		if (this.followFlag) {
			Toast.makeText(getApplicationContext(), R.string.isfollow, Toast.LENGTH_LONG).show();
		} else if (isManual) {
			grayFlag = true;
			motionView.setGrayFlagr(isManual);
			isManual = false;
			motionViewInit();
		} else {
			grayFlag = false;
			motionView.setGrayFlagr(isManual);
			isManual = true;
			if (rightmode)
				manualView.setLeftRudderPoint(new Point(128, 128));
			else
				manualView.setRightRudderPoint(new Point(128, 128));
		}
	}

	public void showMode() {
		// Any pending rcRunnable is removed before reposting, so only one is queued and it fires
		// 800 ms after the latest mode switch.
		sendHandler.removeCallbacks(rcRunnable);
		sendHandler.postDelayed(rcRunnable, 800);
		// Flight mode stops decoding and all face, hand and palm tracking and shows the sticks.
		// Image mode hides the flight controls and restarts decoding and face detection.
		if (flightMode) {
			//飞行模式
			protocol1.setFollow(false);
			protocolHuiYuan.setFollow(false);
			decodecRunning = false;
			mAvcDecoder.stopDecode();
			mDetectionFace = false;
			mDetectionHand = false;
			followPalm = false;
			palmVideo = false;
			mRectView.setVisibility(View.GONE);
			initOpencvMode(2);
			manualViewInit();
		} else {
			//影像模式
			menuShow = false;
			hideMenu();
			hideFlyMode();
			mRectView.setLines(false);
			btn_speed.setVisibility(View.INVISIBLE);
			palmVideo = false;
			decodecRunning = false;
			mAvcDecoder.stopDecode();
			mDetectionHand = false;
			followFaceMode = false;
			initOpencvMode(detectMode);
			// Message 24 is queued 1500 ms ahead, so it arrives after decoding has been restarted
			// below.
			mHandler.sendEmptyMessageDelayed(24, 1500);
			startDecode();
			startDetectionFace();
		}
	}

	private void setEditor(boolean Checked) {
		editor.putBoolean("flight", Checked);
		// commit writes synchronously, so the value is stored before this returns.
		editor.commit();
	}

	private void getEditor() {
		SharedPreferences share = getSharedPreferences("data",
				Activity.MODE_PRIVATE);
		editor = share.edit();
		// Stored values win over defaults: flight mode on, rocker mode 2, left-hand layout.
		// Language defaults to 0 (Chinese) when the system language contains CN, cn or zh, and to
		// 1 otherwise.
		flightMode = share.getBoolean("flight", true);
		flyMode = flightMode;
		rightmode = share.getBoolean("right", false);
		operationgMode = share.getInt("operateMode", 2);
		String ls = AppUtils.getSysPreferredLanguage();
		int a = 1;
		if (ls.contains("CN") || ls.contains("cn") || ls.contains("zh")) {
			a = 0;
		}
		languageMode = share.getInt("languageMode", a);

		issave = share.getBoolean("saveparam", false);

		//初始化语言
		if (languageMode == 0)
			AppUtils.changeAppLanguage(getApplicationContext(), Locale.CHINESE);
		else
			AppUtils.changeAppLanguage(getApplicationContext(), Locale.ENGLISH);

	}

	private void setTrim() {

		trim1.onClickEvent(trim1CB);
		trim2.onClickEvent(trim2CB);
		trim3.onClickEvent(trim3CB);
		trim4.onClickEvent(trim4CB);

		SharedPreferences share = getSharedPreferences("data",
				Activity.MODE_PRIVATE);
		// Trim positions are restored only when saving parameters is enabled; otherwise the trims
		// keep their own starting positions.
		if (issave) {
			if (trim1 != null) {
				trim1.setPosition(share.getInt("trim1", 128));
				trim2.setPosition(share.getInt("trim2", 128));
				trim3.setPosition(share.getInt("trim4", 128));
				trim4.setPosition(share.getInt("trim4", 128));
			}

		}

		if (rightmode)
			manualView.setRight(true);
		gps_big_pitch.setMax(40);
		gps_big_pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Scale runs from 1.0 to 5.0 over progress 0 to 40 (for example, progress 15 gives
				// 15 / 10.0 + 1.0 = 2.5), so 0 always means unscaled.
				float s = progress / 10.0f + 1.0f;
				setScaleOfIjk(s);
				Dbug.i("yuntest", "当前的值: " + progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Dbug.i("yuntest", "当前触摸的值start: " + seekBar.getProgress());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Dbug.i("yuntest", "当前触摸的值stop: " + seekBar.getProgress());
			}
		});
	}

	private void showMenu() {

		con_body.setVisibility(View.VISIBLE);
		con_face.setVisibility(View.VISIBLE);
		switchCamera.setVisibility(View.VISIBLE);
		con_panorama.setVisibility(View.VISIBLE);
		con_fix.setVisibility(View.VISIBLE);
		palm_follow.setVisibility(View.VISIBLE);
		open_palmVideo.setVisibility(View.VISIBLE);
		vr.setVisibility(View.VISIBLE);
		hd_con_rev.setVisibility(View.VISIBLE);
		con_drawline.setVisibility(View.VISIBLE);
		if (!flyMode) {
			con_face.setVisibility(View.VISIBLE);
		}

	}

	private void hideMenu() {

		con_body.setVisibility(View.GONE);
		con_face.setVisibility(View.GONE);
		switchCamera.setVisibility(View.GONE);
		con_panorama.setVisibility(View.GONE);
		con_fix.setVisibility(View.GONE);
		palm_follow.setVisibility(View.GONE);
		open_palmVideo.setVisibility(View.GONE);
		vr.setVisibility(View.GONE);
		hd_con_rev.setVisibility(View.GONE);
		con_drawline.setVisibility(View.GONE);

	}

	private void showFlyMode() {
		manualViewInit();
		manualView.setRight(rightmode);
		Dbug.i("ModeTest", "显示模式");
		// operationgMode is 0 classical, 1 motion, 2 rocker or 3 hidden. Any other value sets no
		// mode, but the view is still shown.
		if (operationgMode == 0) {

			manualView.setClassicalMode(true);

		} else if (operationgMode == 1) {
			manualView.setMotionMode(true);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setZhongli();
				}
			}, 800);
		} else if (operationgMode == 2) {
			manualView.setRockerMode(true);
		} else if (operationgMode == 3) {

			manualView.setHiddenMode(true);

		}
		manualView.setVisibility(View.VISIBLE);

	}

	private void hideFlyMode() {
		// rokerOff runs only if the rocker was on, and the flag is cleared first so it cannot run
		// twice.
		if (isRoker) {
			isRoker = false;
			rokerOff();
		}
		manualView.setVisibility(View.INVISIBLE);

		if (operationgMode == 0) {
			manualView.setClassicalMode(false);
		} else if (operationgMode == 1) {
			manualView.setMotionMode(false);
		} else if (operationgMode == 2) {
			manualView.setRockerMode(false);
		} else if (operationgMode == 3) {
			manualView.setHiddenMode(false);
		}
	}

	private void initPopupWindow() {
		Dbug.i("HDManualCtrlActivityTAG", "initPopupWindow");
		// The popup is built only once. Labels and the checked button follow PICTURE_HEIGHT as it
		// was on the first call, and a height other than 720, 1080, 1440 or 2160 leaves no button
		// checked.
		if (mPopWindowPhoto == null) {
			View contentView2 = LayoutInflater.from(this).inflate(
					R.layout.view_choose_photo, null);

			mPopWindowPhoto = new PopupWindow(contentView2);
			mPopWindowPhoto.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mPopWindowPhoto.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置popWindow的显示和消失动画
			mPopWindowPhoto.setAnimationStyle(R.style.popwin_anim_style);

			pictureGroup = (RadioGroup) contentView2.findViewById(R.id.radiogroup_picture);
			RadioButton save720p = (RadioButton) contentView2.findViewById(R.id.save_720P);
			RadioButton save1080p = (RadioButton) contentView2.findViewById(R.id.save_1080P);
			RadioButton save2k = (RadioButton) contentView2.findViewById(R.id.save_2k);
			RadioButton save4K = (RadioButton) contentView2.findViewById(R.id.save_4k);

			if (mApplication.PICTURE_HEIGHT == 720) {
				save720p.setChecked(true);
				con_takeparam.setText("720P\n JPEG");
				con_takeparam1.setText("720P\n JPEG");
			} else if (mApplication.PICTURE_HEIGHT == 1080) {
				save1080p.setChecked(true);
				con_takeparam.setText("1080P\n JPEG");
				con_takeparam1.setText("1080P\n JPEG");
			} else if (mApplication.PICTURE_HEIGHT == 1440) {
				save2k.setChecked(true);
				con_takeparam.setText("2 K\n JPEG");
				con_takeparam1.setText("2 K\n JPEG");
			} else if (mApplication.PICTURE_HEIGHT == 2160) {
				save4K.setChecked(true);
				con_takeparam.setText("4 K\n JPEG");
				con_takeparam1.setText("4 K\n JPEG");
			}
			initRadioButton();
		}
	}

	private void initRadioButton() {
		if (pictureGroup != null) {
			pictureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				//判断哪个单选按钮被选中
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					SoundPoolUtil.getInstance(HDManualCtrlActivity.this
							.getApplicationContext()).play(3);
					// 获取用户选中的单选按钮
					int id = group.getCheckedRadioButtonId();
					// 把按钮值放入到TextView中
					if (id == R.id.save_720P) {
						pictureWidth = 1280;
						pictureHeight = 720;
						con_takeparam.setText("720P\n JPEG");
						con_takeparam1.setText("720P\n JPEG");
					} else if (id == R.id.save_1080P) {
						pictureWidth = 1920;
						pictureHeight = 1080;
						con_takeparam.setText("1080P\n JPEG");
						con_takeparam1.setText("1080P\n JPEG");
					} else if (id == R.id.save_2k) {
						pictureWidth = 2560;
						pictureHeight = 1440;
						con_takeparam.setText("2 K\n JPEG");
						con_takeparam1.setText("2 K\n JPEG");
					} else if (id == R.id.save_4k) {
						// The 4K choice is 4096 wide, not 3840.
						pictureWidth = 4096;
						pictureHeight = 2160;
						con_takeparam.setText("4 K\n JPEG");
						con_takeparam1.setText("4 K\n JPEG");
					}
					Log.i("pictureGroup", "" + id);
				}
			});
		}
	}

	public void fun_switchCamera() {
		int cameraType;
		// Camera type toggles between 1 and 2, and any other value becomes 1. The stream is then
		// reopened so the new camera takes effect.
		if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {
			cameraType = 2;
		} else {
			cameraType = 1;
		}
		mApplication.getDeviceSettingInfo().setCameraType(cameraType);

		Dbug.e("HDManualCtrlActivityTAG", "openrts==");
		this.openRTS(4);
	}

	public boolean getMotionReady() {

		// In right-hand mode the sticks swap, so motion readiness is read from the left stick;
		// otherwise from the right.
		return rightmode ? manualView.getLeftMotionReady() : manualView.getRightMotionReady();
	}

	private void syncRearCamera() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mApplication.getDeviceSettingInfo().isExistRearView()) {
				}
			}
		});
	}

	private void selsectMusic(View v) {
		// The result comes back under request code 10086, which the result handler must match.
		MusicLibraryActivity.startForResult(this, 10086);

	}

	/**
	 * A null path or a path that is not an existing file is ignored. Videos go to record_list and
	 * everything else to snapshot_list.
	 */
	private void pushData(boolean isVideo, String url) {
		if (url != null) {
			File file = new File(url);
			if (file != null && file.isFile()) {
				String createTime = TimeFormate.formatYMD_HMS(file.lastModified());
				FileInfo fileInfo = new FileInfo(file.getName(), url, isVideo, file.length(), createTime, 1, false, 1);
				if (isVideo) {
					// getDuration is cast to int first and then integer-divided, so milliseconds
					// become whole seconds (12345 gives 12).
					fileInfo.setDuration((int) VideoUitls.getDuration(fileInfo.getPath()) / 1000);
					MainApplication.getApplication().record_list.add(fileInfo);
				} else {
					MainApplication.getApplication().snapshot_list.add(fileInfo);
				}
				FileUtil.notifyUpdate(this, new File(url), "video/mp4");
			}
		}
	}

	private void mergeLocationVideo(Song song) {
		// Output names carry the current time in milliseconds to keep them distinct.
		String path = recordDir + "/REC_" + System.currentTimeMillis() + ".mp4";
		waitting.setVisibility(View.VISIBLE);
		// Recording stays blocked until onSuccess or onFailure sets canRecord back to true.
		canRecord = false;
		VideoManager.getInstance(getApplicationContext(), this).mergeLocationVideo(song, oldVideoUrl, path, false);
	}

	/***
	 * 压缩视频分辨率
	 * @param videoUrl
	 */
	private void videoChangeResolutionRatio(String videoUrl) {
		String ratioPath = recordDir + "/REC_" + System.currentTimeMillis() + "1080P.mp4";
		waitting.setVisibility(View.VISIBLE);
		canRecord = false;
		VideoManager.getInstance(getApplicationContext(), this).exec(videoUrl, ratioPath);
	}

	private void saveVideoToMP4(String path) {
		if (!TextUtils.isEmpty(path)) {
			Uri inputUri = Uri.parse(path);
			// An empty or null path starts no save.
			String outputPath = recordDir + "/REC_" + System.currentTimeMillis() + "dp.mp4";
			VideoManager.getInstance(getApplicationContext(), this).saveVideo(inputUri, outputPath);
		}
	}


	@Override
	public void onSuccess(String recordPath, String path) {
		// Message 17 is sent on success and on failure alike, and recording is allowed again in
		// both cases.
		mHandler.sendEmptyMessage(17);
		canRecord = true;
		if (recordPath != null) {
			File file = new File(recordPath);
			if (file != null && file.isFile()) {
				// The source recording is deleted only when the new file really exists; otherwise
				// both paths are listed as they are.
				FileUtil.deleteFileWithPath(oldVideoUrl);
				pushData(true, recordPath);
			}
		}
		pushData(true, path);
	}

	@Override
	public void onFailure() {
		mHandler.sendEmptyMessage(17);
		canRecord = true;
		// On failure the unprocessed recording is kept and listed instead.
		pushData(true, oldVideoUrl);
	}

	@Override
	public void onProgress() {

	}

}
