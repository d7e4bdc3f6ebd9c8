/*
 * A compound input for joining a room, made of a value field with a drop-down popup of choices and
 * a password field. The choices come from a string-array resource or from a JSON array of room
 * records. For JSON records the passwords go into a parallel array by index, so picking item i
 * fills both fields. pos tracks the last valid selection and is -1 until one is made.
 */
package cn.com.lanrator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.lanrator.adapter.AbstractSpinerAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallelor.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

public class JoinRoomEditTextAndSpinnerView extends LinearLayout implements
		View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener {

	private SpinerPopWindow mSpinerPopWindow;
	private EditText spinner_value;
	private EditText join_room_edit_pass;
	private ImageButton spinnerDropDown;
	private LinearLayout ll_spinner_dropdown;
	private Context mContext;

	/**
	 * Only ever appended to, so indexes line up with roomPassArr only when setItemAdapter runs
	 * once on an empty list.
	 */
	private List<String> itemList = new ArrayList<String>();
	private String[] roomPassArr = null;
	private int pos = -1;

	/**
	 * Screen width in pixels at or below which setEditTextWidth shrinks the password field.
	 */
	final int baseWidth = 480;

	public JoinRoomEditTextAndSpinnerView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public JoinRoomEditTextAndSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * Appends the resource strings and then selects pos. roomPassArr is left as it was, so the
	 * password field only changes if that array already covers pos.
	 */
	public void setItemAdapter(int arrayId, int pos) {
		String[] items = getResources().getStringArray(arrayId);

		for (int i = 0; i < items.length; i++) {
			itemList.add(items[i]);
		}

		setItem(pos);
	}

	public void setItemAdapter(JSONArray arr, int pos) {
		if (arr != null) {
			roomPassArr = new String[arr.size()];
			for (int i = 0; i < arr.size(); i++) {
				JSONObject infos = arr.getJSONObject(i);
				try {
					// A record whose serverip is present and differs from the fixed host is shown
					// as "##" + serverip + "##" + room id; for example, serverip s with room_id 88
					// gives "##s##88". All other records, and any record that throws while being
					// read, fall through to the plain room id below.
					if (infos.getString("serverip") != null
							&& !infos.getString("serverip").equals(
									"master.meeting.example")) {
						String strServerip = infos.getString("serverip");
						itemList.add("##"
								+ strServerip
								+ "##"
								+ infos.getIntValue("room_id"));
						roomPassArr[i] = infos.getString("room_pwd");
						// continue skips the fallback, so each record adds exactly one item.
						continue;
					}
				} catch (Exception e) {
				}
				// fastjson getIntValue yields 0 when room_id is absent.
				itemList.add(infos.getIntValue("room_id") + "");
				roomPassArr[i] = infos.getString("room_pwd");
			}
			setItem(pos);
		}

	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.join_room_edittext_spinner, this);
		spinner_value = (EditText) findViewById(R.id.spinner_value);
		join_room_edit_pass = (EditText) findViewById(R.id.join_room_edit_pass);
		spinnerDropDown = (ImageButton) findViewById(R.id.spinner_dropdown);
		ll_spinner_dropdown = (LinearLayout) findViewById(R.id.ll_spinner_dropdown);

		spinnerDropDown.setOnClickListener(this);
		ll_spinner_dropdown.setOnClickListener(this);

		mSpinerPopWindow = new SpinerPopWindow(mContext);
		// The popup is given itemList while it is still empty; setItemAdapter fills the list
		// later.
		mSpinerPopWindow.refreshData(itemList, 0);
		mSpinerPopWindow.setItemListener(this);
		pos = -1;
	}

	/**
	 * 选中指定位置的项
	 * 
	 * @param pos
	 */
	private void setItem(int pos) {
		// A negative or out-of-range pos is ignored, leaving both fields and this.pos unchanged.
		if (itemList.size() > 0 && pos >= 0 && pos < itemList.size()) {
			String value = itemList.get(pos);
			spinner_value.setText(value);
			if (roomPassArr != null && pos < roomPassArr.length) {
				join_room_edit_pass.setText(roomPassArr[pos]);
			}
			this.pos = pos;
		}

	}

	/**
	 * 获取第一个输入对象的文本值
	 * 
	 * @return
	 */
	public String getText() {
		CharSequence cs = spinner_value.getText();

		if (cs != null) {
			return cs.toString().trim();
		}

		return "";
	}

	/**
	 * 获取第二个输入对象的文本值
	 * 
	 * @return
	 */
	public String getSecordText() {
		CharSequence cs = join_room_edit_pass.getText();

		if (cs != null) {
			return cs.toString().trim();
		}

		return "";
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_spinner:
			showSpinWindow();
			break;

		case R.id.spinner_dropdown:
			showSpinWindow();
			break;

		case R.id.ll_spinner_dropdown:
			showSpinWindow();
			break;
		}

	}

	/**
	 * Item选择监听
	 */
	@Override
	public void onItemClick(int pos) {
		setItem(pos);
	}

	/**
	 * 显示PopWindow
	 */
	private void showSpinWindow() {
		// Matching the popup width to the value field lines the list up under it.
		mSpinerPopWindow.setWidth(spinner_value.getWidth());
		mSpinerPopWindow.showAsDropDown(spinner_value);
	}

	/**
	 * 设置背景资源
	 * 
	 * @param color
	 */
	public void setBackgroud(int color) {
		spinner_value.setBackgroundResource(color);
	}

	/**
	 * 设置Hint
	 * 
	 * @param resId
	 */
	public void setHint(int resId) {
		spinner_value.setHint(resId);
	}

	/**
	 * 设置输入类型
	 */
	public void setInputType(int type) {
		spinner_value.setInputType(type);
	}

	/**
	 * 设置字号大小
	 * 
	 * @param size
	 */
	public void setTextSize(float size) {
		spinner_value.setTextSize(size);
	}

	/**
	 * 设置控件宽度
	 * 
	 * @param pixels
	 */
	public void setWidth(int pixels) {
		spinner_value.setWidth(pixels);
	}

	/**
	 * 设置控件高度
	 * 
	 * @param pixels
	 */
	public void setHeight(int pixels) {
		spinner_value.setHeight(pixels);
	}

	/**
	 * 设置value的文本
	 * 
	 * @param text
	 */
	public void setText(String text) {
		spinner_value.setText(text);
	}

	/**
	 * 设置点击下拉框触发的事件
	 * 
	 * @param click
	 */
	public void setSpinnerOnclickListener(OnClickListener click) {
		// Replaces this view as the listener, so these two controls no longer open the built-in
		// popup.
		spinnerDropDown.setOnClickListener(click);
		ll_spinner_dropdown.setOnClickListener(click);
	}

	/**
	 * 获取组件当前值所对应的数组下标
	 * 
	 * @return
	 */
	public int getItemPostion() {
		return pos;
	}

	/**
	 * 小屏幕时调整密码输入框宽度和字号
	 * 
	 * @param screenWidth
	 */
	public void setEditTextWidth(int screenWidth) {

		// For example, a screenWidth of 480 or less sets the password field to 240 pixels wide and
		// both fields to text size 12. Wider screens keep the layout's values.
		if (screenWidth <= baseWidth) {
			join_room_edit_pass.getLayoutParams().width = 240;

			setTextSize(12);
			join_room_edit_pass.setTextSize(12);

		}
	}
}
