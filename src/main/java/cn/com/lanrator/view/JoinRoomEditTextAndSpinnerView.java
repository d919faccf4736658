package cn.com.lanrator.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evnolia.android.ActiveMeeting7.R;

/**
 * 房间号输入框，右侧下拉按钮（或空框时点击）列出登录过的房间（"房间号|密码"），选中后填入房间号和密码
 */
public class JoinRoomEditTextAndSpinnerView extends EditText {
	private String[] items = new String[0];

	public JoinRoomEditTextAndSpinnerView(Context context) {
		super(context);
	}

	public JoinRoomEditTextAndSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 历史房间，selected 大于等于 0 时直接选中 */
	public void setItemAdapter(String[] items, int selected) {
		this.items = items == null ? new String[0] : items;
		Drawable arrow = this.items.length > 0 ? getResources().getDrawable(android.R.drawable.arrow_down_float) : null;
		setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
		if (selected >= 0 && selected < this.items.length) {
			select(this.items[selected]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable arrow = getCompoundDrawables()[2];
		if (arrow != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getPaddingRight() - arrow.getIntrinsicWidth()) {
			showItems();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 输入框为空时点击也列出历史房间 */
	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (items.length > 0 && length() == 0) {
			showItems();
		}
		return handled;
	}

	private void showItems() {
		new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				select(items[which]);
			}
		}).show();
	}

	private void select(String item) {
		String[] info = item.split("\\|");
		setText(info[0]);
		View pass = getRootView().findViewById(R.id.join_room_edit_pass);
		if (info.length > 1 && pass instanceof EditText) {
			((EditText) pass).setText(info[1]);
		}
	}
}
