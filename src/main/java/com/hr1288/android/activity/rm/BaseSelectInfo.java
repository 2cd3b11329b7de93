/*
 * Subclasses supply the title, the Common.asmx method and the cache key. onCreate reuses a cached
 * list when a live, non-empty one exists and otherwise starts getData. getData fetches a JSON
 * array on a worker thread and parses each element into a CodeInfo with Gson. It relabels the
 * first entry, stores the list in the shared cache and hands it to the adapter on the UI thread.
 */
package com.hr1288.android.activity.rm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.UmengActivity;
import com.hr1288.android.adapter.CodableInfoAdapter;
import com.hr1288.android.domain.CodeInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Base picker for a code list. The list is loaded from Common.asmx with getMethodName() and cached
 * under getCacheName(). Picking a row returns its CodeInfo with result code 1.
 */
public abstract class BaseSelectInfo extends UmengActivity {
	ListView listView;
	CodableInfoAdapter codableInfoAdapter;
	TextView title;
	/**
	 * Static, so it is shared by every picker subclass and keyed by getCacheName(). The soft
	 * references let the garbage collector drop lists under memory pressure, which forces a new
	 * fetch.
	 */
	public static HashMap<String, SoftReference<ArrayList<CodeInfo>>> codesCache = new HashMap<String, SoftReference<ArrayList<CodeInfo>>>();
	LayoutInflater inflater;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_listview);
		listView = (ListView) findViewById(R.id.job_area_list);
		codableInfoAdapter = new CodableInfoAdapter(this);
		listView.setAdapter(codableInfoAdapter);
		title = ((TextView) findViewById(R.id.tab_title));
		title.setText(getMyTitle());
		inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.back_view,
				(ViewGroup) findViewById(R.id.tab_title_left));

		Utils.goBack(getWindow().getDecorView(), new GoBack() {

			@Override
			public void goBack() {
				finish();
			}
		});
		// Three outcomes: no entry, or an entry whose list was collected or is empty, leads to a
		// fetch; only a live, non-empty list is reused.
		SoftReference<ArrayList<CodeInfo>> sfCodes = codesCache
				.get(getCacheName());
		if (sfCodes != null) {
			ArrayList<CodeInfo> codableInfos = sfCodes.get();
			if (codableInfos != null && codableInfos.size() > 0) {
				codableInfoAdapter.codableInfos = codableInfos;
				codableInfoAdapter.notifyDataSetChanged();
				// No fetch happens on a cache hit, so the loading layout is hidden here.
				findViewById(R.id.list_load_layout).setVisibility(View.GONE);
			} else {
				getData(getMethodName(), getCallBack());
			}
		} else {
			getData(getMethodName(), getCallBack());
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The picked CodeInfo is read from the clicked row view's tag rather than looked
				// up by position.
				CodeInfo codableInfo = (CodeInfo) view.getTag();
				Intent intent = new Intent();
				intent.putExtra("CodableInfo", codableInfo);
				setResult(1, intent);
				finish();
			}
		});
	}

	public void getData(final String methodName, final CallBack callBack) {
		findViewById(R.id.list_load_layout).setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				try {
					// Gives this worker thread a Looper, which Android requires before
					// Looper-bound objects such as Handlers are created on it.
					Looper.prepare();
					// No parameters are sent; the list depends only on the method name.
					String datas = Caller.doSoap(BaseSelectInfo.this, null,
							"Common.asmx", methodName);
					// The loading indicator is hidden as soon as the call returns, even when
					// checkData then rejects the reply.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(
									View.GONE);
						}
					});
					if (Utils.checkData(BaseSelectInfo.this, datas)) {
						JSONArray jsonArray = new JSONArray(datas);
						int len = jsonArray.length();
						CodeInfo codableInfo;
						final ArrayList<CodeInfo> arrayList = new ArrayList<CodeInfo>();
						for (int i = 0; i < len; i++) {
							codableInfo = HrApplication.gson.fromJson(
									jsonArray.getString(i), CodeInfo.class);
							// The first entry's label is replaced with a prompt, except in
							// SelectCanJobTime. For example, with 5 codes the list shows the
							// prompt followed by the 4 remaining labels.
							if (i == 0
									&& !(BaseSelectInfo.this instanceof SelectCanJobTime))
								codableInfo.CN = "请选择";
							arrayList.add(codableInfo);
						}
						// 放到缓存当中
						codesCache.put(getCacheName(),
								new SoftReference<ArrayList<CodeInfo>>(
										arrayList));
						// The adapter's list is swapped and refreshed on the UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								codableInfoAdapter.codableInfos = arrayList;
								codableInfoAdapter.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e) {
					// 发生异常
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(
									View.GONE);
						}
					});
					// On failure the adapter keeps its previous contents and nothing is cached.
					Log.e(getClass().getName(), e.toString());
				}
			}
		}.start();
	}

	/**
	 * Its result is passed to getData for every fetch started by onCreate.
	 */
	public abstract CallBack getCallBack();

	/**
	 * Subclasses returning the same key share one cached list.
	 */
	public abstract String getCacheName();

	public abstract String getMyTitle();

	public abstract String getMethodName();
}
