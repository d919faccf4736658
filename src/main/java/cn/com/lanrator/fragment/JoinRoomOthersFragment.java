/*
 * Lets the user join a meeting by typing a room number and password, with a drop-down of recently
 * joined rooms read from shared preferences. Pressing the join button checks that both fields are
 * filled, then runs an AsyncTask that sends them to a verify service off the UI thread. Back on
 * the UI thread, the returned status picks either an error toast or a meeting start. Before a
 * start, the stored account, the externally supplied room list and the room's login mode decide
 * the credentials used. A successful join is saved to the front of the history, and the title bar
 * back action swaps in JoinRoomListFragment.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.JoinRoomParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SOAServiceUtils.DataCallback;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.JoinRoomEditTextAndSpinnerView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.JoinRoomVo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;

import com.gallelor.android.ActiveMeeting7.JoinRoomActivity;
import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class JoinRoomOthersFragment extends Fragment {
	/**
	 * Preference key for the join history: "id|pass" entries joined by commas, most recent first.
	 */
	public static final String LOGED_ROOM_INFOS = "loged.room.infos.storage";
	/**
	 * In-memory copy of the history, loaded in processLogic and rewritten by storageRoom.
	 */
	private ArrayList<String> datas=new ArrayList<String>();
	private static final String TAG = "JoinRoomOthersFragment";
	private Context mContext;
	private View mBaseView;
	private TitleBarView mTitleBarView;
	private Button ll_join_room_other_btn;
	private EditText join_room_edit_pass;
	private SharedPreferences sp;
	private String nickname;
	private String enterpriseName = "";
	/**
	 * Read with default 0 in processLogic; 0 is treated as not logged in when choosing the login
	 * path.
	 */
	private int userId;
	/**
	 * Set from outside through setRoomList; searched after a 200 reply to pick up per-room
	 * password and role.
	 */
	private List<Room> roomList = new ArrayList<Room>();
	private JoinRoomEditTextAndSpinnerView mEditTextAndSpinnerView;

	private OnButtonClick onButtonClick;

	public List<Room> getRoomList() {
		return roomList;
	}

	public void setRoomList(List<Room> roomList) {
		this.roomList = roomList;
	}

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
		mBaseView = inflater.inflate(R.layout.join_list_item_footer, null);
		// The order matters: processLogic and setListener use the views that findViewById looks
		// up.
		findViewById();
		processLogic();
		setListener();
		return mBaseView;
	}
	private void processLogic(){
		sp = SpUtil.getSharePerference(mContext);
		
		// With no history stored, the empty default is passed to CommonUtil.getNode.
		String roomInfosStr = sp.getString(LOGED_ROOM_INFOS,"");
		String[] roomInfos = CommonUtil.getNode(roomInfosStr, ",");
		for (int i = 0; i < roomInfos.length; i++) {
			datas.add(roomInfos[i]);
		}
		// The same split entries feed both the drop-down and datas, so the list shown matches what
		// storageRoom later rewrites.
		mEditTextAndSpinnerView.setItemAdapter(roomInfos,-1);
		
		userId = sp.getInt("userId", 0);
		nickname = sp.getString("nickname", "");
		// Without a stored nickname, "guest" plus the result of CommonUtil.getRandomCode(4) is
		// used, and it is not saved back.
		if (nickname == null || "".equals(nickname)) {
			nickname = "guest" + CommonUtil.getRandomCode(4);
		}
		enterpriseName = sp.getString("enterprisename", "");
	}
	private void findViewById() {
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		ll_join_room_other_btn = (Button) mBaseView.findViewById(R.id.ll_join_room_other_btn);
		join_room_edit_pass = (EditText) mBaseView.findViewById(R.id.join_room_edit_pass);
		mEditTextAndSpinnerView =(JoinRoomEditTextAndSpinnerView)mBaseView.findViewById(R.id.join_room_edit_id);
		mEditTextAndSpinnerView.setHint(R.string.join_room_edit_id_hint);
		mEditTextAndSpinnerView.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEditTextAndSpinnerView.setTextSize(14);
		mEditTextAndSpinnerView.setWidth(230);
		mEditTextAndSpinnerView.setHeight(40);
		initTitle();
	}
	public void replaceFragment(JoinRoomListFragment fragment,String tag,boolean addToBackStack) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// Replaces whatever is in fl_content; the back arrow passes false, so no back stack entry
		// is added.
		fragmentTransaction.replace(R.id.fl_content, fragment,tag);
		if(addToBackStack){
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
	}
	private void initTitle(){
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.join_other_room_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JoinRoomListFragment joinRoomListFragment = new JoinRoomListFragment();
				replaceFragment(joinRoomListFragment,"tag", false);
			}
		});
	}
	
	private void setListener(){
		//加入会议
		ll_join_room_other_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String roomId = mEditTextAndSpinnerView.getText().toString().trim();
				String roompass = join_room_edit_pass.getText().toString().trim();
				// The room id is checked before the password, so with both empty only the room-id
				// toast appears.
				if(roomId==null||"".equals(roomId)){
					CommonUtil.showToast(mContext, getString(R.string.join_roomidOrmphone_isnull), Toast.LENGTH_SHORT);
					
				}else if(roompass==null||"".equals(roompass)){
					CommonUtil.showToast(mContext, getString(R.string.join_roompass_isnull), Toast.LENGTH_SHORT);
					
				}else{
					JoinRoomAsyncTast task = new JoinRoomAsyncTast();
					// Argument order is fixed: doInBackground reads params[0] as the room id and
					// params[1] as the password.
					task.execute(roomId,roompass);
				}
			}
		});
	}
	private class JoinRoomAsyncTast extends AsyncTask<String, Integer, JoinRoomVo> {
		private String roomId;
		private String roompass;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JoinRoomVo doInBackground(String... params) {
			Response response = new Response();
			// Kept in fields so onPostExecute can reuse the typed id and password after the
			// request.
			roomId = params[0];
			roompass = params[1];
			verifyJoinRoom(roomId, roompass, response);
			// The result is read straight after verifyJoinRoom returns, so it is only set if the
			// callback ran before that call returned; otherwise this is null.
			return (JoinRoomVo) response.result;
		}

		@Override
		protected void onPostExecute(JoinRoomVo result) {
			super.onPostExecute(result);
			int rescode = 0;
			// This local Integer hides the task's String roomId field; the typed id is reached
			// through this.roomId below.
			Integer roomId = 0;
			// A null result leaves rescode at 0, which falls through to the generic failure toast.
			if (result != null){
				rescode = result.status;
				roomId  = result.returnInfo;
			}
			if (400 == rescode) {
				CommonUtil.showToast(mContext, R.string.join_room_notexist,
						Toast.LENGTH_LONG);
			} else if (405 == rescode){
				CommonUtil.showToast(mContext, R.string.join_roompass_error, 
						Toast.LENGTH_LONG);
			} else if (200 == rescode) {
				StartMeeting startMeeting = new StartMeeting();
				MeetingInfo meetingInfo = new MeetingInfo();
				meetingInfo.roomId = roomId;
				meetingInfo.roompass = roompass;
				meetingInfo.isAnonymous = 1;
				meetingInfo.nickname = nickname;
				// A matching permanent room (isPermRoom 1) switches to account login with the
				// stored login name and the room's own password. An enterprise account uses
				// orgloginname instead. userRole 1 also sets userType 1.
				for (Room room : roomList) {
					if (room.roomId == meetingInfo.roomId) {
						if (room.isPermRoom == 1) {
							meetingInfo.isAnonymous = 0;
							meetingInfo.username = sp.getString("loginname",
									"");
							if (StringUtils.isNotBlank(enterpriseName)) {
								meetingInfo.username = sp.getString(
										"orgloginname", "");
								meetingInfo.enterprisename = enterpriseName;
							}
							meetingInfo.userpass = sp.getString("password", "");
							meetingInfo.roompass = room.roomPass;
						}
						if(room.userRole==1){
							meetingInfo.userType=1;
						}
						break;
					}
				}
				// Logged in and still anonymous: login mode 0 refuses the join, and mode 1
				// upgrades to account login with the stored credentials. A non-anonymous join or
				// any other mode goes ahead unchanged.
				if (userId != 0) {
					if (meetingInfo.isAnonymous != 0
							&& result.roomLoginMode == 0) {
						CommonUtil.showToast(mContext, R.string.join_room_no_rule,
								Toast.LENGTH_LONG);
						return;
					} else if (meetingInfo.isAnonymous != 0
							&& result.roomLoginMode == 1) {
						meetingInfo.isAnonymous = 0;
						meetingInfo.username = sp.getString("loginname", "");
						if (StringUtils.isNotBlank(enterpriseName)) {
							meetingInfo.username = sp.getString("orgloginname",
									"");
							meetingInfo.enterprisename = enterpriseName;
						}
						meetingInfo.userpass = sp.getString("password", "");
					}
				} else {
					// Not logged in: modes 0 and 1 both refuse; any other mode joins anonymously
					// under the nickname.
					if (result.roomLoginMode == 0 || result.roomLoginMode == 1) {
						CommonUtil.showToast(mContext, R.string.join_room_no_rule,
								Toast.LENGTH_LONG);
						return;
					}
				}
				// History is saved only after every check has passed, just before the meeting
				// starts.
				storageRoom(meetingInfo,this.roomId);
				startMeeting.start(mContext, meetingInfo);
			} else {
				CommonUtil.showToast(mContext, R.string.get_data_from_fail,
						Toast.LENGTH_LONG);
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
	/**
	 * 验证加入会议权限
	 * @param roomId
	 * @param roompass
	 * @param response
	 */
	private void verifyJoinRoom(String roomId, String roompass,
			final Response response) {
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_room_join_verify_rt;
		request.jsonParser = new JoinRoomParser();
		// TreeMap keeps the two parameters ordered by key (roomKey, then roompass).
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("roomKey", roomId);
		params.put("roompass", roompass);
		request.requestDataMap = params;
		SOAServiceUtils soa = new SOAServiceUtils();
		// The callback fills the shared Response object that doInBackground returns from.
		soa.getDataFromServer(request, new DataCallback<JoinRoomVo>() {

			@Override
			public void processData(JoinRoomVo joinRoomVo, int status,
					String info) {
				response.result = joinRoomVo;
				response.status = status;
				response.info = info;
			}
		});
	}
	private void storageRoom(MeetingInfo meetingInfo, String typedRoomId) {
		String strRoomInfo = meetingInfo.roomId + "|" + meetingInfo.roompass;
		// The entry uses the typed id instead when equals reports it differs from
		// meetingInfo.roomId.
		if (!typedRoomId.equals(meetingInfo.roomId)) {
			strRoomInfo = typedRoomId + "|" + meetingInfo.roompass;
		}
		// Removes an earlier copy of the same entry so it is not listed twice.
		for (int i = 0; i < datas.size(); i++) {
			if (strRoomInfo.equals(datas.get(i))) {
				datas.remove(i);
				break;
			}
		}
		// Caps the list at five. With five stored entries and a new one, the last is dropped (4
		// left) and the new one is put first (5 again). A repeat entry was already removed above,
		// so nothing more is dropped.
		if (datas.size() > 4) {
			datas.remove(datas.size() - 1);
		}
		datas.add(0, strRoomInfo);
		String strjoin="";
		for (int i = 0; i < datas.size(); i++) {
			// Each entry gets a trailing comma, e.g. "123|p,456|q,", the form processLogic reads
			// back.
			strjoin = strjoin + datas.get(i) + ",";
		}
		Editor ed = sp.edit();
		ed.putString(LOGED_ROOM_INFOS, strjoin);
		// commit writes synchronously on the UI thread, so the history is saved before the meeting
		// starts.
		ed.commit();
	}
	public interface OnButtonClick {
		public void onClick();
	}
}
