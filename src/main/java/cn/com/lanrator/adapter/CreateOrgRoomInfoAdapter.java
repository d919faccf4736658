/*
 * Supplies one text row per RoomUser, showing only the user's name. The rows are read from the
 * list passed to the constructor, and a null list shows as empty.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lanrator.vo.RoomUser;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.List;

/**
 * 房间参会人员列表。保留调用者的 list（调用者追加后 notifyDataSetChanged）
 */
public class CreateOrgRoomInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<RoomUser> userList;

	public CreateOrgRoomInfoAdapter(Context context, List<RoomUser> userList) {
		this.inflater = LayoutInflater.from(context);
		this.userList = userList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView, which index the list directly, are
		// never called for it.
		return userList == null ? 0 : userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.create_org_room_info_userlist_item, null);
		}
		// There is no holder here, so the name view is looked up again on every bind, including
		// for recycled rows.
		TextView name = (TextView) convertView.findViewById(R.id.tv_create_org_info_userName);
		name.setText(userList.get(position).userName);
		return convertView;
	}
}
