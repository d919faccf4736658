package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lanrator.utils.CommonUtil;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.ewb.SurfaceEwb;
import com.gallelor.android.util.AlwaysMarqueeTextView;
import com.gallelor.android.util.LayoutParamSet;
import com.gallelor.android.util.MySurfaceCLS;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;

public class ActiveMeeting7Activity extends Activity implements View.OnTouchListener, View.OnClickListener {
	
	//退出标志
	public static boolean m_isExit = true;
	
	public ActiveMeeting7Activity m_ActiveMeeting7Activity = null;
	UDPServer udpServer ;
	LayoutInflater inflater = null;
	static AudioRecPlay audio;
	public static Boolean mFlagAboveGingerbread = false;

	public static Boolean mFlagAboveGingerbread2 = false;

	public static Boolean mFlagAboveGingerbread3 = false;

	//用户权限状态
	public static UserStatus mUserStatus=null;	
	//房间权限状态
	public static ClassList mClassList = null;
	//用户列表
	public static UserList mUserList = null;
	
    boolean m_isShowSpeak = false;
	
	
	//定时用
	MainHandler mMainHandler;
	public static MainHandler mHandler;	
	Handler timerHandler = null;
	Timer timer1 = null;
	Timer timer2 = null;
	Timer timer3 = null;
	
	// 本地图像采集
    public static VidEncWindow vidEncWnd = null;
    static VidDecWindow1 screenDecWnd = null; 

	static ByteBuffer bmpBufferScreen;
	static byte[] mPixelScreen;
	public static ArrayList<PixelVideoCls> mPixelVideoList;
	private static String mStrRcvText;
	public static ArrayList<MySurfaceCLS> m_MySurfaceList;
	public static Bitmap m_encodeViewBitmap;
	private static String versionName;
	public static String m_roomid = "";
	public static boolean isAnonymous = false;
	public static boolean isLogined = false;
	public static LocalHelper localHelper = null;
	public static SurfaceEwb surfaceEwb = null;
	public static boolean mbServerUtf8 = false;
	public static boolean m_firstIsAdmin = false;
	public static int m_fontsize = 0;
	public static boolean m_ShowLay_EwbScr = false;
	public static boolean m_ShowMyVideoCloseBtn = true;
	public static boolean m_ShowVideoInfo = false;
	public static int m_MaxRate = 64;
	public static int m_roomtype = 0;
	public static int m_ShowIndex0 = 0;
	public static int m_nShowMyVideoImg = -1;
	public static int m_RcvVideoMaxCount = 9;
	public static String m_StrIP = "";
	public static String strVersion = "";
	private static Boolean mbExpand = false;
	public static boolean m_speak_btn_down = false;
	public static int m_GetLOSTPACK = 0;
	public static boolean m_sticCanSpeak = true;
	public static ImageView m_imageViewattendees = null;
	public static int m_ShowVideoIndex = 0;
	public static int g_fenping = 0;
	private static String rcvText = null;
	public static String mRoomName = null;
	private static int nUpLostRate = -1;
	private static int nUpRealLostRate = -1;
	private static int nUpRestoreLostRate = -1;
	private static int nDownLostRate = -1;
	private static int nDownRealLostRate = -1;
	private static int nDownRestoreLostRate = -1;
	private static int nUpLostRateSum = 0;
	private AudioManager am;
	public ConfigEntity configEntity;
	private ImageView mButton_cancelScreen;
	private ImageView mButton_disScreen;
	private ImageView mButton_inScreen;
	private int mLastMotionX;
	private int mLastMotionY;
	public Runnable mLongPressRunnable;
	public int mRawX;
	public int mRawY;
	AlwaysMarqueeTextView m_AlwaysMarqueeTextView;
	SettingDialog m_settingDialog;
	LinearLayout m_settingLayout;
	FrameLayout mFrameMain = null;
	FrameLayout mLayoutMain = null;
	FrameLayout mLayoutTop = null;
	LinearLayout layout_bottom = null;
	public FrameLayout mFrameTop = null;
	private Button mBtnNormal = null;
	public LayoutParamSet mParamSet = null;
	public int mLayoutState;
	private int mScreenState;
	public String imageFilePath;
	protected String mUserName;
	public int m_sticImageBorder;
	private RelativeLayout mRLaySelectLayout;
	private CheckBox mCheckBox_leftTop;
	private CheckBox mCheckBox_leftCenter;
	private CheckBox mCheckBox_leftBottom;
	private CheckBox mCheckBox_right;
	private int mSelectCount;
	private Boolean isFloatTool;
	private Boolean isShowToolBar;
	RelativeLayout laySnapshot;
	ImageView imageSnapshot;
	private View.OnClickListener snapshotListener;
	private CompoundButton.OnCheckedChangeListener stateChangedListener;
	public FrameLayout.LayoutParams params_floating;
	public View viewPress;
	private View viewDes;
	private View mViewFloating;
	private FrameLayout frameSrc;
	private FrameLayout frameDes;
	public View _destSurfaceView;
	public View _curSurfaceView;
	private View.OnClickListener sendTextListener;
	private EditText editFile;
	private View.OnClickListener saveNoteListener;
	private View.OnClickListener closeNoteListener;
	private TextView admin_textview;
	private SurfaceView screenView;
	private LinearLayout lay_EwbScr;
	private LinearLayout lay_chatText;
	private WebView web_chat;
	private TextView m_lost_pack_1;
	
