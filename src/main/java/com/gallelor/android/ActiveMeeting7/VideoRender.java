/*
 * Shows one remote video stream on a SurfaceView from an RGB565 byte buffer that the native engine
 * fills. setVideoSize allocates the buffer and a bitmap of the same size, then hands the buffer to
 * the engine. While the view is open, a background thread calls refresh every 40 ms. refresh
 * copies the buffer into the bitmap and draws it through VidDecWindow1.drawBitmap; when the view
 * is closed, or before any size is set, refresh draws the background bitmap instead.
 */
package com.gallelor.android.ActiveMeeting7;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * 远端视频窗口的另一种显示方式（mFlagAboveGingerbread 时代替 VidDecWindow）。
 * 自己有一块 RGB565 缓冲区，大小变化时（setVideoSize）登记给引擎；打开期间一个线程
 * 每 40 毫秒把缓冲区画到 SurfaceView 上，关闭时显示背景图。
 */
public class VideoRender implements SurfaceHolder.Callback {
	private int mIndex;
	private SurfaceHolder mHolder;
	private Bitmap mBackground = null;
	private Bitmap mFrame = null;
	private byte[] mPixels = null;
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Volatile so the drawing thread sees setOpen(false) and leaves its loop.
	 */
	private volatile boolean mOpen;
	private Thread mThread = null;

	public VideoRender(ActiveMeeting7Activity context, int nIndex, SurfaceView surfaceView, boolean bOpen) {
		mIndex = nIndex;
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
		setOpen(bOpen);
	}

	public void setBackgroundBitmap(Bitmap bmp) {
		mBackground = bmp;
		refresh();
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/** 视频大小改变：重新分配缓冲区并登记给引擎 */
	public synchronized void setVideoSize(int nWidth, int nHeight) {
		mWidth = nWidth;
		mHeight = nHeight;
		// RGB565 uses 2 bytes per pixel, so 320x240 gives 153600 bytes, exactly what
		// copyPixelsFromBuffer in refresh consumes.
		mPixels = new byte[nWidth * nHeight * 2];
		mFrame = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
		// The engine gets the array only after the matching bitmap exists, and both synchronized
		// methods keep refresh from pairing a buffer and a bitmap of different sizes.
		ActiveMeeting7Activity.nativeSetVideoBuffer(mPixels, nWidth, nHeight, mIndex);
	}

	public void setOpen(boolean bOpen) {
		mOpen = bOpen;
		// A thread is started only when none is running, so repeated setOpen(true) calls share one
		// loop.
		if (bOpen && mThread == null) {
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (mOpen) {
						refresh();
						try {
							Thread.sleep(40);
						} catch (InterruptedException e) {
							// An interrupt ends the loop the same way closing does.
							break;
						}
					}
					// Clearing the field lets a later setOpen(true) start a fresh thread, and the
					// last refresh draws the background because mOpen is now false.
					mThread = null;
					refresh();
				}
			});
			mThread.start();
		} else if (!bOpen) {
			refresh();
		}
	}

	/** 打开时画当前缓冲区，否则画背景 */
	public synchronized void refresh() {
		if (mOpen && mFrame != null) {
			mFrame.copyPixelsFromBuffer(ByteBuffer.wrap(mPixels));
			VidDecWindow1.drawBitmap(mHolder, mFrame);
		} else {
			VidDecWindow1.drawBitmap(mHolder, mBackground);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		refresh();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		refresh();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
