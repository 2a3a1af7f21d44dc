package com.netease.cc.record.util;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotNullOrEmpty(String str) {
		return !isNullOrEmpty(str);
	}

	/** Blank text (only white space) counts as empty too. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
