/*
 * Lists job search results with name, company, location and update time. A detail block of
 * conditions and job text appears only when the host is a JobSearchResult whose isListShow is
 * false. Each row has a toggle button whose state is kept in selected by list position. A toggle
 * changes the icon and tells the host to add or remove the row's JobGuid. A JobCollectActivity
 * host is also told to add or remove the row map. Other Activity types get the icon change only.
 */
package com.hr1288.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.activity.JobCollectActivity;
import com.hr1288.android.activity.JobSearchResult;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultAdapter extends BaseAdapter {
	Activity activity;

	public ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Checked state is keyed by row position, not by job id, and an absent key counts as
	 * unchecked, so the entries match rows only while datas keeps its order.
	 */
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();
	

	public SearchResultAdapter(Activity activity) {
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
		if (null == convertView) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.search_result_item, null);
		}

		final HashMap<String, Object> map = datas.get(position);

		TextView job_name = (TextView) convertView.findViewById(R.id.job_name);
		job_name.setText((CharSequence) map.get("JobName"));

		TextView job_com = (TextView) convertView.findViewById(R.id.job_com);
		job_com.setText((CharSequence) map.get("CompanyName"));

		TextView job_area = (TextView) convertView.findViewById(R.id.job_area);
		job_area.setText((CharSequence) map.get("Location"));

		TextView job_pubdate = (TextView) convertView.findViewById(R.id.job_pubdate);
		job_pubdate.setText((CharSequence) map.get("UpdateTime"));

		LinearLayout detail_layout = (LinearLayout) convertView.findViewById(R.id.detail_layout);
		
		// The block is set to visible or gone on every call, so a recycled row never keeps the
		// other mode's state.
		if (activity instanceof JobSearchResult && !((JobSearchResult) activity).isListShow) {

			detail_layout.setVisibility(View.VISIBLE);

			TextView job_some_condition = (TextView) detail_layout.findViewById(R.id.job_some_condition);

			job_some_condition.setText("学历" + (CharSequence) map.get("Degree")
					+ " | 招人" + (CharSequence) map.get("Qeople") + " | 工龄"
					+ (CharSequence) map.get("Suffer") + " | 月薪"
					+ (CharSequence) map.get("Salary"));

			TextView job_deitail = (TextView) detail_layout.findViewById(R.id.job_deitail);
			job_deitail.setText((CharSequence) map.get("Jobask"));
		} else {
			detail_layout.setVisibility(View.GONE);
		}

		final ImageButton job_selected = (ImageButton) convertView.findViewById(R.id.job_selected);
		
		// A final copy of the position, so the click listener can use it as the key into selected.
		final int position_final = position;
		Boolean js = selected.get(position_final);
		
		//显示收藏状态
		if(null != js && js){
			if(js){
				job_selected.setImageResource(R.drawable.checkbox_focus);
			}
		}else{
			job_selected.setImageResource(R.drawable.checkbox_normal);
		}
		
		final String jobid = (String) map.get("JobGuid");

		job_selected.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// The state is read again at click time rather than taken from the binding, so
				// repeated clicks alternate correctly between checked and unchecked.
				Boolean checked= selected.get(position_final);
				//取消收藏
				if(null !=  checked && checked){
					
					selected.put(position_final, false);
					
					job_selected.setImageResource(R.drawable.checkbox_normal);

					if (activity instanceof JobSearchResult) {
						//从选中列表中删除
						((JobSearchResult) activity).removeJobId(jobid);
					}
					if (activity instanceof JobCollectActivity) {
						//从全局的选中列表中中删除
						((JobCollectActivity) activity).removeJobId(jobid);

						//从缓存列表中中删除
						((JobCollectActivity) activity).removeFId(map);
					}
				} else {
					
					//收藏
					selected.put(position_final, true);
					
					job_selected.setImageResource(R.drawable.checkbox_focus);

					if (activity instanceof JobSearchResult) {
						//放到全局选中列表中
						((JobSearchResult) activity).addJobId(jobid);
					}

					if (activity instanceof JobCollectActivity) {
						//放到全局选中列表中
						((JobCollectActivity) activity).addJobId(jobid);

						//放到缓存列表中
						((JobCollectActivity) activity).addFId(map);
					}
				}

			}
		});

		convertView.setTag(map);
		return convertView;
	}

}
