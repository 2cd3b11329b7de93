/*
 * Declares a hook that receives a String flag when more should load.
 */
package com.hr1288.android.interfaces;

public interface LoadMore {
	public void loadMore(String flag);
}
