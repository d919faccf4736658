/*
 * Feeds received H.264 packets into an Android MediaCodec decoder that renders straight onto a
 * Surface. StartMediaCodecDecoder creates and starts the codec once, StopMediaDecoder flushes,
 * stops and releases it, and OnRcvMeidaData is called once per packet in between. Packets are
 * dropped until one with index 0xff arrives, which the code treats as the key frame. While it
 * waits, and when the codec stalls or throws, requests and notices go to
 * ActiveMeeting7Activity.mHandler as Message bundles keyed by "CMD". mRunning, the key-frame flag,
 * the timestamp base and the failure counters are shared state that each start resets.
 */
package com.gallelor.android.ActiveMeeting7;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

public class AvcDecoder 
{
	private final String TAG = "AvcDecoder";

	/**
	 * Read only for configEntity.open_hard_solution, which decides whether packets are decoded at
	 * all.
	 */
	ActiveMeeting7Activity mContext;
	private MediaCodec mMediaCodecDecoder = null;
    MediaCodec.BufferInfo mBufferInfo;
	private long mCalcTime = 0;
    Surface m_videoDisplaySurface;

	private boolean mRunning;

	/**
	 * Running timestamp passed to queueInputBuffer; 0 means the next queued packet restarts it
	 * from the wall clock.
	 */
	private long mRefTime;

	/**
	 * Packets that found no free input buffer since mCalcTime; any successful queue resets it to
	 * 0.
	 */
	private int mLostDecoderPacket;
	private int mWidth = 0;
	private int mHeight = 0;
    private boolean mHasRcvKeyFrame;
	private long mLastAskKeyFrameTime;
    /**
     * Time of the first exception in a run of failing OnRcvMeidaData calls, or 0 when no run is
     * active.
     */
    public long m_curTime = 0;
	
	public AvcDecoder(ActiveMeeting7Activity context)
    {
    	mContext = context;
    }
	
	@SuppressLint("NewApi")
	public void StartMediaCodecDecoder(Surface videoDisplaySurface, int nWidth, int nHeight)
    {
	    // The surface is stored before the running check, so a second call while running only
	    // swaps the stored reference and leaves the codec and sizes as they are.
	    m_videoDisplaySurface = videoDisplaySurface;

    	if(mRunning)
    		return;
		
		mWidth = nWidth;
		mHeight = nHeight;
		
		// Creation and configure errors are logged and not rethrown, and mRunning is still set
		// below, so a caller learns of a failed start only when OnRcvMeidaData's null check
		// returns false.
		if(mMediaCodecDecoder == null)
		{
            try
            {
            	mBufferInfo = new MediaCodec.BufferInfo();
            	mMediaCodecDecoder = MediaCodec.createDecoderByType("video/avc");

                MediaFormat mediaFormat = MediaFormat.createVideoFormat(
                                              "video/avc", nWidth, nHeight);

                mMediaCodecDecoder.configure(mediaFormat, videoDisplaySurface, null, 0);
                mMediaCodecDecoder.start();

                Log.i(TAG, "StartMediaCodecDecoder StartMediaCodecDecoder!=null end");
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Log.e(TAG, "StartMediaCodecDecoder start error");
            }
        }

    	// A new session must wait for a fresh key frame and restarts its timestamps from the wall
    	// clock.
    	mHasRcvKeyFrame = false;
    	mRefTime = 0;
    	mLastAskKeyFrameTime = 0;
    	mLostDecoderPacket = 0;

		mRunning = true;
        m_curTime = 0;
	}
	
