/*
 * Displays the user's meeting rooms, one row per Room with its name, numeric id, password and
 * either a default-room label or its start time. The constructor reads an enterprise name from
 * shared preferences once. getView also writes each row's position into its Room, which getItemId
 * then returns.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.vo.Room;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.List;

public class CreateRoomAdapter extends BaseAdapter {
	protected static final String TAG = "CreateRoomAdapter";
	private Context mContext;
	private List<Room> lists;
	private FragmentManager fm;
	
	private SharedPreferences sp;
	/**
	 * Empty by default and when the preference is missing.
	 */
	private String enterpriseName = "";
	public CreateRoomAdapter(Context mContext,List<Room> lists){
		this.mContext = mContext;
		this.lists = lists;
		sp = SpUtil.getSharePerference(mContext);
		enterpriseName = sp.getString("enterprisename", "");
	}
	
	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0 ;
	}
	public void setFragmentManager(FragmentManager fm){
		this.fm = fm;
	}
	
	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position stored by getView, so an item that has not been bound yet reports
		// whatever position its Room already held.
		return lists.get(position).getPosition();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Room meetingRoom = lists.get(position); 
		// Records the current index on the Room itself; because the list is the caller's, this
		// value changes whenever rows are rebound in a new order.
		lists.get(position).setPosition(position);
		Holder h ;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.create_list_item, null);
			h = new Holder();
			h.create_item_room_name = (TextView)convertView.findViewById(R.id.create_item_room_name);
			h.create_item_room_id =  (TextView)convertView.findViewById(R.id.create_item_room_id);
			h.create_item_room_time = (TextView)convertView.findViewById(R.id.create_item_room_time);
			h.create_item_room_pwd = (TextView)convertView.findViewById(R.id.create_item_room_pwd);
			convertView.setTag(h);
		}else{
			h = (Holder)convertView.getTag();
		}
		
		h.create_item_room_name.setText(meetingRoom.roomName);
		// Turns roomId into text so setText does not take a number as a string resource id.
		h.create_item_room_id.setText(meetingRoom.roomId+"");
		
		// 1 表示默认会议室
		if(meetingRoom.isDefaultRoom == 1){
			h.create_item_room_time.setText(R.string.defRoom);
		}else{
			h.create_item_room_time.setText(meetingRoom.startTime);
		}
		
		h.create_item_room_pwd.setText(meetingRoom.roomPass);
		if (StringUtils.isNotBlank(enterpriseName)) {
		}
		return convertView;
	}
	class Holder{
		
		TextView create_item_room_name;
		TextView create_item_room_id;
		TextView create_item_room_time;
		TextView create_item_room_pwd;
	}
}
