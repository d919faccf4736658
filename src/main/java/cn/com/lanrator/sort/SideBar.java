/*
 * Index bar that draws the letters A–Z and "#" in equal rows. It turns a touch's y position into a
 * row, calls the listener and shows that letter in an optional overlay TextView whenever the row
 * changes. It highlights the chosen letter until the finger lifts or the gesture is cancelled.
 */
package cn.com.lanrator.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母条：按下或滑动到某个字母时回调，并在浮层 TextView 里显示该字母
 */
public class SideBar extends View {

	/**
	 * Row order on screen; a letter's index is its row, and onDraw and dispatchTouchEvent both
	 * divide the height by this length.
	 */
	public static String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted row; -1 means nothing is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;
	private int textSize = 22;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	/**
	 * 按屏幕宽度定字号：宽 720 像素时约 22 像素
	 */
	public void setTextSize(int screenWidth) {
		// Integer division: 720 / 32 gives 22, while a 300-pixel screen gives 9, which is raised
		// to the floor of 12.
		this.textSize = Math.max(12, screenWidth / 32);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// With a height of 540, each of the 27 rows is 20 pixels high.
		int singleHeight = height / b.length;
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			float xPos = width / 2 - paint.measureText(b[i]) / 2;
			// The baseline sits at the bottom of row i, so "A" is drawn at y 20 and "#" at y 540
			// in the 540-pixel example.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(b[i], xPos, yPos, paint);
			// reset clears every paint setting, which is why color, typeface, antialiasing and
			// size are set again on each pass.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Example: height 540, y 100 gives (int)(100 / 540 * 27) = 5, the letter "F". The cast
		// truncates toward zero, so a y slightly above the top still gives 0 ("A"). A y at or past
		// the bottom gives 27 or more and is ignored.
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// 点击 y 坐标所占总高度的比例 * 字母个数 = 被点中的字母
		final int c = getHeight() > 0 ? (int) (y / getHeight() * b.length) : -1;

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (oldChoose != c && c >= 0 && c < b.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(b[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = c;
			invalidate();
		}
		// Returning true claims the whole gesture, so later move events keep coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
