/*
 * Displays RGB565 frames that the activity copies into VideoBit. SetBitmapSize is called for each
 * frame before the copy: it either resizes VideoBit, which forces the caller to register the
 * buffer again, or queues at most one redraw on the view's thread. refresh paints VideoBit scaled
 * to fit and centered, or black when the window is closed or has no frame. Surface creation and
 * size changes repaint automatically.
 */
package com.gallelor.android.ActiveMeeting7;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 桌面共享（屏幕数据）的显示窗口。
 * 引擎把一帧 RGB565 写到 nativeSetVideoBuffer 登记的缓冲区，ActiveMeeting7Activity 再把它拷到
 * VideoBit（拷贝时锁住 VideoBit），这里在 SurfaceView 上把 VideoBit 等比例画出来。
 */
public class VidDecWindow1 implements SurfaceHolder.Callback {
	protected ActiveMeeting7Activity mContext;
	protected SurfaceView mSurfaceView = null;
	protected SurfaceHolder mHolder = null;
	/** 当前一帧，RGB_565，大小与数据相同 */
	public Bitmap VideoBit = null;
	protected boolean m_bOpen = false;
	/**
	 * True while a redraw is queued; it merges bursts of frames into one pending draw.
	 */
	private boolean mDrawPosted = false;

	// 一帧拷好后再画（SetBitmapSize 在拷贝之前调用，画的动作排在拷贝之后）
	private Runnable mDrawRunnable = new Runnable() {
		@Override
		public void run() {
			mDrawPosted = false;
			refresh();
		}
	};

	public VidDecWindow1(ActiveMeeting7Activity context) {
		mContext = context;
	}

	public void createVv(SurfaceView surfaceView, int nWidth, int nHeight, int nIndex) {
		mSurfaceView = surfaceView;
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
	}

	/**
	 * 收到一帧（sizeX x sizeY）。大小变了重新生成 VideoBit 并返回 1，调用者要重新登记缓冲区；
	 * 否则返回 0，调用者把这一帧拷进 VideoBit，之后在界面线程里画出来。
	 */
	public int SetBitmapSize(int sizeX, int sizeY) {
		// A new bitmap is made on the first frame or on any size change, and no draw is queued for
		// that frame. Example: a stream changing from 1280x720 to 1024x768 returns 1 once, then 0
		// for each later frame.
		if (VideoBit == null || VideoBit.getWidth() != sizeX || VideoBit.getHeight() != sizeY) {
			VideoBit = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.RGB_565);
			return 1;
		}
		// At most one draw is pending. Frames copied before it runs simply replace VideoBit's
		// pixels, and the runnable clears the flag before drawing.
		if (!mDrawPosted && mSurfaceView != null) {
			mDrawPosted = true;
			mSurfaceView.post(mDrawRunnable);
		}
		return 0;
	}

	public void setOpen(boolean bOpen) {
		m_bOpen = bOpen;
		refresh();
	}

	/** 重画：打开时画当前帧，关闭或还没有数据时画黑底 */
	public void refresh() {
		// Runs on whatever thread calls it; drawBitmap does nothing when there is no holder or
		// surface.
		drawBitmap(mHolder, m_bOpen ? VideoBit : null);
	}

	/** 在 holder 的画布上等比例居中画 bmp；bmp 为空时只画黑底。没有 Surface 时什么也不做。 */
	static void drawBitmap(SurfaceHolder holder, Bitmap bmp) {
		if (holder == null) {
			return;
		}
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			canvas.drawColor(Color.BLACK);
			if (bmp != null) {
				// Holding the bitmap's lock keeps the activity's copy from overwriting pixels
				// during the draw.
				synchronized (bmp) {
					canvas.drawBitmap(bmp, null, fitRect(bmp.getWidth(), bmp.getHeight(), canvas.getWidth(), canvas.getHeight()), null);
				}
			}
		} finally {
			holder.unlockCanvasAndPost(canvas);
		}
	}

	// w x h 等比例放进 dw x dh 的居中矩形
	static Rect fitRect(int w, int h, int dw, int dh) {
		// An empty source fills the whole canvas instead of dividing by zero.
		if (w <= 0 || h <= 0) {
			return new Rect(0, 0, dw, dh);
		}
		int rw = dw;
		// The source is first fitted to the full width and then to the height if it is too tall.
		// Example: 640x480 into 1080x1920 gives 1080x810 at y=555; 640x480 into 800x400 gives
		// 533x400 at x=133.
		int rh = h * dw / w;
		if (rh > dh) {
			rh = dh;
			rw = w * dh / h;
		}
		int x = (dw - rw) / 2;
		int y = (dh - rh) / 2;
		return new Rect(x, y, x + rw, y + rh);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Both callbacks repaint, so the current frame or black shows as soon as the surface
		// exists.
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
