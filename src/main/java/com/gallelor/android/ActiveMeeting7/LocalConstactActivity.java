/*
 * Single-fragment screen that hosts the phone contact fragment in fl_content.
 */
package com.gallelor.android.ActiveMeeting7;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.com.lanrator.fragment.PhoneConstactFragment;

/**
 * 本地通讯录(导出到服务器)，单独显示 PhoneConstactFragment
 */
public class LocalConstactActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_constact);
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores it, so adding it again would create a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_content, new PhoneConstactFragment()).commit();
		}
	}
}
