/*
 * Declares one hook that is handed a response body as a string.
 */
package com.jallelin.callback;

public interface HttpCallback {

	public abstract void onResponseReceived(String result);
	
}
