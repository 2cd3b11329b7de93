/*
 * Collects user feedback, with optional age and gender picks, and sends it to the FeedBack method
 * of Account.asmx. The two spinner listeners keep age and gender current, and both default to 无.
 * submitFeed joins them with the device model and the trimmed text into one message and posts it
 * on a worker thread along with HrApplication.seekerid. A reply of 1 clears the box and thanks the
 * user; a reply of null, 0 or -1 shows a failure toast.
 */
package com.hr1288.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.hr1288.android.HrApplication;
import com.hr1288.android.R;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedBack extends UmengActivity {

	Spinner age_spinner, gender_spinner;
	EditText fb_content;
	/**
	 * 无 is the value sent until a spinner picks something else.
	 */
	String age = "无", gender = "无";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		progressUtil = new ProgressUtil(this);
		age_spinner = (Spinner) findViewById(R.id.age_spinner);
		gender_spinner = (Spinner) findViewById(R.id.gender_spinner);
		fb_content = (EditText) findViewById(R.id.fb_content);
		ArrayAdapter<CharSequence> ageAdapter = ArrayAdapter.createFromResource(this, R.array.ageList, android.R.layout.simple_spinner_item);
		ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		age_spinner.setAdapter(ageAdapter);
		age_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// The cast holds because simple_spinner_item inflates a TextView.
				TextView t = (TextView) v;
				String str = t.getText().toString();
				// Picking the item whose text is 年龄 maps back to 无, so that text never reaches the
				// message.
				if ("年龄".equals(str))
					age = "无";
				else
					age = str;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(this, R.array.genderList, android.R.layout.simple_spinner_item);
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gender_spinner.setAdapter(genderAdapter);
		gender_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				TextView t = (TextView) v;
				String str = t.getText().toString();
				// Same rule as for age: the item whose text is 性别 is sent as 无.
				if ("性别".equals(str))
					gender = "无";
				else
					gender = str;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void submitFeed(View view) {
		final String content = fb_content.getText().toString().trim();
		// Trimming first makes whitespace-only input count as empty, so it is not sent.
		if ("".equals(content)) {
			ToastUtil.show(getApplicationContext(), "反馈内容不能为空");
		} else {
			final String model = Build.MODEL;
			// For example, age 30, gender 女, model M and content hi give 年龄:30,性别:女,机型:M,反馈内容:hi.
			final String fcontent = "年龄:" + age + ",性别:" + gender + ",机型:" + model + ",反馈内容:" + content;
			Log.d(getClass().getName(), fcontent);
			// Shown on the UI thread before the worker starts, and dismissed once the SOAP call
			// returns.
			progressUtil.showSend();
			new Thread() {
				public void run() {
					try {
						Looper.prepare();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("jobseekerID", HrApplication.seekerid));
						params.add(new BasicNameValuePair("msg", fcontent));
						String data = Caller.doSoap(FeedBack.this, params, "Account.asmx", "FeedBack");
						progressUtil.dismiss();
						// Any reply other than null, 0, -1 or 1 gets no toast and leaves the text
						// in place.
						if (data == null || "0".equals(data) || "-1".equals(data)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.show(getApplicationContext(), "操作失败，请稍候从重试");
								}
							});
						} else if ("1".equals(data)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									fb_content.setText("");
									ToastUtil.show(getApplicationContext(), "感谢您提的宝贵意见");
								}
							});
						}
					} catch (Exception e) {
						// Failures are only logged, so the user sees no message for them.
						Log.e(getClass().getName(), e.toString());
					}
				}
			}.start();
		}
	}

	/**
	 * Takes a View, the signature an XML onClick handler needs; it simply closes the screen.
	 */
	public void goBack(View view) {
		finish();
	}

	/**
	 * Created in onCreate, before any submit can run.
	 */
	ProgressUtil progressUtil;
}
