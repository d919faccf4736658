package cn.com.lanrator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evnolia.android.ActiveMeeting7.R;

/**
 * 加载中提示，由 AsyncTaskBase 显示和隐藏
 */
public class LoadingView extends LinearLayout {

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_loading_view, this);
		setVisibility(GONE);
	}
}
