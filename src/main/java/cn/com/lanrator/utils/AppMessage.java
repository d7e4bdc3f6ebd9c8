/*
 * Builds a Message through obtainMessage, which takes it from the shared pool and sets the handler
 * as its target.
 */
package cn.com.lanrator.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 构造发给 Handler 的消息
 */
public class AppMessage {

	public static Message GetMessage(Handler handler, int what, Object obj) {
		return handler.obtainMessage(what, obj);
	}
}
