/*
 * Shows one company's profile. The name comes straight from the comname extra, and the other
 * fields come from the ComDetail SOAP call, made on a worker thread with the comid extra. That
 * thread parses the JSON object, then the Quale, Scale, Trade, Address and Intro strings are
 * written into their text views on the UI thread. findAllJob opens the company's full job list
 * with the same comid.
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

import com.hr1288.android.R;
import com.hr1288.android.util.Caller;
import com.hr1288.android.util.ProgressUtil;
import com.hr1288.android.util.ToastUtil;
import com.hr1288.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ComDetailActivity extends UmengActivity {
	String comid;
	LayoutInflater inflater;
	/**
	 * These views are looked up once in onCreate and written only from the UI-thread runnable.
	 */
	TextView com_name, com_detail_quale, com_detail_scale, com_detail_trade,
			com_detail_area, com_detail_intro;
	ProgressUtil progressUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_detail);
		progressUtil = new ProgressUtil(this);
		com_name = (TextView) findViewById(R.id.com_name);
		com_detail_quale = (TextView) findViewById(R.id.com_detail_quale);
		com_detail_scale = (TextView) findViewById(R.id.com_detail_scale);
		com_detail_trade = (TextView) findViewById(R.id.com_detail_trade);
		com_detail_area = (TextView) findViewById(R.id.com_detail_area);
		com_detail_intro = (TextView) findViewById(R.id.com_detail_intro);
		inflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.tab_title))
				.setText(R.string.com_detail_text);
		inflater.inflate(R.layout.back_view,
				(ViewGroup) findViewById(R.id.tab_title_left));
		Utils.goBack(getWindow().getDecorView(), new GoBack() {
			@Override
			public void goBack() {
				finish();
			}
		});
		comid = getIntent().getStringExtra("comid");
		Log.d("comid-------------", comid + "");
		// Declared final so the inner Runnable can capture it.
		final String comname = getIntent().getStringExtra("comname");

		if (comid != null) {
			// The progress indicator is shown before the thread starts and dismissed right after
			// the SOAP call returns, whatever the result.
			progressUtil.showLoadData();
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("comid", comid));
					String data = Caller.doSoap(ComDetailActivity.this, params,
							"JobSeeker.asmx", "ComDetail");
					progressUtil.dismiss();
					// If checkData fails nothing further happens, so the fields keep their layout
					// defaults.
					if (Utils.checkData(ComDetailActivity.this, data)) {
						try {
							final JSONObject obj = new JSONObject(data);
							if (obj != null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// getString throws on the first missing key, so fields
										// after it stay unset while earlier ones keep their new
										// text. For example, without Trade the quale and scale
										// show, but trade, area and intro do not.
										try {
											com_name.setText(comname);
											com_detail_quale.setText(obj
													.getString("Quale"));
											com_detail_scale.setText(obj
													.getString("Scale"));
											com_detail_trade.setText(obj
													.getString("Trade"));
											com_detail_area.setText(obj
													.getString("Address"));
											com_detail_intro.setText(obj
													.getString("Intro"));
										} catch (Exception e) {
											Log.e(getClass().getName(),
													"显示数据：" + e.toString());
										}
									}
								});
							}
						} catch (JSONException e) {
							Log.e(getClass().getName(), "加载数据：" + e.toString());
						}
					}
				};
			}.start();
		} else {
			// With no comid no request is made and only this toast appears.
			ToastUtil.show(getApplicationContext(), "该公司不存在");
		}
	}

	/**
	 * Takes a View, the signature an XML onClick handler needs.
	 */
	public void findAllJob(View view) {
		Intent intent = new Intent(this, ComAllJobActivity.class);
		// A null comid stays null, so the next screen shows its 'no data' toast.
		intent.putExtra("comid", comid);
		startActivity(intent);
	}
}
