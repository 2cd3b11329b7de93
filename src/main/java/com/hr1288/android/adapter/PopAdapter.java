/*
 * List adapter over the strings it is given. The row whose text equals selected shows the mark
 * image.
 */
package com.hr1288.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hr1288.android.R;

import java.util.List;

/**
 * 弹出菜单列表：与selected相同的项显示选中标记
 */
public class PopAdapter extends BaseAdapter {

	List<String> datas;
	String selected;
	Context context = null;

	public PopAdapter(Context context, List<String> datas, String selected) {
		this.context = context;
		// The caller's list is kept by reference, so later changes to it show up once the list
		// view redraws.
		this.datas = datas;
		this.selected = selected;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.popup_menu_item, null);
		}
		String item = datas.get(position);
		((TextView) convertView.findViewById(R.id.popup_menu_title)).setText(item);
		// INVISIBLE keeps the image's space, so every title stays aligned. A null selected marks
		// no row.
		convertView.findViewById(R.id.pop_right_img).setVisibility(
				item.equals(selected) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
