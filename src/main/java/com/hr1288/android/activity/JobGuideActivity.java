/*
 * Shows four lists of job-guide articles, one per page of a FixedViewFlipper, each with its own
 * ListView and ArticleAdapter. Each tab handler calls getData with a page index and a guide type
 * code. getData flips to that page and fetches only while that page's adapter is still empty, so
 * each list loads at most once per successful response. doGetData calls the JobGuide SOAP method
 * on a worker thread, turns the JSON array into maps of Articleid, ArticleTitle and AddTime, and
 * on the UI thread hands the list to the adapter picked by the page index. Tapping a row opens
 * JobGuideDeatail with that row's title, time and id.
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
import com.hr1288.android.adapter.ArticleAdapter;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.Utils;
import com.hr1288.android.view.FixedViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobGuideActivity extends UmengActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Adapters 1 to 4 back ig_list, rg_list, xg_list and pg_list in that order, and getData and
	 * doGetData use pages 0 to 3 for these same four adapters.
	 */
	ArticleAdapter articleAdapter1;
	ArticleAdapter articleAdapter2;
	ArticleAdapter articleAdapter3;
	ArticleAdapter articleAdapter4;

	ListView ig_list;
	ListView rg_list;
	ListView xg_list;
	ListView pg_list;
	FixedViewFlipper fixedViewFlipper;
	ProgressUtil progressUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressUtil=new ProgressUtil(this);
		setContentView(R.layout.job_guide);
		final LayoutInflater inflater = LayoutInflater
				.from(JobGuideActivity.this);
		inflater.inflate(R.layout.back_view, (ViewGroup) findViewById(R.id.tab_title_left));
		Utils.goBack(getWindow().getDecorView(), new GoBack() {
			@Override
			public void goBack() {
				finish();
			}
		});
		fixedViewFlipper = (FixedViewFlipper) this
				.findViewById(R.id.ViewFlipper);
		// The first page is shown before any data arrives; onCreate then loads it through
		// getData(0, 18).
		fixedViewFlipper.setDisplayedChild(0);

		ig_list = (ListView) findViewById(R.id.ig_list);
		rg_list = (ListView) findViewById(R.id.rg_list);
		xg_list = (ListView) findViewById(R.id.xg_list);
		pg_list = (ListView) findViewById(R.id.pg_list);

		articleAdapter1 = new ArticleAdapter(this);
		articleAdapter2 = new ArticleAdapter(this);
		articleAdapter3 = new ArticleAdapter(this);
		articleAdapter4 = new ArticleAdapter(this);

		ig_list.setAdapter(articleAdapter1);
		rg_list.setAdapter(articleAdapter2);
		xg_list.setAdapter(articleAdapter3);
		pg_list.setAdapter(articleAdapter4);

		ig_list.setOnItemClickListener(this);
		rg_list.setOnItemClickListener(this);
		xg_list.setOnItemClickListener(this);
		pg_list.setOnItemClickListener(this);
		//设置标题
		TextView tab_title = (TextView) findViewById(R.id.tab_title);
		tab_title.setText(R.string.main_tab4);
		getData(0,18);
	}

	public void setIntroIg(View view) {
		getData(0,18);
	}

	public void setIntroRg(View view) {
		getData(1,19);
	}

	public void setIntroXg(View view) {
		// For example, setIntroXg calls getData(2, 10): the flipper shows child 2, and if
		// articleAdapter3 is still empty a request is sent with guidetype "10".
		getData(2,10);
	}
	public void setIntroPlan(View view) {
		getData(3,20);
	}

	/**
	 * Both parameters are final because the worker thread and the UI Runnable capture them: type
	 * becomes the request's guidetype and position picks the adapter.
	 */
	public void doGetData(final int position,final int type) {
		progressUtil.showLoadData();
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("guidetype",String.valueOf(type)));
				Log.d("______________>", String.valueOf(type));
				String data = Caller.doSoap(JobGuideActivity.this, params,"Article.asmx", "JobGuide");
				Log.d("______________>", String.valueOf(data));
				progressUtil.dismiss();
				if (Utils.checkData(JobGuideActivity.this, data)) {
					// A null or empty response returns without changing any adapter, so the page
					// stays empty and the next visit to it requests again.
					if(data==null||"".equals(data)){
						return;
					}
					try {
						JSONArray jsonArray = new JSONArray(data);
						// The full list is built on the worker thread and then handed over as a
						// new list, replacing whatever the adapter held rather than adding to it.
						final ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
						if (jsonArray != null) {
							int len = jsonArray.length();
							// getString throws if an item lacks one of the three keys, and the
							// catch below then discards the whole list, leaving that page empty.
							for (int i = 0; i < len; i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("Articleid", obj.getString("Articleid"));
								map.put("ArticleTitle",
										obj.getString("ArticleTitle"));
								map.put("AddTime", obj.getString("AddTime"));
								datas.add(map);
							}
							JobGuideActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									// The position captured when the request started decides which
									// adapter is filled, even if the user has moved to another
									// page by then.
									switch (position) {
									case 0:
										articleAdapter1.datas = datas;
										articleAdapter1.notifyDataSetChanged();
										break;
									case 1:
										articleAdapter2.datas = datas;
										articleAdapter2.notifyDataSetChanged();
										break;
									case 2:
										articleAdapter3.datas = datas;
										articleAdapter3.notifyDataSetChanged();
										break;
									case 3:
										articleAdapter4.datas = datas;
										articleAdapter4.notifyDataSetChanged();
										break;
									default:
										break;
									}
								}
							});
						}

					} catch (Exception e) {
						// The indicator was already dismissed before parsing, so this second
						// dismiss runs only on a parse failure.
						progressUtil.dismiss();
						Log.e(this.getClass().getName(), "加载数据：" + e.toString());
					}
				}

			}
		}.start();
	}

	/**
	 * The same index picks both the flipper child and the adapter whose emptiness decides whether
	 * to fetch; indexes outside 0 to 3 only flip the view.
	 */
	public void getData(int position,int type) {
		fixedViewFlipper.setDisplayedChild(position);
		switch (position) {
		case 0:
			if (articleAdapter1.datas.size()==0) {
				doGetData(position,type);
			}
			break;
		case 1:
			if (articleAdapter2.datas.size()==0) {
				doGetData(position,type);
			}
			break;
		case 2:
			if (articleAdapter3.datas.size()==0) {
				doGetData(position,type);
			}
			break;
		case 3:
			if (articleAdapter4.datas.size()==0) {
				doGetData(position,type);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The suppression covers the unchecked cast of the row tag to HashMap below.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's data comes from the clicked view's tag, not from position, so the tag must
		// hold the HashMap built in doGetData or the cast fails.
		HashMap<String, String> map = (HashMap<String, String>) view.getTag();
		// The extra keys title, time and id must match the ones JobGuideDeatail reads in its
		// onCreate.
		Intent intent = new Intent(this, JobGuideDeatail.class);
		intent.putExtra("title", map.get("ArticleTitle"));
		intent.putExtra("time", map.get("AddTime"));
		intent.putExtra("id", map.get("Articleid"));
		startActivity(intent);
	}

}
