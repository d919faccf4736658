/*
 * Screen for inviting someone by phone. It reads a number, shows a progress dialog and asks the
 * engine to dial; the dialog is closed again when this screen is destroyed.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * 电话邀请：输入号码后通过引擎拨号(nativeCallUserPhone)，结果由 CNTS_CALLPHONE* 状态返回，
 * 会议界面关闭拨号进度框并提示成功或失败。
 */
public class CallPhoneActivity extends Activity implements View.OnClickListener {

	private EditText mEditPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imm_call_phone_meeting);
		mEditPhone = (EditText) findViewById(R.id.imm_call_phone_editid);
		Button btnCall = (Button) findViewById(R.id.imm_call_phone_id);
		Button btnCancel = (Button) findViewById(R.id.imm_call_phone_cancel_id);
		btnCall.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imm_call_phone_id) {
			// 拨号
			String phone = mEditPhone.getText().toString().trim();
			Meeting_GridView_Dlg.showProgressDialog(this);
			// getBytes uses the platform default charset, and the same bytes are passed as both
			// arguments.
			ActiveMeeting7Activity.nativeCallUserPhone(phone.getBytes(), phone.getBytes());
		} else {
			// Any click that is not the call button closes the screen.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Closing the dialog here ensures it does not outlive this activity if the result never
		// arrives.
		Meeting_GridView_Dlg.closeProgressDialog();
		super.onDestroy();
	}
}
