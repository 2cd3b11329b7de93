/*
 * Robolectric tests of registration, login from the home banner, auto login at start and logout,
 * run against the SOAP test server that TestSupport starts. Each test begins logged out; helpers
 * build HomeActivity, fill the registration form, submit the login dialog and read the title bar
 * to tell whether the logout banner shows. Results are checked through HrApplication's static
 * login fields, toasts, dialogs and started intents, and asynchronous replies are awaited with
 * TestSupport.waitFor and waitForToast.
 */
package com.hr1288.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hr1288.android.activity.HomeActivity;
import com.hr1288.android.activity.UserReg;
import com.hr1288.android.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The server comes up first, then the login state is cleared, so no login carries over from an
	 * earlier test.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.loggedOut();
	}

	/**
	 * setup() drives the activity through create, start and resume before it is returned.
	 */
	static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** The right slot of the title bar holds the logout banner (its button reads 注销). */
	static boolean showsLogout(HomeActivity home) {
		// The first child of the right title slot is the banner, and the banner's first child is
		// the button whose text is compared.
		LinearLayout banner = (LinearLayout) ((LinearLayout) home.findViewById(R.id.tab_title_right)).getChildAt(0);
		return ((Button) banner.getChildAt(0)).getText().toString().equals(home.getString(R.string.logout_text));
	}

	static void fill(UserReg reg, String email, String name, String pwd, String apwd, String phone) {
		((EditText) reg.findViewById(R.id.account_edit)).setText(email);
		((EditText) reg.findViewById(R.id.username_edit)).setText(name);
		((EditText) reg.findViewById(R.id.pwd_edit)).setText(pwd);
		((EditText) reg.findViewById(R.id.apwd_edit)).setText(apwd);
		((EditText) reg.findViewById(R.id.phone_edit)).setText(phone);
	}

	/** Opens the login dialog from the home banner and submits it. */
	static AlertDialog logOnFromBanner(HomeActivity home, String name, String pwd) {
		// doLogon takes a view argument that the test leaves null; the dialog it opens is then
		// fetched from TestSupport.
		home.doLogon(null);
		AlertDialog dialog = TestSupport.dialog();
		((EditText) dialog.findViewById(R.id.account_edit)).setText(name);
		((EditText) dialog.findViewById(R.id.pwd_edit)).setText(pwd);
		// The reply comes asynchronously, so callers wait for its toast or the login state.
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		return dialog;
	}

	@Test
	public void registerFromTheLoginDialogThenLogInWithIt() throws Exception {
		HomeActivity home = home();
		home.doLogon(null);
		// The neutral button of the login dialog leads to UserReg, which next() then starts.
		TestSupport.press(DialogInterface.BUTTON_NEUTRAL);
		UserReg reg = TestSupport.next(home);
		// nanoTime keeps the name unused on the server across tests and runs.
		String name = "reg" + System.nanoTime();
		fill(reg, name + "@example.com", name, "pw1234", "pw1234", "13912345678");
		reg.regUser(null);
		TestSupport.waitForToast("注册成功");
		assertTrue(reg.isFinishing());
		assertTrue(HrApplication.isLogon);
		assertEquals(name, HrApplication.myemail);

		// Back to logged out, then a fresh HomeActivity logs in with the new account's email and
		// password.
		TestSupport.loggedOut();
		home = home();
		logOnFromBanner(home, name + "@example.com", "pw1234");
		TestSupport.waitFor(() -> HrApplication.isLogon);
		assertTrue(showsLogout(home));
		assertEquals("求职朋友", HrApplication.myname);
	}

	@Test
	public void registrationRefusesTakenNamesAndBadInput() throws Exception {
		UserReg reg = Robolectric.buildActivity(UserReg.class).setup().get();
		// Each row is email, user name, password, repeated password, phone and the expected toast;
		// every row breaks exactly one rule and is otherwise valid.
		String[][] cases = {
				{"", "abcd", "pw", "pw", "13912345678", "Email输入不能为空"},
				{"not-an-email", "abcd", "pw", "pw", "13912345678", "Email输入不正确"},
				{"abc@example.com", "abc", "pw", "pw", "13912345678", "用户名长度至少为四位"},
				{"abc@example.com", "abcd", "pw", "px", "13912345678", "两次密码输入不相等"},
				{"abc@example.com", "abcd", "pw", "pw", "1391234", "请输入11位手机号码"},
				// the seeded account's email, then its user name
				{"demo@example.com", "someone" + System.nanoTime(), "pw", "pw", "13912345678", "该邮箱已被注册"},
				{"x" + System.nanoTime() + "@example.com", "demouser", "pw", "pw", "13912345678", "该用户名已被注册"},
		};
		// The same activity is reused, so each refusal must leave it open for the next row.
		for (String[] c : cases) {
			fill(reg, c[0], c[1], c[2], c[3], c[4]);
			reg.regUser(null);
			TestSupport.waitForToast(c[5]);
		}
		assertFalse(HrApplication.isLogon);
		// an error reply ("-1": the service is unreachable) registers nobody and says so
		String url = System.getProperty("home_url");
		// An address where no service listens makes the call fail; finally restores the saved
		// property so later tests reach the server again.
		System.setProperty("home_url", "http://127.0.0.1:1/");
		try {
			fill(reg, "n" + System.nanoTime() + "@example.com", "n" + System.nanoTime(), "pw", "pw", "13912345678");
			reg.regUser(null);
			TestSupport.waitForToast("注册失败，请稍后重试");
		} finally {
			System.setProperty("home_url", url);
		}
		// userid stays empty: nobody was registered by any attempt.
		assertEquals("", HrApplication.userid);
	}

	@Test
	public void loginFromTheBannerChecksThePassword() throws Exception {
		HomeActivity home = home();
		// The empty password is refused before any request, so its toast is read at once without
		// waiting.
		logOnFromBanner(home, "demouser", "");
		assertEquals("输入不能为空！", TestSupport.toast());
		logOnFromBanner(home, "demouser", "wrong");
		TestSupport.waitForToast("用户名或密码错误");
		assertFalse(HrApplication.isLogon);
		logOnFromBanner(home, "demouser", "demo123");
		// Success shows first in the banner switching to logout, then in the fields the reply
		// filled.
		TestSupport.waitFor(() -> showsLogout(home));
		assertEquals("5d0c2a4e-7b1f-4c3a-9e21-0a6f3b8d1c01", HrApplication.userid);
		assertEquals("王小明", HrApplication.myname);
	}

	@Test
	public void autoLoginAtStartAndLogout() throws Exception {
		// Stored preferences make HomeActivity log on by itself when it starts.
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		PreferencesUtil.addBoolean(ctx, "autologon", true);
		PreferencesUtil.addString(ctx, "logonaccount", "demo@example.com");
		PreferencesUtil.addString(ctx, "logonpsw", "demo123");
		HomeActivity home = home();
		TestSupport.waitForToast("登录成功");
		assertTrue(showsLogout(home));
		// the stored login stays out of device backups
		assertEquals(0, ctx.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_ALLOW_BACKUP);

		home.doLogout(null);
		TestSupport.press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(HrApplication.isLogon);
		assertFalse(showsLogout(home));

		// a refused auto login opens the login dialog
		PreferencesUtil.addString(ctx, "logonpsw", "changed");
		// The dialog shown before is kept so the check can tell a newly opened login dialog from
		// it.
		AlertDialog before = TestSupport.dialog();
		home();
		TestSupport.waitForToast("用户名或密码错误");
		assertTrue(TestSupport.dialog() != before && TestSupport.dialog().isShowing());

		// a reply the app cannot read ends the auto login too: the login dialog opens
		SoapServer.Handler own = TestSupport.handler("Account.asmx", "UserLogin");
		TestSupport.server.on("Account.asmx", "UserLogin", p -> "1");
		String user = HrApplication.userid;
		try {
			AlertDialog shown = TestSupport.dialog();
			HomeActivity again = home();
			TestSupport.waitForToast("出错了");
			// The unreadable reply leaves the user id as it was.
			assertEquals(user, HrApplication.userid);
			assertTrue(TestSupport.dialog() != shown && TestSupport.dialog().isShowing());
			assertEquals("", ((TextView) again.findViewById(R.id.logon_tip)).getText().toString());
		} finally {
			TestSupport.server.on("Account.asmx", "UserLogin", own);
		}
		// Turns auto login off at the end of the test.
		PreferencesUtil.addBoolean(ctx, "autologon", false);
	}

	@Test
	public void forgottenPasswordOpensItsPage() throws Exception {
		HomeActivity home = home();
		home.doLogon(null);
		// The forgotten-password text sends a VIEW intent with a web address instead of opening an
		// in-app screen.
		TestSupport.dialog().findViewById(R.id.get_logon_paw_text).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://account.example/forgetpassword.aspx", intent.getDataString());
	}
}
