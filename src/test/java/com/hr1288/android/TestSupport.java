package com.hr1288.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.hr1288.android.activity.HomeActivity;
import com.hr1288.android.util.Caller;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.SoapServer;

/** Shared by the tests: one stand-in server for the run, waiting for the app's threads, reading toasts. */
public class TestSupport {

	public static SoapServer server;

	/** Starts the stand-in server once and points the app at it (the home_url setting). */
	public static synchronized SoapServer server() throws Exception {
		if (server == null) {
			server = new SoapServer(SoapServer.DATA_FILE).start(0);
			System.setProperty("home_url", server.url());
		}
		return server;
	}

	/** Logged out, as at a fresh start. */
	public static void loggedOut() {
		HrApplication.isLogon = false;
		HrApplication.myemail = "";
		HrApplication.mypsw = "";
		HrApplication.userid = "";
		HrApplication.myname = "";
		HrApplication.seekerid = "0";
	}

	private static int accounts = 0;

	/** Logs in through the service, setting the session as the app's login does. */
	public static void logIn(String name, String password) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("strUserName", name));
		params.add(new BasicNameValuePair("strPassWord", password));
		String[] s = Caller.doSoap(RuntimeEnvironment.getApplication(), params, "Account.asmx", "UserLogin").split(",");
		HrApplication.userid = s[0];
		HrApplication.seekerid = s[1];
		HrApplication.mypsw = s[2];
		HrApplication.myname = s.length == 4 ? s[3] : "求职朋友";
		HrApplication.myemail = name;
		HrApplication.isLogon = true;
	}

	/** Registers a new account through the service and logs in with it; returns its user name. */
	public static String newAccount() throws Exception {
		String name = "user" + (++accounts) + "x" + System.nanoTime();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Email", name + "@example.com"));
		params.add(new BasicNameValuePair("userName", name));
		params.add(new BasicNameValuePair("password", "secret1"));
		params.add(new BasicNameValuePair("mobilePhone", "13900000000"));
		Caller.doSoap(RuntimeEnvironment.getApplication(), params, "Resume.asmx", "RegUser ");
		logIn(name, "secret1");
		return name;
	}

	/** Calls the service as the app does: name, value, name, value... */
	public static String soap(String service, String method, String... nameValues) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValues.length; i += 2) {
			ps.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
		}
		return Caller.doSoap(RuntimeEnvironment.getApplication(), ps, service, method);
	}

	/** A new résumé of the logged-in account, made as ResumeHome makes one; its guid. */
	public static String newResume(String name, String key) {
		return soap("Resume.asmx", "UpRmAbstract ", "resumeName", name, "resumekey", key, "resumeGuid", "",
				"AccountGuid", HrApplication.userid, "JobSeekerID", HrApplication.seekerid);
	}

	/** Saves the sections the audit asks for (basic and contact info, an education, the objective), as the editors do. */
	public static void completeResume(String rm) {
		String id = "{\"ResumeGuid\":\"" + rm + "\"";
		soap("Resume.asmx", "UpMyInfo", "basicInfoData", id + "}", "contractInfoData", "{\"resumeGuid\":\"" + rm + "\"}",
				"AccountGuid", HrApplication.userid, "JobSeekerID", HrApplication.seekerid);
		soap("Resume.asmx", "UpEdu", "educationInfoData", id + ",\"SchoolName\":\"深圳大学\"}");
		soap("Resume.asmx", "UpJobTarget", "careerObjectiveData", id + "}", "AccountGuid", HrApplication.userid,
				"JobSeekerID", HrApplication.seekerid);
	}

	/** Runs the main looper until the condition holds (the app works on its own threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, "timed out waiting");
	}

	private static void waitFor(Callable<Boolean> condition, String message) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue(message + ", last toast: " + toast(), System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the app's own threads have ended, then runs what they posted. */
	public static void settle() throws Exception {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.hr1288.")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list's row at this position, as its adapter draws it. */
	public static android.view.View row(android.widget.AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	public static String text(android.view.View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Text of the latest ToastUtil toast, or null. */
	public static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** Waits until the latest toast shows this text. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(toast()), "no toast " + text);
	}

	/** Taps a cell of the home grid (logged in) and starts the screen it opens. */
	public static <T extends Activity> T fromHome(int cell) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		return next(home);
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Lays a list out on a screen tall enough for all its rows, so that its footer is attached. */
	public static void layout(android.view.View list) {
		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
	}

	/** Presses a button of the latest AlertDialog (its listener runs through the main looper). */
	public static void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that this one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	/**
	 * Taps the list's load-more button once while the service is unreachable, then once more; waits
	 * until the list holds this many rows (a failed load-more must not skip its page).
	 */
	public static void loadMoreAfterAFailure(android.widget.ListView list, int rows) throws Exception {
		layout(list);
		String url = System.getProperty("home_url");
		System.setProperty("home_url", "http://127.0.0.1:1/");
		try {
			list.findViewById(R.id.loadMoreButton).performClick();
			waitForToast("网络异常，请稍后重试");
			settle(); // the app's thread goes on after posting the toast
		} finally {
			System.setProperty("home_url", url);
		}
		layout(list);
		list.findViewById(R.id.loadMoreButton).performClick();
		waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
	}

	/** The stand-in server's handler of a method, for a case to wrap and put back afterwards. */
	@SuppressWarnings("unchecked")
	static SoapServer.Handler handler(String service, String method) throws Exception {
		java.lang.reflect.Field handlers = SoapServer.class.getDeclaredField("handlers");
		handlers.setAccessible(true);
		return ((java.util.Map<String, SoapServer.Handler>) handlers.get(server)).get(service + "/" + method);
	}
}
