/*
 * Returns today's date as year, month and day joined by reg; for example, reg "-" gives the
 * pattern yyyy-MM-dd.
 */
package com.hr1288.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String getDate(String reg) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + reg + "MM" + reg
				+ "dd");
		return sdf.format(new Date());
	}
}
