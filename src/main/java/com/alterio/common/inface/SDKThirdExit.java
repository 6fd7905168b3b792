/*
 * Declares one query, hasThirdExit, answering with a boolean.
 */
package com.alterio.common.inface;

public interface SDKThirdExit {
	public boolean hasThirdExit();
}
