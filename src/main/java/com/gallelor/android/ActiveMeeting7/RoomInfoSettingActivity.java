/*
 * Loads the signed-in user's default room name and password from the server, shows them for
 * editing and sends changes back. mContext is assigned in loadViewLayout, and the later hooks
 * depend on it. processLogic reads userId from shared preferences and requests the user's
 * settings. Its callback fills both fields from the room entry whose isCourseRoom is 0 and
 * remembers the values in room_name and room_pass. The edit button validates the input and drops
 * it if it is unchanged from those remembered values. Otherwise saveRoomInfo posts it, and on a
 * 200 reply stores it in preferences and as the new remembered values.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.UserSet_GetParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.UserSetData;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.TreeMap;

/** 教室基本信息
 */
public class RoomInfoSettingActivity extends BaseActivity{

	private Context mContext;
	private TitleBarView mTitleBarView;
	private EditText room_info_name,room_info_pass;
	private Button edit_roominfo_btn;
	private SharedPreferences sp;
	private int userId;
	/**
	 * Last values known to match the server. They start empty, so any non-empty input counts as
	 * changed until the load callback fills them.
	 */
	private String room_name="",room_pass="";  

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit_roominfo_btn:
				String pass = room_info_pass.getText().toString().trim();
				final String name = room_info_name.getText().toString().trim();
				// trim() has already removed surrounding spaces, so input of only spaces is
				// rejected here. The password is checked first, so with both fields empty only the
				// password message shows.
				if(pass==null || "".equals(pass)){
					CommonUtil.showToast(mContext,R.string.setting_roominfo_pass_isnull,Toast.LENGTH_LONG);
					return;
				}
				if(name==null || "".equals(name)){
					CommonUtil.showToast(mContext,R.string.setting_roominfo_name_isnull,Toast.LENGTH_LONG);
					return;
				}
				// Input equal to what was last loaded or saved is dropped with no request and no
				// toast.
				if(isEquals(name,pass)){
					return;
				}
				saveRoomInfo(pass,name);
				break;
			default:
				break;
		}
	}
	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		room_info_name = (EditText)findViewById(R.id.room_info_name);
		room_info_pass = (EditText)findViewById(R.id.room_info_pass);
		edit_roominfo_btn = (Button)findViewById(R.id.edit_roominfo_btn);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edit_room_info);
		mContext = RoomInfoSettingActivity.this;
	}

	/**
	 * True only when both values match. For example, if name "A" and pass "1" were loaded and the
	 * user changes the pass to "2", this is false and a save is sent.
	 */
	private boolean isEquals(String name,String pass){
		if(name.equals(room_name)&&pass.equals(room_pass)){
			return true;
		}
		return false;
	}
	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		// Defaults to 0 when no id is stored, and that 0 is still sent as the userId.
		userId = sp.getInt("userId", 0);

		Request request = new Request();
		request.jsonParser = new UserSet_GetParser();
		TreeMap<String, String> tm = new TreeMap<String, String>();
		request.requestDataMap = tm;
		request.context = context;
		tm.put("userId", userId+"");
		request.requestUrl = R.string.api_method_user_get;
		closeProgressDialog();
		getDataFromServer(request, new DataCallback<UserSetData>() {
			@Override
			public void processData(UserSetData result, boolean isSuccess) {
				if(result==null || result.code!=200){
					return;
				}
				// Course rooms are skipped. If several entries have isCourseRoom 0, the last one
				// ends up in the fields and the remembered values.
				for(int i=0;i<result.roomInfo.size();i++){
					if(result.roomInfo.get(i).isCourseRoom==0){
						room_name = result.roomInfo.get(i).roomName;
						room_pass = result.roomInfo.get(i).roomPass;
						room_info_pass.setText(room_pass);
						room_info_name.setText(room_name);
					}
				}
			}
		});
	}

	@Override
	protected void setListener() {
		edit_roominfo_btn.setOnClickListener(this);
	}

	/**
	 * 顶部标题
	 */
	private void initTitle(){
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_roominfo_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void saveRoomInfo(final String pass,final String name){
		Request request = new Request();
		request.jsonParser = new IntegerParser();
		TreeMap<String, String> tm = new TreeMap<String, String>();
		request.requestDataMap = tm;
		request.context = context;
		request.requestUrl = R.string.api_method_room_edit_info;
		// The keys roompass and defRoomName are used both as request parameters and as preference
		// keys in the callback.
		tm.put("userId", userId+"");
		tm.put("roompass", pass);
		tm.put("defRoomName", name);
		getDataFromServer(request, new DataCallback<Integer>() {
			@Override
			public void processData(Integer result, boolean isSuccess) {
				// Only an exact 200 updates preferences and the remembered values. Any other
				// result leaves them as they were, so pressing again with the same input sends the
				// request again.
				if (200 == result) {
					SharedPreferences.Editor ed = sp.edit();
					ed.putString("roompass", pass);
					ed.putString("defRoomName", name);
					ed.commit();
					room_name = name;
					room_pass = pass;
					CommonUtil.showToast(mContext,R.string.setting_ok,Toast.LENGTH_LONG);
				}
			}
		});

	}
}
