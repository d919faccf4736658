/*
 * Lists recently joined rooms, each stored as a "name|id|password" string, and shows only the
 * first two fields. The caller's list is kept by reference and a null list counts as empty. Rows
 * keep a ViewHolder in their tag, so the text views are looked up once per inflated row.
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
 * 最近加入的房间，每行一个 "名称|房间号|密码"。保留调用者的 list，调用者改动后 notifyDataSetChanged 即可
 */
public class AmwayJoinRoomAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> datas;

	public AmwayJoinRoomAdapter(Context context, ArrayList<String> datas) {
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
			convertView = inflater.inflate(R.layout.amway_join_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.join_item_room_name);
			holder.id = (TextView) convertView.findViewById(R.id.join_item_room_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// split takes a regex, so the bar is escaped. "Sales|8801|pw" gives name "Sales" and id
		// "8801", while "Sales" alone leaves the id blank. The password field is never shown.
		String[] infos = datas.get(position).split("\\|");
		holder.name.setText(infos.length > 0 ? infos[0] : "");
		holder.id.setText(infos.length > 1 ? infos[1] : "");
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView id;
	}
}
