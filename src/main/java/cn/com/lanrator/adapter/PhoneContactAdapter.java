/*
 * Displays Contact rows grouped by sortLetters. The first row of each run of equal letters shows
 * the letter as a header. Each row shows name, number, a checkbox showing isCheck and, when
 * enabled, an edit icon. getPositionForSection finds the first row for a letter, and
 * updateListView swaps in a whole new list.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lanrator.vo.Contact;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.List;

/**
 * 按首字母分段的联系人列表：每段第一行显示字母，每行有名字、号码和勾选框；needEdit 时显示编辑图标
 */
public class PhoneContactAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Contact> list;
	private boolean needEdit = false;

	public PhoneContactAdapter(Context context, List<Contact> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * 过滤后换成新的列表
	 */
	public void updateListView(List<Contact> list) {
		// The new list replaces the old reference without copying, so later edits to it show on
		// the next redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Only stores the flag, which takes effect on the next getView. Call it before setting the
	 * adapter, or follow it with notifyDataSetChanged.
	 */
	public void isNeedEdit(boolean needEdit) {
		this.needEdit = needEdit;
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

	/**
	 * 首字母为 section 的第一行的位置；没有则 -1
	 */
	public int getPositionForSection(int section) {
		// A linear scan over all rows that compares a char against an int. For example, section 66
		// ('B') matches a row whose sortLetters is "b" after toUpperCase. Null or empty letters
		// never match.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).sortLetters;
			if (sortStr != null && sortStr.length() > 0
					&& sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_phone_constacts_item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.name = (TextView) convertView.findViewById(R.id.title);
			holder.phone = (TextView) convertView.findViewById(R.id.phoneNum);
			holder.check = (CheckBox) convertView.findViewById(R.id.constact_item_cb);
			holder.edit = (ImageView) convertView.findViewById(R.id.img_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contact contact = list.get(position);
		// The header shows when this row's letter differs from the previous row's. Example:
		// letters A, A, B give headers at positions 0 and 2. A null letter always shows a header,
		// which is empty.
		String letter = contact.sortLetters;
		// 本段第一行显示字母
		if (position == 0 || letter == null || !letter.equals(list.get(position - 1).sortLetters)) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(letter);
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name.setText(contact.contactName);
		holder.phone.setText(contact.contactNumber);
		holder.check.setChecked(contact.isCheck);
		// Every view is set on each bind because rows are recycled.
		holder.edit.setVisibility(needEdit ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		TextView catalog;
		TextView name;
		TextView phone;
		CheckBox check;
		ImageView edit;
	}
}
