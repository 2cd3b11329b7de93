/*
 * Shows a user's job application records as list rows, one per map in the public datas list, which
 * the owning screen fills and refreshes. getView fills a recycled or newly inflated
 * apply_record_item row with the job, company, update time, application time and a status label.
 * It stores the row's map as the view tag so a click handler can read the record back.
 */
package com.hr1288.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hr1288.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplyRecordAdapter extends BaseAdapter {

	public ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();

	Context context = null;

	public ApplyRecordAdapter(Context context) {
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.apply_record_item, null);
		}
		// Rows come from datas by position, so datas must not change between getCount and getView
		// without a refresh. The map is read under the key "CommpanyName", spelled as shown.
		HashMap<String, Object> rowMap = datas.get(position);
		TextView job_name = (TextView) convertView
				.findViewById(R.id.job_name);
		job_name.setText((CharSequence) rowMap.get("JobName"));
		TextView job_com = (TextView) convertView.findViewById(R.id.job_com);
		job_com.setText((CharSequence) rowMap.get("CommpanyName"));
		TextView job_pubdate = (TextView) convertView
				.findViewById(R.id.job_pubdate);
		job_pubdate.setText((CharSequence) rowMap.get("UpdateTimeString"));
		TextView apply_time = (TextView) convertView
				.findViewById(R.id.apply_time);
		apply_time.setText("申请时间："
				+ rowMap.get("CreateTimeString"));
		TextView apply_people = (TextView) convertView
				.findViewById(R.id.apply_people);
		String status = "";
		// The switch unboxes StatusID, so each map must hold an Integer there. Codes 0, 1 and 3
		// get a label. Any other code, 2 for example, leaves status empty and the row shows only
		// the prefix.
		switch ((Integer) rowMap.get("StatusID")) {
		case 0:
			status = "已申请";
			break;
		case 1:
			status = "已被查看";
			break;
		case 3:
			status = "已被删除";
			break;
		default:
			break;
		}
		apply_people.setText("状态：" + status);
		convertView.setTag(rowMap);
		return convertView;
	}

}
