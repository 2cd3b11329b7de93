/*
 * Edits one free-text "additional information" field of a resume. On create, getData fetches the
 * stored text with the SOAP method GetMyInfo (type 7) on a worker thread and posts the UI update
 * to the main looper. oldText holds the last loaded or saved value and newText the field as last
 * read. doSaveData sends newText with the resume and account ids to UpAdditionInfo, and on the
 * reply "1" updates oldText and runs the callback. checkChange compares the two texts to decide
 * whether to ask before leaving.
 */
package com.hr1288.android.activity.rm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.UmengActivity;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ResumeAddInfo extends BaseEditActivity {
	
	EditText add_content;
	String newText = "";
	String oldText = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_add_info);
		initSuper();
		title.setText(R.string.rm_addinfo_text);
		add_content = (EditText) findViewById(R.id.add_content);
		// oldText stays "" until the server reply is posted back, so a change check made before
		// then compares against empty text.
		getData();
	}
	
	@Override
	public void doSaveRm(View v) {
		// The screen closes only through this callback, which doSaveData runs only after the
		// server confirms the save.
		doSaveData(new UmengActivity.CallBack() {
			@Override
			public void callBack() {
				finish();
			}
		});
	}
	
	@Override
	public void doSaveData(final UmengActivity.CallBack callBack) {
		// setData always returns true here, so the save always proceeds; it copies the field into
		// newText before the worker thread reads it.
		if(setData("")) {
			super.doSaveData(callBack);
			new Thread() {
				public void run() {
					try {
						// Gives the worker thread a looper; every Handler below is built on
						// getMainLooper, so the posted work still runs on the main thread.
						Looper.prepare();
						List<NameValuePair> pairs = new ArrayList<NameValuePair>();
						pairs.add(new BasicNameValuePair("textResumeData",newText));
						pairs.add(new BasicNameValuePair("resumeGuidData",resumeGuid));
						pairs.add(new BasicNameValuePair("AccountGuid",HrApplication.userid));
						pairs.add(new BasicNameValuePair("JobSeekerID",HrApplication.seekerid));
						final String datas = Caller.doSoap(ResumeAddInfo.this, pairs, "Resume.asmx", "UpAdditionInfo");
						// The progress dialog is dismissed before the reply is checked, so it
						// closes on success and failure alike.
						progressUtil.dismiss();
						// Only the exact reply "1" counts as success; any other string, null
						// included, shows the network error toast.
						if("1".equals(datas)) {
							Handler mainHandler = new Handler(getMainLooper());
							mainHandler.post(new Runnable() {
								public void run() {
									ToastUtil.showOpSuccess(getApplicationContext());
									// Updating oldText on the main thread means a later
									// checkChange sees no difference and does not prompt again.
									oldText = newText;
								}
							});
						}
						else {
							Handler mainHandler = new Handler(getMainLooper());
							mainHandler.post(new Runnable() {
								public void run() {
                                    ToastUtil.showNetError(getApplicationContext());
								}
							});
						}
						// The callback is posted only after success, so doSaveRm finishes the
						// activity only then. A failure or an exception skips it.
						Handler mainHandler = new Handler(getMainLooper());
						mainHandler.post(new Runnable() {
							public void run() {
								if("1".equals(datas) && callBack != null) callBack.callBack();
							}
						});
					} catch (Exception e) {
						// On an exception the dialog is dismissed and the error logged, with no
						// toast and no callback, so the screen stays open.
						progressUtil.dismiss();
						Log.e(getClass().getName(), e.toString());
					}
				}
			}.start();
		}
	}
	
	@Override
	public boolean setData(Object datas) {
		// The argument is ignored; only the field's current text is used.
		newText = add_content.getText().toString();
		return true;
	}
	
	@Override
	public void cloneObject() {
	}

	@Override
	public boolean checkChange(final CallBack callBack) {
		boolean flag = false;
		// Refreshes newText from the field so the comparison uses what is on screen now.
		setData("");
		if (!this.newText.equals(this.oldText)) {
			new AlertDialog.Builder(ResumeAddInfo.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.dlog_tip_title_text)
					.setMessage("数据已经改动，是否保存?")
					.setPositiveButton(R.string.save_rm_text,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The caller's callback runs only if this save gets "1" back.
									doSaveData(callBack);
								}
							})
					.setNegativeButton(R.string.cancel_text,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// Cancel discards the edits and closes the screen without
									// saving.
									ResumeAddInfo.this.finish();
								}
							}).create().show();
			flag = true;
		}
		return flag;
	}
	
	@Override
	public void getData() {
		super.getData();
		new Thread() {
			public void run() {
				try {
					Looper.prepare();
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("resumeGuid",resumeGuid));
					pairs.add(new BasicNameValuePair("AccountGuid",HrApplication.userid));
					pairs.add(new BasicNameValuePair("type","7"));
					final String datas = Caller.doSoap(ResumeAddInfo.this, pairs, "Resume.asmx", "GetMyInfo ");
					Handler mainHandler = new Handler(getMainLooper());
					mainHandler.post(new Runnable() {
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
					// A null or "-1" reply leaves the field and oldText untouched. "0" is shown as
					// an empty field; any other text is shown as it is. For example, the reply "0"
					// sets oldText to "" and clears the field.
					if(datas != null && !"-1".equals(datas)) {
						mainHandler.post(new Runnable() {
							public void run() {
								oldText = "0".equals(datas)?"":datas;
								add_content.setText(oldText);
							}
						});
					}
				} catch (Exception e) {
					Handler mainHandler = new Handler(getMainLooper());
					mainHandler.post(new Runnable() {
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
					Log.e(getClass().getName(), e.toString());
				}
			}
		}.start();
	}
	
}
