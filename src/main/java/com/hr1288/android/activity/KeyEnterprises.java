/*
 * Shows a paged list of key enterprises fetched by a SOAP search, which can be filtered by work
 * area and company-name keyword. Both refresh and search reset the page to 1 and call getJobData.
 * getJobData runs the request on a new thread, parses the reply with getSearchJobData, and then on
 * the UI thread either replaces the adapter's rows or appends to them. The area picker
 * (setJobArea, then onActivityResult and setJobAreaValue) sets locationCode, and seach sets
 * keyword. Both are read by the worker thread along with pageNo and pageSize on the next request.
 */
package com.hr1288.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.domain.CodeInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Constants;
import com.hr1288.android.util.JsonUtil;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;
import com.hr1288.android.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重点服务企业列表
 * 
 */

public class KeyEnterprises extends UmengActivity {

	/**
	 * Request page number. It is set to 1 by refresh and search, incremented before a load-more,
	 * and decremented by stopLoad when a load-more fails.
	 */
	public int pageNo = 1;
	public int pageSize = 40;

	SearchResultAdapter resultAdapter;
	private ProgressUtil progressUtil;

	/**
	 * Holds RecordCount from the last parsed reply; here it is only used to decide whether to show
	 * the no-more-data toast.
	 */
	int cur_job_count = 0;

