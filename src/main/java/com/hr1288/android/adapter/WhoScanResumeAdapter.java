/*
 * Lists who viewed which resume: each row shows a map's com_name, plus its rname and scan_time
 * after fixed labels, and tags the view with that map.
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

public class WhoScanResumeAdapter extends BaseAdapter {

	public ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();

	Context context;

	public WhoScanResumeAdapter(Context context) {
		this.context = context;
	}

	public long getItemId(int position) {

		return position;
	}

	public Object getItem(int position) {

		return position;
	}

	public int getCount() {

		return datas.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		if (null == convertView) {
			item = LayoutInflater.from(context).inflate(
					R.layout.who_scan_resume_item, null);
		}

		HashMap<String, Object> map = datas.get(position);

		TextView com_name = (TextView) item.findViewById(R.id.com_name);
		com_name.setText((CharSequence) map.get("com_name"));

		TextView rname = (TextView) item.findViewById(R.id.resume_name);
		// The map value is joined by string conversion, so a missing key prints as "null" instead
		// of throwing.
		rname.setText("被查看简历：" + map.get("rname"));

		TextView scan_time = (TextView) item.findViewById(R.id.scan_time);
		scan_time.setText("被查看时间：" + map.get("scan_time"));

		item.setTag(map);
		return item;
	}

}
