/*
 * Audio input and output for a meeting. The constructor sets up a shared 44.1 kHz mono 16-bit
 * streaming AudioTrack and starts it, and playBuffer writes incoming PCM into it. startVoice
 * creates the inner Saudioclient thread, which reads 10 ms microphone chunks and hands each to the
 * activity's native capture method. It then applies echo-cancellation and algorithm settings from
 * the "setting" preferences. stopVoice stops capture; end also releases the track and restores the
 * speakerphone.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

public class AudioRecPlay extends Thread {

	private static final String TAG = "AudioRecPlay";
	/**
	 * Static, so every instance shares the same track; each constructor call replaces it and
	 * ClearAudioData sets it to null.
	 */
	static AudioTrack m_out_trk = null;
	static int m_out_buf_size;
	private static int SAMPLE_RATE_OUT_HZ = 44100;
	private static	int SAMPLE_RATE_IN_HZ = 44100;
	public static final Object xlock = new Object();
	/**
	 * Static and read from preferences, but setAECEnable replaces it with 256 or 512 while
	 * recording.
	 */
	private static int echoTime = 80;
	private static int echoTimeChange = 0;
	Saudioclient mAudioRec = null;
	ActiveMeeting7Activity mContext;
	boolean m_bPlaying=false;
	boolean m_bRecording=false;
	boolean m_bSQEInitOK=false;
	private int isAECEnable = 1;
	public int m_playCalcCount=0;
	public int m_capCalcCount=0;
	public AudioRecPlay(Context context) {
		mContext = (ActiveMeeting7Activity)context;
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		int audioStreamType = AudioManager.STREAM_MUSIC;
		// The logged latency is bytes divided by bytes per second: a 7056-byte buffer gives
		// 7056*1000/88200 = 80 ms.
		m_out_buf_size = AudioTrack.getMinBufferSize(SAMPLE_RATE_OUT_HZ,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		m_out_trk = new AudioTrack(audioStreamType, SAMPLE_RATE_OUT_HZ,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, m_out_buf_size,
				AudioTrack.MODE_STREAM);
		Log.d("ActiveMeeting7", "AudioTrack----getMinBufferSize= "
				+ m_out_buf_size + ", Latency="
				+ m_out_buf_size * 1000 / (SAMPLE_RATE_OUT_HZ * 2));
		
		// If the track failed to initialize, m_bPlaying stays false and playBuffer drops every
		// buffer.
		if (m_out_trk.getState() == AudioTrack.STATE_INITIALIZED)
		{
			m_bPlaying = true;
			m_out_trk.play();
		}
	}
	
	/**
	 * Only resets fields; the track is released in end(), not here.
	 */
	public void ClearAudioData() {
		m_out_trk = null;
		m_out_buf_size = 0;
		mAudioRec = null;
		mContext = null;
		m_bPlaying = false;
		m_bRecording = false;
		m_bSQEInitOK = false;
		isAECEnable = 1;
		m_playCalcCount = 0;
		m_capCalcCount = 0;
	}
	
	/**
	 * Currently returns 0 without doing anything; callers reach it on every 15th buffer.
	 */
	int CalcVolumeAndNotify(byte[] lpData, int nLen, int nBPS, boolean isPlay)
	{
		return 0;
	}

	public void setAudioAlgorithm(int alg)
	{
		// Has no effect until logged in; while recording, it also sends the voice-cast status
		// again.
		if (ActiveMeeting7Activity.isLogined) {
			ActiveMeeting7Activity.nativeSetAudioAlgorithm(alg);
			if (m_bRecording) {
				ActiveMeeting7Activity.nativeChangeStatus(
						UserStatus.ST_VOICECAST, 1);
			}
		}
	}
	
	public void setParams()
	{		
		SharedPreferences share = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Missing keys default to 0 for the echo-cancellation flag and 80 for echoTime.
		this.isAECEnable = share.getInt("isAECEnable1", 0);
		echoTime = share.getInt("echoTime", 80);
		setAECEnable(this.isAECEnable);
		int audioAlgorithm = share.getInt("audioAlgorithm", 2);
		setAudioAlgorithm(audioAlgorithm);
	}
	
	/**
	 * Same as setParams but leaves the audio algorithm unchanged.
	 */
	public void setParams1()
	{		
		SharedPreferences share = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		this.isAECEnable = share.getInt("isAECEnable1", 0);
		echoTime = share.getInt("echoTime", 80);
		setAECEnable(this.isAECEnable);
	}
	
	// echo cancellation setup
	public void setAECEnable(int isEnable)
	{
		// Does nothing unless recording, which is why startVoice sets m_bRecording before calling
		// setParams.
		if (m_bRecording)
		{
			// Cancellation is always switched off first and then switched on again with the new
			// delay: flag 0 gives 512, flag 1 gives 256 (512 on one device brand), and any other
			// value leaves it off.
			mContext.nativeEnableAEC(0, SAMPLE_RATE_IN_HZ, echoTime);
			if (isEnable == 0)
			{
				echoTime = 512;
				mContext.nativeEnableAEC(1, SAMPLE_RATE_IN_HZ, echoTime);
			}
			else if (isEnable == 1)
			{
				echoTime = 256;
				if("Xiaomi".equals(android.os.Build.BRAND)){
	            	echoTime = 512;
	            }
				mContext.nativeEnableAEC(1, SAMPLE_RATE_IN_HZ, echoTime);
			}
			else
			{
				echoTime = 256;
				if("Xiaomi".equals(android.os.Build.BRAND)){
	            	echoTime = 512;
	            }
				mContext.nativeEnableAEC(0, SAMPLE_RATE_IN_HZ, echoTime);
			}
		}
	}

	/**
	 * A second call while capture is running does nothing; init must come before start so that run
	 * finds the recorder ready.
	 */
	public void startVoice() {
		if (mAudioRec == null) {
			mAudioRec = new Saudioclient();
			mAudioRec.init();
			mAudioRec.start();
			m_bRecording = true;
			setParams();
		}
	}

	public void stopVoice() {
		if (mAudioRec != null) {
			// free waits about one second so the capture loop can exit before the recorder is
			// stopped and released.
			mAudioRec.free();
			mAudioRec = null;
		}
		m_bRecording = false;
	}

	public boolean isRecording() {
		return m_bRecording;
	}

	public void setPlaying(boolean bPlaying) {
		m_bPlaying = bPlaying;
	}

	public boolean isPlaying() {
		return m_bPlaying;
	}

	public void end() {
		stopVoice();
		m_bPlaying = false;
		m_out_trk.release();
		
		AudioManager am = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Turns the speakerphone off only when no wired headset is plugged in.
		if (am.isSpeakerphoneOn()) {
			if (!am.isWiredHeadsetOn()) {
				am.setSpeakerphoneOn(false);
			}
		}
	}

	public void playBuffer(byte[] buffer, int nLen) {
		if (m_bPlaying == true) {
			m_playCalcCount++;
			int nWrite = m_out_trk.write(buffer, 0, nLen);
			// A short write skips the volume step, but the counter was already incremented above.
			if (nWrite >= nLen)
			{
				if (m_playCalcCount % 15 == 0 )
				{
					CalcVolumeAndNotify(buffer, nWrite, 0, true);
					m_playCalcCount = 0;
				}

			}
		}
	}
	
	// write a run of silent buffers to the output track
	public void PlaySilenceData()
	{
		// A new byte array is all zeros, so these 20 writes of the minimum buffer size queue
		// silence.
		byte[] byWriteBuffer = new byte[m_out_buf_size];
		int nLength = m_out_buf_size;

		for (int i = 0; i < 20; i++)
		{
			m_out_trk.write(byWriteBuffer, 0, nLength);
		}
	}
	
	
	public class Saudioclient extends Thread {
		protected boolean m_keep_running;
		protected AudioRecord m_in_rec = null;
		protected int m_in_buf_size;
		protected byte[] m_in_bytes;

		public void run() {
			try {
				// If the recorder was never created or failed to initialize, run ends at once.
				if(this.m_in_rec != null && this.m_in_rec.getState() == AudioRecord.STATE_INITIALIZED) {
					this.m_in_rec.startRecording();
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
					
					int nRead=0;
					while (this.m_keep_running) {
						// While this pause flag is set the loop keeps spinning but reads nothing.
						if (!ActiveMeeting7Activity.m_isonPauseLogin) 
						{
							// read 10 ms of 16-bit mono audio
							nRead = m_in_rec.read(m_in_bytes, 0,
									SAMPLE_RATE_IN_HZ * 2 / 100);
							m_capCalcCount++;
							if (mContext != null) {
								mContext.nativeRawVoiceCaptured(m_in_bytes,
										nRead);
							} else {
								Log.i(TAG, "RecorderTimerVolume no send");
							}
							// Volume is measured only on full 882-byte reads.
							if (m_capCalcCount % 15 == 0
									&& (nRead == SAMPLE_RATE_IN_HZ * 2 / 100))
							{
								m_capCalcCount = 0;
								CalcVolumeAndNotify(m_in_bytes, nRead, 0, false);
							}
						}
					}

				}
				m_in_bytes = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void init() {

			m_in_buf_size = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, 
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			try {
				// The recorder buffer is five times the minimum size; if construction throws,
				// m_keep_running stays false and run does nothing.
				m_in_rec = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
						SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, m_in_buf_size * 5);

				m_in_bytes = new byte[m_in_buf_size * 5];

				m_keep_running = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			Log.d("ActiveMeeting7",
					"AudioRecord---getMinBufferSize= " + m_in_buf_size
							+ ", Latency=" + m_in_buf_size
							* 1000 / (SAMPLE_RATE_IN_HZ * 2));
		}

		public void free() {
			this.m_keep_running = false;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			if (this.m_in_rec != null) {
				this.m_in_rec.stop();
				this.m_in_rec.release();
				this.m_in_rec = null;
			}
		}
		
		byte[] play_bytes = new byte[320];
		byte[] out_bytes = new byte[320];

		byte[] bufferNear8k = new byte[2*8000/100];
		byte[] bufferFar8k = new byte[2*8000/100];  
		byte[] bufferOut8k = new byte[2*8000/100];
	}

	class vocData {
		byte[] arrData;
		int nLen;
	}
}
