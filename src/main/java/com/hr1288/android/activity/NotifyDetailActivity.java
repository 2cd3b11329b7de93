/*
 * Shows one interview notification, found by the "cur" index in NotifyActivity's static datas
 * list, and links on to the company and job detail screens. onCreate reads the map, keeps the job
 * Guid, company id and company name in fields, and fills the text views from the map. goComDetail
 * and goJobDetail take a View so they can serve as click handlers, and they forward those stored
 * fields.
 */
package com.hr1288.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.util.Utils;

import java.util.HashMap;

public class NotifyDetailActivity extends UmengActivity {
	LayoutInflater inflater;
	/**
	 * Holds CompanyID as a String; both detail screens receive it under the "comid" key.
	 */
	String comid = "";
	String jobid = "";
	String comname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_detail);
		inflater = LayoutInflater.from(this);
		// 初始化TITLE
		TextView title = (TextView) findViewById(R.id.tab_title);
		title.setText(R.string.notify_detail);
		inflater.inflate(R.layout.back_view, (ViewGroup) findViewById(R.id.tab_title_left));
		// 点击返回事件
		Utils.goBack(getWindow().getDecorView(), new GoBack() {
			@Override
			public void goBack() {
				NotifyDetailActivity.this.finish();
			}
		});
		Intent intent = getIntent();
		// Defaults to row 0 when the extra is absent; NotifyActivity.datas must be non-null and
		// contain this index.
		int cur = intent.getIntExtra("cur", 0);
		HashMap<String, Object> map = NotifyActivity.datas.get(cur);
		jobid = (String) map.get("JobGuid");
		// The cast requires CompanyID to be an Integer, as org.json returns for small whole
		// numbers; a null value becomes the text "null".
		comid = (Integer) map.get("CompanyID") + "";
		comname = (String) map.get("CompanyName");
		TextView job_job = (TextView) findViewById(R.id.job_job);
		// Each displayed value must be a CharSequence such as a String, or null.
		job_job.setText((CharSequence) map.get("JobName"));
		TextView job_com = (TextView) findViewById(R.id.job_com);
		job_com.setText((CharSequence) map.get("CompanyName"));
		TextView notify_detail_resume_name = (TextView) findViewById(R.id.notify_detail_resume_name);
		notify_detail_resume_name.setText((CharSequence) map.get("ResumeName"));
		TextView notify_detail_time = (TextView) findViewById(R.id.notify_detail_time);
		notify_detail_time.setText((CharSequence) map.get("InterviewDateString"));
		TextView notify_com_address = (TextView) findViewById(R.id.notify_com_address);
		notify_com_address.setText((CharSequence) map.get("Address"));
		TextView notify_linkman = (TextView) findViewById(R.id.notify_linkman);
		notify_linkman.setText((CharSequence) map.get("LinkMan"));
		TextView notify_linkphone = (TextView) findViewById(R.id.notify_linkphone);
		notify_linkphone.setText((CharSequence) map.get("LinkTelephone"));
		TextView notify_linkemail = (TextView) findViewById(R.id.notify_linkemail);
		notify_linkemail.setText((CharSequence) map.get("EmailAddress"));
		TextView notify_detail_intro = (TextView) findViewById(R.id.notify_detail_intro);
		notify_detail_intro.setText((CharSequence) map.get("NoticeReulst"));
	}

	/**
	 * 进入企业详情页面
	 * 
	 * @param view
	 */
	public void goComDetail(View view) {
		Intent intent = new Intent(this, ComDetailActivity.class);
		intent.putExtra("comid", comid);
		intent.putExtra("comname", comname);
		startActivity(intent);
	}

	/**
	 * 进入职位详情页面
	 * 
	 * @param view
	 */
	public void goJobDetail(View view) {
		Intent intent = new Intent(this, JobDetailActivity.class);
		intent.putExtra("jobguid", jobid);
		intent.putExtra("comid", comid);
		startActivity(intent);
	}
}
