// Stand-in for the GD SDK (its sign-in, billing and social services are not rebuilt here). Each
// call is recorded in calls and answered at once: start succeeds, login is a guest, pay answers
// unpaid unless a test set paid, share answers shareCode, invite answers inviteCode.
package com.gd.sdk;

import android.app.Activity;
import android.content.Context;

import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.invite.GDFaceBookInviteFrisResult;
import com.gd.sdk.invite.GDFacebookInviteFrisContent;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerFacebookInviteFriendsListener;
import com.gd.sdk.listener.GamedreamerFacebookShareListener;
import com.gd.sdk.listener.GamedreamerLoginListener;
import com.gd.sdk.listener.GamedreamerMemberListener;
import com.gd.sdk.listener.GamedreamerPayListener;
import com.gd.sdk.listener.GamedreamerStartListener;
import com.gd.sdk.share.GDShareFacebookContent;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers each SDK call at once on the caller's thread, using public static fields that a test can
 * set beforehand, and appends a line to calls for every method except the five lifecycle hooks,
 * whose bodies are empty.
 */
public class GDSDK {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	public static boolean windowOpen = false;
	public static boolean paid = false;
	public static int paidPoint = 0;
	public static int shareCode = 1;
	public static int inviteCode = 200;
	public static int invited = 0;
	private static int guests = 0;

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	/** True when an SDK window was open and took the back press. */
	public static boolean onBackPressed() {
		calls.add("onBackPressed");
		return windowOpen;
	}

	public static void gamedreamerStart(Context context, GamedreamerStartListener listener) {
		calls.add("gamedreamerStart");
		listener.onSuccess();
	}

	public static void gamedreamerLogin(Context context, GamedreamerLoginListener listener) {
		calls.add("gamedreamerLogin");
		// The counter numbers logins from 1 upward, so the second login in a process gives user
		// guest2 on server S2, each time with new random token and session strings.
		guests++;
		listener.onLogin(new User("guest" + guests, UUID.randomUUID().toString(), UUID.randomUUID().toString()),
				new Server("S" + guests));
	}

	public static void gamedreamerPay(Context context, HashMap<String, String> ext, GamedreamerPayListener listener) {
		calls.add("gamedreamerPay " + ext);
		listener.onPayResult(paid, paid ? paidPoint : 0);
	}

	public static void gamedreamerSinglePay(Context context, HashMap<String, String> ext, GamedreamerPayListener listener) {
		calls.add("gamedreamerSinglePay " + ext);
		listener.onPayResult(paid, paid ? paidPoint : 0);
	}

	public static void gamedreamerCheckServer(Context context, HashMap<String, String> ext,
			GamedreamerCheckServerListener listener) {
		calls.add("gamedreamerCheckServer " + ext);
		listener.onCheckServer(new Server(ext.get("serverCode")));
	}

	public static void gamedreamerNewRoleName(Activity activity, String roleId, String roleName) {
		calls.add("gamedreamerNewRoleName " + roleId + " " + roleName);
	}

	public static void gamedreamerSaveRoleName(Activity activity, String roleId, String roleName, String roleLevel) {
		calls.add("gamedreamerSaveRoleName " + roleId + " " + roleName + " " + roleLevel);
	}

	public static void gamedreamerMemberCenter(Context context, HashMap<String, String> ext,
			GamedreamerMemberListener listener) {
		calls.add("gamedreamerMemberCenter " + ext);
		listener.onLogout();
	}

	public static void gamedreamerFacebookShare(Context context, GDShareFacebookContent content,
			GamedreamerFacebookShareListener listener) {
		calls.add("gamedreamerFacebookShare");
		listener.onFacebookShare(shareCode);
	}

	public static void gamederamerFacebookInviteWithFriends(Context context, GDFacebookInviteFrisContent content,
			GamedreamerFacebookInviteFriendsListener listener) {
		calls.add("gamederamerFacebookInviteWithFriends");
		listener.onFaceBookInviteFriendResult(new GDFaceBookInviteFrisResult(inviteCode, invited));
	}
}
