/*
 * Writes text as UTF-8 to a path, appending or replacing. Any IOException is swallowed, and the
 * stream is closed if it was opened.
 */
package com.alterio.util;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	public static void writeToFile(String text, String path, boolean append) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path, append);
			fos.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
