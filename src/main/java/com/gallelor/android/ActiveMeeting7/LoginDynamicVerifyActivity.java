/*
 * Lets a user named by the incoming intent get an SMS code, set a new password with it and then be
 * logged in automatically. processLogic reads the username, starts a 60-second countdown on the
 * request button and registers an SMS observer that fills the code field; onDestroy unregisters
 * it. The submit button checks the fields and calls editPass, whose success path calls
 * LoginFromServer, which saves the returned user fields to shared preferences and opens
 * JoinRoomActivity. Each request is built the same way: a Request with an API string resource, a
 * parser and sorted parameters is passed to getDataFromServer, and the result comes back in a
 * DataCallback.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.DynamicLoginParser;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SmsContent;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.DynamicLoginVo;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.TreeMap;

public class LoginDynamicVerifyActivity extends BaseActivity {

	private Context mContext;
	private Button pass_verify_get_next = null;
	private Button dy_login_btn = null;
	
	private EditText pass_verifycode;//验证码
	private SmsContent content;//短信验证
	
	private String username;
	
	private EditText pass_new;//新密码
	private EditText pass_new_cfg;//新密码确认
	
	private TitleBarView mTitleBarView;
	/**
	 * The title bar's back arrow just closes this screen, returning to whatever started it.
	 */
	private View.OnClickListener comeBackOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	//登录
	private SharedPreferences sp;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Disabling the button and restarting a 60-second countdown keeps the user from asking for
		// another code until MyCount.onFinish re-enables it.
		case R.id.pass_verify_get_next://获取验证码， 获取动态密码，一分钟内不能重复获取
			pass_verify_get_next.setText(R.string.get_verify_after_sixth);
			pass_verify_get_next.setEnabled(false);
			MyCount myCount = new MyCount(60000, 1000);
			myCount.start();
			// 获取动态密码
			getDynamicPass();
			break;
		case R.id.dy_login_btn://修改密码
			// The checks run in order and stop at the first failure, showing its toast without
			// sending anything: empty code, empty new password, empty confirmation, then a
			// mismatch between the two passwords.
			String code = pass_verifycode.getText().toString().trim();
			String pass = pass_new.getText().toString().trim();
			String passCfg = pass_new_cfg.getText().toString().trim();
			if (code == null || "".equals(code)) {
				CommonUtil.showToast(mContext, getString(R.string.verify_code_isnull), Toast.LENGTH_LONG);
			}else if(pass == null || "".equals(pass)){
				CommonUtil.showToast(mContext, getString(R.string.dy_login_pass_new_isnull), Toast.LENGTH_LONG);
			}else if(passCfg == null || "".equals(passCfg)){
				CommonUtil.showToast(mContext, getString(R.string.dy_login_pass_new_cfg_isnull), Toast.LENGTH_LONG);
			}else if(!pass.equals(passCfg)){
				CommonUtil.showToast(mContext, getString(R.string.dy_login_pass_new_cfg_not), Toast.LENGTH_LONG);
			}else{
				//编辑密码并登录
				editPass(username, code, pass);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void findViewById() {
		
		pass_verify_get_next = (Button) findViewById(R.id.pass_verify_get_next);
		dy_login_btn = (Button) findViewById(R.id.dy_login_btn);
		pass_verifycode = (EditText) findViewById(R.id.pass_verifycode);
		pass_new = (EditText) findViewById(R.id.pass_new);
		pass_new_cfg = (EditText) findViewById(R.id.pass_new_cfg);
		
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		
		// Runs here because it needs mTitleBarView, which is looked up on the line above.
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		// processLogic uses mContext, so this hook must run before it.
		mContext = this;
		setContentView(R.layout.activity_login_dynamic_verify);
	}

	@Override
	protected void processLogic() {
		//接收数据
		username = getIntent().getStringExtra(LoginDynamicActivity.DYNAMIC_FIND_USER);
		
		//开始倒计时
		MyCount myCount = new MyCount(60000, 1000);
		myCount.start();

		sp = SpUtil.getSharePerference(mContext);
		//注册短信监听器，在销毁时注销
		content = new SmsContent(this, new Handler(), pass_verifycode );
		// Passing true also reports changes under child URIs of the SMS provider; the observer is
		// given the code field so that it can fill in the code.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
	}

	@Override
	protected void setListener() {
		pass_verify_get_next.setOnClickListener(this);//监听获取验证码点击事件
		dy_login_btn.setOnClickListener(this);//监听登录按钮
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.dy_setting_title);
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(comeBackOnclickListener);
	}
	
	//获取动态密码
	private void getDynamicPass(){
		
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_user_send_dynamic_pass;
		//数据解析
		request.jsonParser = new DynamicLoginParser();
		
		TreeMap<String, String> paramMap = new TreeMap<String, String>();
		// The send-code request needs only the username; the code itself arrives by SMS, not in
		// the response.
		paramMap.put("username", username);
		request.requestDataMap = paramMap;
		getDataFromServer(request, new DataCallback<DynamicLoginVo>() {

			@Override
			public void processData(DynamicLoginVo result, boolean isSuccess) {
				if (result != null) {
					int status = result.status;
					// Status 400 means the user is wrong, any other non-200 status gives a generic
					// failure toast, and 200 shows nothing. A null result shows nothing at all.
					if (status == 400) {
						CommonUtil.showToast(mContext, getString(R.string.dy_login_user_iserror),
								Toast.LENGTH_LONG);
					} else if (status != 200) {
						CommonUtil.showToast(mContext, getString(R.string.get_data_from_fail),
								Toast.LENGTH_LONG);
					}
				}
			}
		});
	}
	
	/**
	 * 编辑密码
	 * @param username
	 * @param code 短信收到的动态密码，由服务器核对
	 * @param pass 新密码
	 */
	private void editPass(final String username, final String code, final String pass){
		
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_user_edit_pass;// 设置url
		request.jsonParser = new IntegerParser();// 设置解析方式
		//请求的参数
		TreeMap<String, String> paramMap = new TreeMap<String, String>();
		paramMap.put("username", username);
		paramMap.put("code", code);
		paramMap.put("pass", pass);
		request.requestDataMap = paramMap;// 请求的参数

		getDataFromServer(request, new DataCallback<Integer>() {
			
			@Override
			public void processData(Integer result, boolean isSuccess) {
				if (result != null) {
					// 根据返回码来进行判断密码修改成没成功
					int requestCode = result.intValue();
					// A result of 200 shows a success toast, logs in with the new password and
					// closes this screen; 405 means the SMS code was wrong; any other code gives a
					// generic failure. A null result shows nothing.
					if (requestCode == 200) {
						CommonUtil.showToast(mContext, getString(R.string.dy_edit_pass_ok), Toast.LENGTH_LONG);
						//直接登录
						LoginFromServer(username, pass);
						finish();
					} else if (requestCode == 405) {
						CommonUtil.showToast(mContext, getString(R.string.verify_code_error), Toast.LENGTH_LONG);
					} else {
						CommonUtil.showToast(mContext, getString(R.string.dy_edit_pass_fail), Toast.LENGTH_LONG);
					}
				}
			}
		});
	}
	/**
	 * 从服务器验证登陆
	 */
	private void LoginFromServer(final String username, final String password) {

		Request request = new Request();
		request.context = mContext;

		TreeMap<String, String> paramMap = new TreeMap<String, String>();
		paramMap.put("username", username);
		paramMap.put("password", password);
		request.requestDataMap = paramMap;

		request.jsonParser = new LoginParser();
		request.requestUrl = R.string.api_method_login;// 设置请求方法名

		getDataFromServer(request, new DataCallback<LoginInfo>() {

			@Override
			public void processData(LoginInfo result, boolean isSuccess) {
				// A null result leaves resCode at 0, which reaches the final branch and shows the
				// generic failure toast.
				int resCode = 0;
				if (result != null) {
					resCode = result.requestCode;
				}
				if (resCode == 200) {
					
					// Saves the user fields, including userId; MainActivity reads userId on launch
					// and goes straight to JoinRoomActivity when it is greater than 0. commit
					// writes synchronously before the next screen starts.
					SharedPreferences.Editor ed = sp.edit();
					ed.putInt("userId", result.userId);
					ed.putString("loginname", result.loginname);
					ed.putString("username", result.username);
					ed.putString("password", result.password);
					ed.putString("nickname", result.nickname);
					ed.putString("email", result.mailaddr);
					ed.putString("mphone", result.mphone);
					ed.commit();
					
					Intent intent = new Intent(mContext, JoinRoomActivity.class);
					startActivity(intent);
					// Finishing means the back key from JoinRoomActivity doesn't return to this
					// screen.
					LoginDynamicVerifyActivity.this.finish();// 跳转到加入会议
				} else if (resCode == 405) {
					CommonUtil.showToast(mContext, getString(R.string.login_password_error),
							Toast.LENGTH_LONG);
				} else if (resCode == 400) {
					CommonUtil.showToast(mContext, getString(R.string.login_user_notexist),
							Toast.LENGTH_LONG);
				}else if (resCode == 406 || resCode == 407) {
					// 用户无效
					CommonUtil.showToast(mContext, getString(R.string.login_user_isnotvalid),
							Toast.LENGTH_LONG);
				} else {
					// 解析错误，或是出错
					CommonUtil.showToast(mContext, getString(R.string.get_data_from_fail), Toast.LENGTH_LONG);
				}
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without unregistering, the SMS observer would outlive the activity and keep writing to
		// its code field.
		getContentResolver().unregisterContentObserver(content);
	}
	
	/**
	 * An inner class so that the callbacks can reach pass_verify_get_next directly; with 60000 and
	 * 1000, onTick fires about once a second.
	 */
	class MyCount extends CountDownTimer {  
		public MyCount(long millisInFuture, long countDownInterval) {  
		super(millisInFuture, countDownInterval);  
		}  
		            
		@Override  
		public void onFinish() {//计时完毕时触发  
			pass_verify_get_next.setText(R.string.get_verify_agin);
			// Re-enables the request button, with the "get again" text, once the 60 seconds are
			// over.
			pass_verify_get_next.setEnabled(true);
		}  
		            
		@Override  
		public void onTick(long millisUntilFinished){//计时过程显示  
			// Integer division drops the fraction: 42500 ms remaining shows as 42 followed by the
			// suffix string.
			pass_verify_get_next.setText(millisUntilFinished / 1000+LoginDynamicVerifyActivity.this.getString(R.string.get_verify_after_puffix));  
		}  
	}  
}
