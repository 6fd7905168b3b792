/*
 * Reads and writes strings in the private preferences of UnityPlayer.currentActivity, which must
 * already be set. A missing key reads as an empty string, and save commits at once.
 */
package com.alterio.util;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * 游戏Activity的SharedPreferences
 */
public class PreferencesUtil {
	public static String get(String key) {
		return UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE).getString(key, "");
	}

	public static void save(String key, String value) {
		UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
