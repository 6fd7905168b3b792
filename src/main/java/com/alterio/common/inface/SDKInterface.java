/*
 * Contract a platform SDK implements so SDKManager can drive it: login, logout, account switching,
 * payment and social calls, plus expandMessage for any other handler code.
 */
package com.alterio.common.inface;

import android.content.Context;

public interface SDKInterface {
	/**
	 * SDKManager's handler has no case for these codes, so each one reaches expandMessage
	 * unchanged.
	 */
	public static final int USERCENTER = 3;
	public static final int BINDACCOUNT = 5;
	public static final int INVITEFRIENDS = 7;
	public static final int GOSUSWINDOW = 8;
	public static final int EXITSUSWINDOW = 9;
	public static final int SEEKSERVICE = 10;
	public static final int MATCH = 11;
	public static final int ANNOUNCEMENT = 12;
	public static final int INTEGRALWALL = 13;
	public static final int ANTIADDICTION = 14;
	public static final int VIP = 15;

	public void init();

	public void login();

	public void logout();

	public void changeAccount();

	public void pay(int money, Context context);

	public void inviteFacebook();

	public void facebookShare();

	public void expandMessage(int msg);

	public void shiyuan_pay(int money, String productId);

}
