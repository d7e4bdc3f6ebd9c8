/*
 * Watches a content URI and, on each change, reads the body of the newest unread inbox SMS and
 * copies its first run of 4 to 8 digits into the given EditText. The caller registers this
 * observer with a content resolver; the Handler passed in decides which thread onChange runs on.
 */
package cn.com.lanrator.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

/**
 * 监听短信, 收到新短信时取出其中的数字验证码填入输入框
 */
public class SmsContent extends ContentObserver {

	private Activity activity;
	private EditText verifyText;

	public SmsContent(Activity activity, Handler handler, EditText verifyText) {
		super(handler);
		this.activity = activity;
		this.verifyText = verifyText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// 收件箱中最新的未读短信
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, "read=?", new String[] { "0" }, "date desc");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Example: the body "code 482913, valid 5 min" fills in 482913; a body with no run
				// of at least four digits leaves the field unchanged.
				Matcher matcher = Pattern.compile("\\d{4,8}").matcher(cursor.getString(0));
				if (matcher.find()) {
					verifyText.setText(matcher.group());
				}
			}
			cursor.close();
		}
	}
}
