package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.gallelor.android.ewb.SurfaceEwb;
import com.gallelor.android.util.AlwaysMarqueeTextView;
import com.gallelor.android.util.LayoutParamSet;
import com.gallelor.android.util.MySurfaceCLS;
import com.gallelor.android.util.MyTimer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ActiveMeeting7Activity extends Activity implements View.OnTouchListener,View.OnClickListener{

	public static MainHandler mHandler;

	/**
	 * Sets how many receive slots initUI builds. Total surfaces are this plus one for the local
	 * camera.
	 */
	public static int m_RcvVideoMaxCount = 9;
	public static ArrayList<MySurfaceCLS> m_MySurfaceList;
	public static Boolean mFlagAboveGingerbread 	= false;
	public static Boolean mFlagAboveGingerbread2 	= false;

	public static VidEncWindow vidEncWnd = null;
	public static SurfaceEwb surfaceEwb = null;
	static VidDecWindow1 screenDecWnd = null;
	/**
	 * Default note path, replaced by whatever path is entered in the save dialog.
	 */
	static String mNotefilePath = "/mnt/sdcard/note.txt";

	public static boolean m_ShowVideoInfo = false;

	// 是否已展开聊天面板
	private static Boolean mbExpand = false;

	// 更新文本（聊天）消息
	private static String mStrRcvText;

	LayoutInflater inflater = null;

	// 主framelayout，包含Top层与下方的layoutMain层
	FrameLayout mFrameMain = null;
	// 外层Layout
	FrameLayout mLayoutMain = null;
	// Top层
	FrameLayout mLayoutTop = null;
	// 底部菜单栏
	LinearLayout layout_bottom = null;
	// Top层大小可以改变，设此层
	public FrameLayout mFrameTop = null;
	// 缩小按钮
	private Button mBtnNormal = null;

	// 屏幕尺寸设置
	public LayoutParamSet mParamSet = null;

	protected String mUserName;

	private View.OnClickListener sendTextListener;

	private EditText editFile;

	private View.OnClickListener saveNoteListener;

	private View.OnClickListener closeNoteListener;

	private TextView admin_textview;

	private SurfaceView screenView;

	// 右下角文本chat view
	private LinearLayout lay_EwbScr;
	private LinearLayout lay_DefaultScr;
	private LinearLayout lay_chatText;
	// 聊天网页
	private WebView web_chat;
	// 丢包率 2行
	private TextView m_lost_pack_1;
	private TextView m_lost_pack_2;
	// 聊天输入框
	private EditText mChatInput;
	// 发送聊天消息按钮
	private Button mBtnSendText;

	// 显示note的view
	private LinearLayout lay_Notepad;
	private Button mBtnLoad;
	private Button mBtnSave;
	private Button mBtnClose;
	private EditText mEditNote;

	// 音频视频按钮
	public LinearLayout lay_Menu_Btn;

	private MyTimer mDcTime;

	AlwaysMarqueeTextView m_AlwaysMarqueeTextView;

	private TextView mTvMeetingName;
	// 聊天按钮
	private TextView mTvChat;
	// 丢包率
	private TextView mTvlost_pack;

	// 聊天外层view
	private LinearLayout mBottomLayChat;
	private LinearLayout menulayoutidLayout;

	// 音量显示
	private ProgressBar mPbVolumeIn;
	private ProgressBar mPbVolumeOut;

	public ImageView m_imageViewspeak;
	public ImageView m_imageViewchat;
	public ImageView m_imageViewwb;
	public LinearLayout m_imageViewwb_layout;
	public ImageView m_imageViewfenping;
	public static ImageView m_imageViewattendees = null;
	public ImageView m_imageViewsetting;
	public ImageView m_hangup;
	public ImageView m_camara_change;
	public ImageView imm_all_menu_video_controll;
	public ImageView imm_all_menu_video_model;
	TextView m_imageViewattendees_text;
	TextView imm_all_menu_voicetospeak_text;
	TextView imm_all_menu_video_controll_text;
	TextView imm_all_menu_video_model_text;

	public LinearLayout imm_all_menu_hangup_layout;
	public LinearLayout imm_all_menu_camara_change_layout;
	public LinearLayout imm_all_menu_voicetospeak_layout;
	public LinearLayout imm_all_menu_fenping_layout;
	public LinearLayout imm_all_menu_attendees_layout;
	public LinearLayout imm_all_menu_setting_layout;
	public LinearLayout imm_all_menu_video_controll_layout;
	public LinearLayout imm_all_menu_video_model_layout;

	/**
	 * Non-static inner class, so instances need an enclosing activity. initUI creates one per
	 * surface slot.
	 */
	public class videoData {
		public int nIndex = 0, nWidth = 0, nHeight = 0, nGetDataLength = 0;
		public int m_frame_rate = 0;
	}

	/**
	 * mbExpand is static, so the expanded state is shared by every instance. Expanding also hides
	 * the bottom chat strip and switches the chat icon.
	 */
	private void expandChatView(Boolean bExpand) {

		if (bExpand) {


			mbExpand = true;
			lay_chatText.setVisibility(View.VISIBLE);
			lay_chatText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imm_push_down_in));
			if(mBottomLayChat.getVisibility()==View.VISIBLE)
			{
				mBottomLayChat.setVisibility(View.GONE);
			}
            m_imageViewchat.setImageResource(R.drawable.imm_btn_click_menu7);
		} else {


			mbExpand = false;
			lay_chatText.setVisibility(View.GONE);
			lay_chatText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imm_push_down_out));
			m_imageViewchat.setImageResource(R.drawable.imm_btn_click_menu2);
		}

	}

	/**
	 * 收起已展开的聊天面板
	 */
	public void initTopWindow() {
		// Collapses only when expanded and leaves the chat icon unchanged.
		if (mbExpand) {
			mbExpand = false;
			lay_chatText.setVisibility(View.GONE);
			lay_chatText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imm_push_down_out));
		}
	}

	/**
	 * 发送聊天文本，并通知刷新聊天网页
	 */
	private void sendText() {
		String text = mChatInput.getText().toString();
		if (!text.equals("") && !UserStatus.bBanText) {
			// Both the user name and the message are HTML-escaped before they are embedded in the
			// markup. The link carries the sender's user id.
			String textHtml = "<span style=\"font-size:10pt;line-height:18pt\"><Font face=\u5b8b\u4f53 color=228800><a href=\"iapp:userid="
					+ UserStatus.mMyUserID + "\">" + TextUtils.htmlEncode(String.valueOf(mUserName)) + ":</a>&nbsp;"
					+ TextUtils.htmlEncode(text) + "<br>  </Font></span>";
			mStrRcvText = String.valueOf(mStrRcvText) + textHtml;
			// The native side receives the default-charset encoding of the whole HTML fragment,
			// with its byte length. It does not receive the plain text.
			byte[] bytes = textHtml.getBytes();
			nativeChatText(bytes, bytes.length);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("CMD", "NotifyWebChat");
			msg.setData(bundle);
			// The web chat is refreshed through the handler rather than directly, so mHandler must
			// be set before any send.
			mHandler.sendMessage(msg);
			// The input is cleared in every case. Empty text, or text sent while
			// UserStatus.bBanText is set, is dropped without notice.
			mChatInput.setText("");
		} else {
			mChatInput.setText("");
		}
	}

	/**
	 * 弹出对话框输入路径，保存笔记
	 */
	private Boolean saveNote() {
		// An empty note returns false after a toast, and no dialog is shown.
		final String text = mEditNote.getText().toString();
		if (text.equals("")) {
			Toast.makeText(this, mNotefilePath + getString(R.string.imm_note_empty), Toast.LENGTH_SHORT).show();
			return false;
		}

		editFile = new EditText(this);
		if (!mNotefilePath.equals("")) {
			editFile.setText(mNotefilePath);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.imm_dlg_note_title));
		builder.setView(editFile);
		builder.setPositiveButton(getString(R.string.imm_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The typed path replaces mNotefilePath even if the write that follows fails.
				mNotefilePath = editFile.getText().toString();
				File file = new File(mNotefilePath);
				try {
					FileOutputStream fos = new FileOutputStream(file);
					if (file.exists()) {
						fos.write(text.getBytes());
						fos.flush();
						fos.close();
						Toast.makeText(ActiveMeeting7Activity.this,
								getString(R.string.imm_note_save_success), Toast.LENGTH_SHORT).show();
						SharedPreferences settings = getSharedPreferences("ACTIVEMEETING_PREF", MODE_PRIVATE);
						// The path is stored in preferences under "NotePath" only after a
						// successful write.
						settings.edit().putString("NotePath", mNotefilePath).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.imm_cancel1), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
		// true only means the path dialog was shown. The write happens later in the OK handler,
		// and its failures are caught and only logged.
		return true;
	}

	/**
	 * 从文件读取笔记
	 */
	private Boolean loadNote() {
		// An empty path returns false without touching the file system.
		if (mNotefilePath.equals("")) {
			return false;
		}
		File file = new File(mNotefilePath);
		try {
			FileInputStream fis = new FileInputStream(file);
			if (file.exists()) {
				// The whole file is read into a buffer sized by available() and decoded with the
				// platform default charset.
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				String text = new String(buffer);
				mEditNote.setText(text);
				fis.close();
				return true;
			}
			Toast.makeText(this, getString(R.string.imm_note_not_fond), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.d("ActiveMeeting", "loadNote error!");
			e.printStackTrace();
		}
		return false;
	}

	private void showNotepad(Boolean show) {
		if (show) {
			lay_Notepad.setVisibility(View.VISIBLE);
			lay_Notepad.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imm_push_down_in));
		} else {
			lay_Notepad.setVisibility(View.GONE);
			lay_Notepad.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imm_push_down_out));
		}
	}

	/**
	 * 初始化主窗口
	 */
	private void initUI()
	{

		mLayoutMain = (FrameLayout) inflater.inflate(R.layout.imm_layout_main,
				null);
		mTvChat = (TextView) mLayoutMain.findViewById(R.id.imm_tv_chat);
		mBottomLayChat = (LinearLayout) mLayoutMain.findViewById(R.id.imm_layChat);
		// 半透明背景
		mBottomLayChat.getBackground().setAlpha(100);

		mLayoutTop = new FrameLayout(this);
		mLayoutTop.setLayoutParams(mParamSet.fpm_match_parent());

		mFrameMain = new FrameLayout(this);
		mFrameTop = new FrameLayout(this);

		mFrameTop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public synchronized boolean onTouch(View v,
					android.view.MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				default:
					break;
				}
				// Returning false lets touches pass through to the views underneath.
				return false;
			}
		});

		mFrameMain.addView(mLayoutMain, mParamSet.fpm_match_parent());

		// Added after mLayoutMain so mFrameTop draws above it.
		mFrameMain.addView(mFrameTop, mParamSet.fpm_match_parent());

		// Setup buttons and click event handlers

		// 当全屏时，放大按钮
		mBtnNormal = new Button(this);
		mBtnNormal.setId(1201);
		mBtnNormal.setBackgroundResource(R.drawable.imm_button_return_layout_normal);
		mBtnNormal.setOnClickListener(this);

		layout_bottom = (LinearLayout) inflater.inflate(R.layout.imm_view_bottom, null);
		layout_bottom.bringToFront();
		// Alpha is on a 0..255 scale, so 235 leaves the bottom bar almost opaque. The chat strip
		// above uses 100 and is roughly 40 % opaque.
		layout_bottom.getBackground().setAlpha(235);
		mDcTime = (MyTimer) layout_bottom.findViewById(R.id.imm_online_time);
		admin_textview = (TextView) layout_bottom.findViewById(R.id.imm_admin_textview);
		// Same view id as mTvMeetingName, so both fields refer to one view.
		m_AlwaysMarqueeTextView =  (AlwaysMarqueeTextView) layout_bottom.findViewById(R.id.imm_meeting_name);
		mTvMeetingName = (TextView) layout_bottom.findViewById(R.id.imm_meeting_name);
		mTvlost_pack = (TextView) layout_bottom.findViewById(R.id.imm_lostpack_id);
		menulayoutidLayout =(LinearLayout)layout_bottom.findViewById(R.id.imm_menulayoutid);
		mPbVolumeIn = (ProgressBar) layout_bottom
				.findViewById(R.id.imm_progressBar_volume_in);
		mPbVolumeOut = (ProgressBar) layout_bottom
				.findViewById(R.id.imm_progressBar_volume_out);

		mTvChat.setOnClickListener(this);
		// 当全屏时，设置显示拖动的Layout--SurfaceEwb

		lay_EwbScr = new LinearLayout(this);
		lay_EwbScr.setId(1013);
		lay_EwbScr.setOnTouchListener(this);
		// 播放Video的Layout--默认显示的背景
		lay_DefaultScr = new LinearLayout(this);
		lay_DefaultScr.setId(1014);

		lay_DefaultScr.setOnTouchListener(this);

		try {

			lay_DefaultScr
					.setBackgroundResource(R.drawable.imm_all_video_close_bg);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("ActiveMeeting", "lay_DefaultScr null");
		}

		lay_chatText = (LinearLayout) inflater.inflate(
				R.layout.imm_view_chat_text, null);
		m_lost_pack_1 = (TextView) inflater.inflate(
				R.layout.imm_textview_info, null);
		m_lost_pack_2 = (TextView) inflater.inflate(
				R.layout.imm_textview_info, null);

		web_chat = (WebView) lay_chatText.findViewById(R.id.imm_web_chat);
		mChatInput = (EditText) lay_chatText.findViewById(R.id.imm_edit_input);
		mBtnSendText = (Button) lay_chatText.findViewById(R.id.imm_btn_send);

		mChatInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// IME_NULL covers the hardware Enter key, so Enter and the keyboard's Send
						// action both send. Returning true consumes the event.
						if (actionId == EditorInfo.IME_NULL
								|| actionId == EditorInfo.IME_ACTION_SEND) {
							sendText();
							return true;
						} else if (actionId == EditorInfo.IME_ACTION_DONE) {
							try {
								InputMethodManager imm = (InputMethodManager) getSystemService(
										Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
						return false;
					}
				});

		// 页面加载完成后延迟滚动到聊天内容底部
		web_chat.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Delayed by 80 ms so content height and view height are settled before scrolling.
				// getContentHeight() is in CSS pixels and is multiplied by the scale to get view
				// pixels. For example, 500 * 1.5 = 750 against a 400 px view scrolls to 350.
				// Content shorter than the view scrolls to 0.
				web_chat.postDelayed(new Runnable() {
					@Override
					public void run() {
						int off = (int) (web_chat.getContentHeight() * web_chat
								.getScale());
						int height = web_chat.getHeight();
						web_chat.scrollTo(0, (off > height) ? off - height : 0);
					}
				}, 80);
			}
		});
		// sendTextListener, saveNoteListener and closeNoteListener are read when initUI runs. They
		// must be assigned before initUI, or these buttons get no handler.
		mBtnSendText.setOnClickListener(sendTextListener);

		lay_Notepad = (LinearLayout) inflater
				.inflate(R.layout.imm_view_notepad, null);
		mEditNote = (EditText) lay_Notepad.findViewById(R.id.imm_edit_notepad);
		mBtnLoad = (Button) lay_Notepad.findViewById(R.id.imm_btn_load);
		mBtnSave = (Button) lay_Notepad.findViewById(R.id.imm_btn_save);
		mBtnClose = (Button) lay_Notepad.findViewById(R.id.imm_btn_close);

		// Load and Save share saveNoteListener, so that listener has to tell the two buttons
		// apart.
		mBtnLoad.setOnClickListener(saveNoteListener);
		mBtnSave.setOnClickListener(saveNoteListener);
		mBtnClose.setOnClickListener(closeNoteListener);

		lay_Menu_Btn =(LinearLayout) inflater.inflate(R.layout.imm_layout_all_mueu, null);
		m_imageViewspeak = (ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_voicetospeak);
		m_imageViewchat = (ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_written_communication);
		m_imageViewwb = (ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_electronic_whiteboard);
		m_imageViewwb_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_electronic_whiteboard_layout);
		m_imageViewfenping=(ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_fenping);
		m_imageViewattendees = (ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_attendees);
		m_imageViewattendees_text=(TextView) lay_Menu_Btn.findViewById(R.id.imm_all_menu_attendees_text);
		m_imageViewsetting =(ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_setting);
		m_hangup =(ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_hangup);
		m_camara_change=(ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_camara_change);
		imm_all_menu_video_controll =(ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_video_controll);


		imm_all_menu_hangup_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_hangup_layout);
		imm_all_menu_camara_change_layout=(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_camara_change_layout);
		imm_all_menu_voicetospeak_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_voicetospeak_layout);
		imm_all_menu_fenping_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_fenping_layout);
		imm_all_menu_attendees_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_attendees_layout);
		imm_all_menu_setting_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_setting_layout);
		imm_all_menu_video_controll_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_video_controll_layout);
		imm_all_menu_voicetospeak_text =(TextView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_voicetospeak_text);
		imm_all_menu_video_controll_text=(TextView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_video_controll_text);
		imm_all_menu_video_model_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_video_model_layout);
		imm_all_menu_video_model=(ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_video_model);
		imm_all_menu_video_model_text=(TextView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_video_model_text);

		// Entries are appended, so m_MySurfaceList must already exist and be empty here. Only then
		// does a list index equal its slot number.
		MySurfaceCLS mySurfaceCLS;
		// Builds m_RcvVideoMaxCount + 1 slots. Slot 0 is the local camera surface handed to
		// vidEncWnd.createCv below. Slots 1..m_RcvVideoMaxCount are receive slots, and their
		// renderers get index ii - 1, so 0..8 with the default of 9.
		for(int ii=0;ii<m_RcvVideoMaxCount+1;ii++)
		{
			mySurfaceCLS = new MySurfaceCLS();
			if(ii==0)
			{
				mySurfaceCLS.m_mySurface = new SurfaceView(this);
			}
			else{
				// Each receive slot gets exactly one renderer. It is a GL view when
				// mFlagAboveGingerbread2 is set, otherwise a VideoRender on a plain SurfaceView
				// when mFlagAboveGingerbread is set, otherwise a VidDecWindow. The other renderer
				// fields stay unset.
				if(mFlagAboveGingerbread2)
				{
					mySurfaceCLS.m_GLRenderer = new GLRenderer(this, ii-1, false);
					mySurfaceCLS.m_mySurface = new DrawGLSurfaceView(this, mySurfaceCLS.m_GLRenderer);
				}
				else{
					mySurfaceCLS.m_mySurface = new SurfaceView(this);
					if(mFlagAboveGingerbread)
					{
						mySurfaceCLS.m_videoRender = new VideoRender(this, ii-1, mySurfaceCLS.m_mySurface, false);
						mySurfaceCLS.m_videoRender.setBackgroundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.imm_background_video_on));
					}
					else{
						mySurfaceCLS.m_VidDecWindow = new VidDecWindow(this);
					}
				}
			}
			// View ids run from 1003 to 1003 + m_RcvVideoMaxCount, so 1003..1012 with the default.
			// Raising the count above 9 makes them collide with 1013 (lay_EwbScr) and 1014
			// (lay_DefaultScr).
			mySurfaceCLS.m_mySurface.setId(ii+1003);

			mySurfaceCLS.m_videoData = new ActiveMeeting7Activity.videoData();

			mySurfaceCLS.m_ShowVideoInfo = (TextView)inflater.inflate(R.layout.imm_textview_info, null);

			mySurfaceCLS.m_ShowVideoInfo.setTextColor(getResources()
					.getColor(R.color.imm_white));

			mySurfaceCLS.m_ShowVideoInfo
			.setBackgroundColor(getResources()
					.getColor(R.color.imm_time_color));
			// Gives the video-info label a background that is roughly 60 % opaque.
			mySurfaceCLS.m_ShowVideoInfo.getBackground().setAlpha(150);

			// Slot 0 gets rect 0 and every receive slot gets -1.
			if(ii==0)
				mySurfaceCLS.setM_mySurfaceRect(0);
			else mySurfaceCLS.setM_mySurfaceRect(-1);

			mySurfaceCLS.m_mySurface.setOnClickListener(this);
			mySurfaceCLS.m_mySurface.setOnTouchListener(this);
			m_MySurfaceList.add(mySurfaceCLS);
		}

		screenView = new SurfaceView(this);
		surfaceEwb = new SurfaceEwb(this);

		screenView.setId(1001);
		surfaceEwb.setId(1002);

		int nVideoAreaWidth = 0, nVideoAreaHeight = 0;

		vidEncWnd = new VidEncWindow(this);
		screenDecWnd = new VidDecWindow1(this);


		lay_EwbScr.addView(surfaceEwb, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
		lay_EwbScr.addView(screenView, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));

		//大视频使用该宽高来显示
		nVideoAreaWidth = mParamSet.width;
		nVideoAreaHeight = mParamSet.height;
		// The local capture renders on slot 0 at the full size from mParamSet.
		vidEncWnd.createCv(m_MySurfaceList.get(0).getM_mySurface(),
				nVideoAreaWidth, nVideoAreaHeight, 0);

		screenDecWnd.createVv(screenView, mParamSet.width, mParamSet.height, 0);
		// m_VidDecWindow is only created when both flags are false, so this guard must match the
		// branch above.
		if(!mFlagAboveGingerbread2&&!mFlagAboveGingerbread)
		{
			for(int ii=1;ii<m_RcvVideoMaxCount+1;ii++)
			{
				m_MySurfaceList.get(ii).m_VidDecWindow.createVv(m_MySurfaceList.get(ii).getM_mySurface(), nVideoAreaWidth, nVideoAreaHeight, 0);
			}
		}
	}
}
