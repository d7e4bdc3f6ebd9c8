/*
 * Opens the in-meeting screen through StartMeeting with a fixed MeetingInfo for room 10002. It
 * then drives the attendee dialog, the settings dialog, the whiteboard line-width dialog, phone
 * dial-in, and the enterprise invite flow. Other attendees are simulated by calling enterRoom on
 * the static engine, and results are read back from the engine's users and classStatus, from
 * ConfigService, and from the resource ids behind row icons. Static limits are set before open
 * where needed and reset in tearDown, which also destroys the activity, so state does not carry
 * into the next test.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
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

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.OrgContact;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;

import stub.soa.SoaServer;

/** 会议中：参会人列表与语音、设置、白板线宽、电话拨入、邀请企业成员 */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

	/**
	 * Used as the context for StartMeeting and for reading back saved config.
	 */
	Application app;
	/**
	 * Kept so tearDown can destroy the meeting screen; it stays null if a test never reaches open.
	 */
	ActivityController<ActiveMeeting7Activity> controller;
	ActiveMeeting7Activity meeting;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// These two are static fields that some tests set before open, so they are put back to 0
		// and false after every test.
		ActiveMeeting7Activity.m_MaxBandWidth = 0;
		ActiveMeeting7Activity.m_isCanEncodeH265 = false;
		if (controller != null) {
			controller.destroy();
		}
	}

	/** 张三在会议室列表点开自己的会议室 10002：StartMeeting 打开会议界面 */
	void open(int userType) {
		// userType is the only varying field. Tests pass 1 where voice and host-mode switching are
		// allowed, and 0 for an ordinary attendee who is refused.
		MeetingInfo info = new MeetingInfo();
		info.roomId = 10002;
		info.roompass = "147258";
		info.username = "zhangsan";
		info.userpass = "123456";
		info.nickname = "张三";
		info.enterprisename = "星河科技";
		info.userType = userType;
		new StartMeeting().start(app, info);
		// StartMeeting only queues an intent on the application; building an activity from that
		// intent is what creates the screen.
		controller = Robolectric.buildActivity(ActiveMeeting7Activity.class, shadowOf(app).getNextStartedActivity()).setup();
		meeting = controller.get();
	}

	static void idle() {
		// Runs tasks posted to the main looper, so dialogs and rows reflect engine changes before
		// they are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点“参会人”，返回列表对话框 */
	Dialog userList() {
		meeting.findViewById(R.id.imm_button_userlist).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** 列表对话框里第 i 行 */
	View row(Dialog dlg, int i) {
		ListView lv = (ListView) dlg.findViewById(R.id.imm_gridview_meetingid);
		// populateItems makes the shadow create the row views; without it getChildAt could return
		// null because no layout pass happens.
		shadowOf(lv).populateItems();
		return lv.getChildAt(i);
	}

	static String text(Dialog dlg, int id) {
		return ((TextView) dlg.findViewById(id)).getText().toString();
	}

	static String name(View row) {
		return ((TextView) row.findViewById(R.id.imm_userName)).getText().toString();
	}

	static int icon(View row, int id) {
		// getCreatedFromResId returns the resource the drawable was loaded from, so icons can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** 引擎报告另一用户进入会议室 */
	int enter(String nickName, int camCount) {
		// Returns the id that keys the new user in mEngine.users; camCount sets how many camera
		// channels the user offers.
		int id = ActiveMeeting7Activity.mEngine.enterRoom(nickName, 0, UserStatus.ST_HAVE_CAMERA, camCount);
		idle();
		return id;
	}

	@Test
	public void attendeesAndVoiceSwitch() {
		open(1);
		// The title line is expected to show the room number and the local nickname.
		assertTrue(TestSupport.screen(meeting).contains("会议室：10002    张三"));
		int lisi = enter("李四", 1);
		Dialog dlg = userList();
		// Two rows means the local user plus the one simulated entrant, with the local user first.
		assertEquals(2, ((ListView) dlg.findViewById(R.id.imm_gridview_meetingid)).getAdapter().getCount());
		assertEquals("张三", name(row(dlg, 0)));
		assertEquals("李四", name(row(dlg, 1)));
		// A new attendee starts muted. The host's click sets the ST_VOICECAST bit on that user,
		// switches the icon, and names the user in the tip line.
		assertEquals(R.drawable.imm_audio_close, icon(row(dlg, 1), R.id.imm_imageAudio));
		row(dlg, 1).findViewById(R.id.imm_imageAudio).performClick();
		idle();
		assertTrue((ActiveMeeting7Activity.mEngine.users.get(lisi).status & UserStatus.ST_VOICECAST) != 0);
		assertEquals(R.drawable.imm_audio_open, icon(row(dlg, 1), R.id.imm_imageAudio));
		assertEquals("李四" + meeting.getString(R.string.imm_att_voice_open), text(dlg, R.id.imm_tip_message_text));
		// 自己的语音不在这里切换
		row(dlg, 0).findViewById(R.id.imm_imageAudio).performClick();
		assertEquals(meeting.getString(R.string.imm_att_setvoice_main), text(dlg, R.id.imm_tip_message_text));
	}

	@Test
	public void hostModeCastsVideoOfPickedChannel() {
		open(1);
		// This entrant offers two cameras, so the channel list has something to choose from.
		int lisi = enter("李四", 2);
		Dialog dlg = userList();
		dlg.findViewById(R.id.imm_room_mode_layout).performClick();
		idle();
		// Clicking the mode row switches the class to admin mode and changes the label to its
		// close action.
		assertEquals(UserStatus.TUT_ADMIN_MODE, ActiveMeeting7Activity.mEngine.classStatus);
		assertEquals(meeting.getString(R.string.imm_room_mode_close_master), text(dlg, R.id.imm_room_mode));
		assertEquals(R.drawable.imm_audio_open, icon(row(dlg, 0), R.id.imm_imageAudio));// 主持人模式下主持人发言
		// 李四有两个摄像头：选择第二个通道广播
		row(dlg, 1).findViewById(R.id.imm_imageVideo).performClick();
		ListView channels = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.imm_listview_videoselect);
		// Three rows for two cameras means one row comes before the channels, so position 2
		// selects channel index 1, which isShowing then confirms.
		assertEquals(3, channels.getAdapter().getCount());
		shadowOf(channels).performItemClick(2);
		idle();
		assertTrue(ActiveMeeting7Activity.mEngine.isShowing(lisi, 1));
		assertEquals(R.drawable.imm_video_open, icon(row(dlg, 1), R.id.imm_imageVideo));
	}

	@Test
	public void ordinaryAttendeeCannotSwitchVoice() {
		open(0);
		int lisi = enter("李四", 1);
		Dialog dlg = userList();
		row(dlg, 1).findViewById(R.id.imm_imageAudio).performClick();
		idle();
		assertEquals(0, ActiveMeeting7Activity.mEngine.users.get(lisi).status & UserStatus.ST_VOICECAST);
		assertEquals(meeting.getString(R.string.imm_att_isadmin_open_voice), text(dlg, R.id.imm_tip_message_text));
	}

	@Test
	public void frameRateIsSavedAndShownAgain() {
		// Set before open so the screen sees it when it is built.
		ActiveMeeting7Activity.m_isCanEncodeH265 = true;// 能编 H.265，但摄像头不支持，设置里没有这一行；用户没开 H.265
		open(1);
		meeting.findViewById(R.id.imm_button_setting).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The rate starts at 15. One click on that row raises it to 20, then video display and
		// network upload are toggled, and OK saves. The saved rate, the 20fps label and H.264 are
		// then expected on screen.
		assertEquals("15", text(dlg, R.id.imm_tv_camara_fps));
		dlg.findViewById(R.id.imm_linearLayoutset2).performClick();
		dlg.findViewById(R.id.imm_linearLayoutsetshowvideo).performClick();
		dlg.findViewById(R.id.imm_linearLayoutsetupnet).performClick();
		dlg.findViewById(R.id.imm_set_layout1_ok).performClick();
		idle();
		assertEquals(20, ConfigService.LoadConfig(app).frameRate);
		assertTrue(TestSupport.screen(meeting), TestSupport.screen(meeting).contains("20fps"));
		assertTrue(TestSupport.screen(meeting), TestSupport.screen(meeting).contains("H.264"));
		meeting.findViewById(R.id.imm_button_setting).performClick();
		dlg = ShadowDialog.getLatestDialog();
		// Reopening the dialog must show the saved values, not the defaults.
		assertEquals("20", text(dlg, R.id.imm_tv_camara_fps));
		assertEquals("开启", text(dlg, R.id.imm_tv_upnettv));
	}

	@Test
	public void bandwidthStaysUnderRoomCap() {
		// The saved flow of 2048 is above the room cap of 384. Opening the settings shows 384 and
		// also writes 384 back to config.
		ConfigService.SaveConfig(app, new ConfigEntity() {{ flow = 2048; }});
		ActiveMeeting7Activity.m_MaxBandWidth = 384;// 会议服务器给的带宽上限
		open(1);
		meeting.findViewById(R.id.imm_button_setting).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("384 kbps", text(dlg, R.id.imm_setting_camara_flow));
		assertEquals(384, ConfigService.LoadConfig(app).flow);
		// One click on this row steps the flow down to 128 kbps.
		dlg.findViewById(R.id.imm_linearLayoutset5).performClick();
		assertEquals("128 kbps", text(dlg, R.id.imm_setting_camara_flow));
	}

	@Test
	public void lineWidth() {
		open(1);
		meeting.findViewById(R.id.imm_all_menu_electronic_whiteboard).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		EditText width = (EditText) dlg.findViewById(R.id.line_set_edit);
		// The width starts at 1. An empty entry gives a toast, and a valid "5" is applied to the
		// whiteboard surface.
		assertEquals("1", width.getText().toString());
		width.setText("");
		dlg.findViewById(R.id.line_set_ok_id).performClick();
		assertEquals("请输入线宽值", ShadowToast.getTextOfLatestToast());
		width.setText("5");
		dlg.findViewById(R.id.line_set_ok_id).performClick();
		assertEquals(5, ActiveMeeting7Activity.surfaceEwb.getLineWidth());
	}

	@Test
	public void phoneCallJoinsTheRoom() {
		open(1);
		meeting.findViewById(R.id.imm_adduserphone).performClick();
		CallPhoneActivity call = Robolectric.buildActivity(CallPhoneActivity.class, shadowOf(meeting).getNextStartedActivity()).setup().get();
		EditText phone = (EditText) call.findViewById(R.id.imm_call_phone_editid);
		// A five-digit number is rejected with the re-enter prompt, while the 11-digit number is
		// added as one list entry.
		phone.setText("12345");
		call.findViewById(R.id.imm_add_phone_id).performClick();
		assertEquals(call.getString(R.string.imm_comm_input_phoneagain), ShadowToast.getTextOfLatestToast());
		phone.setText("13900000009");
		call.findViewById(R.id.imm_add_phone_id).performClick();
		assertEquals(1, ((ListView) call.findViewById(R.id.imm_lv_myroom_myroom)).getAdapter().getCount());
		// Placing the call closes the dial screen; after idling, the number appears as the second
		// attendee row.
		call.findViewById(R.id.imm_call_phone_id).performClick();
		assertTrue(call.isFinishing());
		idle();
		assertEquals("13900000009", name(row(userList(), 1)));
	}

	@Test
	public void inviteOrgMember() throws Exception {
		// Logged in as an enterprise user so that the organisation contact list can load.
		TestSupport.login("zhangsan@星河科技", "123456");
		open(1);
		userList().findViewById(R.id.imm_adduser).performClick();
		Intent asked = shadowOf(meeting).getNextStartedActivity();
		OrgContactMeetingActivity org = Robolectric.buildActivity(OrgContactMeetingActivity.class, asked).setup().get();
		// 音量键不关掉这一页，也交给系统
		assertFalse(org.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The volume key must not finish this screen.
		assertFalse(org.isFinishing());
		// The department row is picked first to reach its members, then the person.
		pick(org, "研发部");
		pick(org, "李四");
		org.findViewById(R.id.org_select_contact_btn).performClick();
		InventOrgMeetingUserActivity invite = Robolectric.buildActivity(InventOrgMeetingUserActivity.class,
				shadowOf(org).getNextStartedActivity()).setup().get();
		invite.findViewById(R.id.org_invite_sent).performClick();
		// Sending finishes the page once the server has answered. The stub records one invite
		// carrying the invitee's phone and room 10002, and a confirmation alert is shown.
		TestSupport.waitFor(() -> invite.isFinishing());
		assertEquals(1, SoaServer.invites.size());// 李四 13900000002 受邀进 10002
		assertTrue(SoaServer.invites.get(0), SoaServer.invites.get(0).matches(".*\"attendee\":\"13900000002\".*10002.*"));
		assertEquals(meeting.getString(R.string.opt_ok1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// 添加外部联系人时屏幕旋转，页面照样重建
		ActivityController<OrgContactMeetingActivity> again = Robolectric.buildActivity(OrgContactMeetingActivity.class, asked).setup();
		TestSupport.waitFor(() -> find(again.get(), "研发部") >= 0);
		again.get().findViewById(R.id.org_constact_outer).performClick();
		TestSupport.waitFor(() -> again.get().getSupportFragmentManager().findFragmentByTag("OrgConstactOuterMeetingFragment") != null);
		ListView outer = again.get().getSupportFragmentManager().findFragmentByTag("OrgConstactOuterMeetingFragment").getView().findViewById(R.id.constact_list);
		TestSupport.waitFor(() -> outer.getAdapter() != null);
		outer.getAdapter().getView(outer.getAdapter().getCount() - 1, null, outer).findViewById(R.id.constact_add).performClick();
		TestSupport.waitFor(() -> again.get().findViewById(R.id.org_contact_outer_name) != null);
		again.recreate();
		idle();
	}

	/** 等企业通讯录载入后点名字为 name 的一行 */
	void pick(OrgContactMeetingActivity org, String name) throws Exception {
		// Waits until the row exists, then clicks it at the index find returns.
		TestSupport.waitFor(() -> find(org, name) >= 0);
		shadowOf((ListView) org.findViewById(R.id.constact_list)).performItemClick(find(org, name));
		idle();
	}

	int find(OrgContactMeetingActivity org, String name) {
		ListView list = (ListView) org.findViewById(R.id.constact_list);
		// A null list, a disabled list or a null adapter counts as not ready, and the method
		// returns -1 so waitFor keeps waiting.
		for (int i = 0; list != null && list.isEnabled() && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			OrgContact oc = (OrgContact) list.getAdapter().getItem(i);
			// Rows match on either name or nickname, so the same lookup finds both department rows
			// and person rows.
			if (name.equals(oc.name) || name.equals(oc.nickname)) {
				return i;
			}
		}
		return -1;
	}
}
