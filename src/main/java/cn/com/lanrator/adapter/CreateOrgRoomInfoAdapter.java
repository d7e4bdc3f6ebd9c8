/*
 * Adapts a list of room participants into rows with a role icon and a name. getView reuses
 * recycled rows and picks the teacher-style icon only when userRole equals 1; every other value,
 * including 0, gets the student-style icon. The list passed to the constructor is held by
 * reference and never replaced.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lanrator.vo.RoomUser;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.List;

/**
 * 会议室参会人员列表，图标区分主持人(userRole 1)和被邀请人
 */
public class CreateOrgRoomInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<RoomUser> lists;

	public CreateOrgRoomInfoAdapter(Context mContext, List<RoomUser> lists) {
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the inflater does not apply layout params from the row
			// XML root.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.create_org_room_info_userlist_item, null);
		}
		RoomUser roomUser = lists.get(position);
		ImageView userIcon = (ImageView) convertView.findViewById(R.id.img_org_create_info_userIcon);
		TextView userName = (TextView) convertView.findViewById(R.id.tv_create_org_info_userName);
		// Both branches set an image, which matters because a recycled row would otherwise keep
		// the previous participant's icon.
		userIcon.setImageResource(roomUser.getUserRole() == 1 ? R.drawable.imm_user_type_teacher
				: R.drawable.imm_user_type_student);
		userName.setText(roomUser.getName());
		return convertView;
	}
}
