/*
 * Sets up the two-level SelectedTree picker for job positions. Parent entries come from
 * GetParentFuntion and child entries from GetSubFuntion, each under its own cache key.
 */
package com.hr1288.android.activity.rm;

import android.os.Bundle;

import java.util.List;

import org.apache.http.NameValuePair;

public class SelectFunction extends SelectedTree {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public String getMyTitle() {
		return "选择岗位";
	}

	@Override
	public String getParentMethodName() {
		return "GetParentFuntion";
	}
	
	@Override
	public String getParentCacheName() {
		return "GetParentFuntionParent";
	}

	@Override
	public String getChildCacheName() {
		return "GetSubFuntionChildren";
	}

	@Override
	public String getChildMethodName() {
		return "GetSubFuntion";
	}

	@Override
	public List<NameValuePair> addChildPair(List<NameValuePair> pairs) {
		return pairs;
	}
}
