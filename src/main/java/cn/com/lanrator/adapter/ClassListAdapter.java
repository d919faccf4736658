/*
 * Lists the rooms in a ClassList's roomList, each row showing the room name and online over total
 * users. The ClassList is held by reference and read on every call, so changes to roomList show
 * after notifyDataSetChanged. getCount has no null check, so classList and its roomList must be
 * set.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallelor.android.ActiveMeeting7.ClassList;
import com.gallelor.android.ActiveMeeting7.R;

/**
 * 服务器下发的会议室列表：会议室名称与在线人数(在线/总数)
 */
public class ClassListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ClassList classList;

	public ClassListAdapter(Context context, ClassList classList) {
		this.inflater = LayoutInflater.from(context);
		this.classList = classList;
	}

	@Override
	public int getCount() {
		return classList.roomList.size();
	}

	@Override
	public Object getItem(int position) {
		return classList.roomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imm_list_meeting_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.imm_item_name);
			holder.online = (TextView) convertView.findViewById(R.id.imm_zaixianrenshu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassList.ClassInfo room = classList.roomList.get(position);
		holder.name.setText(room.roomName);
		// Concatenation turns both counts into text: nOnlineUser 3 and nTotalUser 20 show "3/20".
		holder.online.setText(room.nOnlineUser + "/" + room.nTotalUser);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView online;
	}
}
