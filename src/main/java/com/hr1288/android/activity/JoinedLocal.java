/*
 * Lists the on-site job fairs the logged-on user has attended, page by page, from the JoinLocal
 * SOAP call, and shows the total in the title. getData runs the request on a worker thread and
 * posts each update to the UI thread. The adapter and the load-more footer are created on the
 * first response. The footer's callback moves PageNo forward, and a failure moves it back. scount,
 * the server total, decides when the footer is removed.
 */
package com.hr1288.android.activity;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.adapter.JoinedLocalAdapter;
import com.hr1288.android.interfaces.LoadMore;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Constants;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.Utils;
import com.hr1288.android.view.CornerListView;
import com.hr1288.android.view.LoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 参加现场招聘会回执
 *
 */
public class JoinedLocal extends UmengActivity {

	// 参加现场招聘会列表
	CornerListView cornerListView;
	// 参加现场招聘会适配器
	JoinedLocalAdapter joinedLocalAdapter;
	// 加载更多页面
	LoadMoreView loadMoreView;

	// 页码
	int PageNo = 1;
	// 单页记录数
	int PageSize = 20;

	// 标题栏
	TextView title;
	// 参与记录总数
	int scount = 0;
	/**
	 * Base title text; the count in brackets is added to it on each successful load.
	 */
	String titleStr = "";
	// 加载
	ProgressUtil progressUtil;
	LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joined_local_count);

		progressUtil = new ProgressUtil(this);
		// 初始化ListView
		cornerListView = (CornerListView) findViewById(R.id.list);
		// ListView头addHeaderView
		inflater = LayoutInflater.from(this);
		// The header is added before any adapter is set, as the adapter is only created once the
		// first response arrives.
		cornerListView.addHeaderView(inflater.inflate(R.layout.joind_local_head, null));

		title = (TextView) findViewById(R.id.tab_title);
		titleStr = getString(R.string.joined_local_count);
		title.setText(titleStr + "(" + scount + ")");

		inflater.inflate(R.layout.back_view, (ViewGroup) findViewById(R.id.tab_title_left));
		// 返回钮事件
		Utils.goBack(getWindow().getDecorView(), new GoBack() {
			@Override
			public void goBack() {
				JoinedLocal.this.finish();
			}
		});

		// 创建加载更多页面
		loadMoreView = new LoadMoreView(this);
		loadMoreView.setLoadMore(new LoadMore() {
			@Override
			public void loadMore(String flag) {
				// Asks for the next page. The page number is rolled back if the request fails.
				PageNo++;
				getData(Constants.load_type_loadmore);
			}
		});
		loadMoreView.setLoadMoreButton(cornerListView, LoadMoreView.view_type_corner, null);
		
		// The first page loads with the full-screen progress indicator; later pages come from the
		// footer.
		getData(Constants.load_type_normal);
	}
	
	/**
	 * 加载现场数据
	 */
	public void getData(final int loadtype) {
		// Only a normal load shows and dismisses the progress indicator; load-more relies on the
		// footer.
		if(loadtype == Constants.load_type_normal) {
			// 显示加载条
			runOnUiThread(new Runnable() {
				public void run() {
					progressUtil.showLoadData();
				}
			});
		}
		//参加现场招聘会的回执
		new Thread() {
			public void run() {
				try {
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("PageNo", "" + PageNo));
					params.add(new BasicNameValuePair("PageSize", "" + PageSize));
					// Results belong to the user id held by the application.
					params.add(new BasicNameValuePair("accountGuid", HrApplication.userid));
					String data = Caller.doSoap(JoinedLocal.this, params, "JobSeeker.asmx", "JoinLocal");
					if (loadtype == Constants.load_type_normal) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressUtil.dismiss();
							}
						});
					}
					// On a response that fails checkData, a failed load-more moves PageNo back,
					// and an empty adapter is set so the list still has one. No footer is added in
					// that case, and later loads will not add one because the adapter then exists.
					if(!Utils.checkData(JoinedLocal.this, data)) {
						runOnUiThread(new Runnable() {
							public void run() {
								// 加载更多失败，页码退回
								if (loadtype == Constants.load_type_loadmore) {
									PageNo--;
								}
								if (joinedLocalAdapter == null) {
									joinedLocalAdapter = new JoinedLocalAdapter(JoinedLocal.this);
									cornerListView.setAdapter(joinedLocalAdapter);
								}
							}
						});
					} else {
						if(data != null && !"".equals(data)) {
							JSONObject jsonObject = new JSONObject(data);
							// FsrCount is the server total, used for the title and to stop paging.
							scount = jsonObject.getInt("FsrCount");
							JSONArray jsonArray = jsonObject.getJSONArray("FreeSceneRtList");
							int len = jsonArray.length();
							final ArrayList<HashMap<String, Object>> datas2 = new ArrayList<HashMap<String,Object>>();
							// Row numbers continue across pages; with PageNo 2 and PageSize 20 the
							// index starts at 20 and the rows are numbered 21 to 40.
							int index = (PageNo - 1) * PageSize;
							for(int i = 0; i < len; i ++) {
								index = index + 1;
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								map.put("num", "" + index);
								map.put("date", jsonObject2.get("AdmissionTimeString"));
								map.put("time", jsonObject2.get("AdmissionTimeHString"));
								datas2.add(map);
							}
							runOnUiThread(new Runnable() {
								public void run() {
									title.setText(titleStr + "(" + scount + ")");
									
									if (joinedLocalAdapter == null) {
										// The footer is added before setAdapter on the first
										// successful load.
										loadMoreView.addFooterView();//加载更多
										joinedLocalAdapter = new JoinedLocalAdapter(JoinedLocal.this);
										cornerListView.setAdapter(joinedLocalAdapter);
									}
									if(loadtype == Constants.load_type_normal) {
										joinedLocalAdapter.datas.clear();
										joinedLocalAdapter.datas = datas2;
									} else {
										joinedLocalAdapter.datas.addAll(datas2);
									}
									joinedLocalAdapter.notifyDataSetChanged();
									// Once the rows shown reach the total, the footer is removed,
									// so no further page is requested; for example 40 rows of a
									// total of 35 removes it.
									if(joinedLocalAdapter.datas.size() >= scount) {
										loadMoreView.removeFooterView();
									}
								}
							});
						}
					}
				} catch (Exception e) {
					// Any exception, including a JSON error, dismisses the progress indicator on a
					// normal load, or moves the page back on load-more.
					if (loadtype == Constants.load_type_normal) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressUtil.dismiss();
							}
						});
					} else {
						PageNo--;
					}
					Log.e(getClass().getName(), "加载申请记录：" + e.toString());
				}
			};
		}.start();
	}
}
