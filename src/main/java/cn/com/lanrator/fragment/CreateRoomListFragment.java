/*
 * Lists the rooms returned for the stored user id in a pull-to-refresh list. Tapping a room opens
 * ContactFragmentActivity with that Room and a contact limit of 4. The footer entry first asks the
 * server whether a scheduled room exists before it opens CreateRoomActivity. In onCreateView,
 * findView must run before the other setup steps, which use the views and userId it sets. Each
 * background task hands a fresh Response to a request helper, reads it after the helper returns
 * and touches the UI only in onPostExecute.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.adapter.CreateRoomAdapter;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.CustomListView;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;

import com.gallelor.android.ActiveMeeting7.ContactFragmentActivity;
import com.gallelor.android.ActiveMeeting7.CreateRoomActivity;
import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CreateRoomListFragment extends Fragment {
	private static final String TAG = "CreateRoomListFragment";
	
	/**
	 * Hosting activity, set in onCreateView and used for requests, dialogs and intents.
	 */
	private Context mContext;

	private CustomListView mCustomListView;
	private LoadingView mLoadingView;
	private TitleBarView mTitleBarView;
	// 创建会议
	private View create_list_item_footer;
	private View create_list_item_textviewfooter;
	private LinearLayout join_list_item_footer_layout;
	private TextView join_list_item_others_info;
	private ImageView room_info_title_icon;

	private CreateRoomAdapter createRoomAdapter;
	/**
	 * Shared with the adapter; only changed in onPostExecute, followed by notifyDataSetChanged.
	 */
	private List<Room> roomList = new ArrayList<Room>();

	private View mBaseView;

	private SharedPreferences sp;
	/**
	 * Stored user id, 0 when none is saved; sent with every request.
	 */
	private int userId;
	private String enterprisename;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_join_list, null);

		create_list_item_footer = inflater.inflate(
				R.layout.join_list_item_footer_context, null);
		create_list_item_textviewfooter = inflater.inflate(
				R.layout.create_list_item_textviewfooter, null);

		findView();

		initTitle();

		setListener();

		processLogic();

		return mBaseView;
	}

	/**
	 * find view from layout
	 */
	private void findView() {

		mCustomListView = (CustomListView) mBaseView
				.findViewById(R.id.lv_join_roomList);
		// Row highlight for presses comes from this selector drawable.
		mCustomListView.setSelector(mContext.getResources().getDrawable(R.drawable.custome_listview_item_seletor));

		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);

		join_list_item_footer_layout = (LinearLayout) create_list_item_footer
				.findViewById(R.id.join_list_item_footer_layout);
		join_list_item_others_info = (TextView) create_list_item_footer
				.findViewById(R.id.join_list_item_others_info);
		room_info_title_icon = (ImageView) create_list_item_footer
				.findViewById(R.id.room_info_title_icon);

		// textview title -- create_list_item_footer
		join_list_item_others_info.setText(R.string.create_room_more);
		room_info_title_icon.setImageResource(R.drawable.join_list_icon_title_more);

		sp = SpUtil.getSharePerference(mContext);
		// Must be read before processLogic starts the load that sends it.
		userId = sp.getInt("userId", 0);
		enterprisename = sp.getString("enterprisename", "");

	}

	private void addFooter() {
		// The footers are attached only after the first successful load, so they appear below the
		// rooms.
		mCustomListView.addFooterView(create_list_item_footer, null, true);
		mCustomListView.addFooterView(create_list_item_textviewfooter);
	}

	/**
	 * initiate title
	 */
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);

		mTitleBarView.setTitleText(R.string.create_room_title);
	}

	/**
	 * 设置点击footter后的监听
	 * 
	 */
	private void setListener() {
		join_list_item_footer_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The footer does not open the create screen directly; CheckRoomExistCourseTask
				// decides from the server's answer.
				new CheckRoomExistCourseTask().execute(0);
			}
		});

		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows with id -1, such as the footers, are ignored; other ids index roomList
				// directly, so they must match room positions.
				if (id != -1) {
					Room room = roomList.get((int) id);
					
					Intent intentContact = new Intent(mContext, ContactFragmentActivity.class);
					intentContact.putExtra(START_ROOM_INFO, room);
					// The contact screen gets the Room plus a limit of 4 under the keys declared
					// at the end of this class.
					intentContact.putExtra(START_ROOM_CONTACT_LIMIT, 4);
					mContext.startActivity(intentContact);
				}
			}
		});
	}

	/**
	 * 设置适配器与下拉刷新，并加载数据
	 */
	private void processLogic() {
		createRoomAdapter = new CreateRoomAdapter(mContext, roomList);
		if (createRoomAdapter != null) {
			createRoomAdapter.setFragmentManager(getActivity()
					.getSupportFragmentManager());
		}
		mCustomListView.setAdapter(createRoomAdapter);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each pull starts a new AsyncRefresh that replaces the list on success.
				new AsyncRefresh().execute(0);
			}
		});
		// Loading more is off; the full list comes from one request.
		mCustomListView.setCanLoadMore(false);

		new RoomAsyncTask(mLoadingView).execute(0);
	}

	/**
	 * Requests the user's rooms and, in the callback, copies the result code and message into
	 * response and appends any non-null rooms to recentRoomList. Callers read both as soon as this
	 * returns.
	 */
	private void getData(final List<Room> recentRoomList, final Response response) {
		Request request = new Request();

		request.context = mContext;

		request.requestUrl = R.string.api_method_host_room_get;

		request.jsonParser = new RoomParser();

		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();

		request.requestDataMap = requestDataMap;

		requestDataMap.put("userId", userId + "");

		SOAServiceUtils soa = new SOAServiceUtils();

		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<Room>>() {

			@Override
			public void processData(List<Room> rooms, int resultCode,
					String message) {
				response.info = message;
				response.status = resultCode;
				if (rooms != null) {
					recentRoomList.addAll(rooms);
				}

			}

		});
	}
	
	/**
	 * Asks whether the user already has a scheduled room, storing the code in response.result. A
	 * null code is stored as 500, so the caller takes its failure branch.
	 */
	private void checkExistCourseFromServer(final Response response) {
		Request request = new Request();

		request.context = mContext;

		request.requestUrl = R.string.api_method_room_exists_course;

		request.jsonParser = new IntegerParser();

		TreeMap<String, String> requestParam = new TreeMap<String, String>();

		requestParam.put("userId", userId + "");

		request.requestDataMap = requestParam;
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {
			@Override
			public void processData(Integer existCode, int resultCode,
					String message) {
				int result = 500;
				if (existCode != null) {
					result = existCode;
				}

				response.result = result;
				response.status = resultCode;
				response.info = message;
			}

		});
	}

	/**
	 * 刷新
	 * 
	 * 
	 */
	private class AsyncRefresh extends
			AsyncTask<Integer, Integer, List<Room>> {
		/**
		 * Set in doInBackground and read later in onPostExecute.
		 */
		private int status;
		private List<Room> recentRoomList = new ArrayList<Room>();

		@Override
		protected List<Room> doInBackground(Integer... params) {

			Response response = new Response();

			getData(recentRoomList, response);

			status = response.status;

			return recentRoomList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Room> result) {
			super.onPostExecute(result);

			// -1 means a network error; the dialog is shown, but the refresh indicator is still
			// reset below.
			if (status == -1) {
				CommonUtil.showInfoDialog(mContext,
						mContext.getString(R.string.net_error));
			}

			if (result != null) {
				if (status == 200) {
					// Clear then add replaces all rows, so 5 old rooms and 2 new ones leave
					// exactly 2.
					roomList.clear();
					roomList.addAll(result);
					mLoadingView.setVisibility(View.GONE);
				}

			}
			// Called on every outcome, so a failed refresh still ends the pull state.
			createRoomAdapter.notifyDataSetChanged();
			mCustomListView.onRefreshComplete();
		}

	}

	/**
	 * Initial load that shows the LoadingView through AsyncTaskBase.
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
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result == -1) {
				CommonUtil.showInfoDialog(mContext,
						mContext.getString(R.string.net_error));
			}

			// Only 200 fills the list and attaches the footers; on any other code the list stays
			// empty and has no create entry.
			if (result == 200) {
				roomList.addAll(recentRoomList);
				createRoomAdapter.notifyDataSetChanged();
				addFooter();
			}

		}
	}

	/**
	 * 检查是否有预约会议存在
	 * 
	 * 
	 */
	private class CheckRoomExistCourseTask extends
			AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			Response response = new Response();

			checkExistCourseFromServer(response);

			return (Integer) response.result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// 200 means a scheduled room exists and creation is refused with a notice. 405 means
			// none exists and the create screen opens. Anything else, including 500 from a null
			// code, shows the fetch-failed dialog.
			if (200 == result) {
				CommonUtil.showInfoDialog(mContext,
						getString(R.string.create_room_preroom));

			} else if( 405 == result ){
				Intent intent = new Intent(mContext, CreateRoomActivity.class);
				startActivity(intent);
			} else {
				CommonUtil.showInfoDialog(mContext,
						getString(R.string.get_data_from_fail));
			}
		}
	}


	/**
	 * Intent extra keys read by the contact screen: the chosen Room and the contact limit.
	 */
	public static final String START_ROOM_INFO = "imm.contact.start.room";
	public static final String START_ROOM_CONTACT_LIMIT = "imm.contact.start.room.limit";
}
