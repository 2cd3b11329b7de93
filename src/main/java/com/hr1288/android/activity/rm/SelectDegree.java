/*
 * Sets up the BaseSelectInfo selection screen for education levels by supplying the
 * GetEducationLevel method name, the "degrees" cache key, the title and a callback that does
 * nothing.
 */
package com.hr1288.android.activity.rm;

import android.os.Bundle;

import com.hr1288.android.activity.UmengActivity;

public class SelectDegree extends BaseSelectInfo {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public String getMethodName() {
		return "GetEducationLevel ";
	}
	
	@Override
	public UmengActivity.CallBack getCallBack() {
		return new UmengActivity.CallBack() {
			@Override
			public void callBack() {
			}
		};
	}

	@Override
	public String getCacheName() {
		return "degrees";
	}

	@Override
	public String getMyTitle() {
		return "选择学历";
	}

}
