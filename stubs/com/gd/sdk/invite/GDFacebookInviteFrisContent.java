// Stand-in for the GD SDK's Facebook invitation content (the SDK is not rebuilt here).
package com.gd.sdk.invite;

public class GDFacebookInviteFrisContent {
	public String title;
	public String message;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
