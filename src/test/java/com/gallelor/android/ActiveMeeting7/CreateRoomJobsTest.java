/*
 * Walks the meeting-booking flows under Robolectric, with a server started before each test.
 * Personal users fill CreateRoomActivity, see the fee checked against their balance on
 * CreateRoomInfoActivity and confirm. Org users pick members from the enterprise directory and
 * meet the user limit and permission checks. Each page is built from the intent the previous one
 * started (next, waitStarted, clickFooter). A meeting counts as entered when an
 * ActiveMeeting7Activity intent carrying a MeetingInfo "data" extra is found. Asynchronous replies
 * are awaited with TestSupport.waitFor, and idle waits for progress dialogs to close.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Room;
import stub.soa.SoaServer;

/** 预约会议：个人用户按余额付费开会，企业用户选成员、按人数上限开会 */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomJobsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** 个人用户：余额 50、5 人收 5 元，确认后开会，新房间列在创建页签；已有预约时不能再约 */
	@Test
	public void personalUserCreatesPaidRoomAndSeesItListed() throws Exception {
		TestSupport.login("13800000001", "abc123");
		CreateRoomInfoActivity info = fillPersonalForm(clickFooter(createTab()), "周例会", "13900000009 a@b.cn", 1);
		// Balance and fee are shown as plain numbers; with a fee of 5 under a balance of 50 the
		// no-balance warning stays hidden.
		assertEquals("50", text(info, R.id.create_room_info_account_blc));
		assertEquals("5", text(info, R.id.create_room_info_feecount));
		assertEquals(View.GONE, info.findViewById(R.id.create_room_no_blance).getVisibility());
		info.findViewById(R.id.btn_confirm).performClick();
		// Confirming starts JoinRoomActivity with TAG and RoomID extras; this server hands out
		// room 10008.
		Intent success = waitStarted(info);
		assertEquals("CreateOrgRoomInfoActivitySuccess", success.getStringExtra("TAG"));
		int roomId = success.getIntExtra("RoomID", 0);
		assertEquals(10008, roomId);
		// A home screen built from the success intent starts the meeting for that room at once.
		JoinRoomActivity home = Robolectric.buildActivity(JoinRoomActivity.class, success).setup().get();
		assertEquals(roomId, meetingOf(home).roomId);
		TestSupport.waitFor(() -> TestSupport.screen(home).contains("周例会") && TestSupport.screen(home).contains("" + roomId));
		// 点列表里的新房间，以主持人身份进入
		ListView rooms = (ListView) home.findViewById(R.id.join_list_listview);
		// Only rows whose item is a Room are compared; other rows hold other item types.
		for (int i = 0; i < rooms.getCount(); i++) {
			if (rooms.getItemAtPosition(i) instanceof Room && ((Room) rooms.getItemAtPosition(i)).roomId == roomId) {
				rooms.performItemClick(null, i, rooms.getItemIdAtPosition(i));
			}
		}
		MeetingInfo meeting = meetingOf(home);
		assertEquals(roomId, meeting.roomId);
		// Entering from the list uses the logged-in account as the username.
		assertEquals("13800000001", meeting.username);
		home.findViewById(R.id.create_list_item_footer_layout).performClick();
		// A second tap on the create row, with a booking already made, shows the preroom alert and
		// starts nothing.
		TestSupport.waitFor(() -> home.getString(R.string.create_room_preroom).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		assertNull(next(home));
	}

	/** 首次载入断网，回到本页载入成功后出现创建行；被邀请人须是手机号或邮箱、会议名必填；100 人要 100 元，余额不够时没有确认按钮 */
	@Test
	public void personalFormRulesAndShortBalance() throws Exception {
		TestSupport.login("13800000001", "abc123");
		// Stopping the server before the tab loads makes the first load fail: the refresh text
		// shows and the create row is absent.
		SoaServer.stop();
		ActivityController<JoinRoomActivity> tab = Robolectric.buildActivity(JoinRoomActivity.class).setup();
		tab.get().findViewById(R.id.buttom_create_room).performClick();
		TestSupport.waitFor(() -> TestSupport.screen(tab.get()).contains(tab.get().getString(R.string.p2refresh_refresh_lasttime)));
		assertNull(tab.get().findViewById(R.id.create_list_item_footer_layout));
		TestSupport.startServer();
		// After the server restarts, pausing and resuming the tab triggers a reload that brings
		// the create row back.
		tab.pause().resume();
		TestSupport.waitFor(() -> tab.get().findViewById(R.id.create_list_item_footer_layout) != null);
		CreateRoomActivity form = clickFooter(tab.get());
		set(form, R.id.create_room_invited, "13900000009 张三");
		form.findViewById(R.id.create_room_btn).performClick();
		assertEquals(form.getString(R.string.create_room_right_user_or_eamil), ShadowToast.getTextOfLatestToast());
		set(form, R.id.create_room_invited, "");
		set(form, R.id.create_room_name, "");
		form.findViewById(R.id.create_room_btn).performClick();
		assertEquals(form.getString(R.string.create_room_roomname_isnotnull), ShadowToast.getTextOfLatestToast());
		// Neither refusal started the next page.
		assertNull(shadowOf(form).getNextStartedActivity());
		// Spinner position 6 means 100 users at 100, over the balance of 50: the warning shows and
		// the confirm row is hidden.
		CreateRoomInfoActivity info = fillPersonalForm(form, "大会", "13900000009", 6);
		assertEquals("100", text(info, R.id.create_room_info_feecount));
		assertEquals(View.VISIBLE, info.findViewById(R.id.create_room_no_blance).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.create_room_btn_row).getVisibility());
		// 从确认页返回修改：填过的被邀请人还在
		info.findViewById(R.id.title_come_back).performClick();
		// The back button starts CreateRoomActivity again with the previous invitee list.
		CreateRoomActivity again = Robolectric.buildActivity(CreateRoomActivity.class, next(info)).setup().get();
		assertEquals("13900000009", text(again, R.id.create_room_invited));
	}

	/** 企业用户：在企业通讯录里选李四、赵六，开会；会议室信息页列出三人 */
	@Test
	public void orgUserCreatesRoomWithTwoMembers() throws Exception {
		TestSupport.login("zhangsan@星河科技", "123456");
		JoinRoomActivity tab = createTab();
		assertTrue(TestSupport.screen(tab).contains(tab.getString(R.string.create_room_profile)));
		CreateOrgRoomActivity form = pickMembers(clickFooter(tab), "李四", "赵六");
		String names = ((EditText) form.findViewById(R.id.org_create_room_user)).getText().toString();
		// The picked names are written into the field, each followed by a comma.
		assertTrue(names, names.contains("李四,") && names.contains("赵六,"));
		set(form, R.id.create_room_name, "项目评审");
		form.findViewById(R.id.create_room_btn).performClick();
		Intent success = waitStarted(form);
		int roomId = success.getIntExtra("RoomID", 0);
		assertEquals(10008, roomId);
		JoinRoomActivity home = Robolectric.buildActivity(JoinRoomActivity.class, success).setup().get();
		assertEquals(roomId, meetingOf(home).roomId);
		// 两个没有入口的会议室信息页：带 Room 打开，列出参会人，进入会议
		Room room = new Room();
		room.roomId = roomId;
		// Both info-page classes get the same checks: a list of three users, and entering the
		// meeting for the room.
		for (Class<? extends Activity> c : java.util.List.of(CreateOrgRoomInfoActivity.class, CreateRoomItemInfoActivity.class)) {
			Activity page = Robolectric.buildActivity(c, new Intent().putExtra("Room", room)).setup().get();
			TestSupport.waitFor(() -> ((ListView) page.findViewById(R.id.org_create_room_info_userList)).getAdapter().getCount() == 3);
			page.findViewById(R.id.create_org_info_enter).performClick();
			assertEquals(roomId, meetingOf(page).roomId);
		}
	}

	/** 选中的成员可在列表页清空；人数超过 room_get_limits 的 maxUser(50) 时拒绝；无权限的企业不能创建 */
	@Test
	public void orgMemberListClearAndUserLimit() throws Exception {
		TestSupport.login("zhangsan@星河科技", "123456");
		CreateOrgRoomActivity form = pickMembers(clickFooter(createTab()), "李四");
		form.findViewById(R.id.org_contact_user_list_btn).performClick();
		CreateOrgRoomUserListActivity users = Robolectric.buildActivity(CreateOrgRoomUserListActivity.class, next(form)).setup().get();
		ListView list = (ListView) users.findViewById(R.id.constact_list);
		// The list page shows the one member picked.
		assertEquals(1, list.getAdapter().getCount());
		users.findViewById(R.id.right_layout_menu).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the clear dialog empties the list.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
		users.findViewById(R.id.title_come_back).performClick();
		// Going back starts the form again with no members.
		form = Robolectric.buildActivity(CreateOrgRoomActivity.class, next(users)).setup().get();
		assertEquals("", ((EditText) form.findViewById(R.id.org_create_room_user)).getText().toString());
		// Waits for the form's request to finish before choosing a user count, so the check runs
		// against the limit that came back.
		idle(form);
		pick(form, R.id.create_room_usercount, 6);
		form.findViewById(R.id.create_room_btn).performClick();
		// Spinner position 6 is over the limit, so the form is refused and nothing is started.
		assertEquals(form.getString(R.string.create_room_usercount_select), ShadowToast.getTextOfLatestToast());
		assertNull(next(form));
		// 云帆物流不许发起会议
		TestSupport.login("sunba@云帆物流", "123456");
		JoinRoomActivity tab = createTab();
		assertTrue(TestSupport.screen(tab).contains(tab.getString(R.string.create_room_no_perm)));
		assertFalse(tab.findViewById(R.id.create_list_item_footer_layout).isClickable());
	}

	// ---------- 帮助 ----------

	/** 主页点“创建”页签，等房间列表和底部的创建行出来 */
	private static JoinRoomActivity createTab() throws Exception {
		JoinRoomActivity home = Robolectric.buildActivity(JoinRoomActivity.class).setup().get();
		home.findViewById(R.id.buttom_create_room).performClick();
		// The create row appears only after the room list has loaded.
		TestSupport.waitFor(() -> home.findViewById(R.id.create_list_item_footer_layout) != null);
		return home;
	}

	/** 点底部的创建行，打开下一页（主页随之关闭） */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T clickFooter(JoinRoomActivity home) throws Exception {
		home.findViewById(R.id.create_list_item_footer_layout).performClick();
		Intent started = waitStarted(home);
		assertTrue(home.isFinishing());
		// The page class is taken from the started intent; T is whatever the caller assigns it to,
		// so a different page would fail with a ClassCastException at the caller.
		Class<T> c = (Class<T>) Class.forName(started.getComponent().getClassName());
		return Robolectric.buildActivity(c, started).setup().get();
	}

	private static CreateRoomInfoActivity fillPersonalForm(CreateRoomActivity form, String name, String invited, int userCount)
			throws Exception {
		set(form, R.id.create_room_name, name);
		set(form, R.id.create_room_invited, invited);
		// The position is an index into the spinner's popup list, not the number of users.
		pick(form, R.id.create_room_usercount, userCount);
		form.findViewById(R.id.create_room_btn).performClick();
		CreateRoomInfoActivity info = Robolectric.buildActivity(CreateRoomInfoActivity.class, next(form)).setup().get();
		// The fee field stays empty until the fee reply arrives.
		TestSupport.waitFor(() -> text(info, R.id.create_room_info_feecount).length() > 0);
		return info;
	}

	/** 从人数按钮进企业通讯录，逐级点开部门选人，点“去创建”回到创建页 */
	private static CreateOrgRoomActivity pickMembers(CreateOrgRoomActivity form, String... names) throws Exception {
		form.findViewById(R.id.org_contact_user_list_btn).performClick();
		OrgContactActivity picker = Robolectric.buildActivity(OrgContactActivity.class, next(form)).setup().get();
		// 音量键不归这一页处理
		assertFalse(picker.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// 等发起权限的回复到了（外部联系人标签随之显示）再选人
		TestSupport.waitFor(() -> picker.findViewById(R.id.org_constact_outer).getVisibility() == View.VISIBLE);
		// The first name is inside 研发部, and the second inside its nested 测试组; names past the
		// second are ignored, and at least one is needed.
		tap(picker, "研发部");
		tap(picker, names[0]);
		if (names.length > 1) {
			tap(picker, "测试组");
			tap(picker, names[1]);
		}
		// The select button returns to CreateOrgRoomActivity, which loads again and is awaited.
		picker.findViewById(R.id.org_select_contact_btn).performClick();
		CreateOrgRoomActivity back = Robolectric.buildActivity(CreateOrgRoomActivity.class, next(picker)).setup().get();
		idle(back);
		return back;
	}

	/** 等企业通讯录列表里出现 name，点这一行 */
	private static void tap(Activity a, String name) throws Exception {
		// A one-element array lets the polling lambda keep the row; if several rows match, the
		// last one wins.
		int[] row = { -1 };
		TestSupport.waitFor(() -> {
			ListView l = (ListView) a.findViewById(R.id.constact_list);
			for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
				OrgContact c = (OrgContact) l.getAdapter().getItem(i);
				// Rows with type 0 are matched by name, all others by nickname.
				if (name.equals(c.type == 0 ? c.name : c.nickname)) {
					row[0] = i;
				}
			}
			return row[0] >= 0;
		});
		((ListView) a.findViewById(R.id.constact_list)).performItemClick(null, row[0], row[0]);
	}

	/** 点开下拉框，选第 pos 项 */
	private static void pick(Activity a, int spinnerId, int pos) {
		a.findViewById(spinnerId).findViewById(R.id.rl_spinner).performClick();
		// The spinner opens a popup window; its list is found through the latest popup that
		// Robolectric recorded.
		View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) items.findViewById(R.id.listview)).performItemClick(null, pos, pos);
	}

	/** 等页面的请求（进度框）结束 */
	private static void idle(Activity a) throws Exception {
		// Also passes when no dialog was ever shown.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** 主页或信息页启动的会议 */
	private static MeetingInfo meetingOf(Activity a) {
		// Drains started intents until the meeting one, consuming any others on the way; if none
		// is found, the test fails.
		for (Intent i; (i = next(a)) != null;) {
			if (ActiveMeeting7Activity.class.getName().equals(i.getComponent().getClassName())) {
				return (MeetingInfo) i.getSerializableExtra("data");
			}
		}
		throw new AssertionError("会议没有启动");
	}

	private static Intent waitStarted(Activity a) throws Exception {
		Intent[] started = new Intent[1];
		// The array lets the lambda hand the captured intent out.
		TestSupport.waitFor(() -> (started[0] = next(a)) != null);
		return started[0];
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String message(AlertDialog d) {
		// A null dialog gives null; a null message becomes the string "null" through
		// String.valueOf.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}
}
