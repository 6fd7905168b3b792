// Stand-in for the Unity engine's activity (the engine is not rebuilt here): like the engine's,
// it makes itself the player's current activity when it is created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
