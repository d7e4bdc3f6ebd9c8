/*
 * Confirmation screen for leaving from settings. exitbutton1 only closes it. exitbutton0 clears
 * the stored preferences and opens MainActivity. The content layout has an empty click listener,
 * so touches on it are consumed, while a touch anywhere else reaches onTouchEvent and closes the
 * screen.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.lanrator.utils.SpUtil;

public class ExitFromSettingsActivity extends Activity {

	private Context mContext;
	private SharedPreferences sp;
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog_from_settings);
		mContext = this;
		layout = (LinearLayout)findViewById(R.id.exit_layout2);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// sp is read here so that exitbutton0 has a store to clear.
		sp = SpUtil.getSharePerference(mContext);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first touch that no child view takes closes the screen.
		finish();
		return true;
	}

	public void exitbutton1(View v) {
		finish();
	}

	/**
	 * The preferences are cleared before MainActivity starts, and finish then removes this screen,
	 * so pressing Back in MainActivity does not return here.
	 */
	public void exitbutton0(View v) {
		//清除登录信息
		SpUtil.removeSharedPerference(sp);
		//回到主界面
		Intent intent = new Intent(mContext, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Removes the stored login keys one by one rather than clearing the whole store.
	 */
	private void removeLoginInfo(){
		SpUtil.removeSharedPerference(sp, "userId");
		SpUtil.removeSharedPerference(sp, "loginname");
		SpUtil.removeSharedPerference(sp, "username");
		SpUtil.removeSharedPerference(sp, "password");
		SpUtil.removeSharedPerference(sp, "nickname");
		SpUtil.removeSharedPerference(sp, "email");
		SpUtil.removeSharedPerference(sp, "mphone");
	}
}
