/*
 * Configures the shared selection screen for ability levels, supplying the remote method name, the
 * cache key "levals", the title and a callback that does nothing.
 */
package com.hr1288.android.activity.rm;

import android.os.Bundle;

import com.hr1288.android.activity.UmengActivity;

public class GraspLeval extends BaseSelectInfo {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getMethodName() {
		return "GetComputerLevel ";
	}

	@Override
	public UmengActivity.CallBack getCallBack() {
		return new UmengActivity.CallBack() {
			public void callBack() {
				
			}
		};
	}

	@Override
	public String getCacheName() {
		return "levals";
	}

	@Override
	public String getMyTitle() {
		return "选择能力水平";
	}

}
