// 个推推送 SDK 的 PushManager 的替身（com.igexin.sdk，没有仓库提供）。
package com.igexin.sdk;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

/** 向推送通道登记本机：clientId 只生成一次并保存 */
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
			// The id is made locally from a random UUID; the real SDK gets it from its server.
			prefs(context).edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	/** initialize 登记之前为 null */
	public String getClientid(Context context) {
		return prefs(context).getString("clientid", null);
	}
}
