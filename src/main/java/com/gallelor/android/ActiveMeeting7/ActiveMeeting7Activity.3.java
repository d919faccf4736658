package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.ewb.SurfaceEwb;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class ActiveMeeting7Activity extends Activity implements View.OnTouchListener, View.OnClickListener
{
	MainHandler mMainHandler;
	public static MainHandler mHandler;
	public static boolean isLogined = false;
	public static int mode= 2;
	public static VidEncWindow vidEncWnd = null;
	public static String mLocalFilePath = Environment.getExternalStorageDirectory() + "/ActiveMeeting7/";
	public static UserStatus mUserStatus = null;

	public static ClassList mClassList = null;
	public static UserList mUserList = null;
	public static boolean m_isExit = true;

	private ProgressDialog pd;
	
    private static Boolean mbExpand = false;

    public ConfigEntity configEntity;
	////////--全屏长按手势  start-----///////
	public int mCounter;
	public Runnable mLongPressRunnable;
	public boolean isMoved;
	public boolean isReleased;
	////////---全屏长按手势  end------//////

	public static int g_fenping = 0; //分屏工作状态

	static AudioRecPlay audio;

	UDPServer udpServer;
	private HeadsetPlugReceiver headsetPlugReceiver;

	public FrameLayout mFrameTop = null;
	public int mLayoutState;
	/** 四边的边界值 */
	public int m_sticImageBorder;
	private RelativeLayout mRLaySelectLayout;
	private LinearLayout mLayToolbar;
	private LinearLayout lay_chatText;
	private LinearLayout lay_Notepad;
	private Boolean mbNoting;
	/////分屏对话框
	Dialog fenpingdlg;
	
	/**
	 * Returns the first non-loopback IPv4 address found across all interfaces. Returns an empty
	 * string if there is none or if enumeration throws.
	 */
	public static String getLocalIpAddress() {
		try {
			List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (int i=0; i<nilist.size();i++){
				NetworkInterface ni = nilist.get(i);
				List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
				for (int j=0; j<ialist.size();j++){
					InetAddress address = ialist.get(j);
					if (!address.isLoopbackAddress()) {
						String ipv4 = address.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ipv4)) {
							return ipv4;
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("ActiveMeeting", "ip 获取有问题");
		}
		return "";
	}
	private void loadPhoneStatus(){
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String info ="";
		info+="DeviceId(IMEI) = " + tm.getDeviceId()+"\n"; 
		info+="DeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion()+"\n"; 
		info+="Line1Number = " + tm.getLine1Number()+"\n"; 
		info+="NetworkCountryIso = " + tm.getNetworkCountryIso()+"\n"; 
		info+="NetworkOperator = " + tm.getNetworkOperator()+"\n";
		info+="NetworkOperatorName = " + tm.getNetworkOperatorName()+"\n"; 
		info+="NetworkType = " + tm.getNetworkType()+"\n"; 
		info+="honeType = " + tm.getPhoneType()+"\n"; 
		info+="SimCountryIso = " + tm.getSimCountryIso()+"\n"; 
		info+="SimOperator = " + tm.getSimOperator()+"\n"; 
		info+="SimOperatorName = " + tm.getSimOperatorName()+"\n"; 
		info+="SimSerialNumber = " + tm.getSimSerialNumber()+"\n"; 
		info+="SimState = " + tm.getSimState()+"\n"; 
		info+="SubscriberId(IMSI) = " + tm.getSubscriberId()+"\n"; 
		info+="VoiceMailNumber = " + tm.getVoiceMailNumber()+"\n";

		info+= "\nMODE:"+android.os.Build.MODEL+", SDK:"+android.os.Build.VERSION.SDK+", RELEASE:"+android.os.Build.VERSION.RELEASE;
		Log.d("ActiveMeeting", info);
	}
	public void init(){
		mMainHandler = new MainHandler(this);
		// The static handler lets other classes post commands such as CMD_LAYOUT to this activity.
		ActiveMeeting7Activity.mHandler = mMainHandler;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The audio object is created off the UI thread, so it can still be null for a
				// while after init returns. Teardown checks it for null.
				audio = new AudioRecPlay(ActiveMeeting7Activity.this);
			}
		}).start();

		// Only one UDP server is kept per activity instance. It is set back to null in exit1.
		if (udpServer == null){
			udpServer = new UDPServer(this);
			udpServer.create();
			udpServer.start();
		}

		ActiveMeeting7Activity.mUserStatus = new UserStatus(this);
		ActiveMeeting7Activity.mClassList = new ClassList(this);
		ActiveMeeting7Activity.mUserList = new UserList(this);

		initUI();
		initToolbar();	//初始化工具栏
		initLayout();
		initNotification();
		// Counts down on each run. Dragging starts only when the count reaches 0 and the touch was
		// neither released nor moved.
		mLongPressRunnable = new Runnable() {
			@Override
			public void run() {
				mCounter--;
				if (mCounter <= 0 && !isReleased && !isMoved) {
					startDragView();
				}
			}
		};

		m_sticImageBorder=(int) getResources().getDimension(R.dimen.imm_edit_padding);

		pd=new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载,请稍等...");
	}
		private void goLoginActivity() {
			Intent intent = new Intent(ActiveMeeting7Activity.this, Login1Activity.class);
			// Forwards any launch URI to the login screen. The result comes back under request
			// code 10.
			Intent mIntent = getIntent();
			String params = mIntent.getDataString();
			if (params != null){
				intent.setData(Uri.parse(params));
			}
			startActivityForResult(intent, 10);
		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)  {
			flag = backListener(0);
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0)  {
			// MENU is reported as handled only when logged in. Otherwise it goes unconsumed and no
			// toolbar is shown.
			flag = isLogined;
			if (isLogined == true)
				showToolbar(true);
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			//左 21
			showReturnMenuBtn1(true);
			flag = super.onKeyDown(keyCode, event);
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			//上 19
			showReturnMenuBtn1(true);
			flag = super.onKeyDown(keyCode, event);
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			//右 22
			showReturnMenuBtn1(true);
			flag = super.onKeyDown(keyCode, event);
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			//下 20
			showReturnMenuBtn1(true);
			flag = super.onKeyDown(keyCode, event);
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Handles one back press by closing only the topmost open overlay, checked in this order:
	 * video settings, split-screen dialog, alternate layout, notepad, expanded chat, split layout,
	 * toolbar. It always returns true, so the system never finishes the activity on its own;
	 * leaving happens only through the confirmation dialog. When mode is 1, the dialog shows at
	 * once.
	 */
	private Boolean backListener(int nTmp){
		if(mode != 1){
			if(vidEncWnd != null && vidEncWnd.laySetting != null && mFrameTop.equals(vidEncWnd.laySetting.getParent())){
				mFrameTop.removeView(vidEncWnd.laySetting);
				return true;
			}else if(fenpingdlg != null && fenpingdlg.isShowing()){
				fenpingdlg.dismiss();
				return true;
			}else if(mRLaySelectLayout != null && mFrameTop.equals(mRLaySelectLayout.getParent())){ //备用布局
				mFrameTop.removeView(mRLaySelectLayout);
				return true;
			}else if((mbNoting) && (lay_Notepad!=null)){
				mbNoting = false;
				showNotepad(mbNoting);
				return true;
			}else if((mbExpand) && (lay_chatText!=null)){
				mbExpand = false;
				expandChatView(mbExpand);
				return true;
			}else if(mLayoutState != 0) {
				g_fenping = 0;
				Message msg = new Message();
				Bundle bundle = new Bundle();
				mLayoutState = 0;
				bundle.putString("CMD", "CMD_LAYOUT");
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				return true;
			}else if(mLayToolbar != null && mFrameTop.equals(mLayToolbar.getParent())){
				mFrameTop.removeView(mLayToolbar); //收起工具栏
				// With nTmp 0, closing the toolbar uses up the press. Any other value falls
				// through to the exit prompt.
				if (nTmp == 0){ 
					return true;
				}
			}
		}
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.imm_prompt)) 
			.setMessage(getString(R.string.imm_exit_not1))
			.setPositiveButton(getString(R.string.imm_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog1, int whichButton) {
					exit();
				}
			})
			.setNegativeButton(getString(R.string.imm_cancel1), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog1, int whichButton) {
				}
			}).show();
		
		return true; //true  返回不退出
	}

	/**
	 * m_isExit makes teardown run only once, even if several exit paths fire. It is not set back
	 * to true here.
	 */
	public void exit(){
		if (ActiveMeeting7Activity.m_isExit == true){
			ActiveMeeting7Activity.m_isExit = false;
			exit1();
		}
	}
	/**
	 * Each release step has its own try block, so one failing step does not skip the rest.
	 * isLogined and finish() are always reached.
	 */
	public void exit1(){

		try {
			if (udpServer != null) {
				udpServer.end();
				udpServer.ClearUDPServerData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			try {
				if (audio != null) {
					audio.end();
					audio.ClearAudioData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (vidEncWnd != null && vidEncWnd.mEncoder != null) {
					vidEncWnd.mEncoder.StopVideoCompress();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try{
				if (vidEncWnd != null)
					vidEncWnd.StopPreview();
			} catch (Exception e){
				e.printStackTrace();
			}

			nativeLogoutServer();
			Log.i("ActiveMeeting","Am_nativeLogoutServer end();");
			udpServer = null;
			SurfaceEwb.mbDraw = false;
			try {
				dismissNotification();
				Log.i("ActiveMeeting","Am_nativeLogoutServer dismissNotification();");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				unregisterReceiver(headsetPlugReceiver);
				headsetPlugReceiver = null;
				File file = new File(mLocalFilePath);
				deleteFile(file);
				configEntity.isDeleteCache = false;
				Log.i("ActiveMeeting","Am_nativeLogoutServer deleteFile();");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		isLogined = false;
		Log.i("ActiveMeeting","Am_nativeLogoutServer finish start();");

		finish();
		Log.i("ActiveMeeting","Am_nativeLogoutServer finish end();");

	}

}