	@SuppressLint("NewApi")
	public void StopMediaDecoder()
	{
		try 
        {
        	// Only acts while running, so repeated stop calls do nothing.
        	if(mRunning)
        	{
				mRunning = false;
		        if(mMediaCodecDecoder != null) 
		        {
		        	// Each step has its own try so a failing flush or stop still lets release run.
		        	try {
		        		mMediaCodecDecoder.flush();
		        	}catch (Exception e) {
                        Log.i(TAG, "mMediaCodecDecoder.flush  catch");
					}
		        	try {
		        		 mMediaCodecDecoder.stop();
		        	} catch (Exception e) {
                        Log.i(TAG, "mMediaCodecDecoder.stop  catch");
					}
		        	 
		        	try {
		        		 mMediaCodecDecoder.release();
		        	} catch (Exception e) {
                        Log.i(TAG, "mMediaCodecDecoder.release  catch");
					}
		        }
		        // Dropping the reference makes the next StartMediaCodecDecoder build a fresh
		        // codec.
		        mMediaCodecDecoder = null;
		        mRefTime = 0;
        	}
		} 
        catch (Exception e) 
        {
		}
	}

    /**
     * Posts a SetRequestKeyFrame command carrying the source id and channel; the request itself is
     * carried out by the activity's handler.
     */
    public void GetRequestKeyFrame(int dwSrcID, int nChannel)
    {
        Message tMsg = new Message();
        Bundle tBundle = new Bundle();
        tBundle.putString("CMD", "SetRequestKeyFrame");
        tBundle.putInt("dwSrcID", dwSrcID);
        tBundle.putInt("nChannel", nChannel);
        tMsg.setData(tBundle);
        ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
    }

