/*
 * Meeting room record that travels between Android components as a Parcelable. writeToParcel and
 * CREATOR handle all fifteen fields, eight ints and seven strings interleaved, in one fixed order.
 * Adding or reordering a field means changing both sides together; otherwise every later field is
 * read with the wrong value.
 */
package cn.com.lanrator.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class Room implements Parcelable {
	public int retunrCode;
	public int roomId;
	public String roomName;
	public String roomPass;
	public String roomSubject;
	public String startTime;
	public String endTime;
	public String hostName;
	public int userRole;
	// 1 永久会议室
	public int isPermRoom;
	// 1 默认会议室
	public int isDefaultRoom;
	// 2 本地缓存的会议室
	public int roomType;
	public String serverip;
	public int courseId;
	/**
	 * Position is private, but it is still written and restored; CREATOR can assign it directly
	 * because it is nested inside Room.
	 */
	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(retunrCode);
		dest.writeInt(roomId);
		dest.writeString(roomName);
		dest.writeString(roomPass);
		dest.writeString(roomSubject);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(hostName);
		dest.writeInt(userRole);
		dest.writeInt(isPermRoom);
		dest.writeInt(isDefaultRoom);
		dest.writeInt(roomType);
		dest.writeString(serverip);
		dest.writeInt(courseId);
		// Position is written last, so it must also be the last value read in createFromParcel.
		dest.writeInt(position);
	}

	public static final Parcelable.Creator<Room> CREATOR = new Parcelable.Creator<Room>() {
		@Override
		public Room createFromParcel(Parcel in) {
			Room room = new Room();
			room.retunrCode = in.readInt();
			room.roomId = in.readInt();
			room.roomName = in.readString();
			room.roomPass = in.readString();
			room.roomSubject = in.readString();
			room.startTime = in.readString();
			room.endTime = in.readString();
			room.hostName = in.readString();
			room.userRole = in.readInt();
			room.isPermRoom = in.readInt();
			room.isDefaultRoom = in.readInt();
			room.roomType = in.readInt();
			room.serverip = in.readString();
			room.courseId = in.readInt();
			// This read mirrors the last write; each read above follows the write order one for
			// one.
			room.position = in.readInt();
			return room;
		}

		@Override
		public Room[] newArray(int size) {
			return new Room[size];
		}
	};
}
