/*
 * Shows a resume's training entries as a list and opens TrainDetail to edit one or, through
 * addOper, to add one. Each onResume empties the list and calls getData. On a worker thread,
 * getData requests the entries with the account id and rmid and parses the JSON array into
 * TrainInfo objects. It then hands them to the UI thread, which replaces trainInfos and redraws
 * EduAdapter. EduAdapter reads trainInfos directly and tags each row view with its entry, which
 * the item click passes on to TrainDetail.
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
import com.hr1288.android.domain.TrainInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class TrainHome extends BaseHome {

	EduAdapter eduAdapter;
	/**
	 * Backing list that EduAdapter reads by position, so it is changed only on the UI thread and
	 * each change is followed by notifyDataSetChanged.
	 */
	ArrayList<TrainInfo> trainInfos = new ArrayList<TrainInfo>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eduAdapter = new EduAdapter(this);
		listView.setAdapter(eduAdapter);
		title.setText(R.string.rm_trainex_text);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TrainHome.this, TrainDetail.class);
				// The clicked view is the one getView returned for this position, and getView tags
				// it with its TrainInfo, so this is the tapped row's own entry.
				TrainInfo trainInfo = (TrainInfo) view.getTag();
				intent.putExtra("ResumeGuid", rmid);
				intent.putExtra("TrainInfo", trainInfo);
				startActivity(intent);
			}
		});
	}

	public void onResume() {
		super.onResume();
		// The list is emptied while getData loads; it then swaps in the loaded rows, so a return
		// from TrainDetail shows each entry once.
		trainInfos.clear();
		eduAdapter.notifyDataSetChanged();
		getData();
	};

	public void getData() {
		super.getData();
		new Thread() {
			public void run() {
				try {
					// Gives the worker thread a Looper, which Android requires before code on that
					// thread creates a Handler or a Toast; loop() is not called here.
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("AccountGuid", HrApplication.userid));
					params.add(new BasicNameValuePair("resumeGuid", rmid));
					params.add(new BasicNameValuePair("type", "6"));
					String datas = Caller.doSoap(TrainHome.this, params, "Resume.asmx", "GetMyInfo ");
					runOnUiThread(new Runnable() {
						public void run() {
							// The loading layout is hidden before the reply is checked, so it
							// disappears whether or not the data is usable.
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
					if (Utils.checkData(TrainHome.this, datas)) {
						JSONArray jsonArray = new JSONArray(datas);
						int len = jsonArray.length();
						final ArrayList<TrainInfo> rows = new ArrayList<TrainInfo>();
						for (int i = 0; i < len; i++) {
							// Each array element is read back as a JSON string and parsed by Gson.
							// The rows are swapped in whole on the UI thread, then notified once.
							final TrainInfo trainInfo = HrApplication.gson.fromJson(jsonArray.getString(i), TrainInfo.class);
							rows.add(trainInfo);
						}
						runOnUiThread(new Runnable() {
							public void run() {
								trainInfos.clear();
								trainInfos.addAll(rows);
								eduAdapter.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e) {
					// The exception may come from doSoap before the first hide ran, or from
					// parsing after it, so the loader is hidden here as well; any rows parsed so
					// far are dropped.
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
		Intent intent = new Intent(this, TrainDetail.class);
		intent.putExtra("ResumeGuid", rmid);
		startActivity(intent);
	}

	public class EduAdapter extends BaseAdapter {

		Context context;

		public EduAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return trainInfos.size();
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
			final TrainInfo trainInfo = trainInfos.get(position);
			if (convertView == null) {
				// Recycled views skip inflation, but every field, the delete listener and the tag
				// are set again on each call, so nothing from the row's previous entry carries
				// over.
				convertView = LayoutInflater.from(context).inflate(R.layout.rm_exper_item, null);
			}
			TextView com_name = (TextView) convertView.findViewById(R.id.com_name);
			com_name.setText(trainInfo.OrganizationName);
			TextView stime = (TextView) convertView.findViewById(R.id.time);
			stime.setText(trainInfo.StartDate);
			// An entry without an end date shows the start date followed by " 至今 "; one with an
			// end date reads, for example, "2010-09 到 2011-06".
			String endDate = trainInfo.EndDate;
			if (endDate != null) {
				stime.append(" 到 " + endDate);
			} else {
				stime.append(" 至今 ");
			}
			TextView jobname = (TextView) convertView.findViewById(R.id.job_name);
			jobname.setText(trainInfo.CourseName);

			Button del_btn = (Button) convertView.findViewById(R.id.del_btn);
			del_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String guid = trainInfo.Guid;
					// The listener captures this row's TrainInfo, not its position, so the
					// callback removes the right entry even after the list has shifted;
					// remove(Object) drops the first element that equals it.
					deleteOper(rmid, guid, 3, new com.hr1288.android.interfaces.CallBack() {

						@Override
						public void callBack(Object object) {
							trainInfos.remove(trainInfo);
							notifyDataSetChanged();
						}
					});
				}
			});
			convertView.setTag(trainInfo);
			return convertView;
		}

	}
}
