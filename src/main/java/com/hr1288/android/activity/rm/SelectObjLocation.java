/*
 * Configures the `SelectedTree` base for picking a location. It supplies the title, GetLocation as
 * the method for both levels, separate parent and child cache keys, and an extra CodeLength pair
 * on child requests.
 */
package com.hr1288.android.activity.rm;

import android.os.Bundle;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SelectObjLocation extends SelectedTree {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getMyTitle() {
		return "选择地区";
	}

	@Override
	public String getParentMethodName() {
		return "GetLocation ";
	}

	@Override
	public String getParentCacheName() {
		return "GetLocation Parent";
	}

	@Override
	public String getChildCacheName() {
		return "GetLocation Children";
	}

	@Override
	public String getChildMethodName() {
		return "GetLocation ";
	}

	@Override
	public List<NameValuePair> addChildPair(List<NameValuePair> httpParam) {
		// add CodeLength only once, and not while iterating the list
		boolean hasCodeLength = false;
		for (NameValuePair nameValuePair : httpParam) {
			String name = nameValuePair.getName();
			if ("CodeLength".equals(name)) {
				hasCodeLength = true;
				break;
			}
		}
		// The pair is appended only after the scan, and only to a non-empty list; an empty list
		// comes back unchanged. A one-pair list gains CodeLength=6, and a second call adds
		// nothing.
		if (!hasCodeLength && !httpParam.isEmpty()) {
			httpParam.add(new BasicNameValuePair("CodeLength", "6"));
		}
		return httpParam;
	};
}
