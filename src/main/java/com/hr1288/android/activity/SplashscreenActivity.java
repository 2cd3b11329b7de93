/*
 * Shows a splash layout, then opens the home screen after a fixed delay and closes itself.
 */
package com.hr1288.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.hr1288.android.R;

/**
 * 启动画面，停留片刻后进入主页
 */
public class SplashscreenActivity extends UmengActivity {

	/**
	 * Delay in milliseconds, so 2000 is two seconds.
	 */
	public static final long SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashscreenActivity.this, HomeActivity.class));
				// Finishing means the back key on the home screen does not return here.
				finish();
			}
		}, SPLASH_TIME);
	}
}
