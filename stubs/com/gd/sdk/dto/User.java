// Stand-in for the GD SDK's signed-in user (the SDK is not rebuilt here).
package com.gd.sdk.dto;

public class User {
	private final String userId;
	private final String token;
	private final String sessionId;

	public User(String userId, String token, String sessionId) {
		this.userId = userId;
		this.token = token;
		this.sessionId = sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getSessionId() {
		return sessionId;
	}
}
