/*
 * Dialog showing the loading layout; its text view is looked up once at construction, so showDlg
 * only sets the message and shows.
 */
package com.hr1288.android.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.hr1288.android.R;

/**
 * 加载对话框：进度圈加提示文字
 */
public class LoadDialog extends Dialog {

	private TextView loadText;

	public LoadDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.loading_layout);
		loadText = (TextView) findViewById(R.id.load_text);
	}

	public void showDlg(String content) {
		loadText.setText(content);
		show();
	}
}
