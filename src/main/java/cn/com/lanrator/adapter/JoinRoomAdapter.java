/*
 * Binds joinable rooms to list rows that show the name, room number, password, and either a start
 * time or a default-room label. Row views are inflated once and their four TextViews are cached in
 * a Holder stored as the view tag, so recycled rows skip the lookups. The item id is the list
 * index, which click handlers use to fetch the Room from the same list.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lanrator.vo.Room;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.List;

/**
 * 可加入的会议室列表，显示名称、房间号、密码和时间
 */
public class JoinRoomAdapter extends BaseAdapter {
	private Context mContext;
	private List<Room> lists;

	public JoinRoomAdapter(Context mContext, List<Room> lists) {
		this.mContext = mContext;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	// 点击时按 id 取列表中的会议室，所以返回下标
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_join_list_item, null);
			h = new Holder();
			h.join_item_room_name = (TextView) convertView.findViewById(R.id.join_item_room_name);
			h.join_item_room_id = (TextView) convertView.findViewById(R.id.join_item_room_id);
			h.join_item_room_pass = (TextView) convertView.findViewById(R.id.join_item_room_pass);
			h.join_item_room_time = (TextView) convertView.findViewById(R.id.join_item_room_time);
			// The else branch reads this tag back; every row this adapter creates gets one, so the
			// cast there holds.
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		Room room = lists.get(position);
		h.join_item_room_name.setText(room.roomName);
		// roomId is numeric; appending an empty string turns it into text, so the CharSequence
		// overload of setText is used rather than the resource-id one.
		h.join_item_room_id.setText(room.roomId + "");
		h.join_item_room_pass.setText(room.roomPass);
		// 1 表示默认会议室
		if (room.isDefaultRoom == 1) {
			// Uses the resource overload of setText, so the label comes from string resources.
			h.join_item_room_time.setText(R.string.defRoom);
		} else {
			h.join_item_room_time.setText(room.startTime);
		}
		return convertView;
	}

	class Holder {
		TextView join_item_room_name;
		TextView join_item_room_id;
		TextView join_item_room_pass;
		TextView join_item_room_time;
	}
}
