/*
 * Static logon entry points: loginCheck shows a progress dialog and calls logonForBack, which runs
 * a LogonTask on a new thread with a callback that dismisses the dialog. LogonTask proceeds only
 * while mAllowLoad is true; the flag starts false, lock clears it, and unlock sets it and wakes
 * every thread waiting on logonLock.
 */
package com.hr1288.android.oper;

import android.app.Activity;
import android.os.Handler;

import com.hr1288.android.util.ProgressUtil;

public class UserService {

	public static Object logonLock = new Object();
	public static boolean mAllowLoad = false;
	public static boolean isNoGps = false;

	public static void loginCheck(Activity activity, Handler handler,
			final String email, final String psw) {

		final ProgressUtil progressUtil = new ProgressUtil(activity);
		progressUtil.show("正在登录...");
		logonForBack(activity, handler, email, psw, new CallBack() {
			@Override
			public void callBack() {
				if (progressUtil != null) {
					progressUtil.dismiss();
				}
			}
		});
	}

	public static void lock() {
		mAllowLoad = false;
	}

	public static void unlock() {
		mAllowLoad = true;
		synchronized (logonLock) {
			logonLock.notifyAll();
		}
	}

	public interface CallBack {
		void callBack();
	}

	public static void logonForBack(Activity activity, Handler handler,
			String email, String psw, CallBack callBack) {

		new Thread(new LogonTask(activity, email, psw, callBack, handler))
				.start();

	}

}
