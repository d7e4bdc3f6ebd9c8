/*
 * Lets the user pick organisation contacts for a room being created, then returns to
 * CreateOrgRoomActivity with the picks. onCreate reads the stored userId, pulls the current
 * selection map and the room info from the launching intent, and hands that map to an
 * OrgContactFatherFragment placed in fl_content. The overridden finish sends the fragment's map
 * and the unchanged room info back under the same extra keys they were read from, so the two
 * screens pass the selection back and forth.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.com.lanrator.fragment.OrgContactFatherFragment;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.OrgContact;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 接收数据，存入到Map<Integer,OrgContact>对象中<br>
 */
public class OrgContactActivity extends FragmentActivity {

	public static final String TAG = "OrgContactActivity";
	private Context			mContext;
	OrgContactFatherFragment		orgContactFatherFragment;
	CreateRoomInfo			createRoomInfo;
	private SharedPreferences		sp;
	private int						userId;
	private CreateRoomInfo			roomInfo;
	private int						roomStd	= 384;
	private int						roomType		= 2;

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
		userId = sp.getInt("userId", 0);

		// Must run before the fragment is built so that setCheckRecordsMap gets the map from the
		// intent rather than the empty field default.
		getFromOrgContactData();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		orgContactFatherFragment = new OrgContactFatherFragment();
		orgContactFatherFragment.setComeFromSelect(true);
		orgContactFatherFragment.setCheckRecordsMap(checkRecordsMap);
		transaction.replace(R.id.fl_content, orgContactFatherFragment, "OrgContactFatherFragment");
		transaction.commit();
	}

	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		if ((keyCoder == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			this.finish();
		}
		// Returns true for every back key event, repeats included, so the framework's own back
		// handling never runs; only the first press finishes.
		return keyCoder == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCoder, event);
	}

	public void getFromOrgContactData() {
		Intent intent = getIntent();
		// A missing extra gives null, which is replaced by an empty map so the fragment is always
		// given a map.
		checkRecordsMap = (Map<Integer, OrgContact>) getIntent().getSerializableExtra("imm.create.org_room.info_user");
		if (checkRecordsMap == null) {
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		}
		createRoomInfo = (CreateRoomInfo) intent.getSerializableExtra("imm.create.org_room.info");
	}

	@Override
	public void finish() {
		Intent intent = new Intent(mContext, CreateOrgRoomActivity.class);
		intent.putExtra("imm.create.org_room.info_user", (Serializable) orgContactFatherFragment.checkRecordsMap);
		intent.putExtra("imm.create.org_room.info", createRoomInfo);
		startActivity(intent);
		super.finish();
	}

	/**
	 * Returns to CreateOrgRoomActivity with the room info but no selection extra, and calls
	 * super.finish so the overridden finish does not launch a second screen.
	 */
	public void back() {
		Intent intent = new Intent(mContext, CreateOrgRoomActivity.class);
		intent.putExtra("imm.create.org_room.info", createRoomInfo);
		startActivity(intent);
		super.finish();
	}
}
