/*
 * Single-line TextView that scrolls its text as an endless marquee without the view needing focus.
 */
package com.gallelor.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直滚动的TextView（会议名称），不需要获得焦点
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee forever.
		setMarqueeRepeatLimit(-1);
	}

	// 跑马灯只在有焦点时滚动，这里一直当作有焦点
	@Override
	public boolean isFocused() {
		return true;
	}
}
