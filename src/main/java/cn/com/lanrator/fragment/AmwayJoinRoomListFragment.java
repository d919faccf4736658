/*
 * Lets the user join a meeting room and keeps a recent-rooms list for quick rejoining. The list
 * lives in SharedPreferences under LOGED_ROOM_INFOS as comma-separated entries, each shaped
 * "name|id|pass". processLogic loads it into datas and binds the adapter once. A join, typed or
 * tapped, runs verifyJoinRoom in a background task; on success storageRoom moves the room to the
 * front, rewrites the preference and refreshes the list before the meeting starts.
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
import com.gallelor.android.ActiveMeeting7.AmwaySettingActivity;
import com.gallelor.android.ActiveMeeting7.JoinRoomActivity;
import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.evrino.api.EvrinoApiCall;

public class AmwayJoinRoomListFragment extends Fragment{
	/**
	 * Preference key holding the recent-rooms string that processLogic reads and storageRoom
	 * rewrites.
	 */
	public static final String LOGED_ROOM_INFOS="loged.room.infos.storage";
	
	private TitleBarView mTitleBarView;
	private JoinRoomActivity mContext;
	private EditText join_room_edit_pass;
	private Button login;
	private ProgressDialog progressDialog;
	ListView lv_join_roomList;
	SharedPreferences sp;
	private View mBaseView;
	private String loginInfo_nickname="";
	private String loginInfo_userPass="";
	private String loginInfo_username="";
	private JoinRoomEditTextAndSpinnerView mEditTextAndSpinnerView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast ties this fragment to JoinRoomActivity as its host.
		mContext=(JoinRoomActivity) this.getActivity();
		mBaseView = inflater.inflate(R.layout.amway_activity_join_room, null);
		
		// findViewById must run first, because setListener and processLogic use the bound views.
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
	}
	
	private void addFooter() {
    }
	
	private void initTitle(){
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.join_room_btn_title);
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
			// Each entry is "name|id|pass". The pipe is escaped because split takes a regex, and
			// indexes 1 and 2 are the id and password. For example, "Room|123|abc" runs the join
			// with "123" and "abc".
			String roomInfoStr=datas.get(position);
			String[] roomInfos=roomInfoStr.split("\\|");
			new JoinRoomAsyncTast().execute(roomInfos[1],roomInfos[2]);
		}
	};
	
	private void setListener(){
		lv_join_roomList.setOnItemClickListener(joinRoomItemClick);
		login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Trimmed, so whitespace-only input is rejected; the id check comes before the
				// password check.
				String roomId = mEditTextAndSpinnerView.getText().toString().trim();
				String roompass = join_room_edit_pass.getText().toString().trim();
				if(roomId == null || "".equals(roomId)){
					CommonUtil.showToast(mContext, getString(R.string.join_roomid_isnull), Toast.LENGTH_SHORT);
				}else if(roompass == null || "".equals(roompass)){
					CommonUtil.showToast(mContext, getString(R.string.join_roompass_isnull), Toast.LENGTH_SHORT);
				}else{
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE) ;
	                // Hides the soft keyboard before the request starts.
	                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS) ;
					new JoinRoomAsyncTast().execute(roomId,roompass);
				}
			}
		});
	}
	
	AmwayJoinRoomAdapter amwayJoinRoomAdapter;
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Recent-room entries in display order, newest first once storageRoom has run.
	 */
	private ArrayList<String> datas=new ArrayList<String>();
	private void processLogic() {
		initTitle();
		sp=SpUtil.getSharePerference(mContext);
		loginInfo_nickname=sp.getString("amway_nickname", "");
        loginInfo_userPass=sp.getString("loginInfo_userPass", "");
        loginInfo_username=sp.getString("loginInfo_username", "");
        // Empty when nothing was ever stored. Otherwise entries are comma-joined with a trailing
        // comma, for example "A|1|p,B|2|q,".
        String roomInfosStr=sp.getString(LOGED_ROOM_INFOS, "");
        String[] roomInfos=CommonUtil.getNode(roomInfosStr, ",");
        for(int i=0;i<roomInfos.length;i++){
        	datas.add(roomInfos[i]);
        }
		// The adapter is bound once here; later changes to datas are shown through
		// notifyDataSetChanged in the join task.
		amwayJoinRoomAdapter=new AmwayJoinRoomAdapter(mContext, datas);
		lv_join_roomList.setAdapter(amwayJoinRoomAdapter);
	}
	
	/**
	 * Runs the network verify call off the UI thread. status is 400 for an empty reply or one with
	 * no "ret" key, otherwise 200 with ret stored as the JoinRoomVo status. Room fields are copied
	 * only when ret is 0.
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
	
	// Keeps the most recently joined rooms, newest first, at most five entries.
	private void storageRoom(JoinRoomVo joinRoomVo){
		// Built from the server's reply fields, so the stored password is the one the server
		// returned.
		String strRoomInfo=joinRoomVo.roomName+"|"+joinRoomVo.roomId+"|"+joinRoomVo.roomPass;
		// Removing an exact duplicate first means rejoining a room moves it to the front instead
		// of listing it twice.
		for(int i=0;i<datas.size();i++){
			if(strRoomInfo.equals(datas.get(i))){
				datas.remove(i);
				break;
			}
		}
		// Checked after de-duplication: at five entries the oldest is dropped before the new one
		// is prepended. For example, five entries plus a new room gives the new room followed by
		// the four newest old ones.
		if(datas.size()>4){
			datas.remove(datas.size()-1);
		}
		datas.add(0,strRoomInfo);
		String strjoin="";
		for(int i=0;i<datas.size();i++){
			// Every entry gets a trailing comma, matching the format processLogic splits.
			strjoin+=datas.get(i)+",";
		}
        SharedPreferences.Editor ed=sp.edit();
        ed.putString(LOGED_ROOM_INFOS, strjoin);
        // commit writes synchronously; this runs on the UI thread because it is called from
        // onPostExecute.
        ed.commit();
	}
	
	private class JoinRoomAsyncTast extends AsyncTask<String, Integer, JoinRoomVo> {
        private String roomId,roompass;
        /**
         * Starts at 400 and becomes 200 only when verifyJoinRoom parsed a reply containing "ret".
         */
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
            if(status!=200){
            	CommonUtil.showToast(mContext, R.string.get_data_from_fail, Toast.LENGTH_LONG);
            	return;
            }else{
            	// With status 200 the JoinRoomVo status picks the branch: listed codes get
            	// specific toasts, 0 starts the meeting, anything else shows the generic failure.
            	if(result!=null) rescode=result.status;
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
        			meetingInfo.roomId = result.roomId;
        			meetingInfo.roompass = roompass;
        			meetingInfo.nickname = loginInfo_nickname;
        			meetingInfo.isAnonymous = 0;
        			meetingInfo.enterprisename = getString(R.string.yp_orgname);
        			meetingInfo.username = loginInfo_username;
        			meetingInfo.userpass = loginInfo_userPass;
        			// The room is stored and the list refreshed before the meeting starts, so the
        			// recent list already includes it when the user returns.
        			storageRoom(result);
        			amwayJoinRoomAdapter.notifyDataSetChanged();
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
}
