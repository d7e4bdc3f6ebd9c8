/*
 * Gives access to the app's private preferences file IMM_IPHONE and clears either all of it or one
 * key.
 */
package cn.com.lanrator.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息等的本地存储
 */
public class SpUtil {

	public static SharedPreferences getSharePerference(Context context) {
		return context.getSharedPreferences("IMM_IPHONE", Context.MODE_PRIVATE);
	}

	// 清空全部
	public static void removeSharedPerference(SharedPreferences sp) {
		// commit writes synchronously, so the data is gone when this returns.
		sp.edit().clear().commit();
	}

	public static void removeSharedPerference(SharedPreferences sp, String key) {
		sp.edit().remove(key).commit();
	}
}
