/*
 * Shows a small text badge over a corner of an existing view. It moves that view into a new
 * FrameLayout in its old slot and adds the badge as the frame's second child. The position, margin
 * and colour setters only store values. show applies them by building layout params and a rounded
 * background, then makes the badge visible and runs the animation.
 */
package cn.com.lanrator.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：把目标View包进一个FrameLayout，在其角上显示圆角背景的文字
 */
public class BadgeView extends TextView {

	private int badgePosition = 2;
	private int badgeMarginH;
	private int badgeMarginV;
	private int badgeColor = Color.RED;

	public BadgeView(Context context, View target) {
		super(context);
		// Horizontal padding of 5 dp converted to pixels, e.g. 10 px at density 2.
		int pad = (int) (5 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		// Hidden until show is called.
		setVisibility(View.GONE);
		// 用FrameLayout替换目标View在父布局中的位置
		ViewGroup parent = (ViewGroup) target.getParent();
		// The target must already have a parent. The frame takes the target's index and layout
		// params, so the surrounding layout sees no change in size or order.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Added after the target, so it is drawn on top of it.
		container.addView(this);
	}

	/**
	 * 1 左上，2 右上，3 左下，4 右下
	 */
	public void setBadgePosition(int position) {
		badgePosition = position;
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		badgeMarginH = horizontal;
		badgeMarginV = vertical;
	}

	public void setBadgeBackgroundColor(int color) {
		badgeColor = color;
	}

	public void show(Animation anim) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Example: position 3 gives top = false and left = true, so BOTTOM|LEFT; other values
		// still map to a corner through these two tests.
		boolean top = badgePosition <= 2, left = badgePosition % 2 == 1;
		lp.gravity = (top ? Gravity.TOP : Gravity.BOTTOM) | (left ? Gravity.LEFT : Gravity.RIGHT);
		// 边距只加在角标靠着的两边
		lp.setMargins(left ? badgeMarginH : 0, top ? badgeMarginV : 0, left ? 0 : badgeMarginH, top ? 0 : badgeMarginV);
		setLayoutParams(lp);
		GradientDrawable bg = new GradientDrawable();
		// Corner radius of 8 dp, scaled by display density.
		bg.setCornerRadius(8 * getResources().getDisplayMetrics().density);
		bg.setColor(badgeColor);
		setBackgroundDrawable(bg);
		setVisibility(View.VISIBLE);
		startAnimation(anim);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
