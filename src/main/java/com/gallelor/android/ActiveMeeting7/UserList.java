/*
 * Parses the server's binary user records and keeps the room's user list. The parsers are
 * onGetUserListData, onUserLogin, onUserLogout and onUserOtherStatus; they only read lpData up to
 * nLen and return new objects, or null or -1 on short data. The caller then applies the results
 * with addUserList, removeUserById, onSetStatus and setUserOtherStatus. readUser also refreshes
 * the local user's role in UserStatus when it meets that user's own record.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 会场用户列表。解析函数在 UDP 线程上运行，只返回结果；列表本身只在界面线程上改动。
 * 用户记录(小端)：int userID, int 名字长度, 名字(服务器字符集), int status, int type, int utpEx,
 * int 采集数, 每个采集 int channel。
 */
public class UserList {

	/**
	 * Public and mutable; lookups do a linear scan by userID, and entries are expected to have
	 * unique ids.
	 */
	public List<UserInfo> mUserList = new ArrayList<UserInfo>();

	public UserList(Context context) {
	}

	public class VideoShowInfo {
		private int channel;
		private boolean showing = false;

		VideoShowInfo(int channel) {
			this.channel = channel;
		}

		public int getChannel() {
			return channel;
		}

		public boolean isShowing() {
			return showing;
		}

		public void setShowing(boolean showing) {
			this.showing = showing;
		}
	}

	public class UserOtherStatus {
		public int userID;
		public int mainVidCap = 0;	// 主视频通道
		public List<VideoShowInfo> arrVidCap = new ArrayList<VideoShowInfo>();
	}

	public class UserInfo {
		public int userID;
		public String nickName = "";
		public int status;		// UserStatus.ST_ 位
		public int type;		// 1 主持人, 3 助教
		public int utpEx;		// 终端类型
		public boolean isShowing = false;
		public boolean isShowing1 = false;
		public UserOtherStatus uos;
		// 0 号为"全部"，真正的采集从 1 开始
		private List<VideoShowInfo> capArray = new ArrayList<VideoShowInfo>();

		public UserOtherStatus getUos() {
			return uos;
		}

		public List getCapArray() {
			return capArray;
		}

		public int getCapCount() {
			return capArray.size();
		}

		public VideoShowInfo findByChannel(int channel) {
			// The scan starts at 1 to skip the "all" placeholder at index 0; channel 0 is never
			// matched.
			for (int i = 1; i < capArray.size(); i++) {
				if (capArray.get(i).getChannel() == channel)
					return capArray.get(i);
			}
			return null;
		}
	}

	public UserInfo getUserById(int id) {
		for (UserInfo user : mUserList) {
			if (user.userID == id)
				return user;
		}
		return null;
	}

	public void removeUserById(int id) {
		UserInfo user = getUserById(id);
		if (user != null)
			mUserList.remove(user);
	}

	public void addUser(UserInfo user) {
		mUserList.add(user);
	}

	/** 加入服务器发来的用户，已在列表中的同一用户被替换 */
	public void addUserList(List<UserInfo> list) {
		for (UserInfo user : list) {
			// The old entry with the same id is removed first. A replaced user therefore moves to
			// the end of the list instead of keeping its place.
			removeUserById(user.userID);
			mUserList.add(user);
		}
	}

	public List<UserInfo> getUserList() {
		return mUserList;
	}

	public void onSetStatus(int id, int status, int bSet) {
		UserInfo user = getUserById(id);
		if (user == null)
			return;
		// Sets or clears only the given bits. Example: status 0x03 with ST_HANDUP (0x02) cleared
		// gives 0x01. Unknown ids are ignored.
		if (bSet != 0)
			user.status |= status;
		else
			user.status &= ~status;
	}

	public void setUserOtherStatus(UserOtherStatus uos) {
		UserInfo user = getUserById(uos.userID);
		if (user != null)
			user.uos = uos;
	}

