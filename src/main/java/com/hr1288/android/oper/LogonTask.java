/*
 * Logs on from a background thread: posts the email and password as form fields to HOME_URL plus
 * Account_URL through Caller, then parses the reply as JSON. With a Handler, each outcome becomes
 * one of the Constants codes net_error, logon_error or isLogon; without one, it becomes a toast on
 * the UI thread followed by Caller.unlock. The whole body is skipped while UserService.mAllowLoad
 * is false.
 */
package com.hr1288.android.oper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hr1288.android.HrApplication;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class LogonTask implements Runnable {

	private final Activity activity;
	private final String email;
	private final String psw;
	private final UserService.CallBack callBack;
	private final Handler handler;

	LogonTask(Activity activity, String email, String psw,
			UserService.CallBack callBack, Handler handler) {
		this.activity = activity;
		this.email = email;
		this.psw = psw;
		this.callBack = callBack;
		this.handler = handler;
	}

	public void run() {
		try {
			if (UserService.mAllowLoad) {
				// Looper.prepare attaches a Looper to this thread and throws if one already
				// exists; logonForBack starts a new Thread for each task, so it runs once per
				// thread.
				Looper.prepare();
				HttpClient client = Caller.getHttpClient(activity);
				List<NameValuePair> entity = new ArrayList<NameValuePair>();
				entity.add(new BasicNameValuePair("userEmail", email));
				entity.add(new BasicNameValuePair("userPassword", psw));
				Log.d("ex", "url:" + Constants.HOME_URL
						+ Constants.Account_URL);
				String data = Caller.doPost(activity, client, entity,
						Constants.HOME_URL + Constants.Account_URL);
				// Fires as soon as the POST returns, before the reply is parsed.
				if (callBack != null) {
					callBack.callBack();
				}
				Log.d("ex", "after logon data:" + data);
				if (data == null) {
					if (handler != null) {
						handler.sendEmptyMessage(Constants.net_error);
					} else {
						// Sends the null reply into the catch block below, which toasts this
						// message and calls Caller.unlock.
						throw new RuntimeException("登录失败，网络出错");
					}
				} else {

					JSONObject jsonObj = new JSONObject(data);
					// getString throws when the key is absent, which leaves error empty, so a
					// reply without an error field counts as success.
					String error = "";
					try {
						error = jsonObj.getString("error");
					} catch (Exception e) {
					}

					if (!"".equals(error)) {// have error
						Log.d("ex", "登录失败error:" + error);
						if (handler != null) {
							handler.sendEmptyMessage(Constants.logon_error);
						} else {
							activity.runOnUiThread(new LogonErrorToast(this,
									activity));

							HrApplication.isLogon = false;

							Caller.unlock();
						}
					} else {// no error
						if (handler != null) {
							handler.sendEmptyMessage(Constants.isLogon);
						} else {
							Caller.unlock();
						}
					}
				}
			}

		} catch (Exception e) {
			if (callBack != null) {
				callBack.callBack();
			}
			Log.e(getClass().getName(), ".loginCheck:" + e.toString());
			if (handler != null) {
				handler.sendEmptyMessage(Constants.net_error);
			} else {// handler==null
				activity.runOnUiThread(new ExceptionToast(this, e, activity));

				Caller.unlock();
			}
		}

	}
}
