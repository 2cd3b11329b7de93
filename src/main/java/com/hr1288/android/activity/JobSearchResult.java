/*
 * Shows one page of job search results at a time for the SearchParams passed in the launching
 * intent, and lets the user open, apply for or save the jobs they have selected. A pull-to-refresh
 * calls getJobData, which runs the SearchJob SOAP call on a worker thread and parses the JSON
 * there with getSearchJobData. Rows then go to the adapter on the UI thread, either replacing the
 * list or being added to it. pageNo is shared between the listener, the worker thread and
 * stopLoad. The total job count from the last parsed response goes back to the caller when the
 * screen closes.
 */
package com.hr1288.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.adapter.SearchResultAdapter;
import com.hr1288.android.interfaces.AfterLogon;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Constants;
import com.hr1288.android.util.JsonUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.UserUtil;
import com.hr1288.android.util.Utils;
import com.hr1288.android.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果列表页
 *
 */
public class JobSearchResult extends UmengActivity {
	/**
	 * Pull-to-refresh list; load-more stays off until a first successful page arrives.
	 */
	XListView listView;
	SearchResultAdapter resultAdapter;
	TextView tab_title;
	public int pageNo = 1;
	public int pageSize = 40;
	/**
	 * Total job count from the most recent parsed response; stays 0 until one parses.
	 */
	int cur_job_count = 0;

	/**
	 * This default object is replaced in onCreate by the intent extra, which may be null.
	 */
	SearchParams searchParams = new SearchParams();
	/**
	 * Selected job ids used by apply and collect; a TreeSet keeps them sorted and merges
	 * duplicates, so adding the same id twice keeps one entry.
	 */
	TreeSet<String> jobIds = new TreeSet<String>();
	
