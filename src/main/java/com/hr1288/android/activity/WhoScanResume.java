/*
 * Shows a paged list of companies that viewed the job seeker's resume, fetched from the
 * "ComScanResume" SOAP call of JobSeeker.asmx for HrApplication.userid. getData runs the request
 * on a worker thread, turns the JSON reply into maps for WhoScanResumeAdapter, and applies them on
 * the UI thread. PageNo is shared state: the load-more callback increments it before a request,
 * and failures roll it back. The title shows the server's total count, and the load-more footer is
 * removed once the list holds that many rows. Tapping a row opens ComDetailActivity for that
 * company.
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
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.adapter.WhoScanResumeAdapter;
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

public class WhoScanResume extends UmengActivity{
	CornerListView cornerListView ;
	LayoutInflater inflater;
	WhoScanResumeAdapter whoScanResumeAdapter;
	TextView title;
	ProgressUtil progressUtil;
	LoadMoreView loadMoreView;
	/**
	 * One-based page index sent as PageNo; always points at the last page requested.
	 */
	int PageNo = 1;
	int PageSize = 40;
	/**
	 * Total number of views reported by the server as ComCount; the list compares its size to it.
	 */
	int scount = 0;
	String titleStr = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_count);	
		progressUtil = new ProgressUtil(this);
		cornerListView = (CornerListView) findViewById(R.id.list);
		
		//-----------配置头部视图中的控件---------------
		inflater = LayoutInflater.from(this);
		title = (TextView)findViewById(R.id.tab_title);
		titleStr = getString(R.string.scan_resume_count);
		title.setText(titleStr+"("+scount+")");
		
    	inflater.inflate(R.layout.back_view, (ViewGroup) findViewById(R.id.tab_title_left));//返回键(加载布局)
    	Utils.goBack(getWindow().getDecorView(), new GoBack(){//绑定事件
			@Override
			public void goBack() {
				WhoScanResume.this.finish();
			}
    	});//绑定返回事件-------------
		
		loadMoreView = new LoadMoreView(this);
		loadMoreView.setLoadMore(new LoadMore() {
			@Override
			public void loadMore(String key) {
				// The page is advanced before the request so getData asks for the next page;
				// getData steps it back if that request fails.
				PageNo++;
				getData(Constants.load_type_loadmore);
			}
		});
		loadMoreView.setLoadMoreButton(cornerListView, LoadMoreView.view_type_corner, null);
		
		cornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on the adapter setting each row's tag to its data map; string
				// concatenation turns a missing value into the text "null".
				HashMap<String,Object> map = (HashMap<String,Object>)view.getTag();
				Intent it = new Intent(WhoScanResume.this, ComDetailActivity.class);
				it.putExtra("comid", ""+map.get("CompanyID"));
				it.putExtra("comname", ""+map.get("com_name"));
				startActivity(it);
			}
		});
		getData(Constants.load_type_normal);
	}
	
	/**
	 * A normal load shows the progress dialog and replaces the list; a load-more load shows no
	 * dialog and appends.
	 */
	public void getData(final int loadtype){
		if(loadtype == Constants.load_type_normal){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressUtil.showLoadData();
				}
			});
		}
		new Thread(){
			@Override
			public void run() {
				try{
					Looper.prepare();
			    	List<NameValuePair> postData = new ArrayList<NameValuePair>();
					postData.add(new BasicNameValuePair("PageNo", PageNo+""));
					postData.add(new BasicNameValuePair("PageSize", PageSize+""));
					postData.add(new BasicNameValuePair("RGuid", ""));
					postData.add(new BasicNameValuePair("accountGuid", HrApplication.userid));
					String data = Caller.doSoap(WhoScanResume.this,postData, "JobSeeker.asmx", "ComScanResume");
					if(loadtype == Constants.load_type_normal){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressUtil.dismiss();
							}
						});
					}
					// If checkData rejects the reply, a normal load keeps the current list, and
					// only a load-more rolls the page back.
					if(Utils.checkData(WhoScanResume.this, data)){
						if(data != null && !"".equals(data)){
							JSONObject jsonObject = new JSONObject(data);
							scount = jsonObject.getInt("ComCount");
							JSONArray jsonArray = jsonObject.getJSONArray("ResumeViewHistoryList");
							int len = jsonArray.length();
							final ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String,Object>>();
							for(int i=0;i<len;i++){
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								map.put("HistoryID", jsonObject2.get("HistoryID"));
								map.put("CompanyID", jsonObject2.get("CompanyID"));
								map.put("ResumeGuid", jsonObject2.get("ResumeGuid"));
								map.put("rname", jsonObject2.get("ResumeName"));
								map.put("com_name", jsonObject2.get("CompanyName"));
								map.put("scan_time", jsonObject2.get("ViewDateString"));
								datas.add(map);
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									title.setText(titleStr+"("+scount+")");
									
									// The adapter and footer are created on the first successful
									// reply, so the load-more button only appears once data has
									// arrived.
									if(whoScanResumeAdapter == null){
										loadMoreView.addFooterView();
										whoScanResumeAdapter = new WhoScanResumeAdapter(WhoScanResume.this);
										cornerListView.setAdapter(whoScanResumeAdapter);
									}
									
									if(loadtype == Constants.load_type_normal){
										// Clearing empties the previous list object before the
										// adapter is pointed at the new one.
										whoScanResumeAdapter.datas.clear();
										whoScanResumeAdapter.datas = datas;
									}else{
										whoScanResumeAdapter.datas.addAll(datas);		
									}
									whoScanResumeAdapter.notifyDataSetChanged();
									// With ComCount 90 and PageSize 40, pages 1 and 2 give 80 rows
									// and the footer stays; page 3 brings 90 and removes it. With
									// ComCount 0 it is removed after the first load.
									if(whoScanResumeAdapter.datas.size() >=  scount){
										loadMoreView.removeFooterView();
									}
								}
							});
						}
					}else if(loadtype == Constants.load_type_loadmore){
						PageNo--;//加载更多失败，页码退回
					}
				}catch(Exception e){
					if(loadtype == Constants.load_type_normal){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressUtil.dismiss();
							}
						});
					}else{
						// JSON parsing errors also land here, so a malformed load-more reply steps
						// the page back for a retry.
						PageNo--;//加载更多失败，页码退回
					}
					Log.e(this.getClass().getName(), "加载申请记录："+e.toString());
				}
			};
		}.start();
	}
}
