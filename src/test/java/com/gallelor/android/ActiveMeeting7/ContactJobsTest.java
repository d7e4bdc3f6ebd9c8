/*
 * Exercises the personal address book under Robolectric. Before each test, setUp starts the
 * server, registers a phone address book provider and logs in as 13800000001. Tests move between
 * activities by hand: menu opens the ContactRrightMemu title menu and follows the intent it
 * starts, follow builds whatever activity was started last, and results go back to the caller
 * through receiveResult. Lists are read from the adapter of country_lvcountry, whose items are
 * Contact objects, through names, tick and row.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.view.SpinnerView;
import cn.com.lanrator.vo.Contact;
import stub.contacts.AddressBookProvider;

import java.util.ArrayList;
import java.util.List;

/** 个人通讯录：云端联系人、分组、增改删、手机通讯录导出、给建会选联系人 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	/**
	 * Kept so tests can add phone contacts before opening screens that read them.
	 */
	AddressBookProvider phoneBook;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		phoneBook = TestSupport.registerAddressBook();
		// Every test here runs as user 13800000001.
		TestSupport.login("13800000001", "abc123");
	}

	@Test
	public void addContactIntoNewGroupThenEditAndDelete() throws Exception {
		JoinRoomActivity home = contactsTab();
		ContactGroupActivity groups = menu(home, R.id.memu_contact_group, ContactGroupActivity.class);
		TestSupport.waitFor(() -> TestSupport.screen(groups).contains("家人"));
		groups.findViewById(R.id.add_contact_group).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.group_name)).setText("同学");
		press(add, AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> TestSupport.screen(groups).contains("同学"));

		EditContactActivity edit = menu(home, R.id.memu_add, EditContactActivity.class);
		text(edit, R.id.contact_name, "李雷");
		// "1391111" has 7 digits, so saving is refused locally before any request.
		text(edit, R.id.contact_mphone, "1391111");
		edit.findViewById(R.id.edit_contact_btn).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		text(edit, R.id.contact_mphone, "13911112222");
		edit.findViewById(R.id.contact_group).performClick();
		// 先出的是取分组时的进度框，等到带列表的分组选择框
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// The newly created group "同学" is expected at position 1 of the picker list.
		assertEquals("同学", pick.getListView().getAdapter().getItem(1));
		pick.getListView().performItemClick(null, 1, 1);
		press(pick, AlertDialog.BUTTON_POSITIVE);
		assertEquals("同学", text(edit, R.id.contact_group, null));
		edit.findViewById(R.id.edit_contact_btn).performClick();
		TestSupport.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful add clears the form and keeps the screen open for the next entry.
		assertEquals("", text(edit, R.id.contact_name, null));
		// 接着添加的人不带上一个人的分组
		text(edit, R.id.contact_name, "韩梅梅");
		text(edit, R.id.contact_mphone, "13922223333");
		edit.findViewById(R.id.edit_contact_btn).performClick();
		// The second contact is saved without a group; the cleared name field shows the save
		// finished.
		TestSupport.waitFor(() -> "".equals(text(edit, R.id.contact_name, null)));

		JoinRoomActivity home2 = contactsTab();
		// A fresh home screen reloads from the server; the group header is followed by the name
		// and phone of the contact in that group.
		assertTrue(TestSupport.screen(home2).contains("同学\n李雷\n13911112222"));
		assertEquals("[爸爸, 妈妈, 李雷, 韩梅梅, 同事老周]", names(home2));
		// Row 3 is 韩梅梅, whose catalog header "H" comes from the pinyin initial of her name.
		assertEquals("H", ((TextView) row(list(home2), 3).findViewById(R.id.catalog)).getText().toString());
		tick(home2, "李雷");
		EditContactActivity edit2 = menu(home2, R.id.memu_edit, EditContactActivity.class);
		// The edit screen loads the ticked contact, including its group, asynchronously.
		TestSupport.waitFor(() -> "同学".equals(text(edit2, R.id.contact_group, null)));
		text(edit2, R.id.contact_name, "李小雷");
		edit2.findViewById(R.id.edit_contact_btn).performClick();
		TestSupport.waitFor(edit2::isFinishing);
		// After saving an edit, the edit screen finishes and starts the home screen, which is
		// built here from that intent.
		JoinRoomActivity home3 = follow(edit2, JoinRoomActivity.class);
		TestSupport.waitFor(() -> TestSupport.screen(home3).contains("同学\n李小雷"));

		tick(home3, "李小雷");
		home3.findViewById(R.id.title_memu).performClick();
		Intent asked = shadowOf(home3).getNextStartedActivity();
		// The menu is built from the intent that home3 started, so the result can be matched to
		// that request later.
		ContactRrightMemu menu = Robolectric.buildActivity(ContactRrightMemu.class, asked).setup().get();
		menu.findViewById(R.id.memu_delete).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitFor(menu::isFinishing);
		// Passing the menu's result code back to home3 makes it reload the list without the
		// deleted contact; no data intent is needed.
		shadowOf(home3).receiveResult(asked, shadowOf(menu).getResultCode(), null);
		TestSupport.waitFor(() -> list(home3).getAdapter() != null && !names(home3).contains("李小雷"));
		assertEquals("[爸爸, 妈妈, 韩梅梅, 同事老周]", names(home3));
	}

	@Test
	public void renameAndRemoveGroup() throws Exception {
		ContactGroupActivity groups = menu(contactsTab(), R.id.memu_contact_group, ContactGroupActivity.class);
		TestSupport.waitFor(() -> TestSupport.screen(groups).contains("家人"));
		ListView list = groups.findViewById(R.id.contact_group_list);
		row(list, 0).findViewById(R.id.contact_group_edit_ll).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		// A name of blanks only is refused, so the check trims the input.
		text(rename.findViewById(R.id.group_name), "  ");
		press(rename, AlertDialog.BUTTON_POSITIVE);
		assertEquals("分组名称不能为空", ShadowToast.getTextOfLatestToast());
		text(rename.findViewById(R.id.group_name), "亲人");
		press(rename, AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitFor(() -> TestSupport.screen(groups).contains("亲人"));
		assertTrue(TestSupport.screen(contactsTab()).contains("亲人\n爸爸"));

		row(list, 0).findViewById(R.id.contact_group_remove_ll).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// Removing the only group empties the group list.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
		// 分组删了，组里的人回到按拼音排的未分组里
		assertEquals("[爸爸, 妈妈, 同事老周]", names(contactsTab()));
	}

	@Test
	public void exportPhoneBookToCloud() throws Exception {
		// 去掉横线后不足 11 位的号码不列出，11 位的按去掉横线后的号码列出
		phoneBook.add("客服热线", "400-820-8820");
		phoneBook.add("张伟", "139-0000-1111");
		phoneBook.add("1号店", "13600000011");
		phoneBook.add("2号店", "13600000012");
		JoinRoomActivity home = contactsTab();
		// The title's right button switches to the phone's own contacts; 陈强 and 王芳 are not added
		// here, so they come from the provider registered in setUp.
		home.findViewById(R.id.title_right_btn).performClick();
		TestSupport.waitFor(() -> TestSupport.screen(home).contains("王芳"));
		// 手机通讯录按拼音分段
		assertTrue(TestSupport.screen(home).contains("C\n陈强\n13787654321\nW\n王芳\n13912345678\nZ\n张伟\n13900001111"));
		// 数字开头的排在最后（#），彼此保持原来的次序
		assertEquals("[陈强, 王芳, 张伟, 1号店, 2号店]", names(home));
		assertFalse(TestSupport.screen(home).contains("客服热线"));
		// Goes back to the cloud list before opening the menu.
		home.findViewById(R.id.title_left_btn).performClick();

		LocalConstactActivity local = menu(home, R.id.memu_export, LocalConstactActivity.class);
		TestSupport.waitFor(() -> TestSupport.screen(local).contains("王芳"));
		assertTrue(TestSupport.screen(local).startsWith("手机通讯录"));
		local.findViewById(R.id.export_contact_btn).performClick();
		// Exporting with nothing selected is refused before any request.
		assertEquals("请先选择要导出的联系人", ShadowToast.getTextOfLatestToast());
		local.findViewById(R.id.selectall).performClick();
		local.findViewById(R.id.export_contact_btn).performClick();
		TestSupport.waitFor(() -> "导入成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the import, the new contacts appear in the cloud list, in the order shown.
		assertEquals("[爸爸, 妈妈, 陈强, 同事老周, 王芳, 张伟, 1号店, 2号店]", names(contactsTab()));
	}

	@Test
	public void pickTwoContactsForCreateRoom() throws Exception {
		JoinRoomActivity home = contactsTab();
		tick(home, "爸爸", "同事老周");
		assertTrue(TestSupport.screen(home).contains("已选择：2位"));
		home.findViewById(R.id.create_room_contact_btn).performClick();
		CreateRoomActivity create = follow(home, CreateRoomActivity.class);
		// The two ticked contacts' phones are passed to the create form, joined by a space.
		assertEquals("13700000001 13700000003", text(create, R.id.create_room_invited, null));

		create.findViewById(R.id.buttom_contact).performClick();
		Intent asked = shadowOf(create).getNextStartedActivity();
		// 通讯录还在载入时离开（转屏或切走），载入完才回来：不崩，回来时列表在
		List<Runnable> loading = new ArrayList<>();
		// Collects the picker's AsyncTask work in loading instead of running it, so setup()
		// finishes with the load still pending; passing null afterwards stops later tasks from
		// being captured.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		ActivityController<ConstactActivity> left = Robolectric.buildActivity(ConstactActivity.class, asked).setup();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The activity is paused, saves its state and is stopped before the load ends.
		left.pause().saveInstanceState(new Bundle()).stop();
		Thread load = new Thread(() -> loading.forEach(Runnable::run));
		load.start();
		load.join();
		// Runs the collected work off the main thread, then idles the main looper to deliver its
		// result to the stopped activity.
		shadowOf(Looper.getMainLooper()).idle();
		left.restart().resume();
		TestSupport.waitFor(() -> TestSupport.screen(left.get()).contains("(2)"));
		// A second picker built from the same intent is the one used for the actual choice.
		ConstactActivity picker = Robolectric.buildActivity(ConstactActivity.class, asked).setup().get();
		TestSupport.waitFor(() -> TestSupport.screen(picker).contains("(2)"));
		// Ticking toggles: 爸爸 came in already selected from the invited list and is unticked,
		// while 妈妈 is ticked, which leaves 妈妈 and 同事老周, that is 13700000002 and 13700000003.
		tick(picker, "爸爸", "妈妈");
		picker.findViewById(R.id.select_contact_btn).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(create).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("13700000002 13700000003", text(create, R.id.create_room_invited, null));
	}

	@Test
	public void searchByNameOrPinyin() throws Exception {
		JoinRoomActivity home = contactsTab();
		// "tong" matches 同事老周 through pinyin; "妈" matches by name.
		text(home.findViewById(R.id.filter_edit), "tong");
		assertEquals("[同事老周]", names(home));
		text(home.findViewById(R.id.filter_edit), "妈");
		assertEquals("[妈妈]", names(home));
		// 清空搜索后按分组排的全表，点哪行勾哪个人
		text(home.findViewById(R.id.filter_edit), "");
		assertEquals("[爸爸, 妈妈, 同事老周]", names(home));
		tick(home, "爸爸");
		// Row 0 is 爸爸; only the tapped row's Contact is marked isCheck.
		assertTrue(((Contact) list(home).getAdapter().getItem(0)).isCheck);
		assertFalse(((Contact) list(home).getAdapter().getItem(1)).isCheck);
	}

	@Test
	public void menuRefusesWrongSelectionAndDuplicateNumber() throws Exception {
		JoinRoomActivity home = contactsTab();
		// With target null the menu stays open, and only its toast is checked.
		menu(home, R.id.memu_edit, null);
		assertEquals("请选择要编辑的联系人", ShadowToast.getTextOfLatestToast());
		menu(home, R.id.memu_delete, null);
		assertEquals("请选择要删除的联系人", ShadowToast.getTextOfLatestToast());
		tick(home, "爸爸", "妈妈");
		menu(home, R.id.memu_edit, null);
		assertEquals("一次只能编辑一个联系人", ShadowToast.getTextOfLatestToast());

		EditContactActivity edit = menu(home, R.id.memu_add, EditContactActivity.class);
		text(edit, R.id.contact_name, "爸爸2");
		// 13700000001 already belongs to 爸爸, so the server refuses the save and the form keeps its
		// input.
		text(edit, R.id.contact_mphone, "13700000001");
		edit.findViewById(R.id.edit_contact_btn).performClick();
		TestSupport.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("爸爸2", text(edit, R.id.contact_name, null));
	}

	@Test
	public void pickerLimitAndEmptyBook() throws Exception {
		CreateRoomActivity create = Robolectric.buildActivity(CreateRoomActivity.class).setup().get();
		((SpinnerView) create.findViewById(R.id.create_room_usercount)).onItemClick(0); // 参会人数 3
		create.findViewById(R.id.buttom_contact).performClick();
		ConstactActivity picker = follow(create, ConstactActivity.class);
		TestSupport.waitFor(() -> TestSupport.screen(picker).contains("同事老周"));
		// Three ticks fill the limit of 3 chosen in the create form.
		tick(picker, "爸爸", "妈妈", "同事老周");
		// 两个页签的已选人数合计不能超过参会人数
		picker.findViewById(R.id.title_right_btn).performClick();
		TestSupport.waitFor(() -> TestSupport.screen(picker).contains("王芳"));
		// A fourth pick on the phone-contacts tab would pass the limit, so it is refused with a
		// toast.
		tick(picker, "王芳");
		assertEquals("选择的联系人超过了会议人数上限", ShadowToast.getTextOfLatestToast());

		JoinRoomActivity home = contactsTab();
		tick(home, "爸爸", "妈妈", "同事老周");
		// Deleting all three ticked contacts leaves the cloud address book empty.
		ContactRrightMemu menu = menu(home, R.id.memu_delete, null);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitFor(menu::isFinishing);
		// 空通讯录的提示行不是联系人，点不了
		assertFalse(list(contactsTab()).getAdapter().isEnabled(0));
		create.findViewById(R.id.buttom_contact).performClick();
		ConstactActivity empty = follow(create, ConstactActivity.class);
		// With an empty address book the picker finishes at once and starts
		// ExportConstactActivity, whose button leads to LocalConstactActivity.
		TestSupport.waitFor(empty::isFinishing);
		ExportConstactActivity export = follow(empty, ExportConstactActivity.class);
		export.findViewById(R.id.btn_export_constact).performClick();
		follow(export, LocalConstactActivity.class);
	}

	/**
	 * Each call builds a new home screen, so the list reflects the server's current data; it waits
	 * until the contacts tab has set its adapter.
	 */
	static JoinRoomActivity contactsTab() throws Exception {
		JoinRoomActivity home = Robolectric.buildActivity(JoinRoomActivity.class).setup().get();
		home.findViewById(R.id.buttom_invoice).performClick();
		TestSupport.waitFor(() -> list(home) != null && list(home).getAdapter() != null);
		return home;
	}

	static ListView list(Activity a) {
		// This is null until the contacts tab's view exists, which is why callers check it before
		// using the adapter.
		return a.findViewById(R.id.country_lvcountry);
	}

	/** 标题栏菜单里点一项；target 为 null 时留在菜单上（只弹提示） */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T menu(Activity from, int item, Class<T> target) {
		from.findViewById(R.id.title_memu).performClick();
		ContactRrightMemu menu = follow(from, ContactRrightMemu.class);
		menu.findViewById(item).performClick();
		// The unchecked cast returns the menu itself when target is null; otherwise the activity
		// the menu started is followed.
		return target == null ? (T) menu : follow(menu, target);
	}

	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Consumes the last started intent; if nothing was started, the intent is null and the
		// next line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** 点列表里这些人的行（勾选或取消） */
	static void tick(Activity a, String... names) throws Exception {
		TestSupport.waitFor(() -> list(a) != null && list(a).getAdapter() != null);
		for (String name : names) {
			for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
				if (((Contact) list(a).getAdapter().getItem(i)).contactName.equals(name)) list(a).performItemClick(null, i, i);
			}
		}
	}

	/**
	 * Builds a string such as "[爸爸, 妈妈]" from the adapter's current items.
	 */
	static String names(Activity a) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			out.append(i == 0 ? "" : ", ").append(((Contact) list(a).getAdapter().getItem(i)).contactName);
		}
		return "[" + out + "]";
	}

	static View row(ListView l, int i) {
		// Passing a null convertView makes the adapter build a fresh row for item i, even when
		// that row is not on screen.
		return l.getAdapter().getView(i, null, l);
	}

	/** 写入 value（null 时只读），返回框里的字 */
	static String text(Activity a, int id, String value) {
		return text(a.findViewById(id), value);
	}

	static String text(View v, String value) {
		// A null value leaves the text as it is, so the same call writes and reads.
		if (value != null) ((TextView) v).setText(value);
		return ((TextView) v).getText().toString();
	}

	/** 对话框按钮的回调是投递到主线程的 */
	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling before returning means callers can assert the callback's effects immediately.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
