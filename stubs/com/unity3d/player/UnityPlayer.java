// Stand-in for the Unity engine's player (the engine is not rebuilt here): it keeps the game's
// activity and records each message the Android side sends to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
	public static Activity currentActivity;

	/** What the game received, one "gameObject.method message" entry each, oldest first. */
	public static final List<String> received = new CopyOnWriteArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		received.add(gameObject + "." + method + " " + message);
		Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + " " + message);
	}
}
