/*
 * Shows the contact picker as a right-hand side panel during a meeting and returns the chosen
 * contacts to the caller as an activity result. onCreate reads the current selection from the
 * intent, sizes and animates the window, and gives the map to an OrgContactFatherMeetingFragment.
 * Closing through the back key ends in the overridden finish, which puts the fragment's map in the
 * result intent with result code 4.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.com.lanrator.fragment.OrgContactFatherMeetingFragment;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.OrgContact;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OrgContactMeetingActivity extends FragmentActivity {

	public final static String TAG = "OrgContactMeetingActivity";
	private Context mContext;
	private SharedPreferences sp;
	OrgContactFatherMeetingFragment orgContactFatherMeetingFragment;

	/**
	 * 可选择的人的集合
	 */
	public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_contact);
		mContext = this;

		sp = SpUtil.getSharePerference(mContext);

		// The incoming selection is read under "imm.create.org_room.info", but the result goes
		// back under "imm.goto.create.org.room", so callers must use both keys.
		checkRecordsMap = (Map<Integer, OrgContact>) getIntent().getSerializableExtra("imm.create.org_room.info");
		if (checkRecordsMap == null) {
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		}
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 设置透明度 
		lp.alpha = 1.0f;
		// 设置靠右
		lp.gravity = Gravity.RIGHT;
		// 设置宽度 ，高度 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen_width = dm.widthPixels;
		int screen_height = dm.heightPixels;
		// Panel width is 45% of the screen width in pixels, truncated: on a 1080-pixel-wide
		// display it is 486 pixels, while the height is the full screen height.
		lp.width = (int) (screen_width * 0.45);
		lp.height = screen_height;
		getWindow().setAttributes(lp);

		// 设置窗口弹进弹出 
		getWindow().setWindowAnimations(R.style.imm_mSlide_meet_dlg);

		// 设置点击周围是否消失 
		this.setFinishOnTouchOutside(true);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		orgContactFatherMeetingFragment = new OrgContactFatherMeetingFragment();
		orgContactFatherMeetingFragment.setComeFromSelect(true);
		orgContactFatherMeetingFragment.setCheckRecordsMap(checkRecordsMap);
		transaction.replace(R.id.fl_content, orgContactFatherMeetingFragment, TAG);
		transaction.commit();
	}

	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// With a meeting activity instance present, any back event closes the panel, repeats
		// included; otherwise only the first press does, after starting CreateOrgRoomActivity with
		// no extras.
		if (ActiveMeeting7Activity.m_ActiveMeeting7Activity != null && keyCoder == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			if ((keyCoder == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				Intent intent = new Intent(mContext, CreateOrgRoomActivity.class);
				startActivity(intent);
				this.finish();
			}
		}
		// Back events are always consumed, so default back handling never runs.
		return keyCoder == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCoder, event);
	}

	/**
	 * Same null-to-empty-map rule as onCreate, reading the same extra key.
	 */
	public void getFromOrgContactData() {
		checkRecordsMap = (Map<Integer, OrgContact>) getIntent().getSerializableExtra("imm.create.org_room.info");
		if (checkRecordsMap == null) {
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		}
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("imm.goto.create.org.room", (Serializable) orgContactFatherMeetingFragment.checkRecordsMap);
		// The result has to be set before super.finish for it to reach the caller; the map comes
		// from the fragment, so its selection is what is returned.
		setResult(4, intent);
		super.finish();
	}
}
