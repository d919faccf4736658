/*
 * Lists the rooms the saved user hosts and lets the user join a room, either by typing an id and
 * password or by tapping a listed room. onCreateView binds the views, wires the listeners, then
 * processLogic reads the saved login fields from SharedPreferences and starts a background fetch
 * of hosted rooms, whose result fills datas and the list adapter. Joining runs verifyJoinRoom on a
 * background thread; back on the UI thread a result code either picks an error toast or starts a
 * meeting with the saved credentials. The login fields must be loaded before either task runs,
 * since both requests read them.
 */
package cn.com.lanrator.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.lanrator.adapter.AmwayCreateRoomAdapter;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.view.JoinRoomEditTextAndSpinnerView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.JoinRoomVo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallelor.android.ActiveMeeting7.AmwaySettingActivity;
import com.gallelor.android.ActiveMeeting7.JoinRoomActivity;
import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evrino.api.EvrinoApiCall;

public class AmwayCreateRoomListFragment extends Fragment{
	public static final String LOGED_ROOM_INFOS="loged.room.infos.storage";
	
	private TitleBarView mTitleBarView;
	private JoinRoomActivity mContext;
	private EditText join_room_edit_pass;
	private Button login;
	private ProgressDialog progressDialog;
	ListView lv_join_roomList;
	View list_view_head_line;
	SharedPreferences sp;
	private View mBaseView;
	private String loginInfo_nickname="";
	private String loginInfo_userPass="";
	private String loginInfo_username="";
	private JoinRoomEditTextAndSpinnerView mEditTextAndSpinnerView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast means this fragment only works inside JoinRoomActivity; any other host throws
		// ClassCastException here.
		mContext=(JoinRoomActivity) this.getActivity();
		mBaseView = inflater.inflate(R.layout.amway_activity_create_room, null);
		
