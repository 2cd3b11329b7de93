/*
 * LogonTask posts this Runnable to the UI thread after a caught exception; run toasts the
 * exception's message, or a fixed fallback text when getMessage returns null.
 */
package com.hr1288.android.oper;

import android.app.Activity;

import com.hr1288.android.util.ToastUtil;

class ExceptionToast implements Runnable {

	private final Activity activity;
	private final Exception e;

	ExceptionToast(final LogonTask logonTask, Exception e, Activity activity) {
		this.e = e;
		this.activity = activity;
	}

	public void run() {
		String errorMessage = e.getMessage();
		if (errorMessage == null) {
			ToastUtil.show(activity, "出错了，请稍后重试");
		} else {
			ToastUtil.show(activity, errorMessage);
		}
	}

}
