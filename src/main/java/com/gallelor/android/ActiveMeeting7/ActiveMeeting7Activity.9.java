package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.gallelor.android.util.LayoutParamSet;
import com.gallelor.android.util.MySurfaceCLS;
import java.util.ArrayList;
import java.util.List;

public class ActiveMeeting7Activity extends Activity implements
		View.OnTouchListener, View.OnClickListener {

	public static UserList mUserList = null;

	Meeting_GridView_Dlg m_Meeting_GridView_Dlg;
	public static MainHandler mHandler;

	public static boolean m_firstIsAdmin = false;
	public static boolean m_ShowMyVideoCloseBtn = true;
	public static int m_roomtype = 0;
	public static int m_nShowMyVideoImg = -1;
	public static int m_RcvVideoMaxCount = 9;

	public static ArrayList<MySurfaceCLS> m_MySurfaceList;
	private static boolean m_isStopVideoDoubleStream = false;
	private static boolean m_isStopVideoStream = false;
	public static boolean is_speak_open = false;
	public ImageView m_imageViewspeak;

	public LinearLayout m_imageViewwb_layout;

	private LinearLayout lay_EwbScr;
	private LinearLayout lay_DefaultScr;
	private LinearLayout lay_chatText;
	private LinearLayout lay_Notepad;
	private LinearLayout mBottomLayChat;

	FrameLayout mLayoutTop = null;
	LinearLayout layout_bottom = null;
	public LayoutParamSet mParamSet = null;
	public static int m_cx = 0;
	public static int m_cy = 0;
	public static int m_cw = 0;
	public static int m_ch = 0;
	public boolean all_menu_voicetospeak;
	public static int max_video_id = 0;
	
	public boolean video_open_status;

	public void SetVideoIsShowing() {
		int srcID;
		try {
			// Index 0 of both m_MySurfaceList and the capability array is skipped. Each remaining
			// surface's open state is copied to the capability entry with the same channel.
			for (int i = 1; i < m_MySurfaceList.size(); i++) {
				srcID = m_MySurfaceList.get(i).getM_nSrcID();
				UserList.UserInfo user = mUserList.getUserById(srcID);
				
				if (user != null && user.getCapArray() != null) {
					if (user.getCapArray().size() > 1) {
						for (int j = 1; j < user.getCapArray().size(); j++) {
							if (((UserList.VideoShowInfo) user.getCapArray().get(j)).getChannel() == m_MySurfaceList
									.get(i).getnChannel()) {
								((UserList.VideoShowInfo) user.getCapArray().get(j))
										.setShowing(m_MySurfaceList.get(i).isOpen());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure during the lookup is only printed, so the showing flags may be left
			// partly updated.
			e.printStackTrace();
		}
	}
	
	public void CloseAdminMode() {
		Log.d("ActiveMeeting7", "DisableAdminMode");
		// Casting and speaking stop only in room type 0 under admin control. The videos are then
		// reopened through SetVideoShow.
		if (ActiveMeeting7Activity.m_roomtype == 0 && UserStatus.isAdminControl()) {
			nativeCastUserVideo(0, 0, false);
			nativeCastUserVoice(0, false);
			SpeakClose();
		}
		SetVideoShow();
		updateUserList();
	}
	
	public void OpenbAdminMode() {
		Log.d("ActiveMeeting7", "EnableAdminMode");
		
		List<UserList.UserInfo> ul = mUserList.getUserList();

		if (ul != null) {

			for (UserList.UserInfo user1 : ul) {
				// Videos are opened only while bAdminMode is set. Users of type 1 and the own user
				// are skipped.
				if (user1.userID != UserStatus.mMyUserID
						&& UserStatus.bAdminMode) {
					if ((user1.status & UserStatus.ST_HAVE_CAMERA) != 0) {
						int channel = 0;
						
						// The channel comes from capability entry 1 when there are at least two
						// entries. Otherwise it is 0.
						if (user1.getCapCount() >= 2) {
							channel = ((UserList.VideoShowInfo) user1.getCapArray().get(1)).getChannel();
						}
						if (user1.isShowing
								&& ActiveMeeting7Activity.m_roomtype == 0
								&& user1.type != 1) {
							nativeOpenCloseVideo(user1.userID,channel);
							Log.i("ActiveMeeting",
									"OpenbAdminMode open user1.userid="
											+ user1.userID
											+ "  user1.nickname="
											+ user1.nickName);
						}
					}
				}

			}
			if (m_isStopVideoStream) {
				// The flag is cleared first, so the content stream is stopped only once.
				m_isStopVideoStream = false;
				nativeStopContentStream();
			}
			updateUserList();
		}
	}
	
	public void SetVideoShow() {
		
		List<UserList.UserInfo> ul = mUserList.getUserList();

		if (ul != null) {

			for (UserList.UserInfo user1 : ul) {
				if (user1.userID != UserStatus.mMyUserID
						&& !UserStatus.bAdminMode) {
					if ((user1.status & UserStatus.ST_HAVE_CAMERA) != 0) {
						int channel = 0;
						if (user1.type != 9) {
							if (user1.getCapCount() >= 2) {
								channel = ((UserList.VideoShowInfo) user1.getCapArray().get(1)).getChannel();
							}
							// isShowing1 is set after opening, so each user's video is opened at
							// most once here. Users of type 9 are never opened.
							if (!user1.isShowing1
									&& ActiveMeeting7Activity.m_roomtype == 0
									&& !ActiveMeeting7Activity.m_firstIsAdmin) {
								nativeOpenCloseVideo(user1.userID, channel);
								user1.isShowing1 = true;
								Log.i("ActiveMeeting", "22open user1.userid="
										+ user1.userID + "  user1.nickname="
										+ user1.nickName);
							}
						}
					}
				}

			}
		}
	}

	public void SpeakOpen() {
		m_imageViewspeak.setImageResource(R.drawable.imm_btn_click_menu9);
		// The same "OpenCloseVoice" command is sent for opening and closing. The message goes out
		// only when is_speak_open actually changes, so repeated calls do not send it twice. The
		// icon is always updated.
		if (!is_speak_open) {
			all_menu_voicetospeak = true;

			Bundle bundle = new Bundle();
			Message msg = new Message();
			bundle.putString("CMD", "OpenCloseVoice");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		is_speak_open = true;
	}

	public void SpeakClose() {
		m_imageViewspeak.setImageResource(R.drawable.imm_btn_click_menu1);
		// The message is sent only on a real change from open to closed, matching the guard in
		// SpeakOpen.
		if (is_speak_open) {
			all_menu_voicetospeak = false;

			Bundle bundle = new Bundle();
			Message msg = new Message();
			bundle.putString("CMD", "OpenCloseVoice");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		is_speak_open = false;
	}

	public int mLayoutState;
	public static boolean m_isExit = true;

	public void Setlay_EwbScr() {
		FrameLayout.LayoutParams params = mParamSet.fpm_minEncVideo();

		// The full rearrangement runs only on entering state 1. Repeated calls only re-hide the
		// surfaces and resize lay_EwbScr.
		if (mLayoutState != 1) {
			mLayoutState = 1;

			// The loop touches m_RcvVideoMaxCount + 1 surfaces, for example 10 when the count is
			// 9, so the list must hold at least that many.
			for (int i = 0; i < m_RcvVideoMaxCount + 1; i++) {
				updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
						params);
				updateViewPosition(m_MySurfaceList.get(i).m_ShowVideoInfo,
						params);
			}
			updateViewPosition(lay_EwbScr, mParamSet.fpm_myvideo());
			initTopWindow();

			updateViewPosition(lay_Notepad, params);
			updateViewPosition(lay_chatText, mParamSet.fpm_lay_chatText());

			updateViewPosition(mBottomLayChat,
					mParamSet.fpm_left_botton_left());

			mLayoutTop.setBackgroundColor(getResources().getColor(
					R.color.imm_black));
			showReturnMenuBtn(false);
		} else {
			for (int i = 0; i < m_RcvVideoMaxCount + 1; i++) {
				updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
						params);
				updateViewPosition(m_MySurfaceList.get(i).m_ShowVideoInfo,
						params);

			}
			updateViewPosition(lay_EwbScr, mParamSet.fpm_myvideo());
		}
	}

	public void Setlay_DShare() {
		int n_shareIndex = -1;
		updateViewPosition(lay_EwbScr, mParamSet.fpm_minEncVideo());
		boolean isDataShare = false;
		// The search starts at 1, so surface 0 is never taken as the share.
		for (int i = 1; i < m_MySurfaceList.size(); i++) {
			if (m_MySurfaceList.get(i).isOpen()
					&& isDshare(m_MySurfaceList.get(i).getnChannel())) {
				isDataShare = true;
				n_shareIndex = i;
				break;
			}
		}

		if (isDataShare) {
			// Surfaces 0 to 3 are hidden before the first open data-share surface is enlarged, so
			// the list needs at least 4 entries.
			for (int i = 0; i < 4; i++) {
				updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
						mParamSet.fpm_minEncVideo());
				updateViewPosition(m_MySurfaceList.get(i).m_ShowVideoInfo,
						mParamSet.fpm_minEncVideo());
			}

			updateViewPosition(m_MySurfaceList.get(n_shareIndex).getM_mySurface(),
					mParamSet.fpm_myvideo());
			updateViewPosition(lay_Notepad, mParamSet.fpm_minEncVideo());
			updateViewPosition(lay_chatText, mParamSet.fpm_lay_chatText());
		}
	}

	public int GetIsShowIng() {
		int nsum = 0;

		List<UserList.UserInfo> ul = mUserList.getUserList();
		
		// Returns 0 when there is no user list. The own user is never counted.
		if (ul != null) {
			for (UserList.UserInfo user1 : ul) {

				if (user1.userID != UserStatus.mMyUserID) {
					if (user1.isShowing) {
						nsum += 1;
					}
				}

			}
		}else {
			return nsum;
		}
		return nsum;
	}

	/**
	 * Arranges the video surfaces according to the layout state, the room
	 * type and the number of open videos.
	 */
	public synchronized void SetSurfaceIndex() {
		// The method returns at once unless m_isExit is true.
		if (!m_isExit) {
			return;
		}

		updateViewPosition(lay_EwbScr, mParamSet.fpm_minEncVideo());

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		int nSum = getVideoCount();

		if (video_open_status) {
			updateViewPosition(lay_DefaultScr, mParamSet.fpm_minEncVideo());
			// The layout parameters are rebuilt from the current display size, so later placements
			// follow the screen's present dimensions.
			mParamSet = new LayoutParamSet(screenWidth, screenHeight, this);
			
			mParamSet.SetHeightTop();
			updateViewPosition(layout_bottom, mParamSet.fpm_menu_layout());
			
			// hide all surfaces and check whether the maximized video is still present
			boolean isChangeVideo = false;
			// Every surface is first shrunk and its rect reset to -1, so any surface not placed
			// below stays hidden.
			for (int i = 0; i < m_MySurfaceList.size(); i++) {
				updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
						mParamSet.fpm_minEncVideo());
				updateViewPosition(m_MySurfaceList.get(i).getM_ShowVideoInfo(),
						mParamSet.fpm_minEncVideo());
				m_MySurfaceList.get(i).setM_mySurfaceRect(-1);
				if (m_MySurfaceList.get(i).m_mySurface.getId() == max_video_id) {
					isChangeVideo = true;
				}
			}

			// If no surface still carries max_video_id, the maximized selection is cleared to 0.
			if (!isChangeVideo) {
				max_video_id = 0;
			}

			updateViewPosition(lay_EwbScr, mParamSet.fpm_minEncVideo());

			if (mLayoutState == 1) {
				if (m_isStopVideoDoubleStream) {
					Setlay_DShare();
				} else {
					Setlay_EwbScr();
				}
			} else if (mLayoutState == 5 || m_RcvVideoMaxCount == 6
					|| m_RcvVideoMaxCount == 9) {
				layoutFenpingScreens();
			} else if (mLayoutState == 0) {
				layoutNormal(false);

				boolean bool1 = false;
				boolean bool2 = false;
				boolean is_share_video = false;
				FrameLayout.LayoutParams[] layout = mParamSet.fpm_GetLayoutLeft();
				if (m_roomtype == 0) {
					FrameLayout.LayoutParams paramsVideo;
					if (nSum == 0) {
						// With no remote video open, the local video takes slot 0 when it is
						// shown. Otherwise the whiteboard area takes slot 0.
						if (m_ShowMyVideoCloseBtn) {
							
							paramsVideo = layout[0];
							updateViewPosition(
									m_MySurfaceList.get(0).getM_mySurface(), paramsVideo);
							m_MySurfaceList.get(0).setM_mySurfaceRect(0);

							updateViewPosition(
									m_MySurfaceList.get(0).m_ShowVideoInfo,
									mParamSet.fpm_VideoText1());

						} else {
							updateViewPosition(lay_EwbScr, layout[0]);
						}
						return;
					} else if (nSum == 1) {

						// Only the first open remote surface is placed, at slot 0.
						for (int i = 1; i < m_MySurfaceList.size(); i++) {
							if (m_MySurfaceList.get(i).isOpen()) {
								if (isDshare(m_MySurfaceList.get(i).getnChannel())) {
									is_share_video = true;
								}
								if (is_share_video) {
									SetOtherVideoFpmShare(i, 0, 0,layout);
								} else {
									SetOtherVideoFpm(i, 0, 0,layout);
								}
								break;
							}
						}

						if (m_ShowMyVideoCloseBtn) {
							Log.i("ActiveMeeting", "SetMyVideoRightBottom");
							SetMyVideoRightBottom();
						}
						return;
					} else if (nSum == 2) {
						// With the local video shown, the first open remote surface gets slot 0
						// and the second gets slot 2. The loop returns right after placing the
						// second.
						if (m_ShowMyVideoCloseBtn) {
							SetMyVideoRightBottom();

							for (int i = 1; i < m_MySurfaceList.size(); i++) {
								if (m_MySurfaceList.get(i).isOpen()) {
									if (isDshare(m_MySurfaceList.get(i).getnChannel())) {
										// is_share_video is never reset inside the loop. Once a
										// data-share surface is met, every later open surface
										// takes the share placement.
										is_share_video = true;
									}
									if (!is_share_video) {
										if (bool1) {
											SetOtherVideoFpm(i, 2, 2,layout);
											return;
										}
										SetOtherVideoFpm(i, 0, 0,layout);
									} else {
										if (bool1) {
											SetOtherVideoFpmShare(i, 2, 2,layout);
											return;
										}
										SetOtherVideoFpmShare(i, 0, 0,layout);
									}
									bool1 = true;
								}
							}

							return;
						} else {
							// Without the local video, the second open remote surface uses layout
							// slot 1 but the rect and label of position 2.
							for (int i = 1; i < m_MySurfaceList.size(); i++) {
								if (m_MySurfaceList.get(i).isOpen()) {
									if (isDshare(m_MySurfaceList
											.get(i).getnChannel())) {
										is_share_video = true;
									}
									if (!is_share_video) {
										if (bool1) {
											SetOtherVideoFpm(i, 1, 2,layout);
											return;
										}
										SetOtherVideoFpm(i, 0, 0,layout);
									} else {
										if (bool1) {
											SetOtherVideoFpmShare(i, 1, 2,layout);
											return;
										}
										SetOtherVideoFpmShare(i, 0, 0,layout);
									}
									bool1 = true;
								}
							}

							return;
						}
					} else if (nSum == 3) {
						// Open remote surfaces fill slots 0, 2 and 3 in list order, and then the
						// local video goes to the corner.
						if (m_ShowMyVideoCloseBtn) {
							for (int i = 1; i < m_MySurfaceList.size(); i++) {
								if (m_MySurfaceList.get(i).isOpen()) {
									if (isDshare(m_MySurfaceList
											.get(i).getnChannel())) {
										is_share_video = true;
									}
									if (!is_share_video) {
										if (bool2) {
											SetOtherVideoFpm(i, 3, 3,layout);
											break;
										}
										if (!bool1) {
											SetOtherVideoFpm(i, 0, 0,layout);
											bool1 = true;
										} else {
											SetOtherVideoFpm(i, 2, 2,layout);
											bool2 = true;
										}
									} else {
										if (bool2) {
											SetOtherVideoFpmShare(i, 3, 3,layout);
											break;
										}
										if (!bool1) {
											SetOtherVideoFpmShare(i, 0, 0,layout);
											bool1 = true;
										} else {
											SetOtherVideoFpmShare(i, 2, 2,layout);
											bool2 = true;
										}
									}

								}
							}

							SetMyVideoRightBottom();

						} else {
							// Without the local video, open remote surfaces fill slots 0, 1 and 2.
							for (int i = 1; i < m_MySurfaceList.size(); i++) {
								if (m_MySurfaceList.get(i).isOpen()) {
									if(isDshare(m_MySurfaceList.get(i).getnChannel())) {
										is_share_video = true;
									}
									if (!is_share_video) {
										if (bool2) {
											SetOtherVideoFpm(i, 2, 2,layout);
											return;
										}
										if (!bool1) {
											SetOtherVideoFpm(i, 0, 0,layout);
											bool1 = true;
										} else {
											SetOtherVideoFpm(i, 1, 1,layout);
											bool2 = true;
										}
									} else {
										if (bool2) {
											SetOtherVideoFpmShare(i, 2, 2,layout);
											return;
										}
										if (!bool1) {
											SetOtherVideoFpmShare(i, 0, 0,layout);
											bool1 = true;
										} else {
											SetOtherVideoFpmShare(i, 1, 1,layout);
											bool2 = true;
										}
									}
								}
							}
						}

						return;

					}

				} else {
					// In other room types the whiteboard is hidden. At most two open remote
					// surfaces are placed, at slots 0 and 1.
					m_imageViewwb_layout.setVisibility(View.GONE);

					if (!m_MySurfaceList.get(1).isOpen()) {
						m_MySurfaceList.get(2).isOpen();
					}

					if (nSum == 1) {
						m_MySurfaceList.get(0).setM_mySurfaceRect(0);
						for (int i = 1; i < m_MySurfaceList.size(); i++) {
							if (m_MySurfaceList.get(i).isOpen()) {
								m_MySurfaceList.get(i).setM_mySurfaceRect(0);
								SetOtherVideoFpm(i, 0, 0,layout);

								break;
								
							}
						}
						// Here the local video is placed only when m_nShowMyVideoImg is 0.
						if (m_nShowMyVideoImg == 0) {
							SetMyVideoLayout(mParamSet.width, mParamSet.height, 0, 0);
							return;
							
						}
						return;
					} else {
						int num = 0;
						for (int i = 1; i < m_MySurfaceList.size(); i++) {
							if (m_MySurfaceList.get(i).isOpen()) {
							SetOtherVideoFpm(i, num, num,layout);
							
								if (num == 1) {
									break;
								}
								num += 1;
							}
						}

						return;
					}

				}

			}

		} else {
			layoutVideoCliseScreen();
		}

	}

	/**
	 * Places the local video at the position relative to the given sizes.
	 * 
	 * @param nwD
	 * @param nhD
	 * @param nLayw
	 * @param nLayh
	 */
	public void SetMyVideoLayout(int nwD, int nhD, int nLayw, int nLayh) {
		if (m_nShowMyVideoImg == 0) {
			updateViewPosition(
					m_MySurfaceList.get(0).getM_mySurface(),
					mParamSet.GetRelative_position2(m_cx, m_cy, m_cw, m_ch,
							nwD, nhD, nLayw, nLayh));
		}

	}

	/**
	 * Places the local video in the bottom corner.
	 */
	public void SetMyVideoRightBottom() {
		updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
				mParamSet.fpm_left_botton_left_video());
		m_MySurfaceList.get(0).setM_mySurfaceRect(1);
		updateViewPosition(m_MySurfaceList.get(0).m_ShowVideoInfo,
				mParamSet.fpm_VideoText2());
	}

	public void SetOtherVideoFpm(int index, int fpm, int rect, FrameLayout.LayoutParams[] layout) {
		
		// layout must have an entry at index fpm.
		updateViewPosition(m_MySurfaceList.get(index).getM_mySurface(),
				layout[fpm]);
		
		m_MySurfaceList.get(index).setM_mySurfaceRect(rect);
		
		// A rect outside 0 to 3 leaves the label where it was.
		switch (rect) {
		case 0:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText1());
			break;

		case 1:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText2());
			
			break;
		case 2:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText3());
			
			break;
		case 3:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText4());
			
			break;

		default:
			break;
		}
		
		
	}

	/**
	 * Only indices 0 to 2 are handled, so the surface moved at index + 1 is at most 3. The layout
	 * slot goes to the surface after index, while the rect and the label are recorded on index
	 * itself.
	 */
	public void SetOtherVideoFpmShare(int index, int fpm, int rect, FrameLayout.LayoutParams[] layout) {

		if (index >= 3) {
			return;
		}
		updateViewPosition(m_MySurfaceList.get(index + 1).getM_mySurface(),
				layout[fpm]);
		m_MySurfaceList.get(index).setM_mySurfaceRect(rect);
		switch (rect) {
		case 0:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText1());
			break;

		case 1:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText2());
			break;
		case 2:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText3());
			break;
		case 3:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText4());
			break;

		default:
			break;
		}

	}
	
	/**
	 * Refreshes the user list dialog if it is showing.
	 */
	private void updateUserList() {
		if (m_Meeting_GridView_Dlg!=null && m_Meeting_GridView_Dlg.isShowing()) {
			m_Meeting_GridView_Dlg.updateUserList();
		}
	}
}
