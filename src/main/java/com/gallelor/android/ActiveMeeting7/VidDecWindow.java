/*
 * Adds hardware H264 decoding to VidDecWindow1. An AvcDecoder is created on the first H264 frame
 * and draws onto this window's surface; it is stopped when the window closes or the data is
 * cleared. After setSoftDecode, H264 input is ignored for good until SetClearDecWindowData resets
 * the window. From then on frames arrive as RGB565 through the inherited path.
 */
package com.gallelor.android.ActiveMeeting7;

import android.view.Surface;

/**
 * 远端视频窗口（m_MySurfaceList 的 1..m_RcvVideoMaxCount）。
 * RGB565 数据的显示同 VidDecWindow1；H264 数据（状态 149）用 AvcDecoder 硬解直接显示到本窗口的
 * Surface 上。硬解不行时（AvcDecoder 发 noDecoderCastVideo）改为软解：通知引擎不再送 H264，
 * 由引擎解码后按 RGB565 送来。
 */
public class VidDecWindow extends VidDecWindow1 {
	private AvcDecoder mAvcDecoder = null;
	private boolean m_bSoftDecode = false;

	public VidDecWindow(ActiveMeeting7Activity context) {
		super(context);
	}

	@Override
	public void setOpen(boolean bOpen) {
		// Closing stops the decoder and drops the last bitmap, so the next open creates a new
		// decoder and shows no old picture.
		if (!bOpen) {
			StopDecoder();
			VideoBit = null;
		}
		// The parent's refresh runs after VideoBit is cleared, so a closed window is painted
		// black.
		super.setOpen(bOpen);
	}

	/** 一帧 H264；isFinish 为 0xff 时是关键帧 */
	public void onRcvH264Data(long userid, int channel, int isFinish, int timestamp, int nWidth, int nHeight, byte[] buffer, int offset, int len) {
		// Frames are dropped after switching to software decoding, or when no SurfaceView has been
		// attached through createVv.
		if (m_bSoftDecode || mHolder == null) {
			return;
		}
		if (mAvcDecoder == null) {
			Surface surface = mHolder.getSurface();
			mAvcDecoder = new AvcDecoder(mContext);
			// The decoder takes the size from the first frame that creates it.
			mAvcDecoder.StartMediaCodecDecoder(surface, nWidth, nHeight);
		}
		mAvcDecoder.OnRcvMeidaData(userid, channel, isFinish, timestamp, nWidth, nHeight, buffer, offset, len);
	}

	/** 改为软解 */
	public void setSoftDecode() {
		// The flag is set before stopping the decoder, so frames arriving meanwhile are already
		// ignored.
		m_bSoftDecode = true;
		StopDecoder();
		ActiveMeeting7Activity.nativeSetSurpportMediaCodecDecoder(0, 0, 0);
	}

	private void StopDecoder() {
		if (mAvcDecoder != null) {
			mAvcDecoder.StopMediaDecoder();
			mAvcDecoder = null;
		}
	}

	/** 退出会议时清除 */
	public void SetClearDecWindowData() {
		// Everything is reset, including the software decoding choice, so the next meeting tries
		// hardware decoding again.
		StopDecoder();
		VideoBit = null;
		m_bOpen = false;
		m_bSoftDecode = false;
		if (mHolder != null) {
			mHolder.removeCallback(this);
		}
		mHolder = null;
		mSurfaceView = null;
	}
}
