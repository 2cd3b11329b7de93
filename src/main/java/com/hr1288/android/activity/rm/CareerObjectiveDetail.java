/*
 * Edits the career objective section of a resume: target industries, functions and locations,
 * start availability, expected salary, and the negotiable, accommodation and employment-type
 * flags. onCreate binds the views, takes a first copy with cloneObject, and calls getData. getData
 * fetches the record over SOAP on a worker thread, fills the views on the UI thread, and copies it
 * again. Pickers return lists or a single code through onActivityResult, and checkbox changes
 * write CodeInfo values straight into the shared careerObjectiveInfo model. Saving validates with
 * setData, then uploads the model as JSON on a worker thread and runs the caller's callback only
 * on success.
 */
package com.hr1288.android.activity.rm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.activity.SelectMoreArea;
import com.hr1288.android.activity.UmengActivity;
import com.hr1288.android.domain.CareerObjectiveInfo;
import com.hr1288.android.domain.CodeInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.Constants;
import com.hr1288.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CareerObjectiveDetail extends BaseEditActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * These request codes go to startActivityForResult, and onActivityResult uses them to decide
	 * which model field a returned selection belongs to. Function picking launches with
	 * Constants.select_jobtype_req_code instead, though code 2 is still handled.
	 */
	public static final int select_industry_req_code = 1;
	public static final int select_function_req_code = 2;
	public static final int select_obj_location_req_code = 3;
	public static final int select_canjobtime_req_code = 4;
	/**
	 * Copy of the model kept by cloneObject and handed, together with the live model, to
	 * setSuperObject in the base class.
	 */
	CareerObjectiveInfo oldCareerObjectiveInfo;
	// 加载完成前先用空的求职意向
	CareerObjectiveInfo careerObjectiveInfo = new CareerObjectiveInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_objective);
		initSuper();
		title.setText(R.string.rm_jobtar_text);
		obj_industry = (TextView) findViewById(R.id.obj_industry);
		obj_function = (TextView) findViewById(R.id.obj_function);
		obj_location = (TextView) findViewById(R.id.obj_location);
		obj_can_job_time = (TextView) findViewById(R.id.obj_can_job_time);
		obj_need_job_pay = (EditText) findViewById(R.id.obj_need_job_pay);
		obj_need_job_pay_talk = (CheckBox) findViewById(R.id.obj_need_job_pay_talk);
		// One listener serves all five checkboxes and tells them apart by view id.
		obj_need_job_pay_talk.setOnCheckedChangeListener(this);
		obj_need_dorm = (CheckBox) findViewById(R.id.obj_need_dorm);
		obj_need_dorm.setOnCheckedChangeListener(this);
		obj_quale_full_time = (CheckBox) findViewById(R.id.obj_quale_full_time);
		obj_quale_full_time.setOnCheckedChangeListener(this);
		obj_quale_some_time = (CheckBox) findViewById(R.id.obj_quale_some_time);
		obj_quale_some_time.setOnCheckedChangeListener(this);
		obj_quale_internship = (CheckBox) findViewById(R.id.obj_quale_internship);
		obj_quale_internship.setOnCheckedChangeListener(this);
		// cloneObject runs before getData, so setSuperObject has both objects even while the load
		// is pending or if it fails.
		cloneObject();
		getData();
	}

	TextView obj_industry;
	TextView obj_function;
	TextView obj_location;
	TextView obj_can_job_time;
	EditText obj_need_job_pay;

	CheckBox obj_need_job_pay_talk;
	CheckBox obj_need_dorm;
	CheckBox obj_quale_full_time;
	CheckBox obj_quale_some_time;
	CheckBox obj_quale_internship;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		CodeInfo codableInfo;
		switch (id) {
		case R.id.obj_need_job_pay_talk:
			// Checking fills the existing CodeInfo in place with code "1" and its Chinese and
			// English labels. Unchecking replaces it with a new blank CodeInfo rather than
			// clearing its fields.
			codableInfo = careerObjectiveInfo.SalaryNegotiable;
			if (isChecked) {
				codableInfo.Code = "1";
				codableInfo.CN = "面议";
				codableInfo.EN = "Negotiable";
			} else {
				codableInfo = new CodeInfo();
			}
			careerObjectiveInfo.SalaryNegotiable = codableInfo;
			break;
		// Accommodation works differently: unchecking keeps the object and stores code "0" with
		// explicit "No" labels, so an unchecked box still carries a value.
		case R.id.obj_need_dorm:
			codableInfo = careerObjectiveInfo.AccommodationRequired;
			if (isChecked) {
				codableInfo.Code = "1";
				codableInfo.CN = "需要";
				codableInfo.EN = "Yes";
			} else {
				codableInfo.Code = "0";
				codableInfo.CN = "不需要";
				codableInfo.EN = "No";
			}
			careerObjectiveInfo.AccommodationRequired = codableInfo;
			break;
		case R.id.obj_quale_full_time:
			codableInfo = careerObjectiveInfo.ExpectedEmploymentType_FullTime;
			if (isChecked) {
				codableInfo.Code = "1";
				codableInfo.CN = "全职";
				codableInfo.EN = "FullTime";
			} else {
				codableInfo = new CodeInfo();
			}
			careerObjectiveInfo.ExpectedEmploymentType_FullTime = codableInfo;
			break;
		case R.id.obj_quale_some_time:
			codableInfo = careerObjectiveInfo.ExpectedEmploymentType_PartTime;
			if (isChecked) {
				codableInfo.Code = "1";
				codableInfo.CN = "兼职";
				codableInfo.EN = "PartTime";
			} else {
				codableInfo = new CodeInfo();
			}
			careerObjectiveInfo.ExpectedEmploymentType_PartTime = codableInfo;
			break;
		case R.id.obj_quale_internship:
			codableInfo = careerObjectiveInfo.ExpectedEmploymentType_Trainee;
			if (isChecked) {
				codableInfo.Code = "1";
				codableInfo.CN = "实习";
				codableInfo.EN = "Trainee";
			} else {
				codableInfo = new CodeInfo();
			}
			careerObjectiveInfo.ExpectedEmploymentType_Trainee = codableInfo;
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that carry an Intent are used, and resultCode is not checked. A picker that
		// returns no data leaves the model alone.
		if (data != null) {
			if (requestCode == select_canjobtime_req_code) {
				// The availability picker returns one CodeInfo under "CodableInfo". The other
				// pickers return a list under "selectedList".
				CodeInfo codableInfo = (CodeInfo) data.getSerializableExtra("CodableInfo");
				if (codableInfo != null) {
					careerObjectiveInfo.AvailabilityDay = codableInfo;
					obj_can_job_time.setText(codableInfo.CN);
				}
			} else {
				ArrayList<CodeInfo> codableInfos = (ArrayList<CodeInfo>) data.getSerializableExtra("selectedList");
				if (requestCode == select_industry_req_code) {
					if (codableInfos != null) {
						careerObjectiveInfo.ExpectdJobIndustry = codableInfos;
						setObj(codableInfos, obj_industry);
					}
				}
				if (requestCode == select_function_req_code) {
					if (codableInfos != null) {
						careerObjectiveInfo.ExpectdJobFunction = codableInfos;
						// Only this request code clears SelectMoreArea's state through deleteRes
						// before the list is shown.
						SelectMoreArea.deleteRes();
						setObj(codableInfos, obj_function);
					}
				}
				// request code used when picking functions via SelectFunction
				if (requestCode == Constants.select_jobtype_req_code) {
					if (codableInfos != null) {
						careerObjectiveInfo.ExpectdJobFunction = codableInfos;
						setObj(codableInfos, obj_function);
					}
				}
				if (requestCode == select_obj_location_req_code) {
					if (codableInfos != null) {
						careerObjectiveInfo.ExpectdJobLocation = codableInfos;
						setObj(codableInfos, obj_location);
					}
				}
			}
			// Each accepted result passes the changed model and the old copy to the base class
			// again.
			setSuperObject(careerObjectiveInfo, oldCareerObjectiveInfo);
		}
	}

	@Override
	public void doSaveRm(View v) {
		// The callback finishes the screen, and doSaveData invokes it only when the server answers
		// "1".
		doSaveData(new UmengActivity.CallBack() {
			@Override
			public void callBack() {
				finish();
			}
		});
	}

	@Override
	public void doSaveData(final UmengActivity.CallBack callBack) {
		// Passing "" makes setData run the full required-field checks. A failed check stops here,
		// before the base class save step or any network call.
		if (!setData("")) {
			return;
		}
		super.doSaveData(callBack);
		new Thread() {
			public void run() {
				try {
					// Looper.prepare gives this new worker thread its own message queue. It is
					// called once per thread, because a second call on the same thread throws.
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The whole model is sent as one JSON string, including the salary just parsed
					// by setData, together with the account and job seeker ids.
					params.add(new BasicNameValuePair("careerObjectiveData", HrApplication.gson.toJson(careerObjectiveInfo)));
					params.add(new BasicNameValuePair("AccountGuid", HrApplication.userid));
					params.add(new BasicNameValuePair("JobSeekerID", HrApplication.seekerid));
					String datas = Caller.doSoap(CareerObjectiveDetail.this, params, "Resume.asmx", "UpJobTarget");
					// The progress indicator is dismissed before the reply is judged, on success
					// and failure alike.
					progressUtil.dismiss();
					// Only the exact reply "1" counts as success. A null reply or any other text
					// shows the network error toast.
					if ("1".equals(datas)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showOpSuccess(getApplicationContext());
							}
						});

					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showNetError(getApplicationContext());
							}
						});
					}
					// The callback runs only after the success toast, so doSaveRm finishes the
					// screen only when the save succeeded.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if ("1".equals(datas) && callBack != null) {
								callBack.callBack();
							}
						}
					});
				} catch (Exception e) {
					// On an exception no toast is shown and the callback is not run, so the screen
					// stays open.
					progressUtil.dismiss();
					Log.e(getClass().getName(), e.toString());
				}
			}
		}.start();
	}

	/**
	 * Passing "backCheck" validates only the salary field. Any other argument also requires
	 * industry, function, location and availability. An empty salary field is stored as null. Text
	 * that does not parse as a double shows a toast and returns false.
	 */
	@Override
	public boolean setData(Object object) {
		// The checks run in a fixed order and stop at the first gap, so only one toast appears.
		// For example, with no industry chosen the user sees the industry prompt even if location
		// is also empty.
		String sal = obj_need_job_pay.getText().toString();
		// "backCheck" skips the required-field checks
		if (!"backCheck".equals(object)) {
			if (careerObjectiveInfo.ExpectdJobIndustry.size() == 0) {
				ToastUtil.show(getApplicationContext(), "请选择意向行业");
				return false;
			}
			if (careerObjectiveInfo.ExpectdJobFunction.size() == 0) {
				ToastUtil.show(getApplicationContext(), "请选择意向岗位");
				return false;
			}
			if (careerObjectiveInfo.ExpectdJobLocation.size() == 0) {
				ToastUtil.show(getApplicationContext(), "请选择意向地区");
				return false;
			}
			// An empty availability Code means no start time has been picked yet.
			if ("".equals(careerObjectiveInfo.AvailabilityDay.Code)) {
				ToastUtil.show(getApplicationContext(), "请选择到岗时间");
				return false;
			}
		}
		if ("".equals(sal)) {
			careerObjectiveInfo.ExpectedMonthlySalary = null;
		} else {
			// 不是数字的月薪（如单独的小数点）提示后不保存
			try {
				// The text is parsed with Double's rules, so "8000" becomes 8000.0 and "7.5e3"
				// becomes 7500.0.
				careerObjectiveInfo.ExpectedMonthlySalary = new Double(sal);
			} catch (NumberFormatException e) {
				ToastUtil.show(getApplicationContext(), "期望月薪输入有误");
				return false;
			}
		}
		return true;
	}

	@Override
	public void cloneObject() {
		// A new copy is taken only when none exists yet or the live model no longer equals it; if
		// they are equal, the existing copy is kept. After getData replaces the empty model with
		// loaded data, the two differ, so a fresh copy is taken.
		if (oldCareerObjectiveInfo == null || !careerObjectiveInfo.equals(oldCareerObjectiveInfo)) {
			oldCareerObjectiveInfo = (CareerObjectiveInfo) careerObjectiveInfo.clone();
		}
		setSuperObject(careerObjectiveInfo, oldCareerObjectiveInfo);
	}

	/**
	 * Writes the CN names of the list into the view, joined by "|" with no trailing separator. For
	 * example, A, B, C becomes "A|B|C". An empty list empties the view, so its hint shows again.
	 * The list is sorted in place, so the caller's list, usually the model's own, is reordered.
	 */
	public void setObj(ArrayList<CodeInfo> codeInfos, TextView view) {
		int len = codeInfos.size();
		if (len == 0) {
			view.setText("");
			return;
		}
		view.setText("");
		// Sorting uses CodeInfo's own ordering.
		Collections.sort(codeInfos);
		Iterator<CodeInfo> iterator = codeInfos.iterator();
		for (int i = 0; iterator.hasNext(); i++) {
			CodeInfo codableInfo = iterator.next();
			if (i == len - 1) {
				// Double full-width spaces are removed from each name before it is shown. The
				// element at index len - 1 gets no separator and ends the loop.
				view.append(codableInfo.CN.replace("　　", ""));
				break;
			}
			view.append(codableInfo.CN.replace("　　", "") + "|");
		}
	}

	@Override
	public void getData() {
		// super.getData runs first, before the worker thread starts.
		super.getData();
		new Thread() {
			public void run() {
				try {
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("AccountGuid", HrApplication.userid));
					params.add(new BasicNameValuePair("resumeGuid", resumeGuid));
					params.add(new BasicNameValuePair("type", "5"));
					String datas = Caller.doSoap(CareerObjectiveDetail.this, params, "Resume.asmx", "GetMyInfo ");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The loading overlay is hidden as soon as a reply arrives, whether or
							// not the reply holds data.
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
					// A null reply or "0" means no stored objective, so a blank model tied to this
					// resumeGuid is used instead.
					if (datas != null && !"0".equals(datas)) {
						careerObjectiveInfo = HrApplication.gson.fromJson(datas, CareerObjectiveInfo.class);
						// A returned ResumeGuid of all zeros is replaced with this screen's
						// resumeGuid, so the JSON later saved carries this resume's id.
						if ("00000000-0000-0000-0000-000000000000".equals(careerObjectiveInfo.ResumeGuid)) {
							careerObjectiveInfo.ResumeGuid = resumeGuid;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setObj(careerObjectiveInfo.ExpectdJobIndustry, obj_industry);
								setObj(careerObjectiveInfo.ExpectdJobFunction, obj_function);
								setObj(careerObjectiveInfo.ExpectdJobLocation, obj_location);
								CodeInfo codableInfo = careerObjectiveInfo.AvailabilityDay;
								if (codableInfo != null) {
									obj_can_job_time.setText(codableInfo.CN);
								}
								Double sal = careerObjectiveInfo.ExpectedMonthlySalary;
								// A stored salary is shown through string concatenation, so 8000
								// appears as "8000.0". A null salary leaves the field empty so its
								// hint shows.
								obj_need_job_pay.setText(sal == null ? "" : "" + sal);
								codableInfo = careerObjectiveInfo.SalaryNegotiable;
								// Each box is set both ways: a missing CodeInfo or a Code other
								// than "1" unchecks it. When the state changes, setChecked fires
								// onCheckedChanged, which writes labelled CodeInfo values back
								// into the model.
								if (codableInfo != null && "1".equals(codableInfo.Code)) {
									obj_need_job_pay_talk.setChecked(true);
								} else {
									obj_need_job_pay_talk.setChecked(false);
								}
								codableInfo = careerObjectiveInfo.AccommodationRequired;
								if (codableInfo != null && "1".equals(codableInfo.Code)) {
									obj_need_dorm.setChecked(true);
								} else {
									obj_need_dorm.setChecked(false);
								}
								codableInfo = careerObjectiveInfo.ExpectedEmploymentType_FullTime;
								if (codableInfo != null && "1".equals(codableInfo.Code)) {
									obj_quale_full_time.setChecked(true);
								} else {
									obj_quale_full_time.setChecked(false);
								}
								codableInfo = careerObjectiveInfo.ExpectedEmploymentType_PartTime;
								if (codableInfo != null && "1".equals(codableInfo.Code)) {
									obj_quale_some_time.setChecked(true);
								} else {
									obj_quale_some_time.setChecked(false);
								}
								codableInfo = careerObjectiveInfo.ExpectedEmploymentType_Trainee;
								if (codableInfo != null && "1".equals(codableInfo.Code)) {
									obj_quale_internship.setChecked(true);
								} else {
									obj_quale_internship.setChecked(false);
								}
							}
						});
					} else {
						careerObjectiveInfo = new CareerObjectiveInfo();
						careerObjectiveInfo.ResumeGuid = resumeGuid;
					}
					// The loaded or blank model is copied once more, so the kept copy reflects
					// what was loaded.
					cloneObject();
				} catch (Exception e) {
					// 加载失败（网络出错或数据有误）时同样用空的求职意向
					careerObjectiveInfo = new CareerObjectiveInfo();
					careerObjectiveInfo.ResumeGuid = resumeGuid;
					cloneObject();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.list_load_layout).setVisibility(View.GONE);
						}
					});
					Log.e(getClass().getName(), e.toString());
				}
			}
		}.start();
	}

	public void setIndustry(View v) {
		Intent intent = new Intent(this, SelectIndustry.class);
		// The current list goes out under the same "selectedList" key that onActivityResult reads
		// back.
		intent.putExtra("selectedList", careerObjectiveInfo.ExpectdJobIndustry);
		startActivityForResult(intent, select_industry_req_code);
	}

	public void setFunction(View v) {
		Intent intent = new Intent(this, SelectFunction.class);
		intent.putExtra("selectedList", careerObjectiveInfo.ExpectdJobFunction);
		// This launch uses Constants.select_jobtype_req_code, whose branch in onActivityResult
		// stores the functions without calling SelectMoreArea.deleteRes.
		startActivityForResult(intent, Constants.select_jobtype_req_code);
	}

	public void setLocation(View v) {
		Intent intent = new Intent(this, SelectMoreArea.class);
		intent.putExtra("selectedList", careerObjectiveInfo.ExpectdJobLocation);
		startActivityForResult(intent, select_obj_location_req_code);
	}

	public void setCanjobtime(View v) {
		// No current value is sent. The chosen time comes back as a single CodeInfo under
		// "CodableInfo".
		Intent intent = new Intent(this, SelectCanJobTime.class);
		startActivityForResult(intent, select_canjobtime_req_code);
	}
}
