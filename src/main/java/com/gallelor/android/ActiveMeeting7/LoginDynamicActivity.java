/*
 * Asks the server to send a dynamic password for a typed username. On success it opens
 * LoginDynamicVerifyActivity with the username the server returns. onClick checks the input and
 * stores it in usernameEd, which getDynamicPass then sends. The reply callback uses the status
 * code to pick either the next screen or an error toast.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evnolia.android.ActiveMeeting7.R;

import cn.com.lanrator.parser.DynamicLoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.DynamicLoginVo;
import cn.com.lanrator.vo.Request;

import java.util.TreeMap;

public class LoginDynamicActivity extends BaseActivity {
	/**
	 * Extra key under which the server-returned username is put on the intent to
	 * LoginDynamicVerifyActivity.
	 */
	public final static String DYNAMIC_FIND_USER="dynamic.find.username";
	private EditText dy_login_username;// 用户名
	private Button dy_login_btn,dy_login_getpass_btn;// 登陆
	private Context mContext;
	// 标题栏
	private TitleBarView mTitleBarView;
	// 服务器返回的用户名
	private String username;
	private SharedPreferences sp;
	private EditText dy_login_pass;
	
	private String usernameEd, passEd;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dy_login_btn:
			
			// Stored in a field rather than passed as an argument, because getDynamicPass reads
			// usernameEd when it builds the request.
			usernameEd = dy_login_username.getText().toString().trim();// 获得用户名输入框的值
		
			if (usernameEd == null || "".equals(usernameEd)) {
				CommonUtil.showToast(mContext,
						getString(R.string.dy_login_user_isnull),
						Toast.LENGTH_LONG);
				return;
			}

			getDynamicPass();
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		dy_login_username = (EditText) findViewById(R.id.dy_login_username);
		dy_login_btn = (Button) findViewById(R.id.dy_login_btn);
		
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_login_dynamic);
	}

	@Override
	protected void processLogic() {
		
		
		sp=SpUtil.getSharePerference(mContext);
		// initTitle uses mTitleBarView, so findViewById must already have run.
		initTitle();
	}

	/**
	 * description:初始化标题栏
	 */
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.dy_login_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				comeBack();
			}
		});
	}
	
	/**
	 * description:返回
	 */
	private void comeBack() {
		finish();
	}

	@Override
	protected void setListener() {
		dy_login_btn.setOnClickListener(this);
		
		
	}

	/**
	 * description:获取动态密码
	 */
	private void getDynamicPass() {

		final Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.api_method_user_send_dynamic_pass;
		request.jsonParser = new DynamicLoginParser();
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Only the username is sent, and the TreeMap keeps its keys sorted.
		params.put("username", usernameEd);
		request.requestDataMap = params;

		getDataFromServer(request, new DataCallback<DynamicLoginVo>() {

			@Override
			public void processData(DynamicLoginVo result,
					boolean isSuccess) {
				// A null result shows nothing, unlike a non-200 status, which always produces a
				// toast.
				if (result != null) {
					int status = result.status;
					if (status == 200) {

						// The username forwarded is the one from the reply, not the typed
						// usernameEd. This activity stays open beneath the verify screen.
						username = result.username;

						Intent intent = new Intent(mContext,
								LoginDynamicVerifyActivity.class);
						intent.putExtra(DYNAMIC_FIND_USER, username);
						mContext.startActivity(intent);

					} else if (400 == status) {
						CommonUtil.showToast(mContext,
								getString(R.string.dy_login_user_iserror),
								Toast.LENGTH_LONG);
					} else {
						CommonUtil.showToast(mContext,
								getString(R.string.get_data_from_fail),
								Toast.LENGTH_LONG);
					}
				}

			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		
			// Back is handled as in LoginActivity: every back event is consumed, and only the
			// first press finishes the activity.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				
				comeBack();
			}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
			}
}
