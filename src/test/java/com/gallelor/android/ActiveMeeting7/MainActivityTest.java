package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/** 启动：MainActivity 显示三个按钮和带版本号的版权行；点登录进入 LoginActivity */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsMenuAndOpensLogin() {
		// Each button is checked only for visibility, not for its text.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int id : new int[] { R.id.btn_join_meet, R.id.btn_reg, R.id.btn_login }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		String copyright = ((TextView) main.findViewById(R.id.copyright)).getText().toString();
		assertTrue(copyright, copyright.endsWith("1.0"));
		main.findViewById(R.id.btn_login).performClick();
		// The login click is expected to queue LoginActivity on this activity's shadow.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// 音量键不被启动页吞掉，交给系统
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
