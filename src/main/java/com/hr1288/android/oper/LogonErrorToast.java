/*
 * LogonTask posts this to the UI thread to toast a fixed message when the server's reply carries
 * an error.
 */
package com.hr1288.android.oper;

import android.app.Activity;

import com.hr1288.android.util.ToastUtil;

class LogonErrorToast implements Runnable {

	private final Activity activity;

	LogonErrorToast(final LogonTask logonTask, Activity activity) {
		this.activity = activity;
	}

	public void run() {
		ToastUtil.show(activity, "用户名或者密码错误");
	}
}
