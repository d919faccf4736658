/*
 * Lists one level of an organisation directory. Departments (type 0) get a group icon and a detail
 * arrow. People get a person icon and a checked or unchecked mark taken from isChecked. The
 * ListView always reads a private copy of the caller's list, and that copy is refreshed only
 * inside notifyDataSetChanged. Edits made between notifications therefore cannot change the row
 * count the ListView already holds.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lanrator.vo.OrgContact;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织通讯录的一层：部门（type 0，右侧箭头）与人员（勾选图标按 isChecked）。
 * 显示的是调用者的 list 在构造或上次 notifyDataSetChanged 时的一份副本
 */
public class OrgContactGroupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The caller's list, kept only to copy from again.
	 */
	private List<OrgContact> source;
	private List<OrgContact> list;

	public OrgContactGroupAdapter(Context context, List<OrgContact> list) {
		this.inflater = LayoutInflater.from(context);
		this.source = list;
		// The copy is made at once, so a null list throws NullPointerException here. Callers must
		// pass a list, which may be empty.
		this.list = new ArrayList<OrgContact>(list);
	}

	@Override
	public void notifyDataSetChanged() {
		// The copy is taken again before notifying, so that getCount and getView already see the
		// new contents when the ListView reacts.
		list = new ArrayList<OrgContact>(source);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_contact_org_listitem, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.img_departuserIcon);
			holder.select = (ImageView) convertView.findViewById(R.id.img_contact_org_deptuser_select);
			holder.info = (ImageView) convertView.findViewById(R.id.img_contact_org_deptInfo);
			holder.name = (TextView) convertView.findViewById(R.id.tv_contact_org_deptName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrgContact oc = list.get(position);
		holder.name.setText(oc.name);
		// Both branches set the visibility of every view and the icon image, because a recycled
		// row may last have shown the other kind of entry.
		if (oc.type == 0) {
			holder.icon.setImageResource(R.drawable.user_group_35);
			holder.select.setVisibility(View.GONE);
			holder.info.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setImageResource(R.drawable.tab_personal_s_40);
			holder.select.setVisibility(View.VISIBLE);
			holder.select.setImageResource(oc.isChecked ? R.drawable.org_deptuser_select_on
					: R.drawable.org_deptuser_select_off);
			holder.info.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		ImageView select;
		ImageView info;
		TextView name;
	}
}
