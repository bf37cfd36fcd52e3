/*
 * Reads and writes single values in private SharedPreferences files chosen by name. A missing key
 * reads as 0 for ints, false for booleans and null for strings. Every setter writes with commit,
 * which blocks until the write is done and returns its success; that result is ignored here.
 */
package com.app.busaikukameraen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferencesの読み書きユーティル（ファイル名ごと）
 */
public class SPUtil {

	private static SharedPreferences getSp(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String fileName, String key) {
		return getSp(context, fileName).getInt(key, 0);
	}

	public static void setInt(Context context, String fileName, String key, int value) {
		getSp(context, fileName).edit().putInt(key, value).commit();
	}

	public static boolean getBool(Context context, String fileName, String key) {
		return getSp(context, fileName).getBoolean(key, false);
	}

	public static void setBool(Context context, String fileName, String key, boolean value) {
		getSp(context, fileName).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String fileName, String key) {
		return getSp(context, fileName).getString(key, null);
	}

	public static void setString(Context context, String fileName, String key, String value) {
		getSp(context, fileName).edit().putString(key, value).commit();
	}
}
