/*
 * Null-or-empty checks for strings and arrays, where null counts as empty.
 */
package com.alterio.util;

public class CommonUtils {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}
}
