/*
 * Lists the user's collected jobs page by page from the QueryCollect SOAP method and lets the user
 * pick rows to delete or apply for in one batch. getCollectData runs on a worker thread, parses
 * the JSON reply and posts the rows and the total count to the UI thread; the load-more footer
 * calls it again for the next page. Row checkboxes report selections through addJobId/removeJobId,
 * whose job guids drive the bottom bar and batch applying, and through addFId/removeFId, whose row
 * maps carry the favorite Guid used for deletion. Delete and apply ask for a logon first when none
 * is active.
 */
package com.hr1288.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.adapter.SearchResultAdapter;
import com.hr1288.android.interfaces.AfterLogon;
import com.hr1288.android.interfaces.LoadMore;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Constants;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.UserUtil;
import com.hr1288.android.util.Utils;
import com.hr1288.android.view.CornerListView;
import com.hr1288.android.view.FixedViewFlipper;
import com.hr1288.android.view.LoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobCollectActivity extends UmengActivity {

	CornerListView cornerListView;
	FixedViewFlipper fixedViewFlipper;
	LayoutInflater inflater;
	TextView title;
	/**
	 * Selected job guids. It is a TreeSet, so selecting the same job twice keeps one entry, and
	 * its size decides whether the bottom bar bbar is shown.
	 */
	TreeSet<String> jobIds = new TreeSet<String>();
	/**
	 * Selected row maps, kept in selection order. Their Guid entry is the favorite id sent to
	 * DelCollect, and they are removed from the adapter after a successful delete.
	 */
	public ArrayList<HashMap<String, Object>> fIds = new ArrayList<HashMap<String,Object>>();
	
	SearchResultAdapter searchResultAdapter;
	
	LoadMoreView loadMoreView;
	/**
	 * PageNo is the page last requested (1-based), PageSize is the number of rows per request, and
	 * icount is the server's total count shown in the title.
	 */
	int PageNo = 1,PageSize = 40,icount = 0;
	String titleStr = "";
	ProgressUtil progressUtil;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_collect_count);
        
        fixedViewFlipper = (FixedViewFlipper)findViewById(R.id.ViewFlipper);
        fixedViewFlipper.setDisplayedChild(0);
        progressUtil = new ProgressUtil(this);
        
        cornerListView = (CornerListView)findViewById(R.id.list);
        loadMoreView = new LoadMoreView(this);
        // Load more advances the page before fetching; getCollectData steps it back if that fetch
        // fails, so the next tap retries the same page.
        loadMoreView.setLoadMore(new LoadMore() {
			public void loadMore(String str) {
				PageNo++;
				getCollectData(Constants.load_type_loadmore);
			}
		});
        loadMoreView.setLoadMoreButton(cornerListView, LoadMoreView.view_type_corner, null);
        
        inflater = LayoutInflater.from(this);
        title = (TextView)findViewById(R.id.tab_title);
        titleStr = getString(R.string.collect_count);
        title.setText(titleStr+"("+icount+")");
        // Inflates the back button into the left title slot, and Utils.goBack then wires it to
        // finish this screen.
        inflater.inflate(R.layout.back_view, (ViewGroup)findViewById(R.id.tab_title_left));
        Utils.goBack(getWindow().getDecorView(), new GoBack() {
			public void goBack() {
				finish();
			}
		});
        
        searchResultAdapter = new SearchResultAdapter(this);
    	cornerListView.setAdapter(searchResultAdapter);
    	cornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag holds its data map. JobGuid and CompanyID are passed on as
				// strings, so a missing key becomes the text "null".
				HashMap<String, Object> map = (HashMap<String, Object>)view.getTag();
				Intent intent = new Intent(JobCollectActivity.this,JobDetailActivity.class);
				intent.putExtra("jobguid", ""+map.get("JobGuid"));
				intent.putExtra("comid", ""+map.get("CompanyID"));
				startActivity(intent);
			}
		});
    	getCollectData(Constants.load_type_normal);
    }
    
    public void getCollectData(final int loadtype){
    	// Only a normal (first) load shows the progress dialog; load more does not.
    	if(loadtype==Constants.load_type_normal)progressUtil.showLoadData();
    	new Thread(){
    		public void run(){
    			try {
    				Looper.prepare();
    				List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("PageNo",PageNo+""));
					params.add(new BasicNameValuePair("PageSize",PageSize+""));
					// accountGuid is the logged-in user id held in HrApplication.
					params.add(new BasicNameValuePair("accountGuid", HrApplication.userid));
					String data = Caller.doSoap(JobCollectActivity.this, params, 
													"JobSeeker.asmx", "QueryCollect");
					if(loadtype==Constants.load_type_normal)	progressUtil.dismiss();
					// Utils.checkData decides first whether the reply is usable. The JSON then
					// holds jobcount, which is the total, and FavoriteInfoList.
					if(Utils.checkData(JobCollectActivity.this,data) && 
						   data!=null && !"".equals(data)){
						JSONObject jsonObject = new JSONObject(data);
						icount = jsonObject.getInt("jobcount");
						JSONArray jsonArray = jsonObject.getJSONArray("FavoriteInfoList");
						int len = jsonArray.length();
						final ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String,Object>>();
						for(int i = 0;i<len;i++){
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							// Guid is the favorite record id, used later for deletion; JobGuid,
							// JobName, CompanyID and CompanyName come from the nested JobPostInfo
							// object.
							map.put("Guid", jsonObject2.get("Guid"));
							map.put("CreateTimeString", jsonObject2.get("CreateTimeString"));
							JSONObject job = jsonObject2.getJSONObject("JobPostInfo");
							map.put("JobGuid", job.get("Guid"));
							map.put("JobName", job.get("JobName"));
							map.put("CompanyID", job.get("CompanyID"));
							map.put("CompanyName", job.get("CompanyName"));
							datas.add(map);
						}
						// Rows are built on the worker thread and handed to the UI thread, where
						// the adapter list, footer and title are changed. For example, with
						// jobcount 100 and PageSize 40, the first load has 40 < 100 and adds the
						// footer. The second load reaches 80 and leaves the footer in place. The
						// third brings 20 more, reaches 100 and removes it.
						runOnUiThread(new Runnable() {
	    					public void run() {
								title.setText(titleStr+"("+icount+")");
								// The "more" footer is added on the first load while the server
								// holds more rows, and removed once the loaded rows reach the total.
								if(searchResultAdapter.datas.size()+datas.size()>=icount){
									//不显示更多按钮
									loadMoreView.removeFooterView();
								}else if(loadtype==Constants.load_type_normal){
									//显示更多按钮
									loadMoreView.addFooterView();
								}
								// A normal load replaces the list: clear() empties the old list
								// object, and the new list is then assigned. Load more appends to
								// the current list.
								if(loadtype==Constants.load_type_normal){
									searchResultAdapter.datas.clear();
									searchResultAdapter.datas = datas;
								}else{
									searchResultAdapter.datas.addAll(datas);
								}
    	    					searchResultAdapter.notifyDataSetChanged();
	    					}
    					});
					}else if(loadtype==Constants.load_type_loadmore){
						// A failed check on load more steps PageNo back; a failed normal load
						// leaves PageNo unchanged.
						PageNo--;//加载更多失败，页码退回
					}
    			}catch(Exception e){
    				// Exceptions, such as a missing JSON key, also step a load-more page back;
    				// they are only logged.
    				if(loadtype==Constants.load_type_loadmore)PageNo--;//加载更多失败，页码退回
    				Log.e(getClass().getName(), "加载收藏列表："+e.toString());
    			}
    		};
    	}.start();
    }
    
    /**
     * 删除收藏
     * @param view
     */
    public void delCollectJob(View view){
    	// Without a logon, the logon dialog runs first and doDelJob follows from its AfterLogon
    	// callback.
    	if(!HrApplication.isLogon){
 			UserUtil.showLogonView(JobCollectActivity.this, 
 					getLayoutInflater().inflate(R.layout.logon, null),
 					new AfterLogon() {
 						public void doSome() {
 							doDelJob();
 						}
 			});
    	}else{
    		doDelJob();
    	}
    }
    
    public void applyJob(View view){
    	if(!HrApplication.isLogon){
 			UserUtil.showLogonView(JobCollectActivity.this, 
 					getLayoutInflater().inflate(R.layout.logon, null),
 					new AfterLogon() {
 						public void doSome() {
 							doApplyJob();
 						}
 			});
    	}else{
    		doApplyJob();
    	}
    }
    
    public void doApplyJob(){
    	// Applies for every job guid in jobIds at once through Utils.doApplyJob.
    	Utils.doApplyJob(this, jobIds, null);
    }
    
    public void doDelJob(){
    	// The dialog is built inside runOnUiThread, so it is created on the UI thread whichever
    	// thread calls doDelJob, including the logon callback.
    	runOnUiThread(new Runnable() {
			public void run() {
				//警告提示窗
				AlertDialog.Builder builder = new AlertDialog.Builder(JobCollectActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.dlog_tip_title_text)
				.setMessage(R.string.ask_del_text)
				.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						progressUtil.show("请稍等,正在删除...");
						new Thread(){
							@Override
							public void run() {
								try{
									Looper.prepare();
									// len is captured before the request, so the count subtracted
									// later matches the rows that were sent. Guids are joined with
									// commas: two selections g1 and g2 give "g1,g2", one gives
									// "g1", and with none selected the string stays empty.
									final int len = fIds.size();
									StringBuilder sb = new StringBuilder();
									if(len != 1){
										for(int i = 0;i<len;i++){
											if(i==(len-1)){
												sb.append(fIds.get(i).get("Guid"));
												break;
											}
											sb.append(fIds.get(i).get("Guid"));
											sb.append(",");
										}
									}else{
										sb.append(fIds.get(0).get("Guid"));
									}
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("accountGuid", HrApplication.userid));
									params.add(new BasicNameValuePair("favoriteGuid", sb.toString()));
									Log.d(getClass().getName(), "params:"+params);
									String datas = Caller.doSoap(JobCollectActivity.this,params, 
																 "JobSeeker.asmx", "DelCollect");
									// The progress dialog is dismissed once the reply arrives;
									// replies other than "1", "0" and "-1" show nothing.
									progressUtil.dismiss();
									if("1".equals(datas)){
										//操作成功
										runOnUiThread(new Runnable(){
											public void run() {
												ToastUtil.showOpSuccess(getApplicationContext());
												// Removes each selected map from the adapter list;
												// HashMap equality compares contents, so any equal
												// map in the list is removed.
												for(HashMap<String, Object> map : fIds){
													searchResultAdapter.datas.remove(map);
												}
												// Both selection sets are cleared together and the
												// bar is hidden, since no row stays selected after
												// the delete.
												fIds.clear();
												jobIds.clear();//清空数据
												findViewById(R.id.bbar).setVisibility(View.GONE);//隐藏底部
												// The title total drops by the number of favorites
												// sent; for example, 10 with 3 deleted shows 7.
												icount -= len;
												title.setText(titleStr+"("+icount+")");
												searchResultAdapter.notifyDataSetChanged();
											}
										});
									}else if("0".equals(datas)){
										//操作失败
										runOnUiThread(new Runnable(){
											public void run() {
												ToastUtil.show(JobCollectActivity.this, "操作失败，请稍后重试");
											}
											
										});
									}else if("-1".equals(datas)){
										//网络错误
										runOnUiThread(new Runnable(){
											public void run() {
												ToastUtil.show(JobCollectActivity.this,"网络出错，请稍后重试");
											}
										});
									}	
								}catch(Exception e){
									Log.e(getClass().getName(), "doDelJob:"+e.toString());
								}
							}
						}.start();
					}
				})
				.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create()
				.show();
			}
    	});
    }
    
    public void addJobId(String jobid){
    	jobIds.add(jobid);
    	// The bar appears on the first selection; adding a guid that is already present changes
    	// nothing.
    	if(jobIds.size()>0){
    		findViewById(R.id.bbar).setVisibility(View.VISIBLE);
    	}
    }
    
    public void removeJobId(String jobid){
    	jobIds.remove(jobid);
    	// The bar hides only when the last guid is removed.
    	if(jobIds.size()==0){
    		findViewById(R.id.bbar).setVisibility(View.GONE);
    	}
    }
    
    public void addFId(HashMap<String, Object> map){
    	// fIds is a list, so a map added twice is kept twice, and removeFId drops only the first
    	// equal occurrence.
    	fIds.add(map);
    }
    
    public void removeFId(HashMap<String, Object> map){
    	fIds.remove(map);
    }
    
    /**
     * List adapter for collected-job rows; each row's checkbox feeds the selection callbacks of
     * its activity when that activity is a JobCollectActivity.
     */
    public class JobCollectAdapter extends BaseAdapter{
    	public ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String,Object>>();
		Activity activity;
		
		public JobCollectAdapter(Activity activity){
			this.activity = activity;
		}
		
		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			// getItem returns the position, not the row map; the map is reached through the row
			// view's tag.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so every field and the checkbox state must be set again for
			// the new row.
			if(convertView==null){
				convertView = LayoutInflater.from(activity).inflate(
								   R.layout.search_result_item, null);
			}
			
			final HashMap<String,Object> map = datas.get(position);
			TextView job_name = (TextView)convertView.findViewById(R.id.job_name);
			job_name.setText((CharSequence)map.get("JobName"));
			TextView job_com = (TextView)convertView.findViewById(R.id.job_com);
			job_com.setText((CharSequence)map.get("CompanyName"));
			TextView job_area = (TextView)convertView.findViewById(R.id.job_area);
			job_area.setText((CharSequence)map.get("Location"));
			TextView job_pubdate = (TextView)convertView.findViewById(R.id.job_pubdate);
			job_pubdate.setText((CharSequence)map.get("UpdateTime"));
			CheckBox job_selected = (CheckBox)convertView.findViewById(R.id.job_selected);
			final String jobid = (String)map.get("JobGuid");
			//先去掉旧行的监听，再按已选的行设置勾选状态
			job_selected.setOnCheckedChangeListener(null);
			// Setting the checked state while the old listener is still attached would fire it for
			// the recycled row and change the selection; fIds.contains uses map equality to
			// restore the tick.
			job_selected.setChecked(fIds.contains(map));
			//设置选中监听
			job_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Ticking adds both the job guid and the row map, and unticking removes both,
					// which keeps jobIds and fIds in step.
					if(isChecked){
						//选中
						if(activity instanceof JobCollectActivity){
							((JobCollectActivity)activity).addJobId(jobid);
							((JobCollectActivity)activity).addFId(map);
						}
					}else{
						//取消选中
						if(activity instanceof JobCollectActivity){
							((JobCollectActivity)activity).removeJobId(jobid);
							((JobCollectActivity)activity).removeFId(map);
						}
					}
				}
			});
			// The map is stored as the tag so that click handlers can read the row's data from the
			// view.
			convertView.setTag(map);
			return convertView;
		}
    }
}
