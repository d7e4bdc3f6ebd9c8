/*
 * A title bar inflated from a layout, made of a back area, title text, a two-button centre group,
 * a menu icon and a right text menu. The constructor hides all five parts. Each page turns on the
 * parts it needs through the visibility setters and attaches its own click listeners. Subclasses
 * may pass another layout, which must contain every id looked up here.
 */
package cn.com.lanrator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallelor.android.ActiveMeeting7.R;

/**
 * 通用标题栏：返回、标题、中间左右按钮、菜单图标、右侧文字菜单，各部分默认隐藏，由页面按需打开
 */
public class TitleBarView extends RelativeLayout {

	private LinearLayout title_come_back;
	private TextView title_txt;
	private LinearLayout right_layout_menu;
	private TextView right_layout_menu_text;
	private ImageView title_memu;
	private LinearLayout title_btn_ll;
	private Button title_left_btn;
	private Button title_right_btn;

	public TitleBarView(Context context, AttributeSet attrs) {
		// Uses the default title-bar layout.
		this(context, attrs, R.layout.common_title_bar);
	}

	/**
	 * Protected so a subclass can supply its own layout; every id below must exist in it, since
	 * the hiding calls at the end use each found view.
	 */
	protected TitleBarView(Context context, AttributeSet attrs, int layout) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(layout, this);
		title_come_back = (LinearLayout) findViewById(R.id.title_come_back);
		title_txt = (TextView) findViewById(R.id.title_txt);
		right_layout_menu = (LinearLayout) findViewById(R.id.right_layout_menu);
		right_layout_menu_text = (TextView) findViewById(R.id.right_layout_menu_text);
		title_memu = (ImageView) findViewById(R.id.title_memu);
		title_btn_ll = (LinearLayout) findViewById(R.id.title_btn_ll);
		title_left_btn = (Button) findViewById(R.id.title_left_btn);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		// All parts start GONE, so a page that sets a title without calling
		// setCommonTitle(View.VISIBLE) shows nothing.
		setTitleComeBack(View.GONE);
		setCommonTitle(View.GONE);
		setRightTextMenuVisibility(View.GONE);
		setTitleMemu(View.GONE);
		setCenterBtn(View.GONE);
	}

	public void setCommonTitle(int visibility) {
		title_txt.setVisibility(visibility);
	}

	public void setTitleText(int resId) {
		title_txt.setText(resId);
	}

	public void setTitleText(String text) {
		title_txt.setText(text);
	}

	public void setTitleComeBack(int visibility) {
		title_come_back.setVisibility(visibility);
	}

	public void setComeBackOnclickListener(OnClickListener listener) {
		title_come_back.setOnClickListener(listener);
	}

	/**
	 * A disabled back area ignores clicks while keeping its listener.
	 */
	public void setComeBackOnclickEnable(boolean enable) {
		title_come_back.setEnabled(enable);
	}

	public void setCenterBtn(int visibility) {
		title_btn_ll.setVisibility(visibility);
	}

	public void setCenterLeftBtnText(int resId) {
		title_left_btn.setText(resId);
	}

	public void setCenterRightBtnText(int resId) {
		title_right_btn.setText(resId);
	}

	public void setCenterLeftBtnOnclickListener(OnClickListener listener) {
		title_left_btn.setOnClickListener(listener);
	}

	public void setCenterRightBtnOnclickListener(OnClickListener listener) {
		title_right_btn.setOnClickListener(listener);
	}

	/**
	 * 选中中间的左(0)或右(1)按钮
	 */
	public void setCenterBtnSelected(int index) {
		// Any index other than 0 or 1 clears both buttons.
		title_left_btn.setSelected(index == 0);
		title_right_btn.setSelected(index == 1);
	}

	/**
	 * Gives direct access to the left button for changes not covered by these setters.
	 */
	public Button getCenterBtnLeft() {
		return title_left_btn;
	}

	public void setTitleMemu(int visibility) {
		title_memu.setVisibility(visibility);
	}

	public void setTitleMemuOnclickListener(OnClickListener listener) {
		title_memu.setOnClickListener(listener);
	}

	/**
	 * Sets the right menu's text and click listener together; its visibility is set separately
	 * through setRightTextMenuVisibility.
	 */
	public void setCenterRightTextMenuText(OnClickListener listener, String text) {
		right_layout_menu_text.setText(text);
		// The listener goes on the whole right menu layout, not only the text.
		right_layout_menu.setOnClickListener(listener);
	}

	public void setRightTextMenuVisibility(int visibility) {
		right_layout_menu.setVisibility(visibility);
	}
}
