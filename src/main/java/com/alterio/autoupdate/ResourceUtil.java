/*
 * Looks up string and drawable resource ids by name in the context's own package; getIdentifier
 * returns 0 when no such resource exists.
 */
package com.alterio.autoupdate;

import android.content.Context;

/**
 * 按名称取资源id
 */
public class ResourceUtil {
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
