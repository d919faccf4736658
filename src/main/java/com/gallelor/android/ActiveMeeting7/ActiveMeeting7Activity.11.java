package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.gallelor.android.ewb.SurfaceEwb;
import com.gallelor.android.util.LayoutParamSet;
import com.gallelor.android.util.MySurfaceCLS;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ActiveMeeting7Activity extends Activity implements
		View.OnTouchListener, View.OnClickListener {
	public static VidEncWindow vidEncWnd = null;
	public static SurfaceEwb surfaceEwb = null;
	static AudioRecPlay audio;
	private LinearLayout lay_EwbScr;
	private LinearLayout lay_DefaultScr;
	private static String versionName;

	/**
	 * Entry 0 is the local video and entries 1..m_RcvVideoMaxCount are remote streams. The layout
	 * loops therefore need at least m_RcvVideoMaxCount + 1 entries (10 by default).
	 */
	public static ArrayList<MySurfaceCLS> m_MySurfaceList;
	static int SCR_MODE_SCR = 1;
	static int mCurScreenMode = 0;
	public static boolean m_ShowLay_EwbScr = false;
	public static boolean m_ShowMyVideoCloseBtn = true;
	public static int m_RcvVideoMaxCount = 9;
	public static boolean m_isExit = true;
	public static boolean isInput = false;
	public static int CNTS_EWBPage = 8;
	public static int CNTS_EWBFileDown = 9;
	public LayoutParamSet mParamSet = null;

	public void SetThreeScreens(int nIndexSum) {

		// Only nIndexSum values 0 to 3 are handled; any other value leaves every view where it is.
		if (m_ShowMyVideoCloseBtn) {
			if (nIndexSum == 1) {
				updateViewPosition(m_MySurfaceList.get(0).m_ShowVideoInfo,
						mParamSet.fpm_VideoText2_1());
				updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
						mParamSet.fpm_twolay_left());
				for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
					if (m_MySurfaceList.get(i).isOpen()
							&& !isDshare(m_MySurfaceList.get(i).getnChannel())) {
						updateViewPosition(
								m_MySurfaceList.get(i).m_ShowVideoInfo,
								mParamSet.fpm_VideoText2_2());
						updateViewPosition(
								m_MySurfaceList.get(i).getM_mySurface(),
								mParamSet.fpm_twolay_right());
						break;
					}
				}
			} else if (nIndexSum == 2) {
				updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
						mParamSet.fpm_threelay_left_top());
				updateViewPosition(m_MySurfaceList.get(0).m_ShowVideoInfo,
						mParamSet.fpm_VideoText3_1());
				boolean bool1 = false;
				for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
					if (m_MySurfaceList.get(i).isOpen()
							&& !isDshare(m_MySurfaceList.get(i).getnChannel())) {
						if (bool1) {
							updateViewPosition(
									m_MySurfaceList.get(i).getM_mySurface(),
									mParamSet.fpm_threelay_right());
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									mParamSet.fpm_VideoText3_3());
							break;
						}

						updateViewPosition(
								m_MySurfaceList.get(i).getM_mySurface(),
								mParamSet.fpm_threelay_left_bottom());
						updateViewPosition(
								m_MySurfaceList.get(i).m_ShowVideoInfo,
								mParamSet.fpm_VideoText3_2());
						bool1 = true;
					}
				}
			} else if (nIndexSum == 3) {

				// Walks entries from 0 in order, skipping one entry at each step whose channel
				// isDshare reports, without checking isOpen. Once num reaches 4, the remaining
				// slots are left unplaced.
				int num = 0;
				if (isDshare(m_MySurfaceList.get(num).getnChannel()))
					num += 1;

				updateViewPosition(m_MySurfaceList.get(num).getM_mySurface(),
						mParamSet.fpm_Four_surfaceEwbclose1());
				updateViewPosition(m_MySurfaceList.get(num).m_ShowVideoInfo,
						mParamSet.fpm_VideoText4_1_1());
				num++;
				if (isDshare(m_MySurfaceList.get(num).getnChannel()))
					num += 1;
				updateViewPosition(m_MySurfaceList.get(num).getM_mySurface(),
						mParamSet.fpm_Four_surfaceEwbclose2());
				updateViewPosition(m_MySurfaceList.get(num).m_ShowVideoInfo,
						mParamSet.fpm_VideoText4_1_2());
				num++;
				if (isDshare(m_MySurfaceList.get(num).getnChannel()))
					num += 1;
				if (num != 4) {
					updateViewPosition(m_MySurfaceList.get(num).getM_mySurface(),
							mParamSet.fpm_Four_surfaceEwbclose3());
					updateViewPosition(m_MySurfaceList.get(num).m_ShowVideoInfo,
							mParamSet.fpm_VideoText4_1_3());
					num++;
					if (isDshare(m_MySurfaceList.get(num).getnChannel()))
						num += 1;
					if(num != 4){
					updateViewPosition(m_MySurfaceList.get(num).getM_mySurface(),
							mParamSet.fpm_Four_surfaceEwbclose4());
					updateViewPosition(m_MySurfaceList.get(num).m_ShowVideoInfo,
							mParamSet.fpm_VideoText4_1_4());
					}
				}

			} else if (nIndexSum == 0) {
				updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
						mParamSet.fpm_myvideo());
				updateViewPosition(m_MySurfaceList.get(0).m_ShowVideoInfo,
						mParamSet.fpm_VideoText1());
			}

		} else {
			// With local video hidden, it is shrunk, and remote streams and the whiteboard share
			// the layouts. The one-stream case here does not skip isDshare channels.
			updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
					mParamSet.fpm_minEncVideo());
			if (nIndexSum == 1) {
				if (m_ShowLay_EwbScr
						&& (surfaceEwb.GetmPermission() || mCurScreenMode == SCR_MODE_SCR)) {
					for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
						if (m_MySurfaceList.get(i).isOpen()) {
							updateViewPosition(
									m_MySurfaceList.get(i).getM_mySurface(),
									mParamSet.fpm_twolay_left());
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									mParamSet.fpm_VideoText2_1());

							break;
						}
					}

					updateViewPosition(lay_EwbScr, mParamSet.fpm_twolay_right());
				} else {
					for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
						if (m_MySurfaceList.get(i).isOpen()) {
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									mParamSet.fpm_VideoText1());
							updateViewPosition(
									m_MySurfaceList.get(i).getM_mySurface(),
									mParamSet.fpm_myvideo());
							break;
						}
					}
				}
			} else if (nIndexSum == 2) {
				boolean bool1 = false;
				for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
					if (m_MySurfaceList.get(i).isOpen()
							&& !isDshare(m_MySurfaceList.get(i).getnChannel())) {
						if (bool1) {
							updateViewPosition(
									m_MySurfaceList.get(i).getM_mySurface(),
									mParamSet.fpm_twolay_right());
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									mParamSet.fpm_VideoText2_2());
							break;
						}

						updateViewPosition(
								m_MySurfaceList.get(i).getM_mySurface(),
								mParamSet.fpm_twolay_left());
						updateViewPosition(
								m_MySurfaceList.get(i).m_ShowVideoInfo,
								mParamSet.fpm_VideoText2_1());

						bool1 = true;
					}
				}
			} else if (nIndexSum == 3) {
				boolean bool1 = false;
				boolean bool2 = false;
				for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
					if (m_MySurfaceList.get(i).isOpen()
							&& !isDshare(m_MySurfaceList.get(i).getnChannel())) {
						if (bool2) {
							updateViewPosition(
									m_MySurfaceList.get(i).getM_mySurface(),
									mParamSet.fpm_threelay_right());
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									mParamSet.fpm_VideoText3_3());
							break;
						}
						if (!bool1) {
							updateViewPosition(
									m_MySurfaceList.get(i).getM_mySurface(),
									mParamSet.fpm_threelay_left_top());
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									mParamSet.fpm_VideoText3_1());
							bool1 = true;
						} else {
							updateViewPosition(
									m_MySurfaceList.get(i).getM_mySurface(),
									mParamSet.fpm_threelay_left_bottom());
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									mParamSet.fpm_VideoText3_2());
							bool2 = true;
						}

					}
				}
			} else if (nIndexSum == 0) {
				updateViewPosition(lay_EwbScr, mParamSet.fpm_myvideo());
			}

		}
	}

	public void SetFixScreens(int nIndexSum) {

		int nSrcScreen = 0;
		int i = 0;
		boolean isShowEwb = false;
		// number of closed channels skipped before a closed one is given a slot
		int nofullscreen = 0;
		// The whiteboard gets a slot only when it is shown and either GetmPermission returns true
		// or mCurScreenMode equals SCR_MODE_SCR.
		if (m_ShowLay_EwbScr
				&& (surfaceEwb.GetmPermission() || mCurScreenMode == SCR_MODE_SCR)) {
			updateViewPosition(lay_EwbScr, mParamSet.fpm_Video6_1());
			isShowEwb = true;
			nSrcScreen = 1;
			if (m_ShowMyVideoCloseBtn) {
				nofullscreen = 2;
			} else {
				nofullscreen = 1;
			}
		} else if (m_ShowMyVideoCloseBtn) {
			nofullscreen = 1;
		} else {
			nofullscreen = 0;
		}
		FrameLayout.LayoutParams[] layout = mParamSet.fpm_GetVideoList();
		FrameLayout.LayoutParams[] layouttext = mParamSet
				.fpm_GetVideoTextList();

		// Local video is pinned to layout[5]. With the whiteboard in layout[0], remote streams
		// fill layout[1..4] and the loop stops at 5.
		if (m_ShowMyVideoCloseBtn) {
			updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
					layout[5]);
			updateViewPosition(m_MySurfaceList.get(0).m_ShowVideoInfo,
					layouttext[5]);
			for (int i2 = 1; i2 < m_RcvVideoMaxCount + 1; i2++) {
				// This local shadows the static isInput, which this method never changes.
				boolean isInput = false;
				if (m_MySurfaceList.get(i2).isOpen()) {
					updateViewPosition(m_MySurfaceList.get(i2).getM_mySurface(),
							layout[nSrcScreen]);
					updateViewPosition(
							m_MySurfaceList.get(i2).m_ShowVideoInfo,
							layouttext[nSrcScreen]);
					isInput = true;
					Log.i("ActiveMeeting", "SetFixScreens open i=" + i2
							+ "  j=" + nSrcScreen);
				} else {
					// Closed entries are skipped until i reaches nofullscreen. i then stays there,
					// so every later closed entry is given a slot, without video text.
					if (i != nofullscreen) {
						i++;
						continue;
					}
				}
				if (!isInput) {
					if (i == nofullscreen) {
						updateViewPosition(
								m_MySurfaceList.get(i2).getM_mySurface(),
								layout[nSrcScreen]);
						if (m_MySurfaceList.get(i2).isOpen()) {
							updateViewPosition(
									m_MySurfaceList.get(i2).m_ShowVideoInfo,
									layouttext[nSrcScreen]);
						}
						isInput = true;
						Log.i("ActiveMeeting", "SetFixScreens close i=" + i2
								+ "  j=" + nSrcScreen);
					}
				}
				if (isInput)
					nSrcScreen += 1;

				if (isShowEwb) {
					if (nSrcScreen == 5)
						break;
				} else {
					if (nSrcScreen == 6) {
						break;
					}
				}
			}
		} else {
			updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
					mParamSet.fpm_minEncVideo());
			for (int i2 = 1; i2 < m_RcvVideoMaxCount + 1; i2++) {
				if (m_MySurfaceList.get(i2).isOpen()) {
					updateViewPosition(m_MySurfaceList.get(i2).getM_mySurface(),
							layout[nSrcScreen]);
					updateViewPosition(
							m_MySurfaceList.get(i2).m_ShowVideoInfo,
							layouttext[nSrcScreen]);
					Log.i("ActiveMeeting", "SetFixScreens mylcose  open i="
							+ i2 + "  j=" + nSrcScreen);
				} else {
					if (i != nofullscreen) {
						i++;
						continue;
					}
					updateViewPosition(m_MySurfaceList.get(i2).getM_mySurface(),
							layout[nSrcScreen]);
					if (m_MySurfaceList.get(i2).isOpen()) {
						updateViewPosition(
								m_MySurfaceList.get(i2).m_ShowVideoInfo,
								layouttext[nSrcScreen]);
					}
					Log.i("ActiveMeeting", "SetFixScreens mylcose  close i="
							+ i2 + "  j=" + nSrcScreen);
				}
				nSrcScreen += 1;
				if (isShowEwb) {
					if (nSrcScreen == 6) {
						break;
					}
				}
			}

		}
		Log.i("ActiveMeeting", "SetFixScreens *****************************");
	}

	public void SetNineScreens() {
		int nFullScreen = 0;
		FrameLayout.LayoutParams[] layout = mParamSet.fpm_GetNineVideoList();
		FrameLayout.LayoutParams[] layouttext = mParamSet
				.fpm_GetNineVideoTextList();
		// Slots are filled in order: whiteboard, local video, open remote streams, then closed
		// ones. The > 8 checks keep the index within entries 0..8. With both whiteboard and local
		// video shown, at most seven open streams are placed.
		if (m_ShowLay_EwbScr
				&& (surfaceEwb.GetmPermission() || mCurScreenMode == SCR_MODE_SCR)) {
			updateViewPosition(lay_EwbScr, layout[nFullScreen]);
			nFullScreen++;
		}

		if (m_ShowMyVideoCloseBtn) {
			updateViewPosition(m_MySurfaceList.get(0).m_ShowVideoInfo,
					layouttext[nFullScreen]);
			updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
					layout[nFullScreen]);
			nFullScreen++;
		}
		for (int i2 = 1; i2 < m_MySurfaceList.size(); i2++) {
			if (m_MySurfaceList.get(i2).isOpen()) {
				updateViewPosition(m_MySurfaceList.get(i2).getM_mySurface(),
						layout[nFullScreen]);
				updateViewPosition(m_MySurfaceList.get(i2).m_ShowVideoInfo,
						layouttext[nFullScreen]);
				nFullScreen += 1;
				if (nFullScreen > 8)
					break;
			}
		}
		if (nFullScreen < 9) {
			for (int i2 = 1; i2 < m_MySurfaceList.size(); i2++) {
				if (!m_MySurfaceList.get(i2).isOpen()) {
					updateViewPosition(m_MySurfaceList.get(i2).getM_mySurface(),
							layout[nFullScreen]);
					nFullScreen += 1;
					if (nFullScreen > 8)
						return;
				}
			}
		}
	}

	public void layoutInScreen(View viewIn, View viewBack) {
		FrameLayout.LayoutParams params = mParamSet.fpm_match_parent();
		updateViewPosition(viewBack, params);
		floatingView(viewIn);
	}

	public void layoutVideoCliseScreen() {
		// Every surface and its text are shrunk to the minimum size, and their rect reset to -1,
		// before any channel is closed.
		for (int i = 0; i < m_MySurfaceList.size(); i++) {
			updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
					mParamSet.fpm_minEncVideo());
			updateViewPosition(m_MySurfaceList.get(i).m_ShowVideoInfo,
					mParamSet.fpm_minEncVideo());
			m_MySurfaceList.get(i).setM_mySurfaceRect(-1);
		}

		// Entry 0 is left out here, because its cast is stopped separately below. Channels 100 and
		// 110 are neither closed nor marked closed.
		for (int i = 1; i < m_MySurfaceList.size(); i++) {
			if (m_MySurfaceList.get(i).isOpen()) {
				if ((m_MySurfaceList.get(i).m_nChannel != 100)
						&& (m_MySurfaceList.get(i).m_nChannel != 110)) {

					nativeOpenCloseVideo(m_MySurfaceList.get(i).m_nSrcID,
							m_MySurfaceList.get(i).m_nChannel);

					m_MySurfaceList.get(i).setOpen(false);
				}
			}
		}
		nativeSetStopVideoCast(m_MySurfaceList.get(0).m_nSrcID, 0);
		vidEncWnd.StopPreview();
		OnCheckCameraStatus(false);
		updateViewPosition(this.lay_EwbScr, mParamSet.fpm_minEncVideo());
		updateViewPosition(this.lay_DefaultScr, mParamSet.fpm_EwbScr());
	}

	public static String getVersionInfo() {
		// A null versionName appears as the text "null".
		String str = Build.MODEL + " " + versionName;
		return str;
	}

	/**
	 * Like the other callbacks here, this does nothing while m_isExit is false. Empty buffers are
	 * also dropped, and so is all data while audio is null.
	 */
	public static void callbackVocData(byte[] data, int nLen) {
		if ((m_isExit) && (nLen > 0) && (audio != null)) {
			audio.playBuffer(data, nLen);
		}
	}

	static VidDecWindow1 screenDecWnd = null;
	static byte[] mPixelScreen;
	static ByteBuffer bmpBufferScreen;
	public static MainHandler mHandler;

	public void SetcallbackScrData(int sizeX, int sizeY) {

		int nTmp = screenDecWnd.SetBitmapSize(sizeX, sizeY);
		// Same reallocation rule as for remote video. The screen buffer is registered under index
		// 10, outside the 0..m_RcvVideoMaxCount-1 range used by video streams (0..8 by default).
		if ((bmpBufferScreen == null)
				|| (mPixelScreen.length != (sizeX * sizeY * 2))
				|| (nTmp == 1)) {
			Log.d("ActiveMeeting", "screen size Changed");
			mPixelScreen = new byte[sizeX * sizeY * 2];
			bmpBufferScreen = ByteBuffer.wrap(mPixelScreen);
			ActiveMeeting7Activity.nativeSetVideoBuffer(mPixelScreen, sizeX,
					sizeY, 10);
		} else {
			try {
				synchronized (screenDecWnd.VideoBit) {
					bmpBufferScreen.position(0);
					screenDecWnd.VideoBit.copyPixelsFromBuffer(bmpBufferScreen);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void callbackScrData(int sizeX, int sizeY) {
		// The 1920x1080 cap bounds the screen buffer at 1920*1080*2 = 4,147,200 bytes. The work
		// itself is posted to mHandler rather than done here.
		if ((m_isExit) && (sizeX <= 1920) && (sizeY <= 1080)
				&& (screenDecWnd != null)) {
			Message tMsg = new Message();
			Bundle tBundle = new Bundle();
			tBundle.putString("CMD", "SetcallbackScrData");
			tBundle.putInt("sizeX", sizeX);
			tBundle.putInt("sizeY", sizeY);
			tMsg.setData(tBundle);
			mHandler.sendMessage(tMsg);
		}
	}

	public void SetcallbackVideoData(int sizeX, int sizeY, int nIndex) {
		int br = nIndex;
		// nIndex is zero-based. It maps to m_MySurfaceList entry nIndex + 1, because entry 0 is
		// the local video, and to mPixelVideoList entry nIndex directly.
		if ((br < 0) || (br >= m_RcvVideoMaxCount)) {
			return;
		}

		// This flag takes precedence over mFlagAboveGingerbread. This path only marks the renderer
		// and requests a redraw; sizeX and sizeY are ignored.
		if (mFlagAboveGingerbread2) {

			m_MySurfaceList.get(br + 1).getM_GLRenderer().SetIsOpen(false);
			((DrawGLSurfaceView) m_MySurfaceList.get(br + 1).getM_mySurface())
					.requestRender();
			return;
		}
		
		if (mFlagAboveGingerbread) {

			if (m_MySurfaceList.get(br + 1).m_videoRender != null
					&& (sizeX != m_MySurfaceList.get(br + 1).m_videoRender.getWidth()
					|| sizeY != m_MySurfaceList.get(br + 1).m_videoRender
							.getHeight())) {
				m_MySurfaceList.get(br + 1).m_videoRender.setVideoSize(sizeX,
						sizeY);
			}

			return;
		}
		
		if (m_MySurfaceList.get(br + 1).m_VidDecWindow == null) {
			return;
		}
		int nTmp = m_MySurfaceList.get(br + 1).m_VidDecWindow.SetBitmapSize(
				sizeX, sizeY);
		// Reallocate when no buffer exists yet, when the frame size changed, or when SetBitmapSize
		// returns 1. At 2 bytes per pixel, a 640x480 frame needs 614,400 bytes. The new buffer is
		// registered with the native side, and the current frame is not copied.
		if ((mPixelVideoList.get(br).bmpBufferVideo == null)
				|| (mPixelVideoList.get(br).PixelVideo.length != (sizeX * sizeY * 2))
				|| (nTmp == 1)) {
			mPixelVideoList.get(br).PixelVideo = new byte[sizeX * sizeY * 2];
			mPixelVideoList.get(br).bmpBufferVideo = ByteBuffer
					.wrap(mPixelVideoList.get(br).PixelVideo);
			nativeSetVideoBuffer(mPixelVideoList.get(br).PixelVideo, sizeX,
					sizeY, br);
		} else {
			// The copy holds VideoBit's monitor, so it cannot interleave with other code
			// synchronizing on the same bitmap.
			synchronized (m_MySurfaceList.get(br + 1).m_VidDecWindow.VideoBit) {
				mPixelVideoList.get(br).bmpBufferVideo.position(0);
				m_MySurfaceList.get(br + 1).m_VidDecWindow.VideoBit
						.copyPixelsFromBuffer(mPixelVideoList.get(br).bmpBufferVideo);
			}
		}
	}

	/**
	 * There is no bounds check here; SetcallbackVideoData discards an out-of-range nIndex when the
	 * message is handled.
	 */
	public static void callbackVideoData(int sizeX, int sizeY, int nIndex) {
		if (m_isExit) {
			Message tMsg = new Message();
			Bundle tBundle = new Bundle();
			tBundle.putString("CMD", "SetcallbackVideoData");
			tBundle.putInt("sizeX", sizeX);
			tBundle.putInt("sizeY", sizeY);
			tBundle.putInt("nIndex", nIndex);
			tMsg.setData(tBundle);
			mHandler.sendMessage(tMsg);
		}
	}

	private static String sendFileName;

	public static void callbackEWBData(byte[] lpData, int nLen, int status) {
		if (m_isExit) {
			Message tMsg = new Message();
			Bundle tBundle = new Bundle();
			boolean b = false;
			// Page data goes straight to the whiteboard on the calling thread. When surfaceEwb is
			// null the data is dropped after logging.
			if (status == CNTS_EWBPage) {
				if (surfaceEwb != null) {
					try {
						surfaceEwb.onRcvRawData(lpData, nLen);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				Log.d("debug", "surfaceEwb = null");
			} else if (status == CNTS_EWBFileDown) {
				// payload: 4-byte little-endian name length, file name, type byte
				int nTotal = (lpData == null) ? 0 : Math.min(nLen, lpData.length);
				// Five bytes is the smallest valid payload: the length field plus the type byte,
				// with an empty name.
				if (nTotal < 5) {
					return;
				}
				int nOff = 0;
				byte[] temp = new byte[4];
				System.arraycopy(lpData, nOff, temp, 0, 4);
				nOff += 4;
				int len = UDPServer.toIntegerLE(temp);
				// The 4-byte length, the name and the type byte must all fit in nTotal, so len may
				// be at most nTotal - 5. For nTotal = 10 the longest accepted name is 5 bytes
				// (offsets 4..8), and the type byte is read at offset 9.
				if (len < 0 || len > nTotal - 5) {
					return;
				}
				temp = new byte[len];
				System.arraycopy(lpData, nOff, temp, 0, len);
				nOff += len;
				String filename = new String(temp);
				int nType = lpData[nOff++];
				Log.d("ActiveMeeting", "file download finish, file:" + filename
						+ ", type:" + nType);
				if (nType == 0) {
					sendFileName = filename;
					tBundle.putString("CMD", "NOTIFY_DownloadFile_Finish");
					b = true;
				} else if (nType == 4) {
					surfaceEwb.ViewJpgFile(filename, true);
				}
			}
			// Only a finished download of type 0 posts a message. Page data returns early, and
			// other types post nothing.
			if (b) {
				tMsg.setData(tBundle);
				mHandler.sendMessage(tMsg);
			}
		}
	}

	public static void Callbackopengl(int incel) {
		return;
	}

	/**
	 * These are boxed Booleans, and the if tests unbox them, so assigning null would make
	 * SetcallbackVideoData throw NullPointerException.
	 */
	public static Boolean mFlagAboveGingerbread = Boolean.valueOf(false);
	public static Boolean mFlagAboveGingerbread2 = Boolean.valueOf(false);

	/**
	 * Indexed 0..m_RcvVideoMaxCount-1, one position behind m_MySurfaceList.
	 */
	public static ArrayList<PixelVideoCls> mPixelVideoList;
}
