/*
 * A focusable popup holding a ListView backed by a NormalSpinerAdapter; tapping a row dismisses
 * the popup and passes the row position to the listener set by setItemListener. refreshData hands
 * the adapter a list and moves the selection. showAsDropDown notifies the adapter before showing,
 * so changes made to that list appear each time the popup opens.
 */
package cn.com.lanrator.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.lanrator.adapter.AbstractSpinerAdapter;
import cn.com.lanrator.adapter.NormalSpinerAdapter;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.List;

/**
 * 下拉选择弹出框，点击某项后关闭并回调 onItemClick
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private NormalSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes focus while open and can be dismissed by touching outside.
		setFocusable(true);
		// 有背景时点击外部才会关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mListView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new NormalSpinerAdapter(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	/**
	 * 列表按引用保存，之后追加的项在弹出时显示
	 */
	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list);
		mListView.setSelection(selIndex);
	}

	@Override
	public void showAsDropDown(View anchor) {
		// This notify is what makes items added to the shared list after refreshData visible.
		mAdapter.notifyDataSetChanged();
		super.showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Dismissed before the callback, so the listener runs with the popup already closed.
		dismiss();
		if (mItemSelectListener != null) {
			// No header is added to this ListView here, so pos is the index into the list given to
			// refreshData.
			mItemSelectListener.onItemClick(pos);
		}
	}
}
