/*
 * Lets the user top up their account with the values typed into the sid and pass fields, and
 * reports the outcome the server returns. The BaseActivity hooks depend on each other:
 * loadViewLayout sets mContext and the layout, findViewById binds views from that layout,
 * processLogic reads the stored userId, and setListener wires the button that findViewById bound.
 * A click checks that neither field is blank, then recharge() posts userId, sid and pass. The
 * callback shows a message for each status code and closes the screen only on status 200.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.RechargeParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.RechargeVo;
import cn.com.lanrator.vo.Request;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.TreeMap;

/**
 * 充值功能
 **/
public class RechargeActivity extends BaseActivity {

	private Button recharge_btn;
	
	private TitleBarView mTitleBarView;
	private EditText recharge_sid;
	private EditText recharge_pass;
	private String sid;
	
	private String pass;
	private Context mContext;
	private SharedPreferences sp;
	
	/**
	 * Read from shared preferences in processLogic; when no "userId" entry exists it is 0, and
	 * that 0 is still sent with the request.
	 */
	private int userId;
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_btn:
			// Both values are trimmed, so whitespace-only input counts as blank and stops here
			// with a hint toast before any request is made.
			sid  = recharge_sid.getText().toString().trim();
			pass = recharge_pass.getText().toString().trim();
			if(sid==null||"".equals(sid)){
				CommonUtil
				.showToast(
						mContext,
						getString(R.string.setting_recharge_sid_hint),
						Toast.LENGTH_LONG);
				return;
			}
			if(pass==null||"".equals(pass)){
				CommonUtil
				.showToast(
						mContext,
						getString(R.string.setting_recharge_pass_hint),
						Toast.LENGTH_LONG);
				return;
			}
			// recharge() reads the sid and pass fields assigned above, so they must be set before
			// this call.
			recharge();
			break;

		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		recharge_sid  = (EditText) findViewById(R.id.recharge_sid);
		recharge_pass = (EditText) findViewById(R.id.recharge_pass);
		recharge_btn  = (Button) findViewById(R.id.recharge_btn);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_recharge);
	}

	@Override
	protected void processLogic() {
		// userId is read once here, so a later change to the stored value is not seen until
		// processLogic runs again.
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
	}

	@Override
	protected void setListener() {
		recharge_btn.setOnClickListener(this);
	}
	
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_recharge_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 充值功能
	 */
	private void recharge(){
		// The TreeMap keeps parameters sorted by key (pass, sid, userId), and userId is turned
		// into text, e.g. 0 becomes "0".
		Request request = new Request();
		request.jsonParser = new RechargeParser();
		TreeMap<String, String> map = new TreeMap<String, String>();
		request.requestDataMap = map;
		request.context = mContext;
		map.put("userId", userId+"");
		map.put("sid", sid);
		map.put("pass", pass);
		// requestUrl holds a string resource id, not the address text itself.
		request.requestUrl =  R.string.api_method_user_fee_recharge;
		getDataFromServer(request, new DataCallback<RechargeVo>() {

			public void processData(RechargeVo paramObject, boolean paramBoolean) {
				
				// A null result gets the same generic failure toast as an unknown status, and the
				// screen stays open for another try.
				if(paramObject!=null){
					int status = paramObject.status;
					float balance = paramObject.balance;
					// On 200 the balance float is appended to the success text, e.g. 12.5 adds
					// "12.5", and then the screen closes.
					if(200==status){
						String okStr = getString(R.string.setting_recharge_ok)+balance;
						CommonUtil.showToast(
								mContext,
								okStr ,
								Toast.LENGTH_LONG);
						finish();
					}else if(400==status){
						CommonUtil.showToast(
								mContext,
								getString(R.string.setting_recharge_noexist) ,
								Toast.LENGTH_LONG);
					}else if(405==status){
						CommonUtil.showToast(
								mContext,
								getString(R.string.setting_recharge_novalid) ,
								Toast.LENGTH_LONG);
					}else if(406==status){
						CommonUtil.showToast(
								mContext,
								getString(R.string.setting_recharge_passd) ,
								Toast.LENGTH_LONG);
					}else if(407==status){
						CommonUtil.showToast(
								mContext,
								getString(R.string.setting_recharge_passerror) ,
								Toast.LENGTH_LONG);
					}else{
						CommonUtil.showToast(
								mContext,
								getString(R.string.setting_recharge_fail),
								Toast.LENGTH_LONG);
					}
				}else{
					CommonUtil.showToast(
							mContext,
							getString(R.string.setting_recharge_fail),
							Toast.LENGTH_LONG);
				}
				
			}
			
		});
	}

}
