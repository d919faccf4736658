/*
 * Lists the caller's RechargeInfoVo records, one row each with time, type, amount and balance.
 * Numbers are shown as-is through String.valueOf, and the type code picks one of five string
 * resources.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lanrator.vo.RechargeInfoVo;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.List;

/**
 * 充值记录：时间、类型、金额、余额
 */
public class RechargeInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<RechargeInfoVo> list;

	public RechargeInfoAdapter(Context context, List<RechargeInfoVo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_recharge_list_item, null);
		}
		RechargeInfoVo vo = list.get(position);
		((TextView) convertView.findViewById(R.id.recharge_time)).setText(String.valueOf(vo.rechargeTime));
		// rechargeType is one-based: 1 selects setting_recharge_type_1 and 5 selects
		// setting_recharge_type_5. Any value outside 1 to 5 makes the index below throw
		// ArrayIndexOutOfBoundsException.
		int[] types = {R.string.setting_recharge_type_1, R.string.setting_recharge_type_2, R.string.setting_recharge_type_3, R.string.setting_recharge_type_4, R.string.setting_recharge_type_5};
		((TextView) convertView.findViewById(R.id.recharge_type)).setText(types[vo.rechargeType - 1]);
		((TextView) convertView.findViewById(R.id.recharge_money)).setText(String.valueOf(vo.rechargeMoney));
		((TextView) convertView.findViewById(R.id.recharge_balance)).setText(String.valueOf(vo.balance));
		return convertView;
	}
}
