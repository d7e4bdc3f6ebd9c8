/*
 * Receives push payloads through the GTIntentService callbacks and turns each one into a
 * MeetingInfo invitation. onReceiveMessageData reads the login state from SharedPreferences and
 * parses the room, password, inviter, start time and target enterprise from the JSON payload. From
 * these it decides whether the user joins under their own login or anonymously. For logged-in
 * users it then either opens the join-selection screen or records the room id in a JSON map kept
 * in SharedPreferences. The other callbacks only log or do nothing.
 */
package cn.com.lanrator.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.com.lanrator.vo.MeetingInfo;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.ActiveMeeting7.JoinMeetingSelectActivity;
import com.gallelor.android.ActiveMeeting7.R;
import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest中声明, 否则无法接受消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执
 */
public class DemoIntentService extends GTIntentService {

	public DemoIntentService() {

	}

	/**
	 * Reloaded at the start of every onReceiveMessageData call, and saveRoomNotify relies on it
	 * having been set there first.
	 */
	private SharedPreferences sp;
	private ConfigEntity configEntity;

	/**
	 * Preference key of a JSON object whose keys and values are the room ids recorded from
	 * messages.
	 */
	public static final String LOGED_NOTIFY_ROOM_INFOS = "loged.notify.room.infos.storage.json";
	/**
	 * Preference key of a boolean that saveRoomNotify sets to true whenever it adds a room id not
	 * seen before.
	 */
	public static final String LOGED_NOTIFY_ROOM_INFOS_UPDATE = "loged.notify.room.infos.update";

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		sp = SpUtil.getSharePerference(context);
		configEntity = ConfigService.LoadConfig(context);
		// enterprisename为''表示普通登录用户，否则为企业名
		String enterpriseName = sp.getString("enterprisename", "");

		String invite_nickname = "";
		String startTime = "";
		String orgname = "";// 消息发送目标企业名，为''表示该消息是发送到非企业的普通用户
		int roomId = 0;
		int userId = sp.getInt("userId", 0);
		String nickname = sp.getString("nickname", "");
		// A missing or empty stored nickname becomes "guest" followed by
		// CommonUtil.getRandomCode(4).
		if (nickname == null || "".equals(nickname)) {
			nickname = "guest" + CommonUtil.getRandomCode(4);
		}
		byte[] payload = msg.getPayload();
		String data = new String(payload);
		String roompass = "";
		// Each key is read only when present and non-null. A malformed payload is swallowed by the
		// empty catch, and fields not yet read keep their defaults (roomId 0, empty strings).
		try {
			JSONObject json = new JSONObject(data);
			if (!json.isNull("roomId")) {
				roomId = json.getInt("roomId");
			}
			if (!json.isNull("roomPass")) {
				roompass = json.getString("roomPass");
			}
			if (!json.isNull("inviter")) {
				invite_nickname = json.getString("inviter");
			}
			if (!json.isNull("roomName")) {
				json.getString("roomName");
			}
			if (!json.isNull("startTime")) {
				startTime = json.getString("startTime");
			}

			if (!json.isNull("orgname")) {
				orgname = json.getString("orgname");
			}

		} catch (Exception e) {
		}
		String notificationtitle = invite_nickname
				+ "请您于"
				+ DateUtils.dateTime2String(
						DateUtils.stringTime2Date(startTime), "MM月dd日HH:ss")
				+ "参加会议";

		MeetingInfo info = new MeetingInfo();
		info.roomId = roomId;
		info.roompass = roompass;
		// Entry starts out anonymous, and only the logged-in branch below can clear that.
		info.isAnonymous = 1;
		info.nickname = nickname;

