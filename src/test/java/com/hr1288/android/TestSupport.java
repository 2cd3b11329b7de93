package com.hr1288.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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

	/** Runs the main looper until the condition holds (the app works on its own threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Text of the latest ToastUtil toast, or null. */
	public static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** Waits until the latest toast shows this text. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Starts the activity that this one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}
}