	/**
	 * Returns the activity to its start state after leaving a meeting. Many fields are static and
	 * outlive this instance, so they must be reset here for the next session to start clean.
	 * Subsystems are cleared first, then timers cancelled, then references dropped.
	 */
	public void InitData()
	{
		Log.i("ActiveMeeting", "Am_nativeLogoutServer InitData();");	
		
		// Each subsystem clear has its own try block, so one that throws does not stop the others
		// from being cleared.
		try
		{
			// Only one of the two decoder kinds is cleared: GL renderers when
			// mFlagAboveGingerbread2 is set, decoder windows only when mFlagAboveGingerbread is
			// clear. These flags are reset further down, so this must run first.
			if(mFlagAboveGingerbread2 && m_MySurfaceList != null) {
				// Starts at index 1, so the surface at index 0 is never cleared here.
				for(int i = 1;i<m_MySurfaceList.size();i++){
					m_MySurfaceList.get(i).m_GLRenderer.SetClearGLRendererData();
				}
			}
			else if(!mFlagAboveGingerbread && m_MySurfaceList != null) {
				for(int i = 1;i<m_MySurfaceList.size();i++){				
					m_MySurfaceList.get(i).m_VidDecWindow.SetClearDecWindowData();
				}
			}
		}
		catch (Exception e) {

		}


		try {
			if (vidEncWnd != null)
				vidEncWnd.ClearEncData();
		} catch (Exception e) {

		}

		try {
			if (udpServer != null)
				udpServer.ClearUDPServerData();

		} catch (Exception e) {

		}

		try {
			if (audio != null)
				audio.ClearAudioData();

		} catch (Exception e) {

		}

		// Unlike the clears above, this call has no try block; if it throws, InitData ends and
		// none of the later fields are reset.
		if (surfaceEwb != null)
			surfaceEwb.ClearSurfaceEwb();
		
		// Each timer is cancelled before being nulled; dropping the reference alone would leave
		// its scheduled tasks running.
		if(timer1!=null){
			timer1.cancel();
			timer1 = null;
		}
		if(timer2!=null){
			timer2.cancel();
			timer2 = null;
		}
		if(timer3!=null){
			timer3.cancel();
			timer3 = null;
		}
		
		if(timer5 != null){
			timer5.cancel();
			timer5 = null;
		}
		
		if(timer13 != null){
			timer13.cancel();
			timer13 = null;
		}
		
		
		// These UserStatus flags are static, so they are reset even when mUserStatus is already
		// null.
		UserStatus.bHandup = false;
		UserStatus.bIsAssistant = false;
		
		timerHandler = null;
		
		mLayoutState = 0;
		mScreenState = 0;
		
		
		isLogined = false;

		m_ShowLay_EwbScr = false;
		m_ShowMyVideoCloseBtn = true;
		m_ShowVideoInfo = false;
		
		m_roomtype = 0;
		m_ShowIndex0 = 0;
		m_nShowMyVideoImg = -1;
		m_StrIP	="";
		strVersion	="";
		
		isShowToolBar = false;
		m_sticImageBorder = 0;
		
		mbExpand = false;
		mStrRcvText  = "";
		versionName  = "";
		
		
		m_speak_btn_down = false;
		m_GetLOSTPACK = 0;
		m_sticCanSpeak = true;		

		m_imageViewattendees = null;
		m_ShowVideoIndex = 0;
		g_fenping = 0;
		
		
		
		// Loss-rate fields go back to their declared defaults: -1 for each rate, 0 for the sum.
		nUpLostRate = -1;
		nUpRealLostRate = -1;
		nUpRestoreLostRate = -1;
		nDownLostRate = -1;
		nDownRealLostRate = -1;
		nDownRestoreLostRate = -1;
		nUpLostRateSum = 0;
		
		// -1 marks "no touch recorded" for the raw and last-motion coordinates.
		mRawX = -1;
		mRawY = -1;
		mLastMotionX = -1;
		mLastMotionY = -1;
		
		try{
			// Sends message 110 to the login screen, then drops the handler so the message goes
			// out only once per handler.
			if(Login1Activity.myHandler != null){
				Message tmsg = new Message();
				tmsg.what = 110;
				Login1Activity.myHandler.sendMessage(tmsg);
				
				Login1Activity.myHandler = null;
			}
		}
		catch(Exception e){
		}		

		
		m_isDecoder = true;
		 m_ActiveMeeting7Activity = null;
		 mMainHandler = null;
		 m_roomid = "";
		 isAnonymous = false;
		
		m_ActiveMeeting7Activity = null;

		mPixelVideoList = null;

		mPixelScreen = null;

		mHandler = null;

		bmpBufferScreen = null;

		isLogined = false;

		configEntity = null;

		inflater = null;

		mFrameMain = null;
		mLayoutMain = null;
		mLayoutTop = null;
		layout_bottom = null;
		mFrameTop = null;

		mBtnNormal = null;

		mParamSet = null;
		localHelper = null;

		mFlagAboveGingerbread = false;

		mFlagAboveGingerbread2 = false;

		mFlagAboveGingerbread3 = false;


		vidEncWnd = null;

		surfaceEwb = null;

		screenDecWnd = null;

		am = null;

		audio = null;

		imageFilePath = null;

		udpServer = null;

		mUserStatus = null;

		mClassList = null;

		mUserList = null;

		mbServerUtf8 = false;

		mUserName = null;

		m_firstIsAdmin = false;

		m_encodeViewBitmap = null;

		m_MySurfaceList = null;

		m_fontsize = 0;
		m_ShowLay_EwbScr = false;
		m_ShowMyVideoCloseBtn = true;
		m_ShowVideoInfo = false;
		m_MaxRate = 64;
		m_roomtype = 0;
		m_ShowIndex0 = 0;
		m_nShowMyVideoImg = -1;
		m_RcvVideoMaxCount = 9;
		m_StrIP = "";
		strVersion = "";
		m_isExit = true;
		m_sticImageBorder = 0;

		mRLaySelectLayout = null;
		mCheckBox_leftTop = null;
		mCheckBox_leftCenter = null;
		mCheckBox_leftBottom = null;
		mCheckBox_right = null;

		mButton_disScreen = null;
		mButton_inScreen = null;
		mButton_cancelScreen = null;
		mSelectCount = 0;

		mPopToolbar = null;
		mLayToolbar = null;
		mFlayToolBar = null;
		mImageTool = null;
		isFloatTool = true;
		isShowToolBar = false;
		m_settingDialog = null;
		m_settingLayout = null;
		laySnapshot = null;
		imageSnapshot = null;
		snapshotListener = null;
		stateChangedListener = null;

		mLongPressRunnable = null;

		params_floating = null;
		viewPress = null;
		viewDes = null;
		mViewFloating = null;
		frameSrc = null;
		frameDes = null;

		m_isShowSpeak = false;

		timerHandler = null;

		timer1 = null;
		timer2 = null;
		timer3 = null;

		_destSurfaceView = null;
		_curSurfaceView = null;

		sendTextListener = null;
		editFile = null;
		saveNoteListener = null;
		closeNoteListener = null;

		admin_textview = null;

		screenView = null;
		lay_EwbScr = null;
		lay_chatText = null;
		web_chat = null;

		m_lost_pack_1 = null;
		m_lost_pack_2 = null;
		
		mbExpand = false;
		
		
		mChatInput = null;
		mBtnSendText = null;
		mStrRcvText = null;
		versionName = null;
						
		lay_Notepad = null;
		mBtnLoad = null;
		mBtnSave = null;
		mBtnClose = null;
		mEditNote = null;
		mbNoting = false;
		
		lay_Menu_Btn = null;
		check_userlist_bottom = null;
		check_video_bottom = null;
		mBtnUserList = null;
		mBtnSound = null;
		mBtnHandup = null;
		mBtnLayout = null;
		mBtnSetting = null;
		mBtnChatText = null;
		mBtnNotepad = null;
		mBtnSnapshot = null;
		mBtnExit = null;
		// mDcTime is stopped without a null check and then nulled, so InitData needs mDcTime to be
		// set and a second call would throw.
		mDcTime.stop();
		mDcTime = null;
		mTvMeetingName = null;
		mTvlost_pack = null;
		mBottomLayChat = null;
		menulayoutidLayout = null;
		
		mTvChat = null;
		mPbVolumeIn  = null;
		mPbVolumeOut  = null;
		mCountOnline=null;	
		m_AlwaysMarqueeTextView=null;
		m_speak_btn_down = false;
		
		editorActionListener=null;
		m_GetLOSTPACK = 0;
		m_sticCanSpeak = true;
		
		m_imageViewspeak=null;
		m_imageViewchat=null; 
		m_imageViewwb=null;
		m_imageViewwb_layout=null; 
		m_imageViewfenping=null;
		m_imageViewattendees=null;
		m_imageViewsetting=null;
		all_menu_electronic_hands = true;
		m_ShowVideoIndex = 0;
		g_fenping = 0;
		
		fenpingdlg = null;
		m_Meeting_GridView_Dlg = null;

		timer5 = null;
		timerbtn = null;
		m_firstSpeakOpen = true;
		
		isShowEwbScr = false;
		
		
		rcvText = null;
		mRoomName = null;
		
		timer13 = null;
		timer14 = null;		
	}
	
