/*
 * Abstract list adapter whose rows each show one item's toString() in a single TextView;
 * subclasses only fix the item type. refreshData swaps in a new backing list and tells attached
 * views to redraw, and getCount, getItem and getView all read that same list, so a position always
 * indexes it directly.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉框选项的适配器，每项显示 toString()
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private LayoutInflater mInflater;
	private List<T> mObjects = new ArrayList<T>();

	public AbstractSpinerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 保存列表的引用，条数按列表当前大小计算
	 */
	public void refreshData(List<T> objects) {
		// The list is kept by reference, not copied, so later changes the caller makes to it are
		// seen on the next layout pass.
		mObjects = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spiner_item_layout, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		// Recycled rows are reused as they are, so only the text is reset for each position.
		textView.setText(mObjects.get(pos).toString());
		return convertView;
	}
}
