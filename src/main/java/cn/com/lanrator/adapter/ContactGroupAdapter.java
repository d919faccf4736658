/*
 * Lists contact groups by name. Both constructors fill the adapter's own list, so later changes to
 * the caller's list are not seen. A null list gives an empty adapter, and setLists adds one group
 * at the end.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lanrator.vo.ContactGroupVo;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人分组列表；setLists 追加一个新建的分组
 */
public class ContactGroupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ContactGroupVo> lists = new ArrayList<ContactGroupVo>();

	public ContactGroupAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public ContactGroupAdapter(Context context, List<ContactGroupVo> lists) {
		this(context);
		if (lists != null) {
			this.lists.addAll(lists);
		}
	}

	/**
	 * Appends a single group rather than replacing the list; it shows after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setLists(ContactGroupVo vo) {
		lists.add(vo);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only the row view is reused; the name view is looked up again on each call.
			convertView = inflater.inflate(R.layout.activity_contact_group_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.contact_group_name);
		name.setText(lists.get(position).gname);
		return convertView;
	}
}
