package cn.com.lanrator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnolia.android.ActiveMeeting7.R;

/**
 * 通用标题栏：返回、标题、中间两个切换按钮、设置、编辑
 */
public class TitleBarView extends LinearLayout {
	private LinearLayout title_come_back;
	private TextView title_txt;
	private Button title_cfm_btn;
	private LinearLayout title_btn_ll;
	private Button title_left_btn, title_right_btn;
	private ImageView title_setting;
	private ImageView title_edit;

	public TitleBarView(Context context) {
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_title_bar, this);
		title_come_back = (LinearLayout) findViewById(R.id.title_come_back);
		title_txt = (TextView) findViewById(R.id.title_txt);
		title_cfm_btn = (Button) findViewById(R.id.title_cfm_btn);
		title_btn_ll = (LinearLayout) findViewById(R.id.title_btn_ll);
		title_left_btn = (Button) findViewById(R.id.title_left_btn);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_setting = (ImageView) findViewById(R.id.title_setting);
		title_edit = (ImageView) findViewById(R.id.title_edit);
	}

	/** 标题文字是否显示 */
	public void setCommonTitle(int visibility) {
		title_txt.setVisibility(visibility);
	}

	public void setTitleText(int resId) {
		title_txt.setText(resId);
	}

	public void setTitleText(String text) {
		title_txt.setText(text);
	}

	/** 返回按钮是否显示 */
	public void setTitleComeBack(int visibility) {
		title_come_back.setVisibility(visibility);
	}

	public void setComeBackOnclickListener(OnClickListener listener) {
		title_come_back.setOnClickListener(listener);
	}

	public void setComeBackOnclickEnable(boolean enable) {
		title_come_back.setEnabled(enable);
	}

	/** 中间两个按钮是否显示 */
	public void setCenterBtn(int visibility) {
		title_btn_ll.setVisibility(visibility);
	}

	public void setCenterLeftBtnText(int resId) {
		title_left_btn.setText(resId);
	}

	public void setCenterRightBtnText(int resId) {
		title_right_btn.setText(resId);
	}

	/** 选中中间按钮：0 左，1 右 */
	public void setCenterBtnSelected(int index) {
		title_left_btn.setSelected(index == 0);
		title_left_btn.setEnabled(index != 0);
		title_right_btn.setSelected(index == 1);
		title_right_btn.setEnabled(index != 1);
	}

	public void setCenterLeftBtnOnclickListener(OnClickListener listener) {
		title_left_btn.setOnClickListener(listener);
	}

	public void setCenterRightBtnOnclickListener(OnClickListener listener) {
		title_right_btn.setOnClickListener(listener);
	}

	public void setTitleSettingVisibility(int visibility) {
		title_setting.setVisibility(visibility);
	}

	public void setTitleSettingOnclickListener(OnClickListener listener) {
		title_setting.setOnClickListener(listener);
	}

	public void setTitleEditvVisibility(int visibility) {
		title_edit.setVisibility(visibility);
	}

	public void setTitle_EditOnclickListener(OnClickListener listener) {
		title_edit.setOnClickListener(listener);
	}

	public void setTitleEditvClickable(boolean clickable) {
		title_edit.setEnabled(clickable);
	}
}
