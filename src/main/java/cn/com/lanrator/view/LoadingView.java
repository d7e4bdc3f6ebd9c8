/*
 * A loading indicator whose frame animation follows the view's own visibility. setVisibility
 * starts the AnimationDrawable in the inflated image when the view becomes VISIBLE and stops it
 * otherwise.
 */
package cn.com.lanrator.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallelor.android.ActiveMeeting7.R;

/**
 * 加载中动画，显示时播放，隐藏时停止
 */
public class LoadingView extends LinearLayout {

	private ImageView iv_loading;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_loading_view, this);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		// Calls the override once with the inflated visibility, so the animation state matches
		// from the start.
		setVisibility(getVisibility());
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The null check lets the override run before iv_loading is assigned; images that are not
		// an AnimationDrawable are ignored.
		if (iv_loading != null && iv_loading.getDrawable() instanceof AnimationDrawable) {
			AnimationDrawable anim = (AnimationDrawable) iv_loading.getDrawable();
			if (visibility == VISIBLE) {
				anim.start();
			} else {
				anim.stop();
			}
		}
	}
}