		// 如果用户已登录系统
		if (userId > 0) {
			// Only users with a stored userId above 0 reach this branch, so for guests (userId 0)
			// the message has no further effect.
			info.isAnonymous = 0;
			info.username = sp.getString("loginname", "");
			// Enterprise users are identified by the separate orgloginname key rather than
			// loginname.
			if (StringUtils.isNotBlank(enterpriseName)) {
				info.username = sp.getString("orgloginname", "");
				info.enterprisename = enterpriseName;
			}
			info.userpass = sp.getString("password", "");
			info.isAnonymous = 0;
			// 目标企业与当前企业不同时以匿名身份入会
			if (!orgname.equals(enterpriseName)) {
				// Credentials are cleared whenever the message's orgname differs from the stored
				// enterprise name. For example, a plain user (enterprise "") keeps their login for
				// a message with no orgname, because both values are "". The same user goes
				// anonymous for a message that names an enterprise.
				info.isAnonymous = 1;
				info.username = "";
				info.enterprisename = "";
				info.userpass = "";
			}

			// The selection screen opens only when agree_type is 1 and
			// ActiveMeeting7Activity.m_ActiveMeeting7Activity is null. In every other case the
			// room is only recorded.
			if (configEntity.agree_type == 1
					&& ActiveMeeting7Activity.m_ActiveMeeting7Activity == null) {
				// 打开加入会议的选择界面
				Intent joinIntent = new Intent();
				// A Service context has no task of its own, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				joinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				joinIntent.setClass(context, JoinMeetingSelectActivity.class);
				Bundle extras = new Bundle();
				extras.putSerializable("data", info);
				extras.putString("invite_nickname", invite_nickname);
				joinIntent.putExtras(extras);
				context.startActivity(joinIntent);
			} else {
				// 记录会议室中的有效会议消息
				saveRoomNotify(info);
			}
		}
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		System.out.println(cmdMessage.toString());
	}

	/**
	 * Posts an otherwise empty notification whose only default is the sound, under a random id in
	 * [0, Integer.MAX_VALUE). It returns that id so a caller can cancel the notification later.
	 */
	public int PlaySound(Context context) {
		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification nt = new Notification();
		nt.defaults = Notification.DEFAULT_SOUND;
		int soundId = new Random(System.currentTimeMillis()).nextInt(
				Integer.MAX_VALUE);
		mgr.notify(soundId, nt);
		return soundId;
	}

	/**
	 * Builds a status-bar notification whose tap opens the intent StartMeeting prepares. init must
	 * run with info before getIntent is called.
	 */
	private void notification(String content, String title, MeetingInfo info,
			Context context) {
		StartMeeting sm = new StartMeeting();
		sm.init(context, info);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 新建状态栏通知
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.tv_icon)
				// 设置状态栏内的小图标
				.setContentTitle(title)// 设置通知内容的标题
				.setContentText(content);// 设置通知内容

		Intent intent = sm.getIntent();
		// With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent that already
		// exists has its extras replaced by this intent's extras.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);

		Notification notification = builder.build();
		notification.defaults = Notification.DEFAULT_ALL;

		notification.flags = Notification.FLAG_AUTO_CANCEL;// 代表通知自动取消
		// Using roomId as the notification id means a new notice for the same room replaces the
		// earlier one.
		notificationManager.notify(info.roomId, notification);
	}

	/**
	 * 记录会议室中的有效会议消息
	 * 
	 * @param info
	 */
	private void saveRoomNotify(MeetingInfo info) {
		// Reads, updates and writes back the room map in one pass. For example, stored {"12":12}
		// plus room 15 becomes {"12":12,"15":15} and sets the update flag. A room already present
		// leaves the flag untouched, so duplicates are not added again.
		String room_infos = sp.getString(LOGED_NOTIFY_ROOM_INFOS, "");
		SharedPreferences.Editor ed = sp.edit();
		try {
			JSONObject rooms_info;
			if (room_infos == null || room_infos.equals("")) {
				rooms_info = new JSONObject();
			} else {
				rooms_info = new JSONObject(room_infos);
			}

			if (rooms_info.isNull(info.roomId + "")) {
				rooms_info.put(info.roomId + "", info.roomId);
				ed.putBoolean(LOGED_NOTIFY_ROOM_INFOS_UPDATE, true);
			}
			ed.putString(LOGED_NOTIFY_ROOM_INFOS, rooms_info.toString());
			// commit writes synchronously and returns only after the values are stored.
			ed.commit();
		} catch (JSONException e) {
			// A corrupt stored string makes new JSONObject throw, so nothing is written and the
			// stored value stays as it was.
			e.printStackTrace();
		}
	}

}
