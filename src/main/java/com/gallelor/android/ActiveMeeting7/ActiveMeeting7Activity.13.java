package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;
import com.gallelor.android.domain.UpdataInfo;
import com.gallelor.android.engine.DownLoadFileTask;
import com.gallelor.android.engine.UpdataInfoService;
import com.gallelor.android.util.MySurfaceCLS;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class ActiveMeeting7Activity extends Activity implements View.OnTouchListener, View.OnClickListener 
{	
	private class DownLoadFileThreadTask implements Runnable  
	{
		private String remotePath;
		private String localFilePath;
		
		public DownLoadFileThreadTask(String remotPath, String localFilePath) 
		{
			this.remotePath = remotPath;
			this.localFilePath = localFilePath;
		}

		public void run() 
		{
			try {
				File file=DownLoadFileTask.getFile(remotePath,localFilePath, pd);//调用工具类下载文件操作相关的方法
				Log.i("ActiveMeeting", "下载成功");
				pd.dismiss();//取消进度条
				install(file);//调用文件安装的方法
			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();//取消进度条
			}
		}
	}
	
	public static ArrayList<MySurfaceCLS> m_MySurfaceList;
	
	public static boolean isLogined = false;
	
	public static Boolean mFlagAboveGingerbread = false;
	public static Boolean mFlagAboveGingerbread2 = false;

	
	public static VidEncWindow vidEncWnd = null;
	
	LayoutInflater inflater = null;
	
	public static UserStatus mUserStatus = null;
	public static UserList mUserList = null;
	
	public static int m_RcvVideoMaxCount = 9;
	private static boolean m_isStopVideoDoubleStream = false;
	private static boolean m_isStopVideoStream = false;
	
	private static int sendFileSrcID;
	private static int sendFileSize;
	private static String sendFileName;
	private static int fileType;
	
	//是否退出整个应用程序，注意当切换前台后，这个属性需要及时更新。
	public static boolean m_isExit = true;
	public static boolean m_isonPauseLogin = false;
	Handler timerHandler;
	
	public int mLayoutState;
	
	
	public void SetCNTS_VideoCast(int nChannel,boolean bStart, int nSrcID, int nVidDecodeIndex)
	{
		if(!bStart){
			nativeClearVideoItem(nVidDecodeIndex);
		}	
		
		

		if(nVidDecodeIndex>=0&&nVidDecodeIndex<m_RcvVideoMaxCount)
		{
			m_MySurfaceList.get(nVidDecodeIndex+1).setnIndex(nVidDecodeIndex);
			m_MySurfaceList.get(nVidDecodeIndex+1).setOpen(bStart);
			m_MySurfaceList.get(nVidDecodeIndex + 1).setM_nSrcID(nSrcID);
			m_MySurfaceList.get(nVidDecodeIndex + 1).setnChannel(nChannel);

			if (ActiveMeeting7Activity.mFlagAboveGingerbread2
					&& m_MySurfaceList.get(nVidDecodeIndex + 1)
							.getM_GLRenderer() != null) {
				m_MySurfaceList.get(nVidDecodeIndex+1).getM_GLRenderer().setOpen(bStart);
			}
			else{
				if(ActiveMeeting7Activity.mFlagAboveGingerbread&&m_MySurfaceList.get(nVidDecodeIndex+1).m_videoRender!=null )
				{
					m_MySurfaceList.get(nVidDecodeIndex+1).getM_videoRender().setOpen(bStart);
				}
				else
				{ 
					if ( m_MySurfaceList.get(nVidDecodeIndex+1).m_VidDecWindow!=null)
					{
						m_MySurfaceList.get(nVidDecodeIndex+1).getM_VidDecWindow().setOpen(bStart);
					}
					
				}
			}
		}

		UserList.UserInfo user = mUserList.getUserById(nSrcID);

		if (user != null) {

			UserList.VideoShowInfo videoInfo = user.findByChannel(nChannel);
			if (videoInfo != null) {
				videoInfo.setShowing(bStart);
				user.isShowing = bStart;
				Log.d("ActiveMeeting", "show "
						+ user.isShowing);
			} else {
				user.isShowing = bStart;
			}

		}
		
		SetSurfaceIndex();

	}
	
	
	
	
	public void SetCNTS_VideoCast2(int nChannel, boolean bStart, int nSrcID, int nVidDecodeIndex) {
		// 双流结束 切换视频流
		if(!bStart){
			if(isDshare(nChannel)){
				mLayoutState = 0;
				
				boolean isfindteacherandassistant=false;
				for(int i=0;i<mUserList.mUserList.size();i++){
					if (mUserList.mUserList.get(i).type== 3 
							|| mUserList.mUserList.get(i).type== 1
							|| mUserList.mUserList.get(i).type== 15) {
						isfindteacherandassistant=true;
					}
					
				}
				if(isfindteacherandassistant==false){
					for(int i=0;i<mUserList.mUserList.size();i++){
						if (mUserList.mUserList.get(i).type!= 3 
								&& mUserList.mUserList.get(i).type!= 1) {
							if((mUserList.mUserList.get(i).status & UserStatus.ST_SPEAKER) == UserStatus.ST_SPEAKER){
								
							}
							else{
								nativeUserStatus(nSrcID, UserStatus.ST_SPEAKER, false);
							}
							
						}
					}
				}
				
			}
				
			
		}
		
		if(!bStart){
			nativeClearVideoItem(nVidDecodeIndex);
		}	
		
		
		

		if(nVidDecodeIndex>=0&&nVidDecodeIndex<3)
		{
			m_MySurfaceList.get(nVidDecodeIndex+1).setnIndex(nVidDecodeIndex);
			m_MySurfaceList.get(nVidDecodeIndex+1).setOpen(bStart);
			m_MySurfaceList.get(nVidDecodeIndex + 1).setM_nSrcID(nSrcID);
			m_MySurfaceList.get(nVidDecodeIndex + 1).setnChannel(nChannel);
			
			if (ActiveMeeting7Activity.mFlagAboveGingerbread2
					&& m_MySurfaceList.get(1).getM_GLRenderer() != null) {		
				m_MySurfaceList.get(nVidDecodeIndex+1).getM_GLRenderer().setOpen(bStart);
			}
			else{
				if(ActiveMeeting7Activity.mFlagAboveGingerbread&&m_MySurfaceList.get(1).m_videoRender!=null )
				{	
					m_MySurfaceList.get(nVidDecodeIndex+1).getM_videoRender().setOpen(bStart);
				}
				else
				{ 
					if ( m_MySurfaceList.get(1).m_VidDecWindow!=null)
					{				
						m_MySurfaceList.get(nVidDecodeIndex+1).getM_VidDecWindow().setOpen(bStart);						
					}
					
				}			
			}	
		}

		UserList.UserInfo user = mUserList.getUserById(nSrcID);

		if (user != null) {

			UserList.VideoShowInfo videoInfo = user.findByChannel(nChannel);
			if (videoInfo != null) {
				videoInfo.setShowing(bStart);
				user.isShowing = bStart;
			} else {
				user.isShowing = bStart;
			}

		}
		Log.i("ActiveMeeting","PlayVolumeData mLayoutState="+mLayoutState+" nChannel="+nChannel+" bStart="+bStart);
		if (isDshare(nChannel)) {
			if (nSrcID == UserStatus.mMyUserID && bStart)
				m_isStopVideoStream = true;
			else
				m_isStopVideoStream = false;
			
			m_isStopVideoDoubleStream = bStart;
						
			if(bStart){
				mLayoutState=1;
				nativeRequestKeyFrame(nSrcID, nChannel);
			}
			

		}
		SetSurfaceIndex();
	}
	
	public void SetToast(String strToast) {
		Toast.makeText(this, strToast, Toast.LENGTH_SHORT).show();
	}
	
	
	public CheckBox check_video_bottom;
	
	Timer	timer13;
	Timer	timer14;
	
	private void PlayTimerVolume(int nvolue) {
	}
	
	public void SetTimer13(int nTimerVolume) {
		if (null != timer13) {
			timer13.cancel();
		}
		timer13 = new Timer();
		TimerTask task13 = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 13;
				timerHandler.sendMessage(message);
			}
		};
		timer13.schedule(task13, nTimerVolume);
	}
	
	public void SetTimer14(int nTimerVolume) {
		if (null != timer14) {
			timer14.cancel();
		}
		timer14 = new Timer();
		TimerTask task14 = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 14;
				timerHandler.sendMessage(message);
			}
		};
		timer14.schedule(task14, nTimerVolume);
	}
	
	public void RecorderTimerVolume(int nvolue) {
	}
	

	

	public void OnCheckCameraStatus(boolean bChecked) {
		
		check_video_bottom.setChecked(bChecked);
			if(bChecked){
				if(mUserStatus!=null){
					mUserStatus.SetHaveCamera(1);					
				}
			}else{
				if(mUserStatus!=null){
					mUserStatus.SetHaveCamera(0);	
				}
			}
	}
	

	
	public void showRcvFileDialog() {
		Dialog dlg = new Dialog(ActiveMeeting7Activity.this,
				android.R.style.Theme_Dialog);

		LinearLayout layout_sendfile = (LinearLayout) inflater.inflate(
				R.layout.imm_sendfile, null);
		String username = new String();
		
		Iterator<UserList.UserInfo> iter = mUserList.mUserList.iterator();
		while (iter.hasNext()) {
			UserList.UserInfo user = (UserList.UserInfo) iter.next();
			if (user.userID == sendFileSrcID) {
				username = user.nickName;
				break;
			}
		}

		TextView tv = (TextView) layout_sendfile.findViewById(R.id.imm_sender);
		tv.setText(username);
		tv = (TextView) layout_sendfile.findViewById(R.id.imm_filename);
		tv.setText(sendFileName);
		tv = (TextView) layout_sendfile.findViewById(R.id.imm_filesize);
		tv.setText(sendFileSize + " bytes");

		Button button_receive = (Button) layout_sendfile
				.findViewById(R.id.imm_button_receive);
		button_receive.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {

				nativeDownloadFile(sendFileName.getBytes(),
						fileType);
				dlg.dismiss();
			}
		});
		Button button_refuse = (Button) layout_sendfile
				.findViewById(R.id.imm_button_refuse);
		button_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		dlg.setContentView(layout_sendfile);
		dlg.setTitle(R.string.imm_sendfile_title);

		dlg.show();
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) >= reqHeight
	                && (halfWidth / inSampleSize) >= reqWidth) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
	public int GetChannelUserID() {
		int userid = -1;

		for (int i = 1; i < m_MySurfaceList.size(); i++) {

			if (isDshare(m_MySurfaceList.get(i).getnChannel())&& m_MySurfaceList.get(i).isOpen()) {
				userid = m_MySurfaceList.get(i).getM_nSrcID();
				break;
			}

		}

		return userid;
	}
	
	public String getVersionName() {
		PackageManager packageManager = this.getPackageManager();

		PackageInfo packInfo;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("ActiveMeeting", "获取版本异常");
		}
		return version;

	}

	public int getVersionCode() {
		PackageManager packageManager = this.getPackageManager();

		PackageInfo packInfo;
		int versionCode = Integer.MAX_VALUE;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("ActiveMeeting", "获取版本异常");
		}
		return versionCode;

	}

	/*
	 * 获取版本最晚更新时间
	 */
	public String getLastUpdateTime() {
		PackageManager packageManager = this.getPackageManager();

		PackageInfo packInfo;
		String updateTime = null;
		try {
			packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			if (android.os.Build.VERSION.SDK_INT >= 9) {
				updateTime = DateFormat.format("yyyy.MM.dd",
						packInfo.lastUpdateTime).toString();
			} else {
				updateTime = this.getResources().getString(
						R.string.imm_about_version_generatedtime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return updateTime;
	}

	/*
	 * 获取第一次安装时间
	 */
	public String getFirstInstallTime() {
		PackageManager packageManager = this.getPackageManager();

		PackageInfo packInfo;
		String updateTime = null;
		try {
			packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			if (android.os.Build.VERSION.SDK_INT >= 9) {
				updateTime = DateFormat.format("yyyy.MM.dd",
						packInfo.firstInstallTime).toString();
			} else {
				updateTime = this.getResources().getString(
						R.string.imm_about_version_generatedtime);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return updateTime;
	}
	
	/*
	 * 弹出对话框通知用户更新程序 弹出对话框的步骤: 1.创建alertDialog的builder. 2.要给builder设置属性, 对话框的内容,样式,按钮
	 * 3.通过builder 创建一个对话框 4.对话框show()出来
	 */
	private void showUpdataDialog() {
		AlertDialog.Builder buider = new AlertDialog.Builder(this);
		buider.setIcon(R.drawable.imm_tv_icon);
		buider.setTitle("升级提醒");
		buider.setMessage(info.getDescription());
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		buider.setCancelable(false);
		buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("ActiveMeeting", "下载apk文件" + info.getApkUrl());
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String path = "/sdcard/iactive.apk";			
					
					
					DownLoadFileThreadTask task = new DownLoadFileThreadTask(info.getApkUrl(), path);
					pd.show();//显示进度条
					new Thread(task).start();
				} else {
					Toast.makeText(getApplicationContext(), "sd卡不可用", 1).show();
				}
			}
		});
		// 取消按钮
		buider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("ActiveMeeting", "用户取消进入程序主界面");
			}
		});
		AlertDialog dialog = buider.create();
		dialog.show();
	}
	
	/*
	 * 检车到服务器获取最新版本信息
	 */
	UpdataInfo info;
	private boolean isNeedUpdate(int versioncode) {
		// 获取服务器上版本信息
		UpdataInfoService service = new UpdataInfoService(this);
		try {
			String path = new String();
			path = this.getResources().getString(R.string.imm_server_update);
			info = service.getUpdataInfo(path);
			// 如果返回空,说明访问没有网络,或者服务器代码有问题.或者客户端代码有问题.
			int version = info.getVersionCode();
			if (versioncode >= version) {
				// 不需要升级
				Toast.makeText(getApplicationContext(), "当前为最新版本,无需升级", 0).show();
				Log.i("ActiveMeeting", "版本相同,无需升级");
				return false;
			} else {
				// 需要升级
				Log.i("ActiveMeeting", "版本不同,需要升级");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "获取更新信息异常", 0).show();
			Log.i("ActiveMeeting", "获取更新信息异常, 进入主界面");
			return false;
		}
	}
	
	/*
	 * 安装文件的执行方法
	 */
	private void install(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		this.finish();
		startActivity(intent);
	}
	
	
	@Override
	protected void onPause() {
		Log.d("ActiveMeeting","onPause");
		try {
			if (m_isExit) {
				showNotification();
				if (headsetPlugReceiver != null&&isLogined) {
					Log.d("ActiveMeeting","unregisterReceiver onResume");
					unregisterReceiver(headsetPlugReceiver);
					headsetPlugReceiver = null;
					m_isonPauseLogin=true;
				}
				ConfigService.SaveConfig(this, configEntity);
			}
			super.onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		Log.d("ActiveMeeting","onResume");
		try {
			
			dismissNotification();
			configEntity = ConfigService.LoadConfig(this);
			m_isonPauseLogin=false;
			if (isLogined) {
				Log.d("ActiveMeeting","registerHeadsetPlugReceiver onResume");
				registerHeadsetPlugReceiver();	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d("ActiveMeeting","onDestory");
		try {
			dismissNotification();			
			exit();
			InitData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}

	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private Intent mIntent;
	private PendingIntent mPendingIntent;
	protected String mUserName;
	private ProgressDialog pd;


	
	private void initNotification() {		
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mIntent = new Intent(this, ActiveMeeting7Activity.class);
		mPendingIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
		mNotification = new Notification();
		mNotification.flags = Notification.FLAG_ONGOING_EVENT| Notification.FLAG_NO_CLEAR;
		int resID = CommonUtil.getResourceID(this,
				getString(R.string.imm_call_contact_third_party), "drawable", 0);
		if (resID > 0) {
			mNotification.icon = resID;
		} else {
			mNotification.icon = R.drawable.imm_tv_icon;
		}
	}

	private void showNotification() {
		try{
			mNotification.when = System.currentTimeMillis();
			mNotification.contentIntent = mPendingIntent;
			mNotification.setLatestEventInfo(
					this,
					mUserName == null ? getString(R.string.imm_app_name) : mUserName,
					isLogined ? getString(R.string.imm_notification_content)
							: getString(R.string.imm_notification_nologin),
					mPendingIntent);
			mNotificationManager.notify(0, mNotification);	
		}catch (Exception e) {
		}		
		
	}

	private void dismissNotification() {
		try {
			Log.d("ActiveMeeting","dismissNotification");
			mNotificationManager.cancel(0);
		} catch (Exception e) {
			
		}
	}
	
	private void initializeNotificationView(String title, String content,int notificationImage) {
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.imm_notification);
		contentView.setImageViewResource(R.id.imm_notification_image,
				notificationImage);
		contentView.setTextViewText(R.id.imm_notification_text_tiele, title);
		contentView.setTextViewText(R.id.imm_notification_text_content, content);
		mNotification.contentView = contentView;
	}

	public ConfigEntity configEntity;
	private HeadsetPlugReceiver headsetPlugReceiver;

	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG); // 有线耳机
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		showReturnMenuBtn(true);
		
		if (vidEncWnd!=null){
			vidEncWnd.StartPreview();
		}
		
		try{
			switch (newConfig.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				break;
			default:
				break;
			}
		}catch(Exception e){
			
		}
		
	}


	
}
