// Stand-in for a GD SDK callback type (the SDK is not rebuilt here).
package com.gd.sdk.listener;

import com.gd.sdk.invite.GDFaceBookInviteFrisResult;

public interface GamedreamerFacebookInviteFriendsListener {
	void onFaceBookInviteFriendResult(GDFaceBookInviteFrisResult result);
}
