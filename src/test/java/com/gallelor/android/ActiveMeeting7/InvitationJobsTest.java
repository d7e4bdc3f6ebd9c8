/*
 * Drives the handling of push invitations from start to finish against the local stub server. Each
 * test first logs in or stays logged out, and may pick an invitation mode on the NotifyInvite
 * screen. It then starts DemoIntentService with a UTF-8 payload, the same way the push SDK
 * delivers one. Results are read from three places: activities queued on the application, the home
 * screen badge, and shared preferences under DemoIntentService's keys. chooseNotify must run
 * before push, because the saved mode decides whether a dialog opens or only the badge changes.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.DemoIntentService;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import stub.soa.SoaServer;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.GTIntentService;

/** 推送邀请：DemoIntentService 按“弹出选择/仅通知”打开 JoinMeetingSelectActivity 或给首页加角标；未登录不处理 */
@RunWith(RobolectricTestRunner.class)
public class InvitationJobsTest {

	// 服务端 addAttendee 为受邀人留下的推送内容（张三邀请李四进 10007）
	static final String INVITE = "{\"roomId\":10007,\"roomPass\":\"520131\",\"inviter\":\"张三\",\"roomName\":\"项目周会\","
			+ "\"startTime\":\"2024-01-01 09:00:00\",\"orgname\":\"星河科技\"}";

