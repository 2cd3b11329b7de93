/*
 * Routes the app launch. When the isFirstLaunch preference reads false it opens GuideActivity with
 * isFirst set true, otherwise it opens SplashscreenActivity. It then finishes, so Back does not
 * return here.
 */
package com.hr1288.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.hr1288.android.util.PreferencesUtil;

public class FirstActivity extends UmengActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent();
		boolean launchedBefore = PreferencesUtil.readBoolean(this, "isFirstLaunch");
		if (!launchedBefore) {
			intent.putExtra("isFirst", true);
			intent.setClass(FirstActivity.this, GuideActivity.class);
		} else {
			intent.setClass(this, SplashscreenActivity.class);
		}
		startActivity(intent);
		finish();
	}

}
