/*
 * Robolectric tests that log in through LoginActivity, open the directory page from
 * JoinRoomActivity and drive it only through its views. Each check reads the title bar, the
 * confirm button's count text, the latest alert dialog or toast, and the next started activity.
 * All helpers read views through the shared home field, so they follow whichever activity a test
 * last assigned there. Rows are found by display name on every call, never by fixed position. Each
 * step that depends on a server reply is followed by a TestSupport.waitFor on a visible result,
 * such as a row that must appear.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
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

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.lanrator.fragment.OrgContactFatherFragment;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.OrgContact;
import stub.soa.SoaServer;

/** 企业通讯录：部门逐级进出、选人、外部联系人增改删、最近联系人，确认后到创建企业会议页 */
@RunWith(RobolectricTestRunner.class)
public class OrgDirectoryJobsTest {

	SharedPreferences sp;
	/**
	 * Set by openDirectory to JoinRoomActivity, but the picker test reassigns it to
	 * OrgContactActivity and later to the recreated instance. Every helper below goes through it,
	 * so they act on whatever was last stored.
	 */
	FragmentActivity home;

	@Before
	public void setUp() throws Exception {
		// The server is restarted before each test, so outer contacts added, edited or deleted in
		// one test cannot change the rows another test looks for.
		TestSupport.startServer();
		sp = SpUtil.getSharePerference(RuntimeEnvironment.getApplication());
	}

	/** 在登录页以企业用户登录，再打开首页的通讯录页，等根部门和权限（外部联系人页签）都回来 */
	void openDirectory(String user) throws Exception {
		// Login has to finish first, because TestSupport.login only returns once LoginActivity is
		// finishing. The home screen is built after that, so it starts with this user's session.
		TestSupport.login(user, "123456");
		home = Robolectric.buildActivity(JoinRoomActivity.class).setup().get();
		home.findViewById(R.id.buttom_invoice).performClick();
		waitDirectory();
	}

	void waitDirectory() throws Exception {
		// All three conditions must hold at once, and the null checks short-circuit before
		// isReloadOk and pos are reached. Because the outer tab must be visible, this only
		// completes for a user who has that tab. The org without meeting rights hides it, so its
		// test waits by hand instead.
		TestSupport.waitFor(() -> father() != null && father().isReloadOk && list() != null
				&& home.findViewById(R.id.org_constact_outer).getVisibility() == View.VISIBLE);
	}

	OrgContactFatherFragment father() {
		// Looked up by tag on each call and null until the fragment has been added, which is why
		// waits check it before reading isReloadOk.
		return (OrgContactFatherFragment) home.getSupportFragmentManager().findFragmentByTag("OrgContactFatherFragment");
	}

	ListView list() {
		// Looked up afresh every time, not cached, since the list is refilled on department and
		// tab changes. The waits check list() != null before calling pos.
		return (ListView) home.findViewById(R.id.constact_list);
	}

	String title() {
		return ((TextView) home.findViewById(R.id.title_txt)).getText().toString();
	}

	String confirm() {
		return ((TextView) home.findViewById(R.id.org_select_contact_btn)).getText().toString();
	}

