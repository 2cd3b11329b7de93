/*
 * Lists article titles with their add time, one row per string map in the public datas list filled
 * by the owning activity. getView reuses or inflates an article_title_item row, sets both texts
 * and stores the map as the tag for click handling.
 */
package com.hr1288.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hr1288.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleAdapter extends BaseAdapter {
	public ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	Activity activity = null;

	public ArticleAdapter(Activity activity) {
		this.activity = activity;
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

	public View getView(int position, View convertView,
			ViewGroup parent) {
		// The map is fetched before inflation. An out-of-range position fails here, before any
		// view work is done.
		HashMap<String, String> map = datas.get(position);
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.article_title_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(map.get("ArticleTitle"));
		TextView time = (TextView) convertView.findViewById(R.id.time);
		time.setText(map.get("AddTime"));
		// The click handler can recover the whole article map from the view tag without indexing
		// datas again.
		convertView.setTag(map);
		return convertView;
	}
}