	/**
	 * Both helpers and assertions use this context: push builds its Intent against it, and
	 * shadowOf(app) reads the queue of activities it started.
	 */
	Application app;
	/**
	 * Holds the preference file that DemoIntentService writes declined or notify-only rooms into;
	 * the logged-out test reads it back.
	 */
	SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		// Started before anything else so that later logins and requests in the test have a server
		// to reach.
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		sp = SpUtil.getSharePerference(app);
	}

	/** 设置页“邀请通知”里选一项，点标题返回保存 */
	void chooseNotify(int layoutId) {
		// The mode row is clicked before the title back button, because leaving the screen is what
		// saves the choice; reversing the two clicks would keep the old mode.
		NotifyInvite notify = Robolectric.buildActivity(NotifyInvite.class).setup().get();
		notify.findViewById(layoutId).performClick();
		notify.findViewById(R.id.title_come_back).performClick();
	}

	/** 个推 SDK 收到透传消息时启动服务的方式 */
	void push(String payload) {
		// The payload travels as UTF-8 bytes under the SDK's payload extra, so the Chinese names
		// in the JSON must decode back unchanged.
		Intent intent = new Intent(app, DemoIntentService.class)
				.putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8));
		// Tests read the started-activity queue right after this returns, so they rely on the
		// service acting within startCommand.
		Robolectric.buildService(DemoIntentService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void selectShowsInviterAndAcceptOpensMeeting() throws Exception {
		TestSupport.login("lisi@星河科技", "123456");
		chooseNotify(R.id.notify_select_layout);
		push(INVITE);
		// In select mode the push alone must queue JoinMeetingSelectActivity; that intent is then
		// built into a real activity so its views can be checked.
		Intent select = shadowOf(app).getNextStartedActivity();
		assertEquals(JoinMeetingSelectActivity.class.getName(), select.getComponent().getClassName());
		JoinMeetingSelectActivity dlg = Robolectric.buildActivity(JoinMeetingSelectActivity.class, select).setup().get();
		assertEquals("张三", ((TextView) dlg.findViewById(R.id.invite_username)).getText().toString());
		// Accepting finishes the dialog and queues the meeting screen with a MeetingInfo under
		// "data". The login string user@enterprise is expected back split into username and
		// enterprisename. Because the invite's enterprise equals the login's, isAnonymous is 0.
		dlg.findViewById(R.id.ok).performClick();
		assertTrue(dlg.isFinishing());
		Intent meet = shadowOf(app).getNextStartedActivity();
		MeetingInfo info = (MeetingInfo) meet.getSerializableExtra("data");
		assertEquals("星河科技|lisi", info.enterprisename + "|" + info.username);
		assertEquals(0, info.isAnonymous);
		ActivityController<ActiveMeeting7Activity> meeting = Robolectric.buildActivity(ActiveMeeting7Activity.class, meet).setup();
		assertTrue(TestSupport.screen(meeting.get()), TestSupport.screen(meeting.get()).contains("会议室：10007"));
		// Destroyed here because this test builds the meeting screen itself rather than through a
		// shared controller.
		meeting.destroy();
	}

	@Test
	public void notifyOnlyCountsRoomInBadge() throws Exception {
		TestSupport.login("lisi@星河科技", "123456");
		chooseNotify(R.id.notify_only_layout);
		JoinRoomActivity home = Robolectric.buildActivity(JoinRoomActivity.class).setup().get();
		View badge = home.findViewById(R.id.notify_room_point_layout);
		TextView num = (TextView) home.findViewById(R.id.notify_room_point_num);
		// Before any invite the count text settles at "0" and the badge layout stays hidden.
		TestSupport.waitFor(() -> "0".equals(num.getText().toString()));
		assertEquals(View.GONE, badge.getVisibility());
		// 切到别的页签再回来（两次），之后的邀请不用下拉也出现在看得见的列表上
		for (int i = 0; i < 2; i++) {
			home.findViewById(R.id.buttom_user_setting).performClick();
			home.findViewById(R.id.buttom_join_room).performClick();
			TestSupport.waitFor(() -> TestSupport.screen(home).contains("项目周会"));
		}
		// 张三把李四请进他的会议室 10002，推送服务端留下的内容
		Request invite = new Request();
		invite.context = app;
		invite.requestUrl = R.string.api_method_invite;
		invite.jsonParser = new IntegerParser();
		invite.requestDataMap = new TreeMap<String, String>(Map.of("userId", "201", "roomId", "10002", "attendees", "lisi"));
		new SOAServiceUtils().getDataFromServer(invite, (result, status, info) -> { });
		// Entry 0 of SoaServer.invites is a JSON record; its "payload" field is what the push
		// service would hand to DemoIntentService.
		push(JSON.parseObject(SoaServer.invites.get(0)).getString("payload"));
		// Notify-only mode starts no activity. The room is expected to show up in the visible list
		// without a pull, and the badge turns visible with count "1".
		assertNull(shadowOf(app).getNextStartedActivity());
		TestSupport.waitFor(() -> TestSupport.screen(home).contains("张三的会议室"));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", num.getText().toString());
	}

	@Test
	public void bootStartsPushServiceAndLauncher() {
		// The boot broadcast needs the main looper idled so the receiver runs. After that, both
		// the push service start and the MainActivity launch are expected in the queues.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(app.getMainLooper()).idle();
		assertEquals(DemoIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedOutNothingHappensAndDeclineKeepsRoom() throws Exception {
		// 未登录：既不弹出也不记录
		push(INVITE);
		// Logged out, nothing is started. The stored value also equals the "" default, so no room
		// was recorded.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", sp.getString(DemoIntentService.LOGED_NOTIFY_ROOM_INFOS, ""));
		// 登录后拒绝：不进会议，房间留给角标；来自别的企业的邀请以匿名身份入会
		TestSupport.login("lisi@星河科技", "123456");
		// Changing only the enterprise name makes the invite come from another organisation, which
		// the next assertion expects to yield isAnonymous 1.
		push(INVITE.replace("星河科技", "别的企业"));
		Intent select = shadowOf(app).getNextStartedActivity();
		assertEquals(1, ((MeetingInfo) select.getSerializableExtra("data")).isAnonymous);
		JoinMeetingSelectActivity dlg = Robolectric.buildActivity(JoinMeetingSelectActivity.class, select).setup().get();
		// Declining starts no meeting. The room is kept as a JSON map from room id to room id, for
		// example {"10007":10007}, and the update flag is set so the badge can pick it up.
		dlg.findViewById(R.id.cancel).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("{\"10007\":10007}", sp.getString(DemoIntentService.LOGED_NOTIFY_ROOM_INFOS, ""));
		assertTrue(sp.getBoolean(DemoIntentService.LOGED_NOTIFY_ROOM_INFOS_UPDATE, false));
	}
}