	/**
	 * Deletes children before their parent, because File.delete fails on a directory that is not
	 * empty. It always returns true, even when some deletions fail.
	 */
	public static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles() returns null when the directory cannot be read
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
		// A failed delete is ignored here.
		file.delete();
		return true;
	}

	/*
	 * ToolBar
	 */
	private FrameLayout mFlayToolBar;
	private LinearLayout mLayToolbar;
	private PopupWindow mPopToolbar;
	private ImageView mImageTool;

	/**
	 * 根据状态显示和隐藏属性窗口
	 * 
	 * @param isShow
	 */
	private synchronized void showToolbar(boolean isShow) {
		// Only forwards to showReturnMenuBtn1.
		showReturnMenuBtn1(isShow);
	}

	/**
	 * 初始化属性图层功能窗
	 */
	private void initToolbar() {

		// inflater must already be set; InitData nulls it, so this cannot run after a reset until
		// it is assigned again.
		mLayToolbar = (LinearLayout) inflater.inflate(R.layout.imm_view_toolbar, null);
		mLayToolbar.bringToFront();

		check_userlist_bottom = (CheckBox) mLayToolbar.findViewById(R.id.imm_checkUserList);
		check_video_bottom = (CheckBox) mLayToolbar.findViewById(R.id.imm_checkVideo);
		mBtnUserList = (ImageView) mLayToolbar.findViewById(R.id.imm_button_userlist);
		mBtnSound = (ImageView) mLayToolbar.findViewById(R.id.imm_button_sound);
		mBtnHandup = (ImageView) mLayToolbar.findViewById(R.id.imm_button_handup);
		mBtnLayout = (ImageView) mLayToolbar.findViewById(R.id.imm_button_layout);
		mBtnSetting = (ImageView) mLayToolbar.findViewById(R.id.imm_button_setting);
		mBtnChatText = (ImageView) mLayToolbar.findViewById(R.id.imm_button_chat);
		mBtnNotepad = (ImageView) mLayToolbar.findViewById(R.id.imm_button_notepad);
		mBtnSnapshot = (ImageView) mLayToolbar.findViewById(R.id.imm_button_snapshot);
		mBtnExit = (ImageView) mLayToolbar.findViewById(R.id.imm_button_exit);

		// Both checkboxes get the checked-change listener and this activity's click handler, so a
		// tap can reach both.
		check_userlist_bottom.setOnCheckedChangeListener(stateChangedListener);
		check_video_bottom.setOnCheckedChangeListener(stateChangedListener);
		
		check_userlist_bottom.setOnClickListener(this);
		check_video_bottom.setOnClickListener(this);
		mBtnUserList.setOnClickListener(this);
		mBtnSound.setOnClickListener(this);
		mBtnHandup.setOnClickListener(this);			
		mBtnLayout.setOnClickListener(this);		
		mBtnChatText.setOnClickListener(this);
		mBtnNotepad.setOnClickListener(this);
		mBtnSnapshot.setOnClickListener(this);
		mBtnSetting.setOnClickListener(this);	
		mBtnExit.setOnClickListener(this);
		
		// Tapping the toolbar background, outside any button, hides the toolbar.
		mLayToolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public synchronized void onClick(View v) {
				showToolbar(false);
			}
		});

		// The string named by imm_is_hide_setting is looked up as a resource name. Any positive ID
		// found hides the settings entry.
		int resID = CommonUtil.getResourceID(this, getString(R.string.imm_is_hide_setting), "string", 0);
		if(resID>0){
			imm_all_menu_setting_layout.setVisibility(View.GONE);
		}
	}
	
	
	
// 菜单部分
	
@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		return super.onCreateOptionsMenu(menu); 
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId())
		{
		  // Toggles the camera, then reports the new state to the user status: 1 if the preview is
		  // running afterwards, 0 if not. vidEncWnd is used without a null check.
		  case 12:
			  vidEncWnd.startOrStopCamera();
			  // With no user status, the camera still toggles but nothing is reported.
			  if (mUserStatus != null) {
				   if (vidEncWnd.mPreviewRunning) {
					    mUserStatus.SetHaveCamera(1);
				   } else {
					    mUserStatus.SetHaveCamera(0);
				   }
			   }
			  break;
		  case 13:
			  // The expand flag flips only when the chat view exists, so it cannot drift from the
			  // view while that view is missing.
			  if (lay_chatText != null) {

				    mbExpand = !mbExpand;

				   expandChatView(mbExpand);
			  }
			  break;
		  case 14:
			  // Flips notepad visibility on each selection.
			  mbNoting = !mbNoting;
			  showNotepad(mbNoting); 
			  break;
		  case 15:
			  this.backListener(0);
			  break;
		}
		// Handled items still fall through to the default handling.
		return super.onMenuItemSelected(featureId, item);
	}
}
