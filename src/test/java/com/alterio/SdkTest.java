/*
 * Drives SDKManager, the way Unity would, through SendUnityMessage codes and invoke by method
 * name. The tests check what reaches Unity, what GDSDK records, the toasts and alerts, and what
 * gets stored. send() and invoke() idle the main looper after each call, so the answers posted to
 * the main thread are visible at once. Each test starts from start(), which resets GDSDK's flags
 * and codes.
 */
package com.alterio;

import static com.alterio.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.alterio.common.config.AppConfig;
import com.alterio.common.inface.SDKManager;
import com.alterio.sdk.SDKInterfaceImpl;
import com.gd.sdk.GDSDK;
import com.unity3d.player.UnityPlayer;

import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	/**
	 * A user record in which account 42, role r1, server 7 and isFirstCreatRole 1 are the values
	 * the assertions look for.
	 */
	static final String USER = "{\"user\":{\"accountid\":\"42\",\"username\":\"amy\",\"roleid\":\"r1\",\"serverid\":\"7\","
			+ "\"servername\":\"East\",\"rolename\":\"Amy\",\"rolelevel\":\"3\",\"pid\":5,\"paymentstring\":\"p\","
			+ "\"money\":\"0\",\"group\":\"g\",\"viplevel\":\"1\",\"isFirstCreatRole\":\"1\"}}";

	@Before
	public void setUp() throws Exception {
		start();
	}

	static void send(int code) {
		SDKManager.SendUnityMessage(code);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void invoke(Object... args) {
		SDKManager.invoke(args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tmsg(String text) {
		Properties props = new Properties();
		props.setProperty("tmsg", text);
		// Puts a single tmsg property into AppConfig, replacing any earlier properties.
		AppConfig.getInstance().setProperties(props);
	}

	@Test
	public void loginAnswersUnityAtOnceOrAfterTheTip() throws Exception {
		send(1);
		// Without tmsg, login answers Unity straight away with a guest name, two fields and a
		// trailing 504.
		assertTrue(UnityPlayer.received.get(0).matches(".*OnMessageTAIWAN\",\"messageContent\":\"guest\\d+&@&.+&#&.+&@&504\".*"));
		tmsg("welcome");
		send(1);
		// With tmsg set, login holds its answer until the tip alert's positive button is pressed,
		// raising the count from 1 to 2.
		assertEquals(1, UnityPlayer.received.size());
		assertEquals("welcome", alert());
		press(POSITIVE);
		assertEquals(2, UnityPlayer.received.size());
		assertEquals("welcome", SDKManager.getProperties("tmsg"));
	}

	@Test
	public void userInfoEntersGameAsNewOrSavedRole() throws Exception {
		invoke("setUserInfo", USER);
		// A first role stores the account under "account" in the "accountid" preferences, checks
		// server 7 and registers a new role name.
		assertEquals(42, activity.getSharedPreferences("accountid", Context.MODE_PRIVATE).getLong("account", 0));
		assertTrue(GDSDK.calls.contains("gamedreamerCheckServer {serverCode=7, userId=null}"));
		assertEquals("gamedreamerNewRoleName r1 Amy", GDSDK.calls.get(GDSDK.calls.size() - 1));
		invoke("setUserInfo", USER.replace("\"isFirstCreatRole\":\"1\"", "\"isFirstCreatRole\":\"0\""));
		// With isFirstCreatRole 0 the role is saved together with its level 3 instead.
		assertEquals("gamedreamerSaveRoleName r1 Amy 3", GDSDK.calls.get(GDSDK.calls.size() - 1));

		int calls = GDSDK.calls.size();
		// This record is for account 43 and role r2, with the servername key renamed to x.
		// accountID and puid follow it, servername and roleid keep East and r1, and GDSDK is not
		// called again.
		invoke("setUserInfo", USER.replace("42", "43").replace("\"servername\"", "\"x\"").replace("r1", "r2"));
		assertEquals(43, SDKManager.accountID);
		assertEquals("r2", SDKManager.puid);
		assertEquals("East", SDKManager.servername);
		assertEquals("r1", SDKManager.roleid);
		assertEquals(calls, GDSDK.calls.size());
	}

	@Test
	public void payAnswersUnpaidAndMemberCentreLogsOut() throws Exception {
		send(2);
		// Code 2 while GDSDK.paid is false only toasts the failure text.
		assertEquals("支付失敗", ShadowToast.getTextOfLatestToast());
		invoke("startPay", "6", "item1");
		// startPay passes item1 to a single pay and toasts as well, making 2 toasts.
		assertEquals("gamedreamerSinglePay {proItemid=item1}", GDSDK.calls.get(GDSDK.calls.size() - 1));
		assertEquals(2, ShadowToast.shownToastCount());
		send(3);
		assertTrue(received("\"callbackName\":\"OnMessageLogout\",\"messageContent\":\"\""));
	}

	@Test
	public void shareAnswersOnlyOnCodeOne() throws Exception {
		GDSDK.shareCode = 0;
		// Share code 0 sends nothing to Unity, and only code 1 reports completion.
		send(201);
		assertTrue(UnityPlayer.received.isEmpty());
		GDSDK.shareCode = 1;
		send(201);
		assertTrue(received("\"callbackName\":\"OnShareCompleted\",\"messageContent\":\"true\""));
	}

	@Test
	public void inviteSendsTheCountOrToastsItsFailure() throws Exception {
		GDSDK.invited = 3;
		// inviteCode is 200 after start(), so the invited count 3 goes to Unity.
		send(20);
		assertTrue(received("\"callbackName\":\"OnMessageFacebookInvitation\",\"messageContent\":\"3\""));
		String[] toasts = {"201重複邀請！或本地快取失敗", "202重複邀請！或本地快取失敗", "300邀請失敗！", "301邀請失敗！",
				"302使用者取消邀請！"};
		for (String toast : toasts) {
			// Each entry's first three characters are the code and the rest is the toast. For
			// example, 300 must toast 邀請失敗！.
			GDSDK.inviteCode = Integer.parseInt(toast.substring(0, 3));
			send(20);
			assertEquals(toast.substring(3), ShadowToast.getTextOfLatestToast());
		}
		// The failure codes only toast, so the first count stays the only message.
		assertEquals(1, UnityPlayer.received.size());
	}

	@Test
	public void invokeSearchesSdkThenSdkManagerThenActivityWithItsArguments() throws Exception {
		// The calls below reach the SDK interface, SDKManager and the activity in turn. Arguments
		// are passed as given, including a class and an int.
		invoke("login");
		assertTrue(received("OnMessageTAIWAN"));
		Object sdk = SDKManager.getSDKInterface();
		invoke("init", SDKInterfaceImpl.class);
		assertNotSame(sdk, SDKManager.getSDKInterface());
		invoke("setScreenOrientation", 2);
		assertEquals(2, SDKManager.screenOrientation);
		invoke("clipboardText", "hi");
		assertEquals("hi", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		SDKManager.accountID = 42;
		invoke("GetFeedBackInfo");
		assertFalse(received("GetFeedbackData"));
		// Feedback data is sent only when the isFeedbackMessage preferences hold "true" under the
		// account ID, here 42.
		activity.getSharedPreferences("isFeedbackMessage", Context.MODE_PRIVATE).edit().putString("42", "true").commit();
		invoke("GetFeedBackInfo");
		assertTrue(received("GetFeedbackData"));
		assertFalse(SDKManager.hasThirdExit());
		invoke("noSuchMethod", "x");
		// An unknown name is logged under the Unity tag and does not throw.
		assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.contains("\"noSuchMethod\" not found")));
		invoke("finish");
		assertTrue(activity.isFinishing());
	}
}
