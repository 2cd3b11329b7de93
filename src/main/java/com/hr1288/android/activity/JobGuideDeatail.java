/*
 * Shows one job-guide article. Its title and time arrive as Intent extras from the list screen,
 * while its body is fetched by id from the JobGuideDetail SOAP method on a worker thread and
 * rendered as HTML. A missing title or time becomes an empty string, and a missing id shows the
 * exception toast and sends no request.
 */
package com.hr1288.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**求职指南-详细*/
public class JobGuideDeatail extends UmengActivity {

	TextView ex_title;
	TextView ex_time;
	TextView ex_explain;
	ProgressUtil progressUtil;
	/**
	 * The "" defaults are overwritten by getStringExtra, which returns null for an absent extra,
	 * hence the null checks in onCreate.
	 */
	String title="";
	String time="";
	String id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_guide_detail);
		progressUtil=new ProgressUtil(this);
		ex_title=(TextView)findViewById(R.id.ex_title);
		ex_time=(TextView)findViewById(R.id.ex_time);
		ex_explain=(TextView)findViewById(R.id.ex_explain);
		Intent intent = getIntent();
		title=intent.getStringExtra("title");
		time=intent.getStringExtra("time");
		id=intent.getStringExtra("id");
		if(title==null){
			title="";
		}
		if(time==null){
			time="";
		}
		// Without an id there is nothing to request, so the screen keeps its layout text and only
		// the toast appears.
		if(id==null){
			ToastUtil.showException(this);
		}else{
			getData();
		}
	}
	public void getData() {
		progressUtil.showLoadData();
		new Thread() {
			public void run() {
				try {
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("id",id));
					String data = Caller.doSoap(JobGuideDeatail.this, params,"Article.asmx", "JobGuideDetail");
					progressUtil.dismiss();
					if (Utils.checkData(JobGuideDeatail.this, data)) {
						if(data==null||"".equals(data)){
							return;
						}
						try {
							JSONObject obj = new JSONObject(data);
							// Only Content is read from the response. The title and time from the
							// extras are set in the same Runnable, so none of the three appear
							// until the fetch succeeds.
							final String content=obj.getString("Content");
							JobGuideDeatail.this.runOnUiThread(new Runnable() {
								public void run() {
									ex_time.setText(time);
									ex_title.setText(title);
									// Html.fromHtml turns the article's HTML markup into styled
									// text for the TextView.
									ex_explain.setText(Html.fromHtml(content));
								}
							});

						} catch (Exception e) {
							Log.e(this.getClass().getName(), "加载数据：" + e.toString());
							// The parse failure happens on the worker thread, so the toast is
							// posted to the UI thread.
							JobGuideDeatail.this.runOnUiThread(new Runnable() {
								public void run() {
									ToastUtil.showException(JobGuideDeatail.this);
								}
							});
						}
					}
				} catch (Exception e) {
					Log.e(this.getClass().getName(), e.toString());
				}
			}
		}.start();
	}

	/**
	 * Closes this screen and returns to the article list.
	 */
	public void goBack(View v) {
		finish();
	}
}
