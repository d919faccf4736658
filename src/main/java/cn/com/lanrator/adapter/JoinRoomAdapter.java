/*
 * Shows the caller's Room list as rows of room name, room number and start time. It has no click
 * handling of its own, so row clicks go to the ListView's listener. Row views are reused through a
 * ViewHolder stored as the view's tag.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lanrator.vo.Room;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.List;

/**
 * 可加入的房间：名称、房间号、开始时间。getItem 给出该行的 Room，getItemId 为行号
 */
public class JoinRoomAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Room> roomList;

	public JoinRoomAdapter(Context context, List<Room> roomList) {
		this.inflater = LayoutInflater.from(context);
		this.roomList = roomList;
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than throwing.
		return roomList == null ? 0 : roomList.size();
	}

	@Override
	public Object getItem(int position) {
		return roomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.join_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.join_item_room_name);
			holder.id = (TextView) convertView.findViewById(R.id.join_item_room_id);
			holder.time = (TextView) convertView.findViewById(R.id.join_item_room_time);
			// The holder spares the repeated findViewById calls when the ListView hands back a
			// recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Room room = roomList.get(position);
		holder.name.setText(room.roomName);
		// String.valueOf makes the number display as text instead of being taken as a resource id.
		holder.id.setText(String.valueOf(room.roomId));
		holder.time.setText(room.startTime);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView id;
		TextView time;
	}
}
