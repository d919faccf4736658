/*
 * Lets the engine draw one remote video stream into a bitmap that matches this window's size. It
 * is driven by three flags: mOpen (stream on), mIsOpen (opened but no frame yet) and mBitmap
 * (buffer shared with the engine under index mIndex). setSize, onDrawFrame and
 * SetClearGLRendererData are synchronized, so a frame is never drawn while the bitmap is swapped
 * or destroyed. The expected order is setSize (which creates the bitmap), then frames, then
 * SetClearGLRendererData on exit.
 */
package com.gallelor.android.ActiveMeeting7;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * 远端视频窗口由引擎直接画的方式（mFlagAboveGingerbread2 时，配合 DrawGLSurfaceView）。
 * 窗口有了大小后生成一张同样大小的 Bitmap 交给引擎（nativeCreateVidBitmap），引擎把这一路
 * 视频画进去，每画好一帧 ActiveMeeting7Activity 调 SetIsOpen(false) 和 requestRender()。
 * 这里没有 OpenGL，用 Canvas 把这张 Bitmap 画到窗口上。
 */
public class GLRenderer {
	private ActiveMeeting7Activity mContext;
	private int mIndex;
	private Bitmap mBitmap = null;
	private boolean mOpen;
	/** 打开后还没有收到画面 */
	private boolean mIsOpen = true;

	public GLRenderer(ActiveMeeting7Activity context, int nIndex, boolean bOpen) {
		mContext = context;
		mIndex = nIndex;
		mOpen = bOpen;
	}

	/** 这一路视频开始或停止 */
	public void setOpen(boolean bOpen) {
		mOpen = bOpen;
		// Any open or close resets mIsOpen, so the old picture stays hidden behind black until the
		// engine reports a new frame.
		mIsOpen = true;
	}

	/** false：引擎已经画好一帧 */
	public void SetIsOpen(boolean bIsOpen) {
		mIsOpen = bIsOpen;
	}

	/** 窗口大小改变，重新生成交给引擎的 Bitmap */
	synchronized void setSize(int nWidth, int nHeight) {
		// Nothing is done after SetClearGLRendererData (mContext is null), for non-positive sizes,
		// or when the size is unchanged. Repeated surfaceChanged calls with the same size
		// therefore keep the engine's buffer.
		if (mContext == null || nWidth <= 0 || nHeight <= 0
				|| (mBitmap != null && mBitmap.getWidth() == nWidth && mBitmap.getHeight() == nHeight)) {
			return;
		}
		if (mBitmap != null) {
			// The old native bitmap is released before a new one is registered under the same
			// mIndex.
			mContext.nativeDestroyVidBitmap(mIndex);
		}
		mBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
		mContext.nativeCreateVidBitmap(mBitmap, mIndex);
	}

	synchronized void onDrawFrame(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		// The picture is shown only when the stream is on, a frame has been drawn since opening,
		// and a bitmap exists; otherwise the window stays black.
		if (mOpen && !mIsOpen && mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
	}

	/** 退出会议时清除 */
	public synchronized void SetClearGLRendererData() {
		if (mBitmap != null && mContext != null) {
			mContext.nativeDestroyVidBitmap(mIndex);
		}
		mBitmap = null;
		mOpen = false;
		// A null mContext makes later setSize calls return early, so nothing is registered with
		// the engine again.
		mContext = null;
	}
}
