/*
 * Static helpers shared by the test classes. They restart the SoaServer on a fixed port, register
 * AddressBookProvider under the contacts authority, and log in through LoginActivity's views. They
 * also poll the main looper until a condition holds, and collect the visible text of a window.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import stub.contacts.AddressBookProvider;
import stub.soa.SoaServer;

/** 测试和启动器共用：服务端替身、通讯录替身、等后台请求回到主线程、读屏幕上的字 */
final class TestSupport {

	static final int PORT = 18086;

	/** 每次都从种子数据重新起服务端替身 */
	static void startServer() throws Exception {
		// The server is stopped first so one left running by an earlier test frees PORT before it
		// is started again.
		SoaServer.stop();
		SoaServer.start(PORT);
	}

	static AddressBookProvider registerAddressBook() {
		// Registering under ContactsContract.AUTHORITY sends queries for the system contacts
		// authority to AddressBookProvider.
		return Robolectric.setupContentProvider(AddressBookProvider.class, ContactsContract.AUTHORITY);
	}

	/** 在登录页登录（成功后登录页关闭） */
	static void login(String user, String pass) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(pass);
		login.findViewById(R.id.login).performClick();
		// Success is detected only by LoginActivity finishing, so wrong credentials end in a
		// failed wait after 30 s.
		waitFor(login::isFinishing);
	}

	/** 让主线程处理消息，直到条件成立（后台请求的回调在主线程上） */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The condition is checked after each idle, so one that is already true costs a single
		// pass. The 20 ms sleep lets background threads post their replies, and fail ends the loop
		// by throwing.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("等待超时");
			}
			Thread.sleep(20);
		}
	}

	/** 屏幕上看得见的文字，一行一个 */
	static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		// GONE and INVISIBLE views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Subclasses of TextView, such as buttons and edit fields, are collected too. Empty texts
		// add no line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
