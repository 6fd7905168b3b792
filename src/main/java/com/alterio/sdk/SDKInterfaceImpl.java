/*
 * Connects the game's SDKInterface calls to the GDSDK platform library and reports some results
 * back to Unity through SDKManager.sendUnityMessage. login keeps the user id, token and session id
 * from the login callback, and enterGame copies role and server data from SDKManager's static
 * fields. Later calls read that shared state: pay sends the stored role level, and the server
 * check and member center send the stored user id and server id. These values stay null until
 * login and enterGame have filled them. Every SDK call uses the Unity player's current activity,
 * read once when the class is initialised.
 */
package com.alterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alterio.common.inface.SDKEnterGameInterface;
import com.alterio.common.inface.SDKInterface;
import com.alterio.common.inface.SDKManager;
import com.gd.sdk.GDSDK;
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
import com.gd.sdk.util.GDToast;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class SDKInterfaceImpl implements SDKInterface, SDKEnterGameInterface {

	/**
	 * Appended as the last field of the login message sent to Unity.
	 */
	private int platformType = 504;

	private String roleLevel;// 遊戲角色等級
	private String roleid;// 遊戲角色id
	private String roleName;// 遊戲角色名稱
	private String serverid; // 遊戲大區ID
	/**
	 * Set from SDKManager in enterGame; the value 1 picks the new-role call and any other value
	 * picks the save-role call.
	 */
	private int isFirstCreatRole;

	/**
	 * These three are set only in the login callback, so parameter maps built before login carry
	 * null for the user id.
	 */
	private String userid;
	private String token;
	private String sessionid;

	public static final String TAG = "Unity";
	
	/**
	 * Static, so it keeps whichever activity was current when the class was first initialised;
	 * enterGame casts it to Activity.
	 */
	public static Context mContext = UnityPlayer.currentActivity;

	@Override
	public void init() {
		Log.d(TAG, "sdkInterfaceImpl---init()");

		// A failed start only logs and shows a toast; nothing is sent to Unity.
		GDSDK.gamedreamerStart(mContext, new GamedreamerStartListener() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "sdkInterfaceImpl---init success");
			}

			@Override
			public void onExit() {
				Log.d(TAG, "sdk 初始化失败");
				GDToast.showToast(mContext, "初始化失敗");
			}
		});
	}

	@Override
	public void login() {
		Log.d(TAG, "sdkInterfaceImpl---login()");
		sdkLogin();
	}

	private void sdkLogin() {
		Log.d(TAG, "sdkInterfaceImpl---sdkLogin()");
		GDSDK.gamedreamerLogin(mContext, new GamedreamerLoginListener() {
			@Override
			public void onLogin(User user, Server server) {
				userid = user.getUserId();
				token = user.getToken();
				sessionid = user.getSessionId();
				// For user id "u1", session "s1" and token "t1" this sends "u1&@&s1&#&t1&@&504";
				// the separator before the token differs from the others, so Unity has to split on
				// both.
				SDKManager.sendUnityMessage("OnMessageTAIWAN", userid + "&@&" + sessionid + "&#&" + token + "&@&"
						+ platformType);
				Log.d(TAG, "userid=" + userid);
			}
		});
	}

	@Override
	public void logout() {

	}

	// 切換帳號
	@Override
	public void changeAccount() {

	}

	@Override
	public void pay(int money, Context context) {
		Log.d(TAG, "sdkInterfaceImpl---pay()");

		HashMap<String, String> ext = new HashMap<String, String>();

		// The role level is null unless enterGame has run before pay.
		ext.put("level", roleLevel);
		GDSDK.gamedreamerPay(mContext, ext, new GamedreamerPayListener() {
			@Override
			public void onPayResult(boolean isSuccess, int point) {
				// The outcome is only shown as a toast and is never reported to Unity.
				if (isSuccess) {
					Log.d(TAG, "sdkInterfaceImpl---pay() success, point=" + point);
					GDToast.showToast(mContext, "支付成功，支付點數：" + point);
				} else {
					Log.d(TAG, "支付失败");
					GDToast.showToast(mContext, "支付失敗");
				}
			}
		});

	}

	@Override
	public void expandMessage(int code) {
		// Only code 3 does anything; any other code is ignored without a log.
		switch (code) {
		// 會員中心
		case 3:
			memberCenter();
			break;
		}

	}

	@Override
	public void enterGame() {
		Log.d(TAG, "sdkInterfaceImpl---enterGame()");
		// The role and server fields are refreshed first so that the server check and the role
		// calls below use the current values.
		roleid = SDKManager.roleid; // 遊戲角色id
		roleName = SDKManager.roleName; // 遊戲角色名字
		roleLevel = SDKManager.rolelevel; // 遊戲角色等級
		isFirstCreatRole = SDKManager.isFirstCreatRole; // 1是創建角色，其他是選擇角色
		serverid = String.valueOf(SDKManager.serverid); // 大區ID
		Log.d(TAG, "sdkInterfaceImpl---是否首次创建角色：" + isFirstCreatRole + "---roleid:" + roleid + "---roleName:"
				+ roleName + "---roleLevel:" + roleLevel + "---serverid:" + serverid);

		HashMap<String, String> ext = new HashMap<String, String>();
		ext.put("userId", userid);
		ext.put("serverCode", serverid);
		// The role call below is made whatever this check returns, because the callback only logs.
		GDSDK.gamedreamerCheckServer(mContext, ext, new GamedreamerCheckServerListener() {
			@Override
			public void onCheckServer(Server server) {
				Log.d(TAG, "sdkInterfaceImpl---checkserver() success:" + server.getServercode());
			}
		});

		if (isFirstCreatRole == 1) {
			Log.d(TAG, "sdkInterfaceImpl---首次创建角色");
			GDSDK.gamedreamerNewRoleName((Activity) mContext, roleid, roleName);
		} else {
			Log.d(TAG, "sdkInterfaceImpl---选择角色");
			GDSDK.gamedreamerSaveRoleName((Activity) mContext, roleid, roleName, roleLevel);
		}
	}

	// 會員中心
	private void memberCenter() {
		Log.d(TAG, "memberCenter()");
		HashMap<String, String> ext = new HashMap<String, String>();
		ext.put("userId", userid);
		ext.put("serverCode", serverid);
		GDSDK.gamedreamerMemberCenter(mContext, ext, new GamedreamerMemberListener() {
			@Override
			public void onLogout() {
				Log.d(TAG, "sdkInterfaceImpl---memberCenter()");
				// The empty payload only tells Unity that the user logged out from the member
				// center.
				SDKManager.sendUnityMessage("OnMessageLogout", "");
			}
		});
	}

	@Override
	public void facebookShare() {
		Log.d(TAG, "sdkInterfaceImpl---facebookShare()");

		GDShareFacebookContent content = new GDShareFacebookContent();
		content.setTitle("【指尖上的愛麗絲】");
		content.setDescription("專屬女孩的浪漫穿搭手遊，在奇幻國度的美麗邂逅，閃耀自信的每一秒鐘，輕鬆打造你的夢想衣櫃！");
		content.setImageURL("https://images.example/share/picture/20170517b88a3bbe9e37aa553be968a4ab6c011f.jpg");
		content.setLinkUrl("https://go.onelink.me/LINK_ID?pid=fbshare");

		GDSDK.gamedreamerFacebookShare(mContext, content, new GamedreamerFacebookShareListener() {
			@Override
			public void onFacebookShare(int code) {
				// Only code 1 is reported; other share results send nothing and show nothing.
				if (code == 1) {
					SDKManager.sendUnityMessage("OnShareCompleted", "true");
				}
			}
		});
	}

	@Override
	public void inviteFacebook() {
		Log.d(TAG, "sdkInterfaceImpl---inviteFacebook() ");

		GDFacebookInviteFrisContent content = new GDFacebookInviteFrisContent();
		content.setTitle("【指尖上的愛麗絲】");
		content.setMessage("專屬女孩的浪漫穿搭手遊，在奇幻國度的美麗邂逅，閃耀自信的每一秒鐘，輕鬆打造你的夢想衣櫃！");

		GDSDK.gamederamerFacebookInviteWithFriends(mContext, content, new GamedreamerFacebookInviteFriendsListener() {

			@Override
			public void onFaceBookInviteFriendResult(GDFaceBookInviteFrisResult result) {

				int code = result.getCode();
				Log.d(TAG, "sdkInterfaceImpl---inviteFacebook() code== " + code);
				// Code 200 sends the invite count to Unity, the 201/202, 300/301 and 302 groups
				// show toasts, and any other code is only logged.
				switch (code) {
				case 200:
					int num = result.getNumOfInvited();
					// With three friends invited, Unity gets the message "3".
					String str = String.valueOf(num);
					Log.d(TAG, "sdkInterfaceImpl---inviteFacebook() 邀请成功人数== " + str);
					SDKManager.sendUnityMessage("OnMessageFacebookInvitation", str);
					break;
				case 201:
				case 202:
					GDToast.showToast(mContext, "重複邀請！或本地快取失敗");
					break;
				case 300:
				case 301:
					GDToast.showToast(mContext, "邀請失敗！");
					break;
				case 302:
					GDToast.showToast(mContext, "使用者取消邀請！");
					break;
				}
			}
		});
	}

	@Override
	public void shiyuan_pay(int money, String productid) {
		Log.d(TAG, "shiyuan_pay money==" + money + " productid==" + productid);
		HashMap<String, String> ext = new HashMap<String, String>();

		// Only the product id goes to the SDK, while the money amount is only logged.
		ext.put("proItemid", productid);
		GDSDK.gamedreamerSinglePay(mContext, ext, new GamedreamerPayListener() {
			@Override
			public void onPayResult(boolean isSuccess, int point) {
				Log.d(TAG, "是否支付成功：" + isSuccess + ",支付金额：" + point);
				// As in pay, the result only produces a toast and is not sent to Unity.
				if (isSuccess) {
					GDToast.showToast(mContext, "支付成功，支付點數：" + point);
				} else {
					GDToast.showToast(mContext, "支付失敗");
				}
			}
		});
	}

}
