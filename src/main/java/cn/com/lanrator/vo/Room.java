/*
 * Meeting room record that can be passed between Android components as a Parcelable. writeToParcel
 * writes the nine fields and the private Parcel constructor reads them back positionally, so the
 * two field orders must stay identical. Adding, removing or reordering a field in only one of them
 * shifts every later read: for example, strings would be read where ints were written.
 */
package cn.com.lanrator.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会议房间
 */
public class Room implements Parcelable {
	public int roomId;
	public int courseId;
	public String roomName;
	public String roomPass;
	/** 1 固定房间 */
	public int isPermRoom;
	/** 1 主持人 */
	public int userRole;
	/** 0 个人默认房间，1 预约的会议 */
	public int isCourseRoom;
	public String startTime;
	public String hostName;

	public Room() {
	}

	/**
	 * Reads in exactly the order writeToParcel wrote: four ints and five strings, interleaved as
	 * below.
	 */
	private Room(Parcel in) {
		roomId = in.readInt();
		courseId = in.readInt();
		roomName = in.readString();
		roomPass = in.readString();
		isPermRoom = in.readInt();
		userRole = in.readInt();
		isCourseRoom = in.readInt();
		startTime = in.readString();
		hostName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this order in step with Room(Parcel); the parcel carries no field names.
		dest.writeInt(roomId);
		dest.writeInt(courseId);
		dest.writeString(roomName);
		dest.writeString(roomPass);
		dest.writeInt(isPermRoom);
		dest.writeInt(userRole);
		dest.writeInt(isCourseRoom);
		dest.writeString(startTime);
		dest.writeString(hostName);
	}

	/**
	 * Parcelable requires a public static CREATOR field; it rebuilds rooms through the private
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<Room> CREATOR = new Parcelable.Creator<Room>() {
		public Room createFromParcel(Parcel in) {
			return new Room(in);
		}

		public Room[] newArray(int size) {
			return new Room[size];
		}
	};
}
