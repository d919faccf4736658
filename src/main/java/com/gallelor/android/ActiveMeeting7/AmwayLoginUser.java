/*
 * Signs a user in with a phone number and an SMS verification code. get_validate_num_btn checks
 * the phone number and runs GetTelephoneNumTask, which asks the server to send a code through
 * getVerifycode. On success the button is disabled while the 60-second MyCount countdown runs, and
 * it is enabled again when the countdown ends. The login button runs Login, which checks that both
 * fields are non-empty and starts LoginVerifyAsyncTast. That task calls loginVerify in the
 * background, which stores the returned user details in preferences when ret is 0; onPostExecute
 * then opens JoinRoomActivity and finishes this screen.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.fragment.AsyncTaskBase;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Response;

import com.alibaba.fastjson.JSONObject;
import com.evnolia.android.ActiveMeeting7.R;

import java.util.HashMap;
import java.util.Map;

import net.evrino.api.EvrinoApiCall;

public class AmwayLoginUser extends BaseActivity {
	TextView telphone, validate_num;
	private TitleBarView mTitleBarView;
	private LoadingView mLoadingView;
	/**
	 * Assigned in processLogic and written through by savePreferences from the background login
	 * task, so processLogic must have run first.
	 */
	private SharedPreferences sp;
	Button login;
	private Button get_validate_num_btn;//获取验证码
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.amway_activity_login_user);
	}

	@Override
	protected void findViewById() {
		telphone = (TextView) findViewById(R.id.telphone);
		validate_num = (TextView) findViewById(R.id.validate_num);
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		login = (Button) findViewById(R.id.login);
		get_validate_num_btn = (Button) findViewById(R.id.get_validate_num_btn);
		mLoadingView = (LoadingView) findViewById(R.id.loading);
	}

	@Override
	protected void processLogic() {
		initTitle();
		sp=SpUtil.getSharePerference(this);
	}

	@Override
	protected void setListener() {
		login.setOnClickListener(this);
		get_validate_num_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			Login();
			break;
		case R.id.get_validate_num_btn:
			// The phone number is not trimmed. Only an empty value or one that StringUtils.isPhone
			// rejects is stopped, and the argument 1 passed to execute is ignored by the task.
			String telphone_num=telphone.getText().toString();
			if(telphone_num.equals("")){
				CommonUtil.showToast(AmwayLoginUser.this, R.string.login_username_hint, Toast.LENGTH_LONG);
				return;
			}
			if (!StringUtils.isPhone(telphone_num)) {
				CommonUtil.showToast(AmwayLoginUser.this,R.string.phoneNumber_is_notValid, Toast.LENGTH_LONG);
			} else {
				new GetTelephoneNumTask().execute(1);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Right title-bar button: opens the anonymous-join screen and finishes this one.
	 */
	private OnClickListener rightBtnOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AmwayLoginUser.this, AmwayLoginAnyone.class);
			startActivity(intent);
			AmwayLoginUser.this.finish();
		}		
	};
	private OnClickListener setting_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AmwayLoginUser.this, AmwaySettingActivity.class);
			startActivity(intent);
		}		
	};
	
	private void initTitle() {
		// Selects centre button 0, where AmwayLoginAnyone selects 1; only the right centre button
		// gets a listener here.
		mTitleBarView.setCenterBtnSelected(0);
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setCenterBtn(View.VISIBLE);
		mTitleBarView.setCenterLeftBtnText(R.string.setting_login_person);
		mTitleBarView.setCenterRightBtnText(R.string.setting_login_firm);
		mTitleBarView.setTitleSettingVisibility(View.VISIBLE);
		mTitleBarView.setTitleSettingOnclickListener(setting_listener);
		mTitleBarView.setCenterRightBtnOnclickListener(rightBtnOnClickListener);
	}
	
	private void Login(){
		// Unlike the code request, only emptiness is checked here and the phone format is not; the
		// code itself is judged by the server.
		String telphone_num=telphone.getText().toString();
		String num=validate_num.getText().toString();
		if(telphone_num.equals("")){
			CommonUtil.showToast(this, R.string.login_username_hint, Toast.LENGTH_LONG);
		}else if(num.equals("")){
			CommonUtil.showToast(this, R.string.dy_login_pass_isnull, Toast.LENGTH_LONG);
		}else{
			// 登录验证，验证码由服务器核对
			new LoginVerifyAsyncTast(mLoadingView).execute();
		}
	}
	/**
	 * 登录验证
	 */
	private class LoginVerifyAsyncTast extends AsyncTaskBase {
		LoginInfo loginInfo = new LoginInfo();

		public LoginVerifyAsyncTast(LoadingView loadingView) {
			super(loadingView);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			// The field text is read again at the moment the task runs, not when the button was
			// pressed.
			loginVerify(telphone.getText().toString(),validate_num.getText().toString(),response);
			loginInfo = (LoginInfo) response.result;
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			// If status is 200 but loginInfo is null, rescode stays 0 and the success branch runs.
			int rescode = 0;
			if (status != 200) {
				CommonUtil.showToast(AmwayLoginUser.this, R.string.get_data_from_fail, Toast.LENGTH_LONG);
			} else {
				if (loginInfo != null) {
					rescode = loginInfo.requestCode;
				}
				// 6004 and 6016 each get their own message; 0 opens JoinRoomActivity and finishes
				// this screen so that going back skips the login. Any other code gets the generic
				// failure toast.
				if (6004 == rescode) {
					CommonUtil.showToast(AmwayLoginUser.this, R.string.dy_login_pass_iserror, Toast.LENGTH_LONG); 
				}else if(6016 == rescode){
					CommonUtil.showToast(AmwayLoginUser.this, R.string.create_room_user_notexits, Toast.LENGTH_LONG); 
				}else if (rescode == 0) {
					Intent intent = new Intent();
					intent.setClass(AmwayLoginUser.this, JoinRoomActivity.class);
					startActivity(intent);
					AmwayLoginUser.this.finish();
				} else {
					CommonUtil.showToast(AmwayLoginUser.this, R.string.get_data_from_fail, Toast.LENGTH_LONG);
				}

			}

		}
	}
	//登录验证接口
	private int loginVerify(String mphone,String code,Response response) {
		EvrinoApiCall apiCall = new EvrinoApiCall();
		Map<String,String> map = new HashMap<String,String>();
		map.put("orgname", getString(R.string.yp_orgname));
		map.put("mphone", mphone);
		map.put("code", code);
		String baseUrl = getString(R.string.ypapi_url);
		String module = "loginVerify";
		String appKey = getString(R.string.yp_appkey);
		String result = apiCall.apiCall(baseUrl, module, appKey, map);
		// The null check makes a reply that parses to nothing end as status 400, the same as a
		// reply without "ret".
		JSONObject reJsonObject = JSONObject.parseObject(result);
		if(reJsonObject != null && reJsonObject.containsKey("ret")){
			int ret = reJsonObject.getIntValue("ret");
			response.status = 200;
			response.info = "";
			LoginInfo loginInfo = new LoginInfo();
			loginInfo.requestCode = ret;
			if(ret == 0){
				loginInfo.username=reJsonObject.getString("username");
				loginInfo.mphone=reJsonObject.getString("mphone");
				loginInfo.password=reJsonObject.getString("userPass");
				loginInfo.nickname=reJsonObject.getString("nickname");
				// Runs on the background thread before onPostExecute, so the stored details
				// already exist when JoinRoomActivity starts.
				savePreferences(loginInfo);
			}
			response.result = loginInfo;
		}else{
			response.status = 400;
		}
		// The return value is always 0; callers get the outcome only through response.
		return 0;
	}
	//获取手机验证码
	private class GetTelephoneNumTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Starts at 400 and is overwritten in doInBackground. onPostExecute reads this field
		 * instead of its result argument, because doInBackground returns null.
		 */
		int code=400;
		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			getTelephoneNum(response);
			code = response.status;
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Pairs with showProgressDialog in onPreExecute, so the dialog closes on every
			// outcome.
			closeProgressDialog();
			// 400 covers both a failed call and a reply without "ret", because getVerifycode
			// starts from 400. Unknown nonzero codes fall through to the login_username_hint
			// toast.
			if (code == 400) {
				CommonUtil.showToast(AmwayLoginUser.this, R.string.get_data_from_fail, Toast.LENGTH_LONG);
			} else if (code == 6004) {
				CommonUtil.showToast(AmwayLoginUser.this, R.string.sms_code_fail, Toast.LENGTH_LONG);
			} else if (code == 6016) {
				CommonUtil.showToast(AmwayLoginUser.this, R.string.create_room_user_notexits,Toast.LENGTH_LONG);
			}else if(code==0){
				//启动定时器
				get_validate_num_btn.setText(R.string.get_verify_after_sixth);
				get_validate_num_btn.setEnabled(false);
				// 60000 ms in total with a tick every 1000 ms; the button stays disabled until
				// onFinish.
				MyCount mc = new MyCount(60000, 1000);
				mc.start();
			}else {
				CommonUtil.showToast(AmwayLoginUser.this, R.string.login_username_hint, Toast.LENGTH_LONG);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}
	}
	//获取手机验证码，结果写入response
	private void getTelephoneNum(Response response){
		// The server's ret value is passed through unchanged as response.status, which is what
		// GetTelephoneNumTask compares.
		int code=getVerifycode();
		response.status=code;
	}
	
	//获取手机验证码方法
	private int getVerifycode(){
		// Stays 400 when the reply is empty or has no "ret".
		int ret = 400;
		EvrinoApiCall apiCall = new EvrinoApiCall();
		Map<String, String> map = new HashMap<String, String>();
		map.put("orgname", getString(R.string.yp_orgname));
		// The phone number is read from the view at call time, on the background thread.
		map.put("mphone", telphone.getText().toString());
		String baseUrl = getString(R.string.ypapi_url);
		String module = "sendCodeLogin";
		String appKey = getString(R.string.yp_appkey);
		String result = apiCall.apiCall(baseUrl, module, appKey, map);
		if (!result.equals("")) { // 有数据返回
			JSONObject reJsonObject = JSONObject.parseObject(result);
			if (reJsonObject.containsKey("ret")) {
				ret = reJsonObject.getIntValue("ret");
			}
		}
		return ret;
	}
	/**
	 * 定时器
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores a label asking to request again and re-enables the button, ending the
			// lockout.
			get_validate_num_btn.setText(R.string.get_verify_agin);
			get_validate_num_btn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the remaining time, so 58500 ms shows as 58 followed by
			// the suffix string.
			get_validate_num_btn.setText(millisUntilFinished / 1000 + getString(R.string.get_verify_after_puffix));
		}
	}
	private void savePreferences(LoginInfo loginInfo){
       		// Called from loginVerify on the background thread; commit() writes synchronously, so
       		// the keys are stored before onPostExecute runs.
       		Editor ed=sp.edit();
       		ed.putString("loginInfo_username",loginInfo.username);
       		ed.putString("loginInfo_mphone",loginInfo.mphone);
       		ed.putString("loginInfo_userPass",loginInfo.password);
       		ed.putString("loginInfo_nickname",loginInfo.nickname);
       	     ed.commit();	
      }
}
