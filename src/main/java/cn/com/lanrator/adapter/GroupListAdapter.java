/*
 * Backs an ExpandableListView with groups of phone entries. Each TelPhoneGroup is a header showing
 * its m_GroupName, and each TelPhoneInfo in its m_ArrayTelPhone is a child row with name, number
 * and a checkbox showing isSelect. Groups only accumulate through addList and are never removed
 * here. Ids are plain positions and are declared unstable.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议中邀请用的联系人分组：组为 TelPhoneGroup，子项为组内号码（名字、号码、是否已选）
 */
public class GroupListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<TelPhoneGroup> groups = new ArrayList<TelPhoneGroup>();

	public GroupListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends rather than replaces, and does not notify. The caller must call notifyDataSetChanged
	 * afterwards, and passing the same groups twice shows them twice.
	 */
	public void addList(List<TelPhoneGroup> list) {
		if (list != null) {
			groups.addAll(list);
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose phone list is null counts as having no children, so getChild is never
		// asked for one there.
		List<TelPhoneInfo> phones = groups.get(groupPosition).m_ArrayTelPhone;
		return phones == null ? 0 : phones.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).m_ArrayTelPhone.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift whenever groups are added, so they cannot be stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imm_group_list_item_tag, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.imm_group_list_item_text);
		text.setText(groups.get(groupPosition).m_GroupName);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imm_group_list_item, null);
		}
		// Every field is set on each bind, including the checkbox, because a recycled child view
		// still holds the previous entry's values.
		TelPhoneInfo info = (TelPhoneInfo) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.imm_group_list_item_name)).setText(info.cls_phone_name);
		((TextView) convertView.findViewById(R.id.imm_group_list_item_phone)).setText(info.cls_phone);
		((CheckBox) convertView.findViewById(R.id.imm_group_list_item_select)).setChecked(info.isSelect);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child clicks reach the list's child click listener.
		return true;
	}
}