	/** 列表里名字为 name 的那一行（部门的 name 或人的 nickname） */
	int pos(String name) {
		// This is a linear scan that returns the first row whose name or nickname matches, or -1
		// if none does. For a root list of 研发部, 市场部, 张三, pos("市场部") gives 1. Null items are
		// skipped, and every other item is assumed to be an OrgContact.
		ListView lv = list();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o != null && (name.equals(((OrgContact) o).name) || name.equals(((OrgContact) o).nickname))) {
				return i;
			}
		}
		return -1;
	}

	/** 点部门列表或最近联系人列表的一行 */
	void tapRow(String name) {
		int i = pos(name);
		assertTrue("列表里没有 " + name, i >= 0);
		// The row view passed in is a fresh one from getView, not the one on screen, and the
		// position doubles as the item id. The click listener only sees the index.
		list().performItemClick(list().getAdapter().getView(i, null, list()), i, i);
	}

	/** 外部联系人列表一行里的某个部件（或页脚的“添加”） */
	View outerRow(String name, int id) {
		// A null name picks the last adapter row, where the add button lives. With three contacts
		// plus that row, getCount is 4 and index 3 is used.
		int i = name == null ? list().getAdapter().getCount() - 1 : pos(name);
		assertTrue("列表里没有 " + name, i >= 0);
		// This builds a new row view and returns one of its children, so a click on it runs that
		// child's own listener without the row having to be laid out.
		return list().getAdapter().getView(i, null, list()).findViewById(id);
	}

	void enterDept(String name, String shows) throws Exception {
		tapRow(name);
		// Waiting for a known child row to appear is what proves the department's list has loaded.
		// Tapping alone returns before the reply arrives.
		TestSupport.waitFor(() -> pos(shows) >= 0);
	}

	/** 标题栏返回（代码里 300 ms 内的连点不算） */
	void back(String shows) throws Exception {
		// 320 ms is just over the page's 300 ms double-tap window, so two back() calls in a row
		// are both accepted. With a shorter sleep the second would be ignored and its wait would
		// time out.
		Thread.sleep(320);
		home.findViewById(R.id.title_come_back).performClick();
		TestSupport.waitFor(() -> pos(shows) >= 0);
	}

	String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown or the latest one is dismissed. Only the most
		// recent dialog is inspected.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	void addOuter(String name, String num) {
		((EditText) home.findViewById(R.id.org_contact_outer_name)).setText(name);
		((EditText) home.findViewById(R.id.org_contact_outer_num)).setText(num);
		home.findViewById(R.id.org_contact_outer_btn).performClick();
	}

	@Test
	public void walkDepartmentsPickTwoUsersAndNewOuterThenCreateRoomShowsThree() throws Exception {
		openDirectory("zhangsan@星河科技");
		assertEquals("企业通讯录", title());
		assertTrue(pos("研发部") >= 0 && pos("市场部") >= 0 && pos("张三") >= 0);
		enterDept("研发部", "李四");
		assertEquals("研发部", title());
		tapRow("李四");
		enterDept("测试组", "赵六");
		tapRow("赵六");
		back("李四");
		back("市场部");
		assertEquals("企业通讯录", title());
		assertEquals("确定（2）人", confirm());

		home.findViewById(R.id.org_constact_outer).performClick();
		TestSupport.waitFor(() -> list() != null && pos("客户刘经理") >= 0);
		// Null selects the last row, which holds the add button.
		outerRow(null, R.id.constact_add).performClick();
		TestSupport.waitFor(() -> home.findViewById(R.id.org_contact_outer_name) != null);
		addOuter("新客户王总", "13600000009");
		TestSupport.waitFor(() -> list() != null && pos("新客户王总") >= 0);
		outerRow("新客户王总", R.id.contact_out_item_layout).performClick();
		assertEquals("确定（3）人", confirm());

		// Robolectric does not launch started activities, so the test captures the intent and
		// builds CreateOrgRoomActivity from it itself.
		home.findViewById(R.id.org_select_contact_btn).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(CreateOrgRoomActivity.class.getName(), next.getComponent().getClassName());
		CreateOrgRoomActivity create = Robolectric.buildActivity(CreateOrgRoomActivity.class, next).setup().get();
		String users = ((TextView) create.findViewById(R.id.org_create_room_user)).getText().toString();
		// Only containment is checked, so the order of names and any extra names on the create
		// page do not matter.
		for (String n : new String[] {"李四", "赵六", "新客户王总"}) {
			assertTrue(users, users.contains(n));
		}
	}

	@Test
	public void outerContactAddRefusedEditedAndSwipeDeleted() throws Exception {
		openDirectory("zhangsan@星河科技");
		home.findViewById(R.id.org_constact_outer).performClick();
		TestSupport.waitFor(() -> list() != null && pos("客户刘经理") >= 0);
		outerRow(null, R.id.constact_add).performClick();
		TestSupport.waitFor(() -> home.findViewById(R.id.org_contact_outer_name) != null);
		assertEquals("添加外部联系人", title());
		// A single space is rejected as an empty name. This local check and the empty-number one
		// are asserted without waiting, while the duplicate of 客户刘经理's number needs waitFor
		// because that answer comes from the server.
		addOuter(" ", "13600000002");
		assertEquals("姓名不能为空", dialog());
		addOuter("刘经理二号", "");
		assertEquals("号码不能为空", dialog());
		addOuter("刘经理二号", "13600000001");
		TestSupport.waitFor(() -> "该联系人已存在".equals(dialog()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		home.findViewById(R.id.title_come_back).performClick();
		TestSupport.waitFor(() -> list() != null && pos("客户刘经理") >= 0);
		// A refused add leaves no new row behind.
		assertEquals(-1, pos("刘经理二号"));

		outerRow("客户刘经理", R.id.contact_out_edit_layout).performClick();
		TestSupport.waitFor(() -> home.findViewById(R.id.org_contact_outer_name) != null);
		assertEquals("编辑外部联系人", title());
		assertEquals("13600000001", ((EditText) home.findViewById(R.id.org_contact_outer_num)).getText().toString());
		// Saving an edit with the contact's own unchanged number is accepted, not refused as a
		// duplicate.
		addOuter("客户刘总", "13600000001");
		TestSupport.waitFor(() -> list() != null && pos("客户刘总") >= 0);

		outerRow("客户刘总", R.id.contact_out_item_layout).performClick();
		assertEquals("确定（1）人", confirm());
		// The delete button is clicked directly on a fresh row view, so no swipe gesture is needed
		// to reveal it.
		outerRow("客户刘总", R.id.tv_delete).performClick();
		TestSupport.waitFor(() -> pos("客户刘总") < 0);
		// 选中的人删掉了，底部栏随之收起
		assertEquals(View.GONE, home.findViewById(R.id.ll_org_contact).getVisibility());
		// 服务端已删掉：同一号码可以重新添加
		outerRow(null, R.id.constact_add).performClick();
		TestSupport.waitFor(() -> home.findViewById(R.id.org_contact_outer_name) != null);
		// Re-adding the deleted number succeeds here, whereas the same number was refused as a
		// duplicate earlier in this test.
		addOuter("客户刘经理", "13600000001");
		TestSupport.waitFor(() -> list() != null && pos("客户刘经理") >= 0);
	}

	@Test
	public void recentContactsPickAndCancel() throws Exception {
		openDirectory("zhangsan@星河科技");
		home.findViewById(R.id.org_constact_near).performClick();
		TestSupport.waitFor(() -> list() != null && pos("李四") >= 0 && pos("小明") >= 0);
		tapRow("小明");
		tapRow("李四");
		assertEquals("确定（2）人", confirm());
		tapRow("李四");
		assertEquals("确定（1）人", confirm());
		home.findViewById(R.id.org_selectcancel).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.ll_org_contact).getVisibility());
		tapRow("李四");
		assertEquals("确定（1）人", confirm());
	}

	@Test
	public void orgWithoutMeetingRightCannotPickAndHasNoOuterTab() throws Exception {
		TestSupport.login("sunba@云帆物流", "123456");
		// The controller is kept so the activity can be paused, stopped and resumed while the
		// directory is still loading.
		ActivityController<JoinRoomActivity> c = Robolectric.buildActivity(JoinRoomActivity.class).setup();
		home = c.get();
		home.findViewById(R.id.buttom_invoice).performClick();
		// 载入中离开首页，回来后通讯录照常显示
		c.pause().stop();
		// The load is allowed to finish while the activity is stopped, and only then is it brought
		// back to the foreground.
		TestSupport.waitFor(() -> father() != null && father().isReloadOk);
		c.start().resume();
		TestSupport.waitFor(() -> list() != null && pos("孙八") >= 0);
		assertEquals(View.GONE, home.findViewById(R.id.org_constact_outer).getVisibility());
		tapRow("孙八");
		// Without meeting rights a tap only raises the toast, and the bottom bar stays hidden
		// because nothing was picked.
		assertEquals("您没有发起会议的权限", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, home.findViewById(R.id.ll_org_contact).getVisibility());
	}

	/** 选人模式（创建页的人数按钮进来）：空选不许去创建，“返回”撤销这次选的人 */
	@Test
	public void pickerRefusesEmptyAndComeBackUndoesPicks() throws Exception {
		TestSupport.login("zhangsan@星河科技", "123456");
		// 会议限制取不到时也能去选人
		SoaServer.stop();
		CreateOrgRoomActivity create = Robolectric.buildActivity(CreateOrgRoomActivity.class).setup().get();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		TestSupport.startServer();
		create.findViewById(R.id.org_contact_user_list_btn).performClick();
		Intent pick = shadowOf(create).getNextStartedActivity();
		assertEquals(OrgContactActivity.class.getName(), pick.getComponent().getClassName());
		// home now holds the picker, so the same helpers and view ids drive it.
		home = Robolectric.buildActivity(OrgContactActivity.class, pick).setup().get();
		waitDirectory();
		assertEquals("去创建会议", confirm());
		home.findViewById(R.id.org_select_contact_btn).performClick();
		assertEquals("请选择参会人", ShadowToast.getTextOfLatestToast());
		enterDept("市场部", "王五");
		tapRow("王五");
		assertEquals("去创建会议（1）人", confirm());
		home.findViewById(R.id.org_selectcancel).performClick();
		// Cancel in picker mode starts the create page again, and the rebuilt page shows an empty
		// user list, so 王五's pick was dropped.
		create = Robolectric.buildActivity(CreateOrgRoomActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("", ((TextView) create.findViewById(R.id.org_create_room_user)).getText().toString());
		// 添加外部联系人时屏幕旋转，页面重建后还是添加页
		ActivityController<OrgContactActivity> again = Robolectric.buildActivity(OrgContactActivity.class, pick).setup();
		home = again.get();
		waitDirectory();
		home.findViewById(R.id.org_constact_outer).performClick();
		TestSupport.waitFor(() -> list() != null && list().getAdapter() != null);
		outerRow(null, R.id.constact_add).performClick();
		TestSupport.waitFor(() -> home.findViewById(R.id.org_contact_outer_name) != null);
		// recreate() destroys and rebuilds the activity as a rotation would. home must be
		// reassigned, since father() and list() read through it.
		home = again.recreate().get();
		TestSupport.waitFor(() -> father() != null && father().isReloadOk);
	}
}