	/** int userID, int mainVidCap, int 数目, 每项 int channel, int showing */
	public UserOtherStatus onUserOtherStatus(byte[] lpData, int nLen) {
		// The header is three ints (12 bytes); shorter data returns null.
		if (nLen < 12)
			return null;
		UserOtherStatus uos = new UserOtherStatus();
		uos.userID = UDPServer.toIntegerLE2(lpData, 0);
		uos.mainVidCap = UDPServer.toIntegerLE2(lpData, 4);
		int count = UDPServer.toIntegerLE2(lpData, 8);
		int nOff = 12;
		// Each entry is 8 bytes, and reading stops when the next entry would pass nLen. Example:
		// nLen 28 with count 3 yields only two entries (12+8=20, 20+8=28, and 28+8>28 stops).
		for (int i = 0; i < count && nOff + 8 <= nLen; i++) {
			VideoShowInfo info = new VideoShowInfo(UDPServer.toIntegerLE2(lpData, nOff));
			info.setShowing(UDPServer.toIntegerLE2(lpData, nOff + 4) != 0);
			uos.arrVidCap.add(info);
			nOff += 8;
		}
		return uos;
	}

	/** int 数目, 然后每个用户一条记录 */
	public List<UserInfo> onGetUserListData(byte[] lpData, int nLen) {
		if (nLen < 4)
			return null;
		// A zero or negative count gives an empty list; nLen under 4 gives null.
		int count = UDPServer.toIntegerLE2(lpData, 0);
		int[] off = { 4 };
		List<UserInfo> list = new ArrayList<UserInfo>();
		for (int i = 0; i < count; i++) {
			UserInfo user = readUser(lpData, nLen, off);
			// Parsing stops at the first truncated record, and the users read so far are still
			// returned.
			if (user == null)
				break;
			list.add(user);
		}
		return list;
	}

	public UserInfo onUserLogin(byte[] lpData, int nLen) {
		// One record from offset 0. The one-element array is the cursor readUser moves, but only
		// this single record is read.
		int[] off = { 0 };
		return readUser(lpData, nLen, off);
	}

	public int onUserLogout(byte[] lpData, int nLen) {
		if (nLen < 4)
			return -1;
		return UDPServer.toIntegerLE2(lpData, 0);
	}

	/**
	 * off is an in/out cursor and is advanced only when a whole record is valid. After a null
	 * return it still points at the failed record's start. The self-check at the end means
	 * UserStatus.mMyUserID must already be set before parsing.
	 */
	private UserInfo readUser(byte[] lpData, int nLen, int[] off) {
		int nOff = off[0];
		// Needs at least the 8-byte id and name length.
		if (nLen - nOff < 8)
			return null;
		UserInfo user = new UserInfo();
		user.userID = UDPServer.toIntegerLE2(lpData, nOff);
		int nNameLen = UDPServer.toIntegerLE2(lpData, nOff + 4);
		nOff += 8;
		// The name plus the four fixed ints must fit. Example: name length 6 needs 6+16=22 bytes
		// after the 8-byte header, and the 2 capture channels that follow need 8 more.
		if (nNameLen < 0 || nLen - nOff < nNameLen + 16)
			return null;
		try {
			user.nickName = ActiveMeeting7Activity.localHelper.getStringFromeServerString(lpData, nOff, nNameLen);
		} catch (Exception e) {
			e.printStackTrace();
		}
		nOff += nNameLen;
		user.status = UDPServer.toIntegerLE2(lpData, nOff);
		user.type = UDPServer.toIntegerLE2(lpData, nOff + 4);
		user.utpEx = UDPServer.toIntegerLE2(lpData, nOff + 8);
		int capCount = UDPServer.toIntegerLE2(lpData, nOff + 12);
		nOff += 16;
		// Negative capture counts, or channels that would run past nLen, reject the record.
		if (capCount < 0 || nLen - nOff < capCount * 4)
			return null;
		user.uos = new UserOtherStatus();
		user.uos.userID = user.userID;
		// With no captures, both lists stay empty and mainVidCap stays 0. Otherwise index 0 of
		// each list gets the "all" placeholder (channel 0).
		if (capCount > 0) {
			user.capArray.add(new VideoShowInfo(0));
			user.uos.arrVidCap.add(new VideoShowInfo(0));
			for (int i = 0; i < capCount; i++) {
				int channel = UDPServer.toIntegerLE2(lpData, nOff);
				user.capArray.add(new VideoShowInfo(channel));
				user.uos.arrVidCap.add(new VideoShowInfo(channel));
				nOff += 4;
			}
			// The first real channel (index 1, after the placeholder) becomes the main video
			// channel.
			user.uos.mainVidCap = user.capArray.get(1).getChannel();
		}
		off[0] = nOff;
		// The local user's own record updates the global role flags and notifies the screen.
		if (user.userID == UserStatus.mMyUserID)
			UserStatus.SetMyInfo(user.type, user.status);
		return user;
	}
}
