/*
 * Supplies a two-level region picker: parentDatas holds the top-level CodeInfo entries and
 * childDatas holds their sub-regions at the same index. Group rows show the name with an arrow
 * that reflects the expanded state. Child rows strip full-width spaces from the name, write the
 * cleaned name back into the shared CodeInfo, and indent by code length. applyJob and doApplyJob
 * repeat the logon-gated apply flow, passing either a job id set or the raw map to
 * Utils.doApplyJob.
 */
package com.hr1288.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.domain.CodeInfo;
import com.hr1288.android.interfaces.AfterLogon;
import com.hr1288.android.util.Constants;
import com.hr1288.android.util.UserUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class LocationAdapter extends BaseExpandableListAdapter {

	public ArrayList<CodeInfo> parentDatas = new ArrayList<CodeInfo>();
	/**
	 * Must line up with parentDatas, one inner list per group. getChildrenCount throws for a group
	 * without one.
	 */
	public ArrayList<ArrayList<CodeInfo>> childDatas = new ArrayList<ArrayList<CodeInfo>>();

	Context context = null;
	LayoutInflater inflater = null;

	public LocationAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return parentDatas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childDatas.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		CodeInfo codeInfo = parentDatas.get(groupPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.simple_text_arrow,
					null);
		}
		TextView city =(TextView)convertView.findViewById(R.id.simple_text);
		city.setText(codeInfo.CN);
		ImageView image = (ImageView)convertView.findViewById(R.id.image);
		// The arrow is chosen per draw from isExpanded: down when open, right when collapsed.
		if(isExpanded){
			image.setImageResource(R.drawable.arrow_down);
		}else{
			image.setImageResource(R.drawable.right_tubiao);
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CodeInfo codeInfo = childDatas.get(groupPosition).get(childPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.simple_text, null);
		}
		TextView region = (TextView) convertView;
		// Removes pairs of U+3000 ideographic spaces from the name. Writing it back into
		// codeInfo.CN means the tag and later readers see the cleaned name.
		String cn = codeInfo.CN.replace("\u3000\u3000", "");
		codeInfo.CN = cn;
		region.setText(cn);
		String v = codeInfo.Code;
		// The code length sets the indent depth, so v must be non-null.
		int vl = v.length();
		// indent deeper region codes further
		if ( !v.startsWith("20") && vl>2) {
			vl = vl - 2 ;
		}
		int left = 20 * vl ;
		region.setPadding(left, 0, 0, 0);
		// The cleaned CodeInfo is the tag, so a selection handler receives the region with its
		// code.
		convertView.setTag(codeInfo);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Requires context to be an Activity. When logged off, the apply runs from the AfterLogon
	 * callback once logon succeeds.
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
		// An id differing from Constants.nullJobId goes as a one-element sorted set. Otherwise the
		// map itself is handed over with a null id set.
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
