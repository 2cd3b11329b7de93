/*
 * Decodes Base64 text with the Android platform decoder, using default flags.
 */
package com.hr1288.android.util;

/**
 * Base64编解码
 * @ClassName: Base64.java
 */
public class Base64 {

	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
