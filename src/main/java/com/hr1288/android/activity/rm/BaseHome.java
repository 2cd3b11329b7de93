/*
 * Base screen for a list of resume entries. onCreate sets the shared list layout, reads the resume
 * id into rmid and builds a title bar with an add button and a back button; back simply finishes.
 * deleteOper asks for confirmation and then calls DeleteProcess on Resume.asmx on a worker thread.
 * It turns the reply into toasts on the UI thread and calls the caller's callback only on success.
 */
package com.hr1288.android.activity.rm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.activity.UmengActivity;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseHome extends UmengActivity {
	public Button add_btn;
	public TextView title;
	public ProgressUtil progressUtil;
	/**
	 * Set from the "ResumeGuid" extra in onCreate; becomes null when the extra is missing.
	 */
	public String rmid = "";
	public LayoutInflater inflater;
	public ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_base_home);
		rmid = getIntent().getStringExtra("ResumeGuid");
		progressUtil = new ProgressUtil(this);
		listView = (ListView) findViewById(R.id.list);
		inflater = LayoutInflater.from(this);
		title = (TextView) findViewById(R.id.tab_title);
		// add_btn is looked up only after add_banner has been inflated into the right title slot.
		inflater.inflate(R.layout.add_banner,
				(ViewGroup) findViewById(R.id.tab_title_right));
		add_btn = (Button) findViewById(R.id.add_btn);
		inflater.inflate(R.layout.back_view,
				(ViewGroup) findViewById(R.id.tab_title_left));
		Utils.goBack(getWindow().getDecorView(), new GoBack() {

			@Override
			public void goBack() {
				finish();
			}
		});

	}

	/**
	 * Only shows the loading layout.
	 */
	public void getData() {
		findViewById(R.id.list_load_layout).setVisibility(View.VISIBLE);
	}

	public abstract void addOper(View view);

	/**
	 * 删除操作
	 */
	public void deleteOper(final String ResumeGuid, final String Guid,
			final int Type,
			final com.hr1288.android.interfaces.CallBack callBack) {
		// Nothing is sent until the user confirms; Cancel just closes the dialog.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.dlog_tip_title_text)
				.setMessage(R.string.ask_del_text)
				.setPositiveButton(R.string.ok_text,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								progressUtil.show("请稍后,正在删除...");
								// The SOAP call runs off the UI thread, so every UI update below
								// is posted back with runOnUiThread.
								new Thread() {
									@Override
									public void run() {
										try {
											// Gives this worker thread a Looper, which Android
											// requires before Looper-bound objects such as
											// Handlers are created on it.
											Looper.prepare();
											List<NameValuePair> params = new ArrayList<NameValuePair>();
											params.add(new BasicNameValuePair(
													"ResumeGuid", ResumeGuid));
											params.add(new BasicNameValuePair(
													"Guid", Guid));
											// Type goes out as its decimal string, so 3 is sent as
											// "3".
											params.add(new BasicNameValuePair(
													"Type", Type + ""));
											String data = Caller.doSoap(
													BaseHome.this, params,
													"Resume.asmx",
													"DeleteProcess");
											// The progress dialog is closed as soon as the call
											// returns, whatever the reply.
											progressUtil.dismiss();
											// Reply codes: "1" shows success and calls callBack
											// with null, "0" reports failure, "-1" reports a
											// network error, and any other reply shows nothing.
											if ("1".equals(data)) {
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														ToastUtil
																.showOpSuccess(BaseHome.this);
														if (callBack != null) {
															callBack.callBack(null);
														}
													}
												});
											} else if ("0".equals(data)) {
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														ToastUtil
																.show(BaseHome.this,
																		"操作失败，请稍后重试");
													}
												});
											} else if ("-1".equals(data)) {
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														ToastUtil
																.show(BaseHome.this,
																		"网络出错，请稍后重试");
													}
												});
											}
										} catch (Exception e) {
											// Exceptions are only logged; no message reaches the
											// user.
											Log.e(getClass().getName(),
													e.toString());
										}
									}
								}.start();
							}
						})
				.setNegativeButton(R.string.cancel_text,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();

	}
}
