/*
 * A spinner-like field: a text value plus click targets that open a SpinerPopWindow, sized to the
 * text's width, listing the items in itemList. The popup receives itemList once in the constructor
 * and keeps that same list. setItemAdapter and cleanSpinnerData therefore change what it shows
 * without calling refreshData again. Choosing a row writes that item into the text through
 * setItem.
 */
package cn.com.lanrator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.adapter.AbstractSpinerAdapter;

import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框(参会人数、会议时长)，选项来自字符串数组
 */
public class SpinnerView extends LinearLayout implements View.OnClickListener,
		AbstractSpinerAdapter.IOnItemSelectListener {

	private SpinerPopWindow mSpinerPopWindow;
	private TextView spinner_value;
	private View spinner_expand;
	/**
	 * Shared by reference with the popup's adapter; only added to or cleared, never replaced.
	 */
	private List<String> itemList = new ArrayList<String>();

	public SpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_spinner, this);
		spinner_value = (TextView) findViewById(R.id.spinner_value);
		spinner_expand = findViewById(R.id.spinner_expand);
		findViewById(R.id.rl_spinner).setOnClickListener(this);
		findViewById(R.id.spinner_dropdown).setOnClickListener(this);
		spinner_expand.setOnClickListener(this);
		// The expand button starts hidden.
		setExpandImgBtnShow(false);

		mSpinerPopWindow = new SpinerPopWindow(context);
		// Index 0 refers to a still-empty list at this point.
		mSpinerPopWindow.refreshData(itemList, 0);
		mSpinerPopWindow.setItemListener(this);
	}

	/**
	 * 追加数组中的项并选中 pos 位置
	 */
	public void setItemAdapter(int arrayId, int pos) {
		String[] items = getResources().getStringArray(arrayId);
		// Items are appended, so calling this twice without cleanSpinnerData lists them twice.
		for (int i = 0; i < items.length; i++) {
			itemList.add(items[i]);
		}
		// pos indexes the combined list, e.g. 3 old items plus 4 new ones, where pos 5 selects the
		// third new item.
		setItem(pos);
	}

	/**
	 * 清空选项，重新选择前调用
	 */
	public void cleanSpinnerData() {
		// Only the list is emptied; the shown text keeps the last selected value.
		itemList.clear();
	}

	public void setExpandImgBtnShow(boolean show) {
		spinner_expand.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public String getText() {
		return spinner_value.getText().toString().trim();
	}

	private void setItem(int pos) {
		// An out-of-range pos leaves the text unchanged.
		if (pos >= 0 && pos < itemList.size()) {
			spinner_value.setText(itemList.get(pos));
		}
	}

	@Override
	public void onClick(View v) {
		// Width is set on each open, so the popup matches the text's current width.
		mSpinerPopWindow.setWidth(spinner_value.getWidth());
		mSpinerPopWindow.showAsDropDown(spinner_value);
	}

	@Override
	public void onItemClick(int pos) {
		setItem(pos);
	}
}
