/*
 * Hosts five tabs, each running its own activity, and switches between them through a RadioGroup
 * instead of the TabHost's own indicators. Each tab's tag and label are the same string resource,
 * and the radio listener looks tabs up by that tag. The tab that opens first, and its checked
 * radio button, come from the intent extras "cur_tab" and "cur_index".
 */
package com.hr1288.android.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.hr1288.android.R;

public class MainActivity extends TabActivity{
	private TabHost tabHost;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		tabHost = getTabHost();
		
		//工作搜索
		Intent intent = new Intent().setClass(this, JobSearchActivity.class);
		// The tag must match the string that the radio listener passes to setCurrentTabByTag, or
		// that button will not find its tab.
		TabHost.TabSpec spec = tabHost.newTabSpec(getString(R.string.job_search))
				.setIndicator(getString(R.string.job_search)).setContent(intent);
		tabHost.addTab(spec);

		//现场招聘
		intent = new Intent().setClass(this, LocaleEmployHome.class);
		spec = tabHost.newTabSpec(getString(R.string.main_tab1))
				.setIndicator(getString(R.string.main_tab1)).setContent(intent);
		tabHost.addTab(spec);

		//个人中心
		intent = new Intent().setClass(this, MyXingdaActivity.class);
		spec = tabHost.newTabSpec(getString(R.string.main_tab3))
				.setIndicator(getString(R.string.main_tab3)).setContent(intent);
		tabHost.addTab(spec);
		
		//新手指导
		intent = new Intent().setClass(this, JobGuideActivity.class);
		spec = tabHost.newTabSpec(getString(R.string.main_tab4))
				.setIndicator(getString(R.string.main_tab4)).setContent(intent);
		tabHost.addTab(spec);
		
		//更多
		intent = new Intent().setClass(this, MoreActivity.class);
		spec = tabHost.newTabSpec(getString(R.string.main_tab5))
				.setIndicator(getString(R.string.main_tab5)).setContent(intent);
		tabHost.addTab(spec);
		
		RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.main_tab_group);
		Intent intent2 = this.getIntent();
		String tb = intent2.getStringExtra("cur_tab");
		// The starting tab is picked by tag from the "cur_tab" extra.
		tabHost.setCurrentTabByTag(tb);
		int cur_index = intent2.getIntExtra("cur_index", 0);
		((RadioButton)radioGroup.getChildAt(cur_index)).setChecked(true);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The radio ids do not follow tab order; for example main_tab_addExam opens the
				// main_tab1 tab and main_tab_myExam opens job search.
				switch (checkedId) {
				case R.id.main_tab_addExam:
					tabHost.setCurrentTabByTag(MainActivity.this.getString(R.string.main_tab1));
					break;
				case R.id.main_tab_myExam:
					tabHost.setCurrentTabByTag(MainActivity.this.getString(R.string.job_search));
					break;
				case R.id.main_tab_message:
					tabHost.setCurrentTabByTag(MainActivity.this.getString(R.string.main_tab3));
					break;
				case R.id.main_tab_settings:
					tabHost.setCurrentTabByTag(MainActivity.this.getString(R.string.main_tab4));
					break;
				case R.id.main_tab_test:
					tabHost.setCurrentTabByTag(MainActivity.this.getString(R.string.main_tab5));
					break;
				default:
					break;
				}
			}
		});
	}
}
