/*
 * Shows and edits the signed-in user's profile. It reads the user id, login name and user type
 * from shared preferences, asks the server for the profile and fills the form. The title bar's
 * edit control unlocks the fields, and the submit button validates them and locks them again. The
 * fields user_pass, user_email and user_nickname hold the last known server values. A submit sends
 * an edit request only when the entered text differs from them, and a successful edit saves the
 * new values to preferences and makes them the new baseline.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.UserSet_GetParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.UserSetData;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.TreeMap;

//修改用户资料
public class UserInfoSettingActivity extends BaseActivity{
	private TitleBarView mTitleBarView;
	private Context mContext;
	private TextView user_info_username,user_info_banlance;
	private EditText user_info_nickname,user_info_pass,user_info_email;
	private Button edit_userinfo_btn;
	private LinearLayout tab_user_info_banlance;
	private View user_info_line;
	/**
	 * userId falls back to 0 and userType to -1 when preferences lack those keys.
	 */
	private int userType,userId;
	private SharedPreferences sp;
	private String username;
	/**
	 * These start as empty strings so that isEquals has a baseline before the server's profile
	 * arrives.
	 */
	private String user_pass="";
	private String user_email="";
	private String user_nickname="";
	/**
	 * Checks run in a fixed order: password not empty, email not empty, email format, nickname not
	 * empty. The first check that fails shows its toast and stops the rest.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_userinfo_btn:
			String pass=user_info_pass.getText().toString().trim();
			String email=user_info_email.getText().toString().trim();
			String nickname=user_info_nickname.getText().toString().trim();
			if(pass!=null && !"".equals(pass)){
				if(email!=null && !"".equals(email)){
					if(StringUtils.isEmail(email)){
						if(nickname!=null && !"".equals(nickname)){
							// Once every check passes, the fields are locked and the title edit
							// control is re-armed, even when nothing changed. For example,
							// resubmitting the loaded values only locks the form.
							mTitleBarView.setTitleEditvClickable(true);
							user_info_pass.setEnabled(false);
							user_info_email.setEnabled(false);
							user_info_nickname.setEnabled(false);
							// Moves focus onto the button, away from the fields that were just
							// disabled.
							edit_userinfo_btn.requestFocus();
							
							if(!isEquals(pass, email, nickname)){
								saveUserInfo(pass, nickname, email);
							}
						}else{
							CommonUtil.showToast(mContext, R.string.setting_userinfo_nickname_isnull, Toast.LENGTH_LONG);
						}
					}else{
						CommonUtil.showToast(mContext, R.string.setting_userinfo_email_error, Toast.LENGTH_LONG);
					}
				}else{
					CommonUtil.showToast(mContext, R.string.setting_userinfo_email_isnull, Toast.LENGTH_LONG);
				}
			}else{
				CommonUtil.showToast(mContext, R.string.setting_userinfo_pass_isnull, Toast.LENGTH_LONG);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * processLogic uses the balance row and divider bound here, so this must run before it.
	 */
	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		user_info_username=(TextView)findViewById(R.id.user_info_username);
		user_info_banlance=(TextView)findViewById(R.id.user_info_banlance);
		user_info_nickname=(EditText)findViewById(R.id.user_info_nickname);
		user_info_pass=(EditText)findViewById(R.id.user_info_pass);
		user_info_email=(EditText)findViewById(R.id.user_info_email);
		edit_userinfo_btn=(Button)findViewById(R.id.edit_userinfo_btn);
		tab_user_info_banlance=(LinearLayout)findViewById(R.id.tab_user_info_banlance);
		user_info_line=findViewById(R.id.user_info_line);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edit_user_info);
		mContext=this;
	}

	@Override
	protected void processLogic() {
		sp=SpUtil.getSharePerference(mContext);
		userId=sp.getInt("userId", 0);
		username=sp.getString("loginname", "");
		userType=sp.getInt("userType", -1);
		//userType为1时隐藏余额显示
		if(userType==1){
			tab_user_info_banlance.setVisibility(View.GONE);
			user_info_line.setVisibility(View.GONE);
		}
		// The TreeMap keeps request parameters sorted by key.
		Request request=new Request();
		request.jsonParser=new UserSet_GetParser();
		TreeMap<String, String> map=new TreeMap<String, String>();
		request.requestDataMap=map;
		request.context=context;
		map.put("userId", userId+"");
		request.requestUrl=R.string.api_method_user_get;
		closeProgressDialog();
		getDataFromServer(request, new DataCallback<UserSetData>() {

			@Override
			public void processData(UserSetData result, boolean isSuccess) {
				// Only a non-null result with code 200 fills the form; any other outcome leaves
				// the fields and baseline as they were.
				if(result!=null){
					if (result.code==200) {
						user_nickname=result.nickname;
						user_pass=result.password;
						user_info_nickname.setText(user_nickname);
						// A null email keeps the previous user_email, which is an empty string on
						// first load.
						if(result.email!=null){
							user_email=result.email;
						}
						user_info_email.setText(user_email);
						user_info_pass.setText(user_pass);
						// A non-empty login name from preferences takes precedence over the
						// username the server returns.
						if(username!=null && !username.equals("")){
							user_info_username.setText(username);
						}else{
							user_info_username.setText(result.username);
						}
						user_info_banlance.setText("￥"+result.balance);
					}
				}
			}
		});
		user_pass=user_info_pass.getText().toString().trim();
		user_email=user_info_email.getText().toString().trim();
		user_nickname=user_info_nickname.getText().toString().trim();
	}

	@Override
	protected void setListener() {
		edit_userinfo_btn.setOnClickListener(this);
	}

	/**
	 * 比较修改资料是否相等
	 */
	private boolean isEquals(String pass,String email,String nickname){
		// Returns true only when all three values match the baseline. For example, the same
		// password and email with a new nickname gives false, so the edit is sent.
		boolean flag=false;
		if(pass.equals(user_pass) && email.equals(user_email) && nickname.equals(user_nickname)){
			flag=true;
		}
		return flag;
	}
	/**
	 * The back control closes the screen. The edit control enables the three fields and makes
	 * itself unclickable until a valid submit re-enables it.
	 */
	private void initTitle(){
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_userinfo_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBarView.setTitleEditvVisibility(View.VISIBLE);
		mTitleBarView.setTitle_EditOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTitleBarView.setTitleEditvClickable(false);
				user_info_pass.setEnabled(true);
				user_info_email.setEnabled(true);
				user_info_nickname.setEnabled(true);
				user_info_nickname.requestFocus();
			}
		});
	}
	
	/**
	 * 保存修改资料
	 */
	private void saveUserInfo(final String pass,final String nickname,final String email){
		// Sends userId, nickname, email and password, and parses the reply as an Integer status.
		Request request=new Request();
		request.jsonParser=new IntegerParser();
		TreeMap<String, String> map=new TreeMap<String, String>();
		request.requestDataMap=map;
		request.context=context;
		request.requestUrl=R.string.api_method_user_edit;
		map.put("userId", userId+"");
		map.put("nickname", nickname);
		map.put("email", email);
		map.put("password", pass);
		getDataFromServer(request, new DataCallback<Integer>() {

			@Override
			public void processData(Integer result, boolean isSuccess) {
				// Only status 200 persists anything; other statuses leave preferences and the
				// baseline unchanged, so the next submit resends the same values.
				if(200==result.intValue()){
					Editor ed=sp.edit();
					ed.putString("email", email);
					ed.putString("password", pass);
					ed.putString("nickname", nickname);
					// commit writes the preference changes synchronously before the baseline is
					// updated.
					ed.commit();
					// Moving the baseline to the saved values means pressing submit again with
					// unchanged text sends no request.
					user_pass=pass;
					user_email=email;
					user_nickname=nickname;
					CommonUtil.showToast(mContext, R.string.setting_ok, Toast.LENGTH_LONG);
				}
			}
		});
	}
}
