/*
 * Base activity that declares two single-method callback interfaces for subclasses.
 */
package com.hr1288.android.activity;

import android.app.Activity;

/**
 * 界面基类
 * @ClassName: UmengActivity.java
 */
public class UmengActivity extends Activity {

	/**
	 * 返回键回调
	 */
	public interface GoBack {
		public void goBack();
	}

	/**
	 * 操作完成回调
	 */
	public interface CallBack {
		public void callBack();
	}
}
