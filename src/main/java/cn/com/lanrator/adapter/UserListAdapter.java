/*
 * Renders each entry of a shared user list as a row with a name, a role or device icon, and audio,
 * speaker and video icons derived from status bit flags and static room flags. getView binds each
 * row and attaches one shared click listener to its speaker, audio and video icons. The listener
 * reads the position and an action tag back off the clicked icon and dispatches to setSpeaker,
 * setAudio or SetAdminMode. Those methods issue status, voice and video cast calls through the
 * hosting activity. Every action reports through setTipText, which shows a message in the dialog's
 * tip view and clears it three seconds later through a Timer and a Handler.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.ActiveMeeting7.Meeting_GridView_Dlg;
import com.gallelor.android.ActiveMeeting7.R;
import com.gallelor.android.ActiveMeeting7.UserList;
import com.gallelor.android.ActiveMeeting7.UserList.UserInfo;
import com.gallelor.android.ActiveMeeting7.UserStatus;

import java.util.Timer;
import java.util.TimerTask;

public class UserListAdapter extends BaseAdapter {
	/**
	 * These strings are stored on each icon under the imm_TAG_Status key; the click listener
	 * compares against TAG_VIDEO, TAG_AUDIO and TAG_SPEAKER to choose the action.
	 */
	private static final String TAG_DESK = "tag_desk";
	private static final String TAG_HANDUP = "tag_hand";
	private static final String TAG_AUDIO_OUT = "tag_sound_out";
	private static final String TAG_AUDIO = "tag_sound";
	private static final String TAG_VIDEO = "tag_video";
	private static final String TAG_SPEAKER = "tag_speaker";
	private static final String TAG = "userlistAdapter";
	/**
	 * Holds the pending clear of the tip text; setTipText replaces it, and timerHandler cancels it
	 * and sets it to null once the clear has run.
	 */
	Timer timer = null;
	
	private int clickTemp = 0;
	/**
	 * Looked up once in the constructor; every feedback message from the click actions is written
	 * here.
	 */
	private TextView tip_message_text;
	
	/**
	 * mUserList backs the count, the items and the by-position lookups in the click listener, so
	 * changes to it show only after the next notifyDataSetChanged.
	 */
	public UserList userList;
	
	private Meeting_GridView_Dlg meeting_GridView_Dlg;
	private ActiveMeeting7Activity mContext;
	LayoutInflater mLayoutInflater;

	/**
	 * The context is cast to ActiveMeeting7Activity, so any other context throws
	 * ClassCastException; if the dialog has no imm_tip_message_text view, the field stays null and
	 * setTipText will throw.
	 */
	public UserListAdapter(Context context, UserList userList, Meeting_GridView_Dlg meeting_GridView_Dlg) {
		this.meeting_GridView_Dlg = meeting_GridView_Dlg;
		tip_message_text = (TextView) meeting_GridView_Dlg
				.findViewById(R.id.imm_tip_message_text);
		mContext = (ActiveMeeting7Activity) context;
		this.userList = userList;
		clickTemp = 0;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return this.userList.mUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.userList.mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the position, so IDs do not follow a user when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call, but when a recycled view arrives it is replaced
		// by the holder stored in that view's tag.
		UserHolder userHolder = new UserHolder();
		if (convertView == null) {
			// Inflating with a null parent means the row root's layout params are not resolved
			// against the list.
			convertView = mLayoutInflater.inflate(R.layout.imm_list_user_item,
					null);
			userHolder.imgeIcon = (ImageView) convertView
					.findViewById(R.id.imm_userIcon);
			userHolder.tvName = (TextView) convertView
					.findViewById(R.id.imm_userName);
			userHolder.imgeDesk = (ImageView) convertView
					.findViewById(R.id.imm_imageDesk);
			userHolder.imgeHand = (ImageView) convertView
					.findViewById(R.id.imm_imageHand);
			userHolder.imgeAudio = (ImageView) convertView
					.findViewById(R.id.imm_imageAudio);
			userHolder.imgeVideo = (ImageView) convertView
					.findViewById(R.id.imm_imageVideo);
			userHolder.imageSpeaker = (ImageView) convertView
					.findViewById(R.id.imm_imageSpeaker);
			// Action tags are set once per inflated row because they never change; position tags
			// are rewritten on every bind below, since a recycled row can move to another
			// position.
			userHolder.imgeDesk.setTag(R.string.imm_TAG_Status, TAG_DESK);
			userHolder.imgeHand.setTag(R.string.imm_TAG_Status, TAG_HANDUP);
			userHolder.imgeAudio.setTag(R.string.imm_TAG_Status, TAG_AUDIO);
			userHolder.imgeVideo.setTag(R.string.imm_TAG_Status, TAG_VIDEO);
			userHolder.imageSpeaker.setTag(R.string.imm_TAG_Status, TAG_SPEAKER);

			// Storing the holder on the view lets recycled rows skip the findViewById calls.
			convertView.setTag(userHolder);
		} else {
			userHolder = (UserHolder) convertView.getTag();
		}

		// Room type 1 hides the video icon; nothing in this method makes it visible again.
		if (ActiveMeeting7Activity.m_roomtype == 1) {
			// 直播 隐藏摄像头按钮
			userHolder.imgeVideo.setVisibility(View.GONE);
		}
		UserInfo user;
		try {
			// Guards against a position past the end of the list; the row is then returned unbound
			// and keeps whatever a recycled view last showed.
			if(position > this.getCount() -1){
				return convertView;
			}
			user = this.userList.mUserList.get(position);
		} catch (Exception e) {
			e.printStackTrace();
			convertView = null;
			return convertView;
		}
		// The local user's own row gets the imm_my string appended to the nickname.
		if (user.userID == UserStatus.mMyUserID) {
			userHolder.tvName.setText(user.nickName
					+ mContext.getString(R.string.imm_my));
		} else {
			userHolder.tvName.setText(user.nickName);
		}
		// Positions are stored as strings because the click listener parses them back with
		// Integer.valueOf.
		userHolder.imgeDesk.setTag(R.string.imm_TAG_Position, position + "");
		userHolder.imgeHand.setTag(R.string.imm_TAG_Position, position + "");
		userHolder.imgeAudio.setTag(R.string.imm_TAG_Position, position + "");
		userHolder.imgeVideo.setTag(R.string.imm_TAG_Position, position + "");
		userHolder.imageSpeaker.setTag(R.string.imm_TAG_Position, position + "");
		// Types 1 and 3 get role icons here, and every other type gets a device icon from utpEx
		// below, so every bind sets the icon background and a recycled row never keeps an old one.
		switch (user.type) {
		case 1:
			userHolder.imgeIcon
					.setBackgroundResource(R.drawable.imm_user_type_teacher);
			break;
		case 3:
			userHolder.imgeIcon
					.setBackgroundResource(R.drawable.imm_user_type_assistant);
			break;
		default:
			break;
		}
		if (!(user.type == 1)
				&& !(user.type == 3)) {
			// Worked case: utpEx 52 gives the ipad icon, 0 and 54 share the wphone icon, and an
			// unlisted value such as 57 falls to the student icon.
			switch (user.utpEx) {
			case 0:
				userHolder.imgeIcon
						.setBackgroundResource(R.drawable.imm_user_type_wphone);
				break;
			case 51:
				userHolder.imgeIcon
						.setBackgroundResource(R.drawable.imm_user_type_iphone);
				break;
			case 52:
				userHolder.imgeIcon
						.setBackgroundResource(R.drawable.imm_user_type_ipad);
				break;
			case 53:
				userHolder.imgeIcon
						.setBackgroundResource(R.drawable.imm_user_type_apad);
				break;
			case 54:
				userHolder.imgeIcon
						.setBackgroundResource(R.drawable.imm_user_type_wphone);
				break;
			case 55:
				userHolder.imgeIcon
						.setBackgroundResource(R.drawable.imm_user_type_zhongduan);
				break;
			case 58:
				userHolder.imgeIcon
						.setBackgroundResource(R.drawable.imm_user_type_mac);
				break;
			case 59:
				userHolder.imgeIcon
						.setBackgroundResource(R.drawable.imm_user_type_tv);
				break;
			default:
				// 学生
				userHolder.imgeIcon
						.setBackgroundResource(R.drawable.imm_user_type_student);
				break;
			}
		}

		/******************************************************************************/
		// 音频图标显示
		//正在请求发言
		if ((user.status & UserStatus.ST_HANDUP) == UserStatus.ST_HANDUP
				&& (user.status & UserStatus.ST_VOICECAST) != UserStatus.ST_VOICECAST) {
			// A raised hand without voice cast shows the hand-up icon; this test comes first, but
			// it excludes the voice cast bit so that casting wins.
			userHolder.imgeAudio
					.setImageResource(R.drawable.imm_audio_handup);
		}
		//正在发言
		else if ((user.status & UserStatus.ST_VOICECAST) == UserStatus.ST_VOICECAST) {
			// Worked case: a status with both ST_HANDUP and ST_VOICECAST fails the first test on
			// the voice cast bit and lands here, showing the open icon.
			userHolder.imgeAudio.setImageResource(R.drawable.imm_audio_open);
		}
		//没有发言权，说话关，且不是主持人
		else if (!UserStatus.bSpeakFreeMode &&(user.userID == UserStatus.mMyUserID)
				&& !UserStatus.isAdminControl()
				&& (user.status & UserStatus.ST_SPEAKER) != UserStatus.ST_SPEAKER) {
			// Applies only to the local user's row, outside free-speech mode, without admin
			// control and without the speaker bit, so a plain participant sees the icon used to
			// ask to speak.
			userHolder.imgeAudio
					.setImageResource(R.drawable.imm_audio_handup_def);
		} else {
			// Every remaining case, including other users who are neither casting nor raising a
			// hand, shows the closed icon.
			userHolder.imgeAudio.setImageResource(R.drawable.imm_audio_close);
		}
		/******************************************************************************/
		// 发言人图标显示
		userHolder.imageSpeaker.setImageResource(R.drawable.imm_speaker_display);
		
		// The speaker icon was reset to its display image just above, so each bind starts from a
		// known image. The flag becomes true if any user other than types 1 and 3 holds
		// ST_SPEAKER; it is recomputed over the whole list for every row bound.
		boolean speakerFound = false;
		for (int j = 0; j < userList.mUserList.size(); j++) {
			if ((userList.mUserList.get(j).status & UserStatus.ST_SPEAKER) == UserStatus.ST_SPEAKER
					 &&
					(userList.mUserList.get(j).type != 1 &&
					userList.mUserList.get(j).type != 3)
					) {
				speakerFound = true;
			}
		}
		
		// A type 1 or 3 user running the course shows the speaker-set icon only while no other
		// user holds the speaker bit. The checks that follow can still replace it: the channel
		// user gets the share icon, and a speaker of another type gets the speaker icon and the
		// speaker avatar background.
		if (!speakerFound && (user.type == 3 || user.type == 1 )&&
				(user.status & UserStatus.ST_ASSIS_RUN_COURSE) == UserStatus.ST_ASSIS_RUN_COURSE) {
			userHolder.imageSpeaker.setImageResource(R.drawable.imm_speaker_set);
		}
		
		//分享发言标识信息显示
		if (user.userID == mContext.GetChannelUserID()) {
			//当前用户指定为分享通道，显示分享者标识
			userHolder.imageSpeaker.setImageResource(R.drawable.imm_speaker_dshare);
		}
		//正在说话显示
		else if ((user.status & UserStatus.ST_SPEAKER) == UserStatus.ST_SPEAKER &&
				(user.type != 1 && 
				 user.type != 3)) {
			//设置当前图标为发言人
			userHolder.imgeIcon
			        .setBackgroundResource(R.drawable.imm_user_type_speaker);
			//显示发言图标
			userHolder.imageSpeaker.setImageResource(R.drawable.imm_speaker_set);
		}
		

		/******************************************************************************/
		// 显示视频图标
		if (UserStatus.bAdminMode) {
			// 若房间打开看所有人视频模式
			if ((user.status & UserStatus.ST_VIDEOCAST) == UserStatus.ST_VIDEOCAST) {
				// In admin mode the icon reflects whether the user's video is cast and whether it
				// is currently shown locally.
				if (user.isShowing) {
					userHolder.imgeVideo
							.setImageResource(R.drawable.imm_video_open);
				} else {
					userHolder.imgeVideo
							.setImageResource(R.drawable.imm_video_close);
				}
				userHolder.imgeVideo
						.setOnClickListener(listener);

			} else {
				userHolder.imgeVideo
						.setImageResource(R.drawable.imm_video_close);
				userHolder.imgeVideo
						.setOnClickListener(listener);
			}
			// Extra captures from index 1 up are scanned, and any one that is showing forces the
			// open icon; an exception here is printed and the icon chosen above is kept.
			try {
				if (user.getCapArray() != null
						&& user.getCapArray().size() > 1) {
					for (int i = 1; i < user.getCapArray().size(); i++) {
						if (((UserList.VideoShowInfo) user.getCapArray().get(i))
								.isShowing()) {
							userHolder.imgeVideo
									.setImageResource(R.drawable.imm_video_open);
							break;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Outside admin mode only the camera bit and the local showing state choose between
			// the plain and checked view icons.
			if ((user.status & UserStatus.ST_HAVE_CAMERA) == UserStatus.ST_HAVE_CAMERA) {
				// 若房间关闭看所有人视频模式
				if (user.isShowing) {
					userHolder.imgeVideo.setImageResource(R.drawable.imm_video_view_checked);
				} else {
					userHolder.imgeVideo.setImageResource(R.drawable.imm_video_view);
				}
				userHolder.imgeVideo
						.setOnClickListener(listener);
			} else {
				userHolder.imgeVideo.setImageResource(R.drawable.imm_video_view);
				userHolder.imgeVideo
						.setOnClickListener(listener);
			}
		}
		// The local user's own row overrides all of the above, taking its video icon from the
		// activity's m_ShowMyVideoCloseBtn flag in the image style of the current mode.
		if (user.userID == UserStatus.mMyUserID) {
			if (UserStatus.bAdminMode) {
				if (ActiveMeeting7Activity.m_ShowMyVideoCloseBtn) {
					userHolder.imgeVideo.setImageResource(R.drawable.imm_video_open);
				} else {
					userHolder.imgeVideo.setImageResource(R.drawable.imm_video_close);
				}
			} else {
				if (ActiveMeeting7Activity.m_ShowMyVideoCloseBtn) {
					userHolder.imgeVideo.setImageResource(R.drawable.imm_video_view_checked);
				} else {
					userHolder.imgeVideo.setImageResource(R.drawable.imm_video_view);
				}
			}
		}

		/******************************************************************************/
		// 按钮点击监听
		
		userHolder.imageSpeaker.setOnClickListener(listener);
		// One listener instance serves every row and tells icons apart only by their tags; the
		// desk and hand icons get no listener here.
		userHolder.imgeAudio.setOnClickListener(listener);
		userHolder.imgeVideo.setOnClickListener(listener);
		/******************************************************************************/

		return convertView;

	}

	/**
	 * Caches a row's child views so rebinding a recycled row needs no lookups.
	 */
	public static final class UserHolder {
		ImageView imgeIcon;
		TextView tvName;
		ImageView imgeDesk;
		ImageView imgeHand;
		ImageView imgeAudio;
		ImageView imgeVideo;
		ImageView imageSpeaker; // 发言人
	}

	/**
	 * 点击处理
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position is the one stored at the last bind, so it indexes whichever user sits
			// at that position in mUserList when the click happens.
			int position = Integer.valueOf((String) v
					.getTag(R.string.imm_TAG_Position));
			String who = (String) v.getTag(R.string.imm_TAG_Status);
			UserInfo user = userList.mUserList.get(position);
			// Video clicks do nothing in room type 1, show a tip for type 15, do nothing for type
			// 9, toggle the local user's own video, and otherwise hand other users to
			// SetAdminMode.
			if (who.equals(TAG_VIDEO)) {
				// 操作视频
				if (ActiveMeeting7Activity.m_roomtype == 1) {
					// 直播模式无摄像头按钮功能
				} else {
					if (user.type == 15) {
						// 若是操作助教
						setTipText(mContext
								.getString(R.string.imm_can_not_set_meet_control));
					} else if (user.type == 9) {
						//若是操作主持人
					} else if (user.userID == UserStatus.mMyUserID) {
						// 切换查看自己的视频
							if (mContext.check_video_bottom.isChecked()) {
								// The tip is chosen from the checkbox state before it is flipped
								// below, so a checked box yields the close message.
								setTipText(user.nickName
										+ mContext
												.getString(R.string.imm_att_video_close));
							} else {
								setTipText(user.nickName
										+ mContext
												.getString(R.string.imm_att_video_open));
							}
							mContext.check_video_bottom
									.setChecked(!mContext.check_video_bottom
											.isChecked());
							// The command travels as a "CMD" entry in a Bundle to the activity's
							// static handler, so it runs on a later pass of that handler's queue
							// rather than inside this click.
							Bundle data = new Bundle();
							Message msg = new Message();
							data.putString("CMD", "OPEN_CLOSE_VIDEO");
							msg.setData(data);
							ActiveMeeting7Activity.mHandler
									.sendMessage(msg);
							// The cast flag is the inverse of m_ShowMyVideoCloseBtn: while the
							// close button is shown the own main capture is un-cast, otherwise it
							// is cast.
							if (UserStatus.isAdminControl() || UserStatus.bSpeaker) {
								if (UserStatus.bAdminMode) {
									if (ActiveMeeting7Activity.m_ShowMyVideoCloseBtn) {
										mContext.nativeCastUserVideo(user.userID,
												user.getUos().mainVidCap, false);
									} else {
										mContext.nativeCastUserVideo(user.userID,
												user.getUos().mainVidCap, true);
									}
								}
							}
						
					} else {
						// With admin control in admin mode any other user goes to SetAdminMode;
						// otherwise && binds tighter than ||, so the call needs either admin mode
						// with the video cast bit or non-admin mode with the camera bit.
						if (UserStatus.isAdminControl() && UserStatus.bAdminMode) {
							//若老师自己和助教...不是视频主持人，但打开看全体视频模式，则可以操作全体视频
							//若是操作自己之外的同学，且主持人允许看全体
							SetAdminMode(user, position);
						} else if (UserStatus.bAdminMode
								&& (user.status & UserStatus.ST_VIDEOCAST) != 0
								|| !UserStatus.bAdminMode
								&& (user.status & UserStatus.ST_HAVE_CAMERA) != 0) {
							//若开按钮状态，可操作
							SetAdminMode(user, position);
						}
					}
				}
			}
			// 操作音频
			else if (who.equals(TAG_AUDIO)) {
				// Type 9 rows ignore audio clicks; every other type goes to setAudio.
				if (user.type == 9) {
					// 操作主持人不可操作
				} else {
					// 不是主持人,则可操作 设置音频
					setAudio(user, position);
				}
			}
			// 操作发言人
			else if (who.equals(TAG_SPEAKER)) {
				// Type 15 rows cannot be made speaker and only get a tip.
				if (user.type == 15) {
					// 但若是助教,则不可操作
					setTipText(mContext
							.getString(R.string.imm_can_not_set_meet_control));
				} else {
					//不是助教,则可操作发言通道
					setSpeaker(user, position);
				}
			}
		}
	};

	/**
	 * 设置发言人 设置助教
	 * 
	 * @param user1
	 * @param position
	 */
	public void setSpeaker(UserInfo user1, int position) {
		// Dispatches on the clicked user's type: 1 is handled as a teacher, 3 as an assistant, and
		// any other type requires the local user to have admin control.
		if (user1.type == 1) {
			// 设置speaker老师
			if (user1.userID == UserStatus.mMyUserID) {
				// 老师点发言人回到自己身上
				for (int i = 0; i < userList.mUserList.size(); i++) {
					// Every user other than the local one loses ST_ASSIS_RUN_COURSE, so only the
					// teacher ends up running the course.
					if (userList.mUserList.get(i).userID != UserStatus.mMyUserID) {
						mContext.nativeUserStatus(
								userList.mUserList.get(i).userID,
								UserStatus.ST_ASSIS_RUN_COURSE, false);
					}
					// Each other speaker that is not type 1 has its voice cast stopped, and in
					// room type 0 also its channel-0 video cast; its speaker bit is cleared only
					// when it is not type 3, and a tip is shown for each one revoked.
					UserInfo user_find = userList.mUserList.get(i);
					if ((user_find.status & UserStatus.ST_SPEAKER) == UserStatus.ST_SPEAKER
							&& user_find != user1 && user_find.type != 1) {
						if (user_find.type != 3 && user_find.type != 1) {
							mContext.nativeUserStatus(user_find.userID,
									UserStatus.ST_SPEAKER, false);
						}
						mContext.nativeCastUserVoice(user_find.userID, false);
						if (ActiveMeeting7Activity.m_roomtype == 0) {
							// Repeate模式
							mContext.nativeCastUserVideo(user_find.userID, 0,
									false);
						}
						setTipText(mContext
								.getString(R.string.imm_The_teacher_back)
								+ user_find.nickName
								+ mContext
										.getString(R.string.imm_off_set_speaker_success2));
					}
				}
				// Set after the loop so the teacher's own flag is not cleared by the loop above.
				mContext.nativeUserStatus(user1.userID,
						UserStatus.ST_ASSIS_RUN_COURSE, true);
			} else {
				// 设置其它老师不行
				setTipText(mContext
						.getString(R.string.imm_noset_speaker_teacher3));
			}

		} else if (user1.type == 3) {
			// 设置speaker助教
			if (user1.userID == UserStatus.mMyUserID) {
				// Logs the local user ID and the current channel user ID.
				Log.i("", "UserStatus.ST_SPEAKER mMyUserID= "
						+ UserStatus.mMyUserID + " GetChannelUserID()="
						+ mContext.GetChannelUserID());
				// 若助教点发言人回到自己身上
				if (mContext.GetChannelUserID() != -1 && mContext
						.GetChannelUserID() != UserStatus.mMyUserID) {
					// 则直接把别人取消掉,自己变成发言人
					for (int i = 0; i < userList.mUserList.size(); i++) {
						// When another user holds the channel, this click only revokes that holder
						// and returns without the assistant taking over: a type 3 holder loses
						// run-course, any other non-teacher holder loses the speaker bit, and a
						// teacher holder is skipped so the code falls through to the cancellation
						// below.
						if (mContext.GetChannelUserID() == userList.mUserList.get(i).userID) {
							Log.i("", "UserStatus.ST_SPEAKER userList.mUserList.get(i).userID= " + userList.mUserList.get(i).userID);
							if(userList.mUserList.get(i).type == 1){
								continue;
							}else if(userList.mUserList.get(i).type == 3){
								mContext.nativeUserStatus(
										userList.mUserList.get(i).userID,
										UserStatus.ST_ASSIS_RUN_COURSE, false);
								return;
							}
							mContext.nativeUserStatus(
									userList.mUserList.get(i).userID,
									UserStatus.ST_SPEAKER, false);
							Log.i("", "UserStatus.ST_SPEAKER, false user1.userID= " + user1.userID);
							return;
						}

					}
				}

				
				// 取消其它发言人
				boolean course_teacher = false;
				// While cancelling other speakers, this loop also notes whether any teacher is
				// running the course; the assistant claims run-course only when none is.
				for (int i = 0; i < userList.mUserList.size(); i++) {
					UserInfo user_find = userList.mUserList.get(i);
					if(user_find.type == 1 && (user_find.status & UserStatus.ST_ASSIS_RUN_COURSE) != 0){
						course_teacher = true;
					}
					if ((user_find.status & UserStatus.ST_SPEAKER) == UserStatus.ST_SPEAKER
							&& user_find != user1 && user_find.type != 1) {
						if (user_find.type != 3 && user_find.type != 1) {
							mContext.nativeUserStatus(user_find.userID,
									UserStatus.ST_SPEAKER, false);
						}
						mContext.nativeCastUserVoice(user_find.userID, false);
						if (ActiveMeeting7Activity.m_roomtype == 0) {
							// Repeate模式
							mContext.nativeCastUserVideo(user_find.userID, 0,
									false);
						}
						setTipText(mContext
								.getString(R.string.imm_The_assistant_back)
								+ user_find.nickName
								+ mContext
										.getString(R.string.imm_off_set_speaker_success2));
					}
				}
				// Worked case: a teacher with ST_ASSIS_RUN_COURSE set leaves course_teacher true,
				// so the assistant's click only clears the other speakers.
				if(!course_teacher){
					mContext.nativeUserStatus(user1.userID,
						UserStatus.ST_ASSIS_RUN_COURSE, true);
				}
			} else {
				// 设置其它助教
				if (UserStatus.bIsAdmin) {
					// 若是管理员
					boolean speakerFound = false;
					// An admin clicking another assistant first checks whether any user other than
					// types 1 and 3 holds the speaker bit.
					for (int j = 0; j < userList.mUserList.size(); j++) {
						if ((userList.mUserList.get(j).status & UserStatus.ST_SPEAKER) == UserStatus.ST_SPEAKER
								 &&
								(userList.mUserList.get(j).type != 1 &&
								userList.mUserList.get(j).type != 3)
								) {
							speakerFound = true;
						}
					}
					// With no such speaker, the click swaps run-course between that assistant and
					// the local user: if the assistant already runs it, it returns to the local
					// user, otherwise the assistant gets it and the local user drops it.
					if(!speakerFound){
						//若没有人正说话,则可以控制演讲
						if ((user1.status & UserStatus.ST_ASSIS_RUN_COURSE) == UserStatus.ST_ASSIS_RUN_COURSE) {
							//如果已经在演讲,则直接取消演讲
							mContext.nativeUserStatus(user1.userID,
									UserStatus.ST_ASSIS_RUN_COURSE, false);
							mContext.nativeUserStatus(UserStatus.mMyUserID,
									UserStatus.ST_ASSIS_RUN_COURSE, true);
							setTipText(mContext
									.getString(R.string.imm_The_teacher_back)
									+ user1.nickName
									+ mContext
											.getString(R.string.imm_off_set_speaker_success3));
						}else{
							mContext.nativeUserStatus(user1.userID,
									UserStatus.ST_ASSIS_RUN_COURSE, true);
							mContext.nativeUserStatus(UserStatus.mMyUserID,
									UserStatus.ST_ASSIS_RUN_COURSE, false);
							setTipText(mContext
									.getString(R.string.imm_set_speaker_success1)
									+ user1.nickName
									+ mContext
											.getString(R.string.imm_off_set_speaker_success4));
						}
						return;
					}
					// With a speaker present, every speaker except this assistant and teachers is
					// revoked first, then run-course moves from the local user to the assistant.
					for (int i = 0; i < userList.mUserList.size(); i++) { // 将其它发言人都取消
						UserInfo user_find = userList.mUserList.get(i);
						if ((user_find.status & UserStatus.ST_SPEAKER) == UserStatus.ST_SPEAKER
								&& user_find != user1 && user_find.type != 1) {
							if (user_find.type != 3 && user_find.type != 1) {
								mContext.nativeUserStatus(user_find.userID,
										UserStatus.ST_SPEAKER, false);
							}
							
							mContext.nativeCastUserVoice(user_find.userID,
									false);
							if (ActiveMeeting7Activity.m_roomtype == 0) {
								// Repeate模式
								mContext.nativeCastUserVideo(user_find.userID,
										0, false);
							}
						}
					}
					mContext.nativeUserStatus(user1.userID,
							UserStatus.ST_ASSIS_RUN_COURSE, true);
					mContext.nativeUserStatus(UserStatus.mMyUserID,
							UserStatus.ST_ASSIS_RUN_COURSE, false);
					setTipText(mContext
							.getString(R.string.imm_set_speaker_success1)
							+ user1.nickName
							+ mContext
									.getString(R.string.imm_off_set_speaker_success4));
				} else {
					// 不是管理员不能操作
				}
			}
		} else if (UserStatus.isAdminControl() && user1 != null) {
			// 不是助教也不是老师,普遍同学,若老师或助教允许同学发言
			int nChannel = 0;
			// A user without the speaker bit is granted it after every other speaker of another
			// type is revoked; a user who already has it is revoked instead, so each click
			// toggles.
			if ((user1.status & UserStatus.ST_SPEAKER) == 0) {
				for (int i = 0; i < userList.mUserList.size(); i++) {
					UserInfo user_find = userList.mUserList.get(i);
					if ((user_find.status & UserStatus.ST_SPEAKER) == UserStatus.ST_SPEAKER
							&& (user_find.type != 3 && user_find.type != 1)) {
						if(user_find.type != 3 && user_find.type != 1){
							mContext.nativeUserStatus(user_find.userID,
									UserStatus.ST_SPEAKER, false);								
						}
						mContext.nativeCastUserVoice(user_find.userID,
								false);
						if (ActiveMeeting7Activity.m_roomtype == 0) {
							// Repeate模式
							if(user_find.getUos() == null){
								// Without a uos record the revoke falls back to channel 0 held in
								// nChannel, otherwise it uses the main capture channel.
								mContext.nativeCastUserVideo(user_find.userID,
										nChannel, false);
							}else{
								mContext.nativeCastUserVideo(user_find.userID,
										user_find.getUos().mainVidCap, false);
							}
						}
					}
				}
				if(user1.type != 3 && user1.type != 1){
					mContext.nativeUserStatus(user1.userID,
							UserStatus.ST_SPEAKER, true);
				}
				mContext.nativeCastUserVoice(user1.userID, true);
				if (ActiveMeeting7Activity.m_roomtype == 0) {
					//Repeate模式并主持人订阅了所有人视频,设置当前发言人默认列入发言视频
					if(UserStatus.bAdminMode){
						// In room type 0 with admin mode the new speaker's video is cast on
						// channel 0, not on its main capture.
						mContext.nativeCastUserVideo(user1.userID,
								nChannel, true);
					}
				}
				setTipText(mContext.getString(R.string.imm_set_speaker_success1)+" "+user1.nickName+" "+mContext.getString(R.string.imm_set_speaker_success2));
			} else {
				// 取消发言人,取消主讲人
				if(user1.type != 3 && user1.type != 1){
					mContext.nativeUserStatus(user1.userID,
							UserStatus.ST_SPEAKER, false);//用户取消发言人
				}
				mContext.nativeCastUserVoice(user1.userID, false);
				if (ActiveMeeting7Activity.m_roomtype == 0) {
					// Repeate模式
					mContext.nativeCastUserVideo(user1.userID, nChannel,
							false);
				}
				setTipText(mContext
						.getString(R.string.imm_off_set_speaker_success1)
						+ user1.nickName
						+ mContext
								.getString(R.string.imm_off_set_speaker_success2));
			}
		} else {
			// Anyone without admin control clicking such a user only gets a tip.
			setTipText(mContext
					.getString(R.string.imm_only_compere_set_speaker));
		}
	}

	/**
	 * 设置音频开关(点击人)
	 * 
	 * @param user
	 * @param position
	 */
	public void setAudio(UserInfo user, int position) {
		// 若当前音量不在发言
		if (!UserStatus.isAdminControl()&&((user.status & UserStatus.ST_SPEAKER) != UserStatus.ST_SPEAKER) && !UserStatus.bSpeakFreeMode) {
			// Reached for a participant without admin control, outside free mode, clicking a row
			// without the speaker bit; only the own row reacts, toggling the hand-raise request
			// through SetVoiceSpeak. Worked case: own status without ST_HANDUP shows the wait tip
			// and sets all_menu_electronic_hands to true, meaning a request is now pending.
			if (user.userID == UserStatus.mMyUserID) {
				if((user.status & UserStatus.ST_HANDUP) != UserStatus.ST_HANDUP){
					setTipText(mContext.getString(R.string.imm_tv_wait_admin_agreewith_speak));
					mContext.all_menu_electronic_hands = true;
				}else{
					setTipText(mContext.getString(R.string.imm_tv_electronic_hands_cancle_request));
					mContext.all_menu_electronic_hands = false;
				}
				mContext.SetVoiceSpeak();
			}
		} else {
			// 若是自己,且是发言人,打开自己音量
			if (user.userID == UserStatus.mMyUserID
					&& (user.status & UserStatus.ST_SPEAKER) == UserStatus.ST_SPEAKER) {
				// The tip is chosen from the voice cast bit before SetVoiceSpeak toggles it, so a
				// casting speaker sees the close message.
				if ((user.status & UserStatus.ST_VOICECAST) != 0) {
					setTipText(user.nickName
							+ mContext
									.getString(R.string.imm_att_voice_close));
				} else {
					setTipText(user.nickName
							+ mContext
									.getString(R.string.imm_att_voice_open));
				}
				mContext.SetVoiceSpeak();
			} else if (user.userID == UserStatus.mMyUserID
					&& (user.status & UserStatus.ST_VOICECAST) != 0) {
				// 不是发言人,但关闭自己的麦克风
				setTipText(user.nickName
						+ mContext.getString(R.string.imm_att_voice_close));
				// The local user who is casting voice is told the voice is closing.
				mContext.SetVoiceSpeak();
			} else if (user.userID == UserStatus.mMyUserID
					&& (user.status & UserStatus.ST_VOICECAST) == 0
					&& UserStatus.isAdminControl()) {
				// 不是发言人,且自己时主持人打开自己的麦克风,
				setTipText(user.nickName
						+ mContext.getString(R.string.imm_att_voice_open));
				// The local user with admin control who is not casting is told the voice is
				// opening.
				mContext.SetVoiceSpeak();
			} else if (user.userID == UserStatus.mMyUserID
					&& (user.status & UserStatus.ST_VOICECAST) == 0
					&& !UserStatus.isAdminControl() && !UserStatus.bSpeakFreeMode) {
				// 不是发言人,自己也不是主持人, 管理员在打开说话权限,点击自己的麦克风时,提示
				if ((user.status & UserStatus.ST_SPEAKER) == 0
						&& (user.status & UserStatus.ST_HANDUP) == 0) {
					// 不是发言人
					setTipText(user.nickName
							+ mContext
									.getString(R.string.imm_please_at_main_checked_btn_speaker));
					mContext.all_menu_electronic_hands = false;
					mContext.SetVoiceSpeak();
				} else if ((user.status & UserStatus.ST_HANDUP) != 0) {
					// 已经举手
					setTipText(mContext.getString(R.string.imm_tv_wait_admin_agreewith_speak));
				} else {
					setTipText(user.nickName
							+ mContext.getString(R.string.imm_att_voice_open));
					mContext.SetVoiceSpeak();
				}
			} else if (user.userID == UserStatus.mMyUserID
					&& (user.status & UserStatus.ST_VOICECAST) == 0
					&& !UserStatus.isAdminControl() && UserStatus.bAdminMode && UserStatus.bSpeakFreeMode) {
				if ((user.status & UserStatus.ST_VOICECAST) == 0) {
					setTipText(user.nickName
							+ mContext.getString(R.string.imm_att_voice_open));
					mContext.SetVoiceSpeak();
				} else {
					setTipText(user.nickName
							+ mContext.getString(R.string.imm_att_voice_open));
					mContext.SetVoiceSpeak();
				}
			}else if (user.userID == UserStatus.mMyUserID
					&& !UserStatus.isAdminControl() && UserStatus.bSpeakFreeMode) {
				//自由发言模式下，发言关闭时,第一次点击让发言打开
				if ((user.status & UserStatus.ST_VOICECAST) == 0) {
					// In free-speech mode the own row toggles by the voice cast bit: off shows the
					// open message, on shows the close message.
					setTipText(user.nickName
							+ mContext.getString(R.string.imm_att_voice_open));
					mContext.SetVoiceSpeak();
				} else {
					setTipText(user.nickName
							+ mContext.getString(R.string.imm_att_voice_close));
					mContext.SetVoiceSpeak();
				}
			}else if (UserStatus.isAdminControl()) {
				// 若自己是主持人,且别人在发言
				if ((user.status & UserStatus.ST_VOICECAST) != 0) {
					// 若是对方打开麦克风 主持人去关闭别人的麦克风
					setTipText(user.nickName
							+ mContext.getString(R.string.imm_att_voice_close));
					// Reached for rows other than the local user's, since the own-row cases with
					// admin control are caught above; a casting user has voice cut off.
					mContext.nativeCastUserVoice(user.userID, false);
				} else {
					// 若是对方关闭麦克风 主持人去打开别人的麦克风
					// 开之前先关掉别回人的手势
					if ((user.status & UserStatus.ST_HANDUP) != 0) {
						// A raised hand is cleared before the voice is opened, so the user does
						// not keep asking while already casting.
						mContext.nativeUserStatus(
								user.userID,
								UserStatus.ST_HANDUP,
								false);
					}
					setTipText(user.nickName
							+ mContext.getString(R.string.imm_att_voice_open));
					mContext.nativeCastUserVoice(user.userID, true);
				}
			} else {
				// Anyone else clicking another user's audio only gets a tip.
				setTipText(mContext
						.getString(R.string.imm_only_compere_open_or_close_voice));
			}
		}
	}

	/**
	 * 操作视频(点击人) 取消视频
	 * 
	 * @param user
	 * @param position
	 */
	public void SetAdminMode(UserInfo user, int position) {
		// Picks the channel by capture count. SetCastUserVideo is tried first; when it returns
		// false the video is opened or closed locally with nativeOpenCloseVideo. The tip reflects
		// isShowing before the toggle, so a shown video yields the close message.
		if (user.getCapCount() > 2) {
			// 超级大视频
			if (position == 0) {
				// For position 0 every capture from index 1 up is cast, or opened locally, on its
				// own channel.
				for (int i = 1; i < user.getCapCount(); i++) {
					// 并且为按钮模式
					boolean castToggled = SetCastUserVideo(user, user.userID,
							((UserList.VideoShowInfo) user.getCapArray().get(i)).getChannel(), true);
					// Worked case: a user with three captures at position 0 goes through captures
					// 1 and 2, each handled on its own channel, and each fallback sets a tip, so
					// only the last one stays visible.
					if (!castToggled) {
						mContext.nativeOpenCloseVideo(user.userID,
								((UserList.VideoShowInfo) user.getCapArray().get(i))
										.getChannel());
						// 若已经在视频中
						if (user.isShowing) {
							setTipText(user.nickName
									+ mContext
											.getString(R.string.imm_att_video_close));
						} else {
							setTipText(user.nickName
									+ mContext
											.getString(R.string.imm_att_video_open));
						}
					}
				}
			} else {
				// 并且为按钮模式
				boolean castToggled = SetCastUserVideo(user, user.userID, user
						.getUos().mainVidCap, true);
				// Other positions with more than two captures act only on the main capture channel
				// from uos.
				if (!castToggled) {
					int channel = user.getUos().mainVidCap;
					mContext.nativeOpenCloseVideo(user.userID, channel);
					// 若已经在视频中
					if (user.isShowing) {
						setTipText(user.nickName
								+ mContext
										.getString(R.string.imm_att_video_close));
					} else {
						setTipText(user.nickName
								+ mContext
										.getString(R.string.imm_att_video_open));
					}
					Log.i("meetinggridview", "user.userID=" + user.userID
							+ "   cannel=" + channel);
				}
			}
		} else if (user.getCapCount() == 2) {
			// Exactly two captures also use the main capture channel.
			int channel = user.getUos().mainVidCap;
			// 并且为按钮模式
			boolean castToggled = SetCastUserVideo(user, user.userID, channel, true);
			if (!castToggled) {
				mContext.nativeOpenCloseVideo(user.userID, channel);
				// 若已经在视频中
				if (user.isShowing) {
					setTipText(user.nickName
							+ mContext
									.getString(R.string.imm_att_video_close));
				} else {
					setTipText(user.nickName
							+ mContext
									.getString(R.string.imm_att_video_open));
				}
			}
		} else {
			// 第0通道
			// 并且为按钮模式
			boolean castToggled = SetCastUserVideo(user, user.userID, 0, false);
			// One capture or none uses channel 0 with isMoreInfo false, so any cast decision comes
			// from the user's ST_VIDEOCAST bit instead of per-capture state.
			if (!castToggled) {
				mContext.nativeOpenCloseVideo(user.userID, 0);
				// 若已经在视频中
				if (user.isShowing) {
					setTipText(user.nickName
							+ mContext
									.getString(R.string.imm_att_video_close));
				} else {
					setTipText(user.nickName
							+ mContext
									.getString(R.string.imm_att_video_open));
				}
			}
		}

	}

	/**
	 * 设置别人视频推广 用于 老师或助教控制别人视频 是否推广给全体学生
	 * 
	 * @param user
	 *            操作用户
	 * @param userID
	 *            推广用户
	 * @param userchannel
	 *            通道号
	 * @param isMoreInfo
	 *            多通道 是 true 否 false
	 * @return 是否是管理员打开看所有人视频
	 */
	public boolean SetCastUserVideo(UserInfo user, int userID, int userchannel,
			boolean isMoreInfo) {
		// Acts only in room type 0 with admin mode and admin control; otherwise it returns false
		// with no side effects, which tells callers to fall back to a local open or close.
		boolean result = false;
		if (ActiveMeeting7Activity.m_roomtype == 0
				&& UserStatus.bAdminMode && UserStatus.isAdminControl()) {
			// 若是Room视频,且主持人允许看所有人视频,并且主持人再管理视频
			if (isMoreInfo) {
				// 多通道
				for (int i = 0; i < user.getCapArray().size(); i++) {
					// Each capture whose channel matches is toggled: shown becomes un-cast and
					// hidden becomes cast. The showing state is read from uos.arrVidCap at the
					// same index i, so that list must line up with getCapArray.
					if (((UserList.VideoShowInfo) user.getCapArray().get(i)).getChannel() == userchannel) {
						// 若找到此通道
						boolean isShow = user.uos.arrVidCap.get(i).isShowing();
						if (isShow) {
							// 若订阅了此通道
							mContext.nativeCastUserVideo(userID, userchannel,
									false);
						} else {
							// 若没有订阅,则看
							mContext.nativeCastUserVideo(userID, userchannel,
									true);
						}
					}
				}

			} else {
				// 唯一视频通道
				if ((user.status & UserStatus.ST_VIDEOCAST) != 0) {
					mContext.nativeCastUserVideo(userID, userchannel, false);
				} else {
					mContext.nativeCastUserVideo(userID, userchannel, true);
				}
			}
			// True is returned once the conditions hold, even if no capture matched the channel.
			result = true;
		} else {
			// 若不开全体看视频模式,则返回为false 表示可以控制设置
			return result;
		}
		return result;
	}

	/**
	 * Exceptions raised while notifying observers are printed and swallowed, so callers never see
	 * them.
	 */
	@Override
	public void notifyDataSetChanged() {
		try {
			super.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created without a Looper argument, the handler binds to the thread that builds the adapter,
	 * and the clear runs there; message 1 is the only case it handles.
	 */
	Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Clears the tip and drops the timer so the next setTipText starts from a null
				// timer.
				tip_message_text.setText("");
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The text is shown at once. Any earlier timer is cancelled so only the latest message's
	 * countdown runs. Worked case: two calls one second apart show the second text and clear it
	 * three seconds after the second call.
	 */
	public void setTipText(String text) {
		tip_message_text.setText(text);// 显示提示

		if (timer != null) {
			timer.cancel();
		}
		// 无论多少个setTipText，只有last一个停留3s后消失
		timer = new Timer();
		// The task runs on the Timer's own thread, so it posts a message to timerHandler instead
		// of touching the view directly.
		TimerTask timerTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				timerHandler.sendMessage(message);
			}
		};
		// One-shot delay of 3000 ms; the Timer is not rescheduled.
		timer.schedule(timerTask, 3000L);
	}
}
