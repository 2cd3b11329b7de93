/*
 * Shows a two-level location tree in an `ExpandableListView` and returns the child entry the user
 * taps. `getData` first requests the top-level list, then makes one further GetLocation call per
 * parent to get its children, building the parallel lists `parentDatas[i]` and `childDatas[i]`.
 * Both lists are kept in static soft-reference caches and reused only when both are present and
 * non-empty. Tapping a child sets result code 1 with that `CodeInfo` and finishes.
 */
package com.hr1288.android.activity.rm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.UmengActivity;
import com.hr1288.android.adapter.LocationAdapter;
import com.hr1288.android.domain.CodeInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class SelectLocation extends UmengActivity {
	LocationAdapter locationAdapter;
	ExpandableListView location_list;
	LayoutInflater inflater;
	/**
	 * The parent and child caches are static maps keyed "parentDatas" and "childDatas". The soft
	 * references may be cleared, which triggers a full refetch.
	 */
	public static HashMap<String, SoftReference<ArrayList<CodeInfo>>> parentDatasCache = new HashMap<String, SoftReference<ArrayList<CodeInfo>>>();
	public static HashMap<String, SoftReference<ArrayList<ArrayList<CodeInfo>>>> childDatasCache = new HashMap<String, SoftReference<ArrayList<ArrayList<CodeInfo>>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_selected_tree);
		((TextView) findViewById(R.id.tab_title)).setText("选择地区");
		inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.back_view, (ViewGroup) findViewById(R.id.tab_title_left));
		Utils.goBack(getWindow().getDecorView(), new GoBack() {
			@Override
			public void goBack() {
				// Back finishes without setting a result.
				finish();
			}
		});
		location_list = (ExpandableListView) findViewById(R.id.location_list);
		locationAdapter = new LocationAdapter(this);
		location_list.setAdapter(locationAdapter);
		SoftReference<ArrayList<CodeInfo>> sfParentDatas = parentDatasCache.get("parentDatas");
		SoftReference<ArrayList<ArrayList<CodeInfo>>> sfChildDatas = childDatasCache.get("childDatas");
		// Both references and both lists must be non-empty; if either is missing, the whole tree
		// is fetched again.
		if (null != sfParentDatas && null != sfChildDatas) {
			ArrayList<CodeInfo> parentDatas = sfParentDatas.get();
			ArrayList<ArrayList<CodeInfo>> childDatas = sfChildDatas.get();
			if (null != parentDatas && parentDatas.size() > 0 && childDatas != null && childDatas.size() > 0) {
				locationAdapter.parentDatas = parentDatas;
				locationAdapter.childDatas = childDatas;
				locationAdapter.notifyDataSetChanged();
			} else {
				getData();
			}
		} else {
			getData();
		}
		location_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The `CodeInfo` comes from the tapped child view's tag.
				CodeInfo codableInfo = (CodeInfo) v.getTag();
				Intent intent = new Intent();
				intent.putExtra("CodableInfo", codableInfo);
				setResult(1, intent);
				finish();
				return true;
			}
		});
	}

	public void getData() {
		findViewById(R.id.list_load_layout).setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					Looper.prepare();
					List<NameValuePair> httpParam = new ArrayList<NameValuePair>();
					// The first request asks for the top-level entries, sending Codeid as an empty
					// value.
					NameValuePair code = new BasicNameValuePair("Codeid", "");
					httpParam.add(code);
					final String data = Caller.doSoap(SelectLocation.this, httpParam, "Common.asmx", "GetLocation ");
					// Parsing is skipped only when the response is exactly the empty string.
					if (!"".endsWith(data)) {
						final ArrayList<CodeInfo> parentDatas = new ArrayList<CodeInfo>();
						final ArrayList<ArrayList<CodeInfo>> childDatas = new ArrayList<ArrayList<CodeInfo>>();
						CodeInfo codableInfo = null;
						JSONArray parentJsonArray = new JSONArray(data);
						int parentLen = parentJsonArray.length();
						for (int i = 0; i < parentLen; i++) {
							codableInfo = HrApplication.gson.fromJson(parentJsonArray.getString(i), CodeInfo.class);
							parentDatas.add(codableInfo);
							// The previous pair is swapped out so that each child request carries
							// only its own parent's code. The first pass removes the Codeid pair;
							// for parents 11 and 12, the second request sends strCode=12 alone.
							httpParam.remove(code);
							code = new BasicNameValuePair("strCode", codableInfo.Code);
							httpParam.add(code);
							// These blocking calls run one per parent, in sequence, so N parents
							// cost N+1 requests before anything is shown.
							String _childDatas = Caller.doSoap(SelectLocation.this, httpParam, "Common.asmx", "GetLocation ");
							JSONArray childJsonArray = new JSONArray(_childDatas);
							ArrayList<CodeInfo> _childDatasList = new ArrayList<CodeInfo>();
							int childLen = childJsonArray.length();
							for (int j = 0; j < childLen; j++) {
								codableInfo = HrApplication.gson.fromJson(childJsonArray.getString(j), CodeInfo.class);
								_childDatasList.add(codableInfo);
							}
							// Child lists are appended in parent order, which keeps index i
							// aligned with `parentDatas[i]`.
							childDatas.add(_childDatasList);
						}
						// Both caches are filled before the adapter is updated.
						parentDatasCache.put("parentDatas", new SoftReference<ArrayList<CodeInfo>>(parentDatas));
						childDatasCache.put("childDatas", new SoftReference<ArrayList<ArrayList<CodeInfo>>>(childDatas));
						runOnUiThread(new Runnable() {
							public void run() {
								locationAdapter.parentDatas = parentDatas;
								locationAdapter.childDatas = childDatas;
								locationAdapter.notifyDataSetChanged();
							}
						});
					}
					// Reached after a successful load and also after an empty response, so the
					// overlay is always hidden.
					runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					// Any failure, including one in a single child request, discards all partial
					// results; nothing is cached or shown.
					runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
					Log.e(getClass().getName(), e.toString());
				}
			}
		}.start();
	}
}
