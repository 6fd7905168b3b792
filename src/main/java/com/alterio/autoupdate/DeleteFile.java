/*
 * Deletes the plain files in one directory whose names end with the text after the '*' in the
 * given path's last name.
 */
package com.alterio.autoupdate;

import java.io.File;

public class DeleteFile {
	/**
	 * 删除目录下以*后的文字结尾的文件，如 ".../config/*.zip"
	 */
	public static void deleteFileWithSign(String pattern) {
		File sign = new File(pattern);
		// Without a '*', indexOf gives -1, so the whole name becomes the suffix.
		String end = sign.getName().substring(sign.getName().indexOf('*') + 1);
		File[] files = sign.getParentFile().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(end)) {
				file.delete();
			}
		}
	}
}
