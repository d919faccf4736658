package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.com.lanrator.utils.HttpUtil;
import com.gallelor.android.util.LayoutParamSet;
import com.gallelor.android.util.MySurfaceCLS;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Meeting screen. It arranges the video surfaces, whiteboard and chat by mLayoutState and sends
 * commands to the static mHandler as Bundles with a "CMD" key.
 */
public class ActiveMeeting7Activity extends Activity implements View.OnTouchListener, View.OnClickListener{
	public static MainHandler mHandler = null;													//创建mHandler 消息对像
	public static ArrayList<MySurfaceCLS>	m_MySurfaceList = null;											//创建m_MySurfaceList 视频队列对像
	public static Boolean mFlagAboveGingerbread = false;
	public static Boolean mFlagAboveGingerbread2 = false;
	public static VidEncWindow vidEncWnd = null;	//视频上传的显示窗口
	public static UserStatus mUserStatus = null;					//会场用户属性 
	public static boolean m_ShowLay_EwbScr = false;						//是否显示白板截屏
	public static int m_roomtype = 0;														//房间模式
	public static int m_RcvVideoMaxCount = 9;
	private static Boolean mbExpand = false;
	public static boolean is_speak_open = false;
	/**
	 * Layout cycle position used by Setall_menu_fenping. It is static, so it persists across
	 * instances.
	 */
	public static int g_fenping = 0;
	
	public ActiveMeeting7Activity m_ActiveMeeting7Activity = null; 
	LayoutInflater inflater = null;
	FrameLayout mLayoutMain = null;
	FrameLayout mLayoutTop = null;
	LinearLayout layout_bottom = null;
	public FrameLayout mFrameTop = null;
	public LayoutParamSet mParamSet = null;
	public int mLayoutState;								//0-表示除了图像其他控件显示;1-图像全屏显示;5-布局默认显示
	
	Handler timerHandler;
	
	//增加截屏显示
	private LinearLayout lay_EwbScr;
	private LinearLayout lay_chatText;
	private LinearLayout lay_Notepad;
	
	private TextView mTvlost_pack;
	private LinearLayout mBottomLayChat;
	public ImageView m_imageViewspeak;// 发言按钮
	// 文字电子白板按钮
	public ImageView m_imageViewwb;
	TextView imm_all_menu_voicetospeak_text;
	// 电子举手
	public boolean all_menu_electronic_hands;
	
	Dialog fenpingdlg;
	Meeting_GridView_Dlg m_Meeting_GridView_Dlg;
	Timer timer5;
	Timer timerbtn;
	public boolean isShowEwbScr;
	
	public void onAllMenuClick(View v) {
		int id = v.getId();
		if (id == R.id.imm_all_menu_attendees_layout) {
			showToolbar(false);
			// 参会人员显示
			showPopUpList();
		} else if (id == R.id.imm_all_menu_electronic_hands) {
			// 电子举手
			if(all_menu_electronic_hands){
				// The flag flips only when mUserStatus exists, so the button state stays in step
				// with what was sent. A true flag sends SetHandup(1).
				if(mUserStatus!=null){
					mUserStatus.SetHandup(1);
					all_menu_electronic_hands = !all_menu_electronic_hands;
				}
			}else{
				if(mUserStatus!=null){
					mUserStatus.SetHandup(0);
					all_menu_electronic_hands = !all_menu_electronic_hands;
				}
			}
		} else if (id == R.id.imm_all_menu_electronic_whiteboard) {
			// 截屏
			if(mLayoutState != 1)
				m_ShowLay_EwbScr = !m_ShowLay_EwbScr;
			SetSurfaceIndex();
		} else if (id == R.id.imm_all_menu_voicetospeak_layout) {
			// 发言控制
			showToolbar(true);
			SetVoiceSpeak();
		} else if (id == R.id.imm_all_menu_written_communication) {
			// 文字交流
			if (lay_chatText != null) {
				expandChatView(!mbExpand);
			}
		} else if (id == R.id.imm_all_menu_setting_layout) {
			// 设置
			showToolbar(false);
			goSettingActivity();
		} else if (id == R.id.imm_all_menu_fenping_layout) {
			// 分屏控制
			showToolbar(true);
			Setall_menu_fenping();
		} else if (id == R.id.imm_all_menu_hangup_layout) {
			// 退出
			exit();
		} else if (id == R.id.imm_all_menu_camara_change_layout) {
			// 前后摄像头切换
			showToolbar(true);
			vidEncWnd.changeCamera();
		} else if (id == R.id.imm_all_menu_video_controll_layout) {
			// 视频控制
			showToolbar(true);
			OpenCloseAllVideo();
		} else if (id == R.id.imm_all_menu_video_model_layout) {
			// 视频模式切换
			ChangeVideoModel();
		}
	}
	
