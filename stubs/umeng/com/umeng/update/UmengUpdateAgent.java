package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update agent (a third-party SDK no registry serves). The update service is
 * not rebuilt here: the check finds no update and shows nothing.
 */
public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		// Which networks a check may use does not matter when there is no service.
	}

	public static void update(Context context) {
		// No update service: there is never a newer version to offer.
	}
}
