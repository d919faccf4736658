/*
 * Shows the hosted rooms from JoinRoomVo records: name, room id, user count and a start-to-end
 * time line. The caller's list is kept by reference, and a null list counts as empty. getView
 * keeps a ViewHolder on each inflated row, so the four text views are looked up only once per row.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lanrator.vo.JoinRoomVo;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.List;

/**
 * 我主持的房间：名称、房间号、人数、起止时间
 */
public class AmwayCreateRoomAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<JoinRoomVo> datas;

	public AmwayCreateRoomAdapter(Context context, List<JoinRoomVo> datas) {
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.amway_create_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.join_item_room_name);
			holder.id = (TextView) convertView.findViewById(R.id.join_item_room_id);
			holder.user = (TextView) convertView.findViewById(R.id.join_item_room_user);
			holder.time = (TextView) convertView.findViewById(R.id.join_item_room_time);
			// The holder rides in the tag so recycled rows skip findViewById. Every row from this
			// adapter carries one, which the cast below relies on.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JoinRoomVo vo = datas.get(position);
		holder.name.setText(vo.roomName);
		// String.valueOf gives setText text to show, so a numeric value is displayed rather than
		// taken as a resource id.
		holder.id.setText(String.valueOf(vo.roomId));
		holder.user.setText(String.valueOf(vo.roomUsers));
		// Start "09:00" and end "10:30" show "09:00 - 10:30"; a null time prints as "null".
		holder.time.setText(vo.startTime + " - " + vo.endTime);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView id;
		TextView user;
		TextView time;
	}
}