	public boolean SetVoiceSpeak(){
		// Speaking can be toggled in free mode, under admin control, by the speaker, or when it is
		// already open. Otherwise the click raises or lowers the hand.
		if (UserStatus.bSpeakFreeMode
				|| UserStatus.isAdminControl()
				|| is_speak_open
				|| UserStatus.bSpeaker) {
			if (is_speak_open) {
				// 发言文本变化
				imm_all_menu_voicetospeak_text
						.setText(R.string.imm_all_menu_voicetospeak_open);
				// 发言关闭
				is_speak_open = false;
				m_imageViewspeak.setImageResource(R.drawable.imm_btn_click_menu1);
			} else {
				if (UserStatus.bAdminMode && (!UserStatus.bSpeakFreeMode)) {
					if (!UserStatus.isAdminControl()) {
						// 发言文本变化
						imm_all_menu_voicetospeak_text
								.setText(R.string.imm_tv_electronic_hands);
						m_imageViewspeak.setImageDrawable(getResources().getDrawable(R.drawable.imm_btn_click_menu11));
					} else {
						// 发言文本变化
						imm_all_menu_voicetospeak_text
								.setText(R.string.imm_all_menu_voicetospeak_open);
						m_imageViewspeak.setImageDrawable(getResources().getDrawable(R.drawable.imm_btn_click_menu1));
					}
				} else {
					imm_all_menu_voicetospeak_text
							.setText(R.string.imm_all_menu_voicetospeak_open);
					m_imageViewspeak.setImageDrawable(getResources().getDrawable(R.drawable.imm_btn_click_menu1));
				}
				// 发言文本变化
				imm_all_menu_voicetospeak_text
						.setText(R.string.imm_all_menu_voicetospeak_close);
				// 允许发言，发言打开
				is_speak_open = true;
				m_imageViewspeak.setImageResource(R.drawable.imm_btn_click_menu9);
				
			}
			// Sent after is_speak_open is updated, so the handler sees the new state.
			Bundle tBundle = new Bundle();
			Message tMsg = new Message();
			tBundle.putString("CMD", "OpenCloseVoice");
			tMsg.setData(tBundle);
			mHandler.sendMessage(tMsg);
			
		} else {
			// 等待画面
			if (UserStatus.bHandup) { // 当前状态是发言申请打开状态
				m_imageViewspeak.setImageDrawable(getResources().getDrawable(R.drawable.imm_btn_click_menu1));
				// 发言文本变化
				imm_all_menu_voicetospeak_text
						.setText(R.string.imm_tv_electronic_hands);
				// 发言申请关闭
				all_menu_electronic_hands = false;
				is_speak_open = false;
				// Lowers the hand by reporting ST_HANDUP false for the own user ID. The branch
				// below raises it with true.
				nativeUserStatus(UserStatus.mMyUserID, UserStatus.ST_HANDUP, false);
			} else { // 当前状态是发言申请关闭状态
				// 发言申请打开
				Toast.makeText(this,
						getString(R.string.imm_admin_allow_speak_wait),
						Toast.LENGTH_SHORT).show();
				// 发言文本变化
				imm_all_menu_voicetospeak_text
						.setText(R.string.imm_tv_electronic_hands_cancle);
				all_menu_electronic_hands = true;
				is_speak_open = false;
				m_imageViewspeak.setImageDrawable(getResources().getDrawable(R.drawable.imm_btn_click_menu11));
				// 向主持人发送
				nativeUserStatus(UserStatus.mMyUserID, UserStatus.ST_HANDUP, true);
			}
			return true;
			
		}

		// Both paths return true.
		return true;
		
	}
	
