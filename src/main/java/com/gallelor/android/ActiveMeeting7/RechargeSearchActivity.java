/*
 * Lets the user choose a date range for the recharge history, checks it, and opens
 * RechargeRecordActivity with it. processLogic fills both fields with defaults derived from the
 * current time. Tapping either field opens CalendarActivity with request code 1 (start) or 2
 * (end), and onActivityResult writes the chosen date back into the matching field. The search
 * button checks that both dates are present, that start is not after end, and that the range is at
 * most 30 days.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.calendar.CalendarActivity;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.view.TitleBarView;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.Date;

public class RechargeSearchActivity extends BaseActivity {
	/**
	 * Extra keys that RechargeRecordActivity reads to get the chosen range.
	 */
	public static final String RECHARGE_S_STARTDATE = "recharge.s.startdate";
	public static final String RECHARGE_S_ENDDATE = "recharge.s.enddate";
	
	private EditText startDateEd;
	private EditText endDateEd;
	private Button searchBtn;
	private TitleBarView mTitleBarView;
	
	private String startDate;
	private String endDate;
	private Context mContext;
	
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.startDate:
			// The current text goes to the calendar so it can open on that date; start and end
			// pass it under the same key.
			startDate = startDateEd.getText().toString().trim();
			intent = new Intent(mContext, CalendarActivity.class);
			intent.putExtra("imm.create.room.startdate",
					startDate);
			// Request code 1 tells onActivityResult to write the result into the start field; code
			// 2 below means the end field.
			startActivityForResult(intent, 1);
			break;
		case R.id.endDate:
			
			endDate = endDateEd.getText().toString().trim();
			intent = new Intent(mContext, CalendarActivity.class);
			intent.putExtra("imm.create.room.startdate",
					endDate);
			startActivityForResult(intent, 2);
			break;
		case R.id.recharge_search_btn:
			startDate = startDateEd.getText().toString().trim();
			endDate = endDateEd.getText().toString().trim();
			if(startDate==null||"".equals(startDate)){
				CommonUtil
				.showToast(
						mContext,
						getString(R.string.setting_recharge_sc_startdate_hint),
						Toast.LENGTH_LONG);
				return;
			}
			if(endDate==null||"".equals(endDate)){
				CommonUtil
				.showToast(
						mContext,
						getString(R.string.setting_recharge_sc_enddate_hint),
						Toast.LENGTH_LONG);
				return;
			}
			// Dates are compared as milliseconds from DateUtils; a start later than the end is
			// rejected, while equal dates pass.
			long stime = DateUtils.dateString2Long(startDate);
			long etime = DateUtils.dateString2Long(endDate);
			if(stime>etime){
				CommonUtil
				.showToast(
						mContext,
						getString(R.string.setting_recharge_sc_ebs),
						Toast.LENGTH_LONG);
				return;
			}
			// 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, more than int's 2,147,483,647, so the
			// leading 30L keeps the product in long. The test is strict, so a span of exactly 30
			// days is accepted and 31 days is rejected.
			long day30 = 30L*24*60*60*1000;
			if(etime-stime>day30){
				CommonUtil
				.showToast(
						mContext,
						getString(R.string.setting_recharge_sc_time_big),
						Toast.LENGTH_LONG);
				return;
			}
			// The dates are passed as the entered text, not as milliseconds.
			intent = new Intent(mContext ,RechargeRecordActivity.class);
			intent.putExtra(RECHARGE_S_STARTDATE,startDate);
			intent.putExtra(RECHARGE_S_ENDDATE,endDate);
			startActivity(intent);
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		startDateEd  = (EditText) findViewById(R.id.startDate);
		endDateEd = (EditText) findViewById(R.id.endDate);
		searchBtn = (Button) findViewById(R.id.recharge_search_btn);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_recharge_search);
	}

	@Override
	protected void processLogic() {
		// The end default is today, and the start default is computed by DateUtils from now with a
		// -30 day offset.
		long now = new Date().getTime();
		long start = DateUtils.getEndValidDate4Day(now, -30);
		String startStr = DateUtils.long2DateString(start);
		String endStr = DateUtils.long2DateString(now);
		startDateEd.setText(startStr);
		endDateEd.setText(endStr);
	}

	@Override
	protected void setListener() {
		searchBtn.setOnClickListener(this);
		// The date EditTexts get click listeners so that a tap opens the calendar instead of
		// relying on typing.
		startDateEd.setOnClickListener(this);
		endDateEd.setOnClickListener(this);
	}
	
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_recharge_sc_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 获取日期信息
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String sDate = "";
		// Only RESULT_DATE updates a field; any other result, such as backing out of the calendar,
		// leaves both fields as they were, and data is read only in that branch.
		switch (resultCode) {
		case CalendarActivity.RESULT_DATE:
			sDate = data.getStringExtra(CalendarActivity.DATE_RT);
			if (requestCode == 1) {
				startDateEd.setText(sDate);

			}
			if (requestCode == 2) {
				endDateEd.setText(sDate);

			}
			
			break;
		default:
			break;
		}
	}
}
