/*
 * Lists the video capture choices for one user, one text row per element of capArray. Row 0 always
 * reads as the all-videos entry, and row n reads as the video label followed by n. Labels depend
 * only on the position, never on the elements.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.List;

/**
 * 用户的视频采集选择：第 0 行为全部视频，其余每行一路采集(与 getCapArray 同序)
 */
public class VideoShowInfoAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List capArray;

	public VideoShowInfoAdapter(Context context, List capArray) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.capArray = capArray;
	}

	@Override
	public int getCount() {
		// capArray must not be null, and its size alone sets the row count.
		return capArray.size();
	}

	@Override
	public Object getItem(int position) {
		return capArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imm_list_video_info_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.imm_textview_info_id);
		if (position == 0) {
			text.setText(R.string.imm_all_video);
		} else {
			// Example: position 2 shows the imm_video string, a space, then 2.
			text.setText(mContext.getString(R.string.imm_video) + " " + position);
		}
		return convertView;
	}
}
