/*
 * Lists the education entries of one resume and opens EduDetail to add or edit them. Every
 * onResume clears the list and calls getData, which fetches the entries on a worker thread, parses
 * the JSON array into EducationInfo objects and swaps them into educationInfos on the UI thread.
 * EduAdapter renders that list, stores each row's object as its view tag for item clicks, and
 * deletes a row through deleteOper.
 */
package com.hr1288.android.activity.rm;

import android.content.Context;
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
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.domain.EducationInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 教育经历界面
 *
 */
public class EduHome extends BaseHome{

	/**
	 * Backing list for EduAdapter, emptied in onResume, refilled after each load and shrunk by
	 * deletes.
	 */
	ArrayList<EducationInfo> educationInfos=new ArrayList<EducationInfo>();
	
	EduAdapter eduAdapter ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eduAdapter=new EduAdapter(this);
		listView.setAdapter(eduAdapter);
		title.setText(R.string.rm_eduex_text);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent= new Intent(EduHome.this,EduDetail.class);
				// The tag set in getView carries the row's EducationInfo, since getItem returns
				// only the position.
				EducationInfo info=(EducationInfo) view.getTag();
				intent.putExtra("ResumeGuid", rmid);
				intent.putExtra("EducationInfo", info);
				startActivity(intent);
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Clearing before reloading means entries edited or added in EduDetail show after
		// returning, and stale rows are not shown while the request runs.
		educationInfos.clear();
		eduAdapter.notifyDataSetChanged();
		getData();
		
	}
	
	@Override
	public void getData() {
		super.getData();
		new Thread(){
			public void run() {
				try{
					Looper.prepare();
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("AccountGuid", HrApplication.userid));
					params.add(new BasicNameValuePair("resumeGuid", rmid));
					// Asks GetMyInfo for type "3" of this account's resume; the reply is parsed as
					// a JSON array below.
					params.add(new BasicNameValuePair("type", "3"));
					String res=Caller.doSoap(EduHome.this, params, "Resume.asmx", "GetMyInfo ");
					runOnUiThread(new Runnable() {
						public void run() {
							// The loading layout is hidden as soon as the reply arrives, whether
							// or not it passes checkData; the exception path hides it too.
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
							
						}
					});
					// If checkData rejects the reply, no rows are added and the list stays as
					// onResume left it, empty.
					if(Utils.checkData(EduHome.this, res)){
						JSONArray arr=new JSONArray(res);
						int len=arr.length();
						final ArrayList<EducationInfo> rows=new ArrayList<EducationInfo>();
						for (int i = 0; i < len; i++) {
							EducationInfo educationInfo=HrApplication.gson.fromJson(arr.getString(i), EducationInfo.class);
							// Items are collected on the worker thread. The UI thread then swaps
							// them in whole, so an overlapping load cannot double the rows.
							rows.add(educationInfo);
						}
						runOnUiThread(new Runnable() {
							public void run() {
								educationInfos.clear();
								educationInfos.addAll(rows);
								eduAdapter.notifyDataSetChanged();
								
							}
						});
						
					}
					
				}catch (Exception e) {
					
					runOnUiThread(new Runnable() {
						
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
							
						}
					});
					Log.e(getClass().getName(),e.toString());
				}
			};
		}.start();
	}
	
	/**
	 * 添加
	 */
	@Override
	public void addOper(View v) {
		Intent intent=new Intent(this,EduDetail.class);
		intent.putExtra("ResumeGuid", rmid);
		startActivity(intent);
	}

	/***
	 * 数据显示适配器
	 */
	public class EduAdapter extends BaseAdapter{
		Context context;
		public EduAdapter(Context context){
			this.context=context;
		}
		
		/**
		 * Counts straight from educationInfos, so notifyDataSetChanged must follow every change to
		 * that list.
		 */
		public int getCount() {
			return educationInfos.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final EducationInfo educationInfo=educationInfos.get(position);
			// Views are recycled; every text field and the delete listener are reset below so
			// nothing from an earlier row remains.
			if(convertView==null)
				 convertView=LayoutInflater.from(context).inflate(R.layout.rm_edu_item, null);
			TextView school_name=(TextView) convertView.findViewById(R.id.school_name);
			school_name.setText(educationInfo.SchoolName);
			
			TextView time=(TextView) convertView.findViewById(R.id.time);
			time.setText(educationInfo.StartDate);
			// A null EndDate shows as 至今; for example StartDate "2010-09" with EndDate "2014-06"
			// reads "2010-09 到 2014-06".
			if(educationInfo.EndDate!=null)
				time.append(" 到 "+educationInfo.EndDate);
			else
				time.append(" 至今 ");
			TextView degree=(TextView) convertView.findViewById(R.id.degree);
			degree.setText(educationInfo.Degree.CN);
			
			Button del_btn=(Button) convertView.findViewById(R.id.del_btn);
			// The listener captures this row's object, so a recycled view deletes the entry it now
			// shows. deleteOper gets the resume guid and the entry's Guid, and its callback
			// removes that object from the list and refreshes.
			del_btn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					String guid=educationInfo.Guid;
					deleteOper(rmid, guid, 1, new com.hr1288.android.interfaces.CallBack() {
						
						public void callBack(Object object) {
							educationInfos.remove(educationInfo);
							eduAdapter.notifyDataSetChanged();
						}
					});
					
				}
			});
			convertView.setTag(educationInfo);
			return convertView;
		}
		
		
		
	}
	
}
