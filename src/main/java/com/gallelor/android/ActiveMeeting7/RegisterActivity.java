/*
 * First step of registration: the user enters a mobile number and the app asks the server for a
 * verification code. processLogic prefills the number from CommonUtil.getPhoneNumber when it is
 * not null. On the next button the number must be non-blank and pass CommonUtil.isValidMobiNumber
 * before getVerifycode() posts it. Status 200 opens RegisterVerifyActivity with the number, 400
 * shows the already-registered dialog, and other statuses show a general failure dialog. Both the
 * title's back arrow and the hardware back key simply finish the screen.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.StringParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.view.TextURLView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.StringVo;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.TreeMap;

public class RegisterActivity extends BaseActivity{

	private Button next;
	private EditText et_phoneNumber;
	private Context mContext;
	private TitleBarView mTitleBarView;
	private TextURLView mTextViewURL;
	
	private String phoneNumber;
	
	/**
	 * Intent extra key for the phone number handed to RegisterVerifyActivity.
	 */
	public static final String regMphoneExtra = "imm.user.reg.mphone";
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			phoneNumber = et_phoneNumber.getText().toString().trim();
			// A blank number gets a short toast, while a non-blank but invalid number gets a
			// dialog; only one message is shown per click.
			if(phoneNumber==null||phoneNumber.equals("")){
				CommonUtil.showToast(mContext, getString(R.string.login_username_hint), Toast.LENGTH_SHORT);
				return;
			}
			if(!CommonUtil.isValidMobiNumber(phoneNumber)){
				CommonUtil.showInfoDialog(mContext, getString(R.string.phoneNumber_is_notValid));
				return ;
			}
			// getVerifycode() sends the phoneNumber field assigned above.
			getVerifycode();
			break;
		}
	}
	/**
	 * 获取验证码
	 */
	private void getVerifycode(){
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_verifycode_get;
		request.jsonParser = new StringParser();
		TreeMap<String, String> params  = new TreeMap<String, String>();
		params.put("mphone", phoneNumber);
		request.requestDataMap = params;
		getDataFromServer(request, new DataCallback<StringVo>() {
			public void processData(StringVo result, boolean isSuccess) {
				// A null result shows no message at all, and the user stays on this screen.
				if(result!=null){
					int status = result.status;
					if(status ==200){
						// This activity is not finished here, so going back from the verify screen
						// returns to this one.
						Intent intent = new Intent(mContext,RegisterVerifyActivity.class);
						intent.putExtra(regMphoneExtra, phoneNumber);
						startActivity(intent);
					}else if(400==status){
						CommonUtil.showInfoDialog(mContext,
								getString(R.string.user_is_reg));
					}
					else{
						CommonUtil.showInfoDialog(mContext,
								getString(R.string.get_data_from_fail));
					}
				}
				
			}
		});
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTextViewURL  = (TextURLView) findViewById(R.id.tv_url);
		next          = (Button) findViewById(R.id.btn_next);
		et_phoneNumber= (EditText) findViewById(R.id.et_phoneNumber);
		initTitle();
		initTvUrl();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_register);
		mContext = this;
	}

	@Override
	protected void processLogic() {
		// A null phone leaves the field as the layout defines it.
		String phone = CommonUtil.getPhoneNumber(mContext);
		if(phone!=null){
			et_phoneNumber.setText(phone);
		}
	}

	@Override
	protected void setListener() {
		// The back arrow's listener is wired here rather than in initTitle, unlike the recharge
		// screens.
		mTitleBarView.setComeBackOnclickListener(new OnClickListener() {
			public void onClick(View v) {
				comeback();
			}
		});
		next.setOnClickListener(this);
	}
	
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.reg_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}
	
	private void initTvUrl(){
		mTextViewURL.setText(R.string.tv_xieyi_url);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check means that holding the back key finishes the screen only on the
		// first press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			comeback();
		}
		// Every back press returns true and skips super, so the default back handling never runs a
		// second time; other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		
	}

	private void comeback() {
		finish();
	}
}
