/*
 * Drives a login screen that turns form fields, saved ConfigEntity settings and optional
 * launch-link parameters into an ampersand-separated key=value string and passes it to
 * ActiveMeeting7Activity's native connect call. onCreate loads the config, builds views and
 * listeners and restores saved values. It then parses any launch link, which logs in at once, or
 * otherwise auto-logs in from saved settings. Replies arrive as Messages on the static myHandler,
 * which dismisses the waiting dialog and then shows the room list, reports an error, retries with
 * forceKickout appended to the stored m_params, or tears the screen down. A chosen room is entered
 * through nativeLoginRoom, and the activity then finishes with RESULT_OK and the room name.
 * configEntity is shared by every listener and is saved on login and on pause.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.adapter.ClassListAdapter;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.view.CustomStyleDialog;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class Login1Activity extends Activity implements View.OnClickListener {
	/**
	 * Static so that code outside this instance can post login replies to it; it is replaced on
	 * every onCreate and set to null by SetClearData, so a sender can find it null.
	 */
	public static MyHandler myHandler;
	private String TAG = "Login1Activity";
	private LinearLayout mLayLoginInput = null;			// 登录信息编辑界面布局
	private LinearLayout mLayMeetingList = null;		// 用户所在会议列表跟布局
	private LinearLayout mLayLoginTop = null;
	private LinearLayout mLayAdvance = null;	

	private ListView mMeetingList = null;				// 会议列表
	private Button loginButton = null;				// 登录按钮
	private Button advanceButton = null;
	private Button cancelButton = null;
	private CheckBox checkbox_SavePwd = null;

	private EditText txtServerIP = null;		// 服务器地址输入编辑框
	private EditText txtServerPort = null;	// 服务器端口输入编辑框
	private EditText txtUserName = null;		// 用户名输入编辑框
	private TextView tvUserName = null;		// 用户名标签
	private EditText txtPasswordUser = null;		// 注册用户登录密码输入编辑框
	private EditText txtPasswordMeeting = null;		// 匿名用户登录密码输入编辑框
	private EditText txtRoomID = null;		// 房间号输入编辑框
	private SharedPreferences sp;

	private RadioGroup radiogroupProtocol = null;
	private RadioGroup radiogroupApplyTpye = null;

	private RadioButton radioMeeting = null;
	private RadioButton radioEduction = null;
	private RadioButton radioE_UC = null;

	private Button returnButton = null;

	private int resID;
	private String mRoomName = null;

	private String loginGUID = null;
	private String loginAreaID = null;

	private LinearLayout mLayServer			= null;
	private LinearLayout mLayEnterprise 	= null;
	private LinearLayout mLayRoomID 		= null;
	private LinearLayout mLayPwdUser 		= null;
	private LinearLayout  mLayPwdMeeting	= null;
	private LinearLayout mLayoutRootLoginActivity = null;

	private CheckBox checkBox_evriNo		= null;
	private CheckBox checkBox_anonymous		= null;
	private CheckBox checkBox_deleteCache	= null;
	private EditText txtEnterpriseName = null;

	private CheckBox checkBox_autoLogin		= null;
	private Intent mIntent;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private PendingIntent mPendingIntent;

	/**
	 * Host id sent as &hid=; holds the last two octets of the Wi-Fi MAC address as one integer, or
	 * 0 when none could be read.
	 */
	private int mHID = 0;
	/**
	 * Server used instead of the typed IP whenever configEntity.isEvriNo is set; a link whose
	 * ServerUTF8 value is not 0 replaces it with the server field's text, and SetClearData
	 * restores the default.
	 */
	public String	EVRINO_SERVER = "meeting-server.example";
	/**
	 * Last login string built by loginMeeting. It stays empty until a login is attempted, which
	 * onCreate uses to skip auto-login, and it is reused verbatim, plus &forceKickout=1, when
	 * reconnecting.
	 */
	public String m_params = "";
	/**
	 * True while the room list is on screen; onLayoutClick then leaves the keyboard alone.
	 */
	private boolean showMeeting = false;

	public static final String PREF = "ACTIVEMEETING_PREF";
	public static final String PREF_USERNAME = "UserName";
	public static final String PREF_PASSWORD = "Password";
	public static final String PREF_CLASSPWD = "PasswordMeeting";
	public static final String PREF_SERVERIP = "ServerIP";
	public static final String PREF_SERVERPORT = "ServerPort";
	public static final String PREF_ROOMID = "RoomID";
	public static final String PREF_PROTOCOL = "Protocol";
	public static final String PREF_NOTEPATH = "NotePath";
	public static final String PREF_APPLETYPE = "applyType";
	public static final String PREF_ENTERPRISE = "Enterprise";
	public static final String PREF_CHECKENTERPRISE = "CheckEnterprise";
	public static final String PREF_CHECKSAVEPASSWORD = "CheckSavePassword";
	public static final String PREF_CHECKANONYMOUS = "CheckAnonymous";

	/**
	 * Optional master servers taken from a launch link; each non-empty one is added to the login
	 * string with port 11010.
	 */
	public String MASTER_IP0 = "", MASTER_IP1 = "", MASTER_IP2 = "";
	public String mUserName;

	/**
	 * Room password captured at login or from a link; it is compared with the single room's
	 * roomPass in rcvNotifyShowMeetingList.
	 */
	String m_classpwd = "";

	ImageView m_imageView;
	public Login1Activity m_LoginActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imm_login);
		m_LoginActivity = this;
		// Must load before findViews and setListeners, which read isEvriNo and protocol from it.
		configEntity = ConfigService.LoadConfig(this);
		// Background drawable named by a string resource, with R.drawable.imm_login_meeting_bg
		// passed as the fallback; both the main layout and the waiting dialog use it, so it must
		// be set before initWaitingDialog and findViews.
		resID = CommonUtil.getResourceID(Login1Activity.this,
				getString(R.string.imm_login_meeting_bg_third_party), "drawable",
				R.drawable.imm_login_meeting_bg);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  

		mHID = LocalMacAddressToInt(getLocalMacAddress());
		// Created before any login path can call mDlg_waiting.show().
		initWaitingDialog();
		findViews();
		setListeners();
		// Runs after setListeners, so a setChecked call that changes a box's state fires
		// stateChangedListener and switches the matching layouts; a box already in the requested
		// state fires nothing.
		restorePrefs();
		// Created before getParameterByIntent, which may start a login whose reply is delivered
		// here.
		myHandler = new MyHandler(this);
		// With a launch link present, this fills the fields and logs in immediately, which also
		// sets m_params.
		getParameterByIntent();

		try
		{
			// Re-applies the static anonymous flag, which the link's anonymoususer key may have
			// just changed after restorePrefs ran; any failure here is ignored.
			checkBox_anonymous.setChecked(ActiveMeeting7Activity.isAnonymous);
		}
		catch(Exception e)
		{

		}
		// Must run before the first onPause, which posts mNotification.
		initNotification();


		// 链接已经登录过（m_params 已设置）就不再自动登录
		if(configEntity.isAutoLogin && !configEntity.isEvriNo && "".equals(m_params))
		{
			// Saved-settings auto-login applies only outside isEvriNo mode.
			loginMeeting();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns null when WifiManager reports no connection info; LocalMacAddressToInt turns that
	 * into 0.
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return (info == null) ? null : info.getMacAddress();
	}

	/**
	 * Uses only the fifth and sixth colon-separated octets as one hex number, e.g.
	 * "aa:bb:cc:dd:1e:2f" gives 0x1e2f = 7727. Null, or any string that does not split into six
	 * parts, gives 0, and a non-hex octet makes parseInt throw NumberFormatException.
	 */
	public int LocalMacAddressToInt(String macStr) {
		if(macStr == null) {
			Log.d(TAG, "getMacAddress : null ");
			return 0;
		}

		String[] strarr = macStr.split(":");
		if(strarr.length == 6){
			return Integer.parseInt(strarr[4]+strarr[5], 16);
		}
		else
			return 0;
	}

	// 查找控件
	private void findViews() {
		loginButton = (Button)findViewById(R.id.imm_btnLogin);
		advanceButton = (Button)findViewById(R.id.imm_btnAdvance);
		checkbox_SavePwd = (CheckBox)findViewById(R.id.imm_checkbox_savePwd);
		cancelButton = (Button)findViewById(R.id.imm_btnCancel);

		txtServerIP = (EditText)findViewById(R.id.imm_editServerIP);
		txtUserName = (EditText)findViewById(R.id.imm_editLoginUserName);
		tvUserName = (TextView)findViewById(R.id.imm_textUserName);
		txtPasswordUser = (EditText)findViewById(R.id.imm_editLoginPassword);
		txtPasswordMeeting = (EditText)findViewById(R.id.imm_editLoginPasswordMeeting);

		txtServerPort = (EditText)findViewById(R.id.imm_editServerPort);
		txtRoomID = (EditText)findViewById(R.id.imm_editRoomID);
		radiogroupProtocol = (RadioGroup)findViewById(R.id.imm_radioGroupProtocol);
		mLayAdvance = (LinearLayout)findViewById(R.id.imm_layout_advance);
		mLayLoginTop = (LinearLayout)findViewById(R.id.imm_right_top);
		radiogroupApplyTpye = (RadioGroup)findViewById(R.id.imm_radioGroupAppleType);
		radioMeeting = (RadioButton)findViewById(R.id.imm_type_meeting);
		radioEduction = (RadioButton)findViewById(R.id.imm_type_education);
		radioE_UC = (RadioButton)findViewById(R.id.imm_type_uc);

		mLayoutRootLoginActivity = (LinearLayout)findViewById(R.id.imm_layout_main);
		// Needs resID, which onCreate sets before calling this.
		mLayoutRootLoginActivity.setBackgroundResource(resID);
		if(configEntity.isEvriNo)
		{
			radioE_UC.setVisibility(View.GONE);
		}

		mLayLoginInput = (LinearLayout)findViewById(R.id.imm_login_input);
		mLayMeetingList = (LinearLayout)findViewById(R.id.imm_login_meeting);
		mMeetingList = (ListView)findViewById(R.id.imm_listMeeting);
		returnButton = (Button)findViewById(R.id.imm_btn_return);

		mLayServer		= (LinearLayout)findViewById(R.id.imm_lay_server);
		mLayEnterprise	= (LinearLayout)findViewById(R.id.imm_lay_enterprise);
		mLayRoomID		= (LinearLayout)findViewById(R.id.imm_lay_RoomID);
		mLayPwdUser		= (LinearLayout)findViewById(R.id.imm_lay_password_user);
		mLayPwdMeeting	= (LinearLayout)findViewById(R.id.imm_lay_password_meeting);

		txtEnterpriseName	= (EditText)findViewById(R.id.imm_editEnterprise);

		checkBox_evriNo		= (CheckBox)findViewById(R.id.imm_checkbox_evriNo);
		checkBox_anonymous	= (CheckBox)findViewById(R.id.imm_checkbox_anonymous);
		checkBox_deleteCache= (CheckBox)findViewById(R.id.imm_checkbox_deletecache);
		checkBox_autoLogin  = (CheckBox)findViewById(R.id.imm_checkbox_autologin);
		// Auto-login is offered only outside isEvriNo mode and the anonymous option only inside
		// it, matching the auto-login condition in onCreate.
		if(configEntity.isEvriNo)
			checkBox_autoLogin.setVisibility(View.GONE);
		else
			checkBox_anonymous.setVisibility(View.GONE);
	}

	@Override
	public void finish() {
		super.finish();
	}

	// 设置监听
	private void setListeners() {
		// Both password fields share one listener, so Go or Enter in either starts loginMeeting.
		txtPasswordUser.setOnEditorActionListener(editorActionListener);
		txtPasswordMeeting.setOnEditorActionListener(editorActionListener);
		loginButton.setOnClickListener(this);
		advanceButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		returnButton.setOnClickListener(this);

		checkBox_evriNo.setOnCheckedChangeListener(stateChangedListener);
		checkBox_anonymous.setOnCheckedChangeListener(stateChangedListener);
		checkBox_deleteCache.setOnCheckedChangeListener(stateChangedListener);

		// The group is checked before its listener is attached, so this first selection does not
		// write back to configEntity; restorePrefs checks it again once the listener exists.
		if(configEntity.protocol == 0)
			radiogroupProtocol.check(R.id.imm_radioTCP);
		else if(configEntity.protocol == 1)
			radiogroupProtocol.check(R.id.imm_radioUDP);
		else if(configEntity.protocol == 2)
			radiogroupProtocol.check(R.id.imm_radioMTP);

		// Maps the radio ids back to the numeric protocol in configEntity (TCP 0, UDP 1, MTP 2),
		// which loginMeeting sends as &rcvprotocol=.
		radiogroupProtocol.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.imm_radioUDP) {
					configEntity.protocol = 1;
				} else if (checkedId == R.id.imm_radioTCP) {
					configEntity.protocol = 0;
				} else if(checkedId == R.id.imm_radioMTP){
					configEntity.protocol = 2;
				}
			}
		});

		// Any id other than the meeting and education buttons, including the third button, maps to
		// applyType 2.
		radiogroupApplyTpye.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == radioMeeting.getId()) {
					configEntity.applyType = 0;
				} else if(checkedId == radioEduction.getId()) {
					configEntity.applyType = 1;
				} else {
					configEntity.applyType = 2;
				}
			}
		});
	}

	/**
	 * 布局内的View被点击后调用该回调
	 */
	public void onLayoutClick(View view){
		// Keyboard hiding is skipped while the room list is showing; if no view has focus,
		// getCurrentFocus() returns null and the resulting exception is caught and printed.
		if(!showMeeting){
			InputMethodManager imm = null;
			try {
				imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(Login1Activity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 按钮点击事件回调处理函数
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		// Toggles between the advanced settings pane and the normal form, hiding the login button
		// and swapping the button label to match.
		if (viewId == R.id.imm_btnAdvance) {
			if(mLayAdvance.getVisibility() == View.GONE)
			{
				// advanced情况下其他控件不让点击
				mLayLoginTop.setVisibility(View.GONE);
				mLayAdvance.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.GONE);
				advanceButton.setText(getString(R.string.imm_return_text));
			}else{// 同return一样,用户取消"advanced"视图
				// normal情况下显示其他控件
				mLayLoginTop.setVisibility(View.VISIBLE);
				mLayAdvance.setVisibility(View.GONE);
				loginButton.setVisibility(View.VISIBLE);
				advanceButton.setText(getString(R.string.imm_login_set_advance));
			}
		} else if (viewId == R.id.imm_btnLogin) {
			loginMeeting();
		}  else if (viewId == R.id.imm_btnCancel) {
			finish();
		} else if(viewId == R.id.imm_btn_return) {
			mLayLoginInput.setVisibility(View.VISIBLE);
			mLayMeetingList.setVisibility(View.GONE);
		}
	}

	// 登录键按钮或键盘发送键被点击，回调函数处理
	void loginMeeting() {
		// The string always starts with "&srvip=" followed by either EVRINO_SERVER or the typed
		// server field, and every later pair brings its own leading '&'.
		String params = "";
		params += "&srvip=";

		if(configEntity.isEvriNo)
		{
			// An anonymous isEvriNo login requires a room id; an empty one shows a toast and
			// returns before anything is saved or sent.
			if(ActiveMeeting7Activity.isAnonymous)
			{
				if(txtRoomID.getText().toString() == null || "".equals(txtRoomID.getText().toString()))
				{
					Toast.makeText(Login1Activity.this, getString(R.string.imm_tip_inputRoomID),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Anonymous logins send the meeting password twice, as classpwd and as password,
				// and mark usertype=0 and anonymoususer=1.
				params += EVRINO_SERVER;
				params += "&username=";
				params += txtUserName.getText().toString();
				params += "&classpwd=";
				params += txtPasswordMeeting.getText().toString();
				params += "&usertype=0";
				params += "&anonymoususer=1";
				params += "&roomid=";
				params += txtRoomID.getText().toString();
				params += "&password=";
				params += txtPasswordMeeting.getText().toString();
			}else{
				params += EVRINO_SERVER;
				params += "&username=";
				// A user name that already contains '|' is sent as typed; otherwise the enterprise
				// name is prefixed, e.g. enterprise "e1" and user "u1" become "e1|u1".
				if(txtUserName.getText().toString().indexOf("|") >= 0)
				{
					params += txtUserName.getText().toString();
				}else{
					params += txtEnterpriseName.getText().toString() + "|"
							+ txtUserName.getText().toString();
				}
				params += "&roomid=";
				params += txtRoomID.getText().toString();
				params += "&password=";
				params += txtPasswordUser.getText().toString();

				// Only for a link launch that carried a non-zero userid, login details are stored
				// in the "IMM_IPHONE" preferences; the password comes from
				// ConfigEntity.USERPASSWORD, which the link's password key sets.
				if (launchedFromUri && uriUserID != 0) {

					sp = getSharedPreferences("IMM_IPHONE", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();

					ed.putString("loginname", ConfigEntity.USERNAME);
					ed.putInt("userId", uriUserID);
					ed.putString("username", txtEnterpriseName.getText()
							.toString() + "|" + ConfigEntity.USERNAME);
					ed.putString("password", ConfigEntity.USERPASSWORD);
					ed.commit();
				}
			}

			// In isEvriNo mode, applyType 2 adds no appver pair; outside it, applyType 2 sends
			// appver=2.
			if(configEntity.applyType == 0)
			{
				params += "&appver=2";
			}
			else if(configEntity.applyType == 1)
			{
				params += "&appver=1";
			}
			// isEvriNo logins always mark the server as UTF-8, so SetCOnnectServer encodes with
			// the platform default charset.
			ActiveMeeting7Activity.mbServerUtf8 = true;

			params += "&serverutf8=1";
		}else{
			if(ActiveMeeting7Activity.isAnonymous)
			{
				params += txtServerIP.getText().toString();
				params += "&username=";
				params += txtUserName.getText().toString();
				params += "&classpwd=";
				params += txtPasswordMeeting.getText().toString();
				params += "&usertype=0";
				params += "&anonymoususer=1";
				params += "&roomid=";
				params += txtRoomID.getText().toString();
				params += "&password=";
				params += txtPasswordMeeting.getText().toString();
			}else{
				params += txtServerIP.getText().toString();
				params += "&username=";
				params += txtUserName.getText().toString();
				params += "&roomid=";
				params += txtRoomID.getText().toString();
				params += "&password=";
				params += txtPasswordUser.getText().toString();
			}

			if(configEntity.applyType == 0)
			{
				params += "&appver=2";
			}
			else if(configEntity.applyType == 1)
			{
				params += "&appver=1";
			}
			else
			{
				params += "&appver=2";
			}

			// The server is treated as non-UTF-8, and the string is later encoded as GBK, only
			// when the typed IP differs from the built-in default host and applyType is not 2.
			if (!txtServerIP.getText().toString().equals("meeting-server.example")
					&& (configEntity.applyType != 2))
			{
				ActiveMeeting7Activity.mbServerUtf8 = false;
			}else{
				ActiveMeeting7Activity.mbServerUtf8 = true;
				params += "&serverutf8=1";
			}
			
			// Only a link launch sets the room field to "0" up front, so roomname is sent when the
			// link named a room but gave no roomid.
			if("0".equals(txtRoomID.getText().toString()) &&
					mRoomName != null) {
				params += "&roomname=" + mRoomName;
			}
		}

		if(!MASTER_IP0.equals("")) {
			params += "&master_ip0=";
			params += MASTER_IP0;
			params += "&master_port0=11010";
		}

		if(!MASTER_IP1.equals("")){
			params += "&master_ip1=";
			params += MASTER_IP1;
			params += "&master_port1=11010";
		}

		if(!MASTER_IP2.equals("")){
			params += "&master_ip2=";
			params += MASTER_IP2;
			params += "&master_port2=11010";
		}

		// For example, outside isEvriNo mode and not anonymous, with server "host1", user "u1",
		// room "88", applyType 0, port "1089", protocol 0, hid 7727 and no guid or area, the
		// result is
		// "&srvip=host1&username=u1&roomid=88&password=…&appver=2&srvtcpport=1089&rcvprotocol=0&sendprotocol=<protocolsend>&hid=7727".
		// It has no serverutf8 because host1 is not the default host and applyType is not 2.
		params += "&srvtcpport=";
		params += txtServerPort.getText().toString();
		params += "&rcvprotocol=";
		params += configEntity.protocol;
		params += "&sendprotocol=";
		params += configEntity.protocolsend;
		// guid and areaid come only from a launch link and are left out when absent.
		if(loginGUID != null) {
			params += "&guid=";
			params += loginGUID;
		}
		params += "&hid=";
		params += mHID;
		if(loginAreaID != null) {
			params += "&areaid=";
			params+= loginAreaID;
		}
		// Logs the string with the values of password and classpwd replaced by ***; each masked
		// value ends at the next '&'.
		Log.d(TAG, params.replaceAll("(password|classpwd)=[^&]*", "$1=***"));

		// Persists the form before connecting, so a failed login still keeps the entered server,
		// user and, if chosen, passwords.
		savePrefs();

		// The room id goes into a static on ActiveMeeting7Activity, and m_classpwd is kept for the
		// single-room password check when the room list arrives.
		ActiveMeeting7Activity.m_roomid = txtRoomID.getText().toString();
		m_classpwd = txtPasswordMeeting.getText().toString();
		m_params = params;
		// The file directories are handed to native code before the connect call.
		ActiveMeeting7Activity.nativeSetFileDir(ActiveMeeting7Activity.mLocalFilePath.getBytes(), getApplicationContext().getFilesDir().getAbsolutePath().getBytes());
		SetCOnnectServer();
		// Stays up until myHandler receives any message, because handleMessage dismisses it first.
		mDlg_waiting.show();
	}

	/**
	 * Reused by the forceKickout retries, so it reads m_params and mbServerUtf8 as last set rather
	 * than rebuilding them.
	 */
	public void SetCOnnectServer() {
		if(!ActiveMeeting7Activity.mbServerUtf8) {
			try {
				// On an encoding failure only the trace is printed and no connect call is made,
				// although nativeSetIPVersion below still runs.
				ActiveMeeting7Activity.nativeConnectServer(m_params.getBytes("GBK"),3,UDPServer.PORT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// getBytes() with no argument uses the platform default charset.
			ActiveMeeting7Activity.nativeConnectServer(m_params.getBytes(),3,UDPServer.PORT);
		}
		ActiveMeeting7Activity.nativeSetIPVersion(ActiveMeeting7Activity.m_StrIP.getBytes(), ActiveMeeting7Activity.strVersion.getBytes());
	}

	// 显示服务器端下发的会议列表
	public void showMeetingList()
	{
		// The adapter and the click handler both index ActiveMeeting7Activity.mClassList.roomList,
		// so list positions line up with that list.
		ClassListAdapter adapter = new ClassListAdapter(this, ActiveMeeting7Activity.mClassList);

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ClassList.ClassInfo room = ActiveMeeting7Activity.mClassList.roomList.get(position);
				// A room with a password prompts for it. The entered text is not compared here but
				// passed to nativeLoginRoom, and only a return of 0 finishes with the room name.
				if(room.roomPass != null) {
					final EditText editPwd = new EditText(Login1Activity.this);
					// 当进入包含密码的会议时，自动弹出密码输入框
					AlertDialog.Builder dlg = new AlertDialog.Builder(
							Login1Activity.this).setTitle(getString(R.string.imm_meeting_password_title)).setView(editPwd)
							.setPositiveButton(getString(R.string.imm_ok),
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									InputMethodManager imm = null;
									try {
										imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(editPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
									} catch (Exception e) {
										e.printStackTrace();
									}
									String password = editPwd.getText().toString();
									// 请求登录会议号
									if("".equals(password))	{
										// 密码为空检查
										Toast.makeText(getApplicationContext(),
												getResources().getString(R.string.imm_password_no_null), Toast.LENGTH_SHORT).show();
									} else {
										int result = ActiveMeeting7Activity.nativeLoginRoom(room.roomid, password.getBytes(), password.length());
										// The dialog closes either way; a rejected password shows
										// a toast and leaves the list up for another try.
										if(result == 0) {
											showMeeting = false;
											/**退出登录界面*/
											Intent intent = new Intent();
											intent.putExtra("roomName", room.roomName);
											setResult(RESULT_OK, intent);
											finish();
										} else {
											Toast.makeText(getApplicationContext(),
													getResources().getString(R.string.imm_room_password_error), Toast.LENGTH_SHORT).show();
										}
									}
								}
							})
							.setNegativeButton(getString(R.string.imm_cancel1),
									new DialogInterface.OnClickListener() {
								// Cancel only hides the keyboard; the list stays on screen.
								public void onClick(DialogInterface dialog,
										int which) {
									InputMethodManager imm = null;
									try {
										imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(editPwd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					dlg.show();
				} else {
					// A room without a password is entered without checking nativeLoginRoom's
					// result.
					ActiveMeeting7Activity.nativeLoginRoom(room.roomid, null, 0);
					/**退出登录界面*/
					showMeeting = false;
					Intent intent = new Intent();
					intent.putExtra("roomName", room.roomName);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		};

		mMeetingList.setAdapter(adapter);
		mMeetingList.setOnItemClickListener(listener);
		// Swaps the input form for the list; the return button swaps it back.
		mLayLoginInput.setVisibility(View.GONE);
		mLayMeetingList.setVisibility(View.VISIBLE);
		showMeeting = true;
	}

	/**显示会议列表
	 * 列表为空为异常
	 * 列表大于1显示列表界面
	 * 列表等于1为无密码登录房间 或 有密码匹配登录*/
	public void rcvNotifyShowMeetingList()
	{
		if(ActiveMeeting7Activity.mClassList.roomList.size() > 1)
		{
			showMeetingList();
		} else if(ActiveMeeting7Activity.mClassList.roomList.size() == 1) {
			if(ActiveMeeting7Activity.mClassList.roomList.get(0).roomPass == null) {
				ClassList.ClassInfo room = ActiveMeeting7Activity.mClassList.roomList.get(0);
				ActiveMeeting7Activity.nativeLoginRoom(room.roomid, null, 0);
				/**退出登录界面*/
				Intent intent = new Intent();
				intent.putExtra("roomName", room.roomName);
				setResult(RESULT_OK, intent);
				finish();
			} else if(m_classpwd.equals(ActiveMeeting7Activity.mClassList.roomList.get(0).roomPass)) {
				ClassList.ClassInfo room = ActiveMeeting7Activity.mClassList.roomList.get(0);
				ActiveMeeting7Activity.nativeLoginRoom(room.roomid, m_classpwd.getBytes(), m_classpwd.length());
				/**退出登录界面*/
				Intent intent = new Intent();
				intent.putExtra("roomName", room.roomName);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, getResources().getString(R.string.imm_no_login_room), Toast.LENGTH_LONG).show();
				loginButton.setEnabled(true);
			}
		} else {
			// An empty list shows a prompt whose OK closes this screen and tells the main activity
			// to exit.
			loginButton.setEnabled(true);
			try {
				new AlertDialog.Builder(this).setTitle(getString(R.string.imm_prompt))
				.setMessage(getString(R.string.imm_room_password_error))
				.setPositiveButton(getString(R.string.imm_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialogInterface, int i){
						Login1Activity.this.finish();
						activityeixt();
					}
				})
				.show();
			} catch(Exception e) {
			}
		}
	}

	// 通知主界面退出
	public void activityeixt()
	{
		// The message carries only a Bundle with CMD set to "CMD_exit" and leaves what at 0;
		// ActiveMeeting7Activity.mHandler must be non-null when this runs.
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("CMD", "CMD_exit");
		msg.setData(b);
		ActiveMeeting7Activity.mHandler.sendMessage(msg);
	}

	/**初始化界面选项*/
	private void restorePrefs() {
		// Same mapping as setListeners, but now the listener is attached, so its write-back stores
		// the same value again.
		if(configEntity.protocol == 0)
			radiogroupProtocol.check(R.id.imm_radioTCP);
		else if(configEntity.protocol == 1)
			radiogroupProtocol.check(R.id.imm_radioUDP);
		else if(configEntity.protocol == 2)
			radiogroupProtocol.check(R.id.imm_radioMTP);

		// Any applyType other than 0 or 1 selects the third button.
		if(configEntity.applyType == 0)
			radiogroupApplyTpye.check(R.id.imm_type_meeting);
		else if(configEntity.applyType == 1)
			radiogroupApplyTpye.check(R.id.imm_type_education);
		else
			radiogroupApplyTpye.check(R.id.imm_type_uc);

		checkBox_evriNo.setChecked(configEntity.isEvriNo);
		checkbox_SavePwd.setChecked(configEntity.isSavePassword);
		checkBox_anonymous.setChecked(ActiveMeeting7Activity.isAnonymous);
		checkBox_deleteCache.setChecked(configEntity.isDeleteCache);

		txtServerIP.setText(configEntity.serverIp);
		// 从链接进入时由链接给出用户名和密码
		if(getIntent().getData() == null)
		{
			txtUserName.setText(configEntity.userName);
			txtPasswordUser.setText(configEntity.passwordUser);
			txtPasswordMeeting.setText(configEntity.passwordRoom);
			txtEnterpriseName.setText(configEntity.enterpriseName);
		}
		// In isEvriNo anonymous mode, empty saved values fall back to built-in defaults for room
		// id, user name and meeting password; getParameterByIntent runs later, so link values
		// still override them.
		if(configEntity.isEvriNo && checkBox_anonymous.isChecked())
		{
			txtRoomID.setText(configEntity.roomID.equals("") ? "1275" : configEntity.roomID);
			txtUserName.setText(configEntity.userName.equals("") ? "guest" : configEntity.userName);
			txtPasswordMeeting.setText(configEntity.passwordRoom.equals("") ? "evrino" : configEntity.passwordRoom);
		}
		checkBox_autoLogin.setChecked(configEntity.isAutoLogin);
		// Seeds the static note path from config; savePrefs copies it back.
		ActiveMeeting7Activity.mNotefilePath = configEntity.notePath;
	}

	/**保存登录选项设置*/
	private void savePrefs() {
		// Its only caller here is loginMeeting; it copies the form into configEntity and saves it
		// through ConfigService.
		configEntity.serverIp =  txtServerIP.getText().toString();
		configEntity.userName = txtUserName.getText().toString();

		// With saving unchecked, both stored passwords are blanked, so the next restorePrefs shows
		// empty fields.
		if(checkbox_SavePwd.isChecked()){
			configEntity.passwordUser = txtPasswordUser.getText().toString();
			configEntity.passwordRoom = txtPasswordMeeting.getText().toString();
		}else{
			configEntity.passwordUser = "";
			configEntity.passwordRoom = "";
		}

		configEntity.notePath = ActiveMeeting7Activity.mNotefilePath;
		configEntity.enterpriseName  = txtEnterpriseName.getText().toString();
		configEntity.isSavePassword = checkbox_SavePwd.isChecked();

		// The room id is saved only for isEvriNo anonymous logins, the only case in which
		// restorePrefs reads it back.
		if(configEntity.isEvriNo && checkBox_anonymous.isChecked()){
			configEntity.roomID = txtRoomID.getText().toString();
		}
		configEntity.isAutoLogin = checkBox_autoLogin.isChecked();
		ConfigService.SaveConfig(this, configEntity);
	}

	/**
	 * Hardware Enter arrives as IME_NULL and counts like Go; Done only hides the keyboard.
	 * Returning true marks every action, including unhandled ones, as consumed.
	 */
	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏输入法键盘

			switch (actionId) {
			case EditorInfo.IME_NULL:
			case EditorInfo.IME_ACTION_GO:
				loginMeeting();
				break;
			case EditorInfo.IME_ACTION_DONE:
				imm.hideSoftInputFromWindow(txtPasswordUser.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(txtPasswordMeeting.getWindowToken(), 0);
				System.out.println("action done for number_content");
				break;
			default:
				break;
			}

			return true;
		}
	};

	//网络地址解析
	public void getParameterByIntent() {
		// This local shadows the mIntent field used for the notification.
		Intent mIntent = getIntent();
		if (mIntent == null)
			return;

		String pm = "";
		Uri uri = getIntent().getData();

		try {

			// Handles two link forms. A hierarchical URI with scheme, host and path uses the path
			// minus one leading '/'. Anything else falls back to the raw data string, which must
			// contain "activemeeting" (clears isEvriNo) or "evrino" (sets it) and is read after
			// its first ':'; e.g. "activemeeting:srvip=h1&roomid=5" yields "srvip=h1&roomid=5".
			if (uri != null && uri.getScheme() != null
					&& uri.getHost() != null && uri.getPath() != null) {
				Log.i("ActiveMeeting7", "scheme=" + uri.getScheme() + " host="
						+ uri.getHost() + "path=" + uri.getPath().replaceAll("(password|classpwd)=[^&]*", "$1=***"));
				if(uri.getPath().charAt(0) == '/')
					pm = uri.getPath().substring(1);
				else
					pm = uri.getPath();
				// Enables the IMM_IPHONE preference write in loginMeeting when a userid also
				// arrives.
				launchedFromUri = true;
			} else {
				String strPath = mIntent.getDataString();
				if (null == strPath) {
					return;
				}

				Log.d(TAG, strPath.replaceAll("(password|classpwd)=[^&]*", "$1=***"));
				if (strPath.contains("activemeeting")) {
					checkBox_evriNo.setChecked(false);
					configEntity.isEvriNo = false;
				} else if (strPath.contains("evrino")) {
					checkBox_evriNo.setChecked(true);
					configEntity.isEvriNo = true;
				} else {
					return;
				}

				pm = (String) strPath.subSequence(strPath.indexOf(":") + 1,strPath.length());
			}
			// Defaults the room to "0" so that a link without roomid can select a room by roomname
			// in loginMeeting.
			txtRoomID.setText("0");

			Log.d(TAG, pm.replaceAll("(password|classpwd)=[^&]*", "$1=***"));
			String[] strp = pm.split("&");
			for(String str : strp) {
				// Keys match case-insensitively, and a pair with no value is skipped. For a value
				// that itself contains '=', only the text up to that '=' is kept, e.g.
				// "password=a=b" sets "a".
				String[] pmstr = str.split("=");
				if(pmstr.length <= 1)
					continue;

				if(pmstr[0].compareToIgnoreCase("srvip") == 0) {
					txtServerIP.setText(pmstr[1]);
				} else if(pmstr[0].compareToIgnoreCase("enterprisename") == 0) {
					txtEnterpriseName.setText(pmstr[1]);
				} else if(pmstr[0].compareToIgnoreCase("srvtcpport") == 0) {
					txtServerPort.setText(pmstr[1]);
				} else if(pmstr[0].compareToIgnoreCase("username") == 0) {
					if(!ActiveMeeting7Activity.isAnonymous){
						String utf8 = URLDecoder.decode(pmstr[1], "UTF-8");
						txtUserName.setText(utf8);
					}
				} else if(pmstr[0].compareToIgnoreCase("nickname") == 0) {
					if(txtUserName.getText() == null
							|| txtUserName.getText().toString().equals("")){
						String utf8 = URLDecoder.decode(pmstr[1], "UTF-8");
						txtUserName.setText(utf8);
					}
				} else if(pmstr[0].compareToIgnoreCase("password") == 0) {
					txtPasswordUser.setText(pmstr[1]);
					ConfigEntity.USERPASSWORD = pmstr[1];
				} else if(pmstr[0].compareToIgnoreCase("roomid") == 0) {
					txtRoomID.setText(pmstr[1]);
				} else if(pmstr[0].compareToIgnoreCase("classpwd") == 0) {
					txtPasswordMeeting.setText(pmstr[1]);
					m_classpwd = pmstr[1];
				} else if(pmstr[0].compareToIgnoreCase("sendprotocol") == 0) {
					configEntity.protocol = Integer.parseInt(pmstr[1]);
				} else if(pmstr[0].compareToIgnoreCase("revprotocol") == 0) {
					configEntity.protocol = Integer.parseInt(pmstr[1]);
				} else if(pmstr[0].compareToIgnoreCase("anonymoususer") == 0) {
					// Order matters: the anonymous flag set here affects username handling only
					// for pairs that come after it.
					ActiveMeeting7Activity.isAnonymous = Integer.parseInt(pmstr[1]) == 1 ? true
							: false;
				} else if(pmstr[0].compareToIgnoreCase("guid") == 0) {
					loginGUID = pmstr[1];
				} else if(pmstr[0].compareToIgnoreCase("areaid") == 0) {
					loginAreaID = pmstr[1];
				} else if(pmstr[0].compareToIgnoreCase("AppVer") == 0) {
					configEntity.applyType = Integer.parseInt(pmstr[1]);
				} else if(pmstr[0].compareToIgnoreCase("roomname") == 0) {
					mRoomName = pmstr[1];
				} else if(pmstr[0].compareToIgnoreCase("mode") == 0) {
					ActiveMeeting7Activity.mode = Integer.parseInt(pmstr[1]);
				} else if(pmstr[0].compareToIgnoreCase("userid")== 0){
					// Kept for the preference write in loginMeeting, which happens only when
					// launchedFromUri is also true.
					uriUserID=Integer.parseInt(pmstr[1]);
				} else if(pmstr[0].compareToIgnoreCase("ServerUTF8")== 0){
					if(Integer.parseInt(pmstr[1]) == 0) {
						checkBox_evriNo.setChecked(false);
						configEntity.isEvriNo = false;
					} else {
						checkBox_evriNo.setChecked(true);
						configEntity.isEvriNo = true;
						EVRINO_SERVER = txtServerIP.getText().toString();
					}
				} else if(pmstr[0].compareToIgnoreCase("master_ip0")== 0) {
					MASTER_IP0 = pmstr[1];
				} else if(pmstr[0].compareToIgnoreCase("master_ip1")== 0) {
					MASTER_IP1 = pmstr[1];
				} else if(pmstr[0].compareToIgnoreCase("master_ip2")== 0) {
					MASTER_IP2 = pmstr[1];
				}
			}

			// Every recognised link logs in immediately; a non-numeric value for any integer key
			// throws NumberFormatException, which is caught below and skips the login.
			loginMeeting();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops every '%', then reads the rest as two hex digits per byte and decodes the bytes as
	 * UTF-8, e.g. "%41%42" becomes "4142", bytes 0x41 0x42, result "AB". An odd trailing digit is
	 * ignored, and an invalid pair leaves a 0 byte after printing the trace.
	 */
	public String toStringHex2(String s)
	{
		String str1 = s.replaceAll("%", "");
		byte[] baKeyword = new byte[str1.length()/2];
		for(int i = 0; i < baKeyword.length; i++)
		{
			try
			{
				baKeyword[i] = (byte)(0xff & Integer.parseInt(str1.substring(i*2, i*2+2),16));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		try
		{
			str1 = new String(baKeyword, "utf-8");
		}catch (Exception e1)
		{
			e1.printStackTrace();
		}
		return str1;
	}

	//解释网络上传过来的UTF-8
	public static String toStringHex1(String s)    
	{    
		// Same decoding as toStringHex2 but expects bare hex with no '%'; a '%' inside a pair
		// makes that pair fail to parse and yields a 0 byte.
		byte[] baKeyword = new byte[s.length()/2];
		for(int i = 0; i < baKeyword.length; i++)
		{
			try
			{
				baKeyword[i] = (byte)(0xff & Integer.parseInt(s.substring(i*2, i*2+2),16));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		try    
		{    
			s = new String(baKeyword, "utf-8");    
		}catch (Exception e1)    
		{    
			e1.printStackTrace();    
		}    
		return s;    
	}

	/**
	 * Copies characters one at a time until a '%' is at the front, then takes exactly chunkLength
	 * characters as one encoded group and decodes it as toStringHex2 does; after the last '%', the
	 * remaining tail is appended. E.g. "a%41%42b" with chunkLength 6 gives "a", then "%41%42" →
	 * "AB", then "b", so "aABb". chunkLength must not exceed what is left, or substring throws.
	 */
	public String toStringHex(String s, int chunkLength)
	{
		String str1;
		String result = "";
		while(s.indexOf("%") >= 0)
		{
			if(s.indexOf("%") == 0)
			{
				str1 = s.substring(0,chunkLength);
				s = s.substring(chunkLength);
				str1 = str1.replaceAll("%", "");
				byte[] baKeyword = new byte[str1.length()/2];
				for(int i = 0; i < baKeyword.length; i++)
				{
					try
					{
						baKeyword[i] = (byte)(0xff & Integer.parseInt(str1.substring(i*2, i*2+2),16));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				try
				{
					str1 = new String(baKeyword, "utf-8");
					result += str1;
				}catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}else{
				result += s.substring(0,1);
				s = s.substring(1);
			}
		}
		s = result + s;
		return s;	
	}

	/**
	 * Set only by the hierarchical-URI branch of getParameterByIntent and cleared by SetClearData.
	 */
	boolean launchedFromUri = false;		// 通过URI启动时为true
	int uriUserID = 0;			// 用户号

	private CompoundButton.OnCheckedChangeListener stateChangedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			final int viewId = buttonView.getId();
			if(viewId == R.id.imm_checkbox_anonymous)
			{
				// Anonymous mode swaps the user-password row for the meeting-password row and sets
				// the static flag that loginMeeting reads. In isEvriNo mode it also shows the room
				// row, restoring the room id saved when anonymous was last turned off, or "1275"
				// if none was saved.
				if(checkBox_anonymous.isChecked())
				{
					if(configEntity.isEvriNo){
						mLayEnterprise.setVisibility(View.GONE);
						mLayRoomID.setVisibility(View.VISIBLE);
						txtRoomID.setText(roomid_input.equals("") ? "1275" : roomid_input);
					}
					tvUserName.setText(R.string.imm_login_text_username2);
					mLayPwdUser.setVisibility(View.GONE);
					mLayPwdMeeting.setVisibility(View.VISIBLE);
					ActiveMeeting7Activity.isAnonymous = true;
				}else{
					// Turning anonymous off in isEvriNo mode remembers and then clears the room
					// id, so a registered login sends an empty roomid.
					if(configEntity.isEvriNo)
					{
						mLayEnterprise.setVisibility(View.VISIBLE);
						mLayRoomID.setVisibility(View.GONE);
						roomid_input = txtRoomID.getText().toString();
						txtRoomID.setText("");
					}
					tvUserName.setText(R.string.imm_login_text_username);
					mLayPwdMeeting.setVisibility(View.GONE);
					mLayPwdUser.setVisibility(View.VISIBLE);
					ActiveMeeting7Activity.isAnonymous = false;
				}
			}else if(viewId == R.id.imm_checkbox_evriNo)
			{
				// The server row and the enterprise row are mutually exclusive; isEvriNo logins
				// use EVRINO_SERVER, so the server field is hidden.
				if(isChecked)
				{
					configEntity.isEvriNo = true;
					mLayEnterprise.setVisibility(View.VISIBLE);
					mLayServer.setVisibility(View.GONE);
				}else{
					configEntity.isEvriNo = false;
					mLayEnterprise.setVisibility(View.GONE);
					mLayServer.setVisibility(View.VISIBLE);
				}
			}else if(viewId == R.id.imm_checkbox_deletecache)
			{
				if(isChecked)
				{
					configEntity.isDeleteCache = true;
				}else{
					configEntity.isDeleteCache = false;
				}
			}
		}

	};

	/**
	 * Room id remembered across anonymous toggles in isEvriNo mode.
	 */
	String roomid_input = "";
	/**
	 * Shared by every listener and method here; onResume replaces it with a fresh load and
	 * SetClearData sets it to null.
	 */
	private ConfigEntity configEntity;

	private Dialog mDlg_waiting = null;
	private LinearLayout layDialog = null;
	LayoutInflater inflater = null;

	AlphaAnimation waitingAnimation;

	/**
	 * Builds the fullscreen waiting dialog. The alpha animation fades the image from 1 to 0.1 over
	 * 2000 ms and back, repeating forever, so one full pulse takes 4 s.
	 */
	void initWaitingDialog(){
		mDlg_waiting = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		inflater = getLayoutInflater();
		layDialog = (LinearLayout) inflater.inflate(R.layout.imm_waiting1, null);
		layDialog.setBackgroundResource(resID);

		mDlg_waiting.setContentView(layDialog);
		m_imageView = (ImageView) layDialog.findViewById(R.id.imm_imageView1);

		waitingAnimation = new AlphaAnimation(1, 0.1f);
		waitingAnimation.setDuration(2000);
		waitingAnimation.setRepeatCount(Animation.INFINITE);
		waitingAnimation.setRepeatMode(Animation.REVERSE);
		m_imageView.setAnimation(waitingAnimation);
		waitingAnimation.start();
	}

	@Override
	protected void onPause() {
		// Leaving the screen posts an ongoing notification with id 0 and saves configEntity as it
		// stands.
		showNotification();
		ConfigService.SaveConfig(this, configEntity);
		super.onPause();
	}

	@Override
	protected void onResume() {
		dismissNotification();
		// onResume follows onCreate, so this replaces the ConfigEntity that onCreate loaded; field
		// changes not yet saved through savePrefs or SaveConfig are replaced by the stored values.
		configEntity = ConfigService.LoadConfig(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		dismissNotification();
		super.onDestroy();
	}

	/**
	 * The notification reopens this activity through mPendingIntent and cannot be cleared by the
	 * user. Its icon is a string-named drawable when one is found (resID > 0), otherwise
	 * imm_tv_icon.
	 */
	private void initNotification() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mIntent = new Intent(this, Login1Activity.class);
		mPendingIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
		mNotification = new Notification();
		mNotification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		int resID = CommonUtil.getResourceID(Login1Activity.this,
				getString(R.string.imm_call_contact_third_party), "drawable", 0);
		if(resID > 0)
			mNotification.icon = resID;
		else
			mNotification.icon = R.drawable.imm_tv_icon;
	}

	private void showNotification() {
		mNotification.when = System.currentTimeMillis();
		mNotification.contentIntent = mPendingIntent;
		mNotification.setLatestEventInfo(this,
				getString(R.string.imm_app_name), getString(R.string.imm_notification_nologin),
				mPendingIntent);

		// Id 0 is the one dismissNotification cancels, so both calls must use the same id.
		mNotificationManager.notify(0, mNotification);
	}

	private void dismissNotification() {
		mNotificationManager.cancel(0);
	}

	/**
	 * Builds a RemoteViews layout with one image plus title and content text, and installs it as
	 * the notification's content view.
	 */
	private void initializeNotificationView(String title, String content,
			int notificationImage) {
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.imm_notification);
		contentView.setImageViewResource(R.id.imm_notification_image,
				notificationImage);
		contentView.setTextViewText(R.id.imm_notification_text_tiele, title);
		contentView.setTextViewText(R.id.imm_notification_text_content, content);

		mNotification.contentView = contentView;
	}

	/**
	 * Non-static inner class: besides the weak reference, it uses this activity's fields directly,
	 * such as mDlg_waiting and m_params.
	 */
	public class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;
		public MyHandler(Activity activity) {
			mActivityReference= new WeakReference<Activity>(activity);
		}
		/**
		 * With this constructor mActivityReference stays null, so handleMessage throws at get()
		 * and the outer catch drops the message.
		 */
		public MyHandler(Looper looper) {
			super(looper);
		}
		public void  handleMessage(Message nMsg) {
			try
			{
				final Activity activity = mActivityReference.get();
				if (activity != null) {
					super.handleMessage(nMsg);
					// Every message, including ones not handled in the switch, closes the waiting
					// dialog first.
					mDlg_waiting.dismiss();
					switch (nMsg.what) {
					case 101:
						rcvNotifyShowMeetingList();
						break;
					case 102:
						int nErrorCode = nMsg.getData().getInt("ERRORCODE");
						// An error code of zero does nothing. Codes other than 2 show an alert
						// whose OK closes this screen and asks the main activity to exit, and
						// unlisted codes use the imm_login_error_internet text.
						if(nErrorCode!=0) {
							String strError = "";
							switch(nErrorCode) {
							case 1:
								strError = getString(R.string.imm_login_error_userwrong);
								break;
							case 6:
								strError = getString(R.string.imm_login_error_countlimit);
								break;
							case 8:
								strError = getString(R.string.imm_login_error_noslaver);
								break;
							case 16:
								strError = getString(R.string.imm_login_error_nopower);
								break;
							// Code 2 offers a retry instead of the alert: OK appends
							// &forceKickout=1 to m_params and reconnects with the same string,
							// while Cancel closes this screen and the main activity.
							case 2:
							{
								strError = getString(R.string.imm_login_error_userlogined);
								final CustomStyleDialog.Builder dialog = new CustomStyleDialog.Builder(Login1Activity.this).
										setTitle(getString(R.string.imm_prompt));
								dialog.setMessage(getString(R.string.imm_login_error_userlogined) + getString(R.string.imm_login_error_userlogined_forceKickout))
								.setPositiveButton(getString(R.string.imm_tv_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int i) {
										// The contains check keeps the pair from being appended
										// twice across repeated retries.
										if(!m_params.contains("forceKickout")) {
											m_params += "&forceKickout=1";
										}

										dialog.CancelPostionButton();
										SetCOnnectServer();
										dialogInterface.dismiss();
									}
								})
								.setNegativeButton(getString(R.string.imm_tv_cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int i) {
										dialogInterface.dismiss();
										dialog.CancelPostionButton();
										finish();
										activityeixt();
									}
								})
								.create().show();
								dialog.setPositiveButton(getString(R.string.imm_tv_ok), 10);
								break;
							}
							default:
								strError = getString(R.string.imm_login_error_internet);
								break;
							}
							if(nErrorCode != 2)
							{
								new AlertDialog.Builder(Login1Activity.this)
								.setTitle(getString(R.string.imm_prompt))
								.setMessage(strError)
								.setPositiveButton(getString(R.string.imm_ok),new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,int which)
									{
										finish();
										activityeixt();
									}
								})
								.show();
							}
						}
						break;

					case 103:
						// Finishes with result code 21 rather than RESULT_OK.
						setResult(21);
						finish();
						break;
					case 110: {
						/*强制关闭 */
						SetClearData();
					}
					break;						
					// Retries automatically with the same forceKickout handling as the OK button
					// of the code-2 dialog.
					case -100:
						if(!m_params.contains("forceKickout")) {
							m_params += "&forceKickout=1";
						}
						SetCOnnectServer();
						break;
					}
				}

			}
			catch (Exception e) {
			}

		}
	}

	/**
	 * Nulls nearly every field, including the static myHandler and configEntity, so listener or
	 * handler code that runs afterwards finds them null. For example, m_params becomes null, so a
	 * later -100 message throws at contains and handleMessage swallows it.
	 */
	public void SetClearData()
	{
		m_params = null;
		showMeeting = false;
		myHandler = null;
		configEntity = null;
		mLayLoginInput = null;
		mLayMeetingList = null;
		mLayLoginTop = null;	
		mLayAdvance = null;	

		mMeetingList = null;			
		loginButton = null;			
		advanceButton = null;
		cancelButton = null;
		checkbox_SavePwd = null;

		txtServerIP = null;		
		txtServerPort = null;	
		txtUserName = null;	
		tvUserName = null;
		txtPasswordUser = null;
		txtPasswordMeeting = null;
		txtRoomID = null;	
		radiogroupProtocol = null;

		radiogroupApplyTpye = null;

		radioMeeting = null;
		radioEduction = null;
		radioE_UC = null;

		returnButton = null;

		mRoomName = null;

		loginGUID = null;
		loginAreaID = null;

		mLayServer			= null;
		mLayEnterprise 	= null;
		mLayRoomID 		= null;
		mLayPwdUser 		= null;
		mLayPwdMeeting	= null;

		checkBox_evriNo		= null;
		checkBox_anonymous		= null;
		checkBox_deleteCache	= null;
		txtEnterpriseName = null;

		checkBox_autoLogin		= null;
		m_imageView = null;

		sp = null;
		inflater = null;
		waitingAnimation = null;
		launchedFromUri = false;
		uriUserID = 0;			// 用户号
		sp = null;
		inflater = null;
		waitingAnimation = null;
		stateChangedListener = null;

		roomid_input = "";
		m_classpwd = "";

		m_imageView = null;

		// Restores the default host and host id.
		EVRINO_SERVER = "meeting-server.example";
		mHID = 0;
		checkBox_autoLogin		= null;
		myHandler = null;
		configEntity = null;
		mUserName  = null;
		m_LoginActivity = null;
	}
}
