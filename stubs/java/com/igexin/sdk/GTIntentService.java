// 个推推送 SDK 的 GTIntentService 的替身（com.igexin.sdk，没有仓库提供）。
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 接收推送通道送来的内容。创建时回报进程号、clientId 和在线状态；带 EXTRA_PAYLOAD（byte[]）的 Intent
 * 是一条透传消息，交给 onReceiveMessageData，再像 SDK 那样经 onReceiveCommandResult 回执。
 */
public abstract class GTIntentService extends Service {

	public static final String EXTRA_PAYLOAD = "com.igexin.sdk.payload";

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

	@Override
	public void onCreate() {
		super.onCreate();
		onReceiveServicePid(this, Process.myPid());
		PushManager.getInstance().initialize(this);
		onReceiveClientId(this, PushManager.getInstance().getClientid(this));
		onReceiveOnlineState(this, true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
			onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
			onReceiveCommandResult(this, new GTCmdMessage(GTCmdMessage.ACTION_FEEDBACK,
					PushManager.getInstance().getClientid(this)));
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		onReceiveOnlineState(this, false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
