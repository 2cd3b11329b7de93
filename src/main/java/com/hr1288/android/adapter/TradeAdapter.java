/*
 * Adapter over row maps in the public datas list. Each row shows the value stored under key in the
 * simple_text view and is tagged with its map. The public constructor uses the plain layout and
 * CN, while subclasses pick their own layout and key.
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
 * 行业、职能子项列表：每行显示CN
 */
public class TradeAdapter extends BaseAdapter {

	public ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	Context context = null;
	// 行布局中id为simple_text的TextView显示key字段
	private final int layout;
	private final String key;

	public TradeAdapter(Context context) {
		this(context, R.layout.simple_text, "CN");
	}

	/**
	 * The layout passed here must contain a TextView with id simple_text.
	 */
	protected TradeAdapter(Context context, int layout, String key) {
		this.context = context;
		this.layout = layout;
		this.key = key;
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
		HashMap<String, String> rowMap = datas.get(position);
		if (convertView == null) {
			// Views are inflated without a parent and reused when the list recycles them.
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		((TextView) convertView.findViewById(R.id.simple_text)).setText(rowMap.get(key));
		// 点击时从tag取回该行数据
		convertView.setTag(rowMap);
		return convertView;
	}
}
