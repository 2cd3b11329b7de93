/*
 * Shows a web page inside an embedded WebView, with a back button, a title and a progress bar. The
 * address and title come from the "url" and "title" intent extras, with built-in defaults when
 * either is missing. The chrome client feeds load progress into the bar. The web client shows the
 * bar when a page starts loading, hides it when the page finishes, and keeps link navigation
 * inside the view. Any exception during setup is only logged, and the screen is left as far as it
 * got.
 */
package com.hr1288.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hr1288.android.R;
import com.hr1288.android.util.Utils;

public class NavigateUrl extends UmengActivity {
	WebView wv;
	LayoutInflater inflater;
	ProgressBar progress;
	String home_url = "";
	String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.navigate);
			inflater = LayoutInflater.from(this);
			inflater.inflate(R.layout.back_view,
					(ViewGroup) findViewById(R.id.tab_title_left));
			Utils.goBack(this.getWindow().getDecorView(), new GoBack() {
				public void goBack() {
					NavigateUrl.this.finish();
				}

			});
			progress = (ProgressBar) findViewById(R.id.progress);
			Intent intent = this.getIntent();
			home_url = intent.getStringExtra("url");
			title = intent.getStringExtra("title");
			// Each extra falls back on its own, so a caller may pass only the address or only the
			// title.
			if (home_url == null) {
				home_url = "http://3g.39.net/wap/i/index.html";
			}
			if (title == null) {
				title = "39健康网";
			}
			TextView tab_title = (TextView) findViewById(R.id.tab_title);
			tab_title.setText(title);
			wv = (WebView) findViewById(R.id.wv);
			WebSettings set = wv.getSettings();
			// Zoom and JavaScript are turned on for every page, including pages reached by
			// following links.
			set.setSupportZoom(true);
			set.setBuiltInZoomControls(true);
			set.setJavaScriptEnabled(true);
			// A fully transparent color, so the layout behind shows through.
			wv.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
			wv.loadUrl(home_url);
			wv.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					progress.setProgress(newProgress);
					super.onProgressChanged(view, newProgress);
				}
			});
			wv.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					progress.setVisibility(ProgressBar.VISIBLE);
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					progress.setVisibility(ProgressBar.GONE);
					super.onPageFinished(view, url);
				}
			});
		} catch (Exception e) {
			// The activity is not finished here, so a failure partway through leaves whatever was
			// already set up on screen.
			Log.e(this.getClass().getName(), e.toString());
		}
	}
}
