package com.lanvifen.rxdrone;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.lanvifen.widget.AvcDecoder;
import com.lanvifen.widget.AvcEncoder;
import com.lanvifen.widget.IjkVideoView;
import com.lanvifen.widget.MyProgressBar;
import com.lanvifen.widget.RectView;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.daldanex.utils.VideoManager;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant,
        IActions, VideoManager.Callback {

	public IjkVideoView mStreamView;

	private RectView mRectView;

	private final LinkedBlockingQueue<byte[]> mH264List;

	private ZHThinkjoyGesture mGesture;

	private List<GestureInfo> mGestureInfos;
	
	private Bitmap mBitmap;
	private float mWidthRatio, mHeightRatio;
	private boolean mDetectionHand;

	private Handler workHandler;
	
	public static MainApplication mApplication;
	
	private AvcDecoder mAvcDecoder;

	private float cBodyWidth;
	private float cPalmWidth;
	private float initHeight;
	private float initWidth;
	private float pScreenWidth;
	private int dataWidth;
	private int dataHeight;
	private Protocol1 protocol1;
	private boolean bFirstFrame_video;
	private boolean mRefreshData;
	byte[] out_yuv420;
	byte[] temp_yuv420;
	View.OnTouchListener onRectTouch;
	View.OnTouchListener viewTouch;
	private Rect mRect;
	private boolean candete;
	private boolean decodecRunning;
	private boolean isTaking;
	private float stopParam;
	private int screenMianji;
	private boolean firstChoose;
	private boolean firstFollow;
	private int firstCenterW;
	private int i;
	private boolean followFaceMode;
	private boolean palmVideo;
	private boolean followPalm;
	private boolean flyMode;

	private void startDecode() {
		if (MainApplication.useMediacodec) {
			// Registers the frame callback only once. The callback publishes each I420 frame under
			// the class lock and flags it for detection.
			if (!mAvcDecoder.checkCallback()) {
				mAvcDecoder.setH264CallBack(new AvcEncoder.H264CallBack() {
					@Override
					public void onFrame(byte[] mI420) {
						synchronized (HDManualCtrlActivity.class) {
							Dbug.i("MeidaDecodec", "yuvI420ToNV21");
							out_yuv420 = mI420;
							mRefreshData = true;

						}
					}

					@Override
					public void onRate() {
					}

					@Override
					public void onSuccess(String path) {
					}

					@Override
					public void onFailed() {
					}
				});
			}

			mAvcDecoder.initDecoder(dataWidth, dataHeight);
		}else{
			// The guard keeps a second software decode thread from starting.
			if(!decodecRunning){
				decodecRunning = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						Dbug.i("ggppptime","线程-Decode: "+Thread.currentThread().getName()+"-"+Thread.currentThread().getId());
						while (decodecRunning) {
							// Drains one H.264 packet at a time and sleeps 2 ms when the queue is
							// empty.
							if(!mH264List.isEmpty()){
								byte[] h264Data = mH264List.poll();
								h264ToYUV(h264Data);
							}else{
								try {
									Thread.sleep(2);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						// Clearing decodecRunning ends the thread and discards packets still
						// queued.
						mH264List.clear();
					}
				}).start();
			}
		}
	}
	
	private void startDetectionHand(){
		// The gesture engine is created and initialised once per activity.
		if(mGesture == null){
			mGesture = ZHThinkjoyGesture.getInstance(getApplicationContext());
			mGesture.init();
		}
		// The guard keeps a second detection thread from starting.
		if(!mDetectionHand)
		{
			mDetectionHand = true;
			bFirstFrame_video = true;
			new Thread(new Runnable() {
				int yeahCount = 0;
				int okCount = 0;
				int palmCount = 0;
				final int YEAH_MAX = 3;
				@Override
				public void run() {
					Dbug.i("ggppptime", "线程-DetectionHand: "+Thread.currentThread().getName()+"-"+Thread.currentThread().getId());
					while (mDetectionHand) {					
						// Runs when a new decoded frame is flagged or JPEG mode is on. In JPEG
						// mode, nothing runs until mBitmap exists.
						if((mRefreshData || MainApplication.getApplication().getJPEG()) && !(mBitmap == null && MainApplication.getApplication().getJPEG())){
							// Any other camera type, or a pending capture, pauses detection for 4
							// s. isTaking is cleared afterwards.
							if(mApplication.getDeviceSettingInfo().getCameraType() != 1 || isTaking)
							{
								// 每次拍摄间隔为4秒
								SystemClock.sleep(4000);
								isTaking = false;
								continue;
							}
							mGestureInfos.clear();
							System.currentTimeMillis();
				            try
				            {
				            	if(MainApplication.getApplication().getJPEG() && mBitmap != null){
				            		mGesture.gestureDetect(mBitmap, mGestureInfos);       
				            	}else{
				            		// Takes the same class lock the decoder callback holds when it
				            		// swaps out_yuv420, so the detector works on a stable copy.
				            		// temp_yuv420 must be at least out_yuv420.length.
				            		synchronized(HDManualCtrlActivity.class)
					                {
					            		 System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
					                }
				            		mGesture.gestureDetect(temp_yuv420,1,
				            				dataWidth, dataHeight, mGestureInfos); 
				            	}
				            }
				            catch (Exception e) {
								// mRefreshData stays set, so the same frame is retried on the next
								// pass.
								Dbug.i("ggppptime", "Exception: "+e.getMessage());
								continue;
							}
				            
				            
				            // Resets the box before each result so a stale box is never drawn.
				            mRect.set(0, 0, 0, 0);
				            if (mGestureInfos.size() > 0) {
				                GestureInfo info = mGestureInfos.get(0);
				                if(!candete){
				                	mRect.set(0, 0, 0, 0);
				                }
				                // Each case zeroes the counters of the other gestures, so only an
				                // unbroken run of one gesture can reach a trigger.
				                switch (info.type) {
				                    case 0x01:
				                    		// The ratios scale detector frame coordinates to view
				                    		// coordinates.
				                    		mRect.set((int) (info.gestureRectangle[0].x * mWidthRatio),
						                            (int) (info.gestureRectangle[0].y * mHeightRatio),
						                            (int) (info.gestureRectangle[1].x * mWidthRatio),
						                            (int) (info.gestureRectangle[1].y * mHeightRatio));
				                    		Dbug.d("startDetectionHand", "###startDetectionHand###PALM ="+palmVideo);
				                    		if(followPalm){
					                        	sendFollowData(mRect);
					                        }
				                    		// The check comes before the increment, so a broadcast
				                    		// fires on the fifth consecutive palm frame. Resetting
				                    		// the counter afterwards means another five frames are
				                    		// needed before it fires again.
				                    		if(palmVideo && palmCount > 3){
				                    			 if(candete){
				                    			 	Intent mIntent = new Intent();
											    	mIntent.setAction("gesture_takevideo");
											    	sendBroadcast(mIntent);
						                            palmCount = 0;
						                            mRect.set(0, 0, 0, 0);
					                			 }else{
					                				 mRect.set(0, 0, 0, 0);
					                			 }
				                    		}
				                    		palmCount++;
				                    		yeahCount = 0;
				                    		okCount = 0;
				                    	
				                    	break;
				                    case 0x00:
				                    	yeahCount = 0;
				                		palmCount = 0;
				                		okCount = 0;
				                		break;
				                    case 0x02:
				                    	mRect.set((int) (info.gestureRectangle[0].x * mWidthRatio),
					                            (int) (info.gestureRectangle[0].y * mHeightRatio),
					                            (int) (info.gestureRectangle[1].x * mWidthRatio),
					                            (int) (info.gestureRectangle[1].y * mHeightRatio));
				                    	Dbug.d("startDetectionHand", "###startDetectionHand###PALM ="+palmVideo);
				                    	if(followPalm){
				                        	sendFollowData(mRect);
				                        }
				                		if(palmVideo  && okCount > 3){
			                    			 if(candete){
				                    			 Intent mIntent = new Intent();
								    	     	mIntent.setAction("gesture_takevideo");
								    	     	sendBroadcast(mIntent);
					                            okCount = 0;
					                            mRect.set(0, 0, 0, 0);
			                    			 }else{
			                    				 mRect.set(0, 0, 0, 0);
			                    			 }                    		
			                    		}
				                		okCount++;
				                		yeahCount = 0;
	                    				palmCount = 0;
				                break;
				                    case 0x03:
				                    	if(followPalm)
					                    	mRect.set(0, 0, 0, 0);
					                    
				                    	if (flyMode && palmVideo) {
				                    		mRect.set((int) (info.gestureRectangle[0].x * mWidthRatio),
				  		                            (int) (info.gestureRectangle[0].y * mHeightRatio),
				  		                            (int) (info.gestureRectangle[1].x * mWidthRatio),
				  		                            (int) (info.gestureRectangle[1].y * mHeightRatio));
											if (yeahCount > 3){
												if(candete){
													Intent mIntent = new Intent();
			                    			     	mIntent.setAction("gesture_take");
			                    			     	sendBroadcast(mIntent);

				                    				yeahCount = 0;
														mRect.set(0, 0, 0, 0);
			                    				}else{
			                    					 mRect.set(0, 0, 0, 0);
			                    				}
											}
				                    	}
				                    	// This counts even when flyMode or palmVideo is off, so
				                    	// the run is already long when they are switched on.
				                    	yeahCount++;	
				                    	palmCount = 0;
				                    	okCount = 0;
				                    	break;
				                    default:
				                    	yeahCount = 0;
				                    	palmCount = 0;
				                    	okCount = 0;
				                        break;
				                }
				            }
				            else{
				            	 if(followPalm){
				                    // When following and nothing is seen, message 19 is queued
				                    // after 80 ms.
				                    workHandler.sendEmptyMessageDelayed(19,80);
				                    }
				            	mRect.set(0, 0, 0, 0);
				            }

				            runOnUiThread(new Runnable() {
				                @Override
				                public void run() {
				                    mRectView.setValue(mRect);
				                }
				            });
				            
				            // Marks the frame as consumed. The next detection waits for the
				            // decoder to publish again.
				            mRefreshData = false;
						}
					}
		            // When the loop ends, the drawn box is cleared on the UI thread.
		            mRect.set(0, 0, 0, 0);
		            runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                    mRectView.setValue(mRect);
		                }
		            });
				}
			}).start();
		}
		
	}
	
	
	private  void sendFollowData(Rect rectDete) {
		if(workHandler != null)
		{
			int mRectWidth = rectDete.right - rectDete.left;
			int mRectHeight = rectDete.bottom - rectDete.top;
			int mm = mRectWidth * mRectHeight;
			// Rejects boxes larger than screenMianji and the all-zero box that means nothing was
			// detected.
			if(mm <= screenMianji && (rectDete.right != 0 ||  rectDete.left != 0) && mRectHeight != 0  )
			{
				int mRectCenterW = rectDete.left + mRectWidth/2;
				int mRectCenterH;
				// The first accepted box fixes a reference centre. Following does not start until
				// AppUtils.getDistance from it reaches 80.
				if(firstChoose){
					firstCenterW = mRectCenterW;
					firstChoose = false;
					firstFollow = true;
				}
				if(firstFollow){
					if(AppUtils.getDistance(mRectCenterW, firstCenterW) < 80){
						return;
					}else{
						firstFollow = false;
					}
				}
	            float bodyWidth;
	            // Fly and face modes aim at the box centre. Otherwise the aim is 50 px above the
	            // centre, unless the centre is within the top 50 px.
	            if(flyMode || followFaceMode)
	            {
	            	mRectCenterH = rectDete.top + mRectHeight/2;
	            	bodyWidth = cPalmWidth - 4;
	            }else{
	            	int tempRectCenterH = rectDete.top + mRectHeight/2;
	            	if(tempRectCenterH < 50){
	            		mRectCenterH = rectDete.top + mRectHeight/2;
	            	}else{
	            		mRectCenterH = tempRectCenterH - 50;
	            	}
	                bodyWidth = cBodyWidth + 25;
	            }
	            
	            // Drops previously scheduled messages, so only the timing set by this call stays
	            // pending.
	            workHandler.removeMessages(19);
	            workHandler.removeMessages(20);
	            workHandler.removeMessages(21);
	            workHandler.removeMessages(22);
	            workHandler.removeMessages(23);
	            
	            if(flyMode){
	            	int int_5_Value = 128;
	            	// Within 70 px of pScreenWidth the yaw stays at the neutral 128. Outside that
	            	// band the value is the centre's share of the screen scaled to 0..256. For
	            	// example, 480 on a 1920 screen gives 64.
	            	if(mRectCenterW < pScreenWidth - 70 && mRectCenterW > 0){
	                	//left
	                	int_5_Value=(int) (256*mRectCenterW/MainApplication.screenWidth);
	                }else if(mRectCenterW > pScreenWidth + 70 && mRectCenterW < MainApplication.screenWidth){
	                	//right
	                	int_5_Value = (int) (256*mRectCenterW/MainApplication.screenWidth);
	                }else{
	                	//stop
	                	int_5_Value = 128;
	                }	    		 		                
	                protocol1.setChannel4(int_5_Value, 5.0);//四通道
	                workHandler.sendEmptyMessageDelayed(19, 120);
	                
	                int int_3_Value = 128;
	                // Outside a 30 px band around initHeight, height maps to throttle. With
	                // screenHeight 1080, initHeight 540 and a centre of 800, forward gives
	                // 128*280/510, about 70. A centre of 255 gives 256-128*(255/510) = 192.
	                if(mRectCenterH > initHeight + 30 && mRectCenterH < MainApplication.screenHeight){
	                	//forward
	                	int_3_Value = (int) ((128*(MainApplication.screenHeight - mRectCenterH))/(MainApplication.screenHeight - initHeight - 30));
	                }else if(mRectCenterH < initHeight - 30 && mRectCenterH >0){
	                	//back
	                	int_3_Value = (int) (256-128*(mRectCenterH/(initHeight - 30)));
	                }
	    		 	protocol1.setChannel3(int_3_Value, 5.0);
	            }else
	            {
	            	int int_3_Value = 128;int int_5_Value = 128;
	            	if(mRectCenterW < pScreenWidth - 70 && mRectCenterW > 0){
	                	//left
	                	int_5_Value=(int) (256*mRectCenterW/MainApplication.screenWidth);
	                }else if(mRectCenterW > pScreenWidth + 70 && mRectCenterW < MainApplication.screenWidth){
	                	//right
	                	int_5_Value = (int) (256*mRectCenterW/MainApplication.screenWidth);
	                }else{
	                	//stop
	                	int_5_Value = 128;
	                }    		 		                
	                protocol1.setChannel4(int_5_Value, 6.0);//四通道           
	                
	                stopParam = 0;
	                // The box width stands in for distance. With a bodyWidth of 200 and a width of
	                // 100, the value is 128 + 128*(188-100)/170, about 194 (forward). stopParam
	                // records the direction: 1 is forward, 2 is back.
	                if(mRectWidth < bodyWidth - 10 && mRectWidth >= 20){
	                	// forward                	              	                	 
	                	int_3_Value = (int) (128 + 128*((bodyWidth-12 - mRectWidth)/(bodyWidth - 30)));
	                	stopParam = 1;
	                }else if(mRectWidth > bodyWidth + 12 && mRectWidth < 2*bodyWidth){
	                	//back
	                	int_3_Value = (int) (128 + 128*((bodyWidth+12 - mRectWidth)/(bodyWidth - 12)));
	                	stopParam = 2;
	                }else if(mRectWidth <= 20){
	                	int_3_Value = 255;
	                	stopParam = 1;
	                }else if(mRectWidth >= 2*bodyWidth){
	                	int_3_Value = 0;
	                	stopParam = 2;
	                }

	                // Clamps the pitch value to 30..236 and snaps it out of the bands next to
	                // neutral. 125..125.99 becomes 125, and 130..137 becomes 138. Values 126..129
	                // pass through, so a command is either near 128 or clearly off it.
	                if(int_3_Value < 126 && int_3_Value >= 125){
	                	int_3_Value = 125;
	                }else if(int_3_Value > 129 && int_3_Value < 138)
	                {
	                	int_3_Value = 138;
	                }else if(int_3_Value > 236){
	                	int_3_Value = 236;
	                }else if(int_3_Value < 30){
	                	int_3_Value = 30;
	                }

	                protocol1.setChannel2(int_3_Value, 7.0);     
	                
	                //posture
	                int u = 128;
            		if(mRectCenterH > initHeight + 80 && mRectCenterH < MainApplication.screenHeight){
	                	//forward
	                	u = (int) ((128*(MainApplication.screenHeight - mRectCenterH))/(MainApplication.screenHeight - initHeight - 80));
	                }else if(mRectCenterH < initHeight - 80 && mRectCenterH >0){
	                	//back
	                	u = (int) (256-128*(mRectCenterH/(initHeight - 80)));
	                }
	                
	                // Channel 3 is sent as neutral here. The posture value u above is not
	                // transmitted.
	                protocol1.setChannel3(128, 4.0); 
	                workHandler.sendEmptyMessageDelayed(20, 70);
	                workHandler.sendEmptyMessageDelayed(21, 260);
	                workHandler.sendEmptyMessageDelayed(22, 80);
	                workHandler.sendEmptyMessageDelayed(23, 120);
		    		 
	            }
			}
		}
	}
	private MyProgressBar download_progress;
	private SeekBar musicProgress;
	private TextView tvFPS;
	public IjkVideoView mStreamView1;
	private void initView(){
		mStreamView1 = (IjkVideoView) findViewById(R.id.videoview1); 
		mStreamView = (IjkVideoView) findViewById(R.id.videoview); 
		mRectView = (RectView) findViewById(R.id.rect_view);
		tvFPS = (TextView) findViewById(R.id.text_view);
		musicProgress = (SeekBar) findViewById(R.id.music_player_progress);
		download_progress = (MyProgressBar) findViewById(R.id.download_progress);
		// The listener fields are read here, so they must be assigned before initView runs.
		// Reassigning them later does not change the views.
		mRectView.setOnTouchListener(onRectTouch);
		mStreamView1.setOnTouchListener(viewTouch);
		
		initSwitch();
	}

}
