/*
 * Shows the details of one job. onCreate reads jobguid and comid from the launching Intent, shows
 * a loading indicator, and calls the JobDetail SOAP method with both ids on a background thread;
 * the JSON object it returns fills the text views on the UI thread. Both ids stay in fields
 * because the button handlers reuse them: goComDetail and findAllJob pass comid to other screens,
 * while collectJob and applyJob wrap jobguid in a one-element set. Collecting and applying first
 * check HrApplication.isLogon, and when the user is not logged on they show a logon view that runs
 * the same action from its AfterLogon callback.
 */
package com.hr1288.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.interfaces.AfterLogon;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.UserUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职位详细
 *
 */
public class JobDetailActivity extends UmengActivity {

	LayoutInflater inflater;
	TextView job_name;
	TextView job_com;
	TextView job_area;
	TextView em_count;
	TextView pubdate;
	TextView job_detail_need;
	TextView job_detail_suffer;
	TextView job_detail_degree;
	ProgressUtil progressUtil;
	
	/**
	 * Both come from Intent extras, so either is null when the caller did not supply it; they are
	 * sent unchanged to the server and to the screens opened from here.
	 */
	String jobguid,comid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_detail);
		
		inflater = LayoutInflater.from(JobDetailActivity.this);
		progressUtil = new ProgressUtil(JobDetailActivity.this);
		
		job_name = (TextView)findViewById(R.id.job_name);
		job_com = (TextView) findViewById(R.id.job_com);
		job_area = (TextView) findViewById(R.id.job_area);
		em_count = (TextView) findViewById(R.id.em_count);
		pubdate = (TextView) findViewById(R.id.pubdate);

		job_detail_need = (TextView) findViewById(R.id.job_detail_need);
		job_detail_suffer = (TextView) findViewById(R.id.job_detail_suffer);
		job_detail_degree = (TextView) findViewById(R.id.job_detail_degree);
		
		//设置标题
		TextView tab_title = (TextView) findViewById(R.id.tab_title);
		tab_title.setText(R.string.job_detail_text);
		
		//添加返回按钮
		inflater.inflate(R.layout.back_view, (ViewGroup) findViewById(R.id.tab_title_left));
		// The callback given to Utils.goBack finishes this activity, so going back simply returns
		// to the previous screen.
		Utils.goBack(getWindow().getDecorView(), new GoBack() {
			@Override
			public void goBack() {
				finish();
			}
		});
		
		Intent intent = this.getIntent();
		
		jobguid = intent.getStringExtra("jobguid");
		comid = intent.getStringExtra("comid");
		
		// The indicator is shown on the main thread before the worker starts, and the worker
		// dismisses it as soon as the call returns, whether or not the response is usable.
		progressUtil.showLoadData();
		new Thread(){
			public void run() {
				// Looper.prepare gives the worker thread its own Looper, so code on this thread
				// that needs one, such as creating a Handler, does not throw.
				Looper.prepare();
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("jobguid", jobguid));
				params.add(new BasicNameValuePair("comid", comid));
				
				// This is a blocking network call, which is why the request runs on a worker
				// thread rather than in onCreate itself.
				String data = Caller.doSoap(JobDetailActivity.this, params, "JobSeeker.asmx","JobDetail");
				
				progressUtil.dismiss();
				// The response is parsed only when Utils.checkData accepts it, and a null response
				// still returns early without touching the views.
				if(Utils.checkData(JobDetailActivity.this,data)){
					if(data==null){
						return;
					}
						try {
							JSONObject obj = new JSONObject(data);
							if(obj!=null){
								// Views may only be changed on the UI thread, so the parsed object
								// is handed over in a Runnable.
								JobDetailActivity.this.runOnUiThread(new Runnable(){
									public void run() {
										try {
											// Each getString throws if its key is missing, so one
											// absent key stops the remaining setText calls and
											// those views keep their layout text.
											job_name.setText(obj.getString("JobName"));
											job_com.setText(obj.getString("CompanyName"));
											job_area.setText(obj.getString("Location"));
											em_count.setText(obj.getString("Qeople"));
											pubdate.setText(obj.getString("UpdateTime"));
											
											job_detail_need.setText(obj.getString("Jobduty"));
											job_detail_suffer.setText(obj.getString("Suffer"));
											job_detail_degree.setText(obj.getString("Degree")); 
										} catch (JSONException e) {
											Log.e(this.getClass().getName(),"显示数据："+e.toString());
										}
									}
								});
							}
						} catch (JSONException e) {
							Log.e(this.getClass().getName(),"加载数据："+e.toString());
						}
				}
			};
		}.start();
	}

	public void goComDetail(View v){
		Intent intent = new Intent(this,ComDetailActivity.class);
		intent.putExtra("comid", comid);
		// The company name is read from what job_com currently shows, so tapping before the detail
		// response arrives passes the layout's placeholder text.
		intent.putExtra("comname", job_com.getText().toString());
		startActivity(intent);
	}
	
	public void findAllJob(View v){
		Intent intent = new Intent(this,ComAllJobActivity.class);
		intent.putExtra("comid", comid);
		startActivity(intent);
	}
	
	/**
	 * 收藏职位
	 * @param v
	 */
	public void collectJob(View v){
		// If the user is not logged on, the collect is deferred until logon succeeds and then runs
		// through the AfterLogon callback.
		if(!HrApplication.isLogon){
			UserUtil.showLogonView(this, getLayoutInflater().inflate(R.layout.logon, null),new AfterLogon(){
				@Override
				public void doSome() {
					doCollectJob();
				}
			});
		}else{
			doCollectJob();
		}
	}
	
	public void doCollectJob(){
		// Utils.doCollectJob takes a set of ids, so this screen's single jobguid is wrapped in a
		// one-element TreeSet.
		TreeSet<String> tree = new TreeSet<String>();
		tree.add(jobguid);
		Utils.doCollectJob(this, tree);
	}
	
	/**
	 * 申请职位
	 * @param v
	 */
	public void applyJob(View v){
		if(!HrApplication.isLogon){
			UserUtil.showLogonView(this, getLayoutInflater().inflate(R.layout.logon, null),new AfterLogon(){
				@Override
				public void doSome() {
					doApplyJob();
				}
			});
		}else{
			doApplyJob();
		}
	}
	
	public void doApplyJob(){
		TreeSet<String> jobIds = new TreeSet<String>();
		jobIds.add(jobguid);
		// Like collecting, applying sends a one-element set of ids; null is passed as the third
		// argument.
		Utils.doApplyJob(this, jobIds,null);
	}
}
