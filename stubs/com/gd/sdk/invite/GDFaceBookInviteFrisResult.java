// Stand-in for the GD SDK's Facebook invitation result (the SDK is not rebuilt here).
package com.gd.sdk.invite;

public class GDFaceBookInviteFrisResult {
	private final int code;
	private final int numOfInvited;

	public GDFaceBookInviteFrisResult(int code, int numOfInvited) {
		this.code = code;
		this.numOfInvited = numOfInvited;
	}

	public int getCode() {
		return code;
	}

	public int getNumOfInvited() {
		return numOfInvited;
	}
}
