/*
 * Formats a byte count with a binary unit.
 */
package com.alterio.util;

import java.util.Locale;

public class Strings {
	/**
	 * 带单位的文件大小，如 1.50MB
	 */
	public static String getUnitFileSize(long bytes) {
		String[] units = {"B", "KB", "MB", "GB"};
		double size = bytes;
		int unit = 0;
		// Divides by 1024 until the size drops below 1024 or reaches GB. For example, 1572864
		// gives 1.50MB and 512 stays 512B.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return unit == 0 ? bytes + units[0] : String.format(Locale.US, "%.2f%s", size, units[unit]);
	}
}
