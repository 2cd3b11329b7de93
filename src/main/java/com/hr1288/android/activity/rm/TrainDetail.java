/*
 * Edits a single training record and uploads it through the "UpTrain" service. onCreate takes the
 * record from the Intent or creates a new one for the current resume, clones it as the baseline,
 * and registers both with the base class before filling the fields. setData validates the fields
 * and copies them back into the record. doSaveData runs setData, then posts the record as JSON on
 * a background thread. cloneObject makes the current record the new baseline.
 */
package com.hr1288.android.activity.rm;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.domain.TrainInfo;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrainDetail extends BaseEditActivity {
	TrainInfo trainInfo;

	TrainInfo oldTrainInfo;
	EditText start_time;  
	EditText end_time;
	EditText school_name;
	EditText train_course;
	EditText location;
	EditText specification;
	EditText des_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_train_detail);
		initSuper();
		// If no record was passed in, a new one gets a fixed Guid and the base class's resumeGuid.
		trainInfo = (TrainInfo) getIntent().getSerializableExtra("TrainInfo");
		if (trainInfo == null) {
			trainInfo = new TrainInfo();
			trainInfo.Guid = "00000000-0000-0000-0000-000000000000";
			trainInfo.ResumeGuid = resumeGuid;
		}
		// The clone is the unchanged baseline that the base class compares with the edited record.
		oldTrainInfo = (TrainInfo) trainInfo.clone();
		setSuperObject(trainInfo, oldTrainInfo);

		title.setText(trainInfo.OrganizationName);

		start_time = (EditText) findViewById(R.id.start_time);
		start_time.setText(trainInfo.StartDate);
		end_time = (EditText) findViewById(R.id.end_time);
		end_time.setText(trainInfo.EndDate == null ? "" : trainInfo.EndDate);
		school_name = (EditText) findViewById(R.id.school_name);
		school_name
				.setText(trainInfo.OrganizationName == null ? ""
						: trainInfo.OrganizationName);
		train_course = (EditText) findViewById(R.id.train_course);
		train_course.setText(trainInfo.CourseName == null ? "" : trainInfo.CourseName);
		location = (EditText) findViewById(R.id.location);
		location.setText(trainInfo.Location == null ? "" : trainInfo.Location);
		specification = (EditText) findViewById(R.id.specification);
		specification.setText(trainInfo.Specification == null ? "" : trainInfo.Specification);
		des_detail = (EditText) findViewById(R.id.des_detail);
		des_detail.setText(trainInfo.Description == null ? "" : trainInfo.Description);  
	
		// This screen loads nothing, so the loading layout is hidden at once.
		findViewById(R.id.list_load_layout).setVisibility(View.GONE);
		
		
	}

	@Override
	public boolean setData(Object object) {

		// Reads the four fields that the checks below need.
		String stime = start_time.getText().toString();

		String etime = end_time.getText().toString();

		String orgname = school_name.getText().toString();

		String coursename = train_course.getText().toString();
		
		// The "backCheck" argument skips the required-field checks and their toasts, but the
		// fields are still copied into the record. Any other argument, such as the "" from
		// doSaveData, enforces the start date, organisation and course.
		if (!"backCheck".equals(object)) {
			if (("").equals(stime)) {
				ToastUtil.show(getApplicationContext(), "开始时间不能为空");
				return false;
			}
			if (("").equals(orgname)) {
				ToastUtil.show(getApplicationContext(), "培训机构不能为空");
				return false;
			}
			if (("").equals(coursename)) {
				ToastUtil.show(getApplicationContext(), "培训课程不能为空");
				return false;
			}
		}
		
		trainInfo.StartDate = stime;
		// An empty end date is stored as null rather than "". The remaining optional fields keep
		// whatever text was entered, even if empty.
		trainInfo.EndDate = ("").equals(etime) ? null : etime;
		trainInfo.OrganizationName = orgname;
		trainInfo.CourseName = coursename;
		trainInfo.Location = location.getText().toString();
		trainInfo.Specification = specification.getText().toString();
		trainInfo.Description = des_detail.getText().toString();
    return true;
	}
	
	

	@Override
	public void doSaveRm(View view) {
		doSaveData(new CallBack() {
			
			@Override
			public void callBack() {
				finish();
			}
		});
	}
	
	@Override
	public void cloneObject() {
		// The baseline is replaced only when the record differs from it, but both are always
		// handed back to the base class.
		if (!trainInfo.equals(oldTrainInfo)) {
			oldTrainInfo = (TrainInfo) trainInfo.clone();
		}
		setSuperObject(trainInfo, oldTrainInfo);
	}
	
	@Override
	public void doSaveData(final CallBack callBack) {
		// Invalid input stops the save before the base class is called or any request is sent.
		if (setData("")) {
			super.doSaveData(callBack);
			new Thread() {
				@Override
				public void run() {
					try {
						Looper.prepare();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("trainingInfoData",
								HrApplication.gson.toJson(trainInfo)));
						String datas = Caller.doSoap(TrainDetail.this, params,
								"Resume.asmx", "UpTrain");
						// The progress indicator is dismissed before the reply is examined, so it
						// closes whatever the outcome.
						progressUtil.dismiss();
						// Only the reply "1" counts as success. Only then does the callback run, so
						// after an error toast or an exception the screen stays open.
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
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if ("1".equals(datas) && callBack != null) {
									callBack.callBack();
								}
							}
						});
					} catch (Exception e) {
						// An exception only closes the progress indicator and logs. No toast is
						// shown, and the screen stays open.
						progressUtil.dismiss();
						Log.e(getClass().getName(), e.toString());
					}
				}
			}.start();
		}
	}

	public void setStartTime(View view) {
		// The date picker writes the chosen date into both the field and the record. setData later
		// copies the field text over it anyway.
		Utils.setDialogDate(this, trainInfo.StartDate, start_time,
				new com.hr1288.android.interfaces.CallBack() {

					@Override
					public void callBack(Object object) {
						trainInfo.StartDate = (String) object;
					}
				});
	}

	public void setEndTime(View view) {
		Utils.setDialogDate(this, trainInfo.EndDate, end_time, new com.hr1288.android.interfaces.CallBack() {

					@Override
					public void callBack(Object object) {
						trainInfo.EndDate = (String) object;
					}
				});
	}
}
