/*
 * Checks two launch paths. The first is MainActivity's start and how back is handled while GDSDK
 * reports an open window. The second is GameReceiver opening MainActivity for its session action.
 * Both use the shared Device setup and Robolectric's record of started activities.
 */
package com.alterio;

import static com.alterio.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alterio.activity.MainActivity;
import com.alterio.common.inface.SDKManager;
import com.alterio.receiver.GameReceiver;
import com.alterio.sdk.SDKInterfaceImpl;
import com.gd.sdk.GDSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
	@Test
	public void launchStartsTheSdkAndBackGoesToItFirst() throws Exception {
		start();
		assertTrue(SDKManager.getSDKInterface() instanceof SDKInterfaceImpl);
		assertEquals("gamedreamerStart", GDSDK.calls.get(0));
		// With windowOpen set, back does not finish the activity. It finishes only once the flag
		// is cleared.
		GDSDK.windowOpen = true;
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		GDSDK.windowOpen = false;
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void receiverOpensMainActivityOnItsActionInAnyCase() {
		Application app = RuntimeEnvironment.getApplication();
		// Sending through the application reaches the registered receiver only after the main
		// looper is idled.
		app.sendBroadcast(new Intent("com.gd.session.action"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("test", false));
		// The action is matched regardless of case, so this upper-case variant still starts an
		// activity.
		new GameReceiver().onReceive(app, new Intent("COM.GD.Session.ACTION"));
		assertNotNull(shadowOf(app).getNextStartedActivity());
		new GameReceiver().onReceive(app, new Intent("com.gd.other.action"));
		// getNextStartedActivity removes what it returns, so null here means the other action
		// started nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
