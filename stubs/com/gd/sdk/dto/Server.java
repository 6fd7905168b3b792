// Stand-in for the GD SDK's game server record (the SDK is not rebuilt here).
package com.gd.sdk.dto;

public class Server {
	private final String servercode;

	public Server(String servercode) {
		this.servercode = servercode;
	}

	public String getServercode() {
		return servercode;
	}
}
