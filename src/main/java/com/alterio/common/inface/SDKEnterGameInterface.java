/*
 * Declares one callback, enterGame, with no arguments or result.
 */
package com.alterio.common.inface;

public interface SDKEnterGameInterface {
	public void enterGame();
}
