/*
 * Shows a list of phone number strings, one text row each, and uses the position as the row id.
 * The list is held by reference: SetaddPhone swaps it, and getCount treats null as empty, while
 * getItem and getView expect a valid index into the current list.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;

/**
 * 手动添加的号码列表
 */
public class AddPhone_ListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> phones;

	public AddPhone_ListAdapter(Context context, ArrayList<String> phones) {
		this.inflater = LayoutInflater.from(context);
		this.phones = phones;
	}

	/**
	 * Only swaps the reference; rows change after the caller calls notifyDataSetChanged.
	 */
	public void SetaddPhone(ArrayList<String> phones) {
		this.phones = phones;
	}

	@Override
	public int getCount() {
		return phones == null ? 0 : phones.size();
	}

	@Override
	public Object getItem(int position) {
		return phones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated with no parent and reused through convertView; the text is set
			// again on every call.
			convertView = inflater.inflate(R.layout.imm_tel_phone_item, null);
		}
		((TextView) convertView.findViewById(R.id.imm_group_list_item_phone)).setText(phones.get(position));
		return convertView;
	}
}
