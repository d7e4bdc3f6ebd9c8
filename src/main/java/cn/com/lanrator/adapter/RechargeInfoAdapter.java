/*
 * Renders recharge records as five labelled text lines: record id, time, type, amount and balance.
 * Each value is prefixed with its label string, and the numeric type is mapped through TYPES to a
 * display name when it is in range. Rows are reused, but each field is looked up again by id on
 * every bind through setText.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lanrator.vo.RechargeInfoVo;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.List;

/**
 * 充值记录列表
 */
public class RechargeInfoAdapter extends BaseAdapter {
	/**
	 * Indexed by type minus one, so type 1 maps to the first entry and the mapped range is 1 to
	 * TYPES.length; for example, type 3 reads TYPES[2], and type 0 or 6 shows as the digits.
	 */
	private static final int[] TYPES = { R.string.setting_recharge_type_1, R.string.setting_recharge_type_2,
			R.string.setting_recharge_type_3, R.string.setting_recharge_type_4, R.string.setting_recharge_type_5 };
	private Context mContext;
	private List<RechargeInfoVo> lists;

	public RechargeInfoAdapter(Context mContext, List<RechargeInfoVo> lists) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_recharge_list_item, null);
		}
		RechargeInfoVo info = lists.get(position);
		// 类型 1~5 显示对应文字，其它显示数字
		String type = info.type >= 1 && info.type <= TYPES.length ? mContext.getString(TYPES[info.type - 1])
				: info.type + "";
		// A missing sid shows as an empty value after its label rather than as the text "null".
		setText(convertView, R.id.recharge_info, mContext.getString(R.string.setting_recharge_sid)
				+ (info.sid == null ? "" : info.sid));
		setText(convertView, R.id.recharge_time, mContext.getString(R.string.setting_recharge_time) + info.time);
		setText(convertView, R.id.recharge_type, mContext.getString(R.string.setting_recharge_type) + type);
		setText(convertView, R.id.recharge_money, mContext.getString(R.string.setting_recharge_money) + info.money);
		setText(convertView, R.id.recharge_balance, mContext.getString(R.string.setting_recharge_balance) + info.balance);
		return convertView;
	}

	/**
	 * Looks the view up by id on each call; every id passed must belong to a TextView in the row
	 * layout.
	 */
	private void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}
}
