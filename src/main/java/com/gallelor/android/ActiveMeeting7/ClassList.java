/*
 * Holds the room list parsed from a server reply. OnGetRoomListData replaces roomList with
 * ClassInfo records read field by field, taking each integer 4 bytes at a time through
 * UDPServer.toIntegerLE and text through length-prefixed byte runs. Parsing stops at the first
 * record that would run past the data.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ClassList{
	
	private ActiveMeeting7Activity mContext;
	public List<ClassInfo> roomList = null;
	
	public ClassList(Context context)
	{
		mContext = (ActiveMeeting7Activity) context;
		roomList = new ArrayList<ClassInfo>();
	}
	
	public class ClassInfo{
		
		public int roomid;
		public String roomName;
		public String roomPass;
		public int nOnlineUser;
		public int nTotalUser;
		public int nTOnline;
		int roomtype;
		int utp;

	}
	
	public void OnGetRoomListData(byte[] byData,int nLen) {

		// Zero length keeps the old list; otherwise the list is cleared even if parsing then stops
		// early.
		if(nLen == 0)
			return;

		if (roomList.size() > 0) {
			roomList.clear();
		}

		int nOff = 0;
		// Reads never pass the smaller of nLen and the array length, and c is a scratch buffer
		// reused for every field, sized so any length within that limit fits.
		int nLimit = Math.min(nLen, byData.length);
		if (nLimit < 4)
			return;
		byte[] c = new byte[nLen];
		System.arraycopy(byData, nOff, c, 0, 4);//room count
		int nRoomCount = UDPServer.toIntegerLE(c);
		nOff += 4;
		for (int i = 0; i < nRoomCount; i++) {

			// 20 bytes covers the five 4-byte fields before the name; a room is added only after
			// all fields are read, so a truncated record is dropped and parsing stops.
			if (nLimit - nOff < 20)
				break;

			ClassInfo room = new ClassInfo();

			System.arraycopy(byData, nOff, c, 0, 4);
			room.roomid = UDPServer.toIntegerLE(c);
			nOff += 4;

			System.arraycopy(byData, nOff, c, 0, 4);
			room.nOnlineUser = UDPServer.toIntegerLE(c);
			nOff += 4;

			System.arraycopy(byData, nOff, c, 0, 4);
			room.nTotalUser = UDPServer.toIntegerLE(c);
			nOff += 4;

			System.arraycopy(byData, nOff, c, 0, 4);
			room.nTOnline = UDPServer.toIntegerLE(c);
			nOff += 4;

			System.arraycopy(byData, nOff, c, 0, 4);
			int nNameLen = UDPServer.toIntegerLE(c);
			nOff += 4;

			// The name must fit in what remains; a zero length or a failed decode leaves roomName
			// null.
			if (nNameLen < 0 || nNameLen > nLimit - nOff)
				break;

			if (nNameLen > 0) {
				System.arraycopy(byData, nOff, c, 0, nNameLen);
				try {
					room.roomName = ActiveMeeting7Activity.localHelper.getStringFromeServerString(c, 0, nNameLen);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			nOff += nNameLen;

			if (nLimit - nOff < 4)
				break;

			System.arraycopy(byData, nOff, c, 0, 4);
			nNameLen = UDPServer.toIntegerLE(c);
			nOff += 4;

			if (nNameLen > nLimit - nOff)
				break;

			// The password is built from the bytes with the default charset; a length of zero or
			// less leaves it null.
			if (nNameLen > 0) {
				System.arraycopy(byData, nOff, c, 0, nNameLen);
				room.roomPass = new String(c, 0, nNameLen);
				nOff += nNameLen;
			} else {
				room.roomPass = null;
			}

			// 8 bytes covers roomtype and utp, the last two fields of a record.
			if (nLimit - nOff < 8)
				break;

			System.arraycopy(byData, nOff, c, 0, 4);
			room.roomtype = UDPServer.toIntegerLE(c);
			nOff += 4;

			System.arraycopy(byData, nOff, c, 0, 4);
			room.utp = UDPServer.toIntegerLE(c);
			nOff += 4;

			{
				if (roomList != null)
					roomList.add(room);
			}
		}
	}
	
	public void LoginRoom(int roomID) {

	}
}
