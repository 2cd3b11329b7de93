/*
 * Edits a resume's confidentiality setting, hidden or public, plus a text list of blocked company
 * keywords. onCreate snapshots the empty settings, then getData loads the stored ones on a worker
 * thread, fills the radio buttons and text field, and snapshots again. Each radio change rewrites
 * ConfidentialSetting and re-registers the object pair with the base class. Saving copies the
 * keyword text in setData and posts the settings to SetConfidentialInfo, closing the screen only
 * after the reply "1".
 */
package com.hr1288.android.activity.rm;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.UmengActivity;
import com.hr1288.android.domain.CodeInfo;
import com.hr1288.android.domain.ConfidentialInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 保密设置
 *
 */
public class KeepSecrecy extends BaseEditActivity{

	RadioGroup secrecy_grp;
	RadioButton secrecy1;
	RadioButton secrecy2;
	EditText secrecy_info;
	
	
	// 加载完成前或加载失败时用空的保密设置
	ConfidentialInfo confidentialInfo=new ConfidentialInfo();
	/**
	 * Snapshot compared against confidentialInfo; replaced by each cloneObject call.
	 */
	ConfidentialInfo oldConfidentialInfo;
	String keepInfo="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_secrecy);
		initSuper();
		secrecy_grp=(RadioGroup) findViewById(R.id.secrecy_grp);
		secrecy1=(RadioButton) findViewById(R.id.secrecy1);
		secrecy2=(RadioButton) findViewById(R.id.secrecy2);
		secrecy_info=(EditText) findViewById(R.id.secrecy_info);
		
		title.setText(R.string.rm_keep_secrecy_text);
		
		
		
		
		secrecy_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Reuses the existing ConfidentialSetting when there is one, otherwise starts
					// a new CodeInfo; secrecy1 maps to Code "1" (隐藏) and secrecy2 to Code "0"
					// (公开).
					CodeInfo info=confidentialInfo.ConfidentialSetting==null?new CodeInfo():confidentialInfo.ConfidentialSetting;
					if(checkedId==secrecy1.getId()){
						info.Code="1";
						info.CN="隐藏";
						info.EN="";
					}
					if(checkedId==secrecy2.getId()){
						info.Code="0";
						info.CN="公开";
						info.EN="";
					}
					confidentialInfo.ConfidentialSetting=info;
					// Re-registers after each change so the base class sees the current object
					// next to the snapshot.
					setSuperObject(confidentialInfo, oldConfidentialInfo);
			}
		});
		
		// A snapshot is taken before loading, so the comparison has an old object even if getData
		// fails or is slow.
		cloneObject();
		getData();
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
	public void doSaveData(final UmengActivity.CallBack callBack) {
		if(setData("")){
			
		
			super.doSaveData(callBack);
			new Thread(){
			public void run() {
				try{
					Looper.prepare();
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					// The settings are sent as the string from ConfidentialInfo.toString(),
					// together with the account id and the job seeker id.
					params.add(new BasicNameValuePair("confidentialData", confidentialInfo.toString()));
					params.add(new BasicNameValuePair("AccountGuid", HrApplication.userid));
					params.add(new BasicNameValuePair("JobSeekerID", HrApplication.seekerid));
					
					
					String res=Caller.doSoap(KeepSecrecy.this, params, "Resume.asmx", "SetConfidentialInfo");
					progressUtil.dismiss();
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
					// The callback runs only after "1", not after a failure or an exception.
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
	 * No validation: the keyword text is always copied and true returned, so a save always reaches
	 * the network call and "backCheck" behaves like any other argument.
	 */
	@Override
	public boolean setData(Object object) {
		confidentialInfo.BlockCompanyKeywordList=secrecy_info.getText().toString();
		return true;
	}

	
	/**
	 * Unlike EduDetail, the snapshot is always retaken, with no equality check.
	 */
	@Override
	public void cloneObject(){
		oldConfidentialInfo=(ConfidentialInfo) confidentialInfo.clone();
		setSuperObject(confidentialInfo, oldConfidentialInfo);
	}
	
	
	/**
	 * 获取到数据显示在界面上
	 */
	@Override
	public void getData(){
		super.getData();
		
		new Thread(){
			public void run() {
				try{
					Looper.prepare();
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("AccountGuid", HrApplication.userid));
					params.add(new BasicNameValuePair("resumeGuid", resumeGuid));
					// Requests type "8" of this resume; a reply that fails checkData resets to an
					// empty ConfidentialInfo rather than keeping the previous object.
					params.add(new BasicNameValuePair("type", "8"));
					String res=Caller.doSoap(KeepSecrecy.this, params, "Resume.asmx", "GetMyInfo ");
					runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
							
						}
					});
					if(Utils.checkData(KeepSecrecy.this, res)){
						confidentialInfo=HrApplication.gson.fromJson(res, ConfidentialInfo.class);
					}else{
						confidentialInfo=new ConfidentialInfo();
					}
					// The snapshot is taken on the worker thread right after the object is
					// replaced, before the UI is filled.
					cloneObject();
					runOnUiThread(new Runnable() {
						public void run() {
							CodeInfo info=confidentialInfo.ConfidentialSetting;
							// setChecked fires the change listener, which rewrites
							// ConfidentialSetting, so the snapshot is retaken afterwards and
							// loading does not count as an unsaved edit. A null setting, or a Code
							// other than "0" or "1", leaves the radio group as it was.
							if(info!=null){
								if("0".equals(info.Code))
									secrecy2.setChecked(true);
								else if("1".equals(info.Code))
									secrecy1.setChecked(true);
								cloneObject();
							}
							
							secrecy_info.setText(confidentialInfo.BlockCompanyKeywordList);
							
						}
					});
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
	
}
