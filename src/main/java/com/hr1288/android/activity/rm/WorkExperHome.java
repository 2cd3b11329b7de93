/*
 * Lists a resume's work-experience records and opens WorkExperDetail to edit one or, through
 * addOper, to add one. Each onResume empties the list and calls getData. Its worker thread fetches
 * the records by account id and rmid and parses the JSON array into WorkExperienceInfo objects.
 * These are posted to the UI thread, which replaces workExperienceInfos and refreshes the adapter.
 * WorkExperAdapter draws each row from workExperienceInfos and tags it with its record, which the
 * item click passes to WorkExperDetail together with rmid.
 */
package com.hr1288.android.activity.rm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.domain.WorkExperienceInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class WorkExperHome extends BaseHome {

	WorkExperAdapter adapter;
	/**
	 * Shared by getData's UI-thread swap, the adapter and the delete callback; each change is
	 * followed by notifyDataSetChanged so the ListView never reads a size it was not told about.
	 */
	ArrayList<WorkExperienceInfo> workExperienceInfos = new ArrayList<WorkExperienceInfo>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new WorkExperAdapter(this);
		listView.setAdapter(adapter);
		title.setText(R.string.rm_workex_text);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WorkExperHome.this, WorkExperDetail.class);
				// The tag was set by getView on this same row view, so it is the tapped record.
				// WorkExperDetail treats its presence as an edit; without it, as from addOper, the
				// screen builds a new record.
				WorkExperienceInfo workExperienceInfo = (WorkExperienceInfo) view.getTag();
				intent.putExtra("ResumeGuid", rmid);
				intent.putExtra("WorkExperienceInfo", workExperienceInfo);
				startActivity(intent);
			}
		});
	}

	public void onResume() {
		super.onResume();
		// The list is emptied while getData loads; it then swaps in the loaded rows, so a return
		// from WorkExperDetail shows each row once.
		workExperienceInfos.clear();
		adapter.notifyDataSetChanged();
		getData();
	};

	public void getData() {
		super.getData();
		new Thread() {
			public void run() {
				try {
					// Prepares a Looper on the worker thread so that code on it which needs one,
					// such as a Toast, can run; the loop itself is never started.
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("AccountGuid", HrApplication.userid));
					params.add(new BasicNameValuePair("resumeGuid", rmid));
					params.add(new BasicNameValuePair("type", "4"));
					String datas = Caller.doSoap(WorkExperHome.this, params, "Resume.asmx", "GetMyInfo ");
					runOnUiThread(new Runnable() {
						public void run() {
							// Hidden as soon as the reply arrives, before it is validated or
							// parsed.
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
					// If checkData rejects the reply, no rows are swapped in and the list stays
					// empty from onResume.
					if (Utils.checkData(WorkExperHome.this, datas)) {
						JSONArray jsonArray = new JSONArray(datas);
						int len = jsonArray.length();
						final ArrayList<WorkExperienceInfo> rows = new ArrayList<WorkExperienceInfo>();
						for (int i = 0; i < len; i++) {
							// Each element is parsed separately. The rows are swapped in whole on
							// the UI thread, then notified once.
							final WorkExperienceInfo workExperienceInfo = HrApplication.gson.fromJson(jsonArray.getString(i), WorkExperienceInfo.class);
							rows.add(workExperienceInfo);
						}
						runOnUiThread(new Runnable() {
							public void run() {
								workExperienceInfos.clear();
								workExperienceInfos.addAll(rows);
								adapter.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e) {
					// Covers failures both before and after the first hide, such as a doSoap error
					// or malformed JSON; a parse failure part-way drops every row already parsed.
					runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
					Log.e(getClass().getName(), e.toString());
				}
			};
		}.start();
	}

	@Override
	public void addOper(View view) {
		Intent intent = new Intent(this, WorkExperDetail.class);
		intent.putExtra("ResumeGuid", rmid);
		startActivity(intent);
	}

	public class WorkExperAdapter extends BaseAdapter {

		Context context;

		public WorkExperAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return workExperienceInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final WorkExperienceInfo workExperienceInfo = workExperienceInfos.get(position);
			if (convertView == null) {
				// Inflated only when there is no recycled view; the code below rebinds every
				// field, the listener and the tag each time.
				convertView = LayoutInflater.from(context).inflate(R.layout.rm_exper_item, null);
			}
			TextView com_name = (TextView) convertView.findViewById(R.id.com_name);
			com_name.setText(workExperienceInfo.CompanyName);
			TextView stime = (TextView) convertView.findViewById(R.id.time);
			stime.setText(workExperienceInfo.StartDate);
			String endDate = workExperienceInfo.EndDate;
			// For example, a start of "2015-03" with a null end reads "2015-03 至今 ", and with
			// "2018-07" it reads "2015-03 到 2018-07".
			if (endDate != null) {
				stime.append(" 到 " + endDate);
			} else {
				stime.append(" 至今 ");
			}
			TextView jobname = (TextView) convertView.findViewById(R.id.job_name);
			jobname.setText(workExperienceInfo.Title);

			Button del_btn = (Button) convertView.findViewById(R.id.del_btn);
			del_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String guid = workExperienceInfo.Guid;
					// The record captured here, not the position, is removed in the callback, so a
					// list changed since the row was drawn still loses the right record.
					deleteOper(rmid, guid, 2, new com.hr1288.android.interfaces.CallBack() {

						@Override
						public void callBack(Object object) {
							workExperienceInfos.remove(workExperienceInfo);
							notifyDataSetChanged();
						}
					});
				}
			});
			// Lets onItemClick recover the record without going through getItem, which returns
			// only the position.
			convertView.setTag(workExperienceInfo);
			return convertView;
		}

	}
}
