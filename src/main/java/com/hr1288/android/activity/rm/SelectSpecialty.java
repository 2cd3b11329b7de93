/*
 * Configures `BaseSelectInfo` for choosing a specialty: it supplies the GetSpecialty method name,
 * the "specialty" cache key, the title, and a callback whose body does nothing.
 */
package com.hr1288.android.activity.rm;

import android.os.Bundle;

import com.hr1288.android.activity.UmengActivity;

public class SelectSpecialty extends BaseSelectInfo {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getMethodName() {
		return "GetSpecialty ";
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
		return "specialty";
	}

	@Override
	public String getMyTitle() {
		return "选择专业";
	}
}
