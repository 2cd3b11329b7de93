/*
 * Shows a page flipper with a row of dot indicators. showPage keeps the displayed page, the dots
 * and the start button in step, and nextPage moves forward one page at a time.
 */
package com.hr1288.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hr1288.android.R;
import com.hr1288.android.view.FixedViewFlipper;

/**
 * 新手指导：点击翻页，最后一页点开始；首次启动时进入主页，否则直接关闭
 */
public class GuideActivity extends UmengActivity {

	FixedViewFlipper pages;
	LinearLayout dots;
	View start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_main);
		pages = (FixedViewFlipper) findViewById(R.id.ScrollLayout);
		dots = (LinearLayout) findViewById(R.id.llayout);
		start = findViewById(R.id.start_bang);
		showPage(0);
	}

	public void showPage(int p) {
		pages.setDisplayedChild(p);
		// Only the dot whose index equals p is drawn black. All other dots are white.
		for (int i = 0; i < dots.getChildCount(); i++) {
			((ImageView) dots.getChildAt(i)).setImageResource(i == p ? R.drawable.guide_dot_black
					: R.drawable.guide_dot_white);
		}
		// 开始按钮只在最后一页显示
		start.setVisibility(p == pages.getChildCount() - 1 ? View.VISIBLE : View.GONE);
	}

	public void nextPage(View view) {
		// Stops at the last page. Taps there do not wrap back to the first page.
		if (pages.getDisplayedChild() < pages.getChildCount() - 1) {
			showPage(pages.getDisplayedChild() + 1);
		}
	}

	public void doStart(View view) {
		// Without the isFirst extra, the screen only closes and returns to whatever opened it.
		if (getIntent().getBooleanExtra("isFirst", false)) {
			startActivity(new Intent(this, HomeActivity.class));
		}
		finish();
	}
}
