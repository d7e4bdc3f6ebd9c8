/*
 * Debug and error logging helpers that tag every message with one fixed tag.
 */
package com.gallelor.android.ActiveMeeting7;

import android.util.Log;

public class Util {

	private static final String TAG = "ActiveMeeting7";

	public static void logD(String msg) {
		Log.d(TAG, msg);
	}

	public static void logE(String msg) {
		Log.e(TAG, msg);
	}
}
