/*
 * Starts the server and registers the address book through TestSupport, then builds MainActivity
 * under Robolectric and prints its screen text between marker lines to standard output; it asserts
 * nothing.
 */
package com.gallelor.android.ActiveMeeting7;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 启动器：起服务端替身，以 Robolectric 为宿主打开启动页 MainActivity，打印屏幕内容（README 的启动命令） */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		TestSupport.registerAddressBook();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("---- MainActivity ----\n" + TestSupport.screen(main) + "----------------------");
	}
}