	Button job_area, seach;
	private EditText search_keyword;
	private TextView tab_title;
	private XListView listView;
	/**
	 * Sent unchanged as the locationcode and comnamekey request parameters, so they stay empty
	 * until the area picker or a search sets them.
	 */
	private String locationCode = "", keyword = "";
	public ArrayList<CodeInfo> selectedJobArea = new ArrayList<CodeInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_enterprises);
		progressUtil = new ProgressUtil(this);
		job_area = (Button) findViewById(R.id.selectedJobArea);
		tab_title = (TextView) findViewById(R.id.tab_title);
		search_keyword = (EditText) findViewById(R.id.search_keyword);
		// 设置窗体的标题
		tab_title.setText("宝安区重点服务企业");
		tab_title.setSelected(true);
		LayoutInflater inflater = this.getLayoutInflater();
		inflater.inflate(R.layout.back_view,
				(ViewGroup) findViewById(R.id.tab_title_left));
		// 设置“返回”按钮响应事件
		Utils.goBack(this.getWindow().getDecorView(), new GoBack() {

			@Override
			public void goBack() {
				finish();
			}
		});

		listView = (XListView) findViewById(R.id.listView);
		listView.setPullRefreshEnable(true);

		// 上拉加载设置不可用
		listView.setPullLoadEnable(false);
		resultAdapter = new SearchResultAdapter(this);
		listView.setAdapter(resultAdapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pageNo = 1;
				getJobData(Constants.load_type_normal);
			}

			@Override
			public void onLoadMore() {
				// The page number is advanced before the request, so the request asks for the next
				// page; stopLoad changes it back if the request fails or returns no rows.
				pageNo++;
				getJobData(Constants.load_type_loadmore);
			}
		});

		// The row's tag is the map that getView stores, so the click reads the company ID and name
		// straight from the parsed data.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 列表项点击初始化
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) view
						.getTag();
				Intent intent = new Intent(KeyEnterprises.this,
						ComDetailActivity.class);
				// 添加企业ID
				intent.putExtra("comid", map.get("CompanyID"));
				// 添加企业名称
				intent.putExtra("comname", map.get("CompanyName"));
				// 启动intent跳转
				startActivity(intent);
			}
		});

		listView.startRefresh();
	}

	/**
	 * Builds one map per JobPostlist entry with seven string-valued keys. Rows are added as they
	 * are parsed, so a JSONException part way through logs the error and returns the rows parsed
	 * before it. This runs on the worker thread, so the toast is posted to the UI thread.
	 */
	public ArrayList<HashMap<String, Object>> getSearchJobData(String data) {

		ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();

		try {
			JSONObject obj = new JSONObject(data);
			if (obj != null) {
				cur_job_count = obj.getInt("RecordCount");
				// A zero count only shows the toast; the JobPostlist array is still read and its
				// rows returned.
				if (cur_job_count == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(getApplicationContext(), "没有更多数据了...");
						}
					});
				}
				JSONArray jsonArray2 = obj.getJSONArray("JobPostlist");
				int len = jsonArray2.length();
				for (int i = 0; i < len; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject obj2 = jsonArray2.optJSONObject(i);
					map.put("JobLocation", obj2.getString("JobLocation"));
					map.put("CompanyName", obj2.getString("CompanyName"));
					// The numeric ID is turned into a string because onItemClick puts it into the
					// intent as a string extra.
					map.put("CompanyID", obj2.getInt("CompanyID") + "");
					map.put("CompanyIndustry",
							obj2.getString("CompanyIndustry"));
					map.put("CompanyType", obj2.getString("CompanyType"));
					map.put("JobList", obj2.getString("JobList"));
					map.put("EmployeeCount", obj2.getString("EmployeeCount"));
					datas.add(map);
				}
				return datas;
			}
		} catch (JSONException e) {
			Log.e(JsonUtil.class.getName(), "getSearchJobData:" + e.toString());
		}
		return datas;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			// The same request code that setJobArea uses when it starts the area picker.
			case Constants.select_jobarea_req_code:
				@SuppressWarnings("unchecked")
				ArrayList<CodeInfo> codableInfos = (ArrayList<CodeInfo>) data
						.getSerializableExtra("selectedList");
				if (codableInfos != null) {
					// The picker's list replaces the current selection, and the button text and
					// locationCode are rebuilt from it. This does not start a new search.
					selectedJobArea = codableInfos;
					SelectMoreArea.deleteRes();
					setJobAreaValue();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Joins the selected names and codes with "|" and no trailing separator. For example, areas A
	 * (01) and B (02) give "A|B" on the button and "01|02" as locationCode. An empty selection
	 * gives empty strings for both. Runs of two full-width spaces are removed from each name
	 * before joining.
	 */
	public void setJobAreaValue() {
		int len = selectedJobArea.size();
		StringBuilder sbCN = new StringBuilder();
		StringBuilder sbCode = new StringBuilder();
		String spString = "|";
		for (int i = 0; i < len; i++) {
			CodeInfo codeInfo = selectedJobArea.get(i);
			sbCN.append(codeInfo.getCN().replace("　　", ""));
			sbCode.append(codeInfo.getCode());
			if (i == len - 1) {
				break;
			}
			sbCN.append(spString);
			sbCode.append(spString);
		}

		CodeInfo codeInfo = new CodeInfo(sbCode.toString(), sbCN.toString());
		job_area.setText(codeInfo.getCN());
		locationCode = codeInfo.getCode();
	}

	/**
	 * Each call starts its own thread. The worker calls Looper.prepare, sends the five parameters,
	 * and dismisses the progress dialog before handling the reply. A reply of "0", null or empty
	 * shows the no-data message, and "-1" shows the network error; in these cases stopLoad also
	 * rolls back a load-more page. Any other reply is parsed and shown.
	 */
	public void getJobData(final int loadtype) {
		progressUtil.show("请稍候,正在刷新...");
		new Thread() {
			@Override
			public void run() {

				Looper.prepare();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("locationcode", locationCode));
				params.add(new BasicNameValuePair("industrycode", ""));
				params.add(new BasicNameValuePair("comnamekey", keyword));
				params.add(new BasicNameValuePair("PageNo", pageNo + ""));
				params.add(new BasicNameValuePair("PageSize", pageSize + ""));
				String datas = Caller.doSoap(KeyEnterprises.this, params,
						"JobSeeker.asmx", "BaComJobSearch");
				progressUtil.dismiss();

				if ("0".equals(datas)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopLoad(loadtype);
							ToastUtil.show(getApplicationContext(),
									getString(R.string.null_data_text));
						}
					});

				} else if ("-1".equals(datas)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopLoad(loadtype);
							ToastUtil.showNetError(getApplicationContext());
						}
					});
				} else if (datas != null && !"".equals(datas)) {
					// Parsing happens on the worker thread; only the finished list is handed to
					// the UI thread.
					final ArrayList<HashMap<String, Object>> ds = getSearchJobData(datas);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A normal load swaps in the new list as the adapter's data and
							// enables load-more. A load-more appends its rows to the existing
							// list. An empty successful page takes this path too, so pageNo is not
							// rolled back for it.
							if (loadtype == Constants.load_type_normal) {
								listView.stopRefresh();
								resultAdapter.datas.clear();
								// 刷新数据
								resultAdapter.datas = ds;
								// 上拉加载设置可用
								listView.setPullLoadEnable(true);

							} else {
								listView.stopLoadMore();
								resultAdapter.datas.addAll(ds);
							}
							Log.d(getClass().getName(),
									"resultAdapter.datas.size():"
											+ resultAdapter.datas.size());
							resultAdapter.notifyDataSetChanged();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stopLoad(loadtype);
							ToastUtil.show(getApplicationContext(),
									getString(R.string.null_data_text));
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 请求失败或没有数据：收起刷新或加载更多，加载更多的页码退回
	 */
	void stopLoad(int loadtype) {
		// Only the load-more path undoes the increment made in onLoadMore, so the next load-more
		// asks for the same page again.
		if (loadtype == Constants.load_type_normal) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
			pageNo--;
		}
	}

	/**
	 * Passes the current selection so the picker can start from it. The result comes back to
	 * onActivityResult under the same request code.
	 */
	public void setJobArea(View view) {
		Intent intent = new Intent(KeyEnterprises.this, SelectMoreArea.class);
		intent.putExtra("selectedList", selectedJobArea);
		startActivityForResult(intent, Constants.select_jobarea_req_code);
	}

	/**
	 * Trims the typed keyword and restarts at page 1 as a normal load, so the list is replaced
	 * rather than appended to.
	 */
	public void seach(View view) {
		keyword = search_keyword.getText().toString().trim();
		pageNo = 1;
		getJobData(Constants.load_type_normal);
	}

	class SearchResultAdapter extends BaseAdapter {

		/**
		 * Replaced by reference on a normal load and appended to on a load-more.
		 */
		public ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
		@SuppressLint("UseSparseArrays")
		HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();
		Activity activity;

		public SearchResultAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.key_eterprises_items, null);
			}
			HashMap<String, Object> map = datas.get(position);

			TextView com_name = (TextView) convertView
					.findViewById(R.id.com_name);
			com_name.setText((String) map.get("CompanyName"));
			TextView recruitment_post = (TextView) convertView
					.findViewById(R.id.recruitment_post);
			// JobList is split on "|" and the first piece is skipped. From each remaining piece,
			// the third comma-separated field is taken and followed by a tab. For example,
			// "x|a,b,Clerk|c,d,Driver" gives "Clerk\tDriver\t".
			String[] jobs = ((String) map.get("JobList")).split("\\|");
			String job_names = "";
			for (int i = 1; i < jobs.length; i++) {
				job_names = job_names + jobs[i].split(",")[2] + "\t";
			}
			recruitment_post.setText(job_names);
			TextView jobArea = (TextView) convertView.findViewById(R.id.jobArea);
			jobArea.setText("工作地区:" + (String) map.get("JobLocation"));

			TextView industry = (TextView) convertView
					.findViewById(R.id.industry);
			industry.setText("行业:" + (String) map.get("CompanyIndustry"));
			TextView scale = (TextView) convertView.findViewById(R.id.scale);

			// EmployeeCount is a numeric code. 10, 20, 30, 40 and 50 map to size bands from under
			// 50 to over 1000 people, and any other number shows "--".
			int sca = Integer.parseInt((String) map.get("EmployeeCount"));
			switch (sca) {
			case 10:
				scale.setText("规模:少于50人");
				break;
			case 20:
				scale.setText("规模:50-150人");
				break;
			case 30:
				scale.setText("规模:150-500人");
				break;
			case 40:
				scale.setText("规模:500-1000人");
				break;
			case 50:
				scale.setText("规模:1000人以上");
				break;
			default:
				scale.setText("规模:--");
				break;
			}

			TextView nature = (TextView) convertView.findViewById(R.id.nature);
			nature.setText("企业性质:" + (String) map.get("CompanyType"));

			// The row map is stored on the view so the item click listener can read CompanyID and
			// CompanyName.
			convertView.setTag(map);
			return convertView;
		}

	}
}
