/*
 * Edits one work-experience record, either the one passed in the intent or a new one, and saves it
 * with the UpExp call. onCreate fills the fields from the record and keeps a clone in
 * oldWorkExperienceInfo as a baseline. Both copies are registered with the base class through
 * setSuperObject, and for an existing record getData then fetches the description. The date
 * pickers and the confidentiality checkbox write straight into the record, while setData validates
 * the text fields and copies them in. doSaveData runs setData, posts the record as JSON on a
 * worker thread and reports the result on the UI thread.
 */
package com.hr1288.android.activity.rm;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.UmengActivity;
import com.hr1288.android.domain.WorkExperienceInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WorkExperDetail extends BaseEditActivity {

	WorkExperienceInfo workExperienceInfo;
	WorkExperienceInfo oldWorkExperienceInfo;

	EditText start_time;
	EditText end_time;
	EditText com_name;
	EditText job_name;
	EditText des_detail;
	EditText job_pay;
	CheckBox job_pay_secrecy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_exper_detail);
		initSuper();
		workExperienceInfo = (WorkExperienceInfo) getIntent().getSerializableExtra("WorkExperienceInfo");
		// With no record in the intent, a new one is built with the fixed Guid below and the
		// screen's resumeGuid. isUpdate is set to false, which skips getData and lets a successful
		// save close the screen.
		if (workExperienceInfo == null) {
			workExperienceInfo = new WorkExperienceInfo();
			workExperienceInfo.Guid = "00000000-0000-0000-0000-000000000000";
			workExperienceInfo.ResumeGuid = resumeGuid;
			isUpdate = false;
		}
		// Takes the baseline clone before any edit touches the record.
		cloneObject();

		title.setText(workExperienceInfo.CompanyName);
		start_time = (EditText) findViewById(R.id.start_time);
		start_time.setText(workExperienceInfo.StartDate);
		end_time = (EditText) findViewById(R.id.end_time);
		end_time.setText(workExperienceInfo.EndDate);
		com_name = (EditText) findViewById(R.id.com_name);
		com_name.setText(workExperienceInfo.CompanyName);
		job_name = (EditText) findViewById(R.id.job_name);
		job_name.setText(workExperienceInfo.Title);
		des_detail = (EditText) findViewById(R.id.des_detail);
		des_detail.setText(workExperienceInfo.Description);
		job_pay = (EditText) findViewById(R.id.job_pay);
		Double sal = workExperienceInfo.MonthlySalary;
		// A null salary leaves the field empty; otherwise the Double's own text is shown, so 4500
		// appears as "4500.0".
		job_pay.setText(sal == null ? "" : "" + sal);
		job_pay_secrecy = (CheckBox) findViewById(R.id.job_pay_secrecy);
		String code = workExperienceInfo.KeepSalaryConfidential.Code;
		// Only the code "0" leaves the box clear; any other code, null included, checks it.
		if ("0".equals(code)) {
			job_pay_secrecy.setChecked(false);
		} else {
			job_pay_secrecy.setChecked(true);
		}
		job_pay_secrecy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					workExperienceInfo.KeepSalaryConfidential.Code = "0";
				} else {
					workExperienceInfo.KeepSalaryConfidential.Code = "1";
				}
				// The baseline is cloned again after the toggle, so the record and the baseline
				// hold the same code when both are handed back to the base class.
				oldWorkExperienceInfo = (WorkExperienceInfo) workExperienceInfo.clone();
				setSuperObject(workExperienceInfo, oldWorkExperienceInfo);
			}
		});
		// Only an existing record fetches its description; a new one starts from its own empty
		// fields.
		if (isUpdate) {
			getData();
		}
	}

	/**
	 * The callback runs only after the reply "1", so the screen closes only on a successful save.
	 * It does not run when the call throws.
	 */
	public void doSaveRm(View view) {
		doSaveData(new UmengActivity.CallBack() {
			@Override
			public void callBack() {
				finish();
			}
		});
	}

	@Override
	public void cloneObject() {
		// A baseline that still equals the record is kept, so repeated calls do not move it; a
		// missing or differing baseline is replaced by a fresh clone.
		if (oldWorkExperienceInfo == null || !workExperienceInfo.equals(oldWorkExperienceInfo)) {
			oldWorkExperienceInfo = (WorkExperienceInfo) workExperienceInfo.clone();
		}
		setSuperObject(workExperienceInfo, oldWorkExperienceInfo);
	}

	public void setStartTime(View view) {
		Utils.setDialogDate(this, workExperienceInfo.StartDate, start_time, new com.hr1288.android.interfaces.CallBack() {

			@Override
			public void callBack(Object object) {
				// The picked date goes into the record at once, but setData later overwrites
				// StartDate with start_time's text.
				workExperienceInfo.StartDate = (String) object;
			}
		});
	}

	public void setEndTime(View view) {
		Utils.setDialogDate(this, workExperienceInfo.EndDate, end_time, new com.hr1288.android.interfaces.CallBack() {

			@Override
			public void callBack(Object object) {
				workExperienceInfo.EndDate = (String) object;
			}
		});
	}

	@Override
	public void doSaveData(final UmengActivity.CallBack callBack) {
		// Nothing is sent unless setData accepts the fields; "" is not "backCheck", so the
		// required-field checks run.
		if (setData("")) {
			super.doSaveData(callBack);
			new Thread() {
				@Override
				public void run() {
					try {
						Looper.prepare();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("workExperienceData", HrApplication.gson.toJson(workExperienceInfo)));
						String datas = Caller.doSoap(WorkExperDetail.this, params, "Resume.asmx", "UpExp");
						// Dismissed on the worker thread as soon as the call returns, before the
						// reply is judged; the catch dismisses it too, so it closes on both paths.
						progressUtil.dismiss();
						// Only the exact reply "1" counts as saved; null or any other text shows
						// the network-error toast.
						if ("1".equals(datas)) {
							runOnUiThread(new Runnable() {
								public void run() {
									ToastUtil.showOpSuccess(getApplicationContext());
									// A new record closes the screen by itself after saving; an
									// existing one stays open unless callBack closes it, as the
									// one from doSaveRm does.
									if (!isUpdate) {
										finish();
									}
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									ToastUtil.showNetError(getApplicationContext());
								}
							});
						}
						// The callback runs only after "1", so a failed save keeps the screen open.
						runOnUiThread(new Runnable() {
							public void run() {
								if ("1".equals(datas) && callBack != null) {
									callBack.callBack();
								}
							}
						});
					} catch (Exception e) {
						progressUtil.dismiss();
						Log.e(getClass().getName(), e.toString());
					}
				};
			}.start();
		}
	}

	@Override
	public boolean setData(Object object) {
		String stime = start_time.getText().toString();
		String etime = end_time.getText().toString();
		String cname = com_name.getText().toString();
		String jname = job_name.getText().toString();
		if (!"backCheck".equals(object)) {
			if ("".equals(stime)) {
				ToastUtil.show(getApplicationContext(), "开始时间不能为空");
				return false;
			}
			if ("".equals(cname)) {
				ToastUtil.show(getApplicationContext(), "公司名称不能为空");
				return false;
			}
			if ("".equals(jname)) {
				ToastUtil.show(getApplicationContext(), "职位名称不能为空");
				return false;
			}
		}
		// An empty end date is stored as null, which WorkExperHome shows as " 至今 ".
		if ("".equals(etime)) {
			workExperienceInfo.EndDate = null;
		} else {
			workExperienceInfo.EndDate = etime;
		}
		workExperienceInfo.StartDate = stime;
		workExperienceInfo.CompanyName = cname;
		workExperienceInfo.Title = jname;
		workExperienceInfo.Description = des_detail.getText().toString();
		String sal = job_pay.getText().toString();
		if (!"".equals(sal)) {
			// Text that is not a number, such as a lone ".", is refused with a toast.
			try {
				// For example, "4500" becomes 4500.0 and "1e3" becomes 1000.0.
				workExperienceInfo.MonthlySalary = new Double(sal);
			} catch (NumberFormatException e) {
				ToastUtil.show(getApplicationContext(), "月薪输入有误");
				return false;
			}
		} else {
			workExperienceInfo.MonthlySalary = null;
		}
		return true;
	}

	@Override
	public void getData() {
		super.getData();
		new Thread() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("AccountGuid", HrApplication.userid));
					params.add(new BasicNameValuePair("resumeGuid", resumeGuid));
					// Asks for this one record by its Guid, unlike the list screen, which sends no
					// GuidStr.
					params.add(new BasicNameValuePair("GuidStr", workExperienceInfo.Guid));
					params.add(new BasicNameValuePair("type", "4"));
					final String datas = Caller.doSoap(WorkExperDetail.this, params, "Resume.asmx", "GetMyInfo ");
					runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
					// A null reply or "-1" leaves the field untouched; a reply of "0" shows as an
					// empty field.
					if (datas != null && !"-1".equals(datas)) {
						runOnUiThread(new Runnable() {
							public void run() {
								des_detail.setText("0".equals(datas) ? "" : datas);
								workExperienceInfo.Description = datas;
								// The record is handed back to the base class once the description
								// has changed; the baseline is not cloned again here.
								setSuperObject(workExperienceInfo, oldWorkExperienceInfo);
							}
						});
					}
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
					Log.e(getClass().getName(), e.toString());
				}
			}
		}.start();
	}

}
