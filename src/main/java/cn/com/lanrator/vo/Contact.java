/*
 * Contact entry that can be passed between Android components as a Parcelable. writeToParcel and
 * CREATOR must handle the seven fields in exactly the same order, or later fields read the wrong
 * values.
 */
package cn.com.lanrator.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class Contact implements Parcelable {
	public int contactId;
	public String contactName;
	public String contactNumber;
	// 0 未分组
	public int contactGroupId;
	public String contactGroupName;
	// 排序首字母
	public String sortLetters;
	public boolean isCheck;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(contactId);
		dest.writeString(contactName);
		dest.writeString(contactNumber);
		dest.writeInt(contactGroupId);
		dest.writeString(contactGroupName);
		dest.writeString(sortLetters);
		// The boolean is written as 1 or 0 and is decoded by comparing with 1.
		dest.writeInt(isCheck ? 1 : 0);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel in) {
			Contact contact = new Contact();
			contact.contactId = in.readInt();
			contact.contactName = in.readString();
			contact.contactNumber = in.readString();
			contact.contactGroupId = in.readInt();
			contact.contactGroupName = in.readString();
			contact.sortLetters = in.readString();
			// Any stored value other than 1 reads back as unchecked.
			contact.isCheck = in.readInt() == 1;
			return contact;
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
