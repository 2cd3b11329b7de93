/*
 * Lists every job one company has posted, and opens a job's detail screen when a row is tapped.
 * onCreate reads the comid extra. A worker thread then calls the ComAllJob SOAP method, turns the
 * JSON array into JobName/Guid maps, and hands the finished list to the adapter on the UI thread.
 * The click handler casts each row view's tag to a HashMap to read its Guid, so rows must carry
 * their map as the tag.
 */
package com.hr1288.android.activity;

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

import com.hr1288.android.R;
import com.hr1288.android.adapter.SimpleTextArrowAdapter;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComAllJobActivity extends UmengActivity {
	/**
	 * Company id taken from the launching intent. When it is null no request is made and a toast
	 * is shown instead.
	 */
	String comid;
	ListView listView;
	LayoutInflater inflater;
	SimpleTextArrowAdapter comAllJobAdapter;

	public String getComid() {
		return comid;
	}

	public void setComid(String comid) {
		this.comid = comid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_listview);

		inflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.tab_title))
				.setText(R.string.com_all_job_text);
		inflater.inflate(R.layout.back_view,
				(ViewGroup) findViewById(R.id.tab_title_left));
		Utils.goBack(getWindow().getDecorView(), new GoBack() {
			@Override
			public void goBack() {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.job_area_list);
		// The adapter starts empty. Its datas field is replaced as a whole once a load succeeds.
		comAllJobAdapter = new SimpleTextArrowAdapter(this);
		listView.setAdapter(comAllJobAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's map supplies the Guid. A missing Guid becomes the text null through
				// the + "" concatenation.
				HashMap<String, String> map = (HashMap<String, String>) view
						.getTag();
				Intent intent = new Intent(ComAllJobActivity.this,
						JobDetailActivity.class);
				intent.putExtra("jobguid", map.get("Guid") + "");
				intent.putExtra("comid", comid);
				startActivity(intent);
			}
		});

		// The comid is read only after the list and its listener are set up, so the empty list is
		// already showing while the load runs.
		setComid(getIntent().getStringExtra("comid"));
		Log.d("comid...............", getComid() + "");
		if (comid != null) {
			new Thread() {
				@Override
				public void run() {
					// Gives this worker thread a Looper, which Android requires before a Handler
					// or Toast is created on a thread.
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("comid", comid));
					Log.d("公司的id>>>>>>>>>>>>>", comid);
					String data = Caller.doSoap(ComAllJobActivity.this, params,
							"JobSeeker.asmx", "ComAllJob");
					// When checkData rejects the response, the only visible effect is that the
					// loading layout is hidden.
					if (!Utils.checkData(ComAllJobActivity.this, data)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								findViewById(R.id.list_load_layout)
										.setVisibility(View.GONE);
							}
						});
					} else {
						try {
							JSONArray array = new JSONArray(data);
							if (array != null) {
								int len = array.length();
								// The list is built off the UI thread and handed over only inside
								// runOnUiThread, so the adapter never sees a half-filled list.
								final ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < len; i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject obj = array.optJSONObject(i);
									// getString throws when a key is absent, so one incomplete
									// entry drops the whole list; the catch hides the loading
									// layout and shows a tip.
									map.put("text", obj.getString("JobName"));
									map.put("Guid", obj.getString("Guid"));
									datas.add(map);
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										findViewById(R.id.list_load_layout)
												.setVisibility(View.GONE);
										// The list is swapped first and the adapter notified
										// after, so every row redraws at once. For example, a
										// response with two objects gives two rows whose texts
										// come from JobName.
										comAllJobAdapter.datas = datas;
										comAllJobAdapter.notifyDataSetChanged();
									}
								});
							}
						} catch (Exception e) {
							Log.e(getClass().getName(), "加载数据：" + e.toString());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									findViewById(R.id.list_load_layout)
											.setVisibility(View.GONE);
									ToastUtil.showException(getApplicationContext());
								}
							});
						}
					}
				};
			}.start();
		} else {
			// With no comid no request is sent, and the loading layout is left as it is.
			ToastUtil.show(getApplicationContext(), "暂无数据");
		}
	}
}
