/*
 * Declares a one-method callback that receives a single untyped Object.
 */
package com.hr1288.android.interfaces;

public interface CallBack {
	public void callBack(Object obj);
}
