/*
 * Records a video stream to a file through the WF_AVRecord recorder: API_RecordStart sets stream
 * properties and opens the output, addData queues incoming bitmaps, and a worker thread compresses
 * each to JPEG and writes it with a timestamp built from its frame number. The caller thread and
 * the worker share the recording flags, the handle array and the queue. Stopping takes two steps:
 * RecordStop only raises a flag, and the worker, once it finds the queue empty, leaves its loop
 * and calls API_RecordStop to close the file. API_Init and API_Uninit wrap the library-wide init
 * and uninit calls.
 */
package com.Util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.fh.beans.StreamInfo;
import com.fh.util.Dbug;
import com.lanvifen.rxdrone.MainApplication;
import com.utility.WF_AVRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class WF_Record {

    // 控制录像
    int[] m_handleAVRecord = new int[1];
    boolean m_bRecording = false;//是否正在录像
    boolean m_bRecordingWaitedFirstFrame = false; //等待第一帧，收到后重置录像时间

    ThreadPlayVideo threadPlayVideo;
    /**
     * Set by RecordStop and read by the worker and API_RecordStop; the file closes only after this
     * is true.
     */
    boolean recordStop = false;

    int m_nSampleRate = 0;//音频采样率

    int m_nAudioCodecID = 0;

    int m_nVideoCodecID = 0;//视频编码

    //视频分辨率
    int m_nVideoWidth = 0;//宽视频
    int m_nVideoHeight = 0;//高视频
    int m_FrameRate = 25;//视频帧率
    /**
     * Milliseconds per frame, derived from the frame rate in API_RecordStart and multiplied by
     * each frame number to form timestamps.
     */
    int m_frameTime = 40;//录制1帧的时间

    public WF_Record() {
        // The handle lives in a one-element array so WFREC_Create can write it back; -1 means no
        // recorder exists.
        m_handleAVRecord[0] = -1;
        // 初始化详情解码队列
        mJPEGDecodecList = new LinkedBlockingQueue<StreamInfo>(100);
    }

    public static void API_Init() {

        WF_AVRecord.WFREC_Init();

    }

    public static void API_Uninit() {
        WF_AVRecord.WFREC_Uninit();
    }

    public void destroyRecord() {
        WF_AVRecord.WFREC_Destroy(m_handleAVRecord);
    }

    public void setM_nSampleRate(int m_nSampleRate) {
        this.m_nSampleRate = m_nSampleRate;
    }

    public int API_RecordStart(String strFullPathFilename, int w, int h, int vCode, int aCode, int videoFrameRate) {

        m_nVideoWidth = w;
        m_nVideoHeight = h;
        m_nVideoCodecID = vCode;
        m_nAudioCodecID = aCode;
        m_FrameRate = videoFrameRate;

        // Integer division: 25 fps gives 40 ms, 30 fps gives 33 ms; a frame rate of 0 throws
        // ArithmeticException.
        m_frameTime = 1000 / m_FrameRate;

        int ret = 0;

        // Size, codecs and frame rate are already overwritten above even when this early return of
        // 0 is taken.
        if(m_bRecording) {

            return ret;
        }

        // 解码线程
        threadPlayVideo = new ThreadPlayVideo();
        // A new worker is made on each start because a Thread object can be started only once;
        // addData starts it lazily.
        threadPlayVideo.initThread();

        ret = -1;
        // A handle is created only when none is held; the create result in ret is later replaced
        // by WFREC_Open's result.
        if(m_handleAVRecord[0] < 0) {
            ret = WF_AVRecord.WFREC_Create(m_handleAVRecord);
        }
        if(m_handleAVRecord[0] > -1) {

            if(m_nAudioCodecID == 86018) {//86018 aac格式

                WF_AVRecord.WFREC_SetProperty(m_handleAVRecord[0], "input_a_stream_type", "aac");
                WF_AVRecord.WFREC_SetProperty(m_handleAVRecord[0], "input_a_channel_num", "2");
                Dbug.i("Decodec测试", "WFRecord-WFREC_Open,0, aac 2");
            }
            else{

                WF_AVRecord.WFREC_SetProperty(m_handleAVRecord[0], "input_a_stream_type", "aac");
                Dbug.i("Decodec测试", "WFRecord-WFREC_Open,0, g711a 1");
            }

            // The sample rate is sent only if setM_nSampleRate was called with a nonzero value
            // before this start.
            if(m_nSampleRate != 0) {
                WF_AVRecord.WFREC_SetProperty(m_handleAVRecord[0], "input_a_sample_rate", ""+m_nSampleRate);
                Dbug.i("Decodec测试", "WFRecord-WFREC_Open,0, m_nSampleRate="+m_nSampleRate);
            }

            if(m_nVideoCodecID == 8) {//MJPEG
                WF_AVRecord.WFREC_SetProperty(m_handleAVRecord[0] , "input_v_stream_type", "mjpeg");//mjpeg
                WF_AVRecord.WFREC_SetProperty(m_handleAVRecord[0] , "input_v_stream_width",""+m_nVideoWidth);//视频宽
                WF_AVRecord.WFREC_SetProperty(m_handleAVRecord[0] , "input_v_stream_heigh" ,""+m_nVideoHeight);//视频高

                // For MJPEG the audio stream type set above is overwritten with an empty value.
                WF_AVRecord.WFREC_SetProperty(m_handleAVRecord[0], "input_a_stream_type", "");

                Dbug.i("Decodec测试","WFRecord-WF_AV_CODEC_ID_MJPEG");
            }

            ret = WF_AVRecord.WFREC_Open(m_handleAVRecord[0], strFullPathFilename);
            if(ret >= 0){
                // Flags are raised only when the open succeeds, so writeFrame resets its time base
                // on the first frame that follows.
                m_bRecordingWaitedFirstFrame = true;
                m_bRecording = true;
                recordStop = false;
            }
        }

        return ret;
    }

    public void RecordStop() {
        recordStop = true;
    }

    public void API_RecordStop() {
        // Does nothing unless a handle is open and a stop was requested; resetting the handle to
        // -1 makes the next start create a new recorder.
        if(m_handleAVRecord[0] > -1 && recordStop) {
            recordStop = false;
            m_bRecording = false;
            m_bRecordingWaitedFirstFrame = false;
            WF_AVRecord.WFREC_Close(m_handleAVRecord[0]);
            m_handleAVRecord[0] = -1;
            threadPlayVideo.uninitThread();
        }
    }

    public boolean isRecording() {
        return m_bRecording;
    }

    private long currentRecordTime;
    private long lastRecordTime;
    private int offsetRecordTime;

    /**
     *
     * @param frame 写入视频数据
     * @param timestamp 当前帧时间
     */
    public void writeFrame(byte[] frame, long timestamp) {
        // On the first frame after a start, the time base is taken from that frame's timestamp.
        if(m_bRecordingWaitedFirstFrame){
            currentRecordTime = timestamp;
            lastRecordTime = currentRecordTime;
            offsetRecordTime = 0;
            m_bRecordingWaitedFirstFrame = false;
        }
        currentRecordTime = timestamp;
        long t = currentRecordTime - lastRecordTime;
        // lastRecordTime is set only on the first frame, so t is the distance from that frame;
        // e.g. t = 150 adds 120 to offsetRecordTime. The recorder receives the raw timestamp.
        if (t > 100) {
            offsetRecordTime += t - 30;
        }

        // Only codec id 8 writes frames; any other id drops them.
        switch(m_nVideoCodecID)
        {
            case 8://MJPEG
                if(this.m_bRecording &&  m_handleAVRecord[0]> -1)
                {
                    WF_AVRecord.WFREC_PutVideoFrame(m_handleAVRecord[0], frame, frame.length, timestamp, 1);
                }
                break;
            default:
                break;
        }
    }


    private LinkedBlockingQueue<StreamInfo> mJPEGDecodecList;

    public void addData(StreamInfo streamInfo) {

        if(mJPEGDecodecList != null){

            try {
                // put blocks while the queue holds its capacity of 100 entries.
                mJPEGDecodecList.put(streamInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Each add that leaves 90 or more entries sends another "stop_record" broadcast.
            if(mJPEGDecodecList.size() >= 90) {//队列积压过多，停止录像

                Intent intentNet = new Intent();
                intentNet.setAction("stop_record");
                MainApplication.getApplication().sendBroadcast(intentNet);//发送广播
            }
        }
        else{
            // When the queue is null it is recreated, and the frame passed to this call is not
            // queued.
            mJPEGDecodecList = new LinkedBlockingQueue<StreamInfo>(100);
        }

        Dbug.i("Decodec测试", "WFRecord-addData mJPEGDecodecList = " + mJPEGDecodecList.size());


        // Requires API_RecordStart to have created threadPlayVideo; the NEW state check keeps it
        // from being started twice.
        if (!threadPlayVideo.bPlaying && threadPlayVideo.getState() == Thread.State.NEW) {

            threadPlayVideo.start();
        }
    }

//调用解码线程

    public class ThreadPlayVideo extends Thread {
        /**
         * One stream is reused for every frame through reset(), so frames are compressed one at a
         * time on this thread.
         */
        ByteArrayOutputStream baos;
        public boolean bPlaying = false;

        StreamInfo streamInfo;//从队列取出的帧

        byte[] videoData;

        public void initThread() {
            //解码使用
            baos = new ByteArrayOutputStream();
        }

        public void uninitThread() {

            //解码使用
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            bPlaying = true;

            while (bPlaying) {

                // The loop polls and sleeps 4 ms when idle; the stop flag is checked only on an
                // empty queue, so frames already queued are written first.
                if (!mJPEGDecodecList.isEmpty()) {


                    streamInfo = mJPEGDecodecList.poll();

                    if (streamInfo != null) {

                        // currentThreadTimeMillis measures this thread's CPU time, so the logged
                        // cost excludes time spent waiting.
                        long s = SystemClock.currentThreadTimeMillis();
                        //压缩为JPEG
                        baos.reset();
                        streamInfo.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, baos);
                        videoData = baos.toByteArray();
                        if(videoData != null){
                            // E.g. frame number 50 at 40 ms per frame gives a timestamp of 2000.
                            long frameTime = streamInfo.getFrameNumber() * m_frameTime;
                            //录像
                            writeFrame(videoData, frameTime);
                        }
                        Dbug.i("Decodec测试", "WFRecord-ThreadPlayVideo " + "耗时 " + (SystemClock.currentThreadTimeMillis() - s));

                        // 释放内存
                        streamInfo.recycleBitmap();
                    }
                } else {
                    try {
                        sleep(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if(recordStop)
                    {
                        break;
                    }
                }

            }

            bPlaying = false;
            // The file is closed on this worker thread after the loop, so no frame write can run
            // alongside the close.
            API_RecordStop();
        }
    }
}
