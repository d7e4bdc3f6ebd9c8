/*
 * Inflates a single TextView and draws its text underlined by adding the underline paint flag.
 * Text is set only from string resources through setText.
 */
package cn.com.lanrator.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelor.android.ActiveMeeting7.R;

/**
 * 带下划线的链接样式文字(用户协议)
 */
public class TextURLView extends LinearLayout {

	private TextView tv_url_view;

	public TextURLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_url_textview, this);
		tv_url_view = (TextView) findViewById(R.id.tv_url_view);
		// OR keeps any paint flags already set.
		tv_url_view.setPaintFlags(tv_url_view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	public void setText(int resId) {
		tv_url_view.setText(resId);
	}
}
