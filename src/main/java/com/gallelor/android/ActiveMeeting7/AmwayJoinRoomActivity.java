/*
 * A meeting-join screen: the user either types a room number and password or taps one of up to
 * five remembered rooms, and both paths run JoinRoomAsyncTast. processLogic loads the saved login
 * fields and the stored room history into datas, which backs the list adapter. The task calls
 * verifyJoinRoom off the main thread to query the "roomVerify" API and fill a Response.
 * onPostExecute then turns the server code into a toast or, on code 0, records the room through
 * storageRoom and starts the meeting.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.lanrator.adapter.AmwayJoinRoomAdapter;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.view.JoinRoomEditTextAndSpinnerView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.JoinRoomVo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Response;

import com.alibaba.fastjson.JSONObject;
import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.evrino.api.EvrinoApiCall;

/**
 * 加入会议的activity
 */
public class AmwayJoinRoomActivity extends BaseActivity {
	/**
	 * The stored value is every entry in datas followed by a comma, so it always ends with ",",
	 * for example "A|1|p,B|2|q,".
	 */
	public static final String LOGED_ROOM_INFOS = "loged.room.infos.storage";// 储存登陆过的房间信息，使用","号进行分隔
	private Button login;
	private TitleBarView mTitleBarView;
	SharedPreferences sp;
	private String loginInfo_nickname = ""; // 获取nickname
	private String loginInfo_userPass = ""; // 获取loginInfo_userPass
	private String loginInfo_username = ""; // 获取loginInfo_username
	AmwayJoinRoomAdapter amwayJoinRoomAdapter;
	ListView lv_join_roomList;
	private EditText join_room_edit_pass;//房间密码
	private JoinRoomEditTextAndSpinnerView mEditTextAndSpinnerView; //房间号
	/**
	 * The element index matches the list row position, which the item click handler relies on to
	 * find the tapped room.
	 */
	private ArrayList<String> datas = new ArrayList<String>();//保存搜索过的房间信息，使用 “名称|房间号|房间密码” 这样的格式
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Both inputs are trimmed, so input made only of spaces counts as empty and is
			// rejected with a toast before any request is made.
			String roomId = mEditTextAndSpinnerView.getText().toString().trim();
			String roompass = join_room_edit_pass.getText().toString().trim();
			
			if(roomId == null || "".equals(roomId)){
				CommonUtil.showToast(this, getString(R.string.join_roomid_isnull), Toast.LENGTH_SHORT);
				break;
			}
			
