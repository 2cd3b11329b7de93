/*
 * List adapter over row maps in datas. Each row shows the number, date and time fields and carries
 * its map as the view tag.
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

/**
 * 已参加的现场招聘：序号、日期、时间
 */
public class JoinedLocalAdapter extends BaseAdapter {

	public ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
	Context context = null;

	public JoinedLocalAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// num is cast, so it must be a String or null. date and time go through String.valueOf,
		// which accepts any type and shows null as "null".
		HashMap<String, Object> rowMap = datas.get(position);
		if (convertView == null) {
			// A recycled row view is reused and only its text and tag are rewritten.
			convertView = LayoutInflater.from(context).inflate(R.layout.joind_local_item, null);
		}
		((TextView) convertView.findViewById(R.id.num)).setText((String) rowMap.get("num"));
		((TextView) convertView.findViewById(R.id.date)).setText(String.valueOf(rowMap.get("date")));
		((TextView) convertView.findViewById(R.id.time)).setText(String.valueOf(rowMap.get("time")));
		// 点击时从tag取回该行数据
		convertView.setTag(rowMap);
		return convertView;
	}
}
