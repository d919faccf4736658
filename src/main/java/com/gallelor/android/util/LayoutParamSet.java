/*
 * Builds the LayoutParams for every window in the meeting screen from the stored screen width and
 * height. Most windows are absolute rectangles made by at, with their left and top margins as
 * offsets inside a FrameLayout. Captions are wrap-content params at each window's top-left corner,
 * and bars and buttons are anchored by gravity. Split layouts come from grid, which cuts the
 * screen into equal cells row by row. The matching window and caption methods use the same
 * origins, so index i of a window list lines up with index i of its caption list.
 */
package com.gallelor.android.util;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;

/**
 * 会议界面各窗口的位置和大小（屏幕宽 width，高 height）。
 * 每次调用都返回新的 LayoutParams，几个窗口不会共用一个。
 *
 * 普通布局：左边大窗口占 2/3 宽，右边一列三个小窗口，本地视频在右上。
 * 分屏：两分屏左右各半，三分屏左上/左下/右，四分屏四等分，六分屏 3x2，九分屏 3x3。
 */
public class LayoutParamSet {
	public int width;
	public int height;
	/** 底部菜单栏的高度，菜单下面的窗口不被它挡住 */
	private int heightTop;
	/** 文字行高 */
	private int lineHeight;

	public LayoutParamSet(int w, int h, ActiveMeeting7Activity context) {
		width = w;
		height = h;
		// A 20 dp line in pixels: density 2 gives 40.
		lineHeight = (int) (20 * context.getResources().getDisplayMetrics().density);
		SetHeightTop();
	}

	/** 按屏幕高度计算菜单栏的高度 */
	public void SetHeightTop() {
		// Depends on height, so it must be called again whenever height changes: 720 gives 90.
		heightTop = height / 8;
	}

	// 左上角在 (x, y)、宽 w 高 h 的窗口
	private FrameLayout.LayoutParams at(int x, int y, int w, int h) {
		// LEFT and TOP gravity makes the margins act as the window's top-left corner.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.TOP);
		lp.leftMargin = x;
		lp.topMargin = y;
		return lp;
	}