	/**
	 * Rotates mLayoutState through the layouts allowed for the room type and the open videos. It
	 * does nothing but show a toast when 6 or 9 receive windows are set, because those grids have
	 * a fixed layout.
	 */
	public void Setall_menu_fenping(){//6分屏或9分屏时不能切换布局
		if((m_RcvVideoMaxCount==6) || (m_RcvVideoMaxCount==9)){
			Toast toast = Toast.makeText(m_ActiveMeeting7Activity, "当前模式，无法切换布局", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		
    	boolean havePicture_in_picture=false;
    	// Starts at index 1, so entry 0 never counts. Only an open surface whose channel is not a
    	// share (isDshare) counts as picture-in-picture.
    	for(int i=1; i<m_MySurfaceList.size(); i++){
			MySurfaceCLS mMySurfaceCLS = m_MySurfaceList.get(i);
			if(mMySurfaceCLS.isOpen()){
				boolean bdShare = isDshare(mMySurfaceCLS.getnChannel());
				if(!bdShare){
					havePicture_in_picture = true;
					break;
				}
			}
		}
    	showToolbar(true);
    	if(m_roomtype == 0){//普通房间,有人发画中画时在三种布局间切换
    		if(havePicture_in_picture){
    			// g_fenping cycles 0→1→2→0 here, mapping 1 to state 5, 2 to state 1 (full screen)
    			// and 0 to state 0. For example, g_fenping 2 becomes 3 % 3 = 0, giving state 0.
    			g_fenping++;
        		g_fenping %= 3;
        		switch(g_fenping){
    			case 0:
    				mLayoutState = 0;
    				SetSurfaceIndex();
    				break;
    			case 1:
        			mLayoutState = 5;
        			SetSurfaceIndex();
        			break;
    			case 2:        			
        			mLayoutState = 1;
        			SetSurfaceIndex();
        			break;
    			}
    		}else{
    			// Only two layouts without picture-in-picture. g_fenping is static and shared with
    			// the three-way branch, so it continues from its current value: 2 becomes 3 % 2 =
    			// 1, giving full screen.
    			g_fenping++;
        		g_fenping %= 2;
        		switch(g_fenping){
    			case 0:
    				mLayoutState = 0;
    				SetSurfaceIndex();
    				break;
    			case 1:      				
        			mLayoutState = 1;
        			SetSurfaceIndex();
        			break;
    			}
    		}   		
    	
    	}
		else{
			if(m_MySurfaceList.get(1).isOpen()&&m_MySurfaceList.get(2).isOpen()){//主席模式
			}
			g_fenping++;
    		g_fenping %= 2;
    		switch(g_fenping){
			case 0:
				mLayoutState = 0;
				SetSurfaceIndex();
				break;
			case 1:      				
    			mLayoutState = 1;
    			SetSurfaceIndex();
    			break;
			}
	}
}
	 
 	 private void ShowFenpingDialog() {
		fenpingdlg = new Dialog(this, android.R.style.Theme_Dialog);// 创建Dialog并设置样式主题
		LinearLayout layout_sendfile = (LinearLayout) inflater
				.inflate(R.layout.imm_fenpingdlg, null);
		fenpingdlg.setContentView(layout_sendfile);

		fenpingdlg.setTitle("分屏选择");
		fenpingdlg.show();
		return;
 	 }
 	 
 	private void showPopUpList() {		
 		m_Meeting_GridView_Dlg = new Meeting_GridView_Dlg(this,R.style.imm_FullHeightDialogCenter);
 		m_Meeting_GridView_Dlg.setCanceledOnTouchOutside(true);//点击外边可取消
 		WindowManager.LayoutParams lp = m_Meeting_GridView_Dlg.getWindow().getAttributes();
 		lp.alpha = 1;//完全不透明
 		int width = (int) getWindowManager().getDefaultDisplay().getWidth();
 		// The list panel takes two fifths of the screen width on the right edge. For example, a
 		// display 1280 wide gives 512.
 		lp.width = width*2/5;//设置宽
 		lp.height = getWindowManager().getDefaultDisplay().getHeight();//设置高
 		lp.gravity = Gravity.RIGHT;//设置位置
 		m_Meeting_GridView_Dlg.getWindow().setAttributes(lp);  
 		Window window = m_Meeting_GridView_Dlg.getWindow();
 		window.setBackgroundDrawable(new BitmapDrawable());//设置背景色
 		window.setWindowAnimations(R.style.imm_mSlide_meet_dlg);//设置窗口弹出动画
 		m_Meeting_GridView_Dlg.show();

	}
 	
 	/**
	 * 画面刷新
	 */
	private void notifyVideoCast(int i) {
		// Nothing is refreshed when mFlagAboveGingerbread2 is set. Otherwise index i maps to list
		// entry i + 1, so i = 0 refreshes entry 1.
		if (!mFlagAboveGingerbread2) {
			if (mFlagAboveGingerbread) {
				m_MySurfaceList.get(i + 1).m_videoRender.refresh();
			} else {
				m_MySurfaceList.get(i + 1).m_VidDecWindow.refresh();
			}
		}
	}

	/**
	 * 重新刷新ui
	 */
	private void refreshUI() {
		SetattendeesImage();
		// Toggles the bottom bar: a hidden bar is shown and its auto-hide restarted, a visible one
		// is hidden. Only states 0 and 1 are re-indexed.
		if(layout_bottom.getVisibility()==View.GONE)
			showReturnMenuBtn(false);
		else
			layout_bottom.setVisibility(View.GONE);
		switch (mLayoutState) {			
			case 0:
				SetSurfaceIndex();
				break;
			case 1:
				SetSurfaceIndex();
				break;
		}
	}
	
	/**
	 * 最小化屏显示
	 * 
	 */
	public void layoutNormal(boolean is_show) {
		mLayoutState = 0;

		// The camera-switch button is removed from its parent before relayout, and only when it is
		// attached.
		if (vidEncWnd != null && vidEncWnd.btnChangeCamara!=null&&vidEncWnd.btnChangeCamara.getParent()!=null) {
			((FrameLayout) vidEncWnd.btnChangeCamara.getParent()).removeView(vidEncWnd.btnChangeCamara);
		}

		FrameLayout.LayoutParams params = mParamSet.fpm_minEncVideo();
		updateViewPosition(lay_EwbScr, params);

		// Touches entries 0 through m_RcvVideoMaxCount, so the list must hold at least
		// m_RcvVideoMaxCount + 1 surfaces.
		for (int i = 0; i < (m_RcvVideoMaxCount + 1); i++) {
			updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(), params);
			updateViewPosition(m_MySurfaceList.get(i).m_ShowVideoInfo, params);
			m_MySurfaceList.get(i).setM_mySurfaceRect(-1);
		}

		// 聊天栏位置
		updateViewPosition(mBottomLayChat, mParamSet.fpm_left_botton_left());
		
		params = mParamSet.fpm_top();		
		updateViewPosition(mLayoutTop, params);
		params = mParamSet.fpm_menu_layout();
		updateViewPosition(layout_bottom, params);
		
		// 设置界面全屏显示
		params = mParamSet.fpm_match_parent();
		updateViewPosition(mLayoutMain, params);
		updateViewPosition(mFrameTop, params);
		
		//文字交流恢复
		updateViewPosition(lay_Notepad, mParamSet.fpm_lay_chatText());
		updateViewPosition(lay_chatText, mParamSet.fpm_lay_chatText());

		mParamSet.fpm_left_botton_left_video();
		mParamSet.fpm_left_botton_center();
		mParamSet.fpm_left_botton_left();
		mParamSet.fpm_left_botton_left();
		mParamSet.fpm_moving_video();
		
		if (is_show == true) {
			showReturnMenuBtn(false);
		}
		mLayoutTop.setBackgroundColor(getResources().getColor(
				R.color.imm_black));
	}
	
	public void showReturnMenuBtn(boolean is_gurationChanged) {
		IsHasNetwork();
		if (timer5 != null) {
			timer5.cancel();
		}
		// A cancelled Timer cannot schedule again, so a fresh one is made on each call. Cancelling
		// the old one first leaves only one pending auto-hide.
		timer5 = new Timer();
		TimerTask task5 = new TimerTask() {
			public void run() {
				Message message5 = new Message();
				message5.what = 3;
				// TimerTask runs on the timer's own thread, so the hide (what 3) goes through
				// timerHandler instead of touching views here.
				timerHandler.sendMessage(message5);
			}
		};
		if (layout_bottom.getVisibility() == View.GONE) {
			layout_bottom.setVisibility(View.VISIBLE);
		}
		if ((mLayoutState != 5) && (mLayoutState != 1)) {
			SetSurfaceIndex();
		}
		// The menu auto-hides 8 seconds after the last call. Each new call restarts the countdown.
		timer5.schedule(task5, 8000);

	}
	
	public void ShowImageBtnClick() {
		if (timerbtn != null) {
			timerbtn.cancel();
		}
		timerbtn = new Timer();
		TimerTask taskbtn = new TimerTask() {
			public void run() {
				Message messagebtn = new Message();
				messagebtn.what = 19;
				timerHandler.sendMessage(messagebtn);
			}
		};

		// Sends what 19 to timerHandler after 100 ms, off the UI thread. A repeat call within that
		// time replaces the pending one.
		timerbtn.schedule(taskbtn, 100);
	}

	public void showReturnMenuBtn1(boolean showMenu) {
		IsHasNetwork();
		if (timer5 != null) {
			timer5.cancel();
		}
		timer5 = new Timer();
		TimerTask task5 = new TimerTask() {
			public void run() {
				Message message5 = new Message();
				message5.what = 3;
				timerHandler.sendMessage(message5);
			}
		};
		if (layout_bottom.getVisibility() == View.GONE) {
			layout_bottom.setVisibility(View.VISIBLE);
			if ((mLayoutState != 5) && (mLayoutState != 1)) {
				SetSurfaceIndex();
			}
			m_imageViewspeak.setFocusable(true);
			m_imageViewspeak.setFocusableInTouchMode(true);
			m_imageViewspeak.requestFocus();
		} else {
			if (showMenu == false) {
				// The menu is already visible and showMenu is false, so the hide is sent after 100
				// ms instead of 8 s.
				timer5.schedule(task5, 100);
				return;
			}

		}
		timer5.schedule(task5, 8000);

	}
	
	public void IsHasNetwork() {
		// With no network, the label shows "no network" and a ReLoginFailure command is sent to
		// mHandler.
		if (!HttpUtil.hasNetwork(m_ActiveMeeting7Activity)) {

			mTvlost_pack.setText("无网络");

			Bundle tBundle = new Bundle();
			Message tMsg = new Message();
			tBundle.putString("CMD", "ReLoginFailure");
			tMsg.setData(tBundle);
			mHandler.sendMessage(tMsg);
		}
	}
	
	public void layoutViewlay_EwbScr(){
		if(!isShowEwbScr){
			m_imageViewwb.setImageResource(R.drawable.imm_btn_click_menu8);
			isShowEwbScr = true;
		}else{
			m_imageViewwb.setImageResource(R.drawable.imm_btn_click_menu3);
			isShowEwbScr = false;
		}
		SetSurfaceIndex();
	}
	
	private void floatingView(View floatingView) {
	}

	private void floatNomalButton() {
	}

	public void layoutViewFullScreen(View view) {
	}
	
	public int getVideoCount(){
		int nIndexSum = 0;
		// Counts open surfaces from index 1 on. A share channel adds one and removes one, so it
		// nets zero. The result can be 0.
		for (int i = 1; i < m_MySurfaceList.size(); i++) {
			MySurfaceCLS mMySurfaceCLS = m_MySurfaceList.get(i);
			if (mMySurfaceCLS.isOpen()) {
				nIndexSum++;
				boolean bdShare = isDshare(mMySurfaceCLS.getnChannel());
				if (bdShare) {
					nIndexSum--;
				}
			}
		}
		return nIndexSum;
	}
	
	/**
	 * 分屏显示
	 * 
	 */
	public void layoutFenpingScreens() {
		// 计算当前已经打开的视频个数
		int nIndexSum = getVideoCount();
		
		// Every surface and caption is first parked at the minimized size with rect -1, so only
		// the windows placed below end up visible.
		for (int i = 0; i < m_MySurfaceList.size(); i++) {
			updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
					mParamSet.fpm_minEncVideo());
			updateViewPosition(m_MySurfaceList.get(i).m_ShowVideoInfo,
					mParamSet.fpm_minEncVideo());
			m_MySurfaceList.get(i).setM_mySurfaceRect(-1);
		}
		// 白板
		updateViewPosition(lay_EwbScr, mParamSet.fpm_minEncVideo());

		FrameLayout.LayoutParams myParams = null;

		if (m_roomtype == 1) {
			// With one counted video, every open surface gets the full-size params, including any
			// open share channel, since the count skipped those.
			if (nIndexSum == 1) {
				for (int i = 1; i < (m_RcvVideoMaxCount + 1); i++) {
					if (m_MySurfaceList.get(i).isOpen()) {
						myParams = mParamSet.fpm_VideoText1();// 字幕
						updateViewPosition(
								m_MySurfaceList.get(i).m_ShowVideoInfo,
								myParams);
						myParams = mParamSet.fpm_myvideo();
						updateViewPosition(m_MySurfaceList.get(i)
								.getM_mySurface(), myParams);
					}
				}

			} else if (nIndexSum == 2) {
				myParams = mParamSet.fpm_twolay_left();
				updateViewPosition(m_MySurfaceList.get(1).getM_mySurface(),
						myParams);
				myParams = mParamSet.fpm_twolay_right();
				updateViewPosition(m_MySurfaceList.get(2).getM_mySurface(),
						myParams);
				myParams = mParamSet.fpm_VideoText2_1();// 第一个字幕
				updateViewPosition(m_MySurfaceList.get(1).m_ShowVideoInfo,
						myParams);
				myParams = mParamSet.fpm_VideoText2_2();// 第二个字幕
				updateViewPosition(m_MySurfaceList.get(2).m_ShowVideoInfo,
						myParams);
			} else {
				myParams = mParamSet.fpm_myvideo();
				updateViewPosition(lay_EwbScr, myParams);

			}
		} else {
			if (m_RcvVideoMaxCount == 3) {
				SetThreeScreens(nIndexSum);
			} else if (m_RcvVideoMaxCount == 6) {
				// Full-screen state is kept: this returns before mLayoutState is reset and before
				// initTopWindow runs.
				if(mLayoutState == 1){
					Log.i("ActiveMeeting","PlayVolumeData 66mLayoutState="+mLayoutState);
					Setlay_EwbScr();
					return;
					
				}
				SetFixScreens(nIndexSum);
			} else if (m_RcvVideoMaxCount == 9) {
				if(mLayoutState == 1){
					Setlay_EwbScr();
					return;
					
				}
				SetNineScreens();
			}
		}

		// 结束分屏显示

		mLayoutState = 5;
		if((m_RcvVideoMaxCount == 9)|| (m_RcvVideoMaxCount == 6))
			mLayoutState = 0;
		
		initTopWindow();
		
		updateViewPosition(lay_Notepad, mParamSet.fpm_minEncVideo());
		//文字交流恢复
		updateViewPosition(lay_chatText, mParamSet.fpm_lay_chatText());
		
		updateViewPosition(mBottomLayChat, mParamSet.fpm_left_botton_left());
		mLayoutTop.setBackgroundColor(getResources().getColor(
				R.color.imm_black));
	}

}
