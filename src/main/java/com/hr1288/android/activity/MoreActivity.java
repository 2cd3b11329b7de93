package com.hr1288.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.hr1288.android.R;

/**
 * 更多
 */
public class MoreActivity extends UmengActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		((TextView) findViewById(R.id.tab_title)).setText(R.string.main_tab5);
	}
}
