/*
 * Edits one education entry of a resume, either the one passed in as the "EducationInfo" extra or
 * a new blank one. onCreate copies the entry into the form and keeps a clone as the snapshot,
 * registering both with the base class through setSuperObject. Dates are picked by dialog, while
 * degree and major come back from the SelectDegree and SelectSpecialty screens through
 * onActivityResult. Saving validates and copies the text fields in setData, then a worker thread
 * posts the entry as JSON to UpEdu, and the screen closes only when the server answers "1".
 */
package com.hr1288.android.activity.rm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.UmengActivity;
import com.hr1288.android.domain.CodeInfo;
import com.hr1288.android.domain.EducationInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 教育经历明细
 */
public class EduDetail extends BaseEditActivity{

	/**
	 * educationInfo holds the live edits; oldEducationInfo is the snapshot it is compared against,
	 * refreshed by cloneObject.
	 */
	EducationInfo educationInfo,oldEducationInfo;
	
	EditText start_time;
	EditText end_time;
	EditText school_name;
	TextView specialty;
	EditText other_specialty;
	EditText des_detail;
	
	TextView degree_name;
	
	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell which picker
	 * returned.
	 */
	public final static int select_degree_req_code=1;
	public final static int select_specialty_req_code=2;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_edu_detail);
		initSuper();
		
		educationInfo=(EducationInfo) getIntent().getSerializableExtra("EducationInfo");
		// Without the extra the screen adds a new entry: a blank EducationInfo tied to the current
		// resume, with the fixed Guid below and 请选择 as the label of both pickers.
		if(educationInfo==null){
			educationInfo=new EducationInfo();
			educationInfo.Guid="00000000-0000-0000-0000-000000000000";
			educationInfo.ResumeGuid=resumeGuid;
			educationInfo.Degree.CN="请选择";
			educationInfo.Specialty.CN="请选择";
		}
		oldEducationInfo=(EducationInfo) educationInfo.clone();
		setSuperObject(educationInfo, oldEducationInfo);
		
		title.setText(educationInfo.SchoolName);
		
		start_time=(EditText) findViewById(R.id.start_time);
		start_time.setText(educationInfo.StartDate);
		end_time=(EditText) findViewById(R.id.end_time);
		end_time.setText(educationInfo.EndDate);
		
		school_name=(EditText) findViewById(R.id.school_name);
		school_name.setText(educationInfo.SchoolName);
		other_specialty=(EditText) findViewById(R.id.other_specialty);
		other_specialty.setText(educationInfo.MajorName);
		des_detail=(EditText) findViewById(R.id.des_detail);
		des_detail.setText(educationInfo.Description);
		degree_name=(TextView) findViewById(R.id.degree_name);
		degree_name.setText(educationInfo.Degree.CN);
		specialty=(TextView) findViewById(R.id.specialty);
		specialty.setText(educationInfo.Specialty.CN);
		
		
		// The loading layout is hidden at once because nothing is fetched here; the entry arrives
		// complete through the intent.
		findViewById(R.id.list_load_layout).setVisibility(View.GONE);
	}

	/**
	 * Reads the three required text fields first and, unless called with "backCheck", stops at the
	 * first empty one with a toast, then rejects a degree whose Code is "0". The fields are
	 * written into educationInfo only after every check passes, so a failed check leaves the
	 * model's text fields unchanged. Degree and Specialty are not set here; onActivityResult has
	 * already stored them.
	 */
	@Override
	public boolean setData(Object object) {
		String stime=start_time.getText().toString();
		String etime=end_time.getText().toString();
		String school=school_name.getText().toString();
		// validation is skipped when only checking for unsaved changes on back
		if(!"backCheck".equals(object)){
			if("".equals(stime)){
				ToastUtil.show(getApplicationContext(), "开始时间不能为空");
				return false;
			}
			if("".equals(etime)){
				ToastUtil.show(getApplicationContext(), "结束时间不能为空");
				return false;
			}
			if("".equals(school)){
				ToastUtil.show(getApplicationContext(), "学校名称不能为空");
				return false;
			}
			if("0".equals(educationInfo.Degree.Code)){
				ToastUtil.show(getApplicationContext(), "学历不能为空");
				return false;
			}
		}
		educationInfo.StartDate=stime;
		educationInfo.EndDate=etime;
		educationInfo.SchoolName=school;
		educationInfo.MajorName=other_specialty.getText().toString();
		educationInfo.Description=des_detail.getText().toString();
		
		return true;
	}
	
	@Override
	public void doSaveRm(View v) {
		doSaveData(new UmengActivity.CallBack() {
			public void callBack() {
				finish();
			}
		});
	}
	
	@Override
	public void cloneObject(){
		
		// Takes a new snapshot only when equals reports a difference, then registers the pair
		// again so the base class compares against the latest state.
		if(!educationInfo.equals(oldEducationInfo))
			oldEducationInfo=(EducationInfo) educationInfo.clone();
		setSuperObject(educationInfo, oldEducationInfo);
	}
	
	
	/********
	 * 保存数据
	 */
	@Override
	public void doSaveData(final UmengActivity.CallBack callBack){
		
		// Passing "" runs the full validation in setData; a false result returns before the base
		// save step or any network call.
		if(setData("")){
			super.doSaveData(callBack);
			new Thread(){
			public void run() {
				try{
					Looper.prepare();
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					Log.e(getClass().getName(), HrApplication.gson.toJson(educationInfo));
					// The whole entry is sent as one gson JSON string under the key
					// educationInfoData.
					params.add(new BasicNameValuePair("educationInfoData", HrApplication.gson.toJson(educationInfo)));
					String res=Caller.doSoap(EduDetail.this, params, "Resume.asmx", "UpEdu");
					progressUtil.dismiss();
					// Only the exact reply "1" counts as success; any other text, including null,
					// shows the network error toast.
					if("1".equals(res)){
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.showOpSuccess(getApplicationContext());
								
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.showNetError(getApplicationContext());
								
							}
						});
					}
					// The callback (finish in doSaveRm) runs on the UI thread only when the server
					// returned "1", so a failed save keeps the screen and its edits. On an
					// exception it never runs either.
					runOnUiThread(new Runnable() {
						public void run() {
							if("1".equals(res)&&callBack!=null){
								callBack.callBack();
							}
							
						}
					});
				}catch (Exception e) {
					progressUtil.dismiss();
					Log.e(getClass().getName(),e.toString());
					}
			};
			
			}.start();
		}
	}
	
	
	
	/**
	 * 选择开始时间
	 * @param v
	 */
	public void setStartTime(View v){
		// Opens the date dialog seeded with the stored StartDate and the start_time field. setData
		// later replaces StartDate with whatever start_time shows, so the field's text is what
		// gets saved.
		Utils.setDialogDate(this, educationInfo.StartDate, start_time,new com.hr1288.android.interfaces.CallBack() {
			public void callBack(Object object) {
				educationInfo.StartDate=(String) object;
				
			}
		});
	}
	
	
	/**
	 * 设置结束时间
	 * @param v
	 */
	public void setEndTime(View v){
		
		Utils.setDialogDate(this, educationInfo.EndDate, end_time,new com.hr1288.android.interfaces.CallBack() {
			public void callBack(Object object) {
				educationInfo.EndDate=(String) object;
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		
		// The result code is not checked: any returned intent with a CodeInfo under "CodableInfo"
		// replaces the whole Degree object and its label, while a null intent leaves the previous
		// choice.
		if(req==select_degree_req_code&&data!=null){
			CodeInfo codeInfo=(CodeInfo) data.getSerializableExtra("CodableInfo");
			if(codeInfo!=null){
				educationInfo.Degree=codeInfo;
				degree_name.setText(codeInfo.CN);
			}
			
		}
		if(req==select_specialty_req_code&&data!=null){
			CodeInfo codeInfo=(CodeInfo) data.getSerializableExtra("CodableInfo");
			if(codeInfo!=null){
				educationInfo.Specialty=codeInfo;
				specialty.setText(codeInfo.CN);
			}
			
		}
		
	}
	
	public void setDegree(View w){
		Intent intent=new Intent(this,SelectDegree.class);
		startActivityForResult(intent, select_degree_req_code);
	}
	
	public void setSpecialty(View w){
		Intent intent=new Intent(this,SelectSpecialty.class);
		startActivityForResult(intent, select_specialty_req_code);
	}
}
