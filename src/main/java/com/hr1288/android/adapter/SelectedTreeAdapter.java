/*
 * Backs an expandable list for the SelectedTree screen. Each group is a CodeInfo from parentDatas,
 * shown with its CN text and an arrow that matches its expanded state. The children of a group are
 * the maps in childDatas at the same index, each holding a CodableInfo and an isSelected flag.
 * childDatas needs an entry for every group, because getChildrenCount looks it up by group
 * position. Both row kinds store their data in the view tag for click handlers.
 */
package com.hr1288.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.rm.SelectedTree;
import com.hr1288.android.domain.CodeInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectedTreeAdapter extends BaseExpandableListAdapter {

	public ArrayList<CodeInfo> parentDatas = new ArrayList<CodeInfo>();
	public ArrayList<ArrayList<HashMap<String, Object>>> childDatas = new ArrayList<ArrayList<HashMap<String, Object>>>();

	SelectedTree selectedTree;
	LayoutInflater inflater;

	public SelectedTreeAdapter(SelectedTree selectedTree) {
		this.selectedTree = selectedTree;
		inflater = LayoutInflater.from(selectedTree);
	}

	public int getGroupCount() {
		return parentDatas.size();
	}

	public int getChildrenCount(int groupPosition) {
		return childDatas.get(groupPosition).size();
	}

	/**
	 * Rows expose their data through view tags, so getGroup and getChild return null.
	 */
	public Object getGroup(int groupPosition) {
		return null;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Every child id is 0, which is why hasStableIds below reports false.
		return 0;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		CodeInfo codableInfo = parentDatas.get(groupPosition);
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.simple_text_arrow, null);
		}

		TextView textView = (TextView) convertView
				.findViewById(R.id.simple_text);
		textView.setText(codableInfo.CN);

		ImageView arrow = (ImageView) convertView.findViewById(R.id.image);
		// Set on each bind, so a recycled group view never keeps the arrow from another group's
		// state.
		if (isExpanded) {

			// 展开
			arrow.setImageResource(R.drawable.arrow_down);

		} else {

			// 收缩
			arrow.setImageResource(R.drawable.right_tubiao);
		}

		convertView.setTag(codableInfo);
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		HashMap<String, Object> map = childDatas.get(groupPosition).get(
				childPosition);
		CodeInfo codableInfo = (CodeInfo) map.get("CodableInfo");
		// The flag must be present in every child map, since unboxing a missing value throws.
		boolean isSelected = (Boolean) map.get("isSelected");		
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.rm_select_cfunction, null);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.simple_text);
		textView.setText(codableInfo.CN);

		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		if (isSelected) {
			imageView.setImageResource(R.drawable.ic_dropmenu_selector);
		} else {
			imageView.setImageResource(selectedTree.getResources().getColor(R.color.trans));
		}
		
		// The child is indented by a tenth of the screen width; a screen_width of 720 gives a left
		// padding of 72. The padding is applied on every bind.
		convertView.setPadding(HrApplication.screen_width/10, 0, 0, 0);
		
		convertView.setTag(map);
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
