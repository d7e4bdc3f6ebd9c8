// Stand-in for the GeTui push SDK's GTIntentService (com.igexin.sdk, not served by any registry).
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Receives what the push channel delivers. On creation it reports the pid, the client id and the
 * online state; an Intent carrying EXTRA_PAYLOAD (byte[]) is a transmitted message, handed to
 * onReceiveMessageData and then acknowledged through onReceiveCommandResult, as the SDK does.
 */
public abstract class GTIntentService extends Service {

	public static final String EXTRA_PAYLOAD = "com.igexin.sdk.payload";

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

	/** Delivers a payload to the push service the way the channel does. */
	public static void deliver(Context context, Class<? extends GTIntentService> service, byte[] payload) {
		context.startService(new Intent(context, service).putExtra(EXTRA_PAYLOAD, payload));
	}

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
