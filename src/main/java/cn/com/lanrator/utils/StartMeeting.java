/*
 * Builds and fires the Intent that opens ActiveMeeting7Activity with a MeetingInfo extra under the
 * key data. init must run before getIntent returns non-null; both start methods call it
 * themselves.
 */
package cn.com.lanrator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.lanrator.vo.MeetingInfo;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;

/**
 * 启动视频会议界面, 会议信息以 "data" 传入
 */
public class StartMeeting {

	private Intent intent;

	public void init(Context context, MeetingInfo info) {
		intent = new Intent(context, ActiveMeeting7Activity.class);
		intent.putExtra("data", info);
		// A context that is not an Activity, such as a service or the application, needs NEW_TASK
		// to start an activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}

	public Intent getIntent() {
		return intent;
	}

	public void start(Context context, MeetingInfo info) {
		init(context, info);
		context.startActivity(intent);
	}

	// 由推送邀请启动
	public void startByService(Context context, MeetingInfo info) {
		init(context, info);
		// NEW_TASK is added here even when the context is an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
