/*
 * Second registration step: the user enters the SMS code and a password. processLogic reads the
 * phone number passed by the first step and starts a 60-second lock on the resend button.
 * Resending and registering both go through BaseActivity.getDataFromServer. A 200 reply to
 * register clears the stack back to LoginActivity; other codes show an error and keep the screen
 * open.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.StringParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.StringVo;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.TreeMap;

/**
 * 注册第二步：输入短信验证码和密码，完成注册
 */
public class RegisterVerifyActivity extends BaseActivity {

	/**
	 * Set in loadViewLayout, which BaseActivity.onCreate calls before every other hook, so the
	 * callbacks and toasts can use it.
	 */
	private Context mContext;
	private TitleBarView mTitleBarView;
	private EditText et_verifycode, et_loginpass;
	private Button verify_get_next, reg_btn;

	/**
	 * Phone number from the intent extra; it is sent unchanged as mphone in both requests.
	 */
	private String mphone;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_get_next:// 重新获取验证码，一分钟内不能重复获取
			// The countdown starts before the request, so the button is disabled immediately and
			// cannot send twice.
			startCount();
			getVerifycode();
			break;
		case R.id.reg_btn:
			String code = et_verifycode.getText().toString().trim();
			String pass = et_loginpass.getText().toString().trim();
			// Both fields are trimmed, so input made only of spaces counts as empty and nothing is
			// sent.
			if ("".equals(code)) {
				CommonUtil.showToast(mContext, getString(R.string.verify_code_isnull), Toast.LENGTH_LONG);
			} else if ("".equals(pass)) {
				CommonUtil.showToast(mContext, getString(R.string.user_login_pass_isnull), Toast.LENGTH_LONG);
			} else {
				register(code, pass);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		et_verifycode = (EditText) findViewById(R.id.verifycode);
		et_loginpass = (EditText) findViewById(R.id.loginpass);
		verify_get_next = (Button) findViewById(R.id.verify_get_next);
		reg_btn = (Button) findViewById(R.id.reg_btn);
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.reg_verify_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_register_verify);
	}

	@Override
	protected void processLogic() {
		// The countdown starts on entry, so the resend button is locked for the first minute.
		mphone = getIntent().getStringExtra(RegisterActivity.regMphoneExtra);
		startCount();
	}

	@Override
	protected void setListener() {
		mTitleBarView.setComeBackOnclickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		verify_get_next.setOnClickListener(this);
		reg_btn.setOnClickListener(this);
	}

	private void startCount() {
		// Initial text covers the gap before the first tick; a new timer is made on every call.
		verify_get_next.setText(R.string.get_verify_after_sixth);
		verify_get_next.setEnabled(false);
		// 60000 ms in 1000 ms steps. A tick at 42 s left shows "42" followed by the suffix string;
		// onFinish re-enables the button.
		new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				verify_get_next.setText(millisUntilFinished / 1000 + getString(R.string.get_verify_after_puffix));
			}

			public void onFinish() {
				verify_get_next.setText(R.string.get_verify_agin);
				verify_get_next.setEnabled(true);
			}
		}.start();
	}

	/** 重新获取验证码 */
	private void getVerifycode() {
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_verifycode_get;
		request.jsonParser = new StringParser();
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("mphone", mphone);
		request.requestDataMap = params;
		getDataFromServer(request, new DataCallback<StringVo>() {
			public void processData(StringVo paramObject, boolean paramBoolean) {
				// A null reply and any non-200 status both show the same failure toast. Success is
				// silent.
				if (paramObject == null || paramObject.status != 200) {
					CommonUtil.showToast(mContext, getString(R.string.get_data_from_fail), Toast.LENGTH_LONG);
				}
			}
		});
	}

	/** 注册：成功后转到登录 */
	private void register(String code, String pass) {
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_user_register_rt;
		// IntegerParser makes the callback receive the reply's status code as an Integer.
		request.jsonParser = new IntegerParser();
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("mphone", mphone);
		params.put("code", code);
		params.put("password", pass);
		request.requestDataMap = params;
		getDataFromServer(request, new DataCallback<Integer>() {
			public void processData(Integer paramObject, boolean paramBoolean) {
				// A null reply maps to 0 and falls into the generic failure branch. 200 means
				// success, 400 means the user already exists and 405 means a wrong verification
				// code.
				int status = paramObject == null ? 0 : paramObject.intValue();
				if (status == 200) {
					CommonUtil.showToast(mContext, getString(R.string.reg_success), Toast.LENGTH_LONG);
					Intent intent = new Intent(mContext, LoginActivity.class);
					// CLEAR_TOP returns to an existing LoginActivity and removes the registration
					// screens above it; finish also closes this one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if (status == 400) {
					CommonUtil.showToast(mContext, getString(R.string.reg_user_exist), Toast.LENGTH_LONG);
				} else if (status == 405) {
					CommonUtil.showToast(mContext, getString(R.string.verify_code_error), Toast.LENGTH_LONG);
				} else {
					CommonUtil.showToast(mContext, getString(R.string.reg_fail), Toast.LENGTH_LONG);
				}
			}
		});
	}
}