		// Order matters: setListener and processLogic dereference the view fields that
		// findViewById fills, and processLogic loads the login fields before starting the fetch
		// that reads them.
		findViewById();
        setListener();
        processLogic();
		return mBaseView;
	}
	
	protected void findViewById() {
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		login=(Button) mBaseView.findViewById(R.id.login);
		join_room_edit_pass= (EditText) mBaseView.findViewById(R.id.join_room_edit_pass);
		mEditTextAndSpinnerView=(JoinRoomEditTextAndSpinnerView) mBaseView.findViewById(R.id.join_room_edit_id);
		lv_join_roomList=(ListView) mBaseView.findViewById(R.id.lv_join_roomList);
		list_view_head_line=mBaseView.findViewById(R.id.list_view_head_line);
	}
	
	private void addFooter() {
    }
	
	private void initTitle(){
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.create_room_title);
    }
	
	private View.OnClickListener setting_listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(mContext, AmwaySettingActivity.class);
			startActivity(intent);
		}
	};
	
	private AdapterView.OnItemClickListener joinRoomItemClick=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// datas is the list last handed to the adapter, so the row position indexes the same
			// room; the int roomId becomes a string because the task takes string parameters.
			JoinRoomVo joinRoomVo=datas.get(position);
			String roomId=joinRoomVo.roomId+"";
			String roomPass=joinRoomVo.roomPass;
			new JoinRoomAsyncTast().execute(roomId,roomPass);
		}
	};
	
	private void setListener(){
		lv_join_roomList.setOnItemClickListener(joinRoomItemClick);
		login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Trimming means whitespace-only input counts as empty. The id is checked before
				// the password, so only one toast shows per tap.
				String roomId = mEditTextAndSpinnerView.getText().toString().trim();
				String roompass = join_room_edit_pass.getText().toString().trim();
				if(roomId == null || "".equals(roomId)){
					CommonUtil.showToast(mContext, getString(R.string.join_roomid_isnull), Toast.LENGTH_SHORT);
				}else if(roompass == null || "".equals(roompass)){
					CommonUtil.showToast(mContext, getString(R.string.join_roompass_isnull), Toast.LENGTH_SHORT);
				}else{
					// Hides the soft keyboard before the request so the toast or meeting screen is
					// not covered.
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE) ;
	                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS) ;
					new JoinRoomAsyncTast().execute(roomId,roompass);
				}
			}
		});
	}
	
	AmwayCreateRoomAdapter amwayCreateRoomAdapter;
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is rebuilt only when rooms were already fetched. While the first fetch is
		// still running datas is empty, and the fetch task sets the adapter itself when it
		// finishes.
		if(datas!=null&&datas.size()>0){
			amwayCreateRoomAdapter=new AmwayCreateRoomAdapter(mContext, datas);
			lv_join_roomList.setAdapter(amwayCreateRoomAdapter);
		}
	}
	
	/**
	 * Starts empty and is replaced by the fetched list in UserHostRoomsAsyncTast.onPostExecute.
	 */
	List<JoinRoomVo> datas=new ArrayList<JoinRoomVo>();
	private void processLogic() {
		initTitle();
		sp=SpUtil.getSharePerference(mContext);
		loginInfo_nickname=sp.getString("amway_nickname", "");
        loginInfo_userPass=sp.getString("loginInfo_userPass", "");
        loginInfo_username=sp.getString("loginInfo_username", "");
        
        new UserHostRoomsAsyncTast().execute();
	}
	
	/**
	 * Blocking network call, so it is only invoked from doInBackground. It fills response rather
	 * than returning: status 400 when the reply is empty or has no "ret" key, otherwise status 200
	 * with a JoinRoomVo whose status holds ret. Room fields are copied only when ret is 0. For
	 * example, a reply {"ret":6007} gives response status 200 and a JoinRoomVo with status 6007
	 * and default room fields.
	 */
	private void verifyJoinRoom(String roomId,String roompass,Response response){
		EvrinoApiCall apiCall = new EvrinoApiCall();
		Map<String,String> map = new HashMap<String,String>();
		map.put("orgname",getString(R.string.yp_orgname));
		map.put("roomId", roomId);
		map.put("uid", loginInfo_username);
		map.put("roomPass", roompass);
		String res = apiCall.apiCall(getString(R.string.ypapi_url),"roomVerify",getString(R.string.yp_appkey), map);
		if(res.equals("")){
			response.status=400;
		}else{
			// Parsed with fastjson; the reply is expected to be a JSON object at top level.
			JSONObject jsonObject =JSONObject.parseObject(res);
			if(jsonObject.containsKey("ret")){
				int ret=jsonObject.getIntValue("ret");
				response.status=200;
				response.info="";
				JoinRoomVo joinRoomVo=new JoinRoomVo();
				joinRoomVo.status=ret;
				if(ret==0){
					joinRoomVo.roomLoginMode=jsonObject.getIntValue("roomLoginMode");
					joinRoomVo.roomName=jsonObject.getString("roomName");
					joinRoomVo.roomPass=jsonObject.getString("roomPass");
					joinRoomVo.roomId=jsonObject.getIntValue("roomId");
				}
				response.result=joinRoomVo;
			}else{
				response.status=400;
			}
		}
	}
	
	/**
	 * Same request pattern as verifyJoinRoom, also run off the UI thread. With ret 0 each element
	 * of "roomList" becomes one JoinRoomVo. Note the list uses the key "loginMode" where the
	 * verify reply uses "roomLoginMode". For example, ret 0 with two rooms gives a two-item list
	 * whose items all have status 0.
	 */
	public void getUserHostRooms(Response response){
		EvrinoApiCall apiCall = new EvrinoApiCall();
		Map<String,String> map = new HashMap<String,String>();
		map.put("orgname",getString(R.string.yp_orgname));
		map.put("username", loginInfo_username);
		String res = apiCall.apiCall(getString(R.string.ypapi_url),"getUserHostRooms",getString(R.string.yp_appkey), map);
		if(res.equals("")){
			response.status=400;
		}else{
			JSONObject jsonObject =JSONObject.parseObject(res);
			if(jsonObject.containsKey("ret")){
				int ret=jsonObject.getIntValue("ret");
				response.status=200;
				response.info="";
				// Any non-zero ret, or a missing or empty roomList, still yields status 200 with
				// an empty list. The caller then shows nothing instead of the failure toast.
				List<JoinRoomVo> joinRoomVoList=new ArrayList<JoinRoomVo>();
				if(ret==0){
					JSONArray jsonArray=jsonObject.getJSONArray("roomList");
					if(jsonArray!=null&&jsonArray.size()>0){
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject jsonArrayInfo=jsonArray.getJSONObject(i);
							JoinRoomVo joinRoomVo=new JoinRoomVo();
							joinRoomVo.status=ret;
							joinRoomVo.roomLoginMode=jsonArrayInfo.getIntValue("loginMode");
							joinRoomVo.roomName=jsonArrayInfo.getString("roomName");
							joinRoomVo.roomPass=jsonArrayInfo.getString("roomPass");
							joinRoomVo.roomId=jsonArrayInfo.getIntValue("roomId");
							joinRoomVo.roomUsers=jsonArrayInfo.getIntValue("roomUsers");
							joinRoomVo.startTime=jsonArrayInfo.getString("startTime");
							joinRoomVo.endTime=jsonArrayInfo.getString("endTime");
							joinRoomVo.roomType=jsonArrayInfo.getIntValue("roomType");
							joinRoomVoList.add(joinRoomVo);
						}
					}
				}
				response.result=joinRoomVoList;
			}else{
				response.status=400;
			}
		}
	}
	
	/**
	 * Expects params[0] as the room id and params[1] as the password. status is written in
	 * doInBackground and read in onPostExecute, which runs after it, so the HTTP-like code reaches
	 * the UI thread. It stays 400 unless verifyJoinRoom sets 200.
	 */
	private class JoinRoomAsyncTast extends AsyncTask<String, Integer, JoinRoomVo> {
        private String roomId,roompass;
        private int status=400;
        @Override  
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected JoinRoomVo doInBackground(String... params) {
        	Response response=new Response();
        	roomId = params[0];
        	roompass = params[1];
        	verifyJoinRoom(roomId,roompass,response);
        	status=response.status;
        	return (JoinRoomVo) response.result;
        }
        @Override
        protected void onPostExecute(JoinRoomVo result) {
            super.onPostExecute(result);
            int rescode=0;
            // A failed request (empty reply or no "ret") shows the generic failure toast and skips
            // the result-code checks.
            if(status!=200){
            	CommonUtil.showToast(mContext, R.string.get_data_from_fail, Toast.LENGTH_LONG);
            	return;
            }else{
            	if(result!=null) rescode=result.status;
            	// Each listed result code maps to its own message resource, 0 starts the meeting,
            	// and any other code falls back to the generic failure toast.
            	if(6006 == rescode) {
        			CommonUtil.showToast(mContext, R.string.join_room_notexist, Toast.LENGTH_LONG);
        		} else if(6007 == rescode) {
        			CommonUtil.showToast(mContext, R.string.join_roompass_error, Toast.LENGTH_LONG);
        		} else if(6008 == rescode) {
        			CommonUtil.showToast(mContext, R.string.join_not_validte, Toast.LENGTH_LONG);
        		} else if(6009 == rescode) {
        			CommonUtil.showToast(mContext, R.string.join_room_not_login_perm, Toast.LENGTH_LONG);
        		} else if( rescode == 0){
        			StartMeeting startMeeting = new StartMeeting();
        			MeetingInfo meetingInfo = new MeetingInfo();
        			// The room id comes from the server reply, but the password is the one the
        			// user supplied or the tapped row held.
        			meetingInfo.roomId = result.roomId;
        			meetingInfo.roompass = roompass;
        			meetingInfo.nickname = loginInfo_nickname;
        			// Joins as a named, non-anonymous user with the username and password saved in
        			// preferences and the organisation name from resources.
        			meetingInfo.isAnonymous = 0;
        			meetingInfo.enterprisename = getString(R.string.yp_orgname);
        			meetingInfo.username = loginInfo_username;
        			meetingInfo.userpass = loginInfo_userPass;
        			startMeeting.start(mContext, meetingInfo);
        		}else{
        			CommonUtil.showToast(mContext, R.string.get_data_from_fail, Toast.LENGTH_LONG);
        		}
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
	
	/**
	 * Fetches the rooms hosted by the saved username in the background and shows them in the list.
	 */
	private class UserHostRoomsAsyncTast extends AsyncTask<String, Integer, List<JoinRoomVo>> {
        private int status=400;
        @SuppressWarnings("unchecked")
        @Override
        protected List<JoinRoomVo> doInBackground(String... params) {
        	Response response=new Response();
        	getUserHostRooms(response);
        	status=response.status;
        	return (List<JoinRoomVo>) response.result;
        }
		@Override
        protected void onPostExecute(List<JoinRoomVo> result) {
            super.onPostExecute(result);
            // status keeps its initial 400 unless getUserHostRooms reached a reply containing
            // "ret".
            if(status!=200){
            	CommonUtil.showToast(mContext, R.string.get_data_from_fail, Toast.LENGTH_LONG);
            	return;
            }else{
            	// The header line and adapter are set only when at least one room came back.
            	// Replacing datas keeps row clicks indexing the list the adapter shows.
            	if(result!=null&&result.size()>0){
            		list_view_head_line.setVisibility(View.VISIBLE);
            		datas=result;
            		amwayCreateRoomAdapter=new AmwayCreateRoomAdapter(mContext, result);
            		lv_join_roomList.setAdapter(amwayCreateRoomAdapter);
				}
            }
        }
    }
}
