/*
 * Drives the account screens under Robolectric: personal and org login from LoginActivity and from
 * fragments inside JoinRoomActivity, registration with a verify code, and password reset. Each
 * test first starts the server through TestSupport. Results are checked through toasts, started
 * intents and the SharedPreferences that SpUtil returns. clickToNext chains screens by clicking,
 * waiting for the started intent, asserting its class and building the next activity from that
 * intent, so its extras (such as verify codes) reach both the new screen and the test.
 */
package com.gallelor.android.ActiveMeeting7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import cn.com.lanrator.fragment.ConstactFatherFragment;
import cn.com.lanrator.fragment.CreateOrgRoomListFragment;
import cn.com.lanrator.fragment.LoginFragment;
import cn.com.lanrator.fragment.OrgContactFatherFragment;
import cn.com.lanrator.fragment.OrgLoginFragment;
import cn.com.lanrator.fragment.UserSettingFragment;
import cn.com.lanrator.utils.SpUtil;

/** 账号：登录（个人、机构）、注册（验证码）、找回密码 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Several tests assert that userId stays 0, so they expect no stored login when each test
	 * begins.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * Every stored-user assertion reads through this; missing keys fall back to the default given
	 * at each call, 0 or "".
	 */
	private static SharedPreferences sp() {
		return SpUtil.getSharePerference(RuntimeEnvironment.getApplication());
	}

	/**
	 * The id must name an EditText, or the cast fails.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 点击后等到下一个页面被打开，并把它建起来 */
	private static <T extends Activity> T clickToNext(Activity a, int id, Class<T> next) throws Exception {
		a.findViewById(id).performClick();
		// Peeking does not consume the intent, so the poll can repeat until the click's
		// asynchronous work starts the next screen; the next line then removes it from the queue.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		// Building with the received intent hands its extras to the new activity; setup() takes it
		// to the resumed state before the test touches its views.
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	/**
	 * Only for refusals that come back from the server, which arrive asynchronously; local
	 * validation toasts are set during the click and are asserted directly.
	 */
	private static void loginAndWaitToast(Activity a, String user, String pass, String toast) throws Exception {
		type(a, R.id.username, user);
		type(a, R.id.password, pass);
		a.findViewById(R.id.login).performClick();
		TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Fragment content(JoinRoomActivity home) {
		// Idling the main looper commits pending fragment transactions, so the lookup returns the
		// fragment now in fl_content, not the one before the last tab click.
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	@Test
	public void personalLoginFromMainStoresUserAndCloses() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_login).performClick();
		// MainActivity's login button starts LoginActivity during the click, so its intent can be
		// taken without waiting.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		type(login, R.id.username, "13800000001");
		type(login, R.id.password, "abc123");
		login.findViewById(R.id.login).performClick();
		// Success is detected by LoginActivity finishing; user 13800000001 is then expected to be
		// stored as id 101 with its nickname and login name.
		TestSupport.waitFor(login::isFinishing);
		assertEquals(101, sp().getInt("userId", 0));
		assertEquals("小明", sp().getString("nickname", ""));
		assertEquals("13800000001", sp().getString("login_username", ""));
	}

	@Test
	public void orgFormInLoginActivityLogsInAsOrgUser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The "user@enterprise" form in the ordinary username field takes the org path: userType
		// 1, enterprisename is the part after "@", and orgnumber is 8816.
		type(login, R.id.username, "lisi@星河科技");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.login).performClick();
		TestSupport.waitFor(login::isFinishing);
		assertEquals(202, sp().getInt("userId", 0));
		assertEquals(1, sp().getInt("userType", 0));
		assertEquals("星河科技", sp().getString("enterprisename", ""));
		assertEquals("8816", sp().getString("orgnumber", ""));
	}

	@Test
	public void loginRefusalsShowTheirToasts() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The local checks run in order: empty username, then empty password, then password
		// characters; "abc 123" fails the last one because of the space.
		login.findViewById(R.id.login).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, "13800000001");
		login.findViewById(R.id.login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.password, "abc 123");
		login.findViewById(R.id.login).performClick();
		assertEquals("密码只能由数字或字母组成", ShadowToast.getTextOfLatestToast());
		// The server-side refusals are a wrong password, an unknown user and a disabled or expired
		// org user; after all of them the screen stays open and userId is still 0.
		loginAndWaitToast(login, "13800000001", "abc124", "密码错误");
		loginAndWaitToast(login, "13899999999", "abc123", "用户不存在");
		loginAndWaitToast(login, "qianqi@星河科技", "123456", "该用户已停用或已过期");
		assertFalse(login.isFinishing());
		assertEquals(0, sp().getInt("userId", 0));
		// 登录页的两个入口
		login.findViewById(R.id.reg_ll).performClick();
		// The register link must start RegisterActivity and the forgotten-password link
		// LoginDynamicActivity.
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.forget_pass_ll).performClick();
		assertEquals(LoginDynamicActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginFragmentOpensTheAskedTab() throws Exception {
		JoinRoomActivity home = Robolectric.buildActivity(JoinRoomActivity.class).setup().get();
		// Without a login, the contacts tab (buttom_invoice) shows LoginFragment and its hint.
		home.findViewById(R.id.buttom_invoice).performClick();
		Fragment f = content(home);
		assertTrue(f instanceof LoginFragment);
		assertTrue(TestSupport.screen(home).contains("登录后才能使用通讯录"));
		loginAndWaitToast(home, "13800000001", "abc125", "密码错误");
		// Only the password is retyped; the username typed by loginAndWaitToast stays in the
		// field.
		type(home, R.id.password, "abc123");
		home.findViewById(R.id.login).performClick();
		// A successful login swaps the tab content to ConstactFatherFragment.
		TestSupport.waitFor(() -> content(home) instanceof ConstactFatherFragment);
		assertEquals(101, sp().getInt("userId", 0));
	}

	@Test
	public void orgLoginFragmentOpensOrgCreateTab() throws Exception {
		JoinRoomActivity home = Robolectric.buildActivity(JoinRoomActivity.class).setup().get();
		home.findViewById(R.id.buttom_create_room).performClick();
		// In the create-room tab, the title bar's right button switches to the org login form.
		content(home).getView().findViewById(R.id.title_right_btn).performClick();
		Fragment f = content(home);
		assertTrue(f instanceof OrgLoginFragment);
		type(home, R.id.firmUsername, "zhangsan");
		type(home, R.id.firmPassword, "123456");
		Button login = (Button) home.findViewById(R.id.firm_login);
		// 企业名称为空：提示后不登录
		login.performClick();
		assertEquals("企业名称不能为空", ShadowToast.getTextOfLatestToast());
		// No dialog was shown, so no request was started for the empty enterprise name.
		assertNull(ShadowDialog.getLatestDialog());
		type(home, R.id.firmName, "月亮科技");
		login.performClick();
		TestSupport.waitFor(() -> "企业或用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// 请求未回就换到设置页签（本页随之销毁）：登录失败照常提示
		type(home, R.id.firmName, "星河科技");
		type(home, R.id.firmPassword, "654321");
		// Switching tabs right after the click destroys this fragment while its request is still
		// pending; the failure toast must still appear, with no crash.
		login.performClick();
		home.findViewById(R.id.buttom_user_setting).performClick();
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		home.findViewById(R.id.buttom_create_room).performClick();
		content(home).getView().findViewById(R.id.title_right_btn).performClick();
		// Coming back builds a new OrgLoginFragment with empty fields, so everything is typed
		// again and the button is looked up again, because the old Button belonged to the
		// destroyed view.
		assertTrue(content(home) instanceof OrgLoginFragment);
		type(home, R.id.firmUsername, "zhangsan");
		type(home, R.id.firmPassword, "123456");
		login = (Button) home.findViewById(R.id.firm_login);
		type(home, R.id.firmName, "星河科技");
		login.performClick();
		// A successful org login replaces the form with CreateOrgRoomListFragment and stores user
		// 201 as an org user under loginname.
		TestSupport.waitFor(() -> content(home) instanceof CreateOrgRoomListFragment);
		assertEquals(201, sp().getInt("userId", 0));
		assertEquals(1, sp().getInt("userType", 0));
		assertEquals("zhangsan", sp().getString("loginname", ""));
		assertEquals("8816", sp().getString("orgnumber", ""));
		// 登录后首页按企业用户切换标签
		home.findViewById(R.id.buttom_invoice).performClick();
		// After an org login, the contacts tab opens OrgContactFatherFragment instead of
		// ConstactFatherFragment.
		TestSupport.waitFor(() -> content(home) instanceof OrgContactFatherFragment);
	}

	@Test
	public void registrationWithVerifyCodeEndsLoggedIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_reg).performClick();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		type(reg, R.id.et_phoneNumber, "13900000009");
		RegisterVerifyActivity verify = clickToNext(reg, R.id.btn_next, RegisterVerifyActivity.class);
		// The code is taken from the extra that RegisterActivity passes to the verify screen, so
		// the test never has to know it in advance.
		String code = verify.getIntent().getStringExtra(RegisterActivity.verifycodeExtra);
		type(verify, R.id.verifycode, code);
		type(verify, R.id.loginpass, "pass99");
		// Registering starts JoinRoomActivity, finishes the verify screen and stores a positive
		// userId with the phone number as loginname.
		JoinRoomActivity home = clickToNext(verify, R.id.reg_btn, JoinRoomActivity.class);
		assertTrue(verify.isFinishing());
		assertTrue(sp().getInt("userId", 0) > 0);
		assertEquals("13900000009", sp().getString("loginname", ""));
		// 注册后已是登录状态：设置页直接打开
		home.findViewById(R.id.buttom_user_setting).performClick();
		// No login fragment appears here, because registering already left the user logged in.
		assertTrue(content(home) instanceof UserSettingFragment);
	}

	@Test
	public void registrationRefusalsAndResend() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_phoneNumber, "1390000");
		reg.findViewById(R.id.btn_next).performClick();
		// "1390000" has only 7 digits and is refused locally, with an alert dialog instead of a
		// toast.
		assertEquals("手机号格式不正确", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(reg, R.id.et_phoneNumber, "13800000001");
		reg.findViewById(R.id.btn_next).performClick();
		// The number of an existing account is refused by the server, so the dialog is awaited.
		TestSupport.waitFor(() -> "该手机号已注册".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

		type(reg, R.id.et_phoneNumber, "13900000008");
		RegisterVerifyActivity verify = clickToNext(reg, R.id.btn_next, RegisterVerifyActivity.class);
		String first = verify.getIntent().getStringExtra(RegisterActivity.verifycodeExtra);
		// Uses a six-digit code that always differs from the real one: "111111" if the real code
		// is "000000", otherwise "000000".
		type(verify, R.id.verifycode, first.equals("000000") ? "111111" : "000000");
		type(verify, R.id.loginpass, "pass99");
		verify.findViewById(R.id.reg_btn).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// 倒计时结束后可重新获取；重新获取后旧码作废
		Button resend = (Button) verify.findViewById(R.id.verify_get_next);
		// Advances the paused main looper's clock by 61 seconds, so the resend countdown can run
		// out and re-enable the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(resend.isEnabled());
		assertEquals("重新获取", resend.getText().toString());
		resend.performClick();
		// Clicking resend disables the button again and shows a progress dialog; waiting until
		// that dialog is closed means the new code's request has finished.
		assertFalse(resend.isEnabled());
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(verify, R.id.verifycode, first);
		verify.findViewById(R.id.reg_btn).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// Both wrong attempts left the user logged out.
		assertEquals(0, sp().getInt("userId", 0));
	}

	@Test
	public void passwordResetThenNewPasswordLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pass_ll).performClick();
		LoginDynamicActivity dynamic = Robolectric.buildActivity(LoginDynamicActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(dynamic, R.id.dy_login_username, "13800000001");
		LoginDynamicVerifyActivity verify = clickToNext(dynamic, R.id.dy_login_btn, LoginDynamicVerifyActivity.class);
		// The reset code travels in the DYNAMIC_FIND_PASS extra that LoginDynamicActivity puts on
		// the verify intent.
		String code = verify.getIntent().getStringExtra(LoginDynamicActivity.DYNAMIC_FIND_PASS);
		type(verify, R.id.pass_verifycode, code);
		type(verify, R.id.pass_new, "new888");
		type(verify, R.id.pass_new_cfg, "new888");
		clickToNext(verify, R.id.dy_login_btn, JoinRoomActivity.class);
		assertEquals(101, sp().getInt("userId", 0));
		// A successful reset logs user 101 in and stores the new password.
		assertEquals("new888", sp().getString("password", ""));
		// 旧密码不再能登录，新密码可以
		sp().edit().clear().commit();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		loginAndWaitToast(again, "13800000001", "abc123", "密码错误");
		type(again, R.id.password, "new888");
		again.findViewById(R.id.login).performClick();
		TestSupport.waitFor(again::isFinishing);
		assertEquals(101, sp().getInt("userId", 0));
	}

	@Test
	public void passwordResetRefusals() throws Exception {
		LoginDynamicActivity dynamic = Robolectric.buildActivity(LoginDynamicActivity.class).setup().get();
		type(dynamic, R.id.dy_login_username, "13899999999");
		dynamic.findViewById(R.id.dy_login_btn).performClick();
		// An unknown phone number is refused by the server with a toast.
		TestSupport.waitFor(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		type(dynamic, R.id.dy_login_username, "xiaoming@example.com");
		LoginDynamicVerifyActivity verify = clickToNext(dynamic, R.id.dy_login_btn, LoginDynamicVerifyActivity.class);
		String code = verify.getIntent().getStringExtra(LoginDynamicActivity.DYNAMIC_FIND_PASS);
		// An email address also finds the account; the verify screen receives that account's phone
		// number in DYNAMIC_FIND_USER.
		assertEquals("13800000001", verify.getIntent().getStringExtra(LoginDynamicActivity.DYNAMIC_FIND_USER));
		type(verify, R.id.pass_new, "new888");
		// The mismatched passwords are typed first, to show that the code is checked before the
		// password match.
		type(verify, R.id.pass_new_cfg, "new889");
		// 只输入验证码的一位不算对
		for (String wrong : new String[] { "000000", code.substring(0, 1) }) {
			type(verify, R.id.pass_verifycode, wrong);
			verify.findViewById(R.id.dy_login_btn).performClick();
			assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		}
		type(verify, R.id.pass_verifycode, code);
		verify.findViewById(R.id.dy_login_btn).performClick();
		// With the right code, only the password mismatch remains, and the screen stays open.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(verify.isFinishing());
	}
}
