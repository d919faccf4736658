/*
 * Signs a user in with a typed username and password, stores the returned profile in shared
 * preferences and moves on to JoinRoomActivity. Taps on the login button, the register entries and
 * the forgot-password row all arrive in onClick. onClick checks the input and passes it to
 * LoginFromServer. The server reply comes back through a callback that maps the result code to
 * either the success path or an error toast. The preferences handle set in processLogic is shared
 * with that callback.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnolia.android.ActiveMeeting7.R;

import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;

import java.util.TreeMap;

public class LoginActivity extends BaseActivity {
	private TableLayout login_body;
	private Button mLogin, register;
	private EditText et_username, et_password;
	private TextView mTextViewURL, tv_reg;
	private TitleBarView mTitleBarView;
	private Context mContext;
	// 忘记密码、注册
	private LinearLayout forget_pass_ll,reg_ll;
    private SharedPreferences sp;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Both values are trimmed, so input of only spaces counts as empty. The username is
			// checked first, so when both are empty only the username toast is shown.
			String username = et_username.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			if (username == null || "".equals(username)) {
				CommonUtil.showToast(mContext,
						getString(R.string.login_username_isnull),
						Toast.LENGTH_LONG);
				return;
			}
			if (password == null || "".equals(password)) {
				CommonUtil.showToast(mContext,
						getString(R.string.login_pass_isnull),
						Toast.LENGTH_LONG);
				return;
			}
			
			LoginFromServer(username,password);
			
			
			break;
		case R.id.forget_pass_ll:// 跳转到忘记密码
			Intent intent = new Intent(mContext, LoginDynamicActivity.class);
			startActivity(intent);

			break;
		// Three views lead to the same registration screen: the register row, the register text
		// and the title bar confirm button.
		case R.id.reg_ll:// 注册页面的切换
			gotoReg();

			break;
		case R.id.tv_reg:// 注册页面的切换
			gotoReg();

			break;
		case R.id.title_cfm_btn:// 注册页面的切换
			gotoReg();

			break;

		default:
			break;
		}
	}

	private void gotoReg() {
		Intent regIntent = new Intent(mContext, RegisterActivity.class);
		startActivity(regIntent);
	}

	@Override
	protected void findViewById() {
		// Expects loadViewLayout to have already set activity_login as the content view, or every
		// lookup here returns null. The register button is looked up inside the title bar view,
		// not the whole layout.
		login_body = (TableLayout) findViewById(R.id.login_body);
		mLogin = (Button) findViewById(R.id.login);
		et_username = (EditText) findViewById(R.id.username);
		et_password = (EditText) findViewById(R.id.password);
		mTextViewURL = (TextView) findViewById(R.id.tv_forget_password);
		tv_reg = (TextView) findViewById(R.id.tv_reg);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		register = (Button) mTitleBarView.findViewById(R.id.title_cfm_btn);
		
		
		forget_pass_ll = (LinearLayout) findViewById(R.id.forget_pass_ll);
		reg_ll = (LinearLayout) findViewById(R.id.reg_ll);

		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void processLogic() {
	  
		
		// The success branch of the login callback writes through sp, so it must be assigned
		// before any login reply can arrive.
		sp=SpUtil.getSharePerference(mContext);
	}

	@Override
	protected void setListener() {
		// The activity itself is the listener, so every tap goes through onClick and is told apart
		// by view id.
		mLogin.setOnClickListener(this);
		register.setOnClickListener(this);
		tv_reg.setOnClickListener(this);
		reg_ll.setOnClickListener(this);
		forget_pass_ll.setOnClickListener(this);
	}

	private void initTitle() {
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setCenterBtn(View.VISIBLE);
		mTitleBarView.setCenterLeftBtnText(R.string.setting_login_person);
		mTitleBarView.setCenterRightBtnText(R.string.setting_login_firm);
		// The title bar's back control finishes this activity, the same as the hardware back key.
		mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		
		
	}

	private OnClickListener comeBackClickListener = new OnClickListener() {

		public void onClick(View v) {

			comeback();
		}
	};

	
	
	/**
	 * description:验证用户名和密码,成功后保存用户信息并跳转到加入会议页面
	 */
	private void LoginFromServer(String username,String password) {
		Request request = new Request();
		request.context = mContext;
		// TreeMap keeps parameters sorted by key, so password comes before username whatever the
		// insertion order.
		TreeMap<String, String> user = new TreeMap<String, String>();
		user.put("username", username);
		user.put("password", password);
		request.requestDataMap = user;
		
		request.jsonParser = new LoginParser();
		// requestUrl holds a string resource id, not the address text itself.
		request.requestUrl=R.string.api_method_login;
		getDataFromServer(request, new DataCallback<LoginInfo>(){

			@SuppressWarnings("unused")
			@Override
			public void processData(LoginInfo result, boolean isSuccess) {
				// A null result leaves code at 0, which matches no known code and falls through to
				// the generic failure toast.
				int code = 0;
				if (result != null )
				{
					code = result.requestCode;
				}
				if(code == 200){
					/**
					 * 将登陆状态与登录用户信息保存到sp
					 */
					Editor ed = sp.edit();
					// commit writes synchronously, so the profile is stored before
					// JoinRoomActivity starts. finish then removes the login screen from the back
					// stack.
					ed.putInt("userId", result.userId);
					ed.putString("loginname", result.loginname);
					ed.putString("username", result.username);
					ed.putString("password", result.password);
					ed.putString("nickname", result.nickname);
					ed.putString("email", result.mailaddr);
					ed.putString("mphone", result.mphone);
					ed.commit();
					Intent intent = new Intent(mContext,
							JoinRoomActivity.class);
					startActivity(intent);
					finish();
				}else if (code == 405) {// 密码错误
					CommonUtil.showToast(mContext,
							getString(R.string.login_password_error),
							Toast.LENGTH_LONG);
				} else if (code == 400) {
					CommonUtil.showToast(mContext,
							getString(R.string.login_user_notexist),
							Toast.LENGTH_LONG);
				} else if (code == 406 || code ==407) {
					CommonUtil.showToast(mContext,
							getString(R.string.login_user_isnotvalid),
							Toast.LENGTH_LONG);
				} else {
					CommonUtil.showToast(mContext,
							getString(R.string.get_data_from_fail),
							Toast.LENGTH_LONG);
				}
			}});
	
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		
			// Returning true for every back event consumes it, so the default back handling never
			// runs. Only the first press calls comeback, and held-key repeats do nothing; for
			// example, a repeat count of 1 returns true without finishing.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				
				comeback();
			}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
			}
	
	
	
	private void comeback() {
		finish();
	}


}
