// Stand-in for a GD SDK callback type (the SDK is not rebuilt here).
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;

public interface GamedreamerLoginListener {
	void onLogin(User user, Server server);
}
