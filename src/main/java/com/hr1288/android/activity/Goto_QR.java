/*
 * Starts an external scanner through the SCAN intent action as soon as the screen opens, then
 * shows the text it returns. That text is kept in result, and enter opens it in NavigateUrl only
 * if it matches the web-address pattern.
 */
package com.hr1288.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.util.ToastUtil;

/**
 * 扫描二维码：由扫描程序识别，显示结果，网址可直接打开
 */
public class Goto_QR extends UmengActivity {

	public static final int scan_reqcode = 1;

	String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goto_qr);
		try {
			// If no installed app handles this action, the exception leads to a toast and the
			// screen closes.
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), scan_reqcode);
		} catch (ActivityNotFoundException e) {
			ToastUtil.show(getApplicationContext(), "未找到二维码扫描程序");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == scan_reqcode) {
			// A cancelled scan or a missing intent closes the screen instead of showing an empty
			// result.
			if (resultCode != RESULT_OK || data == null) {
				finish();
				return;
			}
			result = data.getStringExtra("SCAN_RESULT");
			((TextView) findViewById(R.id.content)).setText(result);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 结果是网址时在浏览页打开
	 */
	public void enter(View view) {
		// Before a scan returns, or for plain text, tapping does nothing and the screen stays
		// open.
		if (result != null && Patterns.WEB_URL.matcher(result).matches()) {
			Intent intent = new Intent(this, NavigateUrl.class);
			intent.putExtra("title", getString(R.string.search_qr));
			intent.putExtra("url", result);
			startActivity(intent);
			finish();
		}
	}

	public void canle(View view) {
		finish();
	}
}
