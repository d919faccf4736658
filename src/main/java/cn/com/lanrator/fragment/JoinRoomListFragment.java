/*
 * Lists the meeting rooms a user can join, lets them search rooms by text, and starts a meeting
 * when a room row is tapped. onCreateView inflates the list, header and footer views, then
 * findView, initTitle, setListener and processLogic run in that order, because later steps use the
 * views and preferences that earlier ones set up. Room data comes from getData or getDataFilter
 * and reaches the list through roomList or roomList_filter, updated on the UI thread in
 * onPostExecute. Search text goes through a one-second Timer and timerHandler before
 * AsyncRoomFilter queries the server.
 */
package cn.com.lanrator.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.com.lanrator.adapter.JoinRoomAdapter;
import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.sort.ClearEditText;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.CustomListView;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;

import com.gallelor.android.ActiveMeeting7.JoinRoomActivity;
import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class JoinRoomListFragment extends Fragment {
	private View mBaseView;
	private JoinRoomActivity mContext;
	private CustomListView mCustomListView;
	private JoinRoomAdapter joinRoomAdapter;
	private static final String TAG = "JoinRoomListFragment";
	/**
	 * Backs the adapter in normal mode; RoomAsyncTask appends to it and AsyncRefresh replaces its
	 * contents, so the adapter must be notified after each change.
	 */
	private List<Room> roomList = new ArrayList<Room>();
	/**
	 * Search results; filterData empties it on every text change, and AsyncRoomFilter fills it and
	 * binds a new adapter to it.
	 */
	private List<Room> roomList_filter = new ArrayList<Room>();
	private View filter_search_input;
	private View join_list_item_textviewfooter;
	private View joinRoomEdit;
	private LinearLayout join_list_item_footer_layout;
	private ProgressDialog progressDialog;
	private SharedPreferences sp;
	private int userId;
	private ClearEditText mClearEditText;
	private String searchValue;
	private String nickname;
	private String username;
	private String userpass;
	private LoadingView mLoadingView;
	private TitleBarView mTitleBarView;
	/**
	 * Device phone number sent with the room query; processLogic stores "" in place of null.
	 */
	private String mobiles = "";
	
	private String enterpriseName = "";

	/**
	 * Pending search delay; only one is kept, since filterData cancels the previous Timer before
	 * scheduling a new one.
	 */
	Timer timer = null;
	public static final String LOGED_ROOM_INFOS = "loged.room.infos.storage";

	public List<Room> getRoomList() {
		return roomList;
	}
	
	private OnButtonClick onButtonClick;
	
	
	public OnButtonClick getOnButtonClick() {
		return onButtonClick;
	}

	public void setOnButtonClick(OnButtonClick onButtonClick) {
		this.onButtonClick = onButtonClick;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = (JoinRoomActivity) getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_join_list, null);
		joinRoomEdit = inflater.inflate(R.layout.join_list_item_footer_context,
				null);
		join_list_item_textviewfooter = inflater.inflate(
				R.layout.join_list_item_textviewfooter, null);
		filter_search_input = inflater.inflate(R.layout.search_input, null);
		// Emptied before loading so a recreated view does not keep rooms from an earlier load;
		// RoomAsyncTask only appends.
		roomList.clear();
		findView();
		initTitle();
		setListener();
		processLogic();
		return mBaseView;
	}

	private void findView() {
		mCustomListView = (CustomListView) mBaseView
				.findViewById(R.id.lv_join_roomList);
		mCustomListView.setSelector(mContext.getResources().getDrawable(R.drawable.custome_listview_item_seletor));
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		mClearEditText = (ClearEditText) filter_search_input
				.findViewById(R.id.search_input);
		join_list_item_footer_layout = (LinearLayout) joinRoomEdit
				.findViewById(R.id.join_list_item_footer_layout);
		sp = SpUtil.getSharePerference(mContext);
		// A missing userId reads as 0, which isNeedSearch treats as not logged in.
		userId = sp.getInt("userId", 0);
		nickname = sp.getString("nickname", "");
		if (nickname == null || "".equals(nickname)) {
			// Fallback display name, a "guest" prefix plus a random code of length 4.
			nickname = "guest" + CommonUtil.getRandomCode(4);
		}
		enterpriseName = sp.getString("enterprisename", "");
	}

	/**
	 * Runs only after a successful first load; the search header appears only for users that
	 * isNeedSearch accepts.
	 */
	private void addFooter() {
		if (isNeedSearch()) {
			mCustomListView.addHeaderView(filter_search_input);
		}
		mCustomListView.addFooterView(joinRoomEdit);
		mCustomListView.addFooterView(join_list_item_textviewfooter);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.join_room_title);
	}

	private void setListener() {
		// The footer opens another fragment in place of this one and hands it the rooms loaded so
		// far.
		join_list_item_footer_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JoinRoomOthersFragment joinRoomOthersFragment = new JoinRoomOthersFragment();
				joinRoomOthersFragment.setRoomList(getRoomList());
				FragmentManager fm = getFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.replace(R.id.fl_content, joinRoomOthersFragment,
						"tag");
				fragmentTransaction.commit();
			}
		});

		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header and footer rows report an id of -1 and are ignored; any other row is the
				// room the current adapter shows there.
				if (id != -1) {
					Room room = (Room) parent.getItemAtPosition(position);
					startMeeting(room);
				}
			}
		});

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit restarts the search delay through filterData.
				mClearEditText.requestFocus();
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mClearEditText.requestFocus();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// joinRoomAdapter exists by now because onCreateView, which calls processLogic, runs
		// before onResume.
		joinRoomAdapter.notifyDataSetChanged();
	}

	private void processLogic() {
		mobiles = CommonUtil.getPhoneNumber(mContext);
		if(mobiles == null){
			mobiles = "";
		}
		joinRoomAdapter = new JoinRoomAdapter(mContext, roomList);
		mCustomListView.setAdapter(joinRoomAdapter);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncRefresh().execute(0);
			}
		});
		mCustomListView.setCanLoadMore(false);
		// First load; the LoadingView is passed in, and the footers are added only when this task
		// reports status 200 or 0.
		new RoomAsyncTask(mLoadingView).execute(0);
		datas.clear();
		// Stored value is a comma-separated list, split into datas one entry per piece.
		String roomInfos = sp.getString(LOGED_ROOM_INFOS, "");
		String[] strs = CommonUtil.getNode(roomInfos, ",");
		for (int i = 0; i < strs.length; i++) {
			datas.add(strs[i]);
		}
		username = sp.getString("loginname", "");
		userpass = sp.getString("password", "");
		// startMeeting reads this field, not enterpriseName, to decide on an enterprise join.
		enterprisename = sp.getString("enterprisename", "");
	}
	

	/**
	 * Fills recentRoomList and response from the room-list service; callers read response.status
	 * right after this returns.
	 */
	private void getData(final List<Room> recentRoomList,
			final Response response) {
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_join_room_get;
		request.jsonParser = new RoomParser();
		TreeMap<String, String> params = new TreeMap<String, String>();
		request.requestDataMap = params;
		// TreeMap keeps the request parameters sorted by key.
		params.put("userId", userId + "");
		params.put("mobiles", mobiles);
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<Room>>() {
			@Override
			public void processData(List<Room> rooms, int status,
					String info) {
				response.info = info;
				response.status = status;
				// A null room list adds nothing, but the demo rooms below are still appended.
				if (rooms != null) {
					recentRoomList.addAll(rooms);
				}
				/*
				 * 添加演示房间data
				 */
				Room demoRoom = new Room();
				// Demo room ids are parsed from string resources, so a non-numeric resource would
				// throw NumberFormatException here.
				demoRoom.roomId = Integer.parseInt(mContext.getString(R.string.demo_room_id));
				demoRoom.roomName = mContext.getString(R.string.demo_room_name);
				demoRoom.roomPass = mContext.getString(R.string.demo_room_pass);
				demoRoom.isPermRoom = 0;
				demoRoom.userRole = 2;
				demoRoom.startTime = mContext.getString(R.string.demo_room_time);
				
				Room demoRoom1 = new Room();
				demoRoom1.roomId = Integer.parseInt(mContext.getString(R.string.demo_room_id_1276));
				demoRoom1.roomName = mContext.getString(R.string.demo_room_name_1276);
				demoRoom1.roomPass = mContext.getString(R.string.demo_room_pass_1276);
				demoRoom1.isPermRoom = 0;
				demoRoom1.userRole = 2;
				demoRoom1.startTime = mContext.getString(R.string.demo_room_time);
				
				recentRoomList.add(demoRoom);
				recentRoomList.add(demoRoom1);
			}
		});
	}

	/**
	 * Same flow as getData but queries the search service with the current searchValue and appends
	 * only one demo room.
	 */
	private void getDataFilter(final List<Room> recentRoomList,
			final Response response) {
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_join_room_search;
		request.jsonParser = new RoomParser();
		TreeMap<String, String> params = new TreeMap<String, String>();
		request.requestDataMap = params;
		params.put("userId", userId + "");
		params.put("searchValue", searchValue);
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<Room>>() {
			@Override
			public void processData(List<Room> rooms, int status,
					String info) {
				response.info = info;
				response.status = status;
				if (rooms != null) {
					recentRoomList.addAll(rooms);
				}
				/*
				 * 添加演示房间data
				 */
				Room demoRoom = new Room();
				demoRoom.roomId = Integer.parseInt(mContext.getString(R.string.demo_room_id));
				demoRoom.roomName = mContext.getString(R.string.demo_room_name);
				demoRoom.roomPass = mContext.getString(R.string.demo_room_pass);
				demoRoom.isPermRoom = 0;
				demoRoom.userRole = 2;
				demoRoom.startTime = mContext.getString(R.string.demo_room_time);
				recentRoomList.add(demoRoom);
			}

		});
	}

	/**
	 * Debounces searching: typing "a" then "b" 200 ms apart cancels the first timer, so one search
	 * for "ab" starts about 1200 ms after the first key.
	 */
	private void filterData(String filter) {
		searchValue = filter;
		roomList_filter.clear();
		// Non-blank text schedules a delayed search; blank text cancels it and shows the full list
		// again.
		if (!StringUtils.isBlank(filter)) {
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					timerHandler.sendMessage(message);
				}
			};
			// The TimerTask runs on the Timer's own thread, so it only posts message 1 and leaves
			// the UI work to timerHandler.
			timer.schedule(timerTask, 1000);

		} else {
			if (timer != null) {
				timer.cancel();
			}
			// Rebinding roomList undoes the adapter that AsyncRoomFilter put on roomList_filter,
			// and the refresh listener is set up again.
			joinRoomAdapter = new JoinRoomAdapter(mContext, roomList);
			mCustomListView.setAdapter(joinRoomAdapter);
			mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new AsyncRefresh().execute(0);
				}
			});
			mCustomListView.setCanLoadMore(false);
		}
	}

	/**
	 * True only when a stored userId is above 0 and userType equals 1; for example userId 5 with
	 * userType 2 gives false.
	 */
	private boolean isNeedSearch() {
		boolean isNeedSearch = false;
		int userType = sp.getInt("userType", 0);
		int userId = sp.getInt("userId", 0);
		if (userId > 0 && userType == 1) {
			isNeedSearch = true;
		}
		return isNeedSearch;
	}

	/**
	 * Builds MeetingInfo from the room and stored login data and hands it to StartMeeting.
	 */
	private void startMeeting(Room room){
		StartMeeting startMeeting = new StartMeeting();
		MeetingInfo meetingInfo = new MeetingInfo();
		meetingInfo.roomId = room.roomId;
		meetingInfo.roompass = room.roomPass;
		// Reads the nickname again from preferences, so the guest fallback made in findView does
		// not apply here.
		String nickname = sp.getString("nickname", "");
		//判断是否是企业密码加入房间
		if (StringUtils.isNotBlank(enterprisename)) {
			meetingInfo.enterprisename = enterprisename;
			// Overwrites the username field itself, so later calls also use the enterprise login
			// name.
			username = sp.getString("orgloginname", "");
		}
		
		// Permanent rooms or role 1 join with stored credentials, using the host name if no
		// nickname is stored; demo rooms have isPermRoom 0 and userRole 2, so they join
		// anonymously.
		if(room.isPermRoom == 1 || room.userRole == 1){
			meetingInfo.isAnonymous = 0;
			meetingInfo.username = username;
			meetingInfo.userpass = userpass;
			if(nickname == null || "".equals(nickname)){
				nickname = room.hostName;
			}
		}else{
			meetingInfo.isAnonymous = 1;
			if(nickname == null || "".equals(nickname)){
				nickname = "guest"+CommonUtil.getRandomCode(4);
			}
		}
		meetingInfo.nickname = nickname;
		// Passes the room's role as the meeting user type.
		meetingInfo.userType = room.userRole;
		startMeeting.start(mContext,meetingInfo);
	}

	/**
	 * Pull-to-refresh load that replaces roomList only on status 200.
	 */
	private class AsyncRefresh extends
			AsyncTask<Integer, Integer, List<Room>> {
		private int status;
		private List<Room> recentRoomList = new ArrayList<Room>();

		@Override
		protected List<Room> doInBackground(Integer... params) {
			Response response = new Response();
			getData(recentRoomList, response);
			// Status is copied here so onPostExecute can read it on the UI thread.
			status = response.status;
			return recentRoomList;
		}

		@Override
		protected void onPostExecute(List<Room> result) {
			super.onPostExecute(result);
			// Status -1 shows a network error dialog; any status other than 200 leaves the current
			// rows in place.
			if (status == -1) {
				CommonUtil.showInfoDialog(mContext,
						mContext.getString(R.string.net_error));
			}
			if (result != null&& status == 200) {
				roomList.clear();
				roomList.addAll(result);
				mLoadingView.setVisibility(View.GONE);
			}
			// Runs on every outcome so the refresh indicator is dismissed even after a failure.
			joinRoomAdapter.notifyDataSetChanged();
			mCustomListView.onRefreshComplete();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Search load triggered by timerHandler after the debounce delay.
	 */
	private class AsyncRoomFilter extends
			AsyncTask<Integer, Integer, List<Room>> {
		private int status;
		private List<Room> recentRoomList = new ArrayList<Room>();

		@Override
		protected List<Room> doInBackground(Integer... params) {
			Response response = new Response();
			getDataFilter(recentRoomList, response);
			status = response.status;
			return recentRoomList;
		}

		@Override
		protected void onPostExecute(List<Room> result) {
			super.onPostExecute(result);
			if (status == -1) {
				CommonUtil.showInfoDialog(mContext,
						mContext.getString(R.string.net_error));
			}
			// On failure roomList_filter stays as filterData left it, empty, and the empty list is
			// still bound below.
			if (result != null&& status == 200) {
				roomList_filter.clear();
				roomList_filter.addAll(result);
				mLoadingView.setVisibility(View.GONE);
			}
			// A new adapter is bound instead of notifying, which switches the list view from
			// roomList to search results.
			joinRoomAdapter = new JoinRoomAdapter(mContext, roomList_filter);
			mCustomListView.setAdapter(joinRoomAdapter);
			mCustomListView.setCanLoadMore(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	public interface OnButtonClick {
		void onClick();
	}

	/**
	 * Initial load, run once from processLogic; its base class receives the LoadingView.
	 */
	private class RoomAsyncTask extends AsyncTaskBase {
		List<Room> recentRoomList = new ArrayList<Room>();

		public RoomAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			getData(recentRoomList, response);
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == -1) {
				CommonUtil.showInfoDialog(mContext,
						mContext.getString(R.string.net_error));
			}
			// Status 0 is also treated as loaded, so rows and footers appear, and the saved userId
			// is then removed.
			if(result == 200 || result == 0){
				roomList.addAll(recentRoomList);
				joinRoomAdapter.notifyDataSetChanged();
				addFooter();
			}
			if(result == 0){
				SpUtil.removeSharedPerference(sp, "userId");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Entries read from LOGED_ROOM_INFOS in processLogic.
	 */
	private ArrayList<String> datas = new ArrayList<String>();

	/**
	 * Filled in processLogic and read by startMeeting to choose the enterprise join.
	 */
	private String enterprisename = "";

	/* 处理异步任务 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 定时任务
				// Starts the search, hides the keyboard from the search field, then clears the
				// timer so the next edit makes a new one.
				new AsyncRoomFilter().execute(1);
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
