/*
 * Shows the meeting's participant list as a dialog, with buttons to invite people by message,
 * phone or WeChat. A user who holds admin control also gets a row that switches the room between
 * admin mode and free mode. The constructor binds the views in init(), fills the list and the mode
 * rows through updateUserList(), then registers the WeChat API that wechatShare uses. SetAdminMode
 * takes a user and either broadcasts one of their camera channels through SetCastUserVideo or,
 * when broadcasting is not allowed, opens or closes that channel locally. Most state comes from
 * static UserStatus flags and ActiveMeeting7Activity fields shared with the activity.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.lanrator.adapter.UserListAdapter;
import cn.com.lanrator.adapter.VideoShowInfoAdapter;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.gallelor.android.domain.ConfigEntity;

public class Meeting_GridView_Dlg extends Dialog implements View.OnClickListener
{
	ActiveMeeting7Activity m_context;
	//微信分享要有自己的appid
	String strWX_APP_ID = "YOUR_WX_APP_ID";
	ListView m_meeting_gridView;
	TextView mCountOnline;
	LinearLayout imm_room_mode_layout, imm_online_please_id_layout, imm_room_info_layout;
	PopupWindow popupWindow;
	ImageView imm_room_mode_icon;
	private SharedPreferences sp;
	
	int userType = 0;             // 0 匿名用户   1 注册用户

	private String[] texts = null;
	private int[] images = null;
	/**
	 * Built once by updateUserList over m_context.mUserList; later refreshes only notify it.
	 */
	UserListAdapter adapter=null;
	/**
	 * Channel picker for users with more than two capture entries; SetAdminMode builds it on first
	 * need and reuses it after that.
	 */
	private Dialog mDlgVideoSelect = null;
	private LinearLayout layVideoSelect = null;
	private ListView mListVideoSelect ;
	
	Button m_addusermsm = null;				//发送短信通知
	Button m_adduserphone = null;			//电话通知
	Button m_adduserweixin = null;			//微信邀请
	Button m_room_mode = null;				//自由/管理员模式
	Button m_online_please_id = null;		//在线邀请ID 按钮
	TextView imm_room_info;					// 管理员模式显示时  显示当前模式  房间名  房间号
	private ConfigEntity configEntity;

	public Meeting_GridView_Dlg(Context context, int theme)
	{
		super(context, theme);
		// The context must be an ActiveMeeting7Activity, or this cast throws; its inflater, user
		// list and native calls are used throughout.
		this.m_context = (ActiveMeeting7Activity)context;
		// Must come before init(), whose findViewById calls look in this layout.
		this.setContentView(R.layout.imm_layout_meetlist_gridview);
		sp = SpUtil.getSharePerference(m_context);
		// Read before init() and updateUserList(), which both hide the online invite row when
		// userType is not 0.
		userType = sp.getInt("userType", 0);
		init();
		// init() has to run first, because updateUserList dereferences the list view and the rows
		// that init looks up.
		updateUserList();
		wxApi = WXAPIFactory.createWXAPI(this.m_context, strWX_APP_ID);
		wxApi.registerApp(strWX_APP_ID);
	}
	
	private void initDialogVideoSelect()
	{
		// Panel-themed dialog that closes on a touch outside it; its content is the inflated
		// imm_list_video_select layout.
		mDlgVideoSelect = new Dialog(m_context, android.R.style.Theme_Panel);
		layVideoSelect = (LinearLayout)m_context.inflater.inflate(R.layout.imm_list_video_select,null);
		mListVideoSelect = (ListView)layVideoSelect.findViewById(R.id.imm_listview_videoselect);
		
		mDlgVideoSelect.setCanceledOnTouchOutside(true);
		mDlgVideoSelect.setContentView(layVideoSelect);
	}
	private IWXAPI wxApi;

	/**
	 * A flag of 0 sends to a WeChat chat session and any other value to the timeline; onClick
	 * passes 1.
	 */
	private void wechatShare(int flag){
		
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "www.meeting.example";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "即会通视频会议";
        msg.description = "邀请您参加会议";
        
        Bitmap thumb = null;
        // The thumbnail is the drawable named by the imm_call_contact_third_party string when one
        // exists (id > 0), otherwise imm_tv_icon.
        int resID = CommonUtil.getResourceID(m_context, m_context.getString(R.string.imm_call_contact_third_party),"drawable",0);
        if(resID>0){
        	thumb = BitmapFactory.decodeResource(m_context.getResources(), resID);
        }else{
        	thumb = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.imm_tv_icon);
        }
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

	/**
	 * Refreshes the list rows, shows either the mode and invite rows or a read-only room info line
	 * depending on admin control, and updates the online count.
	 */
	public void updateUserList()
	{
		// The first call wraps the activity's user list; later calls assume the same adapter is
		// set and only notify it of changes.
		if(m_meeting_gridView.getAdapter() == null)
		{
			adapter = new UserListAdapter(m_context, 
					m_context.mUserList,this);
			m_meeting_gridView.setAdapter(adapter);
		}		
		else
		{
			((UserListAdapter)m_meeting_gridView.getAdapter()).notifyDataSetChanged();
		}
		// 判断是否有主持人
		if(!UserStatus.isAdminControl()){
			imm_online_please_id_layout.setClickable(false);
			imm_room_mode_layout.setClickable(false);
			imm_online_please_id_layout.setVisibility(View.GONE);
			imm_room_mode_layout.setVisibility(View.GONE);
			m_online_please_id.setTextColor(m_context.getResources().getColor(R.color.imm_gray_font));
			m_room_mode.setTextColor(m_context.getResources().getColor(R.color.imm_gray_font));
			imm_room_info_layout.setVisibility(View.VISIBLE);
			// The label depends on both flags: admin on with speak-free off gives
			// imm_room_mode_master, both on gives imm_room_mode_master_free, only speak-free gives
			// imm_room_mode_free, and neither gives imm_room_mode_free_no. Each label is followed
			// by the room name and the id in brackets.
			if(UserStatus.bAdminMode && !UserStatus.bSpeakFreeMode){
				imm_room_info.setText(m_context.getString(R.string.imm_room_mode_master)
						+" "+ActiveMeeting7Activity.mRoomName+"("+ActiveMeeting7Activity.m_roomid+")");
			}else if(UserStatus.bAdminMode && UserStatus.bSpeakFreeMode){
				imm_room_info.setText(m_context.getString(R.string.imm_room_mode_master_free)
						+" "+ActiveMeeting7Activity.mRoomName+"("+ActiveMeeting7Activity.m_roomid+")");
			}else if(!UserStatus.bAdminMode && UserStatus.bSpeakFreeMode){
				imm_room_info.setText(m_context.getString(R.string.imm_room_mode_free)
						+" "+ActiveMeeting7Activity.mRoomName+"("+ActiveMeeting7Activity.m_roomid+")");
			}else{
				imm_room_info.setText(m_context.getString(R.string.imm_room_mode_free_no)
						+" "+ActiveMeeting7Activity.mRoomName+"("+ActiveMeeting7Activity.m_roomid+")");
			}
			
		}else{
			// 有主持权后重新显示模式行和邀请行（非匿名用户仍隐藏在线邀请）
			imm_online_please_id_layout.setClickable(true);
			imm_room_mode_layout.setClickable(true);
			imm_online_please_id_layout.setVisibility(View.VISIBLE);
			imm_room_mode_layout.setVisibility(View.VISIBLE);
			// 判断是否隐藏创建者信息
			int resID = CommonUtil.getResourceID(m_context, m_context.getString(R.string.imm_is_hide_room_invite),"string",0);
			// If a string resource with the name held in imm_is_hide_room_invite exists, or the
			// user is not anonymous, the invite row is hidden.
			if(resID > 0 || userType != 0){
				imm_online_please_id_layout.setVisibility(View.GONE);
			}
			// With admin control the info line is replaced by the clickable mode row.
			imm_room_info_layout.setVisibility(View.GONE);
			if(UserStatus.bAdminMode){
				m_room_mode.setText(m_context.getString(R.string.imm_room_mode_close_master));
				imm_room_mode_icon.setImageResource(R.drawable.imm_room_mode_icon_master);
			}else{
				m_room_mode.setText(m_context.getString(R.string.imm_room_mode_open_master));
				imm_room_mode_icon.setImageResource(R.drawable.imm_room_mode_icon_free);
			}
		}
		
		// The adapter's row count is formatted into imm_count_online and the result is parsed as
		// HTML, so markup in that string is rendered.
		String strOnline = m_context.getString(R.string.imm_count_online);
		Spanned textspan = Html.fromHtml(String.format(strOnline,m_meeting_gridView.getAdapter().getCount()));
		mCountOnline.setText(textspan);
	}
	
	/**
	 * Picks which camera channel of the user to toggle. When SetCastUserVideo refuses (it returns
	 * false), the channel is opened or closed locally with nativeOpenCloseVideo.
	 */
	public void SetAdminMode(UserList.UserInfo userInfo)
	{
		final UserList.UserInfo user = userInfo;
		// More than two capture entries opens the picker, exactly two toggles the entry at index
		// 1, and fewer toggles channel 0 without a channel lookup.
		if (user.getCapCount() > 2)
		{
			if(mDlgVideoSelect == null)
			{
				initDialogVideoSelect();
			}
			VideoShowInfoAdapter adapter = new VideoShowInfoAdapter(m_context, user.getCapArray());
			mListVideoSelect.setAdapter(adapter);
			mListVideoSelect.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id)
				{
					// Row 0 toggles every entry from index 1 up; for example, a capture count of 4
					// toggles the channels at indices 1, 2 and 3.
					if(position==0){
						for (int i = 1; i < user.getCapCount(); i++) {
							boolean castToggled = SetCastUserVideo(user, user.userID, 
									((UserList.VideoShowInfo) user.getCapArray().get(i)).getChannel(),true);
							if (!castToggled) {
								int channel = ((UserList.VideoShowInfo) user.getCapArray().get(i)).getChannel();
								m_context.nativeOpenCloseVideo(user.userID,channel);
							}
						}
					}else{
						boolean castToggled = SetCastUserVideo(user, user.userID, 
								((UserList.VideoShowInfo) user.getCapArray().get(position)).getChannel(),true);
						if (!castToggled) {
							int channel = ((UserList.VideoShowInfo) user.getCapArray().get(position)).getChannel();
							m_context.nativeOpenCloseVideo(user.userID,channel);
							Log.i("meetinggridview","user.userID="+user.userID+"   cannel="+channel);
						}else{
							mDlgVideoSelect.dismiss();
							return;
						}
					}

					mDlgVideoSelect.dismiss();
				}
			});
			mDlgVideoSelect.show();
		}
		else if (user.getCapCount() == 2) {
			// With two entries only index 1 is used, matching how the picker skips index 0 when
			// toggling every entry.
			int channel = ((UserList.VideoShowInfo) user.getCapArray().get(1)).getChannel();
			Log.i("meetinggridview","user.userID="+user.userID+"   cannel="+channel);
			boolean castToggled = SetCastUserVideo(user, user.userID, channel,true);
			if (!castToggled) {
				m_context.nativeOpenCloseVideo(user.userID,channel);
			}
		}else{
			// isMoreInfo false makes SetCastUserVideo decide by the user's status bit instead of a
			// per-channel lookup.
			boolean castToggled = SetCastUserVideo(user, user.userID, 0,false);
			if (!castToggled) {
				m_context.nativeOpenCloseVideo(user.userID,0);
			}
		}
		
	}
	
	/**
	 * Returns true only when the room type is 0, admin mode is on and this user holds admin
	 * control. In that case it flips the broadcast of the given channel, always switching video
	 * and voice together. Otherwise it changes nothing and returns false.
	 */
	public boolean SetCastUserVideo(UserList.UserInfo user, int userID, int userchannel,boolean isMoreInfo)
	{
		boolean result = true;
		if( ActiveMeeting7Activity.m_roomtype == 0 && 
				UserStatus.bAdminMode && UserStatus.isAdminControl())
		{
			if(isMoreInfo){
				// Finds the capture entry whose channel matches and reads the showing state at the
				// same index in uos.arrVidCap, so both lists must line up index for index.
				for (int i = 0; i < user.getCapArray().size(); i++) {
					if(((UserList.VideoShowInfo) user.getCapArray().get(i)).getChannel()==userchannel){
						// A channel that is showing is stopped, and one that is not is started.
						if(user.uos.arrVidCap.get(i).isShowing())
						{
							m_context.nativeCastUserVideo(userID,userchannel,false);
							m_context.nativeCastUserVoice(userID,false);
						}
						else
						{
							m_context.nativeCastUserVideo(userID,userchannel,true);
							m_context.nativeCastUserVoice(userID,true);
						}
					}
				}
			}else{
				// Without a channel list, the ST_VIDEOCAST bit in the user's status decides: set
				// means stop, clear means start.
				if((user.status & UserStatus.ST_VIDEOCAST) != 0)
				{
					m_context.nativeCastUserVideo(userID,userchannel,false);
					m_context.nativeCastUserVoice(userID,false);
				}
				else
				{
					m_context.nativeCastUserVideo(userID,userchannel,true);
					m_context.nativeCastUserVoice(userID,true);
				}
			}
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	private void showPopUp(View v)
	{
	    LinearLayout container = new LinearLayout(m_context);
	    container.setBackgroundColor(Color.GRAY);
	    LinearLayout layout_sendfile = (LinearLayout)m_context.inflater.inflate(R.layout.imm_fenpingdlg, null);
	    container.addView(layout_sendfile);

	    // The window is a fixed 120x120 pixels, and getHeight() returns that 120. The window is
	    // therefore placed with its bottom at v's top; for example, v at screen y=500 opens it at
	    // y=380, aligned to v's left edge.
	    popupWindow = new PopupWindow(container, 120, 120);
	    popupWindow.setFocusable(true);
	    popupWindow.setOutsideTouchable(true);

	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    // 计算对话框相对于 v 涵盖view （即背景view，一般为根视图）的位置
        int location[] = new int[2];
        // 获取到网格视图的屏幕位置
        v.getLocationOnScreen(location);
	    // 弹出窗口，并且以网格的左上为后弹出窗口的位置
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]-popupWindow.getHeight());

	}
		
	/**
	 * Moves focus to the first row, but only when the list has at least one user.
	 */
	public void SetFocusableBtn()
	{
		if(m_meeting_gridView.getAdapter().getCount() > 0)
		{
			m_meeting_gridView.setSelection(0);
			m_meeting_gridView.setFocusable(true);
			m_meeting_gridView.setFocusableInTouchMode(true);
			m_meeting_gridView.requestFocus();
		}
	}

	/**
	 * Looks up every view used later and sets the first state of the mode and invite rows; must
	 * run after setContentView.
	 */
	public void init()
	{
		m_meeting_gridView = (ListView ) this.findViewById(R.id.imm_gridview_meetingid);
		mCountOnline = (TextView) findViewById(R.id.imm_tvCount);
		m_addusermsm = (Button)findViewById(R.id.imm_adduser);
		m_adduserphone = (Button)findViewById(R.id.imm_adduserphone);
		m_adduserweixin = (Button)findViewById(R.id.imm_adduserweixin);
		m_room_mode = (Button)findViewById(R.id.imm_room_mode);
		m_online_please_id = (Button)findViewById(R.id.imm_online_please_id);
		imm_room_info = (TextView)findViewById(R.id.imm_room_info);
		imm_room_mode_icon = (ImageView)findViewById(R.id.imm_room_mode_icon);
		imm_room_mode_layout = (LinearLayout)findViewById(R.id.imm_room_mode_layout);
		imm_online_please_id_layout = (LinearLayout)findViewById(R.id.imm_online_please_id_layout);
		imm_room_info_layout = (LinearLayout)findViewById(R.id.imm_room_info_layout);
		
		m_addusermsm.setOnClickListener(this);
		m_adduserphone.setOnClickListener(this);
		m_adduserweixin.setOnClickListener(this);
		// The mode and online invite rows get listeners on the whole row layout, so onClick
		// compares against the layout IDs rather than the inner buttons.
		imm_room_mode_layout.setOnClickListener(this);
		imm_online_please_id_layout.setOnClickListener(this);
		
		m_adduserweixin.setVisibility(View.VISIBLE);
		// 判断是否有主持人
		if(!UserStatus.isAdminControl()){
			imm_online_please_id_layout.setClickable(false);
			imm_room_mode_layout.setClickable(false);
			imm_online_please_id_layout.setVisibility(View.GONE);
			imm_room_mode_layout.setVisibility(View.GONE);
			m_online_please_id.setTextColor(m_context.getResources().getColor(R.color.imm_gray_font));
			m_room_mode.setTextColor(m_context.getResources().getColor(R.color.imm_gray_font));
			// Only bAdminMode is checked here; the constructor calls updateUserList right after
			// init, which rewrites this text using the speak-free flag as well.
			if(UserStatus.bAdminMode){
				imm_room_info.setText(m_context.getString(R.string.imm_room_mode_master)
						+" "+ActiveMeeting7Activity.mRoomName+"("+ActiveMeeting7Activity.m_roomid+")");
			}else{
				imm_room_info.setText(m_context.getString(R.string.imm_room_mode_free)
						+" "+ActiveMeeting7Activity.mRoomName+"("+ActiveMeeting7Activity.m_roomid+")");
			}
			
		}else{
			// With admin control the read-only info line is hidden, and the button text and icon
			// show the action that is available.
			imm_room_info_layout.setVisibility(View.GONE);
			if(UserStatus.bAdminMode){
				m_room_mode.setText(m_context.getString(R.string.imm_room_mode_close_master));
				imm_room_mode_icon.setImageResource(R.drawable.imm_room_mode_icon_master);
			}else{
				m_room_mode.setText(m_context.getString(R.string.imm_room_mode_open_master));
				imm_room_mode_icon.setImageResource(R.drawable.imm_room_mode_icon_free);
			}
		}
		
		// 非匿名用户隐藏在线邀请
		if(userType != 0){
			// updateUserList() keeps it hidden.
			imm_online_please_id_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Both the online invite row and the message button open the same invite input screen.
		int id = v.getId();
		if (id == R.id.imm_online_please_id_layout) {
			m_context.goInviteActivityInputActivity();
		} else if (id == R.id.imm_adduser) {
			m_context.goInviteActivityInputActivity();
		} else if (id == R.id.imm_adduserphone) {
			m_context.goCallPhoneActivity();
		} else if (id == R.id.imm_adduserweixin) {
			wechatShare(1);
		} else if (id == R.id.imm_room_mode_layout) {
			// Flips bAdminMode before sending the matching native status changes; admin mode and
			// speak-free mode are always set opposite to each other.
			if(UserStatus.bAdminMode){
				UserStatus.bAdminMode = !UserStatus.bAdminMode;
				m_context.nativeChangeClassStatus(UserStatus.TUT_ADMIN_MODE, false);
				m_context.nativeChangeClassStatus(UserStatus.TUT_SPEAKFREE_MODE, true);
				m_context.CloseAdminMode();
			}else{
				UserStatus.bAdminMode = !UserStatus.bAdminMode;
				m_context.nativeChangeClassStatus(UserStatus.TUT_ADMIN_MODE, true);
				m_context.nativeChangeClassStatus(UserStatus.TUT_SPEAKFREE_MODE, false);
				// Entering admin mode in room type 0 stops broadcasting user 0 on channel 0, with
				// voice, before SpeakOpen and OpenbAdminMode run.
				if( ActiveMeeting7Activity.m_roomtype == 0 && 
						UserStatus.isAdminControl())
				{
					m_context.nativeCastUserVideo(0,0,false);
					m_context.nativeCastUserVoice(0,false);
					m_context.SpeakOpen();
				}
				m_context.OpenbAdminMode();
			}
			// Records that admin mode was on at least once; nothing here sets this back to false.
			if(UserStatus.bAdminMode) ActiveMeeting7Activity.m_firstIsAdmin = true;
			// Updates the button label and own-video broadcast for the new mode.
			Setm_AdminMode_BtnShow();
		}
	}
	
	/**
	 * Static, so a single progress dialog is shared by every caller; exceptions while showing or
	 * closing it are ignored.
	 */
	private static ProgressDialog progressDialog = null; 
	public static void showProgressDialog(final CallPhoneActivity activity) {
		try{
			// closeProgressDialog sets the field to null, so a new dialog is built for the given
			// activity on every call.
			closeProgressDialog();
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity,R.style.imm_dialog);
			}
			progressDialog.setMessage("正在拨号，请稍后");
			progressDialog.show();
		}catch(Exception ex){}
	}
	/**
	 * 关闭消息框。
	 */
	public static void closeProgressDialog() {
		// Dismisses the dialog and drops the reference, so the next show starts fresh; this is a
		// no-op when none is open.
		try{
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}catch(Exception ex){}
	}
	/**
	 * Acts only for a user holding admin control. Leaving admin mode shows the open label and sets
	 * m_firstSpeakOpen. Entering it shows the close label, broadcasts or stops this user's own
	 * channel 0 by m_ShowMyVideoCloseBtn, and clears m_firstSpeakOpen.
	 */
	public void Setm_AdminMode_BtnShow(){
		if(UserStatus.isAdminControl()){
			if(!UserStatus.bAdminMode){
				m_room_mode.setText(m_context.getString(R.string.imm_room_mode_open_master));
				m_context.m_firstSpeakOpen = true;
			}else{
				m_room_mode.setText(m_context.getString(R.string.imm_room_mode_close_master));
				if(ActiveMeeting7Activity.m_ShowMyVideoCloseBtn){
					m_context.nativeCastUserVideo(UserStatus.mMyUserID,0,true);
				}else{
					m_context.nativeCastUserVideo(UserStatus.mMyUserID,0,false);
				}
				if(m_context.m_firstSpeakOpen)m_context.m_firstSpeakOpen = false;
			}
		}
	}
}
