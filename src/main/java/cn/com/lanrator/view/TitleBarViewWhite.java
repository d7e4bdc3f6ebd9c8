/*
 * Title bar view that passes the white title bar layout to its parent's three-argument constructor
 * and adds no other behaviour.
 */
package cn.com.lanrator.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gallelor.android.ActiveMeeting7.R;

/**
 * 白色标题栏，与 TitleBarView 相同，使用 common_title_bar_white 布局
 */
public class TitleBarViewWhite extends TitleBarView {

	public TitleBarViewWhite(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.common_title_bar_white);
	}
}
