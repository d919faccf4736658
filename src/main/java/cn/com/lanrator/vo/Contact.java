package cn.com.lanrator.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人(服务器或手机)
 */
public class Contact implements Parcelable {
	public int contactId;
	public String contactName;
	public String contactNumber;
	/** 拼音首字母，用于排序 */
	public String sortLetters;
	public boolean isCheck;

	public Contact() {
	}

	private Contact(Parcel in) {
		contactId = in.readInt();
		contactName = in.readString();
		contactNumber = in.readString();
		sortLetters = in.readString();
		isCheck = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(contactId);
		dest.writeString(contactName);
		dest.writeString(contactNumber);
		dest.writeString(sortLetters);
		dest.writeInt(isCheck ? 1 : 0);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
