/*
 * Drives an expandable list of on-site recruiting companies, each group row showing one company
 * and its child rows listing its jobs. parentDatas and childDatas are parallel lists: the child
 * list at index i belongs to company i. Each child offers either an apply button or a tip dialog,
 * depending on whether a contact email is present. Applying goes through applyJob, which shows the
 * logon view first when HrApplication.isLogon is false and resumes via the AfterLogon callback. It
 * then calls doApplyJob, which hands either a job id set or the raw job map to Utils.doApplyJob.
 */
package com.hr1288.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.interfaces.AfterLogon;
import com.hr1288.android.util.Constants;
import com.hr1288.android.util.UserUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class LocalEmployAdapter extends BaseExpandableListAdapter {

	public ArrayList<HashMap<String, Object>> parentDatas = new ArrayList<HashMap<String, Object>>();
	/**
	 * Must hold one inner list per entry in parentDatas, in the same order. getChildrenCount
	 * indexes it by group position and throws if a group has no matching list.
	 */
	public ArrayList<ArrayList<HashMap<String, Object>>> childDatas = new ArrayList<ArrayList<HashMap<String, Object>>>();

	Context context = null;
	LayoutInflater inflater = null;
	/**
	 * Kept so getGroupView can expand groups as it draws them.
	 */
	ExpandableListView expandableListView = null;

	public LocalEmployAdapter(Context context,
			ExpandableListView expandableListView) {
		this.context = context;
		this.expandableListView = expandableListView;
		// Created once and reused for every row and for the logon view in applyJob.
		inflater = LayoutInflater.from(context);
	}

	public int getGroupCount() {
		return parentDatas.size();
	}

	public int getChildrenCount(int groupPosition) {
		return childDatas.get(groupPosition).size();
	}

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
		return 0;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		HashMap<String, Object> rowMap = parentDatas.get(groupPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_em_parent_item, null);
		}
		TextView job_com = (TextView) convertView.findViewById(R.id.job_com);
		job_com.setText((CharSequence) rowMap.get("CompanyName"));
		TextView job_trade = (TextView) convertView.findViewById(R.id.job_trade);
		// Each value is cast to CharSequence and then concatenated, so a missing key shows as the
		// text "null" after the prefix.
		job_trade.setText("行业:" + (CharSequence) rowMap.get("Industry"));
		TextView job_area = (TextView) convertView.findViewById(R.id.job_area);
		job_area.setText("公司地址:" + (CharSequence) rowMap.get("Address"));
		TextView job_em_date = (TextView) convertView
				.findViewById(R.id.job_em_date);
		job_em_date.setText("招聘时间:" + (CharSequence) rowMap.get("PositionDate") + " "
				+ rowMap.get("AmOrPm"));
		TextView job_em_location = (TextView) convertView
				.findViewById(R.id.job_em_location);
		job_em_location.setText("展位号:" + (CharSequence) rowMap.get("SceneNo"));
		ImageView image = (ImageView)convertView.findViewById(R.id.arrow);
		// The arrow is always set to the down image because the next line forces the group open.
		image.setImageResource(R.drawable.arrow_down);
		// Every group is expanded whenever its row is drawn. A user's collapse is undone on the
		// next redraw of that group.
		expandableListView.expandGroup(groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = childDatas.get(groupPosition).get(
				childPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_em_child_item, null);
		}
		String jobName = (String) map.get("JobName");
		TextView jNameText = (TextView) convertView
				.findViewById(R.id.local_child_text);
		jNameText.setText(jobName);
		Button apply_job_btn = (Button) convertView
				.findViewById(R.id.local_child_apply_job_btn);
		// Read once and captured by the click handlers below.
		final String EmailAddr = (String) map.get("EmailAddr");
		Button tip_btn = (Button) convertView
				.findViewById(R.id.local_child_tip_btn);
		// An email counts as missing when it is null, the literal string "null", or empty. Those
		// rows hide the apply button and show a tip button that opens a non-cancelable info dialog
		// instead.
		if (EmailAddr == null || "null".equals(EmailAddr)
				|| "".equals(EmailAddr)) {
			apply_job_btn.setVisibility(View.GONE);
			tip_btn.setVisibility(View.VISIBLE);
			tip_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(R.string.dlog_tip_title_text).setMessage(
									R.string.no_appbtn_tip_text);

					// The dialog can be dismissed only through its close button.
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.close_text,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					builder.create().show();
				}
			});
		} else {

			// Both buttons' visibility is set explicitly in each branch, because a recycled view
			// may carry the other branch's state.
			apply_job_btn.setVisibility(View.VISIBLE);
			tip_btn.setVisibility(View.GONE);
			apply_job_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					applyJob(map);
				}
			});
		}
		convertView.setTag(map);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * context must be an Activity, since it is cast for the logon view and for Utils.doApplyJob.
	 * When not logged on, the apply is deferred until the AfterLogon callback runs.
	 */
	public void applyJob(final HashMap<String, Object> map) {
		if (HrApplication.isLogon == false) {
			UserUtil.showLogonView((Activity) context, inflater.inflate(
					R.layout.logon, null), new AfterLogon() {
				public void doSome() {
					doApplyJob(map);
				}
			});
		} else {
			doApplyJob(map);
		}
	}

	public void doApplyJob(HashMap<String, Object> map) {
		// 默认添加申请的职位,如果网上职位有的话优先使用网上职位
		String jobid = (String) map.get("Guid");
		// A Guid other than Constants.nullJobId is sent as a one-element id set. Otherwise the
		// whole map is passed instead, with the id set null.
		if (!Constants.nullJobId.equals(jobid)) {
			TreeSet<String> jobIds = new TreeSet<String>();
			jobIds.add(jobid);
			Utils.doApplyJob((Activity) context, jobIds, null);
		} else {
			if (map != null) {
				Utils.doApplyJob((Activity) context, null, map);
			}
		}
	}
}
