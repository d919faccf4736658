/*
 * Lets a user join a meeting room anonymously with a nickname, room id and room password.
 * BaseActivity's hooks load the layout, bind the views, restore the last nickname from shared
 * preferences and set up the title bar. Pressing login checks the three fields on the UI thread
 * and then starts JoinRoomAsyncTast. That task calls verifyJoinRoom in the background, which fills
 * a Response with status 200 or 400 and a JoinRoomVo. onPostExecute then turns the server's return
 * code into either a toast or the start of the meeting. The nickname is written back to
 * preferences only when a meeting actually starts.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.fragment.AsyncTaskBase;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.JoinRoomVo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Response;

import com.alibaba.fastjson.JSONObject;
import com.evnolia.android.ActiveMeeting7.R;

import java.util.HashMap;
import java.util.Map;

import net.evrino.api.EvrinoApiCall;

public class AmwayLoginAnyone extends BaseActivity {
	TextView nickname, room_id, room_pwd;
	private TitleBarView mTitleBarView;
	private LoadingView mLoadingView;
	/**
	 * Assigned in processLogic and used by savePreferences, so processLogic must have run before
	 * any save.
	 */
	private SharedPreferences sp;
	
	Button login;
	
	String amway_nickname = "";
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.amway_activity_login_anyone);
	}

	@Override
	protected void findViewById() {
		nickname = (TextView) findViewById(R.id.nickname);
		room_id = (TextView) findViewById(R.id.room_id);
		room_pwd = (TextView) findViewById(R.id.room_pwd);
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		login = (Button) findViewById(R.id.login);
		mLoadingView = (LoadingView) findViewById(R.id.loading);
	}

	@Override
	protected void processLogic() {
		sp=SpUtil.getSharePerference(this);
		// Reads the key that savePreferences writes, so the nickname from the last successful join
		// is filled in again.
		amway_nickname = sp.getString("amway_nickname", "");
		nickname.setText(amway_nickname);
		initTitle();
	}

	@Override
	protected void setListener() {
		// The activity itself is the listener; onClick dispatches on the view id.
		login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Room id and password are trimmed, so a value of only spaces counts as empty; the
			// nickname is not trimmed, so only a completely empty nickname is rejected.
			String roomId = room_id.getText().toString().trim();
			String roompass=room_pwd.getText().toString().trim();
			if(nickname.getText().toString().equals("")){
				CommonUtil.showToast(this, getString(R.string.join_nickname_isnull), Toast.LENGTH_SHORT);
				break;
			}
			// Checks run in the order nickname, room id, password, and only the first missing
			// field is reported.
			if (roomId != null && !"".equals(roomId)){
				if(roompass != null && !"".equals(roompass)){
					// 隐藏软键盘
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// Nothing is passed to execute; the task reads the room fields again itself.
					new JoinRoomAsyncTast(mLoadingView).execute();
				}else{
					CommonUtil.showToast(this, getString(R.string.join_roompass_isnull), Toast.LENGTH_SHORT);
				} 
			}else{
				CommonUtil.showToast(this, getString(R.string.join_roomid_isnull), Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Left title-bar button: opens the AmwayLoginUser screen and finishes this one, so the two
	 * login screens replace each other instead of stacking.
	 */
	private OnClickListener leftBtnOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AmwayLoginAnyone.this, AmwayLoginUser.class);
			startActivity(intent);
			AmwayLoginAnyone.this.finish();
		}		
	};
	
	private OnClickListener setting_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AmwayLoginAnyone.this, AmwaySettingActivity.class);
			startActivity(intent);
		}		
	};
	private void initTitle() {
		// Selects centre button 1, where the AmwayLoginUser screen selects 0; only the left centre
		// button gets a listener here.
		mTitleBarView.setCenterBtnSelected(1);
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setCenterBtn(View.VISIBLE);
		mTitleBarView.setCenterLeftBtnText(R.string.setting_login_person);
		mTitleBarView.setCenterRightBtnText(R.string.setting_login_firm);
		mTitleBarView.setTitleSettingVisibility(View.VISIBLE);
		mTitleBarView.setTitleSettingOnclickListener(setting_listener);
		mTitleBarView.setCenterLeftBtnOnclickListener(leftBtnOnClickListener);
	}
	/**
	 * 验证是否能加入会议
	 */
	private void verifyJoinRoom(String roomId,String roompass,Response response){
		EvrinoApiCall apiCall = new EvrinoApiCall();
		Map<String, String> map = new HashMap<String, String>();
		map.put("orgname",
				getString(R.string.yp_orgname));
		map.put("roomId", roomId);
		map.put("roomPass", roompass);
		String baseUrl = getString(R.string.ypapi_url);
		String module = "roomVerify";
		String appKey = getString(R.string.yp_appkey);
		String result = apiCall.apiCall(baseUrl, module, appKey, map);
		// An empty reply is reported as status 400 and response.result is not set.
		if (result.equals("")) {
			response.status = 400;
		} else {
			JSONObject reJSONObject = JSONObject.parseObject(result);
			// Any reply containing "ret" counts as status 200 even when ret is nonzero. The ret
			// value goes into joinRoomVo.status for onPostExecute to interpret, and room details
			// are read only when ret is 0.
			if (reJSONObject.containsKey("ret")) {
				int ret = reJSONObject.getIntValue("ret");
				response.status = 200;
				response.info = "";
				JoinRoomVo joinRoomVo = new JoinRoomVo();
				joinRoomVo.status = ret;
				if (ret == 0) {
					joinRoomVo.roomLoginMode = reJSONObject.getIntValue("roomLoginMode");
					joinRoomVo.roomName = reJSONObject.getString("roomName");
					joinRoomVo.roomPass = reJSONObject.getString("roomPass");
					joinRoomVo.roomId = reJSONObject.getIntValue("roomId");
				}
				response.result = joinRoomVo;
			} else {
				// JSON without "ret" is treated like an empty reply.
				response.status = 400;
			}
		}
	}
	private class JoinRoomAsyncTast extends AsyncTaskBase {
		JoinRoomVo joinRoomVo = new JoinRoomVo();
		/**
		 * Kept on the task so that onPostExecute can copy the password into MeetingInfo.
		 */
		private String roomId;
		private String roompass;

		public JoinRoomAsyncTast(LoadingView loadingView) {
			super(loadingView);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			roomId = room_id.getText().toString().trim();
			roompass=room_pwd.getText().toString().trim();
			verifyJoinRoom(roomId,roompass,response);
			// Overwrites the field's initial JoinRoomVo with whatever verifyJoinRoom stored, which
			// onPostExecute then checks for null.
			joinRoomVo = (JoinRoomVo) response.result;
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			int rescode = 0;
			Integer roomId = 0;
			if (status != 200) {
				CommonUtil.showToast(AmwayLoginAnyone.this, R.string.get_data_from_fail, Toast.LENGTH_LONG);
			} else {
				if (joinRoomVo != null) {
					rescode = joinRoomVo.status;
					roomId = joinRoomVo.roomId;
				}
				 // Codes 6006 to 6009 each get their own message, 0 goes on to the login-mode
				 // check, and any other code gets the generic failure toast.
				 if (6006 == rescode) {
					 CommonUtil.showToast(AmwayLoginAnyone.this, R.string.join_room_notexist, Toast.LENGTH_LONG); 
				 }else if(6007 == rescode){
					 CommonUtil.showToast(AmwayLoginAnyone.this, R.string.join_roompass_error, Toast.LENGTH_LONG); 
				 }else if(6008 == rescode){
					 CommonUtil.showToast(AmwayLoginAnyone.this, R.string.join_not_validte, Toast.LENGTH_LONG); 
				 }else if(6009 == rescode){
					 CommonUtil.showToast(AmwayLoginAnyone.this, R.string.join_room_not_login_perm, Toast.LENGTH_LONG); 
				 }else if (rescode == 0) {
					 	StartMeeting startMeeting=new StartMeeting();
					 	MeetingInfo meetingInfo=new MeetingInfo();
						meetingInfo.roomId = roomId;
						meetingInfo.roompass=roompass;
						meetingInfo.isAnonymous = 1;
						meetingInfo.nickname = nickname.getText().toString();
						//判断是否满足登录逻辑
						if(joinRoomVo.roomLoginMode == 0 || joinRoomVo.roomLoginMode == 1){
							CommonUtil.showToast(AmwayLoginAnyone.this, R.string.join_room_no_rule, Toast.LENGTH_LONG); 
						}else{
							// Saving only on this path means failed or refused joins never
							// overwrite the stored nickname.
							savePreferences();
							startMeeting.start(AmwayLoginAnyone.this, meetingInfo);
						}
				} else {
					CommonUtil.showToast(AmwayLoginAnyone.this, R.string.get_data_from_fail, Toast.LENGTH_LONG);
				}

			}

		}
	}
	
	private void savePreferences(){
	       		// commit() writes synchronously; the key matches the one read in processLogic.
	       		Editor ed=sp.edit();
	       		ed.putString("amway_nickname", nickname.getText().toString());
	       	     ed.commit();	
	      }
}
