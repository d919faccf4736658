/*
 * Shows the members of one room and lets the user either enter that room's meeting or return to
 * the join screen. The Room arrives as the "Room" parcelable extra. processLogic binds the adapter
 * to roomList and starts RoomAsyncTask, which fetches users for the room's roomId and courseId
 * through getData; on status 200 it appends them to roomList and refreshes the list. The enter
 * button builds a MeetingInfo from the room and stored preferences and hands it to StartMeeting.
 * findViewById reads preferences through mContext, so loadViewLayout, which assigns mContext, has
 * to run before it.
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

import com.evnolia.android.ActiveMeeting7.R;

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

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CreateOrgRoomInfoActivity extends BaseActivity {
	public static final String TAG = CreateOrgRoomInfoActivity.class
			.getSimpleName();
	private TitleBarView mTitleBarView;
	private LoadingView mLoadingView;
	private LinearLayout title_come_back;
	private TextView create_room_info_null;
	private Button create_org_info_close, create_org_info_enter;
	private Context mContext;
	private CreateOrgRoomInfoAdapter roomUserAdapter;
	/**
	 * Backing list shared with roomUserAdapter; the task appends into this same instance, so
	 * notifyDataSetChanged is enough to show the new rows.
	 */
	private List<RoomUser> roomList = new ArrayList<RoomUser>();
	private ListView roomUserListView;
	private Room room;
	private CreateRoomInfo roomInfo;
	private SharedPreferences sp;
	private int userId;
	private int roomType = 2;
	private int roomStd = 384;
	private String enterpriseName = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title back arrow and the close button both leave through gotoJoinRoomCreate.
		case R.id.title_come_back:
			gotoJoinRoomCreate();
			break;
		case R.id.create_org_info_close:
			gotoJoinRoomCreate();
			break;
		case R.id.create_org_info_enter:
			startMeeting(room);
			break;
		}
	}

	private void gotoJoinRoomCreate() {
		Intent intent = new Intent(mContext, JoinRoomActivity.class);
		// Tags the intent with CreateOrgRoomInfoActivityComeBack under the key TAG, then finish
		// removes this screen so it is not left behind JoinRoomActivity.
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

		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		enterpriseName = sp.getString("enterprisename", "");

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
		anim.setFillAfter(true); // 使停留在结束位置

		// The adapter is attached before the task runs, so results only need a refresh. room must
		// be read before execute because getData reads room.roomId and room.courseId.
		roomUserAdapter = new CreateOrgRoomInfoAdapter(mContext, roomList);
		roomUserListView.setAdapter(roomUserAdapter);
		room = getIntent().getParcelableExtra("Room");
		new RoomAsyncTask(mLoadingView).execute(0);
	}

	@Override
	protected void setListener() {
		create_org_info_close.setOnClickListener(this);
		create_org_info_enter.setOnClickListener(this);
		title_come_back.setOnClickListener(this);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.create_org_room_info);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}

	private void getData(final List<RoomUser> recentRoomList,
			final Response response) {
		// Builds the room-user request. The callback copies status and info into the caller's
		// Response and appends the users to recentRoomList; a null user list leaves recentRoomList
		// unchanged.
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_room_info_user;
		request.jsonParser = new RoomUserParser();
		TreeMap<String, String> roomMap = new TreeMap<String, String>();
		request.requestDataMap = roomMap;
		roomMap.put("roomId", room.roomId + "");
		roomMap.put("courseId", room.courseId + "");

		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request,
				new SOAServiceUtils.DataCallback<List<RoomUser>>() {
					@Override
					public void processData(List<RoomUser> users,
							int status, String info) {
						response.info = info;
						response.status = status;
						if (users != null) {
							recentRoomList.addAll(users);
						}
					}
				});
	}

	/**
	 * Fetches users into its own recentRoomList, which is merged into roomList only in
	 * onPostExecute.
	 */
	private class RoomAsyncTask extends AsyncTaskBase {

		List<RoomUser> recentRoomList = new ArrayList<RoomUser>();

		public RoomAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			getData(recentRoomList, response);
			// Returns whatever status the callback has written into response by the time getData
			// returns.
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// -1 shows the network error dialog and 200 merges the users. Any other status, such
			// as 500, does neither, and the empty-state check below still runs.
			if (result == -1) {
				CommonUtil.showInfoDialog(mContext,
						mContext.getString(R.string.net_error));
			}
			if (result == 200) {
				roomList.addAll(recentRoomList);
				roomUserAdapter.notifyDataSetChanged();
			}
			// With no rows, the placeholder text is shown and is also set as the list's empty
			// view.
			if (roomList.size() > 0) {
				create_room_info_null.setVisibility(View.GONE);
			} else {
				create_room_info_null.setVisibility(View.VISIBLE);
				roomUserListView.setEmptyView(create_room_info_null);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * 开始会议
	 * 
	 * @param room
	 */
	private void startMeeting(Room room) {
		StartMeeting startMeeting = new StartMeeting();
		MeetingInfo meetingInfo = getMeetingInfo(room);

		// A non-blank enterprise name replaces the username set by getMeetingInfo with the stored
		// orgloginname.
		if(StringUtils.isNotBlank(enterpriseName)){//判断是否是企业用户
			meetingInfo.enterprisename = enterpriseName;
			meetingInfo.username = sp.getString("orgloginname", "");
		}
		
		startMeeting.start(mContext, meetingInfo);
	}

	/**
	 * 获得会议信息
	 * 
	 * @param room
	 * @return 会议信息
	 */
	private MeetingInfo getMeetingInfo(Room room) {
		MeetingInfo meetingInfo = new MeetingInfo();
		meetingInfo.roomId = room.roomId;
		meetingInfo.roompass = room.roomPass;
		String nickname = sp.getString("nickname", "");
		String username = sp.getString("username", "");
		String userpass = sp.getString("password", "");
		meetingInfo.isAnonymous = 0;
		// A missing nickname becomes guest followed by CommonUtil.getRandomCode(4). Username and
		// password default to empty strings when they are not stored.
		if (nickname == null || "".equals(nickname)) {
			nickname = "guest" + CommonUtil.getRandomCode(4);
		}
		meetingInfo.nickname = nickname;
		meetingInfo.username = username;
		meetingInfo.userpass = userpass;
		meetingInfo.userType = 1;
		return meetingInfo;
	}
}
