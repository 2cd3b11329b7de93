/*
 * Sets up the BaseSelectInfo selection screen for availability dates by supplying the
 * GetAvailabilityDay method name, its cache key and the title.
 */
package com.hr1288.android.activity.rm;

import android.os.Bundle;

import com.hr1288.android.activity.UmengActivity;

public class SelectCanJobTime extends BaseSelectInfo {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public String getMethodName() {
		return "GetAvailabilityDay ";
	}

	@Override
	public UmengActivity.CallBack getCallBack() {
		// The returned callback does nothing when run.
		return new UmengActivity.CallBack() {
			@Override
			public void callBack() {
			}
		};
	}

	@Override
	public String getCacheName() {
		return "GetAvailabilityDay";
	}

	@Override
	public String getMyTitle() {
		return "选择可到岗时间";
	}
}
