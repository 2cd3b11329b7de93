/*
 * Lists the signed-in user's resumes and lets them create new ones. onResume makes sure the user
 * is logged in, showing a login view first if needed, and then calls getData. getData fetches
 * ResumeArgs on a worker thread, parses it with JsonUtil.getResumeData and posts the adapter and
 * add-button updates to the main thread. Tapping a row reads that row view's tag map and opens
 * ResumeDetail. Creating a resume through addOper's dialog calls UpRmAbstract and opens
 * ResumeDetail for the guid that comes back.
 */
package com.hr1288.android.activity.rm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.adapter.ResumeHomeAdapter;
import com.hr1288.android.interfaces.AfterLogon;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.JsonUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.UserUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeHome extends BaseHome {
	
	ResumeHomeAdapter resumeHomeAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.my_rm_text);
		// The add button stays hidden until getData learns how many resumes exist.
		add_btn.setVisibility(View.GONE);
		resumeHomeAdapter = new ResumeHomeAdapter(ResumeHome.this);
		listView.setAdapter(resumeHomeAdapter);
		listView.setSelector(R.drawable.corner_list_single_item);
		listView.setPadding(6, 6, 6, 6);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ResumeHome.this,ResumeDetail.class);
				// The tag is cast to the map the adapter attached to the row; the "ResuemType" key
				// is used as spelled, both here and as the intent extra name.
				HashMap<String,Object> tagMap = (HashMap<String,Object>) view.getTag();
				JSONObject resumeType = (JSONObject)tagMap.get("ResuemType");
				intent.putExtra("ResumeName", (String)(tagMap.get("ResumeName")));
				intent.putExtra("ResumeGuid", (String)(tagMap.get("ResumeGuid")));
				// Concatenating with "" turns any value type into a String; a missing id becomes
				// "null".
				intent.putExtra("ResumeID", ""+tagMap.get("ResumeID"));
				Log.d("ResumeGuID",""+tagMap.get("ResumeID"));
				try {
					// If the type object has no "Code", the exception is logged, the extra is left
					// out and ResumeDetail still starts.
					intent.putExtra("ResuemType", resumeType.getString("Code"));
				} catch (JSONException e) {
					Log.e(getClass().getName(), e.toString());
				}
				startActivity(intent);
			}
			
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the list is refreshed whenever the user returns to this
		// screen.
		if(!HrApplication.isLogon) {
			UserUtil.showLogonView(ResumeHome.this, getLayoutInflater().inflate(R.layout.logon, null), new AfterLogon() {
				@Override
				public void doSome() {
					getData();
				}
			});
		}
		else {
			getData();
		}
	}
	
	@Override
	public void addOper(View v) {
		View addrmView = inflater.inflate(R.layout.rm_add_view, null);
		final EditText rmname_edit = (EditText) addrmView.findViewById(R.id.rmname_edit);
		final EditText rmkey_edit = (EditText) addrmView.findViewById(R.id.rmkey_edit);
		AlertDialog dialog = new AlertDialog.Builder(ResumeHome.this)
		.setTitle(R.string.add_rm_text)
		.setView(addrmView)
		.setPositiveButton(R.string.create_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String rmname = rmname_edit.getText().toString();
				final String rmkey = rmkey_edit.getText().toString();
				// A name that is blank after trimming is rejected with a toast; the key may be
				// empty.
				if("".equals(rmname.trim())) {
					ToastUtil.show(getApplicationContext(), "简历名称不能为空");
					return;
				}
				progressUtil.show("正在创建,请稍后...");
				new Thread() {
					public void run() {
						try {
							Looper.prepare();
							List<NameValuePair> pairs = new ArrayList<NameValuePair>();
							pairs.add(new BasicNameValuePair("resumeName",rmname));
							pairs.add(new BasicNameValuePair("resumekey",rmkey));
							// An empty resumeGuid is sent for a new resume; the reply is used as
							// the new resume's guid.
							pairs.add(new BasicNameValuePair("resumeGuid",""));
							pairs.add(new BasicNameValuePair("AccountGuid",HrApplication.userid));
							pairs.add(new BasicNameValuePair("JobSeekerID",HrApplication.seekerid));
							final String datas = Caller.doSoap(ResumeHome.this, pairs, "Resume.asmx", "UpRmAbstract ");
							progressUtil.dismiss();
							// A reply equal to the all-zero GUID, or one that Utils.checkData
							// rejects, opens nothing.
							if(!"00000000-0000-0000-0000-000000000000".equals(datas) && Utils.checkData(ResumeHome.this, datas)) {
								Handler mainHandler = new Handler(getMainLooper());
								mainHandler.post(new Runnable() {
									public void run() {
										Intent intent = new Intent(ResumeHome.this,ResumeDetail.class);
										intent.putExtra("ResumeName", rmname);
										intent.putExtra("ResumeGuid", datas);
										// A new resume opens with type "0" and without a ResumeID
										// extra.
										intent.putExtra("ResuemType", "0");
										startActivity(intent);
									}
								});
							}
						} catch (Exception e) {
							// On an exception the progress dialog is dismissed and the error only
							// logged, with no message to the user.
							progressUtil.dismiss();
							Log.e(getClass().getName(), e.toString());
						}
					}
				}.start();
			}
		}).setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setInverseBackgroundForced(true).create();
		dialog.show();
	}
	
	public void getData() {
		super.getData();
		new Thread() {
			public void run() {
				try {
					Looper.prepare();
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("accountGuid",HrApplication.userid));
					final String datas = Caller.doSoap(ResumeHome.this, pairs, "JobSeeker.asmx", "ResumeArgs");
					Handler mainHandler = new Handler(getMainLooper());
					mainHandler.post(new Runnable() {
						public void run() {
							// The loading layout is hidden whatever the reply is.
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
					if(datas != null && !"-1".equals(datas)) {
						// "0" means the account has no resumes: a toast, a visible add button and
						// an emptied adapter.
						if("0".equals(datas)) {
							mainHandler.post(new Runnable() {
								public void run() {
									ToastUtil.show(ResumeHome.this, "您还未创建简历");
									add_btn.setVisibility(View.VISIBLE);
									// 已删光的简历不再留在列表里
									resumeHomeAdapter.datas.clear();
									resumeHomeAdapter.notifyDataSetChanged();
								}
							});
						}
						else {
							final ArrayList<HashMap<String,Object>> listDatas = JsonUtil.getResumeData(datas);
							int len = listDatas.size();
							// A reply that parses to no entries only shows the toast; the adapter
							// and the button are left as they were.
							if(len == 0) {
								mainHandler.post(new Runnable() {
									public void run() {
										ToastUtil.show(ResumeHome.this, "您还未创建简历");
									}
								});
							}
							else {
								// For example, two resumes leave the button visible, so a third
								// can be created; three or more hide it.
								if(len >= 3) {
									mainHandler.post(new Runnable() {
										public void run() {
											add_btn.setVisibility(View.GONE);
										}
									});
								}
								else if(len < 3) {
									mainHandler.post(new Runnable() {
										public void run() {
											add_btn.setVisibility(View.VISIBLE);
										}
									});
								}
								mainHandler.post(new Runnable() {
									public void run() {
										// The adapter's list is replaced and notified on the main
										// thread, where list views must be updated.
										resumeHomeAdapter.datas = listDatas;
										resumeHomeAdapter.notifyDataSetChanged();
									}
								});
							}
						}
					}
					else {
						// A null or "-1" reply shows the network error toast and keeps the current
						// list.
						mainHandler.post(new Runnable() {
							public void run() {
                                ToastUtil.showNetError(getApplicationContext());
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
					// On an exception the loader is hidden and the error logged, and the list
					// stays unchanged.
					Log.e(getClass().getName(), "getData："+e.toString());
				}
			}
		}.start();
	}

}