	// 字幕：从 (x, y) 开始，大小随文字
	private FrameLayout.LayoutParams text(int x, int y) {
		return at(x, y, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private FrameLayout.LayoutParams gravity(int w, int h, int gravity) {
		return new FrameLayout.LayoutParams(w, h, gravity);
	}

	// 把屏幕分成 cols x rows 个格子，按行排列
	private FrameLayout.LayoutParams[] grid(int cols, int rows, boolean isText) {
		FrameLayout.LayoutParams[] list = new FrameLayout.LayoutParams[cols * rows];
		// Integer division leaves the remainder unused: 3 columns on 1280 are 426 wide, so 2
		// pixels stay empty at the right.
		int w = width / cols;
		int h = height / rows;
		for (int i = 0; i < list.length; i++) {
			// Cells run left to right, then down: with 3 columns and cells of 426x360, i=4 is
			// column 1, row 1, at (426, 360).
			int x = (i % cols) * w;
			int y = (i / cols) * h;
			list[i] = isText ? text(x, y) : at(x, y, w, h);
		}
		return list;
	}

	public FrameLayout.LayoutParams fpm_match_parent() {
		return gravity(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
	}

	public LinearLayout.LayoutParams lpm_match_parent() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** 隐藏（最小化）的窗口 */
	public FrameLayout.LayoutParams fpm_minEncVideo() {
		// Kept at 1x1 rather than 0 size, at the origin.
		return at(0, 0, 1, 1);
	}

	/** 整个视频区 */
	public FrameLayout.LayoutParams fpm_myvideo() {
		return at(0, 0, width, height);
	}

	/** 所有视频关闭时的背景 */
	public FrameLayout.LayoutParams fpm_EwbScr() {
		return at(0, 0, width, height);
	}

	public FrameLayout.LayoutParams fpm_top() {
		return fpm_match_parent();
	}

	/** 底部菜单栏 */
	public FrameLayout.LayoutParams fpm_menu_layout() {
		return gravity(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
	}

	/** 菜单按钮一行（横排） */
	public FrameLayout.LayoutParams fpm_menuhengping() {
		return gravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
	}

	/** 拖动中的视频 */
	public FrameLayout.LayoutParams fpm_moving_video() {
		return at(0, 0, width / 3, height / 3);
	}

	/** 文字交流和记事本：右半边，菜单栏以上 */
	public FrameLayout.LayoutParams fpm_lay_chatText() {
		// width - width/2 covers odd widths: 1281 gives x 640 and width 641.
		return at(width / 2, 0, width - width / 2, height - heightTop);
	}

	/** 丢包信息两行，右上角 */
	public FrameLayout.LayoutParams fpm_lay_lock_pack() {
		FrameLayout.LayoutParams lp = gravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		return lp;
	}

	public FrameLayout.LayoutParams fpm_lay_lock_pack1() {
		FrameLayout.LayoutParams lp = fpm_lay_lock_pack();
		// Shifted down one line so it sits under the first packet-loss line.
		lp.topMargin = lineHeight;
		return lp;
	}

	/** 聊天条：左下，菜单栏以上 */
	public FrameLayout.LayoutParams fpm_left_botton_left() {
		FrameLayout.LayoutParams lp = gravity(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		// Raised by the menu bar height so the menu does not cover it.
		lp.bottomMargin = heightTop;
		return lp;
	}

	public FrameLayout.LayoutParams fpm_left_botton_center() {
		FrameLayout.LayoutParams lp = gravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		lp.bottomMargin = heightTop;
		return lp;
	}

	public FrameLayout.LayoutParams fpm_left_botton_right() {
		FrameLayout.LayoutParams lp = gravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		lp.bottomMargin = heightTop;
		return lp;
	}

	public FrameLayout.LayoutParams fpm_right_botton_center() {
		// Same placement as fpm_left_botton_right.
		return fpm_left_botton_right();
	}

	/** 本地视频小窗口：右边一列的第一个 */
	public FrameLayout.LayoutParams fpm_left_botton_left_video() {
		// Same rectangle as index 1 of fpm_GetLayoutLeft: on 1280x720 that is x 853, width 427,
		// height 240.
		return at(width * 2 / 3, 0, width - width * 2 / 3, height / 3);
	}

	/** 摄像头切换按钮：右上角 */
	public FrameLayout.LayoutParams fpm_sexiangtoubmp() {
		return gravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
	}

	public FrameLayout.LayoutParams fpm_callquit() {
		return gravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
	}

	public FrameLayout.LayoutParams fpm_OrientationBtn() {
		return gravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
	}

	public FrameLayout.LayoutParams fpm_adminmode() {
		return gravity(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
	}

	/**
	 * 普通布局：0 左边大窗口，1..3 右边一列（1 与本地视频同位置）。
	 */
	public FrameLayout.LayoutParams[] fpm_GetLayoutLeft() {
		int x = width * 2 / 3;
		int w = width - x;
		int h = height / 3;
		// The last right-hand cell takes the leftover height: 721 high gives cells of 240, 240 and
		// 241.
		return new FrameLayout.LayoutParams[] { at(0, 0, x, height), at(x, 0, w, h), at(x, h, w, h), at(x, h * 2, w, height - h * 2) };
	}

	// 普通布局的字幕，与 fpm_GetLayoutLeft 的 0..3 对应
	public FrameLayout.LayoutParams fpm_VideoText1() {
		return text(0, 0);
	}

	public FrameLayout.LayoutParams fpm_VideoText2() {
		return text(width * 2 / 3, 0);
	}

	public FrameLayout.LayoutParams fpm_VideoText3() {
		return text(width * 2 / 3, height / 3);
	}

	public FrameLayout.LayoutParams fpm_VideoText4() {
		// Same top as the fourth window, since height / 3 * 2 equals h * 2 there.
		return text(width * 2 / 3, height / 3 * 2);
	}

	// 两分屏
	public FrameLayout.LayoutParams fpm_twolay_left() {
		return at(0, 0, width / 2, height);
	}

	public FrameLayout.LayoutParams fpm_twolay_right() {
		return at(width / 2, 0, width - width / 2, height);
	}

	public FrameLayout.LayoutParams fpm_VideoText2_1() {
		return text(0, 0);
	}

	public FrameLayout.LayoutParams fpm_VideoText2_2() {
		return text(width / 2, 0);
	}

	// 三分屏
	public FrameLayout.LayoutParams fpm_threelay_left_top() {
		return at(0, 0, width / 2, height / 2);
	}

	public FrameLayout.LayoutParams fpm_threelay_left_bottom() {
		// The lower cell takes height - height/2, so an odd height loses no row.
		return at(0, height / 2, width / 2, height - height / 2);
	}

	public FrameLayout.LayoutParams fpm_threelay_right() {
		return at(width / 2, 0, width - width / 2, height);
	}

	public FrameLayout.LayoutParams fpm_VideoText3_1() {
		return text(0, 0);
	}

	public FrameLayout.LayoutParams fpm_VideoText3_2() {
		return text(0, height / 2);
	}

	public FrameLayout.LayoutParams fpm_VideoText3_3() {
		return text(width / 2, 0);
	}

	// 四分屏
	public FrameLayout.LayoutParams fpm_Four_surfaceEwbclose1() {
		// Each call builds the whole grid and keeps one cell; the result matches the same index in
		// the caption variants.
		return grid(2, 2, false)[0];
	}

	public FrameLayout.LayoutParams fpm_Four_surfaceEwbclose2() {
		return grid(2, 2, false)[1];
	}

	public FrameLayout.LayoutParams fpm_Four_surfaceEwbclose3() {
		return grid(2, 2, false)[2];
	}

	public FrameLayout.LayoutParams fpm_Four_surfaceEwbclose4() {
		return grid(2, 2, false)[3];
	}

	public FrameLayout.LayoutParams fpm_VideoText4_1_1() {
		return grid(2, 2, true)[0];
	}

	public FrameLayout.LayoutParams fpm_VideoText4_1_2() {
		return grid(2, 2, true)[1];
	}

	public FrameLayout.LayoutParams fpm_VideoText4_1_3() {
		return grid(2, 2, true)[2];
	}

	public FrameLayout.LayoutParams fpm_VideoText4_1_4() {
		return grid(2, 2, true)[3];
	}

	// 六分屏（3 列 2 行），白板在第一格
	public FrameLayout.LayoutParams fpm_Video6_1() {
		// Same cell as index 0 of fpm_GetVideoList.
		return grid(3, 2, false)[0];
	}

	public FrameLayout.LayoutParams[] fpm_GetVideoList() {
		return grid(3, 2, false);
	}

	public FrameLayout.LayoutParams[] fpm_GetVideoTextList() {
		return grid(3, 2, true);
	}

	// 九分屏（3 列 3 行）
	public FrameLayout.LayoutParams[] fpm_GetNineVideoList() {
		return grid(3, 3, false);
	}

	public FrameLayout.LayoutParams[] fpm_GetNineVideoTextList() {
		return grid(3, 3, true);
	}

	/**
	 * 服务器给的本地视频位置 (cx, cy, cw, ch) 是模板 (nMouldWidth x nMouldHeight) 里的坐标，
	 * 换算到 nwD x nhD 的区域，再偏移 (nLayw, nLayh)。
	 */
	public FrameLayout.LayoutParams GetRelative_position2(int cx, int cy, int cw, int ch, int nwD, int nhD, int nLayw, int nLayh) {
		int mw = ActiveMeeting7Activity.nMouldWidth;
		int mh = ActiveMeeting7Activity.nMouldHeight;
		// With no template size the server's coordinates are used unscaled, which also avoids
		// dividing by zero.
		if (mw <= 0 || mh <= 0) {
			// 没有模板时按原坐标
			return at(nLayw + cx, nLayh + cy, cw, ch);
		}
		// Scales each value by area/template: template 1280x720, area 640x360, cx 640 gives a left
		// of nLayw + 320.
		return at(nLayw + cx * nwD / mw, nLayh + cy * nhD / mh, cw * nwD / mw, ch * nhD / mh);
	}
}
