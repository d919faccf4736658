/*
 * Shows the recharge records for the date range handed over by RechargeSearchActivity.
 * processLogic reads the stored userId and the two date extras, sends them to the record endpoint,
 * and the callback either fills the list through RechargeInfoAdapter or shows the empty-state
 * text. The screen has no click handling of its own; only the title's back arrow does anything.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.adapter.RechargeInfoAdapter;
import cn.com.lanrator.parser.RechargeInfoParse;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.RechargeInfoVo;
import cn.com.lanrator.vo.Request;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.List;
import java.util.TreeMap;

/**
 * 充值记录
 **/
public class RechargeRecordActivity extends BaseActivity {
	
	private TitleBarView mTitleBarView;
	private ListView listView;
	/**
	 * Empty-state view, made visible when no records come back and hidden when the list is filled.
	 */
	private TextView recharge_none;
	
	private Context mContext;
	private SharedPreferences sp;
	private int userId;
	
	
	@Override
	public void onClick(View v) {
		// There are no cases, so every click falls through doing nothing, and setListener
		// registers no views.
		switch (v.getId()) {
		

		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView  = (TitleBarView) findViewById(R.id.title_bar);
		listView       = (ListView) findViewById(R.id.recharge_list);
		recharge_none  = (TextView) findViewById(R.id.recharge_none);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_recharge_list);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		// userId defaults to 0 when none is stored.
		userId = sp.getInt("userId", 0);
		
		// The dates arrive as text under the keys defined in RechargeSearchActivity; without those
		// extras getStringExtra returns null, and TreeMap accepts the null value, so it goes into
		// the request map.
		String startdate = getIntent()
				.getStringExtra(RechargeSearchActivity.RECHARGE_S_STARTDATE);
		
		String enddate = getIntent()
				.getStringExtra(RechargeSearchActivity.RECHARGE_S_ENDDATE);
		Request request = new Request();
		request.jsonParser = new RechargeInfoParse();
		TreeMap<String, String> map = new TreeMap<String, String>();
		request.requestDataMap = map;
		request.context = mContext;
		map.put("userId", userId+"");
		map.put("startDate", startdate);
		map.put("endDate", enddate);
		request.requestUrl =  R.string.api_method_user_fee_recharge_get;
		getDataFromServer(request, new DataCallback<List<RechargeInfoVo>>() {

			public void processData(
					List<RechargeInfoVo> records,
					boolean isSuccess) {
				// A null list and an empty list are handled the same way; in both cases the
				// adapter is left unchanged.
				if(records!=null&&records.size()>0){
					recharge_none.setVisibility(View.GONE);
					RechargeInfoAdapter adapter = new RechargeInfoAdapter(mContext, records);
					listView.setAdapter(adapter);
				}else{
					recharge_none.setVisibility(View.VISIBLE);
				}
			}
			
		});
	}

	@Override
	protected void setListener() {
	}
	
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_recharge_record_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
