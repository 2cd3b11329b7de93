/*
 * Reuses TradeAdapter with the arrow row layout, labelled by the text field.
 */
package com.hr1288.android.adapter;

import android.content.Context;

import com.hr1288.android.R;

/**
 * 带箭头的文字列表：每行显示text
 */
public class SimpleTextArrowAdapter extends TradeAdapter {

	public SimpleTextArrowAdapter(Context context) {
		super(context, R.layout.simple_text_arrow, "text");
	}
}
