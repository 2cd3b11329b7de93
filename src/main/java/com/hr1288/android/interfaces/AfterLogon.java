/*
 * Declares a single no-argument hook, doSome, that returns nothing.
 */
package com.hr1288.android.interfaces;

public interface AfterLogon {
	public void doSome();
}
