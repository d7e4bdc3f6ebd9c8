/*
 * Robolectric tests of the settings tab on JoinRoomActivity and the screens its rows open. Each
 * test logs in, shows the tab and uses open() to click a row, take the started intent and build
 * the target activity by hand, because Robolectric never launches it. Form checks go through
 * clickForToast, which clears old toasts, waits for a new one and matches its start. idle() only
 * runs work already queued on the main thread, while TestSupport.waitFor keeps polling until a
 * server reply has changed a view. The shared home field lets a test come back to the settings tab
 * to open further screens.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.calendar.CalendarActivity;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.utils.SpUtil;
import stub.soa.SoaServer;

/** 设置页：个人信息、默认会议室、充值、充值记录(日历选日期)、邀请方式、客服电话、版本号、退出登录 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Assigned in loginToSettings, and reused as the starting point whenever a test opens or
	 * re-opens a settings screen.
	 */
	private JoinRoomActivity home;

	@Before
	public void setUp() throws Exception {
		// A fresh server per test keeps the seed values tests rely on, such as the ￥50 balance the
		// top-up expects to raise to 150.0 and the 小明 nickname another test renames.
		TestSupport.startServer();
	}

	/** 在登录页登录，再打开首页的设置页 */
	private void loginToSettings(String user, String pass) throws Exception {
		TestSupport.login(user, pass);
		home = Robolectric.buildActivity(JoinRoomActivity.class).setup().get();
		home.findViewById(R.id.buttom_user_setting).performClick();
		// One pass of the main looper is enough to show the tab. Tests that need data from the
		// server wait for it themselves.
		idle();
	}

	/** 点首页设置页的一行，打开它启动的页面 */
	private <T extends Activity> T open(Activity from, int rowId, Class<T> type) {
		from.findViewById(rowId).performClick();
		// getNextStartedActivity removes the intent it returns, so two opens from the same
		// activity each get their own. If the click started nothing, next is null and the next
		// line throws NullPointerException instead of failing the assertion.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The target is built from the captured intent so any extras it carries reach the new
		// activity.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// This runs only tasks already posted to the main looper and does not wait for background
		// work, unlike TestSupport.waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点按钮后等到出现指定的提示 */
	private static void clickForToast(Activity a, int id, int toastId) throws Exception {
		// The expected text comes from the activity's own resources, so it matches the toast
		// whatever language the strings are in.
		clickForToast(a, id, a.getString(toastId));
	}

	private static void clickForToast(Activity a, int id, String want) throws Exception {
		// Without the reset, a toast left over from an earlier step would satisfy the wait at once
		// and be matched instead of this click's toast.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The match is on the prefix because some toasts add details after the resource text, for
		// example the top-up success toast, which ends with the new balance 150.0.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(want));
	}

	@Test
	public void editedNicknameComesBackFromUserGet() throws Exception {
		loginToSettings("13800000001", "abc123");
		assertEquals("小明", shown(home, R.id.nickname));
		UserInfoSettingActivity info = open(home, R.id.user_info_rl, UserInfoSettingActivity.class);
		TestSupport.waitFor(() -> shown(info, R.id.user_info_nickname).length() > 0);
		// ￥50 is the seed balance. The top-up test expects 150.0 after using card 20240001.
		assertEquals("￥50", shown(info, R.id.user_info_banlance));
		text(info, R.id.user_info_nickname, "小明明");
		clickForToast(info, R.id.edit_userinfo_btn, R.string.setting_ok);
		UserInfoSettingActivity again = open(home, R.id.user_info_rl, UserInfoSettingActivity.class);
		TestSupport.waitFor(() -> shown(again, R.id.user_info_nickname).equals("小明明"));
		// Switching to another tab and back, then idling, makes the settings header show the saved
		// nickname.
		home.findViewById(R.id.buttom_join_room).performClick();
		home.findViewById(R.id.buttom_user_setting).performClick();
		idle();
		assertEquals("小明明", shown(home, R.id.nickname));
	}

	@Test
	public void profileChecksRefuseBadFields() throws Exception {
		loginToSettings("13800000001", "abc123");
		UserInfoSettingActivity info = open(home, R.id.user_info_rl, UserInfoSettingActivity.class);
		TestSupport.waitFor(() -> shown(info, R.id.user_info_email).length() > 0);
		String[][] cases = { { "", "a@b.cn", "小明" }, { "abc123", "", "小明" }, { "abc123", "a@b", "小明" },
				{ "abc123", "a@b.cn", "" }, { "abc123", "a@b.cn", "小明!" }, { "abc 12#", "a@b.cn", "小明" } };
		int[] toasts = { R.string.setting_userinfo_pass_isnull, R.string.setting_userinfo_email_isnull,
				R.string.setting_userinfo_email_error, R.string.setting_userinfo_nickname_isnull,
				R.string.setting_userinfo_nickname_not_specialcharl, R.string.login_pass_is_only_number_or_char };
		for (int i = 0; i < cases.length; i++) {
			text(info, R.id.user_info_pass, cases[i][0]);
			text(info, R.id.user_info_email, cases[i][1]);
			text(info, R.id.user_info_nickname, cases[i][2]);
			clickForToast(info, R.id.edit_userinfo_btn, toasts[i]);
		}
		// 服务器连不上：保存失败，不崩溃，资料不变
		SoaServer.stop();
		text(info, R.id.user_info_pass, "abc123");
		text(info, R.id.user_info_email, "a@b.cn");
		text(info, R.id.user_info_nickname, "小明明");
		info.findViewById(R.id.edit_userinfo_btn).performClick();
		// This assumes saving shows a dialog and waits for it to close after the failed request.
		// The nickname in shared preferences stays 小明, so it is only updated when the server
		// accepts the save.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("小明", SpUtil.getSharePerference(info).getString("nickname", ""));
	}

	@Test
	public void defaultRoomNameAndPasswordSaved() throws Exception {
		loginToSettings("13800000001", "abc123");
		RoomInfoSettingActivity room = open(home, R.id.room_info_rl, RoomInfoSettingActivity.class);
		// 10001 and 258369 are the seed room id and password. Waiting on the id means the room
		// data has arrived.
		TestSupport.waitFor(() -> shown(room, R.id.room_info_id).equals("10001"));
		assertEquals("258369", shown(room, R.id.room_info_pass));
		text(room, R.id.room_info_name, "小明的会议室");
		text(room, R.id.room_info_pass, "112233");
		clickForToast(room, R.id.edit_roominfo_btn, R.string.setting_ok);
		// The new room password is already in shared preferences once the success toast appears.
		assertEquals("112233", SpUtil.getSharePerference(room).getString("roompass", ""));
		RoomInfoSettingActivity again = open(home, R.id.room_info_rl, RoomInfoSettingActivity.class);
		TestSupport.waitFor(() -> shown(again, R.id.room_info_name).equals("小明的会议室"));
		assertEquals("112233", shown(again, R.id.room_info_pass));
	}

	@Test
	public void goodTopUpRaisesBalanceAndIsInTodaysRecords() throws Exception {
		loginToSettings("13800000001", "abc123");
		RechargeActivity pay = open(home, R.id.recharge_rl, RechargeActivity.class);
		text(pay, R.id.recharge_sid, "20240001");
		text(pay, R.id.recharge_pass, "666666");
		clickForToast(pay, R.id.recharge_btn, R.string.setting_recharge_ok);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("150.0"));
		// A successful top-up closes the screen, while the refused-card test asserts it stays
		// open.
		assertTrue(pay.isFinishing());

		RechargeSearchActivity search = open(home, R.id.recharge_record_rl, RechargeSearchActivity.class);
		// Today is formatted with the same DateUtils method the search screen uses, so the strings
		// compare equal.
		String today = DateUtils.long2DateString(new Date().getTime());
		assertEquals(today, shown(search, R.id.endDate));
		// 开始日期在日历里选今天
		CalendarActivity cal = open(search, R.id.startDate, CalendarActivity.class);
		// The grid is found as the last child of relativeLayout1's parent, so this depends on the
		// calendar layout keeping the grid last.
		ViewGroup body = (ViewGroup) cal.findViewById(R.id.relativeLayout1).getParent();
		GridView grid = (GridView) body.getChildAt(body.getChildCount() - 1);
		int pos = dayPos(grid, today);
		// Zero means not found, which cannot clash with a real day because positions 0–6 are the
		// weekday headers. If the start date 30 days back is in the previous month, today is not
		// in the grid and the next month is shown.
		if (pos == 0) {
			// 日历从开始日期(30天前)所在的月份打开，今天不在就翻到下个月
			cal.findViewById(R.id.btn_next_month).performClick();
			pos = dayPos(grid, today);
		}
		// A null view is passed, so the calendar's item-click handling must work from the position
		// alone.
		grid.performItemClick(null, pos, pos);
		// Robolectric does not deliver results between activities built by hand. This passes the
		// calendar's result intent to the search screen with 100 as the result code.
		shadowOf(search).receiveResult(cal.getIntent(), 100, shadowOf(cal).getResultIntent());
		assertEquals(today, shown(search, R.id.startDate));

		RechargeRecordActivity records = open(search, R.id.recharge_search_btn, RechargeRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.recharge_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// With the server freshly seeded, exactly one record is expected in today's range, the one
		// just made with card 20240001 that raised the balance to 150.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.recharge_info)).getText().toString().endsWith("20240001"));
		assertTrue(((TextView) row.findViewById(R.id.recharge_balance)).getText().toString().endsWith("150"));
	}

	/** 日历格子里某天的位置(前 7 格是星期)，没有时为 0 */
	private static int dayPos(GridView grid, String day) {
		// The scan starts at 7 to skip the weekday headers. Days are compared as formatted dates,
		// so the time of day in each Calendar does not matter.
		for (int i = 7; i < grid.getCount(); i++) {
			if (DateUtils.long2DateString(((Calendar) grid.getItemAtPosition(i)).getTimeInMillis()).equals(day)) {
				return i;
			}
		}
		return 0;
	}

	@Test
	public void refusedCardsAndSearchRanges() throws Exception {
		loginToSettings("13800000001", "abc123");
		RechargeActivity pay = open(home, R.id.recharge_rl, RechargeActivity.class);
		// With both fields empty, the first refusal asks for the card number.
		clickForToast(pay, R.id.recharge_btn, R.string.setting_recharge_sid_hint);
		String[][] cards = { { "20240002", "666666" }, { "20249999", "666666" }, { "20240003", "666666" },
				{ "20240001", "000000" } };
		// Toasts pair with the cards above by index, and all four cards are refused.
		int[] toasts = { R.string.setting_recharge_passd, R.string.setting_recharge_noexist,
				R.string.setting_recharge_novalid, R.string.setting_recharge_passerror };
		for (int i = 0; i < cards.length; i++) {
			text(pay, R.id.recharge_sid, cards[i][0]);
			text(pay, R.id.recharge_pass, cards[i][1]);
			clickForToast(pay, R.id.recharge_btn, toasts[i]);
		}
		assertFalse(pay.isFinishing());
		// 查询：开始晚于结束、跨度超过30天都不查；没有记录的区间显示无记录
		RechargeSearchActivity search = open(home, R.id.recharge_record_rl, RechargeSearchActivity.class);
		// Dates are typed straight into the fields rather than picked in the calendar.
		text(search, R.id.startDate, "2024-03-02");
		text(search, R.id.endDate, "2024-03-01");
		clickForToast(search, R.id.recharge_search_btn, "开始日期不能晚于结束日期");
		text(search, R.id.startDate, "2024-01-01");
		text(search, R.id.endDate, "2024-03-01");
		// 2024-01-01 to 2024-03-01 spans 60 days, over the 30-day limit.
		clickForToast(search, R.id.recharge_search_btn, "查询时间不能超过30天");
		// Neither refused query started the records screen.
		assertNull(shadowOf(search).getNextStartedActivity());
		// 2024-02-01 to 2024-03-01 is 29 days, since February 2024 has 29 days, so the query is
		// accepted and finds no records for this account.
		text(search, R.id.startDate, "2024-02-01");
		RechargeRecordActivity records = open(search, R.id.recharge_search_btn, RechargeRecordActivity.class);
		TestSupport.waitFor(() -> records.findViewById(R.id.recharge_none).getVisibility() == View.VISIBLE);
	}

	@Test
	public void invitationSettingShowsChoiceTipAndCloses() throws Exception {
		loginToSettings("13800000001", "abc123");
		NotifyInvite notify = open(home, R.id.notify_setting, NotifyInvite.class);
		// The marker shows which invite option is currently selected when the screen opens.
		assertEquals(View.VISIBLE, notify.findViewById(R.id.notify_select_img).getVisibility());
		notify.findViewById(R.id.notify_only_layout).performClick();
		assertEquals(notify.getString(R.string.setting_notify_only_tip), shown(notify, R.id.notify_tip));
		notify.findViewById(R.id.title_come_back).performClick();
		assertTrue(notify.isFinishing());
	}

	@Test
	public void orgUserRowsServiceLineAndVersionTaps() throws Exception {
		loginToSettings("zhangsan@星河科技", "123456");
		// An org login hides the user name, default room and both recharge rows, and shows the org
		// number instead.
		for (int id : new int[] { R.id.username, R.id.room_info_rl, R.id.recharge_rl, R.id.recharge_record_rl }) {
			assertEquals(View.GONE, home.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, home.findViewById(R.id.orgnumber).getVisibility());
		home.findViewById(R.id.company_service_line).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The service row only opens the dialer with a tel: URI built from the string resource, so
		// no call is placed.
		assertEquals("tel:" + home.getString(R.string.imm_company_server_tel), dial.getDataString());
		View version = home.findViewById(R.id.tv_login_version);
		SharedPreferences sp = SpUtil.getSharePerference(home);
		for (int i = 0; i < 5; i++) {
			version.performClick();
		}
		// Five taps are not enough. The flag is checked between the fifth and sixth taps to pin
		// the threshold at the sixth.
		assertFalse(sp.getBoolean("UPDATE_TEST_TAG", false));
		version.performClick();
		assertTrue(sp.getBoolean("UPDATE_TEST_TAG", false));
		assertEquals("已开启测试版本更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutLandsOnWhatActivityAndSettingsAsksForLogin() throws Exception {
		loginToSettings("13800000001", "abc123");
		home.findViewById(R.id.exit_rl).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Logout takes effect only after the positive button of the confirm dialog is pressed, and
		// idle() then runs the resulting work.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(WhatActivity.class.getName(), next.getComponent().getClassName());
		WhatActivity what = Robolectric.buildActivity(WhatActivity.class, next).setup().get();
		// getInt defaults to 0, so this passes whether userId was removed or set to 0.
		assertEquals(0, SpUtil.getSharePerference(what).getInt("userId", 0));
		JoinRoomActivity again = Robolectric.buildActivity(JoinRoomActivity.class).setup().get();
		again.findViewById(R.id.buttom_user_setting).performClick();
		idle();
		// A new home screen built after logout shows the login fragment on the settings tab
		// instead of the settings rows.
		assertTrue(again.getSupportFragmentManager().findFragmentByTag("LoginFragment") != null);
	}

	@Test
	public void exitFromSettingsScreenClearsLogin() throws Exception {
		loginToSettings("13800000001", "abc123");
		// Built without an intent, straight on top of the logged-in state.
		ExitFromSettingsActivity exit = Robolectric.buildActivity(ExitFromSettingsActivity.class).setup().get();
		// screen() gathers every visible text, including button labels, so the prompt is found
		// wherever it sits in the layout.
		assertTrue(TestSupport.screen(exit).contains(exit.getString(R.string.setting_exit_cfg)));
		// 布局里第一个按钮(android:onClick="exitbutton0")
		((ViewGroup) exit.findViewById(R.id.exit_layout2)).getChildAt(1).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
		// After the exit, userId reads as 0 and MainActivity is the screen started next.
		assertEquals(0, SpUtil.getSharePerference(exit).getInt("userId", 0));
	}
}
