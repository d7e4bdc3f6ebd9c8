/*
 * Lists the rooms of a ClassList. Each row shows the room name and a status line built from user
 * counts and whether the host is online. getView reuses recycled rows and keeps their two text
 * views in a MeetingHolder stored as the row tag, so the views are looked up only when a row is
 * first inflated.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ClassListAdapter extends BaseAdapter {

	/**
	 * Holds a row's two text views so a recycled row can skip findViewById.
	 */
	public static final class MeetingHolder {
		TextView tvRoomName;
		TextView tvStatus;
	}

	ClassList mClassList;
	Context mContext;
	LayoutInflater mLayoutInflater;
	
	private String TAG = "ClassListAdapter";
	
	public ClassListAdapter(Context context, ClassList classlist) {
		mContext = context;
		mClassList = classlist;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mClassList.roomList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the room, so a caller that needs the room must index roomList
		// itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This fresh holder is kept only for a newly inflated row; a recycled row replaces it with
		// the holder stored in its tag.
		MeetingHolder mtHolder = new MeetingHolder();
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_meeting_item, null);
			mtHolder.tvRoomName = (TextView) convertView.findViewById(R.id.meeting_name);
			mtHolder.tvStatus = (TextView) convertView.findViewById(R.id.meeting_status);

			convertView.setTag(mtHolder);
		} else {
			mtHolder = (MeetingHolder) convertView.getTag();
		}
		
		ClassList.ClassInfo room = mClassList.roomList.get(position);
		String s = "";
		// Any positive nTOnline picks the host-online string; zero or a negative value picks the
		// offline one.
		if (room.nTOnline > 0)
			s = mContext.getResources().getString(R.string.m_host_online);
		else 
			s = mContext.getResources().getString(R.string.m_host_outline);
		mtHolder.tvRoomName.setText(room.roomName);
		// Example: with 3 users online out of 10 and the host online, the text is "(3/10)"
		// followed by the online string.
		mtHolder.tvStatus.setText("("+room.nOnlineUser+"/"+room.nTotalUser+")"+ s);
		
		return convertView;
	}
	
	
}
