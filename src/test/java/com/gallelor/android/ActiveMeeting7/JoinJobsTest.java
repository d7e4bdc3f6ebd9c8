/*
 * Covers the ways into a meeting: the room list on JoinRoomActivity, joining by number and
 * password on JoinRoomOthersActivity, and the history dropdown that refills a room and its
 * password. It also covers the bottom-tab guards shown when logged out and the welcome-screen
 * buttons on WhatActivity. The helpers build the home screen and wait for its first list load,
 * turn the next queued intent into a real activity of the expected type, and read the MeetingInfo
 * passed to ActiveMeeting7Activity under "data". Steps that depend on a server reply are awaited
 * with TestSupport.waitFor; local input checks are asserted straight after the click.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.lanrator.vo.MeetingInfo;

/** issue 5：首页、会议列表、按会议号加入、退出登录后的欢迎页 */
@RunWith(RobolectricTestRunner.class)
public class JoinJobsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	private JoinRoomActivity home() throws Exception {
		// The demo room text appears both logged in and logged out, so waiting for it marks the
		// end of the first list load in every test.
		JoinRoomActivity home = Robolectric.buildActivity(JoinRoomActivity.class).setup().get();
		TestSupport.waitFor(() -> TestSupport.screen(home).contains("演示会议室"));
		return home;
	}

	private ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.join_list_listview);
	}

	/** 下一个界面：按意图建起来 */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		// The class name is checked before building, so a wrong destination fails as a clear
		// mismatch instead of a cast error.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private MeetingInfo meeting(Activity from) {
		// Each call takes one intent off the queue, so two meeting() calls in a row need two
		// started meetings.
		ActiveMeeting7Activity m = next(from, ActiveMeeting7Activity.class);
		return (MeetingInfo) m.getIntent().getSerializableExtra("data");
	}

	@Test
	public void listShowsMyRoomsAndTapOpensMeeting() throws Exception {
		TestSupport.login("13800000001", "abc123");
		JoinRoomActivity home = home();
		String s = TestSupport.screen(home);
		assertTrue(s, s.contains("小明的会议室") && s.contains("项目周会") && s.contains("10007"));
		// Tapping a room the user does not own gives isAnonymous 1 with the account's nickname. It
		// also sets the static m_roomid to the room number as text, "10007".
		shadowOf(list(home)).clickFirstItemContainingText("项目周会");
		MeetingInfo info = meeting(home);
		assertEquals(10007, info.roomId);
		assertEquals("520131", info.roompass);
		assertEquals(1, info.isAnonymous);
		assertEquals("小明", info.nickname);
		assertEquals("10007", ActiveMeeting7Activity.m_roomid);
		// 自己的会议室以登录身份进入
		shadowOf(list(home)).clickFirstItemContainingText("小明的会议室");
		info = meeting(home);
		assertEquals(0, info.isAnonymous);
		assertEquals("13800000001", info.username);
	}

	@Test
	public void joinByNumberWrongThenRightPassword() throws Exception {
		TestSupport.login("13800000001", "abc123");
		JoinRoomActivity home = home();
		// The list footer is the entry point to joining by number.
		home.findViewById(R.id.join_list_item_footer_layout).performClick();
		JoinRoomOthersActivity join = next(home, JoinRoomOthersActivity.class);
		EditText id = (EditText) join.findViewById(R.id.spinner_value);
		EditText pass = (EditText) join.findViewById(R.id.join_room_edit_pass);
		id.setText("10004");
		pass.setText("000000");
		join.findViewById(R.id.ll_join_room_other_btn).performClick();
		// A wrong password is rejected by the server, so only a toast appears and no meeting is
		// queued.
		TestSupport.waitFor(() -> "会议密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(join).getNextStartedActivity());
		pass.setText("852741");
		join.findViewById(R.id.ll_join_room_other_btn).performClick();
		// peekNextStartedActivity leaves the intent in the queue, so meeting(join) can still take
		// it.
		TestSupport.waitFor(() -> shadowOf(join).peekNextStartedActivity() != null);
		MeetingInfo info = meeting(join);
		assertEquals(10004, info.roomId);
		assertEquals("852741", info.roompass);
	}

	@Test
	public void joinByNumberRefusals() throws Exception {
		// Built directly, with no login and no home screen, to hit the local checks first.
		JoinRoomOthersActivity join = Robolectric.buildActivity(JoinRoomOthersActivity.class).setup().get();
		EditText id = (EditText) join.findViewById(R.id.spinner_value);
		EditText pass = (EditText) join.findViewById(R.id.join_room_edit_pass);
		// The checks run in order: an empty id is reported before an empty password. Both toasts
		// are synchronous, so no wait is needed.
		join.findViewById(R.id.ll_join_room_other_btn).performClick();
		assertEquals("会议号或手机号不能为空", ShadowToast.getTextOfLatestToast());
		id.setText("10004");
		join.findViewById(R.id.ll_join_room_other_btn).performClick();
		assertEquals("会议密码不能为空", ShadowToast.getTextOfLatestToast());
		id.setText("99999");
		pass.setText("1");
		join.findViewById(R.id.ll_join_room_other_btn).performClick();
		// A room that does not exist can only be reported after a server reply, so the toast is
		// awaited.
		TestSupport.waitFor(() -> "会议不存在".equals(ShadowToast.getTextOfLatestToast()));
		// 李四的会议室不许匿名进入
		id.setText("10003");
		pass.setText("369147");
		join.findViewById(R.id.ll_join_room_other_btn).performClick();
		TestSupport.waitFor(() -> "该会议需要登录后才能参加".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(join).getNextStartedActivity());
	}

	@Test
	public void joinedRoomIsOfferedAgain() throws Exception {
		JoinRoomActivity home = home();
		home.findViewById(R.id.join_list_item_footer_layout).performClick();
		JoinRoomOthersActivity join = next(home, JoinRoomOthersActivity.class);
		// 先进王五的会议室，两个都留在记录里
		((EditText) join.findViewById(R.id.spinner_value)).setText("10004");
		((EditText) join.findViewById(R.id.join_room_edit_pass)).setText("852741");
		join.findViewById(R.id.ll_join_room_other_btn).performClick();
		// Here the waiting condition itself takes the first meeting intent off the queue, so the
		// later meeting(join) reads the second join.
		TestSupport.waitFor(() -> shadowOf(join).getNextStartedActivity() != null);
		((EditText) join.findViewById(R.id.spinner_value)).setText("10005");
		((EditText) join.findViewById(R.id.join_room_edit_pass)).setText("963852");
		join.findViewById(R.id.ll_join_room_other_btn).performClick();
		TestSupport.waitFor(() -> shadowOf(join).peekNextStartedActivity() != null);
		assertEquals(1, meeting(join).isAnonymous);
		// 下拉框给出刚加入的会议室，选中后填上密码
		JoinRoomOthersActivity again = Robolectric.buildActivity(JoinRoomOthersActivity.class).setup().get();
		EditText id = (EditText) again.findViewById(R.id.spinner_value);
		EditText pass = (EditText) again.findViewById(R.id.join_room_edit_pass);
		id.setText("");
		pass.setText("");
		again.findViewById(R.id.spinner_dropdown).performClick();
		// The list is fetched from the latest popup window after every open, since each open can
		// show a new popup.
		ListView drop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		shadowOf(drop).clickFirstItemContainingText("10005");
		assertEquals("10005", id.getText().toString());
		assertEquals("963852", pass.getText().toString());
		again.findViewById(R.id.spinner_dropdown).performClick();
		drop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		// Picking the other remembered room replaces the password as well, not only the id.
		shadowOf(drop).clickFirstItemContainingText("10004");
		assertEquals("852741", pass.getText().toString());
		// 首页下拉刷新后排上这个会议室，点击先向服务器验证再进入
		pull(list(home));
		TestSupport.waitFor(() -> TestSupport.screen(home).contains("赵六的会议室"));
		shadowOf(list(home)).clickFirstItemContainingText("赵六的会议室");
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(10005, meeting(home).roomId);
		// 欢迎页的加入会议也填上它
		WhatActivity what = Robolectric.buildActivity(WhatActivity.class).setup().get();
		what.findViewById(R.id.what_footer_join).performClick();
		// The welcome screen's join page is expected to be prefilled with the most recently joined
		// room, 10005.
		JoinAnyoneRoomActivity anyone = next(what, JoinAnyoneRoomActivity.class);
		assertEquals("10005", ((EditText) anyone.findViewById(R.id.room_id)).getText().toString());
	}

	/**
	 * Simulates pull-to-refresh as one 3000-pixel downward drag at x 10 (down at y 0, move and up
	 * at y 3000), all stamped with the same time.
	 */
	private void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 3000, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 3000, 0));
	}

	@Test
	public void tabsAskForLoginWhenLoggedOut() throws Exception {
		JoinRoomActivity home = home();
		// Logged out, each guarded tab shows a prompt in place of its content. The looper is idled
		// so the tab switch has been drawn before the screen is read.
		home.findViewById(R.id.buttom_create_room).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestSupport.screen(home).contains("登录后才能创建会议"));
		home.findViewById(R.id.buttom_invoice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestSupport.screen(home).contains("登录后才能使用通讯录"));
		home.findViewById(R.id.buttom_join_room).performClick();
		TestSupport.waitFor(() -> TestSupport.screen(home).contains("演示会议室"));
		// The first back press shows the confirm toast instead of closing the app.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// 音量键交给系统
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void whatScreenButtons() throws Exception {
		WhatActivity what = Robolectric.buildActivity(WhatActivity.class).setup().get();
		what.findViewById(R.id.what_footer_join).performClick();
		JoinAnyoneRoomActivity anyone = next(what, JoinAnyoneRoomActivity.class);
		// Anonymous join from the welcome flow waits for the server and then opens room 1276.
		anyone.findViewById(R.id.login).performClick();
		TestSupport.waitFor(() -> shadowOf(anyone).peekNextStartedActivity() != null);
		assertEquals(1276, meeting(anyone).roomId);
		// The demo button opens the same room 1276 without a wait, so its intent is already queued
		// when meeting(what) reads it.
		what.findViewById(R.id.what_footer_demo).performClick();
		assertEquals(1276, meeting(what).roomId);
		what.findViewById(R.id.what_footer_login).performClick();
		next(what, LoginActivity.class);
	}
}
