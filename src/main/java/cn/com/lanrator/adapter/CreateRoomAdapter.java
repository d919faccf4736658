/*
 * Renders the caller's Room list as rows of name, room number and start time, and makes each row's
 * info area open CreateRoomItemInfoActivity for that room. Row views are recycled through a
 * ViewHolder kept in the view's tag. The list is read directly from the caller's reference on
 * every bind, not copied.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lanrator.vo.Room;

import com.evnolia.android.ActiveMeeting7.R;
import com.gallelor.android.ActiveMeeting7.CreateRoomItemInfoActivity;

import java.util.List;

/**
 * 我创建的房间：名称、房间号、开始时间；行右侧的信息按钮打开该房间的参会人员（CreateRoomItemInfoActivity）
 */
public class CreateRoomAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<Room> roomList;
	private FragmentManager fragmentManager;

	public CreateRoomAdapter(Context context, List<Room> roomList) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.roomList = roomList;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	@Override
	public int getCount() {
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
			convertView = inflater.inflate(R.layout.create_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.create_item_room_name);
			holder.id = (TextView) convertView.findViewById(R.id.create_item_room_id);
			holder.time = (TextView) convertView.findViewById(R.id.create_item_room_time);
			// info is kept as a plain View because only its click is used.
			holder.info = convertView.findViewById(R.id.room_info_rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture this row's room.
		final Room room = roomList.get(position);
		holder.name.setText(room.roomName);
		// String.valueOf turns roomId into text, because an int passed straight to setText would
		// be read as a string resource id.
		holder.id.setText(String.valueOf(room.roomId));
		holder.time.setText(room.startTime);
		// The listener is replaced on every bind, because a recycled row may now show a different
		// room. The Room travels under the extra key "Room", and the activity is started from the
		// adapter's context.
		holder.info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CreateRoomItemInfoActivity.class);
				intent.putExtra("Room", room);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView id;
		TextView time;
		View info;
	}
}
