/*
 * Reads and writes boolean, int and string values in a single shared preferences file opened in
 * private mode. Each call reopens that file by the same name. Writers commit synchronously before
 * returning, so a later read in the same process sees the value. Readers fall back to false, 0 or
 * an empty string when the key is absent.
 */
package com.hr1288.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置文件操作
 * @ClassName: PreferencesUtil.java
 */
public class PreferencesUtil {
	/**
	 * 添加bool参数
	 * @Title: PreferencesUtil 
	 * @param key
	 * @param val
	 * @param context
	 */
	@SuppressLint("WorldWriteableFiles")
	public static void addBoolean(Context context,String key,boolean val) {
		// Every method must use this same file name, or values written here are invisible to the
		// readers.
		SharedPreferences preferences = context.getSharedPreferences(
		        "com.hr1288.android.prefs.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, val);	        
        // commit() writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();
	}
	
	
	/**
	 * 读取bool
	 * @Title: PreferencesUtil 
	 * @param key
	 * @param context
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
	public static boolean readBoolean(Context context,String key) {
		SharedPreferences preferences = context.getSharedPreferences(
		        "com.hr1288.android.prefs.xml", Context.MODE_PRIVATE);
		// An unset key reads as false, so a flag such as the login form's auto-logon box starts
		// unchecked.
		return preferences.getBoolean(key, false);
	}
	
	/**
	 * 添加int参数
	 * @Title: PreferencesUtil 
	 * @param key
	 * @param val
	 * @param context
	 */
	@SuppressLint("WorldWriteableFiles")
	public static void addInt(Context context,String key,int val) {
		SharedPreferences preferences = context.getSharedPreferences(
		        "com.hr1288.android.prefs.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, val);	        
        editor.commit();
	}
	
	
	/**
	 * 读取int
	 * @Title: PreferencesUtil 
	 * @param key
	 * @param context
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
	public static int readInt(Context context,String key) {
		SharedPreferences preferences = context.getSharedPreferences(
		        "com.hr1288.android.prefs.xml", Context.MODE_PRIVATE);
		// A missing key yields 0, which callers cannot tell apart from a stored 0.
		return preferences.getInt(key, 0);
	}
	
	/**
	 * 读取字符串
	 * @Title: PreferencesUtil 
	 * @param key
	 * @param context
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
	public static String readString(Context context,String key) {
		SharedPreferences preferences = context.getSharedPreferences(
		        "com.hr1288.android.prefs.xml", Context.MODE_PRIVATE);
		// An absent string comes back as an empty string rather than null.
		return preferences.getString(key, "");
	}
	
	@SuppressLint("WorldWriteableFiles")
	public static void addString(Context context,String key,String val) {
		SharedPreferences preferences = context.getSharedPreferences(
		        "com.hr1288.android.prefs.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);	        
        editor.commit();
	}
}
