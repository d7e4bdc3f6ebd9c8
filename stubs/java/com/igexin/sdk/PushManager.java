// Stand-in for the GeTui push SDK's PushManager (com.igexin.sdk, not served by any registry).
package com.igexin.sdk;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

/** Registers the device with the push channel: the client id is made once and kept. */
public class PushManager {

	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
	}

	public void initialize(Context context) {
		if (getClientid(context) == null) {
			prefs(context).edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	/** null until initialize has registered the device. */
	public String getClientid(Context context) {
		return prefs(context).getString("clientid", null);
	}
}
