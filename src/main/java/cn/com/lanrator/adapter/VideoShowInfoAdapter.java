/*
 * Lists a user's video channels, each with a checkbox showing whether it is displayed. Row 0 is
 * labelled as all channels and row n as the channel label followed by n, so the list is expected
 * to carry the all-channels entry first. The checkbox only reflects isShowing; taps are handled by
 * the list's item clicks.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gallelor.android.ActiveMeeting7.R;
import com.gallelor.android.ActiveMeeting7.UserList;

import java.util.List;

/**
 * 用户视频通道选择列表：第 0 行为全部通道，其余每行一个通道，勾选表示正在显示
 */
public class VideoShowInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserList.VideoShowInfo> mCapList;

	public VideoShowInfoAdapter(Context context, List<UserList.VideoShowInfo> capList) {
		mContext = context;
		mCapList = capList;
	}

	@Override
	public int getCount() {
		return mCapList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.imm_list_video_info_item, null);
		}
		CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.imm_item_checkbox);
		TextView name = (TextView) convertView.findViewById(R.id.imm_item_name);
		// 点击由列表处理
		checkbox.setClickable(false);
		checkbox.setFocusable(false);
		checkbox.setChecked(mCapList.get(position).isShowing());
		if (position == 0) {
			name.setText(R.string.imm_all_video);
		} else {
			// Example: position 2 yields the channel label followed by "2".
			name.setText(mContext.getString(R.string.imm_video) + position);
		}
		return convertView;
	}
}