	public boolean isListShow = true;// 是否显示列表简介

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_search_result);

		searchParams = (SearchParams) getIntent().getSerializableExtra("SearchParams");

		// Without search parameters nothing can be requested, so the screen closes right after
		// showing an error toast.
		if(searchParams == null) {
			ToastUtil.showException(getApplicationContext());
			this.finish();
		} else {
			tab_title = (TextView) findViewById(R.id.tab_title);
			tab_title.setSelected(true);
			// Both the on-screen back button and the hardware back key go through doGoback, so the
			// job count reaches the caller either way.
			getLayoutInflater().inflate(R.layout.back_view, (ViewGroup) findViewById(R.id.tab_title_left));
			// 返回钮事件
			Utils.goBack(getWindow().getDecorView(), new GoBack() {
				@Override
				public void goBack() {
					doGoback();
				}
			});
			
			listView = (XListView) findViewById(R.id.listView);
			listView.setPullRefreshEnable(true);
			// Load-more is turned on only after the first normal load returns data (see
			// getJobData), so an empty first page never offers paging.
			listView.setPullLoadEnable(false);
			resultAdapter = new SearchResultAdapter(this);
			listView.setAdapter(resultAdapter);
			listView.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					// A refresh always restarts at page 1, and its result replaces the whole list.
					pageNo = 1;
					getJobData(Constants.load_type_normal);
				}

				@Override
				public void onLoadMore() {
					// The page number advances before the request is sent; stopLoad changes it
					// back if the request fails or returns no rows.
					pageNo = pageNo + 1;
					getJobData(Constants.load_type_loadmore);
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Expects the row's tag to be a map with the JobGuid and CompanyID keys that
					// getSearchJobData writes.
					HashMap<String, String> map = (HashMap<String, String>) view.getTag();
					Intent intent = new Intent(JobSearchResult.this, JobDetailActivity.class);
					intent.putExtra("jobguid", "" + map.get("JobGuid"));
					intent.putExtra("comid", "" + map.get("CompanyID"));
					JobSearchResult.this.startActivity(intent);
				}
			});
			// The title uses the readable CN labels, while the request uses the Code values of the
			// same parameters.
			initSearchResult(searchParams.keytype.CN, searchParams.keyword, searchParams.location.CN, searchParams.industry.CN, searchParams.jobfunction.CN,
					searchParams.pubdate.CN);

			// onCreate never calls getJobData directly, so the first page depends on this refresh
			// reaching the onRefresh listener.
			listView.startRefresh();
		}
	}

	/**
	 * 初始化搜索结果
	 * 
	 * @param jarea
	 *            地点
	 * @param jtrade
	 *            行业
	 * @param jfunction
	 *            职业
	 * @param jdate
	 *            更新时间
	 */
	public void initSearchResult(String tip_type, String keyword, String jarea, String jtrade, String jfunction, String jdate) {
		// Joins the non-empty parts with "+"; for example type "A", keyword "java", area "B",
		// trade "C", function "D", date "E" gives "A+java+B+C+D+E", and an empty part is skipped
		// along with its separator.
		StringBuilder sb = new StringBuilder();
		if (!"".equals(tip_type)) {
			sb.append(tip_type).append("+");
		}
		if(!"".equals(keyword)){
			sb.append(keyword).append("+");
		}
		if (!"".equals(jarea)) {
			sb.append(jarea).append("+");
		}
		if (!"".equals(jtrade)) {
			sb.append(jtrade).append("+");
		}
		if (!"".equals(jfunction)) {
			sb.append(jfunction).append("+");
		}
		if (!"".equals(jdate)) {
			sb.append(jdate);
		}
		Log.d(getClass().getName(), sb.toString());
		tab_title.setText(sb.toString());
	}

	public void doGoback() {
		Intent intent = new Intent();
		// Returns the total from the last parsed response under the key "jobcount", with
		// RESULT_OK, whether or not any rows were shown.
		intent.putExtra("jobcount", cur_job_count);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The back key is handled here so the result is set before finishing; other keys keep
		// their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doGoback();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void addJobId(String jobid) {
		jobIds.add(jobid);
	}

	public void removeJobId(String jobid) {
		jobIds.remove(jobid);
	}
	
	/**
	 * The label shows the mode the user can switch to next. The flag is stored in the last row of
	 * the adapter data when the list holds one; with no rows only the mode changes. If that last
	 * entry is null, a new map is inserted just before it.
	 */
	public void onDetailShow(View view) {
		TextView textView = (TextView) view;
		if(isListShow) {
			textView.setText(R.string.list_list_show);
			isListShow = false;
		} else {
			textView.setText(R.string.list_detail_show);
			isListShow  = true;
		}
		
		if(resultAdapter.datas.size() > 0) {
			HashMap<String, Object> hashMap =  resultAdapter.datas.get(resultAdapter.datas.size() - 1);
			if(hashMap == null) {
				hashMap = new HashMap<String, Object>();
				resultAdapter.datas.add(resultAdapter.datas.size() - 1, hashMap);
			}
			hashMap.put("isListShow", isListShow);
		}
		resultAdapter.notifyDataSetChanged();
	}

	public void applyJob(View view) {
		// Needs at least one selected job; when the user is not logged on, the logon view runs
		// doApplyJob only after a successful logon.
		if (jobIds.size() == 0) {
			ToastUtil.show(getApplicationContext(), "请选中职位");
		} else {
			if (!HrApplication.isLogon) {
				UserUtil.showLogonView(this, getLayoutInflater().inflate(R.layout.logon, null), new AfterLogon() {
					@Override
					public void doSome() {
						doApplyJob();
					}
				});
			} else {
				doApplyJob();
			}
		}
	}

	public void doApplyJob() {
		Utils.doApplyJob(this, jobIds, null);
	}

	public void collectJob(View view) {
		// Same flow as applyJob, ending in doCollectJob.
		if (jobIds.size() == 0) {
			ToastUtil.show(getApplicationContext(), "请选中职位");
		} else {
			if (!HrApplication.isLogon) {
				UserUtil.showLogonView(this, getLayoutInflater().inflate(R.layout.logon, null), new AfterLogon() {
					@Override
					public void doSome() {
						doCollectJob();
					}
				});
			} else {
				doCollectJob();
			}
		}
	}

	public void doCollectJob() {
		Utils.doCollectJob(this, jobIds);
	}

	public void getJobData(final int loadtype) {
		new Thread() {
			public void run() {
				// Prepares a Looper on this worker thread before the blocking SOAP call.
				Looper.prepare();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("keytype", searchParams.keytype.Code));
				params.add(new BasicNameValuePair("locationcode", searchParams.location.Code));
				params.add(new BasicNameValuePair("industrycode", searchParams.industry.Code));
				params.add(new BasicNameValuePair("jobfunctioncode", searchParams.jobfunction.Code));
				params.add(new BasicNameValuePair("keyword", searchParams.keyword));
				params.add(new BasicNameValuePair("pubdate", searchParams.pubdate.Code));
				// pageNo is read when the request is built, so onLoadMore must increase it before
				// calling this method.
				params.add(new BasicNameValuePair("PageNo", "" + pageNo));
				params.add(new BasicNameValuePair("PageSize", "" + pageSize));

				String datas = Caller.doSoap(JobSearchResult.this, params, "JobSeeker.asmx", "SearchJob");
				Log.d(getClass().getName(), "datas:" + datas);
				// The string "0" is handled like a response with no data, and "-1" as a network
				// error; both close the spinner through stopLoad.
				if("0".equals(datas)) {
					runOnUiThread(new Runnable() {
						public void run() {
							stopLoad(loadtype);
							ToastUtil.show(getApplicationContext(), getString(R.string.null_data_text));
						}
					});
				} else if("-1".equals(datas)) {
					runOnUiThread(new Runnable() {
						public void run() {
							stopLoad(loadtype);
							ToastUtil.showNetError(getApplicationContext());
						}
					});
				} else if (datas != null && !"".equals(datas)) {
					// Parsing runs on the worker thread and also sets cur_job_count there, before
					// the UI update is posted.
					final ArrayList<HashMap<String, Object>> ds = getSearchJobData(datas);
					runOnUiThread(new Runnable() {
						public void run() {
							if (loadtype == Constants.load_type_normal) {
								listView.stopRefresh();
								// The old list is cleared and then the reference is swapped for
								// the new page, so a refresh drops all earlier pages.
								resultAdapter.datas.clear();
								resultAdapter.datas = ds;
								listView.setPullLoadEnable(true);
							} else {
								listView.stopLoadMore();
								// Load-more adds the new rows after the ones already shown and
								// leaves pageNo at its increased value.
								resultAdapter.datas.addAll(ds);
							}
							Log.d(getClass().getName(), "resultAdapter.datas.size():" + resultAdapter.datas.size());
							resultAdapter.notifyDataSetChanged();
						}
					});
				} else {
					// A null or empty response is treated as no data.
					runOnUiThread(new Runnable() {
						public void run() {
							stopLoad(loadtype);
							ToastUtil.show(getApplicationContext(), getString(R.string.null_data_text));
						}
					});
				}
			};
		}.start();
	}
	
	/**
	 * 请求失败或没有数据：收起刷新或加载更多，加载更多的页码退回
	 */
	void stopLoad(int loadtype) {
		if (loadtype == Constants.load_type_normal) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
			pageNo = pageNo - 1;
		}
	}

	/**
	 * Builds one map per job from the JobpostInfo array; on a JSONException it logs and returns
	 * the rows added so far, so a bad fourth entry still leaves three rows.
	 */
	public ArrayList<HashMap<String, Object>> getSearchJobData(String data) {
		ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
		try {
			JSONObject obj = new JSONObject(data);
			if (obj != null) {
				// The total may be larger than the rows in one page; it is kept for the result
				// sent back by doGoback.
				cur_job_count = obj.getInt("Jobcount");
				JSONArray jsonArray2 = obj.getJSONArray("JobpostInfo");
				int len = jsonArray2.length();
				for (int i = 0; i < len; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject obj2 = jsonArray2.optJSONObject(i);
					map.put("JobGuid", obj2.getString("Guid") == null ? "" : obj2.getString("Guid"));
					map.put("JobName", obj2.getString("JobName"));
					// CompanyID comes as a number and is stored as a string so the detail intent
					// can pass it on as text.
					map.put("CompanyID", "" + obj2.getInt("CompanyID"));
					map.put("CompanyName", obj2.getString("CompanyName"));
					// Location is a nested object; only its CN label is kept.
					map.put("Location", obj2.getJSONObject("Location").getString("CN"));
					map.put("UpdateTime", obj2.getString("UpdateTime"));
					map.put("Qeople", obj2.getString("Qeople"));
					map.put("Suffer", obj2.getString("Suffer"));
					map.put("Degree", obj2.getString("Degree"));
					map.put("Age", obj2.getString("Age"));
					map.put("Salary", obj2.getString("Salary"));
					map.put("Jobask", obj2.getString("Jobask"));
					datas.add(map);
				}
			}
		} catch (JSONException e) {
			Log.e(JsonUtil.class.getName(), "getSearchJobData:" + e.toString());
		}
		return datas;
	}
}
