/*
 * Shows each saved search as one line of text, made of its non-empty tip type, keyword, area,
 * trade, function and publish date joined by "+", with the record's result count beside it. Each
 * value comes from a map in datas keyed by record_* names. A field is skipped only when it equals
 * the empty string; a null value does not match that check and is appended as the text "null".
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

public class SearchRecordAdapter extends BaseAdapter {
	Context context;
	public ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();

	public SearchRecordAdapter(Context context) {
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
		View item = convertView;
		if (null == item) {
			item = LayoutInflater.from(context).inflate(
					R.layout.search_record_list_item, null);
		}

		HashMap<String, Object> map = datas.get(position);

		// Each part after the type gets a leading "+". For example, an empty tip type with keyword
		// java and area X builds "+java+X", and the check below trims it to "java+X".
		StringBuilder sb = new StringBuilder();
		String tipType = (String) map.get("record_tip_type");
		if (!"".equals(tipType)) {
			sb.append(tipType);
		}

		String keyword = (String) map.get("record_keyword");
		if (!"".equals(keyword)) {
			sb.append("+");
			sb.append(keyword);
		}
		String area = (String) map.get("record_area");
		if (!"".equals(area)) {
			sb.append("+");
			sb.append(area);
		}
		String trade = (String) map.get("record_trade");
		if (!"".equals(trade)) {
			sb.append("+");
			sb.append(trade);
		}
		String function = (String) map.get("record_function");
		if (!"".equals(function)) {
			sb.append("+");
			sb.append(function);
		}
		String pubdate = (String) map.get("record_pubdate");
		if (!"".equals(pubdate)) {
			sb.append("+");
			sb.append(pubdate);
		}

		// 类型为空时去掉开头多出的"+"
		if ("".equals(tipType) && sb.length() > 0) {
			sb.deleteCharAt(0);
		}

		TextView leftTxt = (TextView) item.findViewById(R.id.title_left_txt);
		leftTxt.setText(sb.toString());

		TextView rightTxt = (TextView) item.findViewById(R.id.title_right_txt);
		// record_count is joined by string conversion, so a number or a string prints the same
		// way.
		rightTxt.setText("共 " + map.get("record_count") + " 条");

		item.setTag(map);
		return item;
	}
}
