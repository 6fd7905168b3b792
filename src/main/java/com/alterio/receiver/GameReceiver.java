/*
 * Reacts to a broadcast whose action equals "com.gd.session.action", ignoring case, by starting
 * MainActivity in a new task with the boolean extra "test" set to true.
 */
package com.alterio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alterio.activity.MainActivity;

public class GameReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equalsIgnoreCase("com.gd.session.action")) {
			Intent i = new Intent(context,MainActivity.class);
			i.putExtra("test", true);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
