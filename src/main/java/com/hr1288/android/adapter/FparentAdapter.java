/*
 * Reuses TradeAdapter with the arrow row layout, labelled by the CN field.
 */
package com.hr1288.android.adapter;

import android.content.Context;

import com.hr1288.android.R;

/**
 * 职能父项列表：每行显示CN，带箭头
 */
public class FparentAdapter extends TradeAdapter {

	public FparentAdapter(Context context) {
		super(context, R.layout.simple_text_arrow, "CN");
	}
}