    /**
     * Returns false when the packet was not decoded because there is no running decoder or no key
     * frame yet; returns true otherwise, even when hardware decoding is off or decoding threw.
     */
    @SuppressLint("NewApi")
	public boolean OnRcvMeidaData(long dwSrcID, int nChannel, int nIndex, int nTimeInterval, int nWidth, int nHeight, byte[] lpData, int nOffset, int nLen)
	{
        // With open_hard_solution at 0 nothing is decoded; the activity gets noDecoderCastVideo
        // with the source id in arg1 and the channel in arg2.
        if(mContext.configEntity.open_hard_solution == 0) {
            Message tMsg = new Message();
            tMsg.arg1 = (int)dwSrcID;
            tMsg.arg2 = nChannel;
            Bundle tBundle = new Bundle();
            tBundle.putString("CMD", "noDecoderCastVideo");
            tMsg.setData(tBundle);
            ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
            return true;
        }

		if(!mRunning || mMediaCodecDecoder == null) {
			Log.i(TAG, "[OnRcvMeidaData] No Decoder Index:" + nIndex);
			return false;
		}

        // The first packet after zero sizes adopts its size; a later size change flushes the codec
        // and clears the key-frame flag, so following packets are dropped until the next key
        // frame.
        if(mWidth == 0 && mHeight == 0) {
            mWidth = nWidth;
            mHeight = nHeight;
        }else if(nWidth != mWidth || nHeight != mHeight){
            try {
                mHasRcvKeyFrame = false;
                mMediaCodecDecoder.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHasRcvKeyFrame = false;

            mWidth = nWidth;
            mHeight = nHeight;

            Log.i(TAG, "[OnRcvMeidaData] width or height change,Flush Buffer!!");
        }

        // The first key frame sets the flag and also asks for a key frame; once the flag is set
        // every packet passes this gate.
        if(nIndex == 0xff || mHasRcvKeyFrame) {
            if(nIndex == 0xff && !mHasRcvKeyFrame) {
                mHasRcvKeyFrame = true;
                GetRequestKeyFrame((int) dwSrcID, nChannel);
                Log.i(TAG, "[OnRcvMeidaData] Set RcvKeyFrame Flag True!!");
            }
        }else{
            // Until a key frame arrives, ask the sender for one at most every 3 seconds
            if(mLastAskKeyFrameTime == 0 || (System.currentTimeMillis()-mLastAskKeyFrameTime) > 3000){
                GetRequestKeyFrame((int) dwSrcID, nChannel);
                mLastAskKeyFrameTime = System.currentTimeMillis();
            }
            // Packets before the first key frame are dropped.
            return false;
        }

	    try {
            ByteBuffer[] inputBuffers = mMediaCodecDecoder.getInputBuffers();
            mMediaCodecDecoder.getOutputBuffers();

            int inputBufferIndex = -1;
            // First wait is 10 ms (10000 µs), then up to 5 more tries each after a 10 ms sleep, so
            // the caller can block about 6×10 + 5×10 = 110 ms.
            int nAttachTimes = 5;
            inputBufferIndex = mMediaCodecDecoder.dequeueInputBuffer(10000);
            while (nAttachTimes > 0 && inputBufferIndex < 0) {
                nAttachTimes--;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                inputBufferIndex = mMediaCodecDecoder.dequeueInputBuffer(10000);
            }
            // Any call reaching here clears the exception timer, so the 5 s limit below only
            // counts consecutive calls that throw before this point.
            m_curTime = 0;

            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.put(lpData, nOffset, nLen);
                mLostDecoderPacket = 0;
                // The first packet, or one with a zero interval, takes the wall-clock millisecond
                // time; later ones add the interval, e.g. T, then 33 gives T+33, then T+66.
                if (mRefTime != 0 && nTimeInterval != 0) {
                    mRefTime += nTimeInterval;
                } else {
                    mRefTime = System.currentTimeMillis();
                }
                mMediaCodecDecoder.queueInputBuffer(inputBufferIndex, 0, nLen, mRefTime, 0);
                // At most one output is taken per input, waiting up to 10 ms, and releasing it
                // with true renders it onto the surface.
                int outputBufferIndex = mMediaCodecDecoder.dequeueOutputBuffer(mBufferInfo, 10000);

                if (outputBufferIndex >= 0) {
                    mMediaCodecDecoder.releaseOutputBuffer(outputBufferIndex, true);
                }

                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.i(TAG, "----------- INFO_OUTPUT_BUFFERS_CHANGED");
                }
            }else{
                // The first failure starts a window; once more than 60 s have passed, more than 5
                // failures ask for a smaller encode size, and the counter resets either way,
                // starting a new window.
                if (mLostDecoderPacket == 0) mCalcTime = System.currentTimeMillis();
                mLostDecoderPacket++;
                if((System.currentTimeMillis()-mCalcTime) > 60000){
                    if(mLostDecoderPacket > (5)) {
                        Log.i("OnRcvMeidaData", "[OnRcvMeidaData] changeEncodeToSmallSize");
                        Message tMsg = new Message();
                        Bundle tBundle = new Bundle();
                        tBundle.putString("CMD", "changeEncodeSizeSmall");
                        tMsg.setData(tBundle);
                        ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
                    }
                    mLostDecoderPacket = 0;
                }

                try {
                    // The flush is skipped on one hardware identifier, but the key-frame flag is
                    // always cleared, so decoding resumes only at the next key frame.
                    if (!Build.HARDWARE.equals("qcom"))
                        mMediaCodecDecoder.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHasRcvKeyFrame = false;

                Log.i(TAG, "[OnRcvMeidaData] No Input Buffer Index flush!!");
            }
        }catch(Exception e){
            Log.i(TAG, "[OnRcvMeidaData] Exception No Input Buffer Index!! srcID= "+dwSrcID);
            e.printStackTrace();

            // The first throwing call stamps the time; from 5000 ms on, every further throwing
            // call sends noDecoderCastVideo.
            if (m_curTime == 0) {
                m_curTime = System.currentTimeMillis();
            }
            if((System.currentTimeMillis()-m_curTime) >= 5000) {
                Message tMsg = new Message();
                tMsg.arg1 = (int)dwSrcID;
                tMsg.arg2 = nChannel;
                Bundle tBundle = new Bundle();
                tBundle.putString("CMD", "noDecoderCastVideo");
                tMsg.setData(tBundle);
                ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
            }
        }

		return true;
	}

}
