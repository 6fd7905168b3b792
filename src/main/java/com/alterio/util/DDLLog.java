/*
 * Forwards a message to Android's info or debug log under the caller's tag.
 */
package com.alterio.util;

import android.content.Context;
import android.util.Log;

/**
 * 自动更新日志
 */
public class DDLLog {
	public static void I(Context context, String message, String tag) {
		Log.i(tag, message);
	}

	public static void D(Context context, String message, String tag) {
		Log.d(tag, message);
	}
}
