/*
 * ViewFlipper whose detach from a window tolerates an IllegalArgumentException thrown by the
 * superclass, stopping the flip cycle instead of letting the exception escape to the caller.
 */
package com.hr1288.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper：分离窗口时接收器可能已注销，忽略该异常
 */
public class FixedViewFlipper extends ViewFlipper {

	public FixedViewFlipper(Context context) {
		super(context);
	}

	public FixedViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			stopFlipping();
		}
	}
}
