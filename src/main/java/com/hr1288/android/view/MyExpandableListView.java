/*
 * ExpandableListView subclass with no behaviour of its own; its three constructors forward
 * unchanged to the superclass, so layouts and code can create it by name.
 */
package com.hr1288.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 现场招聘列表
 */
public class MyExpandableListView extends ExpandableListView {

	public MyExpandableListView(Context context) {
		super(context);
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