			if(roompass == null || "".equals(roompass)){
				CommonUtil.showToast(this, getString(R.string.join_roompass_isnull), Toast.LENGTH_SHORT);
				break;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the progress dialog appears over the form.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			
			// The order matters: doInBackground reads params[0] as the room id and params[1] as
			// the password.
			new JoinRoomAsyncTast().execute(roomId,roompass);
			break;
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		login = (Button) findViewById(R.id.login);
		join_room_edit_pass = (EditText) findViewById(R.id.join_room_edit_pass);
		mEditTextAndSpinnerView = (JoinRoomEditTextAndSpinnerView) findViewById(R.id.join_room_edit_id);
		lv_join_roomList = (ListView) findViewById(R.id.lv_join_roomList);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.amway_activity_join_room);
	}

	@Override
	protected void processLogic() {
		initTitle();
		sp = SpUtil.getSharePerference(this);
		loginInfo_nickname = sp.getString("loginInfo_nickname", "");
		loginInfo_userPass = sp.getString("loginInfo_userPass", "");
		loginInfo_username = sp.getString("loginInfo_username", "");
		
		// Each stored entry becomes one row of the list.
		String[] roomInfos = CommonUtil.getNode(sp.getString(LOGED_ROOM_INFOS, ""), ",");
		for(int i = 0; i < roomInfos.length; i++){
			datas.add(roomInfos[i]);
		}
		
		amwayJoinRoomAdapter = new AmwayJoinRoomAdapter(this, datas);
		lv_join_roomList.setAdapter(amwayJoinRoomAdapter);
	}

	@Override
	protected void setListener() {
		login.setOnClickListener(this);
		lv_join_roomList.setOnItemClickListener(joinRoomItemClick);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.join_room_btn_title);
		mTitleBarView.setTitleSettingVisibility(View.GONE);
		mTitleBarView.setTitleSettingOnclickListener(setting_listener);
	}

	private View.OnClickListener setting_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AmwayJoinRoomActivity.this, AmwaySettingActivity.class);
			startActivity(intent);
		}
	};

	private AdapterView.OnItemClickListener joinRoomItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The pipe is escaped because split takes a regular expression; field 1 is the room id
			// and field 2 the saved password.
			String[] roomInfos = datas.get(position).split("\\|");
			new JoinRoomAsyncTast().execute(roomInfos[1],roomInfos[2]);
		}
	};
	
	/***
	 * 异步访问网络获取房间信息，以判断是否能够加入房间
	 */
	private class JoinRoomAsyncTast extends AsyncTask<String, Integer, JoinRoomVo> {
		/**
		 * Written on the background thread and read in onPostExecute, where any value but 200
		 * shows the generic failure toast.
		 */
		private int status = 400;
		/**
		 * The entered password is kept because MeetingInfo is filled from it, not from the
		 * server's roomPass.
		 */
		private String roomId,roompass;
		
		@Override
		protected void onPreExecute() {// 此方法在主线程执行，任务执行前的准备工作
			super.onPreExecute();
			showProgressDialog();// 加载数据时，不能进行其它操作
		}

		@Override
		protected JoinRoomVo doInBackground(String... params) {
			Response response = new Response();
			roomId = params[0];
			roompass = params[1];
			
			verifyJoinRoom(roomId,roompass,response);
			status = response.status;
			
			// On the failure paths verifyJoinRoom stores no result, and status is then 400, so
			// onPostExecute never reads result fields.
			return (JoinRoomVo)response.result;
		}

		@Override
		protected void onPostExecute(JoinRoomVo result) {// result是doInBackground返回的结果
			super.onPostExecute(result);
			// 执行完毕后，则更新UI
			closeProgressDialog();// 关闭加载数据的progressDialog
			
			// When status is 200 verifyJoinRoom has always set a result, so rescode comes from the
			// server's ret value.
			int rescode = 0;//存储返回码 
			if (status != 200) {
				CommonUtil.showToast(AmwayJoinRoomActivity.this, R.string.get_data_from_fail, Toast.LENGTH_LONG);
			} else {
				if(result != null){
					rescode = result.status;
				}
				// Codes 6006 to 6009 each get their own message and save nothing; for example ret
				// 6007 shows the wrong-password toast. Unknown codes fall through to the generic
				// failure toast.
				if(6006 == rescode){//房间不存在
					CommonUtil.showToast(AmwayJoinRoomActivity.this, R.string.join_room_notexist, Toast.LENGTH_LONG);
				}else if(6007 == rescode){//房间密码错误
					CommonUtil.showToast(AmwayJoinRoomActivity.this, R.string.join_roompass_error, Toast.LENGTH_LONG);					
				}else if(6008 == rescode){//未认证
					CommonUtil.showToast(AmwayJoinRoomActivity.this, R.string.join_not_validte, Toast.LENGTH_LONG);					
				}else if(6009 == rescode){//无房间登陆权限
					CommonUtil.showToast(AmwayJoinRoomActivity.this, R.string.join_room_not_login_perm, Toast.LENGTH_LONG);					
				}else if(0 == rescode){//成功
					StartMeeting startMeeting = new StartMeeting();
					MeetingInfo meetingInfo = new MeetingInfo();
					meetingInfo.roomId = result.roomId;
					meetingInfo.roompass = roompass;
					meetingInfo.nickname = loginInfo_nickname;
					meetingInfo.isAnonymous = 0;
					meetingInfo.enterprisename = getString(R.string.yp_orgname);
					meetingInfo.username = loginInfo_username;
					meetingInfo.userpass = loginInfo_userPass;
					
					// datas is updated before notifyDataSetChanged so the list shows the joined
					// room at the top when the user comes back.
					storageRoom(result);
					amwayJoinRoomAdapter.notifyDataSetChanged();
					startMeeting.start(AmwayJoinRoomActivity.this, meetingInfo);
				}else{
					CommonUtil.showToast(AmwayJoinRoomActivity.this, R.string.get_data_from_fail, Toast.LENGTH_LONG);					
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			closeProgressDialog();
		}
	}
	
	/***
	 * 访问接口验证是否能加入某个会议
	 * @param roomId	房间号
	 * @param roompass	房间密码
	 * @param response	用于返回结果
	 */
	private void verifyJoinRoom(String roomId,String roompass,Response response){
		EvrinoApiCall apiCall = new EvrinoApiCall();
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("orgname", getString(R.string.yp_orgname));
		map.put("roomId", roomId);
		map.put("uid", loginInfo_username);
		map.put("roomPass", roompass);
		// The org name, API address and app key come from string resources, and uid is the saved
		// login username.
		String res = apiCall.apiCall(getString(R.string.ypapi_url), "roomVerify", getString(R.string.yp_appkey), map);
		// An empty reply is treated as a failed request: status 400 and no result.
		if(res.equals("")){
			response.status = 400;
		}else{
			JSONObject jsonObject = JSONObject.parseObject(res);
			// Status 200 only means the server answered. Whether the join succeeded is carried in
			// joinRoomVo.status.
			if(jsonObject.containsKey("ret")){//没异常，访问成功
				int ret = jsonObject.getIntValue("ret");
				response.status = 200;
				response.info = "";
				
				JoinRoomVo joinRoomVo = new JoinRoomVo();
				joinRoomVo.status = ret;
				// Room fields are only read when ret is 0; other codes leave them at their
				// defaults.
				if(ret == 0){//成功
					joinRoomVo.roomLoginMode = jsonObject.getIntValue("roomLoginMode");
					joinRoomVo.roomName =  jsonObject.getString("roomName");
					joinRoomVo.roomPass = jsonObject.getString("roomPass");
					joinRoomVo.roomId = jsonObject.getIntValue("roomId");
				}
				response.result = joinRoomVo;
			}else{
				// A reply that lacks "ret" is handled like an empty one.
				response.status = 400;
			}	
		}
	}
	
	/***
	 * 把登陆过的房间放入datas并保存到SharedPreferences
	 * @param joinRoomVo
	 */
	private void storageRoom(JoinRoomVo joinRoomVo){
		// An entry is name, id and password joined by "|", the format the item click handler
		// splits.
		String strRoomInfo = joinRoomVo.roomName + "|" + joinRoomVo.roomId + "|" + joinRoomVo.roomPass;
		// Only an exact match is removed, so the same room saved with a different name or password
		// stays as a separate entry.
		for(int i = 0; i < datas.size(); i++){
			if(strRoomInfo.equals(datas.get(i))){
				datas.remove(i);//从List中删除旧的房间信息
				break;
			}
		}
		// This keeps the history at five entries. With five entries and a new room, index 4 is
		// dropped and the new one goes in at 0, leaving five. If the room was already listed, the
		// removal above leaves four and nothing more is dropped.
		if(datas.size() > 4){//保存5个房间记录
			datas.remove(datas.size() - 1);
		}
		datas.add(0,strRoomInfo);
		// The string is rebuilt from the whole list, so the stored value always matches datas in
		// the same order.
		String strjoin = "";
		for(int i = 0; i < datas.size(); i++){
			strjoin = strjoin + datas.get(i) + ",";
		}
		
	    SharedPreferences.Editor ed = sp.edit();
		ed.putString(LOGED_ROOM_INFOS, strjoin);
		// commit writes synchronously, so the history is saved before the meeting starts.
		ed.commit();
	}
	
}
