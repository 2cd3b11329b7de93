/*
 * Renders saved jobs as checkable rows from the public datas list. Each checkbox mirrors, and
 * updates, the selection held by the hosting JobCollectActivity. getView reads the activity's fIds
 * to draw the check state. Toggling calls addJobId/addFId or removeJobId/removeFId, keeping the
 * activity's job-id and row collections in step. With any other activity the rows still display,
 * but checks are never pre-set and toggles change nothing.
 */
package com.hr1288.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.activity.JobCollectActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class JobCollectAdapter extends BaseAdapter {
 
	public ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();

	Activity activity = null;

	public JobCollectAdapter(Activity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.search_result_item, null);
		}

		// The map and jobid are final because the listener below captures them. Each inflated view
		// gets a listener bound to the row it currently shows.
		final HashMap<String, Object> rowMap = datas.get(position);
		TextView job_name = (TextView) convertView.findViewById(R.id.job_name);
		job_name.setText((CharSequence) rowMap.get("JobName"));
		TextView job_com = (TextView) convertView.findViewById(R.id.job_com);
		job_com.setText((CharSequence) rowMap.get("CompanyName"));
		TextView job_area = (TextView) convertView.findViewById(R.id.job_area);
		job_area.setText((CharSequence) rowMap.get("Location"));
		TextView job_pubdate = (TextView) convertView
				.findViewById(R.id.job_pubdate);
		job_pubdate.setText((CharSequence) rowMap.get("UpdateTime"));
		CheckBox job_selected = (CheckBox) convertView
				.findViewById(R.id.job_selected);
		final String jobid = (String) rowMap.get("JobGuid");
		// The old row's listener is dropped first; the box then shows whether this row is selected.
		job_selected.setOnCheckedChangeListener(null);
		// Selection is decided by whether this row's map is in fIds. Membership depends on the
		// map's contents under HashMap equality, not on jobid.
		job_selected.setChecked(activity instanceof JobCollectActivity
				&& ((JobCollectActivity) activity).fIds.contains(rowMap));
		job_selected
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							if (activity instanceof JobCollectActivity) {
								((JobCollectActivity) activity).addJobId(jobid);
								((JobCollectActivity) activity).addFId(rowMap);
							}
						} else {
							if (activity instanceof JobCollectActivity) {
								((JobCollectActivity) activity)
										.removeJobId(jobid);
								((JobCollectActivity) activity).removeFId(rowMap);
							}
						}
					}
				});
		// The tag lets item clicks reach the row map independently of the checkbox.
		convertView.setTag(rowMap);
		return convertView;
	}
}
