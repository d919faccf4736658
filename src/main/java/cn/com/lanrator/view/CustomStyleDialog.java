package cn.com.lanrator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evnolia.android.ActiveMeeting7.R;

/**
 * 自定义样式对话框（标题、内容、确定/取消），确定按钮可倒计时后自动确定
 */
public class CustomStyleDialog extends Dialog {

	public CustomStyleDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private CustomStyleDialog dialog;
		private Button positiveButton;
		private CountDownTimer timer;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Dialog create() {
			dialog = new CustomStyleDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_customstyle);
			dialog.setCancelable(false);
			((TextView) dialog.findViewById(R.id.imm_custom_title)).setText(title);
			((TextView) dialog.findViewById(R.id.imm_custom_message)).setText(message);
			positiveButton = (Button) dialog.findViewById(R.id.imm_custom_positiveButton);
			Button negativeButton = (Button) dialog.findViewById(R.id.imm_custom_negativeButton);
			bind(positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bind(negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void bind(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}

		/** 确定按钮显示倒计时，到时自动确定 */
		public void setPositiveButton(final String text, int seconds) {
			CancelPostionButton();
			timer = new CountDownTimer(seconds * 1000L, 1000) {
				public void onTick(long millisUntilFinished) {
					positiveButton.setText(text + "(" + (millisUntilFinished / 1000) + ")");
				}

				public void onFinish() {
					positiveButton.setText(text);
					if (dialog.isShowing()) {
						positiveButton.performClick();
					}
				}
			};
			timer.start();
		}

		/** 停止倒计时 */
		public void CancelPostionButton() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}
}
