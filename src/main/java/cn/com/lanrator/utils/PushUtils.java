/*
 * Initializes the push SDK's manager with the application context, then asks it for this device's
 * client id.
 */
package cn.com.lanrator.utils;

import android.content.Context;

import com.igexin.sdk.PushManager;

/**
 * 个推推送
 */
public class PushUtils {

	// 个推的 clientId, 登录时上传给服务器; 未取得时为 null
	public static String getClientId(Context context) {
		// Initialization is repeated on every call, before the id is read.
		PushManager.getInstance().initialize(context.getApplicationContext());
		return PushManager.getInstance().getClientid(context);
	}
}
