package cn.com.lanrator.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnolia.android.ActiveMeeting7.R;

/**
 * 下拉选择框：显示当前项，点击弹出列表选择
 */
public class SpinnerView extends LinearLayout implements View.OnClickListener {
	private TextView spinner_value;
	private ImageButton spinner_dropdown;
	private String[] items = new String[0];
	private int selected = -1;

	public SpinnerView(Context context) {
		this(context, null);
	}

	public SpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_spinner, this);
		spinner_value = (TextView) findViewById(R.id.spinner_value);
		spinner_dropdown = (ImageButton) findViewById(R.id.spinner_dropdown);
		findViewById(R.id.rl_spinner).setOnClickListener(this);
		spinner_value.setOnClickListener(this);
		spinner_dropdown.setOnClickListener(this);
	}

	/** 数组资源作为选项，index 为选中项 */
	public void setItemAdapter(int arrayId, int index) {
		items = getResources().getStringArray(arrayId);
		select(index);
	}

	/** 是否显示下拉按钮 */
	public void setExpandImgBtnShow(boolean show) {
		spinner_dropdown.setVisibility(show ? VISIBLE : GONE);
	}

	/** 当前选中的文字 */
	public String getText() {
		return spinner_value.getText().toString();
	}

	public void cleanSpinnerData() {
		items = new String[0];
		selected = -1;
		spinner_value.setText("");
	}

	private void select(int index) {
		selected = index;
		spinner_value.setText(index >= 0 && index < items.length ? items[index] : "");
	}

	public void onClick(View v) {
		if (items.length == 0) {
			return;
		}
		new AlertDialog.Builder(getContext()).setSingleChoiceItems(items, selected,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						select(which);
						dialog.dismiss();
					}
				}).show();
	}
}
