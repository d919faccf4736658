package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.gallelor.android.engine.DownLoadFileTask;
import com.gallelor.android.ewb.SurfaceEwb;
import com.gallelor.android.util.MySurfaceCLS;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ActiveMeeting7Activity extends Activity implements View.OnTouchListener, View.OnClickListener{

	
	
	public ImageView imm_all_menu_video_controll,imm_all_menu_video_model;
	public LinearLayout imm_all_menu_camara_change_layout, imm_all_menu_video_model_layout;
	
	public LinearLayout imm_all_menu_fenping_layout;
	
	TextView imm_all_menu_video_model_text;
	TextView imm_all_menu_video_controll_text;
	
	SettingDialog m_settingDialog;
	
	/**
	 * 音频采集视频相框
	 */
	private ProgressBar mPbVolumeIn;	//播放音量
	private ProgressBar mPbVolumeOut;	//采集音量

	
	
	
	public boolean video_open_status;
	
	public static VidEncWindow vidEncWnd = null;	//本地摄像头窗口

	public static SurfaceEwb surfaceEwb = null;
	
	/**
	 * 直播模式
	 */
	public static int m_roomtype = 0;
	public static int m_nCurStreamID = -1;	//当前Stream
	
	public static boolean m_isExit = true;	//Activity 是旦处于退出状态
	
	public static class StreamIDCls
	{	
		public int m_StreamID = 0;
		public int m_StreamWidth = 0;
		public int m_StreamHeight = 0;
		public int m_StreamnBandwidth = 0;
	}
	public static ArrayList<StreamIDCls> m_StreamIDclsList;
	int m_curStreamIDIndex = 0;
	boolean is_video_hd = false;
	
	
	public static ArrayList<MySurfaceCLS> m_MySurfaceList;
	
	public void OpenCloseAllVideo()
	{
		if(video_open_status)
		{
			imm_all_menu_video_controll.setImageResource(R.drawable.imm_menu_all_video_open);
			imm_all_menu_video_controll_text.setText(R.string.imm_mueu_video_controll_open_text);
			
			// 所有视频屏蔽
			imm_all_menu_camara_change_layout.setVisibility(View.GONE);
			imm_all_menu_fenping_layout.setVisibility(View.GONE);
			imm_all_menu_video_model_layout.setVisibility(View.GONE);
		}
		else
		{
			imm_all_menu_video_controll.setImageResource(R.drawable.imm_menu_all_video_close);
			imm_all_menu_video_controll_text.setText(R.string.imm_mueu_video_controll_close_text);
		
			// 所有视频显示
			imm_all_menu_camara_change_layout.setVisibility(View.VISIBLE);

			
			imm_all_menu_fenping_layout.setVisibility(View.VISIBLE);
			
			if(m_StreamIDclsList.size() > 1)
				imm_all_menu_video_model_layout.setVisibility(View.VISIBLE);
		}
		video_open_status = !video_open_status;
		
		// 远程视频打开/关闭
		if(video_open_status)
		{
			// 本地打开
			if(vidEncWnd != null)
				vidEncWnd.StartPreview();
			//摄像头打开/关关
			OnCheckCameraStatus(true);
			for (int i = 1; i < m_MySurfaceList.size();i++)
			{
				if (m_MySurfaceList.get(i).isOpen()== false)
				{
					nativeOpenCloseVideo(m_MySurfaceList.get(i).m_nSrcID, m_MySurfaceList.get(i).m_nChannel);
				}			
			}
		}
		
		SetSurfaceIndex();
	}
	public boolean isDshare(int cancel)
	{
		if(cancel == 110 || cancel == 100)
			return true;
		return false;
	}

	public void SetVideoModel()
	{
		try {
			if(m_nCurStreamID == -1)return;
			SetCurStream(m_nCurStreamID);
			if (m_roomtype == 1) {
				if (m_StreamIDclsList.size()>1) {
					imm_all_menu_video_model_layout.setVisibility(View.VISIBLE);
					ChangeVideoModel();
				}
				else {
					imm_all_menu_video_model_layout.setVisibility(View.GONE);
				}
			}	
		} catch (Exception e) {
		}
		
	}
	public void SetCurStream(int ncurStreamID)
	{
		try {
			this.m_nCurStreamID = ncurStreamID;
			for (int i = 0; i < m_StreamIDclsList.size(); i++) 
			{
				if (m_nCurStreamID == m_StreamIDclsList.get(i).m_StreamID) {
					m_curStreamIDIndex = i;
					return;
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 点击切换显示模式
	 */
	private void ChangeVideoModel() {
		try {
			m_curStreamIDIndex++;
			m_curStreamIDIndex = m_curStreamIDIndex % m_StreamIDclsList.size();
			if (m_nCurStreamID != -1) 
			{
				m_nCurStreamID = m_StreamIDclsList.get(m_curStreamIDIndex).m_StreamID;
				nativeSelectCombineStream(m_nCurStreamID);
				if (is_video_hd) {
					imm_all_menu_video_model.setImageResource(R.drawable.imm_video_mode_sd);
					imm_all_menu_video_model_text.setText(R.string.imm_mueu_video_model_change_sd);
				}
				else {
					imm_all_menu_video_model.setImageResource(R.drawable.imm_video_mode_hd);
					imm_all_menu_video_model_text.setText(R.string.imm_mueu_video_model_change_hd);
				}
				is_video_hd = !is_video_hd;
			}
		} catch (Exception e) {
		}
		
	}
	public static MainHandler mHandler;
	public static void SetnativeShowBitmap(byte[] pixels,int nWidth,int nHeight){
		
		Message tMsg = new Message();			
		Bundle tBundle = new Bundle();
		tBundle.putString("CMD", "SetnativeShowBitmap");
		tBundle.putByteArray("pixels", pixels);
		tBundle.putInt("nWidth", nWidth);
		tBundle.putInt("nHeight", nHeight);
		tMsg.setData(tBundle);
		mHandler.sendMessage(tMsg);
	}
	public static void SetnativeEWBData(byte[] pixels,int nlen){
		Message tMsg = new Message();			
		Bundle tBundle = new Bundle();
		tBundle.putString("CMD", "SetnativeEWBData");
		tBundle.putByteArray("pixels", pixels);
		tBundle.putInt("nlen", nlen);
		tMsg.setData(tBundle);
		mHandler.sendMessage(tMsg);
	}
	
	public class MainHandler extends Handler {

		WeakReference<Activity> mActivityReference;
		
		
		public MainHandler(Looper L) {
			super(L);
		}
		
		public MainHandler(Activity activity) {
		    mActivityReference= new WeakReference<Activity>(activity);
		}
		
		public void handleMessage(Message msg) {
			
			try 
			{
				Activity activity = mActivityReference.get();
		        
				if (activity == null || m_isExit == false)
		        return;
		    
				super.handleMessage(msg);
				Bundle tBundle = msg.getData();
				String tCmd = tBundle.getString("CMD");		
				tBundle.getInt("ID");
			
				if (tCmd == "PlayVolumeData")
				{
					int mVolume = tBundle.getInt("VOLUME");
					if (mVolume>100)
						mVolume = 100;
					mPbVolumeIn.setProgress(mVolume);
				}
				else if (tCmd == "RecorderVolumeData")
				{
					int mVolume = tBundle.getInt("VOLUME");
					if (mVolume>100)
						mVolume = 100;
					mPbVolumeOut.setProgress(mVolume);
					RecorderTimerVolume(mVolume);
				}
				else if (tCmd == "bIsAdmin") // 本地视频显示和视频小屏幕换位置
				{
					String shwo_video = tBundle.getString("shwo_video");				
					SetattendeesImage();					
					if(shwo_video != null && shwo_video.equals("0"))
					{		
						if(UserStatus.bAdminMode)
						{
							
						}
					}
					
				}
			
				else if (tCmd == "handler_ALBUM_OK"){
					try {
						ContentResolver cr = getContentResolver();	
						Intent intent = (Intent) msg.obj;
						Uri uri = intent.getData();
						
						surfaceEwb.mbDraw= true;
						
						// 第一次用来decode取得图片宽度异常
						BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
						bmpFactoryOptions.inJustDecodeBounds = true;
						bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
						
						Rect outpadding = new Rect(-1, -1, -1, -1);
						BitmapFactory.decodeStream(
								cr.openInputStream(uri), outpadding,
								bmpFactoryOptions);

						// 第二次用来真正decode图片
						bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions, 480, 480);
						bmpFactoryOptions.inJustDecodeBounds = false;
						
						Bitmap bmp = BitmapFactory.decodeStream(
								cr.openInputStream(uri), outpadding,
								bmpFactoryOptions);
						
						surfaceEwb.pasteBmp( bmp ); // 显示到白板
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}
				else if ("SetnativeEWBData" == tCmd)
				{
					int nlen = tBundle.getInt("nlen");
					byte[] pixels = tBundle.getByteArray("pixels");
					nativeEWBData(pixels, nlen);
				}
				else if (tCmd == "SetnativeShowBitmap")
				{
					int nWidth = tBundle.getInt("nWidth");
					int nHeight = tBundle.getInt("nHeight");
					byte[] pixels = tBundle.getByteArray("pixels");
					nativeShowBitmap(pixels, nWidth, nHeight);
				}
				else if (tCmd == "SetcallbackVideoData")
				{
					int sizeX = tBundle.getInt("sizeX");
					int sizeY = tBundle.getInt("sizeY");
					int nIndex = tBundle.getInt("nIndex");
					SetcallbackVideoData(sizeX, sizeY, nIndex);
				}
				else if (tCmd == "SetcallbackScrData")
				{
					int sizeX = tBundle.getInt("sizeX");
					int sizeY = tBundle.getInt("sizeY");
					SetcallbackScrData(sizeX, sizeY);
				}
				else if (tCmd == "SetRequestKeyFrame")
				{
					int nChannel = tBundle.getInt("nChannel");
					final int dwSrcID = tBundle.getInt("dwSrcID");
					nativeRequestKeyFrame(dwSrcID, nChannel);
				}
				else if (tCmd == "CNTS_VideoCast11")
				{ 
					int nChannel = tBundle.getInt("nChannel");
					boolean bStart = tBundle.getBoolean("bStart");
					int nSrcID = tBundle.getInt("nSrcID");
					int nVidDecodeIndex = tBundle.getInt("nVidDecodeIndex");
					SetCNTS_VideoCast2(nChannel,bStart,nSrcID,nVidDecodeIndex);
				}
				else if (tCmd == "SETCNTS_CombineStreamInfo") //流
				{
					SetVideoModel();
					if (m_settingDialog != null && m_settingDialog.isShowing()) {
						m_settingDialog.SetData1();
					}
				}
				else if(tCmd == "ST_HANDUP_MSG")
				{
					// 举手消息在此不处理
				}
				else if (tCmd == "SETCNTS_BandwidthChanged")
				{
					int CurStreamID = tBundle.getInt("CurStreamID");
					Log.e("ActiveMeeting","ActiveMeetingStream  CurStreamID="+CurStreamID);
					m_nCurStreamID = CurStreamID;
					if (m_settingDialog != null && m_settingDialog.isShowing())
					{
						m_settingDialog.SetCurStream(CurStreamID);
					}
				}
				else 
				{
					HandleStatusMessage(tCmd,msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public class videoData
	{
		public int nIndex = 0;
		public int nWidth = 0;
		public int nHeight = 0;
		public int nGetDataLength = 0;
		public int m_frame_rate = 0;
	}
	public class PixelVideoCls
	{
		 byte[] PixelVideo;
		ByteBuffer bmpBufferVideo;
		
	}
	public static native void nativeShowBitmap(byte[] pixels,int nWidth,int nHeight);
	public native void nativeCreateVidBitmap(Bitmap bitmap,int nIndex);
	public native void nativeDestroyVidBitmap (int nIndex);
	public static native void nativeSetDrawMode(int nDrawMode);
	public native void nativeSetSmartNetBWCtrl(boolean bEnable, boolean isSdkEnable);
	public static native int nativeLoginRoom(int bEnterSecondDoc, byte[] password, int netFlag);
	public native void nativeSetDisplayPos(int nChannel, int nSrcpic_rate,int nX, int nY, int nDstFrame_rate );
	public static native void nativeFrame(int rotateIndex);
	public static native void nativeIsSendVoice(boolean bSendVoice);
	public native void nativeCastVoice(int nSrcID ,int nDstFrame_rate);
	public native void nativeCastUserVoice(int nUid, boolean value);
	public static native void nativeDownloadFile(byte[] documentlName,int nDocId);
	public native void nativeCastUserVideo(int nSrcID,int nChannel,boolean bCast);
	public static native void nativeUserStatus(int nSrcID,int nChannel, boolean nStatus);
	public static native int nativeCallUserPhone(byte[] phone,byte[] nDstFrame_rate);
	public native void nativeChatText(byte[] bmpBuffer,int size);
	public native void nativeLogoutServer();
	public native void nativeRawVoiceCaptured(byte[] buffer,int length);
	public static native void nativeSetVideoSurface(Surface surface,boolean isWindows,int rotateIndex);
	public static native void nativeClearVideoItem(int nIndex);
	public static native void nativeChangeStatus(int nStatus, int nflag);
	public static native void nativeChange(int n, int w,int h);
	public static native void nativeChangeProtocol(int mode, int protocol);
	public native void nativeChangeClassStatus(int nStatus , boolean bCast);
	public native void nativeEnableAEC(int nCamera, int nISO, int nEC);
	public static native void nativeSetSurpportMediaCodecDecoder(int size_x,int size_y,int nFlag);
	public static native void nativeSetStopVideoCast(int nSrcID,int nChannel);
	public static native void nativeConnectServer(byte[] sSrcIP,int nSrcPort,int nFlag);
	public native void nativeDisconnectServer();
	public static native void nativeSetChangeSurfaceIndex(int nSrcID,int nChannel);
	public native long nativeCompressBegin(int nWidth, int nHeight,int nWidth_rate, int nHeight_rate, int kbps, int frame_rate,byte[] capturedBuffer,boolean isHardCodec);	
	public native int nativeCompressBuffer( long pCompress, int framerate,int width,int height,boolean bKeyFrame);
	public static native void nativeSetAudioAlgorithm(int nALGType);
	public static native void nativeSetIPVersion(byte[] sIPVersion,byte[] room);
	public native void nativeMaxVideo(int nMAXVideo);
	public native int nativeCompressEnd(long pCompress);
	public static native void nativeNv21ToYv12(byte[] bmpBuffer,int width,int height);
	public static native void nativeNv21ToNv12(byte[] bmpBuffer,int width,int height);
	public native int nativeOpenCloseVideo(int dwSrcID,int wChannelNum);
	public static native int nativeSetFileDir(byte[] bwDataPath,byte[] Videopath);
	public static native void nativeAndroidSDKINT(boolean isSDK);
	public native int nativeSendCmpVideo(int ByteSize,int Keyflag,byte[] buffer, int PackageIndex);
	public static native void nativeSelectCombineStream(int nSelectStreamID);
	public static native void nativeStopContentStream();
	public static native void nativeRequestKeyFrame(long isFirst,int nSrcID);
	public static native void nativeSetVoiceAgcRatio(float a);
	public static native void nativeSetVideoBuffer(byte[] bmpBuffer,int sizx,int sizey,int rotateIndex);
	public static native void nativeInit(int a);

	public static native void nativeSetNickNameBitmap(byte[] nickname,int sizex,int sizey);
	public static native void nativeSetChangeorientation(boolean isHardCodec);
	
	public static native int nativeEWBData(byte[] nData,int nLen);
	
	public Handler updateHandler;
	private ProgressDialog pd;

	private class CheckRunnable implements Runnable {
		@Override
		public void run() {
			if (isNeedUpdate(getVersionCode())) {
				updateHandler.sendEmptyMessage(2);
			} else {
				updateHandler.sendEmptyMessage(3);
			}
		}
	}
	private class DownLoadFileThreadTask implements Runnable {
		private String remotePath;

		private String localFilePath;

		public DownLoadFileThreadTask(String remotPath,
				String localFilePath) {
			this.remotePath = remotPath;
			this.localFilePath = localFilePath;
		}

		@Override
		public void run() {
			File file;
			try {
				file = DownLoadFileTask.getFile(remotePath,
						localFilePath, pd);
				Log.i("ActiveMeeting", "下载成功");
				pd.dismiss(); // 关闭ProgressDialog
				install(file);
			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();
			}
		}
	}
}
