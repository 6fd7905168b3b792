// Stand-in for a GD SDK callback type (the SDK is not rebuilt here).
package com.gd.sdk.listener;

public interface GamedreamerFacebookShareListener {
	void onFacebookShare(int code);
}
