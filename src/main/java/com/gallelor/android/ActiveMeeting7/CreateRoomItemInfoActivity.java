/*
 * Lists the members of a room that was just created and lets the user start the meeting in it. The
 * Room comes in as a Parcelable extra. processLogic binds an empty list to the adapter and starts
 * RoomAsyncTask. The task's getData asks the member endpoint for the room and course ids and
 * collects the users. onPostExecute then merges them into the adapter's list and chooses between
 * the list and the empty notice. The enter button builds a MeetingInfo from the Room and stored
 * preferences and hands it to StartMeeting.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.adapter.CreateOrgRoomInfoAdapter;
import cn.com.lanrator.fragment.AsyncTaskBase;
import cn.com.lanrator.parser.RoomUserParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.RoomUser;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CreateRoomItemInfoActivity extends BaseActivity {
	public static final String TAG = "CreateOrgRoomInfoActivity";
	private TitleBarView mTitleBarView;
	private LoadingView mLoadingView;
	private LinearLayout title_come_back;
	private ListView roomUserListView;
	/**
	 * The adapter's backing list. The shown code adds to it only in onPostExecute, which runs on
	 * the UI thread.
	 */
	private List<RoomUser> roomList = new ArrayList<RoomUser>();
	private CreateOrgRoomInfoAdapter roomUserAdapter;
	private SharedPreferences sp;
	private Context mContext;
	private int userId;
	private Room room;
	private CreateRoomInfo roomInfo;
	private int roomType = 2;
	private int roomStd = 384;
	private TextView create_room_info_null;
	private Button create_org_info_close;
	private Button create_org_info_enter;
	/**
	 * When this is non-blank, startMeeting sends the organisation login name instead of the
	 * personal username.
	 */
	private String enterpriseName="";//组织登录名称
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_come_back:
			gotoJoinRoomCreate();
			break;
		case R.id.create_org_info_close:
			gotoJoinRoomCreate();
			break;
		case R.id.create_org_info_enter:
			startMeeting(room);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击返回到加入房间页面
	 */
	private void gotoJoinRoomCreate(){
		Intent intent = new Intent(mContext, JoinRoomActivity.class);
		// Same marker extra that CreateRoomInfoActivity sends after a successful create.
		intent.putExtra("TAG", "CreateOrgRoomInfoActivityComeBack");
		startActivity(intent);
		finish();
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		title_come_back = (LinearLayout) findViewById(R.id.title_come_back);
		roomUserListView = (ListView) findViewById(R.id.org_create_room_info_userList);
		create_room_info_null = (TextView) findViewById(R.id.create_room_info_null);
		create_org_info_close = (Button) findViewById(R.id.create_org_info_close);
		create_org_info_enter = (Button) findViewById(R.id.create_org_info_enter);
		// 从偏好获得用户Id
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		enterpriseName = sp.getString("enterprisename", "");// 组织名称

		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.create_org_room_info);
		mContext = this;
	}

	@Override
	protected void processLogic() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.login_anim);
		anim.setFillAfter(true);
		roomUserAdapter = new CreateOrgRoomInfoAdapter(mContext, roomList);
		roomUserListView.setAdapter(roomUserAdapter);
		
		// 获取传过来的数据
		room = getIntent().getParcelableExtra("Room");
		// The argument 0 is never read by doInBackground.
		new RoomAsyncTask(mLoadingView).execute(0);
	}

	@Override
	protected void setListener() {
		create_org_info_close.setOnClickListener(this);
		create_org_info_enter.setOnClickListener(this);
		title_come_back.setOnClickListener(this);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.create_room_item_info);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}

	/**
	 * 调用SOA服务获取组织会议参会成员
	 */
	private void getData(final List<RoomUser> recentRoomList, final Response res) {
		// 定义异步请求、请求包含的内容
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_room_info_user;
		request.jsonParser = new RoomUserParser();
		final TreeMap<String, String> params = new TreeMap<String, String>();
		request.requestDataMap = params;

		params.put("roomId", room.roomId + "");
		params.put("courseId", room.courseId + "");
		SOAServiceUtils helper = new SOAServiceUtils();
		helper.getDataFromServer(request,
				new SOAServiceUtils.DataCallback<List<RoomUser>>() {
					@Override
					public void processData(List<RoomUser> users, int status, String info) {
						// The callback reports through res and recentRoomList, which
						// doInBackground and onPostExecute read afterwards.
						res.info = info;
						res.status = status;
							if (users != null) {
								recentRoomList.addAll(users);
							}else {
								// The toast is posted with runOnUiThread so it shows on the UI
								// thread whichever thread delivers the callback.
								runOnUiThread(new Runnable() { public void run() {
								CommonUtil.showToast(mContext, getString(R.string.create_item_info_hint), Toast.LENGTH_SHORT); } });
							}
						}
				});
	}

	private class RoomAsyncTask extends AsyncTaskBase {
		/**
		 * Each task collects into its own list. Only onPostExecute copies it into roomList.
		 */
		List<RoomUser> recentRoomList = new ArrayList<RoomUser>();

		public RoomAsyncTask(LoadingView mLoadingView) {
			super(mLoadingView);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response res = new Response();
			getData(recentRoomList, res);
			return res.status;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A status of -1 shows the network error dialog. Only 200 merges users. Any other code
			// just falls through to the empty check.
			if (result.intValue() == -1) {
				CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.net_error));
			}
			if (result.intValue() == 200) {
				if (recentRoomList.size() > 0) {
					roomList.addAll(recentRoomList);
					roomUserAdapter.notifyDataSetChanged();
				}
			}
			// The empty notice depends on the total list size. For example, status 200 with zero
			// users leaves roomList empty, so the notice is shown.
			if (roomList.size() > 0) {
				create_room_info_null.setVisibility(View.GONE);
			} else {
				create_room_info_null.setVisibility(View.VISIBLE);
				roomUserListView.setEmptyView(create_room_info_null);
			}
		}
	}
	
	/**
	 * 开始会议
	 */
	private void startMeeting(Room roomInfo) {
		StartMeeting start = new StartMeeting();
		MeetingInfo meetingInfo = getMeetingInfo(roomInfo);
		// This overrides the username set in getMeetingInfo with "orgloginname" and adds the
		// organisation name.
		if (StringUtils.isNotBlank(enterpriseName)) {
			meetingInfo.enterprisename = enterpriseName;
			meetingInfo.username = sp.getString("orgloginname", "");
		}
		start.start(mContext, meetingInfo);
	}

	private MeetingInfo getMeetingInfo(Room roomInfo) {
		MeetingInfo meetingInfo = new MeetingInfo();
		meetingInfo.roomId = roomInfo.roomId;
		meetingInfo.roompass = roomInfo.roomPass;
		String nick = sp.getString("nickname", "");
		String loginname = sp.getString("username", "");
		String pass = sp.getString("password", "");
		meetingInfo.isAnonymous = 0;
		// An empty nickname becomes "guest" followed by CommonUtil.getRandomCode(4).
		if (nick == null || "".equals(nick))
			nick = "guest" + CommonUtil.getRandomCode(4);
		meetingInfo.nickname = nick;
		meetingInfo.username = loginname;
		meetingInfo.userpass = pass;
		meetingInfo.userType = 1;
		return meetingInfo;
	}
}
