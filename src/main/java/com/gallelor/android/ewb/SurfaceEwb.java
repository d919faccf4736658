/*
 * Electronic whiteboard view that holds one page bitmap and draws it scaled and centred to fit the
 * view. pasteBmp draws an image onto the middle of the current page. onRcvRawData and ViewJpgFile
 * decode an image and replace the page, taking its size as the new page size; these two can run
 * off the UI thread, so page changes are synchronized and followed by postInvalidate.
 * ClearSurfaceEwb restores a blank white 1024x768 page.
 */
package com.gallelor.android.ewb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.ActiveMeeting7.UserStatus;

import java.io.File;

/**
 * 电子白板：一页 mBkgSizeX x mBkgSizeY 的画面，等比例显示在本窗口中。
 * 快照或相册的图片贴到页面中间（pasteBmp）；服务器发来的白板页（onRcvRawData，图片数据）
 * 或下载好的图片文件（ViewJpgFile）换成新的一页。后两者在 UDP 线程上调用。
 */
public class SurfaceEwb extends View {
	/** 白板上已经贴了（或正在贴）内容 */
	public static boolean mbDraw = false;

	/** 页面大小，贴图前按它缩放 */
	public int mBkgSizeX = 1024;
	public int mBkgSizeY = 768;

	private Bitmap mPage;

	public SurfaceEwb(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
		mPage = newPage(mBkgSizeX, mBkgSizeY);
	}

	private static Bitmap newPage(int w, int h) {
		Bitmap page = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		page.eraseColor(Color.WHITE);
		return page;
	}

	/** 白板可用：自由发言模式，或者自己是主持人、发言人 */
	public boolean GetmPermission() {
		// Usable unless admin mode is on and this user is neither the controlling host nor the
		// speaker.
		return !UserStatus.bAdminMode || UserStatus.isAdminControl() || UserStatus.bSpeaker;
	}

	/** 把图片贴到页面中间 */
	public void pasteBmp(Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		synchronized (this) {
			Canvas canvas = new Canvas(mPage);
			// Centres the image on the page: a 640x480 image on a 1024x768 page goes to (192,
			// 144). A larger image gets negative offsets and is clipped.
			canvas.drawBitmap(bmp, (mBkgSizeX - bmp.getWidth()) / 2, (mBkgSizeY - bmp.getHeight()) / 2, null);
		}
		mbDraw = true;
		postInvalidate();
	}

	/** 服务器发来的白板页（图片数据） */
	public void onRcvRawData(byte[] data, int nLen) {
		setPage(BitmapFactory.decodeByteArray(data, 0, nLen));
	}

	/** 下载好的白板图片作为新的一页（文件名相对于会议文件目录） */
	public void ViewJpgFile(String fileName, boolean bNewPage) {
		// An absolute path is used as given; any other name is appended to mLocalFilePath.
		String path = fileName.startsWith(File.separator) ? fileName : ActiveMeeting7Activity.mLocalFilePath + fileName;
		setPage(BitmapFactory.decodeFile(path));
	}

	private void setPage(Bitmap bmp) {
		// An undecodable image or file is ignored and the current page stays.
		if (bmp == null) {
			return;
		}
		synchronized (this) {
			// The copy is mutable, which pasteBmp needs so it can draw on the page with a Canvas.
			mPage = bmp.copy(Bitmap.Config.RGB_565, true);
			mBkgSizeX = mPage.getWidth();
			mBkgSizeY = mPage.getHeight();
		}
		postInvalidate();
	}

	/** 退出会议时清除 */
	public synchronized void ClearSurfaceEwb() {
		mbDraw = false;
		mBkgSizeX = 1024;
		mBkgSizeY = 768;
		mPage = newPage(mBkgSizeX, mBkgSizeY);
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		// 等比例居中
		int rw = w;
		// Fit to width first, then fall back to height: page 1024x768 in an 800x480 view gives rh
		// 600, which is more than 480, so rh becomes 480, rw 640, x 80, y 0.
		int rh = mBkgSizeY * w / mBkgSizeX;
		if (rh > h) {
			rh = h;
			rw = mBkgSizeX * h / mBkgSizeY;
		}
		int x = (w - rw) / 2;
		int y = (h - rh) / 2;
		canvas.drawBitmap(mPage, null, new Rect(x, y, x + rw, y + rh), null);
	}
}
