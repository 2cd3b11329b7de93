/*
 * Settings menu. All five rows share this activity as their click listener, and onClick tells them
 * apart by view id. Each row starts another screen, opens a fixed address in NavigateUrl through
 * showUrl, or hands the update check to UmengUpdateAgent.
 */
package com.hr1288.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.util.Constants;
import com.hr1288.android.util.Utils;
import com.umeng.update.UmengUpdateAgent;

/**
 * 更多
 */
public class MoreActivity extends UmengActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		((TextView) findViewById(R.id.tab_title)).setText(R.string.main_tab5);
		getLayoutInflater().inflate(R.layout.back_view, (ViewGroup) findViewById(R.id.tab_title_left));
		Utils.goBack(getWindow().getDecorView(), new GoBack() {
			public void goBack() {
				finish();
			}
		});
		// Any view registered here must have a matching case in onClick, or the default branch
		// ignores it.
		findViewById(R.id.help_setting_layout2).setOnClickListener(this);
		findViewById(R.id.help_setting_layout1).setOnClickListener(this);
		findViewById(R.id.feedback_setting_layout1).setOnClickListener(this);
		findViewById(R.id.update_setting_layout2).setOnClickListener(this);
		findViewById(R.id.comintro_setting_layout2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_setting_layout2:
			// 新手指导：不带isFirst，看完直接关闭回到本页
			startActivity(new Intent(this, GuideActivity.class));
			break;
		case R.id.help_setting_layout1:
			showUrl(R.string.use_help_text, Constants.Help_URL);
			break;
		case R.id.feedback_setting_layout1:
			startActivity(new Intent(this, FeedBack.class));
			break;
		case R.id.update_setting_layout2:
			// The update check and any prompt it shows are left to UmengUpdateAgent.
			UmengUpdateAgent.update(this);
			break;
		case R.id.comintro_setting_layout2:
			showUrl(R.string.about_us_text, Constants.AboutUs_URL);
			break;
		default:
			break;
		}
	}

	/**
	 * title is a string resource id, resolved here to text. NavigateUrl receives the same title
	 * and url extras that the QR screen sends.
	 */
	void showUrl(int title, String url) {
		Intent intent = new Intent(this, NavigateUrl.class);
		intent.putExtra("title", getString(title));
		intent.putExtra("url", url);
		startActivity(intent);
	}
}
