/*
 * Holds global static state for the local user's role and the room's mode. It parses status change
 * packets and posts string commands to ActiveMeeting7Activity.mHandler, so mHandler must exist
 * before any packet arrives. The Set* methods report the local user's changes to the engine
 * through nativeUserStatus. The On* methods apply changes from the server and tell the screen what
 * to update.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

/**
 * 本地用户的权限与会场模式。状态位的值与引擎一致(nativeUserStatus 的第二个参数)。
 * OnSetUserStatus / OnSetRoomStatus 在 UDP 线程上运行，界面工作以 CMD 消息交给 mHandler。
 */
public class UserStatus {

	// 用户状态位
	public static final int ST_SPEAKER = 0x01;			// 发言人
	public static final int ST_HANDUP = 0x02;			// 举手
	public static final int ST_VOICECAST = 0x04;		// 正在发言
	public static final int ST_VIDEOCAST = 0x08;		// 正在广播视频
	public static final int ST_HAVE_CAMERA = 0x10;		// 有摄像头
	public static final int ST_ASSIS_RUN_COURSE = 0x20;	// 主讲

	// 会场状态
	public static final int TUT_ADMIN_MODE = 1;			// 管理模式
	public static final int TUT_SPEAKFREE_MODE = 2;		// 自由发言

	/**
	 * readUser compares every parsed id to this value; until it is set, no record counts as the
	 * local user's own.
	 */
	public static int mMyUserID = 0;
	public static boolean bIsAdmin = false;		// 主持人
	public static boolean bIsAssistant = false;	// 助教
	public static boolean bHandup = false;
	public static boolean bBanText = false;
	public static boolean bAdminMode = false;
	public static boolean bSpeakFreeMode = false;
	public static boolean bSpeaker = false;

	public UserStatus(Context context) {
	}

	/** 本人控制会场：主持人或助教 */
	public static boolean isAdminControl() {
		return bIsAdmin || bIsAssistant;
	}

	/** 用户列表里读到本人时调用 */
	static void SetMyInfo(int type, int status) {
		// Types 1 and 15 count as host and 3 as assistant; any other type clears both flags.
		// Hand-up and speaker are refreshed from the same status word.
		bIsAdmin = (type == 1 || type == 15);
		bIsAssistant = (type == 3);
		bSpeaker = (status & ST_SPEAKER) != 0;
		bHandup = (status & ST_HANDUP) != 0;
		SendCmd("bIsAdmin");
	}

	public void SetHandup(int bSet) {
		// Only 1 means set: bSet 2 would clear both the local flag and the engine state.
		bHandup = (bSet == 1);
		ActiveMeeting7Activity.nativeUserStatus(mMyUserID, ST_HANDUP, bSet == 1);
	}

	public void SetHaveCamera(int bSet) {
		ActiveMeeting7Activity.nativeUserStatus(mMyUserID, ST_HAVE_CAMERA, bSet == 1);
	}

	/** isMine: 本人打开/关闭时报告引擎；服务器开关发言时引擎已知道 */
	public void SetStartVoice(int bSet, boolean isMine) {
		if (isMine)
			ActiveMeeting7Activity.nativeUserStatus(mMyUserID, ST_VOICECAST, bSet == 1);
	}

	/** int userID, int 状态位, int bSet */
	public void OnSetUserStatus(byte[] lpData, int nLen) {
		if (nLen < 12)
			return;
		// Each field is copied into the 4-byte scratch array because toIntegerLE reads from the
		// start of the array.
		byte[] c = new byte[4];
		System.arraycopy(lpData, 0, c, 0, 4);
		int userID = UDPServer.toIntegerLE(c);
		System.arraycopy(lpData, 4, c, 0, 4);
		int status = UDPServer.toIntegerLE(c);
		System.arraycopy(lpData, 8, c, 0, 4);
		int bSet = UDPServer.toIntegerLE(c);
		boolean b = (bSet != 0);

		// Every change, for any user, goes to the screen first with its raw fields. The checks
		// below add extra commands.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("CMD", "NOTIFY_USER_STATUSCHAGNE");
		bundle.putInt("UserID", userID);
		bundle.putInt("Status", status);
		bundle.putInt("bSet", bSet);
		msg.setData(bundle);
		ActiveMeeting7Activity.mHandler.sendMessage(msg);

		// The status is compared with ==, so a packet carrying several bits at once matches none
		// of these single-bit branches. This command is sent whatever the user.
		if (status == ST_ASSIS_RUN_COURSE) {
			SendCmd("mHandlerST_ASSIS_RUN_COURSE");
		}
		// The remaining branches only change local flags for the local user's own changes.
		if (userID != mMyUserID)
			return;
		if (status == ST_SPEAKER) {
			bSpeaker = b;
			// Example: a packet for the local user with status 0x01 and bSet 1 sets bSpeaker and
			// sends EnableSpeaker.
			SendCmd(b ? "EnableSpeaker" : "DisableSpeaker");
		} else if (status == ST_HANDUP) {
			bHandup = b;
			SendCmd("ST_HANDUP_MSG");
		} else if (status == ST_VIDEOCAST) {
			SendCmd(b ? "EnableCastVideo" : "DisableCastVideo");
		}
	}

	/** int 会场状态码, int bSet */
	public void OnSetRoomStatus(byte[] lpData, int nLen) {
		if (nLen < 8)
			return;
		byte[] c = new byte[4];
		System.arraycopy(lpData, 0, c, 0, 4);
		int code = UDPServer.toIntegerLE(c);
		System.arraycopy(lpData, 4, c, 0, 4);
		boolean b = UDPServer.toIntegerLE(c) != 0;
		// Codes other than the two room modes are ignored.
		if (code == TUT_ADMIN_MODE) {
			bAdminMode = b;
			SendCmd(b ? "EnableAdminMode" : "DisableAdminMode");
		} else if (code == TUT_SPEAKFREE_MODE) {
			bSpeakFreeMode = b;
			SendCmd(b ? "EnableSpeakFreeMode" : "DisableSpeakFreeMode");
		}
	}

	private static void SendCmd(String cmd) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("CMD", cmd);
		msg.setData(bundle);
		ActiveMeeting7Activity.mHandler.sendMessage(msg);
	}
}
